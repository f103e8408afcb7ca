// Stand-in for the Google and Huawei sign-in services, which can't be had: it signs in the user
// that the tester names (userName), giving the token of that user that the comments server takes.
package signin

object SignIn {
    /** The user the tester signs in as; null signs no one in (the user cancels). */
    var userName: String? = null

    /** The token of the user, or null when sign-in is cancelled. */
    fun signIn(): String? = userName?.let { "signin:$it" }

    /** The name the account shows. */
    fun displayName(): String? = userName
}
