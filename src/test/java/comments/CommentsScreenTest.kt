/*
 * Tests the comments screen against a local CommentsServer whose admin set holds one user. It
 * covers loading by pages, opening around a linked comment, posting and replying once signed in,
 * the name step of sign-in, sign-out, and the actions and blocking that a viewer gets. Before each
 * test the server starts and CommentsRepository is pointed at it. Afterwards the server stops, and
 * the sign-in and repository session are cleared so tests share no user. Comments are seeded by
 * write, which uses a separate client. The screen is opened through AppStart, and waitFor runs the
 * main looper until the server's answers have arrived.
 */
package comments

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import core.ErrorReporter
import db.CommentsRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import signin.SignIn
import yo.activity.AppStart
import yo.lib.mp.model.options.GeneralOptions

@RunWith(RobolectricTestRunner::class)
class CommentsScreenTest {
    /**
     * The named user is an admin on this server, which the last test relies on to get Delete on
     * another user's comment.
     */
    private val server = CommentsServer(admins = setOf("ada"))

    @Before
    fun startServer() {
        CommentsRepository.serverUrl = server.start()
    }

    @After
    fun tearDown() {
        server.stop()
        SignIn.userName = null
        // A new repository's signOut clears the sign-in that the screen's session left behind.
        CommentsRepository().signOut()
        // Re-enabled here, since a run of the screen may have turned error reporting off.
        ErrorReporter.setEnabled(true)
    }

    /** A commenter of the page, writing through the app's client. */
    private fun write(user: String, vararg texts: String, parent: String? = null): List<String> {
        val writer = CommentsRepository()
        // Sign-in and the name update finish asynchronously, so each is awaited before anything is
        // posted.
        writer.signInWithGoogle("signin:$user")
        waitFor { writer.isSignedIn }
        writer.updateName(user)
        waitFor { writer.commenterInfo?.name == user }
        return texts.map { text ->
            val item = if (parent == null) writer.postComment("634", text) else writer.sendReply("634", text, parent)
            item!!.hex
        }.also { writer.signOut() }
    }

