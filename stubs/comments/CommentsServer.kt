// Stand-in for the comments server, which can't be had: a small HTTP server on this machine that
// keeps the comments of each page in memory. GET <address>/<action>?<params> answers JSON:
// login (token of the sign-in stand-in), status, name, comments (paged top-level comments, newest
// first, with their replies), around (the top-level comments up to the one holding a hex), post (a comment or
// a reply), delete (by its author or an admin), block (the user's comments are hidden from the
// blocker). The admins are the user ids given to it.
package comments

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class CommentsServer(private val admins: Set<String> = emptySet()) {
    private class Comment(val hex: String, val page: String, val parent: String?, val author: String, val text: String)

    private val comments = ArrayList<Comment>()
    private val sessions = HashMap<String, String>()
    private val names = HashMap<String, String>()
    private val blocked = HashMap<String, MutableSet<String>>()
    private var nextId = 1
    private var server: HttpServer? = null

    fun start(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/comments/") { exchange -> answer(exchange) }
        server.start()
        this.server = server
        return "http://localhost:${server.address.port}/comments"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        val params = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val user = params["session"]?.let { sessions[it] }
        val page = params["page"].orEmpty()
        val body: JsonElement? = when (exchange.requestURI.path.substringAfterLast("/")) {
            "login" -> login(params["token"].orEmpty())
            "status" -> obj("isAdmin" to JsonPrimitive(user in admins), "totalCount" to JsonPrimitive(topLevel(page, user).size),
                "commenter" to (user?.let { commenter(it) } ?: JsonPrimitive(null as String?)))
            "name" -> if (user == null) null else {
                names[user] = params["name"].orEmpty()
                obj("commenter" to commenter(user))
            }
            "comments" -> {
                val all = topLevel(page, user)
                val offset = params["offset"]?.toIntOrNull() ?: 0
                val limit = params["limit"]?.toIntOrNull() ?: 10
                obj("totalCount" to JsonPrimitive(all.size), "comments" to JsonArray(all.drop(offset).take(limit).map { tree(it, user) }))
            }
            "around" -> {
                val all = topLevel(page, user)
                var root = comments.firstOrNull { it.hex == params["hex"] }
                while (root?.parent != null) root = comments.firstOrNull { it.hex == root!!.parent }
                val upTo = all.indexOf(root)
                obj("totalCount" to JsonPrimitive(all.size), "comments" to JsonArray(all.take(if (upTo < 0) 10 else upTo + 1).map { tree(it, user) }))
            }
            "post" -> if (user == null) null else {
                val comment = Comment(String.format("%08x", nextId++), page, params["parent"], user, params["text"].orEmpty())
                comments.add(comment)
                obj("comment" to tree(comment, user))
            }
            "delete" -> {
                val comment = comments.firstOrNull { it.hex == params["hex"] }
                val ok = user != null && comment != null && (comment.author == user || user in admins)
                if (ok) comments.removeAll { it.hex == comment!!.hex || it.parent == comment.hex }
                obj("ok" to JsonPrimitive(ok))
            }
            "block" -> if (user == null) null else {
                blocked.getOrPut(user) { HashSet() }.add(params["user"].orEmpty())
                obj("ok" to JsonPrimitive(true))
            }
            else -> null
        }
        val bytes = (body ?: obj("error" to JsonPrimitive("refused"))).toString().toByteArray()
        exchange.sendResponseHeaders(if (body == null) 403 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A token of the sign-in stand-in names its user: "signin:<user>". */
    private fun login(token: String): JsonElement? {
        if (!token.startsWith("signin:") || token.length == 7) return null
        val user = token.removePrefix("signin:")
        val session = "s" + (nextId++)
        sessions[session] = user
        return obj("session" to JsonPrimitive(session), "commenter" to commenter(user))
    }

    private fun visible(user: String?) = { c: Comment -> user == null || c.author !in blocked[user].orEmpty() }

    /** The newest first. */
    private fun topLevel(page: String, user: String?) = comments.filter { it.page == page && it.parent == null }.filter(visible(user)).asReversed()

    private fun tree(comment: Comment, user: String?): JsonObject = obj(
        "hex" to JsonPrimitive(comment.hex), "text" to JsonPrimitive(comment.text), "author" to commenter(comment.author),
        "children" to JsonArray(comments.filter { it.parent == comment.hex }.filter(visible(user)).map { tree(it, user) })
    )

    private fun commenter(user: String) = obj("id" to JsonPrimitive(user), "name" to JsonPrimitive(names[user] ?: "anonymous"))

    private fun obj(vararg pairs: Pair<String, JsonElement>) = JsonObject(mapOf(*pairs))
}
