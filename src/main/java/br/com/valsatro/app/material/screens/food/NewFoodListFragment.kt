/*
 * Shows a searchable, paged list of foods for one date and meal, and sends the user to the
 * add-food, add-recipe or subscribe route when an item is tapped. Page 0 is loaded on resume and
 * again after each settled change of the search text. setEndlessScrollListener swaps in a fresh
 * scroll listener whose later pages go through searchQuery to the presenter, and the results are
 * appended to the adapter. A barcode scan starts a chain of calls that share barCode: a lookup by
 * code, then an optional name lookup, then saving the code with a name, which finally puts that
 * name into the search view. isScanCodeLoading keeps the progress views up across that chain, so
 * each step that ends it must clear the flag before calling hideLoadings.
 */
package br.com.valsatro.app.material.screens.food

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.activity.feed.EndlessRecyclerOnScrollListener
import br.com.valsatro.app.api.RxApi.RxApi
import br.com.valsatro.app.api.RxApi.RxServiceAPI
import br.com.valsatro.app.api.RxApi.model.BarCode
import br.com.valsatro.app.api.RxApi.model.BarCodeFoodResponse
import br.com.valsatro.app.api.RxApi.model.RxResult
import br.com.valsatro.app.api.RxApi.model.TagFoodList
import br.com.valsatro.app.material.base.ScreenFragment
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.material.screens.diary.DiaryFragment
import br.com.valsatro.app.model.Food
import br.com.valsatro.app.model.FoodLog
import br.com.valsatro.app.model.consts.AnalyticsEvents
import br.com.valsatro.app.model.consts.Meal
import br.com.valsatro.app.mvp.data.model.ItemResultEntity
import br.com.valsatro.app.mvp.presentation.food_search.FoodSearchRequest
import br.com.valsatro.app.util.BillingManager
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.TNUtil
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.SearchEvent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.zxing.integration.android.IntentIntegrator
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.custom_code_food.view.*
import kotlinx.android.synthetic.main.fragment_new_food.view.*
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

/**
 * The presenter is injected in onCreateView, so it is unset before then. loadViews runs in
 * onViewCreated because it needs the inflated view, and onResume relies on the adapter created
 * there.
 */
class NewFoodListFragment : ScreenFragment() {

	@Inject
	lateinit var presenter: FoodListPresenter
	/**
	 * Date the foods are logged for, read from the host activity's intent in loadViews; a missing
	 * extra (0) means now.
	 */
	private var dateCurrent: Date? = null
	/**
	 * Ids of foods already in this date's meal, refreshed on each resume and sent to the presenter
	 * joined by commas, e.g. [12, 40] becomes "12,40".
	 */
	private var foodLogList: MutableList<Long> = arrayListOf()
	/**
	 * Last scanned code, shared by the lookup, name lookup and save calls that follow a scan.
	 */
	private var barCode = ""
	private var layoutManager: LinearLayoutManager? = null
	/**
	 * Meal number from the intent (default 0), used both in route links and as input to
	 * Meal.valueOf.
	 */
	private var mealCurrent = 0
	/**
	 * Current search text; searchQuery capitalizes it and sends "" when it is null.
	 */
	private var querySearch: String? = ""
	/**
	 * Set from EXTRA_VIEW_PAGER_KEY and passed to the presenter; an item tap logs search analytics
	 * only when it is 0.
	 */
	private var filterType: Int? = 0
	private var isOnlineSearch = true
	private lateinit var foodListAdapter: FoodListAdapter
	/**
	 * Null until onCreateOptionsMenu runs, so every use is null-guarded.
	 */
	private var searchView: SearchView? = null
	private var isScanCodeLoading = false

	override fun getScreenId() = R.string.screen_food_log_list

