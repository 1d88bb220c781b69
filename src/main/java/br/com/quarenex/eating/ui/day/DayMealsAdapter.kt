/*
 * Displays a list of meals in a RecyclerView, each row showing the meal's name, its image and one
 * inflated row per nutrient. The adapter keeps its own list of meals, and updateList is the only
 * way data enters it; DayMealsFragment calls it after each successful load. onCreateViewHolder
 * inflates the row layout with the injected context. onBindViewHolder hands the meal at that
 * position to the holder's mount, which fills every view again on each bind.
 */
package br.com.quarenex.eating.ui.day

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.eating.R
import br.com.quarenex.eating_data.model.Meal

import javax.inject.Inject

import kotlinx.android.extensions.LayoutContainer

class DayMealsAdapter @Inject constructor(private val context: Context) :
    RecyclerView.Adapter<DayMealsAdapter.DayMealsViewHolder>() {

    private val items: MutableList<Meal> = mutableListOf()

    /**
     * A null list is ignored and leaves the current rows in place. Any non-null list, even an
     * empty one, replaces all items and redraws every row.
     */
    fun updateList(meals: List<Meal>?) {
        meals?.let {
            items.clear()
            items.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(holder: DayMealsViewHolder, position: Int) {
        holder.mount(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayMealsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_meal, parent, false)
        return DayMealsViewHolder(view)
    }

    /**
     * Declared inner so it can reach the adapter's context when inflating nutrient rows.
     */
    inner class DayMealsViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun mount(meal: Meal) {
            containerView.findViewById<AppCompatTextView>(R.id.nameMealItem).text = meal.name
            containerView.findViewById<ImageView>(R.id.imageMealItem).load(meal.imageUrl)

            // Recycled holders still carry the previous meal's nutrient rows, so the container is
            // emptied before refilling; without this, rows would pile up while scrolling.
            containerView.findViewById<LinearLayout>(R.id.containerMealItem).removeAllViews()
            meal.nutrients?.forEach {
                val custom = LayoutInflater.from(context).inflate(R.layout.item_meal_resume, null)
                custom.findViewById<AppCompatTextView>(R.id.nameMealResume).text = it.title
                custom.findViewById<AppCompatTextView>(R.id.valueMealResume).text = it.value
                containerView.findViewById<LinearLayout>(R.id.containerMealItem).addView(custom)
            }

            containerView.setOnClickListener {

            }
        }
    }
}
