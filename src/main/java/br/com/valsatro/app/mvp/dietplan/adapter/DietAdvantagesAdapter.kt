/*
 * Shows diet advantage strings in a RecyclerView, one inflated row per string. Callers replace the
 * whole list through setListView, which redraws every row; each bound row runs its string through
 * TNtextUtil.setTNText before showing it.
 */
package br.com.valsatro.app.mvp.dietplan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.util.TNtextUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.diet_advantages_recycler_item.view.*

class DietAdvantagesAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Starts empty, so no rows appear until setListView is called.
    private var dietList: List<String> = ArrayList()

    override fun getItemCount() = dietList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates DietItemViewHolder.
        val itemHolder = holder as DietItemViewHolder
        itemHolder.bind( dietList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.diet_advantages_recycler_item, parent, false)
        return DietItemViewHolder(view)
    }

    fun setListView(dietList: List<String>) {
        // The list is stored by reference, not copied, so changing it afterwards without calling
        // this again leaves the rows out of date.
        this.dietList = dietList
        notifyDataSetChanged()
    }

    class DietItemViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(advantage: String) {
            containerView.txtAdvantageItem.text = TNtextUtil.setTNText(advantage)
        }

    }
}
