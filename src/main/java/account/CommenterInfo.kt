package account

/** A commenter as the comments server knows them: their id and the name they comment under. */
class CommenterInfo(val id: String, val name: String)
