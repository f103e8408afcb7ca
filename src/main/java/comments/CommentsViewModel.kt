/*
 * Drives a comments screen. It loads a commenter profile and a comment tree through
 * CommentsRepository, publishes the results in ObservableValue fields and reports one-off events
 * through nullable callback properties. Most operations launch a Main-dispatcher coroutine under
 * viewModelScope, with a CoroutineExceptionHandler that turns a failure into error state or an
 * "Error" toast. Blocking repository calls run on Dispatchers.IO, and task-style calls are awaited
 * through a rendezvous Channel fed from the task's onFinishSignal. initialize must run first,
 * because shortId and intentHex read its arguments. Posting or replying while signed out is stored
 * as pendingAction and runs once sign-in completes.
 */
package comments

import account.CommenterInfo
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import db.CommentsRepository
import db.CommentsSummary
import locale.Settings as Translator
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import core.Log as Logger
import core.Clock as Threads
import privacy.Masking
import rs.lib.mp.event.ObservableValue
import uikit.PopupItem
import uikit.Resource
import uikit.ToastMessage
import uikit.ViewState
import util.Arguments
import util.Checks
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel

class CommentsViewModel : ViewModel() {
    /**
     * Deferred send captured while signed out; the sign-in flows invoke it after comments are
     * reloaded and then clear it.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Set by initialize; reading shortId or intentHex before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var arguments: Arguments
    /**
     * Must be assigned before showCommentActions runs, since it is invoked there without a null
     * check.
     */
    lateinit var onShowCommentActionsPopup: (List<PopupItem>) -> Unit
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Callbacks are optional: when one is unset, the event is simply dropped.
     */
    var onCommentSelected: ((index: Int, item: CommentItem) -> Unit)? = null
    var onBlockRequested: ((index: Int, text: String) -> Unit)? = null
    var onShowMessage: ((message: ToastMessage) -> Unit)? = null
    var onSignInCancelled: (() -> Unit)? = null
    var onLoginRequired: (() -> Unit)? = null
    var onCommentsLoaded: ((List<CommentItem>) -> Unit)? = null
    var onSendStateChanged: ((state: ViewState) -> Unit)? = null
    var onLoadStateChanged: ((ViewState) -> Unit)? = null
    /**
     * The index is -1 for a new top-level comment from sendComment, otherwise the flattened index
     * of the replied-to comment.
     */
    var onCommentSent: ((index: Int, item: CommentItem) -> Unit)? = null
    private var onRefreshRequested: (() -> Unit)? = null
    var onPositionChanged: ((Int) -> Unit)? = null
    var onCommentUpdated: ((index: Int, item: CommentItem) -> Unit)? = null
    var onShareRequested: ((title: String?, text: CharSequence?) -> Unit)? = null
    var onNameSelected: ((name: String) -> Unit)? = null

    /**
     * The only launched job kept by reference, so onCleared can cancel it explicitly.
     */
    private var deleteJob: Job? = null
    /**
     * True once the user is known to be signed in with a finished profile, false after failed
     * sign-in or signOut.
     */
    val nameUpdated = ObservableValue(false)
    /**
     * Held false while a load or send is running and set back to true when it completes.
     */
    val commentsLoaded = ObservableValue(false)
    val loadState = ObservableValue(ViewState.DEFAULT)
    val submitting = ObservableValue(false)
    /**
     * Null until the first successful load; initialize treats a non-null value as a retained
     * ViewModel and skips the network load.
     */
    val comments = ObservableValue<List<CommentItem>?>(null)
    val userInfo = ObservableValue<CommenterInfo?>(null)
    private val repository = CommentsRepository()

    /**
     * An id beginning with the prefix followed by abc becomes abc. replace removes every
     * occurrence of the prefix, not only the leading one.
     */
    private val shortId: String
        get() {
            val shortId = arguments.getString("shortId")
            val prefix = "com.yowindow."
            if (shortId.startsWith(prefix)) {
                return shortId.replace(prefix, "")
            }
            return shortId
        }

