/*
 * Shows one card per entry of a SuggestionResultViewModel's results list, with the meal name, carb
 * text and nutrient totals. Every view holder gets the adapter's single PublishSubject and turns
 * taps on its two buttons into (detail, PostAction) pairs that callers read through
 * getOnButtonClickSubject. setListView swaps in a new result model and context, then redraws every
 * card. The click streams read the model that bind stores in the holder, so bind must run before a
 * tap can be handled. For premium users, bind also builds a nested food list that is wired to the
 * item-click listener.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.util.TNtextUtil

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import kotlinx.android.extensions.LayoutContainer

class SuggestionCardAdapter(private var suggestionViewModel: SuggestionResultViewModel, private var onItemClick: OnItemClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts null and is set only by setListView, so every bind before that call receives a null
     * context.
     */
    private var context: Context? = null
    /**
     * One subject is shared by all holders, so a single subscriber sees taps from every card.
     * Being a PublishSubject, it gives each subscriber only the taps emitted after it subscribed.
     */
    private val buttonClickSubject = PublishSubject.create<Pair<SuggestionDetailViewModel, PostAction>>()

    /**
     * Empty entries are counted too, because bind draws them collapsed instead of leaving them
     * out.
     */
    override fun getItemCount() = suggestionViewModel.results.size

    /**
     * Typed as Observable, so callers can subscribe but cannot push pairs into the subject.
     */
    fun getOnButtonClickSubject(): Observable<Pair<SuggestionDetailViewModel, PostAction>> {
        return buttonClickSubject
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(suggestionViewModel, context)
    }

    /**
     * Passing parent with attachToRoot false keeps the XML layout params on the new view, and
     * defaultLayoutParams captures them later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.custom_suggestion_card_item, parent, false), buttonClickSubject, onItemClick)
    }

    class ItemViewHolder(override val containerView: View, clickSubject: PublishSubject<Pair<SuggestionDetailViewModel, PostAction>>, listener: OnItemClick) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private lateinit var viewModel: SuggestionResultViewModel
        private lateinit var itemAdapter: SuggestionFoodCardAdapter
        private var onItemClickListener: OnItemClick = listener
        /**
         * Captured once at construction. A recycled holder that was collapsed to 0x0 gets its
         * original size back when it is bound to a non-empty entry.
         */
        private val defaultLayoutParams = containerView.layoutParams

        init {
            // Subscribed once per holder rather than once per bind, so recycling never stacks
            // listeners. The position is read at tap time, and NO_POSITION and empty entries are
            // dropped. For example, a tap on the card at position 2 with a non-empty results[2]
            // emits (results[2], LOAD).
            RxView.clicks(containerView.findViewById(R.id.btnNextSuggestion))
                    .filter { adapterPosition != RecyclerView.NO_POSITION }
                    .map { viewModel.results[adapterPosition] }
                    .filter { !it.isEmpty }
                    .map {
                        Pair(it, PostAction.LOAD)
                    }
                    .subscribe(clickSubject)

            // Same pipeline as the next-suggestion button, except that it emits ADD.
            RxView.clicks(containerView.findViewById(R.id.btnAddSuggestion))
                    .filter { adapterPosition != RecyclerView.NO_POSITION }
                    .map { viewModel.results[adapterPosition] }
                    .filter { !it.isEmpty }
                    .map {
                        Pair(it, PostAction.ADD)
                    }
                    .subscribe(clickSubject)
        }

        fun bind(items: SuggestionResultViewModel, context: Context?) {
            viewModel = items
            // Indexes by adapterPosition, not by the position that onBindViewHolder received.
            val suggestionDetailViewModel = items.results[adapterPosition]

            // GONE alone would still keep the item's slot in the list. The 0x0 layout params
            // remove its footprint entirely.
            if (suggestionDetailViewModel.isEmpty) {
                containerView.findViewById<CardView>(R.id.customCardContainer).visibility = View.GONE
                containerView.layoutParams = RecyclerView.LayoutParams(0, 0)
            } else {
                containerView.findViewById<CardView>(R.id.customCardContainer).visibility = View.VISIBLE
                containerView.layoutParams = defaultLayoutParams

                containerView.findViewById<TextView>(R.id.txtMeal).text = TNtextUtil.setTNText(suggestionDetailViewModel.meal.name)
                containerView.findViewById<TextView>(R.id.txtMealCarbEnergy).text = TNtextUtil.setTNText(suggestionDetailViewModel.totalNutritionalInfo.totalCarbWithType.toString())

                // Only premium users get a nested food list. Each such bind creates a new
                // LinearLayoutManager and adapter.
                if (suggestionDetailViewModel.isUserPremium) {
                    containerView.findViewById<RecyclerView>(R.id.foodSuggestionRecyclerView).layoutManager = LinearLayoutManager(containerView.context, LinearLayoutManager.VERTICAL, false)
                    itemAdapter = SuggestionFoodCardAdapter(items.results[adapterPosition].foodViewModels, items.results[adapterPosition].meal, onItemClickListener)
                    containerView.findViewById<RecyclerView>(R.id.foodSuggestionRecyclerView).adapter = itemAdapter
                }

                containerView.findViewById<TextView>(R.id.txtTotalEnergy).text = TNtextUtil.setTNText(suggestionDetailViewModel.totalNutritionalInfo.totalEnergy)
                containerView.findViewById<TextView>(R.id.txtTotalCarbohydrate).text = TNtextUtil.setTNText(suggestionDetailViewModel.totalNutritionalInfo.totalCarb)

                // When the profile's dietType equals 1, the carb label is replaced with
                // text_diet_amount_1, read through the context that setListView stored.
                if (Profile.getProfile().dietType == 1) {
                    containerView.findViewById<TextView>(R.id.netCarbLabel).text = context?.getString(R.string.text_diet_amount_1)
                    containerView.findViewById<TextView>(R.id.txtTotalCarbohydrate).text = TNtextUtil.setTNText(suggestionDetailViewModel.totalNutritionalInfo.totalCarb)
                }

                containerView.findViewById<TextView>(R.id.txtTotalFiber).text = TNtextUtil.setTNText(suggestionDetailViewModel.totalNutritionalInfo.totalFiber)
                containerView.findViewById<TextView>(R.id.txtTotalProtein).text = TNtextUtil.setTNText(suggestionDetailViewModel.totalNutritionalInfo.totalPro)
                containerView.findViewById<TextView>(R.id.txtTotalFat).text = TNtextUtil.setTNText(suggestionDetailViewModel.totalNutritionalInfo.totalFat)
            }
        }

    }

    /**
     * Replaces the whole model and stores the context that later binds receive.
     * notifyDataSetChanged then rebinds every card.
     */
    fun setListView(suggestionViewModel: SuggestionResultViewModel, context: Context?) {
        this.suggestionViewModel = suggestionViewModel
        this.context = context
        notifyDataSetChanged()
    }
}