	/**
	 * parseActivityResult gives null for results that are not from the scanner, and contents is
	 * null when the scan was cancelled. Only an actual code starts the lookup, and the full-screen
	 * spinner is shown first.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
		if (result?.contents != null) {
			requireView().findViewById<LinearLayout>(R.id.fullProgressLoading).visibility = View.VISIBLE
			barCode = result.contents
			Timber.tag("barcodeerror").d("veio com cod [$barCode]")
			getFoodByBarCode()
		} else {
			// Cancelled or unrelated result: clear the flag so later hideLoadings calls can hide
			// the progress views again.
			isScanCodeLoading = false
		}
	}

	/**
	 * Asks the API for a food matching barCode. A hit is turned into a Food and opened on the add
	 * route, e.g. "food/<date>/meal/2/add/<idApi>". A miss goes to the name lookup when the remote
	 * config flag retrieve_info_bar_code is on, and otherwise straight to the not-found dialog.
	 */
	private fun getFoodByBarCode() {
		Timber.tag("barcodeerror").d("veio com cod [$barCode] getFoodByBarCode")
		addSubscription(
			RxApi().build().create(RxServiceAPI::class.java)
				.getFoodByBarCode(barCode),
			object : DisposableSubscriber<RxResult>() {
				override fun onComplete() {
					Timber.tag("barcodeerror").d("veio com cod [$barCode] onComplete")
				}

				override fun onError(e: Throwable?) {
					Timber.tag("barcodeerror").d("veio com cod [$barCode] onError")
					// The flag must be cleared before hideLoadings, which does nothing while it is
					// set.
					isScanCodeLoading = false
					hideLoadings()
					DialogHelper.internetAccessError(
						appCompatActivity,
						DialogHelper.errorCode(e ?: Throwable())
					)
				}

				override fun onNext(result: RxResult?) {
					Timber.tag("barcodeerror").d("veio com cod [$barCode] onNext")
					isScanCodeLoading = false
					if (result?.food != null) {
						// The error handler of this conversion is empty, so a failure here takes
						// no route.
						Food.getSingleFromJson(result)
							.subscribe({ food ->
								val link = "food/" + TNUtil.dateFormatToParam(dateCurrent) +
									"/meal/" + mealCurrent + "/add/" + food.idApi

								RouTN.route(
									appCompatActivity,
									link
								)

							}, {
							})
							.addTo(disposables)
					} else {
						if (FirebaseRemoteConfig.getInstance().getBoolean("retrieve_info_bar_code")) {
							retrieveNameFoodFromHtml()
						} else {
							showDialogFoodNotFound()
						}
					}
				}
			})
	}

	private fun hideEmptyState() {
		if (isAdded) {
			requireView().foodRecycler.visibility = View.VISIBLE
			requireView().emptyFoods.visibility = View.GONE
		}
	}