    private fun waitFor(done: () -> Boolean) {
        // Up to 2000 rounds of an idle plus a 5 ms sleep, about 10 s, then one last idle and an
        // assert that fails if the condition still does not hold.
        repeat(2000) { if (!done()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) } }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(done())
    }

    private fun open(link: String): CommentsScreen {
        GeneralOptions.setWasOpenAnyLandscapeSeen(true)
        val app = AppStart()
        // a comments link opens them around its comment; the landscape's card opens them all
        if ("#commento-" in link) app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link))) else app.fragment.landscapeCardController.openComments(link)
        app.idle()
        // The screen is the fragment tagged comments in the main fragment's child manager.
        return app.fragment.childFragmentManager.findFragmentByTag("comments") as CommentsScreen
    }

    /**
     * The texts held by the view model in its own order, or empty before the first load.
     */
    private fun CommentsScreen.texts() = viewModel.comments.value.orEmpty().map { it.text }

    /** The texts of the rows that the screen shows, replies under their comment. */
    private fun CommentsScreen.rows() = findList().adapter.let { a -> (0 until a.count).map { (a.getItem(it) as CommentItem).text } }

    private fun CommentsScreen.actions(position: Int): List<String> {
        // Uses the dialog's own list if it has one, else the list in its custom view; clicking a
        // row opens that row's action popup, whose item labels are returned.
        val list = (requireDialog() as AlertDialog).listView ?: findList()
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val popup = ShadowAlertDialog.getLatestAlertDialog()
        return (0 until popup.listView.adapter.count).map { popup.listView.adapter.getItem(it).toString() }
    }

    /**
     * The list is the first child of the first child of the dialog's custom frame.
     */
    private fun CommentsScreen.findList() = (requireDialog().findViewById<android.view.View>(android.R.id.custom) as android.view.ViewGroup)
        .let { (it.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as android.widget.ListView }

    @Test
    fun theCommentsLoadByPagesAndAroundALinkedComment() {
        // Twelve comments, so a first page of 10 leaves two for the next load.
        val hexes = write("bob", *Array(12) { "comment $it" })
        val screen = open("http://landscape.weatherapp.example/l/634")
        waitFor { screen.viewModel.commentsLoaded.value == true }
        assertEquals(10, screen.texts().size)
        // Newest first: the last comment written is at the top.
        assertEquals("comment 11", screen.texts().first())
        // the last top-level comment shown loads the rest
        screen.viewModel.onCommentShown(screen.viewModel.comments.value!!.last())
        waitFor { screen.rows().size == 12 }
        assertEquals("comment 0", screen.rows().last())

        // Opening at the oldest comment's hex loads all 12 comments, down to that one.
        val around = open("http://landscape.weatherapp.example/l/634#commento-" + hexes[0])
        waitFor { around.texts().size == 12 }
        assertEquals("comment 0", around.texts().last())
    }

    @Test
    fun postingWaitsForSignIn_repliesGoUnderTheirComment_theSignInLasts() {
        val screen = open("http://landscape.weatherapp.example/l/634")
        waitFor { screen.viewModel.commentsLoaded.value == true }
        // Posting while signed out signs in as this user, and the comment is sent once sign-in
        // succeeds.
        SignIn.userName = "cy"
        screen.viewModel.postComment("Lovely fog")
        waitFor { screen.texts() == listOf("Lovely fog") }
        assertEquals("cy", screen.viewModel.userInfo.value!!.id)
        val fog = screen.viewModel.comments.value!!.first()
        var sentAt = -2
        val show = screen.viewModel.onCommentSent!!
        // Wraps the screen's own callback so the index is recorded while the reply is still shown.
        screen.viewModel.onCommentSent = { index, item -> sentAt = index; show(index, item) }
        screen.viewModel.replyToComment("Thanks", fog)
        // Index 0 is the parent's position, and the reply row follows it.
        waitFor { sentAt == 0 }
        assertEquals(listOf("Lovely fog", "Thanks"), screen.rows())

        screen.dismiss()
        // A new screen comes up already signed in as the same user.
        val again = open("http://landscape.weatherapp.example/l/634")
        waitFor { again.viewModel.userInfo.value?.id == "cy" }
    }

    @Test
    fun theNameStepOfSignIn_andSignOut() {
        val screen = open("http://landscape.weatherapp.example/l/634")
        waitFor { screen.viewModel.commentsLoaded.value == true }
        SignIn.userName = "dee"
        screen.viewModel.signInWithHuaweiToken(SignIn.signIn()!!)
        // A new user is asked for a name in a dialog, prefilled with the sign-in name, before the
        // name is saved.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).view is EditText } == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val name = shadowOf(dialog).view as EditText
        assertEquals("dee", name.text.toString())
        name.setText("Dee Dee")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { screen.viewModel.nameUpdated.value == true }
        assertEquals("Dee Dee", screen.viewModel.userInfo.value?.name)
        screen.viewModel.signOut()
        // Sign-out clears the user info at once, without waiting for the looper.
        assertEquals(null, screen.viewModel.userInfo.value)
    }

    @Test
    fun theActionsOfACommentByViewerAndAuthor() {
        val bobs = write("bob", "by bob")
        write("eve", "by eve")
        val screen = open("http://landscape.weatherapp.example/l/634")
        waitFor { screen.texts() == listOf("by eve", "by bob") }
        // A signed-out viewer gets Reply and Report on the older comment at index 1.
        assertEquals(listOf("Reply", "Report"), screen.actions(1))

        var shared: CharSequence? = null
        screen.viewModel.onShareRequested = { _, text -> shared = text }
        screen.viewModel.shareComment(1)
        // The shared text names the author and contains the comment's hex id.
        assertTrue(shared.toString().contains("Author: bob"))
        assertTrue(shared.toString().contains(bobs[0]))

        SignIn.userName = "bob"
        screen.viewModel.onSignInSuccess(SignIn.signIn()!!)
        waitFor { screen.viewModel.userInfo.value?.id == "bob" && screen.viewModel.commentsLoaded.value == true && screen.texts().size == 2 }
        // As the author of comment 1, the viewer gets Delete in place of Report; on another user's
        // comment, a Block item with that author's name is added.
        assertEquals(listOf("Reply", "Delete"), screen.actions(1))
        assertEquals(listOf("Reply", "Report", "Block eve"), screen.actions(0))
        // block asks first, then hides eve's comments
        screen.viewModel.requestBlockConfirmation(0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { screen.texts() == listOf("by bob") }
        screen.viewModel.deleteComment(screen.viewModel.comments.value!!.first())
        // Deleting the last remaining comment leaves the screen with no rows.
        waitFor { screen.rows().isEmpty() }

        screen.viewModel.signOut()
        SignIn.userName = "ada"
        // The new comment is written before the admin signs in, so the reload has something to act
        // on.
        write("eve", "again")
        screen.viewModel.onSignInSuccess(SignIn.signIn()!!)
        waitFor { screen.viewModel.userInfo.value?.id == "ada" && screen.viewModel.commentsLoaded.value == true && screen.texts().isNotEmpty() }
        // An admin gets Delete on another user's comment, and getUserSettings reports a nonzero
        // total.
        assertTrue("Delete" in screen.actions(0))
        assertFalse(screen.viewModel.getUserSettings().totalCount == 0)
    }
}
