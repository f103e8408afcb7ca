package db

/** The comments of a page as the server counts them, and whether the commenter may moderate. */
class CommentsSummary(val totalCount: Int = 0, val isAdmin: Boolean = false)
