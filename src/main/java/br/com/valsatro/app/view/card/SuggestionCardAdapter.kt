/*
 * Shows suggested food portions in a RecyclerView, each item a Gson LinkedTreeMap holding a "food"
 * map, an "amount" and a "measure" map. When binding, a holder works out the portion's weight in
 * grams, scales the food's per-100 g nutrients to that weight and writes the title, amount and
 * nutrient lines. Clicks go through one PublishSubject that every holder feeds: each holder turns
 * taps on its container into the map at its current position. Callers subscribe to
 * onItemClickSubject to receive those maps.
 */
package br.com.valsatro.app.view.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.util.JsonUtil
import br.com.valsatro.app.util.TNtextUtil

import com.google.gson.internal.LinkedTreeMap
import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.suggestion_meal_item.*

class SuggestionCardAdapter(private var foodViewModel: MutableList<LinkedTreeMap<Any, Any>>)
    : RecyclerView.Adapter<SuggestionCardAdapter.ItemViewHolder>() {

    // This subject is shared by every holder created in onCreateViewHolder, so one subscription to
    // onItemClickSubject receives clicks from all rows.
    private val subject = PublishSubject.create<LinkedTreeMap<Any, Any>>()

    val onItemClickSubject: Observable<LinkedTreeMap<Any, Any>>
        get() = subject

    override fun getItemCount() = foodViewModel.size

    // The list given to the constructor is cleared and refilled in place rather than replaced, so
    // the caller's list object changes too.
    fun setListView(list: List<LinkedTreeMap<Any, Any>>) {
        foodViewModel.clear()
        foodViewModel.addAll(list)
        notifyDataSetChanged()
    }

    // The whole list is passed in, and the holder picks its own entry by adapterPosition.
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bind(foodViewModel)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.suggestion_meal_item, parent, false)

        return ItemViewHolder(view, subject)
    }

    class ItemViewHolder(itemView: View, clickSubject: PublishSubject<LinkedTreeMap<Any, Any>>) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View = itemView

        /**
         * This stays unset until the first bind, and the click stream reads it.
         */
        private lateinit var viewModel: List<LinkedTreeMap<Any, Any>>

        init {

         // Taps fire while a row is being removed or rebound; the filter drops taps that have no
         // valid position.
         customItemContainer.clicks()
                 .filter { adapterPosition != RecyclerView.NO_POSITION }
                 .map {
                     // This reads the list stored by the latest bind, so the emitted map follows
                     // the row's current position.
                     viewModel[adapterPosition]
                 }
                 .subscribe(clickSubject)

        }



        fun bind(partnersViewModel: List<LinkedTreeMap<Any, Any>>) {

            viewModel = partnersViewModel

            val res = partnersViewModel[adapterPosition]
            titleItem.text = TNtextUtil.setTNText(JsonUtil.getString(res["food"] as LinkedTreeMap<Any, Any>, "description"))
            val food = res["food"] as LinkedTreeMap<Any, Any>
            // A missing amount or measure amount defaults to 1. For example, amount 2 with a 30 g
            // measure gives 60 g and a multiplier of 0.6, so 200 kcal per 100 g shows as 120kcal.
            val amount = JsonUtil.getFloat(res, "amount", 1F)
            val unitAmount = JsonUtil.getFloat(res["measure"] as LinkedTreeMap<Any, Any>, "amount", 1F)
            val grams = amount*unitAmount
            // nutrient values are given per 100 g
            val multiplier = grams/100
            val nAmount = JsonUtil.getString(res, "amount", " ")
            val nMeasure = JsonUtil.getString(res["measure"] as LinkedTreeMap<Any, Any>, "measure", " ")
            // "%.0f" rounds to whole grams, so 62.5 is shown with no decimals.
            val gramsText = String.format("%.0f",grams)
            amountItem.text = TNtextUtil.setTNText("$nAmount $nMeasure ($gramsText"+"g)")

            val nCalories= JsonUtil.getFloat(food, "energy", 0F) * multiplier
            val nCarbo= JsonUtil.getFloat(food, "carbohydrate", 0F) * multiplier
            val nFiber= JsonUtil.getFloat(food, "fiber", 0F) * multiplier
            val nProt= JsonUtil.getFloat(food, "protein", 0F) * multiplier
            val nFats= multiplier * JsonUtil.getFloat(food, "fat", 0F)

            // Math.round on a Float returns an Int, which matches the %d placeholder.
            val strCalories = String.format(ValsaTroApplication.context.getString(R.string.calories)+": %dkcal; ", Math.round(nCalories))
            val strCarbo = String.format(ValsaTroApplication.context.getString(R.string.carbo)+": %dg; ", Math.round(nCarbo))
            val strFiber = String.format(ValsaTroApplication.context.getString(R.string.fiber)+": %dg; ", Math.round(nFiber))
            val strProt = String.format(ValsaTroApplication.context.getString(R.string.prot)+": %dg; ", Math.round(nProt))
            val strFats = String.format(ValsaTroApplication.context.getString(R.string.fats)+": %dg; ", Math.round(nFats))

            infoItem.text = TNtextUtil.setTNText("$strCalories$strCarbo$strFiber$strProt$strFats")


        }
    }
}
