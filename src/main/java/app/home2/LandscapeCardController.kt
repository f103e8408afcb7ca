package app.home2

import yo.lib.mp.model.landscape.LandscapeServer
import comments.CommentsScreen

/**
 * Opens what a landscape link points at: the landscape's card in the organizer, its comments, or
 * a pack of landscapes.
 */
class LandscapeCardController(private var organizer: LandscapeOrganizerController) {
    fun attach(organizer: LandscapeOrganizerController) {
        this.organizer = organizer
    }

    fun openLandscape(url: String) {
        // The whole URL goes as the landscape to scroll to.
        organizer.navigate(android.os.Bundle().apply { putString("extra_scroll_to_landscape", url) })
    }

    /** The comments of the link's landscape, around the comment the link names ("#commento-<hex>"). */
    fun openComments(url: String) {
        // For ".../l/abc#commento-1f" the short id is "abc" and the hex is "1f". A URL without
        // "/l/" is kept whole.
        val shortId = url.substringAfter("/l/").substringBefore("#")
        // With no comment anchor the hex is null, so the comments open without a target comment.
        val hex = url.substringAfter("#commento-", "").ifEmpty { null }
        CommentsScreen.newInstance(shortId, hex).show(organizer.fragment.childFragmentManager, "comments")
    }

    fun openLink(url: String) {
        if (LandscapeServer.isLandscapeCommentoUrl(url)) openComments(url) else openLandscape(url)
    }

    fun openPack(packId: String, landscapeId: String?) {
        organizer.navigate(android.os.Bundle().apply { putString("extra_pack", packId) })
    }
}