	/**
	 * Reads the date and meal from the host activity's intent, wires the recycler to a vertical
	 * layout manager and the adapter, and sets the tap handlers. It runs from onViewCreated, so
	 * requireView is available.
	 */
	private fun loadViews() {
		setHasOptionsMenu(true)

		val longTime = requireActivity().intent.getLongExtra(DiaryFragment.PARAM_DATE, 0)

		dateCurrent = if (longTime == 0L) Date() else Date(longTime)
		mealCurrent = requireActivity().intent.getIntExtra(DiaryFragment.PARAM_MEAL, 0)
		foodListAdapter = FoodListAdapter(appCompatActivity)
		layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

		requireView().foodRecycler.layoutManager = layoutManager
		requireView().foodRecycler.adapter = foodListAdapter
		requireView().foodRecycler.isNestedScrollingEnabled = true

		requireView().emptyFoods?.let { view ->
			RxView.clicks(view)
				.map(VoidToUnit)
				?.subscribe {
					RouTN.route(appCompatActivity, "food/add")
				}
		}

		// Every tap shows the full spinner and puts the item, its tags, its alert tags, a
		// subscription page URL and a purchase origin into the bundle. Recipes open the recipe
		// route for subscribers and the subscribe route for everyone else; other foods open the
		// add-food route. Both filter branches route the same way, and only filterType 0 also logs
		// the search and view events.
		foodListAdapter.setOnItemClick { item ->
			requireView().fullProgressLoading?.visibility = View.VISIBLE
			val baseUrl = resources.getString(R.string.root_url)
			val url = baseUrl + "/subscription/recipes"
			val bundle = Bundle()
			bundle.putString("webViewUrl", url)
			bundle.putString("PLG_PURCHASE_ORIGIN", "add_food_recipe")
			bundle.putSerializable("FOOD_SEARCH_RESULT", item)

			bundle.putSerializable(FOOD_TAGS, TagFoodList(item.tags))
			bundle.putSerializable(FOOD_ALERT_TAGS, item.alertTags)

			if (filterType != 0) {
				if ("recipe" == item.food.category) {
					if (BillingManager.userIsSubscriber()) {
						RouTN.route(
							appCompatActivity,
							"recipe/meal/" + TNUtil.dateFormatToParam(dateCurrent) + "/meal/" + mealCurrent + "/add/" + item.food.idApi,
							bundle
						)
					} else {
						RouTN.route(
							activity as AppCompatActivity?,
							"subscribe",
							bundle
						)
					}
				} else {
					RouTN.route(
						appCompatActivity,
						"food/" + TNUtil.dateFormatToParam(dateCurrent) + "/meal/" + mealCurrent + "/add/" + item.food.idApi,
						bundle
					)
				}
			} else {

				if ("recipe" == item.food.category) {
					if (BillingManager.userIsSubscriber()) {
						RouTN.route(
							appCompatActivity,
							"recipe/meal/" + TNUtil.dateFormatToParam(dateCurrent) + "/meal/" + mealCurrent + "/add/" + item.food.idApi,
							bundle
						)
					} else {
						RouTN.route(
							activity as AppCompatActivity?,
							"subscribe",
							bundle
						)
					}

				} else {
					RouTN.route(
						appCompatActivity,
						"food/" + TNUtil.dateFormatToParam(dateCurrent) + "/meal/" + mealCurrent + "/add/" + item.food.idApi,
						bundle
					)
				}

				// The analytics carry the query that led to this tap and the food's API id.
				Answers.getInstance().logSearch(
					SearchEvent()
						.putQuery(querySearch)
						.putCustomAttribute("FoodId", item.food.idApi)
						.putCustomAttribute("Food", item.food.description)
				)

				AnalyticsEvents.sendEvent(
					"food_list",
					"search",
					querySearch,
					item.food.idApi
				)

				Answers.getInstance().logCustom(
					CustomEvent("Food Details View")
						.putCustomAttribute("Network", if (TNUtil.isOnline()) "online" else "offline")
				)
			}
		}
	}

	/**
	 * Fallback for a barcode with no food: asks the API only for a product name. A successful
	 * answer with a name goes on to be saved with the code and searched; anything else, including
	 * an error, shows the not-found dialog.
	 */
	private fun retrieveNameFoodFromHtml() {
		addSubscription(
			RxApi().build().create(RxServiceAPI::class.java)
				.getFoodNameByBarCode(barCode),
			object : DisposableSubscriber<BarCodeFoodResponse>() {
				override fun onComplete() {
					Timber.tag("barcodeerror").d("veio retrieveNameFoodFromHtml onComplete")
				}

				override fun onError(e: Throwable) {
					Timber.tag("barcodeerror").d("veio retrieveNameFoodFromHtml onError")
					isScanCodeLoading = false
					hideLoadings()
					showDialogFoodNotFound()
				}

				override fun onNext(result: BarCodeFoodResponse?) {
					val name = result?.description
					if (result != null && result.success && name != null) {
						saveFoodAndBarCodeAndSetSearch(name, true)
					} else {
						showDialogFoodNotFound()
					}
					isScanCodeLoading = false
				}
			})
	}


