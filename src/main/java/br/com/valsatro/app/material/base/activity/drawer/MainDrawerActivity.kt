/*
 * Hosts one screen per launch. onCreate reads the key from the intent, builds its fragment through
 * fragmentFor and uses tabOf to decide whether the key is a bottom-bar tab. Picking a tab does not
 * swap fragments in place: it routes to that tab's screen and finishes this activity, so each tab
 * change starts a new activity. The key and internal flag set in onCreate drive showBottomBar
 * later. Back presses, activity results and permission results go to whichever fragment sits in
 * the container, and startDrawerActivity builds the intent that onCreate reads.
 */
package br.com.valsatro.app.material.base.activity.drawer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import br.com.quarenex.app.programs.ui.ProgramsDetailFragment
import br.com.quarenex.eating.ui.detail.MealDetailsFragment as EatingMealDetailsFragment
import br.com.quarenex.journey.JourneyFragment
import br.com.valsatro.app.R
import br.com.valsatro.app.fasting.activity.FastingChronometerFragment
import br.com.valsatro.app.fasting.activity.FastingHomeFragment
import br.com.valsatro.app.material.base.ScreenFragment
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.material.screens.*
import br.com.valsatro.app.material.screens.diary.DiaryFragment
import br.com.valsatro.app.mvp.presentation.menu_more.SeeMoreFragment
import br.com.valsatro.app.mvp.presentation.program.ProgramsFragment
import br.com.valsatro.app.mvp.presentation.suggestion.SuggestionFragment
import br.com.valsatro.app.mvp.presentation.suggestion.purchase_list.PurchaseListFragment
import br.com.valsatro.app.util.BillingManager
import kotlinx.android.synthetic.main.activity_main_drawer.*

/**
 * The main screen: a toolbar, the screen named by the intent extra "fragment_key" (a main key such
 * as "diary" or a fragment's own name) and, on the main keys, a bottom bar. Screens opened from
 * inside the app ("internal_key") get a back arrow instead of the bottom bar.
 */
class MainDrawerActivity : AppCompatActivity(), MainView {

    // onCreate sets key and corrects it to the default when it names no screen. internal comes
    // from the intent. backToFragment guards onBackPressed against re-entry.
    private var key: String = ""
    private var internal = false
    private var backToFragment = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key opens the default first screen. The subscribe key goes to a separate
        // activity, and this one closes before setting any layout.
        key = intent.getStringExtra(FRAGMENT_KEY) ?: FirstScreen.DEFAULT_FIRST_SCREEN
        if (key == "SubscribeActivity") {
            startActivity(Intent(this, SubscribeActivity::class.java))
            finish()
            return
        }
        internal = intent.getBooleanExtra(INTERNAL_KEY, false)
        setContentView(R.layout.activity_main_drawer)
        setSupportActionBar(toolbar)

