package comments

import account.CommenterInfo

/** A comment: its hex id, text and author, its replies, and its depth (1 for a top-level comment). */
class CommentItem(val hex: String, val text: String, val author: CommenterInfo, val level: Int) {
    /**
     * Replies, each one level deeper than this comment. The repository fills this list while
     * parsing.
     */
    val children = ArrayList<CommentItem>()

    override fun toString(): String = "comment $hex"
}