	/**
	 * Saves barCode together with the given name. When fromScanCode is true, completion turns the
	 * name into the search. setQuery with submit then feeds the query text stream, which reloads
	 * the list. Errors are only logged.
	 */
	private fun saveFoodAndBarCodeAndSetSearch(name: String?, fromScanCode: Boolean) {
		val code = BarCode()
		code.BarCode = barCode
		code.foodName = name
		Timber.tag("barcodeerror").d("veio saveFoodAndBarCodeAndSetSearch name[$name]")
		addSubscription(
			RxApi().build().create(RxServiceAPI::class.java)
				.saveFoodAndBarCode(code),
			object : DisposableSubscriber<Void>() {
				override fun onComplete() {
					if (fromScanCode) {
						Timber.tag("barcodeerror").d("veio saveFoodAndBarCodeAndSetSearch onComplete")
						// The name is trimmed, cut before any "GTIN/EAN" marker and lowercased,
						// e.g. "Rice 1kg GTIN/EAN 789" gives "rice 1kg ".
						searchView?.let{ view->
							querySearch = name?.trim()?.split("GTIN/EAN")?.first()?.toLowerCase()
							querySearch!!.replace("[^A-Za-z0-9 ]".toRegex(), "")
							view.setQuery(querySearch, true)
						}
					}
				}

				override fun onError(e: Throwable) {
					Timber.tag("barcodeerror").d("veio saveFoodAndBarCodeAndSetSearch onError")
				}

				override fun onNext(t: Void) {
					Timber.tag("barcodeerror").d("veio saveFoodAndBarCodeAndSetSearch onNext")
				}
			})
	}

	/**
	 * Removes all scroll listeners from the recycler and adds a fresh one, so no earlier listener
	 * keeps asking for pages of an old query. It then requests page 0 directly. Later pages arrive
	 * through onLoadMore with the listener's page number.
	 */
	private fun setEndlessScrollListener(showProgressLoading: Boolean) {
		var mayHaveMoreItems = true

		requireView().foodRecycler?.clearOnScrollListeners()
		requireView().foodRecycler?.addOnScrollListener(object : EndlessRecyclerOnScrollListener(layoutManager) {
			override fun onLoadMore(currentPage: Int) {
				mayHaveMoreItems = if (currentPage == 0) false else true
				searchQuery(showProgressLoading, currentPage)
			}
		})

		if (mayHaveMoreItems) {
			searchQuery(showProgressLoading, 0)
		}
	}

