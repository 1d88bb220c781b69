/*
 * Shows the suggested foods of one meal as cards in a RecyclerView and reports taps.
 * onCreateViewHolder inflates each row and hands it the shared click callback. onBindViewHolder
 * gives the holder the whole list and the meal, and the holder picks its own item and wires the
 * tap.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.util.TNtextUtil

import kotlinx.android.extensions.LayoutContainer

/**
 * The list and meal are set at construction, and nothing here reassigns them or calls a notify
 * method.
 */
class SuggestionFoodCardAdapter(private var suggestionFoodViewModelViewModel: List<SuggestionFoodViewModel>,
                                private var meal: SuggestionMealViewModel,
                                private var onItemClick: OnItemClick) :
        RecyclerView.Adapter<SuggestionFoodCardAdapter.ItemViewHolder>() {
    override fun getItemCount(): Int {
        return suggestionFoodViewModelViewModel.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The position argument is not passed on; bind selects the item through the holder's
        // adapterPosition.
        holder.bind(suggestionFoodViewModelViewModel, meal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.custom_suggestion_meal_item, parent, false)
        return ItemViewHolder(view, onItemClick)
    }

    class ItemViewHolder(itemView: View, itemClick: OnItemClick) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        /**
         * viewModel and mealViewModel are lateinit, so reading either before the first bind
         * throws.
         */
        lateinit var viewModel: List<SuggestionFoodViewModel>
        lateinit var mealViewModel: SuggestionMealViewModel
        override val containerView: View = itemView
        private val itemClickSuggestion: OnItemClick = itemClick
        private val rowView: View = itemView


        fun bind(items: List<SuggestionFoodViewModel>, meal: SuggestionMealViewModel) {
            viewModel = items
            mealViewModel = meal

            val sg: SuggestionFoodViewModel = items[adapterPosition]
            // Each bind sets a new listener, so a recycled row reports the item it now shows: the
            // meal id, the food id widened to Long, the recipe flag and the amount.
            rowView.setOnClickListener {
                itemClickSuggestion.onItemClicked(mealViewModel.meal,
                        sg.food.id.toLong(),
                        sg.isRecipe,
                        sg.amount)
            }

            itemView.findViewById<TextView>(R.id.titleItem).text = TNtextUtil.setTNText(sg.food.description)
            itemView.findViewById<TextView>(R.id.amountItem).text = TNtextUtil.setTNText(sg.measureWithAmount)
            itemView.findViewById<TextView>(R.id.infoItem).text = TNtextUtil.setTNText(sg.foodInfo)
            // GONE rather than INVISIBLE, so rows that are not recipes give up the icon's space.
            itemView.findViewById<ImageView>(R.id.itemRecipeImage).visibility = if (sg.isRecipe) {
                View.VISIBLE
            } else {
                View.GONE
            }

        }
    }
}
