/*
 * Talks to the comments server over HTTP GET with JSON replies, and keeps what it learns: the
 * session, the commenter, the page's summary and the loaded top-level comments. Each request goes
 * through get, which adds the session and throws on any status but 200. The task methods start
 * their task at once and change the state off the main thread; the plain calls block and answer
 * null or false on any failure. The session lives in the companion, so all repositories share it
 * until signOut.
 */
package db

import account.CommenterInfo
import comments.CommentItem
import core.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The app's client of the comments server: the signed-in commenter, the loaded comments of a page
 * (top-level ones, with their replies) and the page's summary. The blocking calls are for a
 * background thread; the tasks run their request there and end on the main thread.
 */
class CommentsRepository {
    /** A request run off the main thread; it ends on the main thread. A load gives its comments. */
    class RequestTask(private val request: (RequestTask) -> Unit) : Task() {
        var comments: List<CommentItem>? = null

        /**
         * The request runs on the IO dispatcher and the task ends on the scope's main dispatcher:
         * done on success, errorFinish with the exception's message on any exception.
         */
        override fun doStart() {
            Clock.getScope().launch {
                try {
                    withContext(Dispatchers.IO) { request(this@RequestTask) }
                    done()
                } catch (e: Exception) {
                    errorFinish(RsError("comments", e.message ?: e.toString()))
                }
            }
        }
    }

    var commenterInfo: CommenterInfo? = null
        private set
    var displayName: String? = null
        private set
    var summary = CommentsSummary()
        private set
    private val items = ArrayList<CommentItem>()

    /** The loaded comments: a new list each time, so that each load is a new value. */
    val comments: List<CommentItem>
        get() = ArrayList(items)

    val isSignedIn: Boolean
        get() = session != null

    private fun get(action: String, vararg params: Pair<String, String?>): JsonObject {
        // The session is added last and pairs with a null value are dropped, so get("status",
        // "page" to "abc") without a session asks status?page=abc; values are URL-encoded as
        // UTF-8.
        val query = (params.toList() + ("session" to session)).filter { it.second != null }
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        val connection = URL("$serverUrl/$action?$query").openConnection() as HttpURLConnection
        try {
            // Any status other than 200 throws, and the connection is disconnected whatever the
            // outcome.
            if (connection.responseCode != 200) throw IllegalStateException("$action refused")
            return Json.parseToJsonElement(connection.inputStream.bufferedReader().use { it.readText() }).jsonObject
        } finally {
            connection.disconnect()
        }
    }

    private fun commenter(json: JsonObject?) =
        json?.let { CommenterInfo(it["id"]!!.jsonPrimitive.content, it["name"]!!.jsonPrimitive.content) }

    /**
     * Builds the reply tree recursively, each child one level deeper than its parent; a missing
     * field throws.
     */
    private fun item(json: JsonObject, level: Int): CommentItem =
        CommentItem(json["hex"]!!.jsonPrimitive.content, json["text"]!!.jsonPrimitive.content, commenter(json["author"]!!.jsonObject)!!, level).also { item ->
            json["children"]!!.jsonArray.forEach { item.children.add(item(it.jsonObject, level + 1)) }
        }

    /** The page's comments from [offset]: the summary's count is updated. */
    private fun page(shortId: String, offset: Int): List<CommentItem> {
        // Asks for at most PAGE_SIZE comments from offset; the total count replaces the summary's,
        // while isAdmin is kept.
        val json = get("comments", "page" to shortId, "offset" to "$offset", "limit" to "$PAGE_SIZE")
        summary = CommentsSummary(json["totalCount"]!!.jsonPrimitive.int, summary.isAdmin)
        return json["comments"]!!.jsonArray.map { item(it.jsonObject, 1) }
    }

    private fun status(shortId: String) {
        val json = get("status", "page" to shortId)
        summary = CommentsSummary(json["totalCount"]!!.jsonPrimitive.int, json["isAdmin"]!!.jsonPrimitive.boolean)
        // A reply without a commenter object leaves no commenter.
        commenterInfo = (json["commenter"] as? JsonObject)?.let { commenter(it) }
    }