	/**
	 * Shown only while the host activity exists and is not finishing. The dialog's field lets the
	 * user type a name for the unknown code.
	 */
	private fun showDialogFoodNotFound() {
		Timber.tag("barcodeerror").d("veio showDialogFoodNotFound")

		with(activity) {
			if (this != null && !isFinishing) {
				if (activity == null) {
					return
				}
				val customView = this@NewFoodListFragment.layoutInflater.inflate(R.layout.custom_code_food, null)
				MaterialDialog(activity as Context).show {
					cornerRadius(0f)
					customView(view = customView)
					// A typed name longer than one character is saved with barCode, and that
					// save's completion submits it again as the search. The query stream's
					// distinctUntilChanged drops a repeat of the current text, so when the view
					// already holds this text the list is cleared and reloaded here directly.
					positiveButton(R.string.yes) {
						querySearch = if (customView.foodName.text.toString().isEmpty()) {
							""
						} else {
							customView.foodName.text.toString().trim().toLowerCase()
						}
						if (querySearch?.length ?: 0 > 1) {
							saveFoodAndBarCodeAndSetSearch(querySearch, true)
						}
						searchView?.let{ view->
							querySearch?.replace("[^A-Za-z0-9 ]".toRegex(), "")
							val unchanged = view.query.toString() == querySearch
							view.setQuery(querySearch, true)
							if (unchanged) {
								foodListAdapter.clearList()
								setEndlessScrollListener(true)
							}
						}
					}
					// Clears the search. If it was already empty, no new text reaches the stream,
					// so the reload is done here.
					negativeButton(R.string.no) {

						searchView?.let{ view->
							val unchanged = view.query.isEmpty()
							view.setQuery("", true)
							if (unchanged) {
								foodListAdapter.clearList()
								setEndlessScrollListener(true)
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Guarded by isAdded because it runs from the presenter's failure callback; a late callback
	 * after detach then does not reach requireView.
	 */
	private fun showEmptyState() {
		if (isAdded) {
			requireView().emptyFoods.visibility = View.VISIBLE
			requireView().foodRecycler.visibility = View.GONE
		}
	}

	/**
	 * Keeps the search field always expanded, full width, unfocused and styled with white text on
	 * a rounded background.
	 */
	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.food_action_bar_with_scan_code, menu)
		val searchManager: SearchManager =
			activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
		val searchItem = menu.findItem(R.id.item_search)
		searchView = searchItem.actionView as SearchView

		searchItem.expandActionView()
		searchView?.clearFocus()
		searchView?.maxWidth = Integer.MAX_VALUE
		searchView?.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
		searchView?.setIconifiedByDefault(false)
		searchView?.queryHint = getString(R.string.type_to_filter)
		searchView?.setBackgroundResource(R.drawable.background_white_rounded)

		val searchEditText = searchView!!.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
		searchEditText.apply {
			setTextColor(Color.WHITE)
			setHintTextColor(Color.WHITE)
			typeface = Typeface.create(
				ResourcesCompat.getFont(searchView!!.context, R.font.poppins_regular),
				Typeface.NORMAL
			)
		}

		// Collapsing the search item calls onBackPressed and returns false, so the view itself
		// stays expanded.
		searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
			override fun onMenuItemActionExpand(p0: MenuItem?): Boolean = true
			override fun onMenuItemActionCollapse(p0: MenuItem?): Boolean {
				onBackPressed()
				return false
			}
		})

		// Turns typing into reloads. The current text is skipped at subscription, samples are
		// taken every 500 ms and must then stay unchanged for another 500 ms, and repeats are
		// dropped. Typing "rice" quickly therefore yields one emission, which clears the list,
		// stores the text and restarts paging at page 0.
		searchView?.let{
			RxSearchView.queryTextChanges(it)
				.skipInitialValue()
				.throttleLast(500, TimeUnit.MILLISECONDS)
				.debounce(500, TimeUnit.MILLISECONDS)
				.distinctUntilChanged()
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext {
					Timber.tag("src__").d(it.toString())
					foodListAdapter.clearList()
					querySearch= it.toString()
				}
				.subscribe { setEndlessScrollListener(true) }
		}

		super.onCreateOptionsMenu(menu, inflater)
	}

	/**
	 * Injects the presenter before anything else uses it. An EXTRA_VIEW_PAGER_KEY entry in the
	 * arguments selects filterType.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_new_food, container, false)
		DaggerFoodListComponent.builder()
			.applicationComponent(ValsaTroApplication.component)
			.foodListModule(FoodListModule(requireContext()))
			.build()
			.inject(this)

		arguments?.let {
			if (it.containsKey("EXTRA_VIEW_PAGER_KEY")) {
				filterType = it.getInt("EXTRA_VIEW_PAGER_KEY")
				searchView?.setQuery("", false)
				searchView?.clearFocus()
			}
		}

		return view
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.food_add -> {
				RouTN.route(
					appCompatActivity,
					"food/add"
				)
				return true
			}

			R.id.scanCode -> {
				Answers.getInstance().logCustom(CustomEvent("barcode_search"))
				// While this flag is set, hideLoadings leaves the progress views visible, so the
				// spinner stays up through the scan and barcode lookup. A cancelled scan and the
				// lookup's answer clear it.
				isScanCodeLoading = true
				//chamar tela de scan
				val integrator = IntentIntegrator.forSupportFragment(this)
				// Scans only product code formats, with camera 0, no beep, no saved image and
				// unlocked orientation. forSupportFragment sends the result back to this
				// fragment's onActivityResult.
				integrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES)
				integrator.setPrompt("Scan a barcode")
				integrator.setCameraId(0)
				integrator.setBeepEnabled(false)
				integrator.setCaptureActivity(SmallCaptureActivity::class.java)
				integrator.setBarcodeImageEnabled(false)
				integrator.setOrientationLocked(false)
				integrator.initiateScan()
				return true
			}
			android.R.id.home -> {
				activity?.finish()
				return true
			}
			else -> return super.onOptionsItemSelected(item)
		}
	}

	/**
	 * Each resume restarts from an empty list and an empty query, with false setting the text
	 * without submitting. It then refreshes the ids already logged for this meal so the request
	 * carries them, and loads page 0.
	 */
	override fun onResume() {
		foodListAdapter.clearList()
		searchView?.setQuery("", false)
		searchView?.clearFocus()

		foodLogList = FoodLog.getAllFoodsIdInMeal(
			dateCurrent,
			Meal.valueOf(mealCurrent)
		)
		setEndlessScrollListener(true)
		super.onResume()
	}

	/**
	 * supportActionBar is forced non-null, so the host must be an AppCompatActivity with an action
	 * bar.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		loadViews()
		appCompatActivity!!.supportActionBar!!.apply {
			elevation = 0f
			setHomeButtonEnabled(true)
			setDisplayHomeAsUpEnabled(true)
			setDisplayShowTitleEnabled(false)
			setDisplayShowCustomEnabled(true)
		}
		super.onViewCreated(view, savedInstanceState)
	}

	/**
	 * Hides both spinners only while the fragment is attached and no barcode chain is running;
	 * callers that end that chain clear isScanCodeLoading first.
	 */
	fun hideLoadings() {
		if (isAdded && !isScanCodeLoading) {
			isScanCodeLoading = false
			requireView().fullProgressLoading?.visibility = View.GONE
			requireView().customProgressLoading?.visibility = View.GONE
		}
	}

	/**
	 * Page 0 with showProgressLoading uses the full-screen spinner, and any other call uses the
	 * smaller one; e.g. page 3 shows customProgressLoading. Online requests go to the presenter
	 * with filterType (0 when null), the capitalized query, the page, the meal and the logged ids.
	 * Success appends the results to the adapter; failure shows the empty state and an error
	 * dialog. Offline, the spinner is hidden and the same dialog is shown without any request.
	 */
	fun searchQuery(showProgressLoading: Boolean, currentPage: Int, isSearchQuery: Boolean = false) {
		if (showProgressLoading && currentPage == 0) {
			requireView().fullProgressLoading?.visibility = View.VISIBLE

		} else {
			requireView().customProgressLoading?.visibility = View.VISIBLE
		}

		if (TNUtil.isOnline()) {
			isOnlineSearch = true
			presenter.getNewFoodList(
				filterType ?: 0,
				FoodSearchRequest(
					querySearch?.capitalize() ?: "",
					currentPage,
					mealCurrent,
					foodLogList.joinToString(",")),
				{ response: List<ItemResultEntity> ->
					hideLoadings()
					foodListAdapter.loadMoreFood(response)
				},
				{
					hideLoadings()
					showEmptyState()
					DialogHelper.internetAccessError(
						appCompatActivity,
						DialogHelper.errorCode(Throwable("response error"))
					)
				}
			)

		} else {
			hideLoadings()
			DialogHelper.internetAccessError(
				appCompatActivity,
				DialogHelper.errorCode(Throwable())
			)
		}
	}

	/**
	 * Bundle keys under which an item's tags and alert tags travel to the next screen.
	 */
	companion object {
		const val FOOD_TAGS = "FOOD_TAGS"
		const val FOOD_ALERT_TAGS = "FOOD_ALERT_TAGS"
	}
}
