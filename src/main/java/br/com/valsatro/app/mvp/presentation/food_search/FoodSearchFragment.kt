/*
 * Runs a food search screen. The user types a query and presses the keyboard's search action, and
 * the presenter's results fill a list whose rows open the detail screen. The Dagger component is
 * built in onCreate with this fragment as the view, so the presenter exists before any view
 * callback runs. Results and both kinds of error share one message text under the list, and the
 * presenter's subscriptions are released when the view is destroyed.
 */
package br.com.valsatro.app.mvp.presentation.food_search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.mvp.presentation.common.model.ErrorViewModel
import br.com.valsatro.app.mvp.presentation.common.ui.BaseFragment
import br.com.valsatro.app.mvp.presentation.food_detail.FoodDetailActivity
import br.com.valsatro.app.mvp.presentation.food_detail.FoodViewModel
import kotlinx.android.synthetic.main.fragment_food_search.*
import javax.inject.Inject

/**
 * Searches foods by text; tapping one opens its detail (FoodDetailActivity, extra FOOD_ID_API).
 */
class FoodSearchFragment : BaseFragment(), FoodSearchView {

    @Inject
    lateinit var presenter: FoodSearchPresenter

    /**
     * The adapter is created along with the fragment, before any context exists. The click lambda
     * reads context only when a row is tapped, and rows exist only while the view does.
     */
    private val adapter = FoodSearchAdapter { food ->
        startActivity(Intent(context, FoodDetailActivity::class.java).putExtra("FOOD_ID_API", food.idApi))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context!! would throw if the fragment were detached, but onCreate runs after attach, so
        // the context is present here.
        DaggerFoodSearchComponent.builder()
                .applicationComponent(ValsaTroApplication.component)
                .foodSearchModule(FoodSearchModule(this, context!!))
                .build()
                .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_food_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerFoodSearch.layoutManager = LinearLayoutManager(context)
        recyclerFoodSearch.adapter = adapter
        // Only the search action starts a query; any other action returns false and is left to the
        // keyboard. For example, typing "  rice " sends the query "rice" with page 0.
        editFoodSearch.setOnEditorActionListener { field, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            presenter.foodSearch(FoodSearchRequest(query = field.text.toString().trim(), page = 0, meal = 0, foodLogs = ""))
            true
        }
    }

    override fun onDestroyView() {
        // This releases pending searches before the synthetic views go away, so a late result
        // cannot reach views that no longer exist.
        presenter.destroy()
        super.onDestroyView()
    }

    override fun setFoods(foods: List<FoodViewModel>) {
        adapter.setFoods(foods)
        // The empty-list text is always set but shown only when foods is empty. This also replaces
        // any earlier error text.
        txtFoodSearchMessage.text = getString(R.string.food_search_empty)
        txtFoodSearchMessage.visibility = if (foods.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun displayError(error: ErrorViewModel) {
        // Old rows are cleared so that a failed search does not leave stale results next to the
        // error text.
        adapter.setFoods(emptyList())
        txtFoodSearchMessage.text = error.textMessage
        txtFoodSearchMessage.visibility = View.VISIBLE
    }

    /**
     * This is the raw-throwable path from BaseFragment. The rows stay as they were, and only a
     * fixed message is shown.
     */
    override fun displayError(throwable: Throwable) {
        txtFoodSearchMessage.text = getString(R.string.something_wrong)
        txtFoodSearchMessage.visibility = View.VISIBLE
    }

    /** One row per food: its name, then its first measure and that portion's energy. */
    class FoodSearchAdapter(private val onClick: (FoodViewModel) -> Unit) : RecyclerView.Adapter<FoodSearchAdapter.ViewHolder>() {

        private var foods: List<FoodViewModel> = emptyList()

        fun setFoods(foods: List<FoodViewModel>) {
            this.foods = foods
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = foods.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val food = foods[position]
            holder.title.text = food.description
            // Only the parts that exist are joined. A food with no measures shows just energyStr,
            // while one whose first measure is "cup" shows "cup · " followed by energyStr.
            holder.subtitle.text = listOfNotNull(food.measure.firstOrNull()?.description, food.energyStr).joinToString(" · ")
            holder.itemView.setOnClickListener { onClick(food) }
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(android.R.id.text1)
            val subtitle: TextView = itemView.findViewById(android.R.id.text2)
        }
    }
}