    fun loadCommenterInfo(): CommenterInfo? = try {
        // On failure commenterInfo is left as it was and null is returned.
        commenterInfo = commenter(get("status")["commenter"] as? JsonObject)
        commenterInfo
    } catch (e: Exception) {
        null
    }

    fun createLoadCommentsTask(shortId: String): Task = RequestTask { task ->
        val first = page(shortId, 0)
        // The first page replaces all loaded comments.
        items.clear()
        items.addAll(first)
        task.comments = first
    }.also { it.start() }

    fun createLoadMoreTask(shortId: String): RequestTask = RequestTask { task ->
        val more = page(shortId, items.size)
        items.addAll(more)
        task.comments = comments
    }.also { it.start() }

    fun loadCommentsAround(shortId: String, hex: String): List<CommentItem>? = try {
        // The comments around hex replace those loaded, as a first page does.
        val json = get("around", "page" to shortId, "hex" to hex)
        summary = CommentsSummary(json["totalCount"]!!.jsonPrimitive.int, summary.isAdmin)
        val found = json["comments"]!!.jsonArray.map { item(it.jsonObject, 1) }
        items.clear()
        items.addAll(found)
        found
    } catch (e: Exception) {
        null
    }

    fun loadMoreComments(shortId: String, item: CommentItem): List<CommentItem>? = try {
        page(shortId, items.size).also { items.addAll(it) }
    } catch (e: Exception) {
        null
    }

    fun postComment(shortId: String, message: String): CommentItem? = try {
        // A new comment is top-level and goes to the front of the loaded list.
        item(get("post", "page" to shortId, "text" to message)["comment"]!!.jsonObject, 1).also { items.add(0, it) }
    } catch (e: Exception) {
        null
    }

    fun sendReply(shortId: String, message: String, parentHex: String): CommentItem? = try {
        // A reply is level 2 and is added to the loaded top-level comment with the parent's hex,
        // if such a comment is loaded.
        item(get("post", "page" to shortId, "text" to message, "parent" to parentHex)["comment"]!!.jsonObject, 2).also { reply ->
            items.firstOrNull { it.hex == parentHex }?.children?.add(reply)
        }
    } catch (e: Exception) {
        null
    }

    private fun login(token: String) {
        val json = get("login", "token" to token)
        // The session is stored in the companion, so later repositories send it too.
        session = json["session"]!!.jsonPrimitive.content
        commenterInfo = commenter(json["commenter"]!!.jsonObject)
    }

    fun signInWithGoogle(token: String): Task = RequestTask { login(token) }.also { it.start() }

    fun signInWithHuawei(idToken: String): Task = RequestTask {
        login(idToken)
        // The display name is read after the server login succeeds.
        displayName = signin.SignIn.displayName()
    }.also { it.start() }

    fun requestStatus(shortId: String): Task = RequestTask { status(shortId) }.also { it.start() }

    fun updateName(name: String): Task = RequestTask {
        commenterInfo = commenter(get("name", "name" to name)["commenter"]!!.jsonObject)
    }.also { it.start() }

    fun blockUser(authorId: String, hex: String): Boolean = try {
        get("block", "user" to authorId)["ok"]!!.jsonPrimitive.boolean
    } catch (e: Exception) {
        false
    }

    /**
     * Runs the request on the IO dispatcher, so a caller may suspend on the main thread; any
     * failure gives false.
     */
    suspend fun deleteComment(hex: String): Boolean = withContext(Dispatchers.IO) {
        try {
            get("delete", "hex" to hex)["ok"]!!.jsonPrimitive.boolean
        } catch (e: Exception) {
            false
        }
    }

    fun signOut() {
        // Clears the shared session, so every repository is signed out; the loaded comments stay.
        session = null
        commenterInfo = null
        displayName = null
    }

    fun dispose() {
        // Only the loaded comments are cleared; the session outlives the repository.
        items.clear()
    }

    companion object {
        /** The address of the comments server; a setting. */
        var serverUrl = "http://localhost:8080/comments"
        /** The signed-in user's session, kept for the next repository until sign-out. */
        private var session: String? = null
        private const val PAGE_SIZE = 10
    }
}
