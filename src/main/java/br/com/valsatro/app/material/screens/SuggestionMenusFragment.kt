/*
 * Shows one day of suggested meals from the server as SuggestionCard views, with the day picked
 * from an action-bar menu item. onCreateView reads the date from the hosting activity's intent, or
 * uses today, and wires the views, pull-to-refresh and the add-all button. onStart then calls
 * loadSuggestion, which requests a path built from the date, the profile's diet type and its
 * rounded energy, and fills layContent with cards on the UI thread. Each card can add its foods to
 * the diary or ask changeMeal for a replacement, which rewrites the matching cards and the footer
 * total. selectedDate drives the menu title and the picker, while date is the request-parameter
 * string sent to the server, and picking a date updates both.
 */
package br.com.valsatro.app.material.screens

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.valsatro.app.R
import br.com.valsatro.app.activity.diary.TimePicker
import br.com.valsatro.app.activity.diary.TimePickerSelect
import br.com.valsatro.app.api.ClientAPI
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.ScreenFragment
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.util.JsonUtil
import br.com.valsatro.app.util.TNUtil
import br.com.valsatro.app.view.card.SuggestionCard
import com.google.gson.internal.LinkedTreeMap
import com.squareup.okhttp.Request
import java.io.IOException
import java.util.Date
import kotlin.math.max
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class SuggestionMenusFragment : ScreenFragment() {

    /**
     * Holds the SuggestionCard views; add-all, the totals and changeMeal all scan its children,
     * and the `is SuggestionCard` checks skip any other child view.
     */
    lateinit var layContent: LinearLayout

    lateinit var layCarbEnergy: LinearLayout

    lateinit var layFooter: LinearLayout

    lateinit var txtTotalCarbEnergy: TextView

    lateinit var txtTotalCarbEnergyDescription: TextView

    lateinit var btnAddAll: Button

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    val URL = "webViewUrl"
    /**
     * Intent extra key read by getIntentParams; the companion open writes the same key as the
     * literal "date".
     */
    val DATE = "date"

    /**
     * Kept from onCreateOptionsMenu so changeDate can retitle the date item; while it is null,
     * changeDate only stores the date.
     */
    var menu: Menu? = null
    /**
     * Date object behind the menu title, the picker's initial value and pull-to-refresh requests.
     */
    private var selectedDate: Date? = null
    /**
     * Server-format date string used by onStart's reload and by changeMeal; null until
     * onCreateView or getIntentParams sets it.
     */
    var date: String? = null
    lateinit var suggestionResult: LinkedTreeMap<Any, Any>
    lateinit var pleaseWaitPrgDialog: ProgressDialog
    /**
     * Path of the most recent request, rebuilt on each loadSuggestion call.
     */
    lateinit var url: String

    // Set new date in menu
    private fun changeDate(newDate: Date?) {
        selectedDate = newDate
        // The safe calls make this a no-op before the menu exists, which is why
        // onCreateOptionsMenu applies the title again.
        this.menu?.findItem(R.id.menu_item_date)?.title = TNUtil.dateFormat(selectedDate) + " ▼"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.date_menu, menu)
        this.menu = menu

        // Reapplies the title, because the changeDate call in onCreateView runs before the menu
        // has been created.
        changeDate(selectedDate)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        Analytics.customEvent("Suggestion Viewed")
        Analytics.openSuggestions()

        activity?.title = getString(R.string.menu_label_suggestion_menus)

        // Load date from intent
        getIntentParams()

        // With no date extra, both fields take the current time. If parsing fails, only
        // selectedDate falls back to today and date keeps the unparsed string, so onStart still
        // requests that string.
        if (date == null) {
            date = TNUtil.dateToRequestParam(Date())
            selectedDate = Date()
        } else {
            try {
                selectedDate = TNUtil.dateFormatFromParam(date!!)
            } catch (e: Exception) {
                selectedDate = Date()
            }

        }

        val mode: String
        // dietType 1 selects "low_carb" and any other value selects "valsatro"; loadSuggestion,
        // onResume and setTotalText branch on the same check.
        if (Profile.getProfile().dietType == 1) {
            mode = "low_carb"
        } else {
            mode = "valsatro"
        }

        var calories = Math.round(Profile.getProfile().energy)
        // For example, an energy of 1849.6 rounds to 1850, giving
        // "suggestions/day/<date>/low_carb/1850" for dietType 1.
        url = "suggestions/day/".plus(date).plus("/").plus(mode).plus("/").plus(calories)

        val mainView = inflater.inflate(R.layout.fragment_suggestion_menus, container, false)

        layContent = mainView.findViewById(R.id.lay_content) as LinearLayout
        layCarbEnergy = mainView.findViewById(R.id.lay_carb_energy) as LinearLayout
        layFooter = mainView.findViewById(R.id.lay_footer) as LinearLayout
        txtTotalCarbEnergy = mainView.findViewById(R.id.txt_total_carb_energy) as TextView
        txtTotalCarbEnergyDescription = mainView.findViewById(R.id.txt_total_carb_energy_desc) as TextView
        btnAddAll = mainView.findViewById(R.id.btn_add_all) as Button

        swipeRefreshLayout = mainView.findViewById(R.id.mSwipeRefreshLayout) as SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.my_accent, R.color.my_primary_light,
                R.color.my_primary, R.color.my_primary_light)
        // Pull-to-refresh formats selectedDate instead of reading date, so it requests today's
        // menus when the intent date failed to parse.
        swipeRefreshLayout.setOnRefreshListener { loadSuggestion(TNUtil.dateToRequestParam(selectedDate)) }

        // Shown and hidden around the synchronous addFoods calls in the add-all and per-card add
        // handlers.
        pleaseWaitPrgDialog = ProgressDialog(context)
        pleaseWaitPrgDialog.setMessage(getString(R.string.please_wait))

        btnAddAll.setOnClickListener {
            pleaseWaitPrgDialog.show()

            // Add all meal suggestions in diary
            for (i in 0..layContent.childCount - 1) {
                val card = layContent.getChildAt(i)

                if (card is SuggestionCard) {
                    card.addFoods()
                }
            }

            Analytics.addAllMealSuggestions()

            pleaseWaitPrgDialog.hide()

            Toast.makeText(context, context?.getString(R.string.meal_added_to_diary), Toast.LENGTH_SHORT).show()
        }

        // Call method to change date text in menu
        changeDate(selectedDate)

        setHasOptionsMenu(true)

        // Stays hidden until a successful load makes it visible and fills in the total.
        layFooter.visibility = View.GONE

        return mainView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val idMenuSelected = item.itemId

        // Only the date item is handled here; any other item goes to the superclass.
        if (idMenuSelected == R.id.menu_item_date) {
            val timePicker = TimePicker(activity)
            timePicker.setListener(object : TimePickerSelect {
                override fun onPickTime(newDate: Date) {
                    changeDate(newDate)
                    // Keeps date in step with the picked day, so the onStart reload and changeMeal
                    // use it too.
                    date = TNUtil.dateToRequestParam(newDate)

                    // Reload suggestion
                    loadSuggestion(TNUtil.dateToRequestParam(newDate))
                }
            })
            timePicker.setInitialSelectedDate(selectedDate)
            timePicker.show()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the label follows the profile's current diet type, naming carbs
        // for dietType 1 and energy otherwise.
        if (Profile.getProfile().dietType == 1) {
            txtTotalCarbEnergyDescription.text = getString(R.string.total_of_in_menu, getString(R.string.carb_liquid))
        } else {
            txtTotalCarbEnergyDescription.text = getString(R.string.total_of_in_menu, getString(R.string.diary_energy_title))
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so coming back to the screen refetches the menus using the date
        // field, which the picker also updates.
        loadSuggestion(date)
    }

    override fun getScreenId(): Int {
        return R.string.screen_suggestion_menus
    }

    // Counts all total carbs
    private fun calcTotalCarb(): Double {
        var total = 0.0
        var totalFiber = 0.0

        for (i in 0..layContent.childCount - 1) {
            val card = layContent.getChildAt(i)
            if (card is SuggestionCard) {
                total += card.getTotalCarb()
                totalFiber += card.getTotalFiber()
            }
        }

        // new mode total carb
        if (TNUtil.isModeTotalCarb) {
            return total
        }

        // For example, 120 g carb with 30 g fiber gives 90, and 10 g carb with 15 g fiber gives 0
        // rather than -5.
        return max(total - totalFiber, 0.0)
    }

    // Counts all total energy
    private fun calcTotalEnergy(): Double {
        var total = 0.0

        for (i in 0..layContent.childCount - 1) {
            val card = layContent.getChildAt(i)
            if (card is SuggestionCard) {
                total += card.getTotalEnergy()
            }
        }

        return total
    }

    // Set total carb or energy
    private fun setTotalText() {
        if (Profile.getProfile().dietType == 1) {
            // "%.0f" rounds to a whole number, so a total of 87.6 shows as "88g". It formats with
            // the default locale.
            txtTotalCarbEnergy.text = String.format("%.0f", calcTotalCarb()).plus("g")
        } else {
            txtTotalCarbEnergy.text = String.format("%.0f", calcTotalEnergy()).plus("kcal")
        }
    }

    // Show error message
    private fun showError() {
        // Posts to the UI thread so network callbacks can call it; nothing happens when no
        // activity is attached.
        activity?.runOnUiThread {
            Toast.makeText(context, getString(R.string.an_error_has_occurred_try_again), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sets date from the DATE extra. If the extra is missing, date keeps its value, so on first
     * creation it is still null and onCreateView falls back to today.
     */
    protected fun getIntentParams() {
        val intent = activity?.intent

        if (intent != null) {
            // hasVideo records whether the DATE extra is present.
            val hasVideo = intent.hasExtra(DATE)

            if (!hasVideo) {
                Log.e("TN-Debug", "No webViewUrl param")
                return
            }

            date = intent.getStringExtra(DATE)
        }
    }

    /**
     * Returns at once when the fragment is detached. Otherwise it starts the refresh spinner,
     * rebuilds url with the same mode and calorie rule as onCreateView, and fetches it
     * asynchronously through ClientAPI.getUrl.
     */
    fun loadSuggestion(date: String?) {
        val activity = this.activity

        if (activity == null || !isAdded) {
            return
        }

        activity.runOnUiThread { swipeRefreshLayout.isRefreshing = true }

        val mode: String
        if (Profile.getProfile().dietType == 1) {
            mode = "low_carb"
        } else {
            mode = "valsatro"
        }

        var calories = Math.round(Profile.getProfile().energy)
        url = "suggestions/day/".plus(date).plus("/").plus(mode).plus("/").plus(calories)

        Log.d("debug", url)

        ClientAPI.getUrl(url, object : com.squareup.okhttp.Callback {
            // If the fragment is still attached, it shows the error toast and stops the spinner.
            override fun onFailure(request: Request, e: IOException) {
                val activity = this@SuggestionMenusFragment.activity
                if (activity == null || !isAdded) {
                    return
                }

                showError()

                activity.runOnUiThread { swipeRefreshLayout.isRefreshing = false }
            }

            @Throws(IOException::class)
            override fun onResponse(response: com.squareup.okhttp.Response) {
                val activity = this@SuggestionMenusFragment.activity
                if (activity == null || !isAdded) {
                    return
                }

                // The spinner is stopped for every status code before the branches below run.
                activity.runOnUiThread { swipeRefreshLayout.isRefreshing = false }

                Log.d("debug", response.code().toString())

                // Only the 200 branch reads the body, so the body is closed here for every other
                // code. Only 404 and 500 show a toast; any other non-200 code ends silently.
                if (response.code() != 200) {
                    response.body().close()
                }

                if (response.code() == 404 || response.code() == 500) {
                    showError()
                }

                if (response.code() == 200) {
                    val jsonSuggestion = JsonUtil.fromString(response.body().string())

                    // A null or empty parse result leaves the current cards and the footer as they
                    // were.
                    if (jsonSuggestion != null && jsonSuggestion.size > 0) {
                        val success = JsonUtil.getBoolean(jsonSuggestion, "success", false)
                        val result = JsonUtil.getList(jsonSuggestion, "results")

                        if (!success || result == null) {
                            showError()
                            return
                        }

                        // runOnUiThread posts from this callback thread run in the order they were
                        // posted, so the old cards are removed before any new card is added.
                        activity.runOnUiThread {
                            layContent.removeAllViews()
                        }

                        // Each result builds its own card, and the listeners capture that card to
                        // read its meal.
                        result.forEach {
                            val suggestionCard = SuggestionCard(context!!)
                            suggestionCard.setupWithData(it)

                            suggestionCard.setAddClickListener {
                                // Show Please Wait dialog
                                pleaseWaitPrgDialog.show()

                                // Adds only this card's foods to the diary and reports its meal
                                // value to analytics.
                                suggestionCard.addFoods()
                                val suggestionMeal = suggestionCard.meal

                                // Analytics
                                Analytics.addMealSuggestion(suggestionMeal.value)

                                pleaseWaitPrgDialog.hide()

                                Toast.makeText(this@SuggestionMenusFragment.context, context?.getString(R.string.meal_added_to_diary), Toast.LENGTH_SHORT).show()
                            }

                            suggestionCard.setNextClickListener {
                                // Show Please Wait dialog
                                pleaseWaitPrgDialog.show()

                                // changeMeal returns before its request finishes, so the dialog is
                                // hidden right away and the card updates later in the callback.
                                changeMeal(suggestionCard.meal.value)

                                // Analytics
                                val suggestionMeal = suggestionCard.meal
                                Analytics.changeMealSuggestion(suggestionMeal.value)

                                pleaseWaitPrgDialog.hide()
                            }

                            activity.runOnUiThread {
                                val foodList = suggestionCard.foodList

                                // Verify if result exists
                                if (foodList?.size ?: 0 > 0) {
                                    // Add suggestion
                                    layContent.addView(suggestionCard)
                                }
                            }
                        }

                        // Posted after every card addition, so setTotalText sums the newly added
                        // cards.
                        activity.runOnUiThread {
                            layFooter.visibility = View.VISIBLE
                            setTotalText()
                        }
                    }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun changeMeal(meal: Int) {
        val params = LinkedTreeMap<String, Any>()
        params["meal"] = meal

        activity?.runOnUiThread {
            swipeRefreshLayout.isRefreshing = true
        }

        // The meal swap is sent for the date field, which the picker keeps up to date.
        ClientAPI.getProtocol().suggestionChangeMeal(this.date, params, object : Callback<LinkedTreeMap<*, *>> {
            override fun success(json: LinkedTreeMap<*, *>, response: Response) {
                val activity = activity
                if (activity == null || !isAdded) {
                    return
                }

                val result: LinkedTreeMap<*, *>

                // An empty response changes no card, and the spinner is stopped below.
                if (json.size > 0) {
                    val success = JsonUtil.getBoolean(json, "success", false)

                    if (!success) {
                        activity.runOnUiThread { swipeRefreshLayout.isRefreshing = false }
                        showError()
                        return
                    }

                    // The cast assumes "result" is a JSON object. It runs after success is
                    // checked.
                    result = json["result"] as LinkedTreeMap<*, *>

                    // For each meal in layout suggestion change data of the corresponding meal
                    for (i in 0..layContent.childCount - 1) {
                        val card = layContent.getChildAt(i)

                        if (card is SuggestionCard && meal == card.meal.value) {
                            activity.runOnUiThread {
                                card.setupWithData(result as LinkedTreeMap<Any, Any>)

                                // reload carb total
                                setTotalText()
                            }
                        }
                    }
                }

                // Stops the spinner once the response is handled, whether or not any card matched.
                this@SuggestionMenusFragment.activity?.runOnUiThread { swipeRefreshLayout.isRefreshing = false }
            }

            override fun failure(error: RetrofitError) {
                activity?.runOnUiThread { swipeRefreshLayout.isRefreshing = false }

                // Show error message
                showError()
            }
        })
    }

    companion object {

        /**
         * Starts MainDrawerActivity with fragment_key naming this fragment and puts the date under
         * the key that getIntentParams reads. A "preload" string from params is copied when params
         * is given.
         */
        fun open(activity: AppCompatActivity, date: String, params: Bundle?) {
            // Open MainDrawerActivity to open this fragment inside menu
            var url = date
            Log.d("URL", "open: ".plus(url))
            val it = Intent(activity, MainDrawerActivity::class.java)
            it.putExtra("fragment_key", "SuggestionMenusFragment")
            it.putExtra("internal_key", true)

            it.putExtra("date", url)

            if (params != null)
                it.putExtra("preload", params.getString("preload"))

            activity.startActivity(it)
        }

        /**
         * Same launch without a date extra, so getIntentParams leaves date unset and the screen
         * falls back to today.
         */
        fun open(activity: AppCompatActivity, params: Bundle?) {
            // Open MainDrawerActivity to open this fragment inside menu
            val it = Intent(activity, MainDrawerActivity::class.java)
            it.putExtra("fragment_key", "SuggestionMenusFragment")
            it.putExtra("internal_key", true)

            if (params != null)
                it.putExtra("preload", params.getString("preload"))

            activity.startActivity(it)
        }
    }
}