        // An unknown key falls back to the default screen, and key is updated so tabOf and
        // showBottomBar see the screen actually built. The !! holds because FirstScreen only
        // yields "feed" or "diary", and fragmentFor has a case for each.
        val fragment = fragmentFor(key) ?: fragmentFor(FirstScreen.DEFAULT_FIRST_SCREEN)!!.also {
            key = FirstScreen.DEFAULT_FIRST_SCREEN
        }
        val tab = tabOf(key)
        // Screens off the bottom bar, or opened internally, show an up arrow, which
        // onSupportNavigateUp turns into a back press.
        supportActionBar?.setDisplayHomeAsUpEnabled(internal || tab == null)
        intent.getStringExtra(TITLE_KEY)?.let { title = it }
        if (tab != null) bottomNavigation.menu.findItem(tab).isChecked = true
        showBottomBar()
        // Reselecting the current tab does nothing. Selecting another tab routes to its screen and
        // finishes this activity, so tab screens don't stack up.
        bottomNavigation.setOnNavigationItemReselectedListener { }
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            RouTN.route(this, routeOf(item.itemId))
            finish()
            true
        }
        // After recreation the fragment manager restores the previous fragment, so the one built
        // above is committed only on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment).commit()
        }
    }

    /** The screen of a key; null for a key nothing shows. */
    private fun fragmentFor(key: String): Fragment? = when (key) {
        "diary", "DiaryFragment" -> DiaryFragment()
        "feed", "FeedFragment" -> FeedFragment()
        "more" -> SeeMoreFragment()
        "fasting" -> FastingChronometerFragment.init(intent.extras)
        "FastingHome" -> FastingHomeFragment()
        "suggestion_menus" -> SuggestionFragment()
        "menus" -> MenusFragment()
        "purchase_list" -> PurchaseListFragment()
        "plans" -> SubscribeWebViewFragment()
        "plansanchor" -> {
            // plansanchor shows the same screen as plans and adds an "anchor" extra of "plans" to
            // this activity's intent.
            intent.putExtra("anchor", "plans")
            SubscribeWebViewFragment()
        }
        "coupons" -> ListCouponsFragment()
        "meetings", "MeetingsFragment" -> MeetingsFragment()
        "summer_challenge" -> ProgramsFragment()
        "desafio", "summer_challenge_classic", "low_carb_challenges" -> ChallengeSummerFragment.init(intent.extras)
        "lowcarbgroup", "LowCarbGroupFragment" -> LowCarbGroupFragment()
        "nutrition_support" -> ChatFragment()
        "trainings", "TrainingsFragment" -> TrainingsFragment()
        "AboutFragment" -> AboutFragment()
        "CouponDetailsFragment" -> CouponDetailsFragment()
        "DietExerciseFragment" -> DietExerciseFragment()
        "DietFragment" -> DietFragment()
        "DietGenerateFragment" -> DietGenerateFragment()
        "DietPlansFragment" -> DietPlansFragment()
        "DietWaterFragment" -> DietWaterFragment()
        "ExercisesAddFragment" -> ExercisesAddFragment()
        "ExercisesFragment" -> ExercisesFragment()
        "FeedDetailsFragment" -> FeedDetailsFragment()
        "FeedDetailsLikesFragment" -> FeedDetailsLikesFragment()
        "FeedFilterFragment" -> FeedFilterFragment()
        "FoodLogListFragment" -> FoodLogListFragment()
        "GroupFragment" -> GroupFragment()
        "GroupMembersFragment" -> GroupMembersFragment()
        "GroupsFragment" -> GroupsFragment()
        "GuideFragment" -> GuideFragment()
        "ImageFullScreenFragment" -> ImageFullScreenFragment()
        "ListWaterFragment" -> ListWaterFragment()
        "MealDetailsFragment" -> MealDetailsFragment()
        "MemberGetMemberFragment" -> MemberGetMemberFragment()
        "NotificationsFragment" -> NotificationsFragment()
        "ProfileEditFragment" -> ProfileEditFragment()
        "ProfileFollowersFragment" -> ProfileFollowersFragment()
        "ProfileFollowingsFragment" -> ProfileFollowingsFragment()
        "ProfileFragment" -> ProfileFragment()
        "ProfileSearchFragment" -> ProfileSearchFragment()
        "RecipeFragment" -> RecipeFragment()
        "RecipesCategoryFragment" -> RecipesCategoryFragment()
        "RecipesFragment" -> RecipesFragment()
        "SettingsFragment" -> SettingsFragment()
        "SubscribeFragment" -> SubscribeFragment()
        "SubscribeFromOnboarding" -> SubscribeFromOnboarding()
        "SubscribeTestABWebViewFragment" -> SubscribeTestABWebViewFragment()
        "SubscribeWebViewFragment" -> SubscribeWebViewFragment()
        "SuggestionDaysFragment" -> SuggestionDaysFragment()
        "SuggestionDetailsFragment" -> SuggestionDetailsFragment()
        "SuggestionMenusFragment" -> SuggestionMenusFragment()
        "TrainingDayFragment" -> TrainingDayFragment()
        "WebViewFragment" -> WebViewFragment()
        "WeightFragment" -> WeightFragment()
        "ProgramsDetailFragment" -> ProgramsDetailFragment().apply { arguments = intent.extras }
        "JourneyFragment" -> JourneyFragment().apply { arguments = intent.extras }
        "EatingMealDetailsFragment" -> EatingMealDetailsFragment().apply { arguments = intent.extras }
        else -> null
    }

    /** The bottom-bar item of a main key; null when the key is not on the bar. */
    private fun tabOf(key: String): Int? = when (key) {
        "diary" -> R.id.navigation_diary
        "suggestion_menus" -> R.id.navigation_menus
        "FastingHome", "fasting" -> R.id.navigation_fasting
        "feed" -> R.id.navigation_feed
        "more" -> R.id.navigation_more
        else -> null
    }

    // Maps a bottom-bar item to the route RouTN opens. The menus tab routes to "suggestions",
    // while tabOf matches it to "suggestion_menus". Any other id, the diary tab included, goes to
    // "diary".
    private fun routeOf(itemId: Int): String = when (itemId) {
        R.id.navigation_menus -> "suggestions"
        R.id.navigation_fasting -> "fasting"
        R.id.navigation_feed -> "feed"
        R.id.navigation_more -> "more"
        else -> "diary"
    }

    fun setToolbarTitle(title: String?) {
        supportActionBar?.title = title
    }

    // Unlike setToolbarTitle, this also turns on the up arrow, which stays on afterwards.
    fun setToolbarBackTitle(title: String?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = title
    }

    // The feed's toolbar uses the plain title path.
    fun setFeedToolbar(title: String?) = setToolbarTitle(title)

    /** Shows "Seja PRO" to non-subscribers; a tap opens the subscription with this origin. */
    fun showSellPoint(origin: String) {
        // Subscribers get the sell point hidden instead of shown, so screens can call this
        // whatever the subscription state.
        if (BillingManager.userIsSubscriber()) {
            hideSellPointOnFreeFeatures()
            return
        }
        textSellPoint.visibility = View.VISIBLE
        // The origin travels with the subscribe route under RouTN.PLG_PURCHASE_ORIGIN.
        textSellPoint.setOnClickListener {
            RouTN.route(this, "subscribe", bundleOf(RouTN.PLG_PURCHASE_ORIGIN to origin))
        }
    }

    fun hideSellPointOnFreeFeatures() {
        textSellPoint.visibility = View.GONE
    }

    /** Opens the bottom-bar entry with this id; an id not on the bar does nothing. */
    fun openMenu(id: Int) {
        // Setting selectedItemId fires the selection listener, which routes and finishes this
        // activity. Choosing the current tab reaches the empty reselect listener instead.
        if (bottomNavigation.menu.findItem(id) != null) bottomNavigation.selectedItemId = id
    }

    // Gives hosted screens this activity itself through MainView.
    override fun getActivity(): MainDrawerActivity = this

    override fun isInternal(): Boolean = internal

    override fun showKeyboard() {
        // With no focused view there is nothing to attach the keyboard to, so nothing happens.
        val focused = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT)
    }

    // Uses the window's token, so the keyboard hides whichever view holds focus.
    override fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun showBottomBar() {
        // Visibility is recomputed from internal and key, so after hideBottomBar the bar comes
        // back only on tab screens opened from outside.
        bottomNavigation.visibility = if (internal || tabOf(key) == null) View.GONE else View.VISIBLE
    }

    override fun hideBottomBar() {
        bottomNavigation.visibility = View.GONE
    }

    // The up arrow takes the same back handling as the hardware key.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The hosted screen answers back first: a MainFragment through onFragmentBackPressed, a
     * ScreenFragment through its onBackPressed, whose default comes back here to close the screen.
     */
    override fun onBackPressed() {
        // A MainFragment that consumes the back press ends the handling here.
        val fragment = supportFragmentManager.findFragmentById(R.id.mainContainer)
        if (fragment is MainFragment && fragment.onFragmentBackPressed()) return
        // While the ScreenFragment handles back, backToFragment is true. When its default calls
        // this method again, the check fails and super.onBackPressed closes the screen instead of
        // looping. The finally block resets the flag even if the fragment throws.
        if (fragment is ScreenFragment && !backToFragment) {
            backToFragment = true
            try {
                fragment.onBackPressed()
            } finally {
                backToFragment = false
            }
            return
        }
        super.onBackPressed()
    }

    /** The screens ask the camera, gallery and crop on this activity (PhotoManagerUtil): their answers go to the screen shown. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding lets the screen in the container receive results of requests made through
        // this activity.
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.mainContainer)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission answers reach the shown screen the same way.
        supportFragmentManager.findFragmentById(R.id.mainContainer)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Extra names shared by startDrawerActivity and onCreate.
    companion object {
        private const val FRAGMENT_KEY = "fragment_key"
        private const val INTERNAL_KEY = "internal_key"
        private const val TITLE_KEY = "title_key"

        /** Opens the main screen on key; the bundle's values go in as intent extras. */
        @JvmOverloads
        fun startDrawerActivity(
            activity: AppCompatActivity,
            key: String,
            bundle: Bundle? = null,
            internal: Boolean = false,
            title: String? = null
        ) {
            val intent = Intent(activity, MainDrawerActivity::class.java)
            // The bundle's extras go in first, so any fragment_key or internal_key entries in it
            // are overwritten by the arguments. The title extra is set only when a title is given,
            // leaving the activity's default title otherwise.
            bundle?.let { intent.putExtras(it) }
            intent.putExtra(FRAGMENT_KEY, key)
            intent.putExtra(INTERNAL_KEY, internal)
            title?.let { intent.putExtra(TITLE_KEY, it) }
            activity.startActivity(intent)
        }
    }
}
