/*
 * Shows one day of meal suggestions as cards. The user can switch days, replace a meal's
 * suggestion or add it to the diary, and open a food or recipe. The presenter is injected in
 * onCreate and answers through SuggestionView callbacks such as setSuggestions, addDialogMenuList,
 * actionSuccess and displayError. Clicks from the card adapter and the day filter arrive as Rx
 * subjects subscribed in loadView, and each shows the loading state before calling the presenter.
 * selectedDate and dateToRequest hold the active day for requests, diary additions and routes, and
 * isNavigateAnyItem lets onResume skip reloading after a detail screen.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.material.screens.diary.DiaryFragment
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.data.model.GenerateSuggestionBody
import br.com.valsatro.app.mvp.data.model.MenuDialogInfos
import br.com.valsatro.app.mvp.data.model.MenuListDetailEntity
import br.com.valsatro.app.mvp.presentation.common.ui.BaseFragment
import br.com.valsatro.app.mvp.presentation.suggestion.purchase_list.PurchaseListActivity
import br.com.valsatro.app.util.BillingManager
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.TNUtil
import br.com.valsatro.app.util.TNtextUtil

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

import io.reactivex.rxkotlin.addTo

import java.util.Date

import javax.inject.Inject

class SuggestionFragment : BaseFragment(), SuggestionView, OnItemClick {

  @Inject
  lateinit var presenter: SuggestionPresenter

  /**
   * Both adapters start from an empty SuggestionResultViewModel. The card adapter gets this
   * fragment as its OnItemClick listener, so taps on cards reach onItemClicked.
   */
  private var suggestionCardAdapter = SuggestionCardAdapter(SuggestionResultViewModel(), this)
  private var filterDayAdapter = FilterDayAdapter(SuggestionResultViewModel())
  /**
   * The day on screen. It is set from the activity's "date" extra or to today in onViewCreated,
   * then by the day filter. Diary additions force-unwrap it, so it must be set before those
   * clicks.
   */
  private var selectedDate: Date? = null
  /**
   * The request-format form of selectedDate, built by TNUtil.dateToRequestParam. Every place that
   * sets it also sets selectedDate.
   */
  private var dateToRequest: String? = ""
  /**
   * Set just before routing to a food or recipe. The next onResume clears it and only hides the
   * loading state instead of requesting the day again.
   */
  private var isNavigateAnyItem = false
  /**
   * The ordinal of the meal a card last acted on, which tryAgain(1) reuses. It becomes null when
   * the clicked item is not a SuggestionDetailViewModel.
   */
  private var meal: Int? = 0

  override fun getScreenNameRes(): Int {
    return R.string.toolbar_title_menu_label_menus
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Injection happens here, before onViewCreated and onResume use the presenter. context!!
    // requires the fragment to be attached.
    DaggerSuggestionComponent.builder()
      .applicationComponent(ValsaTroApplication.component)
      .suggestionModule(SuggestionModule(this, context!!))
      .build()
      .inject(this)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.suggestion_menu, menu)
    this.menu = menu
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.menuShoppingBag -> {
        Analytics.logMenuCartClick()
        // Subscribers open the purchase list directly. Everyone else is routed to "subscribe" with
        // a web URL built from root_url and an origin tag of "menu_cart".
        if (BillingManager.userIsSubscriber()) {
          displayLoading()
          val intent = Intent(activity, PurchaseListActivity::class.java)
          startActivity(intent)
        } else {
          val url: String = resources.getString(R.string.root_url) + "/subscription/purchase_list"
          val bundle = Bundle()
          bundle.putString("webViewUrl", url)
          bundle.putString("PLG_PURCHASE_ORIGIN", "menu_cart")
          RouTN.route(activity as AppCompatActivity?, "subscribe", bundle)
        }
      }

      else -> { }
    }
    // The shopping bag case also falls through to here, so the superclass result is returned for
    // it too.
    return super.onOptionsItemSelected(item)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    Analytics.customEvent("Suggestion Viewed")

    // The cast requires a MainDrawerActivity host. Any other host throws ClassCastException.
    if (activity != null) {
      (activity as MainDrawerActivity).setToolbarTitle(getString(R.string.toolbar_title_menu_label_menus))
    }

    return inflater.inflate(R.layout.fragment_suggestion, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    displayLoading()
    Analytics.openSuggestions()
    // loadView looks up filterHorizontal on the view and force-unwraps it, so it runs here, once
    // the view exists, and not in onCreateView.
    setHasOptionsMenu(true)
    loadView()

    if (activity != null) {
      activity!!.title = getString(R.string.menu_label_suggestion_menus)
    }

    // The result of hasExtra is force-unwrapped, so a missing activity or intent throws here. When
    // the extra is present the day is parsed from it, otherwise today is used.
    selectedDate = if (activity?.intent?.hasExtra("date")!!) TNUtil.dateFormatFromParam(activity?.intent?.getStringExtra("date"))
    else Date()

    dateToRequest = TNUtil.dateToRequestParam(selectedDate!!)
    super.onViewCreated(view, savedInstanceState)
  }

  override fun onResume() {
    if (activity != null) {
      (activity as MainDrawerActivity).setToolbarTitle(
        getString(R.string.toolbar_title_menu_label_menus)
      )
    }

    // Returning from a detail route only hides the loading state. Any other resume, including the
    // first one, requests the whole day.
    if (isNavigateAnyItem) {
      dismissLoading()
      isNavigateAnyItem = false
    } else {
      displayLoading()
      // dietType 1 asks for "low_carb" and any other value asks for "valsatro". The energy is
      // rounded to a whole number first, so 1999.6 is sent as "2000".
      val body = SuggestionRequest(
        dateToRequest,
        if (Profile.getProfile().dietType == 1) "low_carb" else "valsatro",
        Math.round(
          Profile.getProfile().energy
        ).toString()
      )

      presenter.retrieveSuggestionDay(body)
    }
    super.onResume()
  }

  override fun onDestroyView() {
    dismissLoading()
    super.onDestroyView()
  }

  override fun onDestroy() {
    // This runs in onDestroy rather than onDestroyView, so the presenter is kept while the view is
    // recreated.
    presenter.destroy()
    super.onDestroy()
  }

  var menu: Menu? = null

  @SuppressLint("WrongConstant")
  override fun setSuggestions(suggestions: SuggestionResultViewModel, positionToScroll: Int) {
    setupLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
    if (BillingManager.userIsSubscriber()) {
      if (suggestions.menu == null) {
        presenter.getMenuList()
        view!!.findViewById<LinearLayout>(R.id.suggHeader).visibility = View.GONE
      } else {
        view!!.findViewById<LinearLayout>(R.id.suggHeader).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.txtMethodology).text = suggestions.menu?.name

        view!!.findViewById<TextView>(R.id.txtLevel).text =
          "${suggestions.menu?.value} ${suggestions.menu?.measure}"

        view!!.findViewById<TextView>(R.id.txtBtnEditSuggestion)
          .setOnClickListener {
            Analytics.logSuggestionGeneratorAgain()
            presenter.getMenuList()
          }
      }
    }
    // The card list is not available yet, so the day is requested again
    if (view?.findViewById<View>(R.id.suggestionCardRecyclerView) == null) {
      onResume()
    } else {
      view!!.findViewById<RecyclerView>(R.id.suggestionCardRecyclerView).layoutManager =
        layoutManager
      view!!.findViewById<RecyclerView>(R.id.suggestionCardRecyclerView).adapter =
        suggestionCardAdapter
      // Scrolling to the presenter's positionToScroll is requested before the adapter receives the
      // new suggestions.
      view!!.findViewById<RecyclerView>(R.id.suggestionCardRecyclerView)
        .smoothScrollToPosition(positionToScroll)
      suggestionCardAdapter.setListView(suggestions, context)
      // The add-all panel is hidden every time the cards are shown.
      view!!.findViewById<View>(R.id.addAllToDiary).visibility = View.GONE
    }
  }

  /**
   * Builds parallel lists in MenuDialogInfos with one entry per menu in list order, so index i of
   * each list describes menu i. menuVal is created fresh for each menu. Each value is truncated to
   * an integer and joined with the measure, so 1500.7 and 2000.0 with kcal become "1500 kcal" and
   * "2000 kcal".
   */
  override fun addDialogMenuList(menuList: List<MenuListDetailEntity>) {
    val menuDialogInfos = MenuDialogInfos()
    for (menu in menuList) {
      val menuVal = mutableListOf<String>()

      menuDialogInfos.run {
        methodologyNameArr.add(menu.name)
        methodologyIdNameArr.add(menu.methodology)
        methodologyValuesArr.add(menu.values)
        menu.values.forEach { value -> menuVal.add("${value.toInt()} ${menu.measure}") }
        methodologyValueNameArr.add(menuVal)
      }
    }
    DialogHelper.choiceSuggestionDialog(appCompatActivity, this, menuDialogInfos)
  }

  override fun actionSuccess() {
    view?.let {
      val snackBar = Snackbar.make(
        it,
        getString(R.string.meal_added_to_diary),
        Snackbar.LENGTH_LONG
      )

      snackBar.setActionTextColor(ContextCompat.getColor(snackBar.context, R.color.my_primary))
      snackBar.setAction(snackBar.context.getString(R.string.navigate_to_diary)) {
        // The action routes to the diary only while the fragment is still added, visible and
        // flagged visible to the user, because the tap can come after the screen has changed.
        if (isAdded && isVisible && userVisibleHint) {
          RouTN.route(
            appCompatActivity,
            "diary"
          )
        }
      }
      snackBar.show()
    }
  }

  override fun displayChangeDietDialog(menu: SuggestionResultViewModel) {
    // The dialog opens only when the profile's diet amount differs from the menu value converted
    // to Float.
    if (Profile.getProfile().dietAmount != menu.menu?.value?.toFloat()) {
      DialogHelper.changeDietFromSuggestionDialog(appCompatActivity, menu.menu?.deeplink)
    }
  }

  override fun displayError(throwable: Throwable) { }

  override fun displayError(type: Int?, throwable: Throwable) {
    // Types 0 and 1 show a retry dialog that carries the type, the same codes tryAgain accepts.
    // Type 2 shows a dialog without retry. Any other type, including null, shows nothing.
    if (type == 0 || type == 1) {
      DialogHelper.internetErrorDialogRetry(
        appCompatActivity,
        this,
        type,
        DialogHelper.errorCode(
          throwable
        )
      )
    } else if (type == 2) {
      DialogHelper.internetAccessErrorDefault(
        appCompatActivity,
        DialogHelper.errorCode(
          throwable
        )
      )
    }
  }

  override fun onItemClicked(mealOrdinal: Long, foodId: Long, recipe: Boolean, amount: Double) {
    displayLoading()
    // The ids and the ordinal are narrowed from Long to Int, so values outside the Int range wrap.
    if (recipe) navigateToRecipeDetail(foodId.toInt(), mealOrdinal.toInt())
    else navigateToFoodDetail(foodId.toInt(), mealOrdinal.toInt(), amount)
  }

  override fun navigateToFoodDetail(foodId: Int, meal: Int, amount: Double) {
    // The flag is set before routing so that the onResume after the detail screen skips the
    // reload.
    isNavigateAnyItem = true
    val bundle = Bundle()
    bundle.putFloat(DiaryFragment.PARAM_FOOD_AMOUNT, amount.toFloat())
    // The route holds the selected day, the meal ordinal and the food id. The amount travels in
    // the bundle as a Float.
    RouTN.route(
      appCompatActivity,
      "food/" + TNUtil.dateFormatToParam(selectedDate) + "/meal/" + meal + "/add/" + foodId,
      bundle
    )
  }

  override fun navigateToRecipeDetail(recipeId: Int, meal: Int) {
    isNavigateAnyItem = true
    // Recipe routes carry no amount, and the date comes after "recipe/meal/".
    RouTN.route(
      appCompatActivity,
      "recipe/meal/" + TNUtil.dateFormatToParam(selectedDate) + "/meal/" + meal + "/add/" + recipeId
    )
  }

  fun generateNewSuggestion(request: GenerateSuggestionBody) {
    // The request goes straight to the presenter, and nothing on screen changes here.
    presenter.generateSuggestions(request)
  }

  // 0 reloads the whole day, 1 reloads the suggestion of the current meal
  fun tryAgain(type: Int) {
    when (type) {
      1 -> {
        // This request carries only the day and the stored meal, without the diet type or energy.
        presenter.changeSuggestionDay(
          SuggestionRequest(
            dateToRequest, meal = meal
          )
        )
      }
      0 -> {
        onResume()
      }
    }
  }

  private fun loadView() {
    view?.findViewById<RecyclerView>(R.id.filterHorizontal)!!.adapter = filterDayAdapter
    // Each card click is a pair of the clicked item and a PostAction. ADD and LOAD read the meal
    // ordinal from the item, and both force-unwrap it for analytics, so an item without a meal
    // throws there.
    suggestionCardAdapter.getOnButtonClickSubject()
      .subscribe {
        displayLoading()
        when (it.second) {
          PostAction.ADD -> {
            meal = (it.first as? SuggestionDetailViewModel)?.meal?.meal?.toInt()
            (it.first as? SuggestionDetailViewModel)?.foodViewModels?.let { foods ->
              presenter.addFoodsByMealToDiary(foods, meal!!, selectedDate!!)
            }
            Analytics.addMealSuggestion(meal!!)
          }
          PostAction.LOAD -> {
            meal = (it.first as? SuggestionDetailViewModel)?.meal?.meal?.toInt()

            presenter.changeSuggestionDay(
              SuggestionRequest(
                dateToRequest, meal = meal
              )
            )
            Analytics.changeMealSuggestion(meal!!)
          }
          // The day filter updates selectedDate together with dateToRequest, so diary additions
          // and detail routes use the day currently selected.
          PostAction.ADD_ALL -> {
            presenter.addAllSuggestionToDiary(selectedDate!!)
            Analytics.addAllMealSuggestions()
          }
          else ->  { }
        }
      }
      .addTo(compositeDisposable)

    filterDayAdapter.onButtonClickSubject
      .subscribe {
        // Each filter click carries the position and the Date. The position is marked selected,
        // then the whole day is requested with the same diet and energy fields that onResume
        // sends.
        filterDayAdapter.setSelected(it.first as Int)
        displayLoading()
        selectedDate = it.second as Date
        dateToRequest = TNUtil.dateToRequestParam(it.second as Date)

        val body = SuggestionRequest(
          dateToRequest,
          if (Profile.getProfile().dietType == 1) "low_carb" else "valsatro",
          Math.round(
            Profile.getProfile().energy
          ).toString()
        )

        presenter.retrieveSuggestionDay(body)
      }
      .addTo(compositeDisposable)
  }

  private fun setSuggestionsNps() {
    val npsJson = FirebaseRemoteConfig.getInstance().getString("suggestion_nps")
    val npsModel = Gson().fromJson(npsJson, SuggestionNpsModel::class.java)
    if (npsModel.btnList.size <= 0) {
      return
    }
    val npsAdapter = SuggestionNpsAdapter()
    val npsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    view?.findViewById<RecyclerView>(R.id.recyclerNps)!!.layoutManager = npsLayoutManager
    view?.findViewById<RecyclerView>(R.id.recyclerNps)!!.adapter = npsAdapter
    view?.findViewById<RecyclerView>(R.id.recyclerNps)!!.isNestedScrollingEnabled = false
    npsAdapter.setListView(npsModel.btnList, appCompatActivity)
    view?.findViewById<TextView>(R.id.titleNps)!!.text =
      FirebaseRemoteConfig.getInstance().getString("suggestion_nps_title")
    view?.findViewById<TextView>(R.id.titleNps)!!.visibility = View.VISIBLE
    view?.findViewById<RecyclerView>(R.id.recyclerNps)!!.visibility = View.VISIBLE
  }

  private fun changeDate(newDate: Date?) {
    selectedDate = newDate
    menu?.findItem(R.id.menu_item_date)?.title = TNUtil.dateFormat(newDate) + " \u25BC"
  }

  private fun initAddAllToDiary(suggestions: SuggestionResultViewModel) {
    view?.findViewById<View>(R.id.addAllToDiary)!!.findViewById<TextView>(
      R.id.txtTotalCarbEnergyDesc
    ).text = TNtextUtil.setTNText(suggestions.txtDescriptionTotalCarbs)
    view?.findViewById<View>(R.id.addAllToDiary)!!.findViewById<TextView>(
      R.id.txtTotalCarbEnergy
    ).text = TNtextUtil.setTNText(suggestions.totalCarbs)
    view?.findViewById<View>(R.id.addAllToDiary)!!
      .findViewById<Button>(R.id.btnAddAll)
      .setOnClickListener {
        displayLoading()
        presenter.addAllSuggestionToDiary(selectedDate!!)
        Analytics.addAllMealSuggestions()
      }
  }
}
