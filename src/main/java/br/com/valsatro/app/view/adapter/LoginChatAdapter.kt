/*
 * Shows the login chat messages in a RecyclerView, using one row layout for bot messages
 * (TYPE_TECHNONUTRI) and another for every other type. When a bot message is younger than the
 * ellipsis time, binding hides its text, shows a typing animation and posts a delayed runnable on
 * the shared handler to reveal the text. Each holder keeps its pending runnable, so a later bind
 * can cancel it. The bot image appears only on the last message in a run of consecutive bot
 * messages.
 */
package br.com.valsatro.app.view.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.activity.login.LoginChatActivity
import br.com.valsatro.app.model.LoginChatMessage
import br.com.valsatro.app.model.LoginChatMessage.Companion.TYPE_ANSWER
import br.com.valsatro.app.model.LoginChatMessage.Companion.TYPE_TECHNONUTRI
import br.com.valsatro.app.util.FastLoadingShared
import br.com.valsatro.app.util.TNtextUtil

/**
 * loginChats is read by index on every bind, and its size drives getItemCount, so the adapter must
 * be notified whenever the list changes.
 */
class LoginChatAdapter(private val loginChats: List<LoginChatMessage>, private val activity: LoginChatActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is compared against System.currentTimeMillis minus the message timestamp, so it is
     * treated as milliseconds. It is read once, when the adapter is built.
     */
    private val elipsisTime: Int = ValsaTroApplication.context.resources.getInteger(R.integer.chatbot_elipsis_time)
    private val layoutInflater: LayoutInflater
    private var onBind = true
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * adapter. Every reveal runnable shares it.
     */
    private val handler = Handler()

    init {

        layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getItemCount(): Int = loginChats.size

    /**
     * The message type is also the view type, which is how onCreateViewHolder picks the layout.
     */
    override fun getItemViewType(position: Int): Int = loginChats[position].type


    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        onBind = true
        val chat = loginChats[position]
        when (baseHolder.itemViewType) {
            // Any other type gets no binding and keeps what the inflated layout shows.
            TYPE_TECHNONUTRI, TYPE_ANSWER -> {
                val holder = baseHolder as LoginChatViewHolder
                holder.txtChat.text = TNtextUtil.setTNText(chat.message)
                if (chat.type == TYPE_TECHNONUTRI) {
                    // A recycled holder may still have a reveal queued from an earlier message.
                    // Without this removal, that reveal could show the new message's text before
                    // its own delay ends.
                    holder.pendingReveal?.let { handler.removeCallbacks(it) }
                    holder.pendingReveal = null
                    // Mostra a animação de digitação até passar o tempo de reticências
                    if (System.currentTimeMillis() < chat.timestamp + elipsisTime && !FastLoadingShared.fastingLogin) {
                        holder.txtChat.visibility = View.GONE
                        holder.viewAnimation?.visibility = View.VISIBLE

                        val reveal = Runnable {
                            (holder.itemView.context as Activity).runOnUiThread {
                                holder.txtChat.visibility = View.VISIBLE
                                holder.viewAnimation?.visibility = View.GONE
                            }
                        }
                        holder.pendingReveal = reveal
                        // The delay is the ellipsis time that remains, measured from the message
                        // timestamp rather than from this bind.
                        handler.postDelayed(reveal, (elipsisTime - (System.currentTimeMillis() - chat.timestamp)))

                    } else {
                        holder.txtChat.visibility = View.VISIBLE
                        holder.viewAnimation?.visibility = View.GONE
                    }
                    // Só a última mensagem seguida do ValsaTro mostra a imagem
                    holder.imgNutri?.visibility = View.INVISIBLE
                    // Checking the last position first short-circuits the comparison, so position
                    // + 1 is never read past the end.
                    if (position == loginChats.size - 1 || loginChats[position + 1].type != TYPE_TECHNONUTRI) {
                        holder.imgNutri?.visibility = View.VISIBLE
                    }

                }
            }
        }
        onBind = false
    }


    /**
     * Only TYPE_TECHNONUTRI gets the bot layout; every other value falls through to the answer
     * layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_TECHNONUTRI -> {
            val view = layoutInflater.inflate(R.layout.row_login_chat, viewGroup, false)

            // Faz o card aparecer por cima
            val card = view.findViewById<View>(R.id.cardView)
            // Raises the card above its siblings in the row so it draws on top of them.
            card.bringToFront()

            LoginChatViewHolder(view)
        }
        else -> {
            val view = layoutInflater.inflate(R.layout.row_login_chat_answer, viewGroup, false)

            // Faz o card aparecer por cima
            val card = view.findViewById<View>(R.id.cardView)
            card.bringToFront()

            LoginChatViewHolder(view)
        }
    }

    inner class LoginChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtChat: TextView = itemView.findViewById(R.id.txtChat)
        /**
         * This is nullable, so a layout without this view still inflates; bind touches it only
         * through safe calls.
         */
        var viewAnimation : View? = itemView.findViewById(R.id.viewAnimation)
        var imgNutri: View? = itemView.findViewById(R.id.imgNutri)
        /**
         * Holds the reveal posted by the last bind so the next bind of this holder can cancel it.
         */
        var pendingReveal: Runnable? = null


    }

}
