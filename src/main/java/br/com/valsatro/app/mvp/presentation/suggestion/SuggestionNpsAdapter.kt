/*
 * Shows answer buttons in a RecyclerView. setListView replaces the answers and the activity used
 * for routing, then redraws every row. Each bound button shows its answer's text through
 * TNtextUtil, and a tap routes to that answer's deeplink with RouTN.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.util.TNtextUtil

/**
 * One button per answer; a tap routes to the answer's deeplink.
 */
class SuggestionNpsAdapter : RecyclerView.Adapter<SuggestionNpsAdapter.ButtonViewHolder>() {

    private var buttons: List<SuggestionNpsButton> = listOf()
    /**
     * May be null, as setListView allows, and is passed to RouTN unchanged.
     */
    private var activity: AppCompatActivity? = null

    fun setListView(list: List<SuggestionNpsButton>, activity: AppCompatActivity?) {
        buttons = list
        this.activity = activity
        // A full refresh, since the whole list is swapped at once.
        notifyDataSetChanged()
    }

    override fun getItemCount() = buttons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ButtonViewHolder(Button(parent.context))

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        val answer = buttons[position]
        holder.button.text = TNtextUtil.setTNText(answer.text)
        // The lambda reads the activity field when the tap happens, not when the row is bound. A
        // later setListView therefore changes the activity that routes.
        holder.button.setOnClickListener { RouTN.route(activity, answer.deeplink) }
    }

    class ButtonViewHolder(val button: Button) : RecyclerView.ViewHolder(button)
}