    /**
     * Hex of a comment to open directly; when present, loading goes through loadCommentsAround and
     * scroll paging in onCommentShown is disabled.
     */
    private val intentHex: String?
        get() {
            return arguments.getStringOrNull("hex")
        }

    /**
     * Used when the user is signed in but no profile is cached. The profile is fetched first, and
     * comments are requested only if it arrives; a null profile goes straight to the error state.
     */
    private fun loadCommenterInfoAndComments() {
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            applyComments(null)
        }
        // Adding the handler and Dispatchers.Main to viewModelScope's context keeps the job a
        // child of that scope, so it is cancelled on clear, while Main replaces the scope's own
        // dispatcher.
        val scope = CoroutineScope(viewModelScope.coroutineContext + exceptionHandler + Dispatchers.Main)
        scope.launch {
            commentsLoaded.value = false
            loadState.value = ViewState.PROGRESS
            val info = withContext(Dispatchers.IO) { repository.loadCommenterInfo() }
            if (info != null) {
                userInfo.value = info
                requestComments()
            } else {
                applyComments(null)
            }
        }
    }

    /**
     * A null list only switches loadState to ERROR, leaving the previous comments and
     * commentsLoaded as they were.
     */
    private fun applyComments(commentItems: List<CommentItem>?) {
        if (commentItems == null) {
            loadState.value = ViewState.ERROR
        } else {
            commentsLoaded.value = true
            loadState.value = ViewState.DEFAULT
            comments.value = commentItems
            nameUpdated.value = repository.isSignedIn
        }
    }

    /**
     * Paging variant: it publishes repository.comments, the accumulated list, while
     * onCommentsLoaded receives the list the task returned.
     */
    private fun applyLoadedComments(commentItems: List<CommentItem>?) {
        if (commentItems == null) {
            loadState.value = ViewState.ERROR
        } else {
            commentsLoaded.value = true
            loadState.value = ViewState.DEFAULT
            comments.value = repository.comments
            onCommentsLoaded?.invoke(commentItems)
        }
    }

    /**
     * Maps null to Resource.error(null) and any list, even an empty one, to success.
     */
    private fun deliverResult(mutableList: List<CommentItem>?, callback: (Resource<List<CommentItem>>) -> Unit) {
        if (mutableList == null) {
            callback(Resource.error(null))
            return
        }
        callback(Resource.success(mutableList))
    }

    /**
     * Only reached from the hex branch of doRequestComments. The search runs after comments.value
     * is published because findCommentPosition reads that field.
     */
    private fun applyCommentsAndSelectItem(commentItems: List<CommentItem>?) {
        val hex = intentHex ?: return
        if (commentItems == null) {
            loadState.value = ViewState.ERROR
        } else {
            commentsLoaded.value = true
            loadState.value = ViewState.DEFAULT
            comments.value = commentItems
            val location = findCommentPosition(hex)
            if (location != null) {
                onCommentSelected?.invoke(location.index, location.item)
            }
            nameUpdated.value = repository.isSignedIn
        }
    }

    /**
     * Three cases. With comments already present, repository.comments is republished on a later
     * main-loop pass and no request is made. An in-flight PROGRESS state is re-assigned on a later
     * pass. Otherwise a load starts.
     */
    fun initialize(args: Arguments) {
        arguments = args
        commentsLoaded.value = comments.value != null
        if (comments.value != null) {
            Threads.mainThread.post {
                comments.value = repository.comments
            }
            nameUpdated.value = repository.isSignedIn
            return
        }
        if (loadState.value == ViewState.PROGRESS) {
            Threads.mainThread.post {
                loadState.value = ViewState.PROGRESS
            }
        }
        // A signed-in user without a cached profile needs the profile before comments, so that
        // path loads both.
        if (repository.isSignedIn && repository.commenterInfo == null) {
            loadCommenterInfoAndComments()
        } else {
            requestComments()
        }
    }

    /**
     * Must be called on the main thread, and shortId must be non-empty, or check throws
     * IllegalStateException.
     */
    private fun requestComments() {
        Threads.mainThread.assertCurrent()

        check(shortId.isNotEmpty())
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            applyComments(null)
        }
        val scope = CoroutineScope(viewModelScope.coroutineContext + exceptionHandler + Dispatchers.Main)
        scope.launch {
            doRequestComments()
        }
    }

    /**
     * Loads the next page. The result arrives through the task's finish signal rather than a
     * coroutine, and counts as success only when the task succeeded and returned a non-null list.
     */
    private fun refreshComments() {
        Threads.mainThread.assertCurrent()
        check(shortId.isNotEmpty())
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            applyLoadedComments(null)
        }
        commentsLoaded.value = false
        loadState.value = ViewState.PROGRESS
        val task = repository.createLoadMoreTask(shortId)
        task.onFinishSignal.add {
            if (task.isSuccess() && task.comments != null) {
                applyLoadedComments(checkNotNull(task.comments))
            } else {
                applyLoadedComments(null)
            }
        }
    }

    /**
     * Emptying the list first means observers drop old items before the reload, for example after
     * sign-in or blocking a user.
     */
    private suspend fun resetAndRequestComments() {
        comments.value = emptyList()
        doRequestComments()
    }

    /**
     * Chooses between the targeted load around intentHex and the plain first-page task.
     */
    private suspend fun doRequestComments() {
        Checks.verify()
        commentsLoaded.value = false
        loadState.value = ViewState.PROGRESS
        val hex = intentHex
        if (hex != null) {
            val commentItems = withContext(Dispatchers.IO) { repository.loadCommentsAround(shortId, hex) }
            applyCommentsAndSelectItem(commentItems)
        } else {
            // The rendezvous channel bridges the task's finish callback to this coroutine: trySend
            // hands the signal to the suspended receive below.
            val waiter = Channel<Unit>(Channel.RENDEZVOUS)
            var commentItems: List<CommentItem>? = null
            val job = repository.createLoadCommentsTask(shortId)
            job.onFinishSignal.add {
                waiter.trySend(Unit)
            }
            // suspends until the task reports completion
            waiter.receive()
            // On success the list is read from repository.comments, not from the task; a failed
            // task leaves null, which applyComments turns into ERROR.
            if (job.isSuccess()) {
                commentItems = repository.comments
            }
            applyComments(commentItems)
        }
    }

    /**
     * Pairs a found comment with its index in the flattened, pre-order order used for UI
     * positions.
     */
    private inner class ItemLocation(val item: CommentItem, val index: Int)

    /**
     * Walks the tree depth-first in pre-order by popping the head and pushing its children at the
     * front. For [A(children B, C), D] the indexes are A0, B1, C2, D3. Returns null when comments
     * are not loaded or no hex matches.
     */
    private fun findCommentPosition(hex: String): ItemLocation? {
        var index = 0
        val list = (this.comments.value ?: return null).toMutableList()
        while (!list.isEmpty()) {
            val item = list.removeFirst()
            if (item.hex == hex) {
                return ItemLocation(item, index)
            }
            if (item.children.isNotEmpty()) {
                list.addAll(0, item.children)
            }
            index += 1
        }
        return null
    }

    /**
     * Uses the same pre-order numbering as findCommentPosition. A position that is negative or
     * past the last node throws RuntimeException; the count in the message is the top-level size
     * only.
     */
    private fun getCommentAt(position: Int, mutableList: List<CommentItem>): CommentItem {
        var index = 0
        val list = java.util.ArrayList(mutableList)
        while (!list.isEmpty()) {
            val item = list.removeAt(0)
            if (index == position) {
                return item
            }
            if (item.children.isNotEmpty()) {
                list.addAll(0, item.children)
            }
            index += 1
        }
        throw RuntimeException("Item NOT found for index=" + position + ", count=" + mutableList.size)
    }

    /**
     * Matches by hex rather than identity, so a comment from a freshly reloaded list still
     * resolves. It throws when the hex is absent.
     */
    private fun getCommentIndex(commentItem: CommentItem, mutableList: List<CommentItem>): Int {
        var i = 0
        val list = java.util.ArrayList(mutableList)
        while (!list.isEmpty()) {
            val item = list.removeAt(0)
            if (commentItem.hex == item.hex) {
                return i
            }
            if (item.children.isNotEmpty()) {
                list.addAll(0, item.children)
            }
            i += 1
        }
        throw RuntimeException("Item NOT found hex=" + commentItem.hex + ", count=" + mutableList.size)
    }

    /**
     * A null result from postComment is turned into an exception, so every failure takes the
     * handler path: flags reset, loadState ERROR and an "Error" toast.
     */
    private fun sendComment(message: String) {
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            submitting.value = false
            commentsLoaded.value = true
            onLoadStateChanged?.invoke(ViewState.ERROR)
            onShowMessage?.invoke(ToastMessage(Translator.get("Error"), false))
        }
        val scope = CoroutineScope(viewModelScope.coroutineContext + exceptionHandler + Dispatchers.Main)
        scope.launch {
            onLoadStateChanged?.invoke(ViewState.PROGRESS)
            submitting.value = true
            commentsLoaded.value = false
            val commentItem = withContext(Dispatchers.IO) { repository.postComment(shortId, message) }
            submitting.value = false
            commentsLoaded.value = true
            val success = commentItem != null
            if (!success) {
                throw Exception("Error sending comment")
            }
            onLoadStateChanged?.invoke(ViewState.SUCCESS)
            // the repository's comments now begin with the new one
            comments.value = repository.comments
            onCommentSent?.invoke(-1, checkNotNull(commentItem))
        }
    }

    /**
     * A null reply reports ERROR without a toast. An exception, including getCommentIndex not
     * finding the parent any more, reports ERROR with a toast.
     */
    private fun sendReply(message: String, replyCommentItem: CommentItem) {
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            onSendStateChanged?.invoke(ViewState.ERROR)
            onShowMessage?.invoke(ToastMessage(Translator.get("Error"), false))
        }
        val scope = CoroutineScope(viewModelScope.coroutineContext + exceptionHandler + Dispatchers.Main)
        scope.launch {
            onSendStateChanged?.invoke(ViewState.PROGRESS)
            val reply = withContext(Dispatchers.IO) {
                repository.sendReply(shortId, message, replyCommentItem.hex)
            }
            val success = reply != null
            if (success) {
                onSendStateChanged?.invoke(ViewState.SUCCESS)
                val commentItems = checkNotNull(comments.value)
                // The parent's position is looked up in the current flattened list, so the UI can
                // insert the reply beneath it.
                val index = getCommentIndex(replyCommentItem, commentItems)
                onCommentSent?.invoke(index, checkNotNull(reply))
            } else {
                onSendStateChanged?.invoke(ViewState.ERROR)
            }
        }
    }

    /**
     * Steps run in order: the sign-in task, a status request, a full reload, then any pending
     * send. The isActive checks stop the sequence if the ViewModel was cleared while a task was
     * pending.
     */
    fun signInWithGoogleToken(token: String) {
        Logger.info("CommentsViewModel", "signInWithGoogleToken")
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            submitting.value = false
            nameUpdated.value = false
        }
        val scope = CoroutineScope(viewModelScope.coroutineContext + exceptionHandler + Dispatchers.Main)
        scope.launch {
            submitting.value = true
            val waiter = Channel<Unit>(Channel.RENDEZVOUS)
            val job = repository.signInWithGoogle(token)
            job.onFinishSignal.add {
                waiter.trySend(Unit)
            }
            waiter.receive()
            val success = job.isSuccess()
            if (!isActive) {
                return@launch
            }
            // A failed sign-in stops here, so no status request, reload or pending send happens.
            if (!success) {
                nameUpdated.value = success
                submitting.value = false
                return@launch
            }
            // The same channel is reused for the second wait, since the first signal has already
            // been consumed.
            repository.requestStatus(shortId).onFinishSignal.add {
                waiter.trySend(Unit)
            }
            waiter.receive()
            if (!isActive) {
                return@launch
            }
            userInfo.value = repository.commenterInfo
            resetAndRequestComments()
            // The deferred send runs only after the reload, so it works on fresh comment state.
            pendingAction?.invoke()
            pendingAction = null
            nameUpdated.value = success
            submitting.value = false
        }
    }

    /**
     * Unlike the Google path, success does not finish sign-in. It hands a suggested name to
     * onNameSelected, and completion continues in updateNameAndFinishSignIn, with submitting left
     * true until then. Failure signs out and shows an "Error" toast.
     */
    fun signInWithHuaweiToken(idToken: String) {
        Logger.info("CommentsViewModel", "signInWithGoogleToken")
        Checks.verify()
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            submitting.value = false
            nameUpdated.value = false
            repository.signOut()
            onShowMessage?.invoke(ToastMessage(Translator.get("Error"), false))
        }
        submitting.value = true
        val job = repository.signInWithHuawei(idToken)
        job.onFinishSignal.add {
            if (job.isSuccess() && repository.commenterInfo != null) {
                // The profile name is preferred unless it is empty or "anonymous". Otherwise
                // repository.displayName is used, or an empty string.
                var text = repository.displayName ?: ""
                val userInfo = repository.commenterInfo
                userInfo?.let { userInfo ->
                    if (userInfo.name.isNotEmpty() && userInfo.name != "anonymous") {
                        text = userInfo.name
                    }
                }
                // Throws IllegalStateException when no name callback is set, so the flow cannot
                // stall unnoticed.
                checkNotNull(onNameSelected)
                onNameSelected?.invoke(text)
            } else {
                submitting.value = false
                onShowMessage?.invoke(ToastMessage(Translator.get("Error"), false))
                nameUpdated.value = false
                repository.signOut()
            }
        }
    }

    /**
     * The name must be non-empty. Success needs both a successful update task and a non-null
     * profile; only then do the status request, reload and pending send run. A plain failure
     * clears the flags without signing out, while an exception also signs out.
     */
    fun updateNameAndFinishSignIn(name: String) {
        Logger.info("CommentsViewModel", "updateNameAndFinishSignIn: $name")
        check(name.isNotEmpty())
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            submitting.value = false
            nameUpdated.value = false
            repository.signOut()
            onShowMessage?.invoke(ToastMessage(Translator.get("Error"), false))
        }
        val scope = CoroutineScope(viewModelScope.coroutineContext + exceptionHandler + Dispatchers.Main)
        scope.launch {
            var success: Boolean
            submitting.value = true
            val waiter = Channel<Unit>(Channel.RENDEZVOUS)
            val job = repository.updateName(name)
            job.onFinishSignal.add {
                waiter.trySend(Unit)
            }
            waiter.receive()
            if (job.isSuccess()) {
                val info = repository.commenterInfo
                if (info != null) {
                    userInfo.value = info
                    success = true
                } else {
                    success = false
                }
            } else {
                success = false
            }
            if (success) {
                repository.requestStatus(shortId).onFinishSignal.add {
                    waiter.trySend(Unit)
                }
                waiter.receive()
                resetAndRequestComments()
                pendingAction?.invoke()
                pendingAction = null
            }
            nameUpdated.value = success
            submitting.value = false
            Logger.info("CommentsViewModel", "updateNameAndFinishSignIn: finished ok=" + success)
        }
    }

    /**
     * Must be called on the main thread. The callback sees loading first, then success or error;
     * comments.value is not changed here.
     */
    fun loadMore(item: CommentItem, callback: (Resource<List<CommentItem>>) -> Unit) {
        Threads.mainThread.assertCurrent()
        check(shortId.isNotEmpty())
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            deliverResult(null, callback)
        }
        val scope = CoroutineScope(viewModelScope.coroutineContext + exceptionHandler + Dispatchers.Main)
        scope.launch {
            callback(Resource.loading())
            val commentItems = withContext(Dispatchers.IO) { repository.loadMoreComments(shortId, item) }
            deliverResult(commentItems, callback)
        }
    }

    /**
     * Exposes the repository summary; showCommentActions reads isAdmin from it.
     */
    fun getUserSettings(): CommentsSummary {
        return repository.summary
    }

    /**
     * Position is a flattened pre-order index; the same position is passed back along with the
     * localized prompt.
     */
    fun requestBlockConfirmation(position: Int) {
        val commentItems = comments.value ?: return
        val commentItem = getCommentAt(position, commentItems)
        val text = Translator.format("Are you sure to block {0}?", commentItem.author.name)
        onBlockRequested?.invoke(position, text)
    }

    /**
     * The comment is resolved before launching, so position refers to the list as it stood at call
     * time. On success the toast names the settings path for unblocking, and comments are reloaded
     * from scratch.
     */
    fun blockUser(position: Int) {
        val commentItems = comments.value ?: return
        val commentItem = getCommentAt(position, commentItems)
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            submitting.value = false
            onShowMessage?.invoke(ToastMessage(Translator.get("Error"), false))
        }
        viewModelScope.launch(exceptionHandler + Dispatchers.Main) {
            val ok: Boolean
            submitting.value = true
            ok = async(Dispatchers.IO) { repository.blockUser(commentItem.author.id, commentItem.hex) }.await()
            submitting.value = false
            val text = if (ok) {
                val settingsPath = Translator.settingsTitle() + "/" + Translator.get("Advanced") + "/" + Translator.get("Blocked accounts")
                Translator.format("{0} blocked", commentItem.author.name) + "\n" + Translator.format("You can unblock the user in {0}", settingsPath)
            } else {
                Translator.get("Error")
            }
            onShowMessage?.invoke(ToastMessage(text, true))
            if (!ok) {
                return@launch
            }
            resetAndRequestComments()
        }
    }

    /**
     * Notifies the UI and then signs out, whereas dismissSignIn only notifies.
     */
    fun cancelSignIn() {
        Logger.info("CommentsViewModel", "onCancelSignIn")
        onSignInCancelled?.invoke()
        repository.signOut()
    }

    /**
     * Paging trigger: it fires only without an intentHex target, for items at level 1 or below,
     * and when no load is running. For example, with totalCount 50 and 20 comments held, showing
     * the last top-level item loads more. A totalCount of 0 disables paging.
     */
    fun onCommentShown(item: CommentItem) {
        if (intentHex != null) return
        if (item.level > 1) return
        if (loadState.value != ViewState.DEFAULT) return
        if (repository.summary.totalCount != 0 && repository.comments.size < repository.summary.totalCount) {
            val list = comments.value ?: return
            // Only the last element of the top-level list triggers paging; nested replies never
            // match here.
            if (item == list[list.size - 1]) {
                Logger.info("CommentsViewModel", "onCommentItemShown: last item shown $item")
                refreshComments()
            }
        }
    }

    fun notifyPositionChanged(verticalOffset: Int) {
        onPositionChanged?.invoke(verticalOffset)
    }

    /**
     * On success the whole list is reloaded through requestComments, which starts its own
     * coroutine. A failure shows an "Error" toast.
     */
    fun deleteComment(commentItem: CommentItem) {
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            onShowMessage?.invoke(ToastMessage(Translator.get("Error"), false))
        }
        val scope = CoroutineScope(viewModelScope.coroutineContext + exceptionHandler + Dispatchers.Main)
        deleteJob = scope.launch {
            val ok = repository.deleteComment(commentItem.hex)
            if (!ok) {
                onShowMessage?.invoke(ToastMessage(Translator.get("Error"), false))
            } else {
                requestComments()
            }
        }
    }

    fun dismissSignIn() {
        onSignInCancelled?.invoke()
    }

    /**
     * While signed out, the send is stored instead of run and the UI is asked to start sign-in.
     */
    fun postComment(message: String) {
        if (repository.isSignedIn) {
            sendComment(message)
        } else {
            pendingAction = {
                sendComment(message)
            }
            onLoginRequired?.invoke()
        }
    }

    /**
     * Translates a flattened position into its comment; nothing happens while comments are not
     * loaded.
     */
    fun selectComment(position: Int) {
        val commentItems = comments.value ?: return
        val commentItem = getCommentAt(position, commentItems)
        onCommentSelected?.invoke(position, commentItem)
    }

    /**
     * The shared text holds the quoted comment text, a link built from shortId with the comment
     * hex as anchor, and an author line.
     */
    fun shareComment(position: Int) {
        val commentItems = comments.value ?: return
        val commentItem = getCommentAt(position, commentItems)
        val brandedTitle = "Bad comment"
        val builder = StringBuilder()
        builder.append("\"" + commentItem.text + "\"").append("\n").append("\n")
        builder.append("http://landscape.example/l/" + shortId + "#commento-" + commentItem.hex).append("\n").append("\n")
        val authorName = commentItem.author.name
        builder.append("Author: $authorName").append("\n")
        builder.append("\n").append("\n")
        onShareRequested?.invoke(brandedTitle, builder.toString())
    }

    /**
     * Goes through requestComments, so it must be called on the main thread.
     */
    fun reloadComments() {
        requestComments()
    }

    /**
     * This deferred action clears pendingAction itself as well as being cleared by the sign-in
     * flows.
     */
    fun replyToComment(message: String, replyCommentItem: CommentItem) {
        if (repository.isSignedIn) {
            sendReply(message, replyCommentItem)
        } else {
            pendingAction = {
                sendReply(message, replyCommentItem)
                pendingAction = null
            }
            onLoginRequired?.invoke()
        }
    }

    /**
     * Item ids are 0 Reply, 1 Delete, 2 Report and 3 Block. Signed out gives Reply and Report. An
     * own comment gives Reply and Delete. Another user's comment gives Reply, Report and Block,
     * plus Delete for an admin.
     */
    fun showCommentActions(index: Int, commentItem: CommentItem) {
        val userInfo = userInfo.value
        val hasUserInfo = userInfo != null
        val list = ArrayList<PopupItem>()
        list.add(PopupItem(0, Translator.get("Reply")))
        val isSameUser = userInfo != null && commentItem.author.id == userInfo.id
        if ((getUserSettings().isAdmin || isSameUser) && hasUserInfo) {
            list.add(PopupItem(1, Translator.get("Delete")))
        }
        if (!hasUserInfo || !isSameUser) {
            list.add(PopupItem(2, Translator.get("Report")))
        }
        if (userInfo != null && commentItem.author.id != userInfo.id) {
            list.add(PopupItem(3, Translator.format("Block {0}", commentItem.author.name)))
        }
        onShowCommentActionsPopup.invoke(list)
    }

    fun onSignInSuccess(token: String) {
        // The token is passed through Masking.mask before logging.
        Logger.debug("CommentsViewModel", "onSignInSuccess: token=" + Masking.mask(token))
        // Huawei store builds sign in through Huawei, all others through Google
        if (YoModel.store == Store.HUAWEI) {
            signInWithHuaweiToken(token)
        } else {
            signInWithGoogleToken(token)
        }
    }

    /**
     * Coroutines launched under viewModelScope are cancelled with it; this also disposes the
     * repository and two observables and drops callbacks so the UI is no longer referenced.
     */
    override fun onCleared() {
        repository.dispose()
        commentsLoaded.dispose()
        onLoginRequired = null
        onSignInCancelled = null
        onRefreshRequested = null
        onBlockRequested = null
        onNameSelected = null
        onShowMessage = null
        onShareRequested = null
        val job = deleteJob
        if (job != null) {
            job.cancel()
            deleteJob = null
        }
        onLoadStateChanged = null
        onDismissCallback = null
        onCommentSelected = null
        nameUpdated.dispose()
    }

    /**
     * Clears the profile and signed-in flag, while the loaded comments stay as they are.
     */
    fun signOut() {
        repository.signOut()
        nameUpdated.value = false
        userInfo.value = null
    }
}
