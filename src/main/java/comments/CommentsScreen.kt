/*
 * Shows a landscape's comments in a dialog built in code, and turns the view model's callbacks
 * into Android dialogs, toasts and share intents. onCreateDialog gets the view model, sets its
 * callbacks through bind, listens to its comments and only then initializes it with the fragment's
 * arguments. Each change of the comments is flattened, depth first, into rows, which the adapter
 * shows indented by depth. A tap on a row remembers that row and asks the view model for its
 * actions, which come back through onShowCommentActionsPopup. The comments listener is removed in
 * onDestroy.
 */
package comments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import locale.Settings
import rs.lib.mp.event.EventListener
import signin.SignIn
import util.Arguments

/**
 * The comments of a landscape: the list (replies indented), a text box that sends a comment or a
 * reply, sign-out, and the actions of a comment on a tap. It shows what the view model reports.
 */
class CommentsScreen : DialogFragment() {
    lateinit var viewModel: CommentsViewModel
        private set
    /**
     * The flattened comment tree, each comment followed by its replies; a position in the list
     * view indexes this list.
     */
    private var rows: List<CommentItem> = emptyList()
    /**
     * The comment that the next send answers; null sends a top-level comment.
     */
    private var replyTo: CommentItem? = null
    private lateinit var list: ListView
    private lateinit var box: EditText

    private val adapter = object : BaseAdapter() {
        override fun getCount() = rows.size
        override fun getItem(position: Int) = rows[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = rows[position]
            // Each row is reported to the view model every time the list draws it, so one comment
            // can be reported many times.
            viewModel.onCommentShown(item)
            return (convertView as? TextView ?: TextView(parent!!.context)).apply {
                text = item.author.name + ": " + item.text
                // Indents by depth: a level 1 comment starts 32 pixels in, a level 2 reply 64.
                setPadding(32 * item.level, 12, 16, 12)
            }
        }
    }

    private val commentsListener = EventListener<List<CommentItem>?> { showRows(it) }

    /**
     * Depth first: for comments A (with reply A1) and B, the rows are A, A1, B. A null list
     * empties the rows.
     */
    private fun showRows(comments: List<CommentItem>?) {
        val flat = ArrayList<CommentItem>()
        fun add(items: List<CommentItem>) {
            items.forEach { flat.add(it); add(it.children) }
        }
        add(comments.orEmpty())
        rows = flat
        adapter.notifyDataSetChanged()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewModel = ViewModelProvider(this).get(CommentsViewModel::class.java)
        val context = requireContext()
        list = ListView(context).apply { adapter = this@CommentsScreen.adapter }
        box = EditText(context).apply { hint = Settings.get("Add a comment") }
        val send = Button(context).apply { text = Settings.get("Send") }
        val signOut = Button(context).apply { text = Settings.get("Sign out") }
        send.setOnClickListener { send() }
        signOut.setOnClickListener { viewModel.signOut() }
        // The tapped row is kept in actionItem before the view model is asked, since showActions
        // finds its position again from it.
        list.setOnItemClickListener { _, _, position, _ ->
            actionItem = rows[position]
            viewModel.showCommentActions(position, rows[position])
        }
        // Callbacks are set and the listener is added before initialize, so nothing the view model
        // reports while initializing is missed; the showRows after it draws comments it already
        // holds.
        bind(viewModel)
        viewModel.comments.add(commentsListener)
        viewModel.initialize(Arguments(requireArguments()))
        showRows(viewModel.comments.value)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(box)
            addView(LinearLayout(context).apply { addView(send); addView(signOut) })
        }
        return AlertDialog.Builder(context).setTitle(Settings.get("Landscape comments")).setView(layout).create()
    }

    private fun send() {
        val text = box.text.toString()
        if (text.isBlank()) return
        // The reply target is used and cleared on each send, so one reply answers one comment; a
        // blank text returns early and keeps it.
        val target = replyTo
        if (target != null) viewModel.replyToComment(text, target) else viewModel.postComment(text)
        replyTo = null
        box.setText("")
    }

    private fun bind(model: CommentsViewModel) {
        model.onShowCommentActionsPopup = { items -> showActions(items) }
        // A token from sign-in finishes it in the view model; no token cancels it.
        model.onLoginRequired = {
            val token = SignIn.signIn()
            if (token != null) model.onSignInSuccess(token) else model.cancelSignIn()
        }
        model.onNameSelected = { name -> askName(name) }
        model.onShowMessage = { message ->
            Toast.makeText(requireContext(), message.text, if (message.isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
        model.onShareRequested = { title, text ->
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text), title))
        }
        model.onBlockRequested = { position, text ->
            AlertDialog.Builder(requireContext()).setMessage(text)
                .setPositiveButton(Settings.get("Block")) { _, _ -> model.blockUser(position) }
                .setNegativeButton(Settings.get("Cancel"), null).show()
        }
        // After a send the rows are rebuilt from the view model's current comments.
        model.onCommentSent = { _, _ -> showRows(model.comments.value) }
        model.onCommentSelected = { index, _ -> list.setSelection(index) }
    }

    private var actionItem: CommentItem? = null

    private fun showActions(items: List<uikit.PopupItem>) {
        // Without a tapped row no popup opens; the row's position is looked up in rows again,
        // which may have changed since the tap.
        val position = rows.indexOf(actionItem ?: return)
        AlertDialog.Builder(requireContext()).setItems(items.map { it.text }.toTypedArray()) { _, which ->
            val item = rows[position]
            // Popup item ids: 0 makes the next send a reply to this comment, 1 deletes it, 2
            // shares it, 3 asks to confirm blocking its author.
            when (items[which].id) {
                0 -> replyTo = item
                1 -> viewModel.deleteComment(item)
                2 -> viewModel.shareComment(position)
                3 -> viewModel.requestBlockConfirmation(position)
            }
        }.show()
    }

    /** The name step of sign-in: the name the account suggests, which the user may change. */
    private fun askName(suggested: String) {
        val name = EditText(requireContext()).apply { setText(suggested) }
        AlertDialog.Builder(requireContext()).setTitle(Settings.get("Your name")).setView(name)
            .setPositiveButton(Settings.get("OK")) { _, _ -> viewModel.updateNameAndFinishSignIn(name.text.toString()) }
            .setNegativeButton(Settings.get("Cancel")) { _, _ -> viewModel.cancelSignIn() }.show()
    }

    /**
     * Unsubscribes, so the view model keeps no listener of a destroyed screen.
     */
    override fun onDestroy() {
        viewModel.comments.remove(commentsListener)
        super.onDestroy()
    }

    companion object {
        /**
         * The screen for page shortId; hex, which may be null, goes with it in the arguments that
         * initialize reads.
         */
        fun newInstance(shortId: String, hex: String?) = CommentsScreen().apply {
            arguments = Bundle().apply {
                putString("shortId", shortId)
                putString("hex", hex)
            }
        }
    }
}
