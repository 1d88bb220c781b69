/*
 * Shows a recipe's details and lets the user add it to a meal diary, or update an existing diary
 * entry. onCreate injects the presenter. onViewCreated then runs loadViews, which reads the host
 * activity's intent extras, asks the presenter for the recipe and wires up the add button, meal
 * picker and amount field. initDialog must run after loadViews because it reads mealCurrent.
 * setRecipe stores the delivered RecipeViewModel and fills the screen from its first result, and
 * the amount watcher and add button later read that stored model.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.SnapHelper
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.api.model.FoodLogApi
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.screens.diary.DiaryFragment
import br.com.valsatro.app.model.Food
import br.com.valsatro.app.model.FoodLog
import br.com.valsatro.app.model.Measure
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.consts.Meal
import br.com.valsatro.app.mvp.presentation.common.ui.BaseFragment
import br.com.valsatro.app.mvp.presentation.recipe_detail.dialog.MealOptionsListDialog
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.TNtextUtil.Companion.setTNText
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_recipe_detail.*
import java.util.Date
import javax.inject.Inject

class RecipeDetailFragment : BaseFragment(), RecipeDetailView,
    RecipeDetailAdapter.OnImageClick {

    @Inject
    lateinit var presenter: RecipeDetailPresenter

    private var adapterRecipe: RecipeDetailAdapter = RecipeDetailAdapter()

    /**
     * Holds 0 only until loadViews replaces it with the intent's meal extra. initDialog and the
     * meal title both unwrap it with !!.
     */
    private var mealCurrent: Int? = 0

    /**
     * Null only when there is no activity or intent. A missing date extra becomes the current time
     * instead.
     */
    private var dateCurrent: Date? = null

    private var foodId = 0

    private var isEditFoodLog = false

    private var recipeViewModel: RecipeViewModel =
        RecipeViewModel()

    /**
     * Filled and saved by the add button. In edit mode it also supplies the amount first shown in
     * the amount field.
     */
    private var foodLog = FoodLog()

    private lateinit var customDialog: MealOptionsListDialog

    /**
     * Default quantity shown in the amount field when a new entry is being added.
     */
    var amount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection happens here, before onViewCreated, because loadViews calls the presenter
        // straight away.
        setParentViewGroup(parentViewGroup)

        DaggerRecipeDetailComponent.builder()
            .applicationComponent(ValsaTroApplication.component)
            .recipeDetailModule(RecipeDetailModule(this, requireContext()))
            .build()
            .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        displayLoading()
        return inflater.inflate(R.layout.fragment_recipe_detail, container, false)
    }

    fun checkIsNumber(number: CharSequence): Boolean {
        return try {
            number.toString().toDouble()
            true
        } catch (nfe: NumberFormatException) {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        displayLoading()
        loadViews()
        initDialog()
        if (defaultToolbar != null){
            setupDefaultToolbar(defaultToolbar, getString(R.string.menu_label_recipes))
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Builds a horizontal, snapping gallery and hides the text step description in its place. It
     * also sets the inherited layoutManager that onImageClickListener relies on.
     */
    private fun setList(images: List<RecipeGalleryStep>) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        layoutManager?.isAutoMeasureEnabled = true
        layoutManager?.isSmoothScrollbarEnabled = true

        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerRecipeDetail)
        recyclerRecipeDetail.layoutManager = layoutManager

        recyclerRecipeDetail.adapter = adapterRecipe
        recyclerRecipeDetail.setHasFixedSize(false)
        recyclerRecipeDetail.visibility = View.VISIBLE
        adapterRecipe.setListView(images, this)
        stepDescription.visibility = View.GONE
        recyclerRecipeDetail.visibility = View.VISIBLE
    }

    override fun displayError(throwable: Throwable) {
        DialogHelper.internetAccessError(appCompatActivity, DialogHelper.errorCode(throwable))
    }

    /**
     * A null title keeps the previous meal text, but the dialog is still dismissed.
     */
    private fun setMealText(subjectText: String?) {
        subjectText?.let { mealTypeTitle.text = it.setTNText() }
        customDialog.dismiss()
    }

    private fun initDialog() {
        customDialog = MealOptionsListDialog(requireContext(),
            Meal.values().toList(), Meal.valueOf(mealCurrent!!))
            .setDialogTittle(getString(R.string.select_meal))
            .setPosAction { setMealText(customDialog.selectItem?.title) }
    }

    private fun loadViews() {
        // Missing extras give id 0 and false. The !! only fails when there is no activity or
        // intent.
        foodId = activity?.intent?.getIntExtra(DiaryFragment.PARAM_FOOD, 0)!!
        isEditFoodLog = activity?.intent?.getBooleanExtra("edit_food", false)!!

        buttonAddRecipe.text = getString(
                if (isEditFoodLog) R.string.update
                else R.string.add).setTNText()


        val dateSaved= activity?.intent?.getLongExtra(DiaryFragment.PARAM_DATE, 0)
        // getLongExtra returns 0 when the extra is absent, so 0 means "no date passed" and maps to
        // now.
        dateCurrent = when {
            dateSaved == 0L -> Date()
            dateSaved == null -> null
            else -> Date(dateSaved)
        }
        mealCurrent = activity?.intent?.getIntExtra(DiaryFragment.PARAM_MEAL, 0)

        // In edit mode the food id comes from the saved log instead. If the extra is absent or not
        // a FoodLogApi, the id becomes 0.
        if (isEditFoodLog) {
            val foodLogSaved = activity?.intent?.getSerializableExtra(
                "FOOD_LOG_EXTRAS") as? FoodLogApi
            foodId = foodLogSaved?.foodId ?: 0
            foodLogSaved?.clone(foodLog)
        }

        // The recipe flag defaults to true when absent. That branch looks the recipe up by food id
        // and shows the add-to-diary section.
        if (activity?.intent?.getBooleanExtra(
                DiaryFragment.IS_RECIPE_FOOD, true)!!) {
            presenter.retrieveRecipeByFoodIdDetail(foodId)
            recipeFoodImage.visibility = View.GONE
            sectionAddToDiary.visibility = View.VISIBLE
        } else {
            presenter.retrieveRecipeDetail(foodId)
            recipeFoodImage.visibility = View.VISIBLE
            sectionAddToDiary.visibility = View.GONE
        }

        mealTypeTitle.text =
            Meal.valueOf(mealCurrent!!).title.setTNText()

        buttonAddRecipe.clicks()
            .subscribe({
                displayLoading()
                var food: Food? = null
                var measure: Measure? = null

                // Builds the Food from the first result's foodItem, then the Measure from that
                // item's first measure.
                Food.getSingleFromJson(
                    recipeViewModel.results?.get(0)?.foodItem).subscribe ({
                    food = it

                    measure = Measure.getMeasure(
                        food, recipeViewModel.results?.get(0)?.foodItem?.measures?.get(0)?.measure)

                    // Commas become dots, so "1,5" gives 1.5. An empty or unparsable field gives
                    // 0, which takes the error branch below.
                    val amountValue = editFoodRecipeDetailInsert?.text?.toString()
                        ?.replace(",", ".")?.toFloatOrNull() ?: 0f
                    if (amountValue > 0) {
                        foodLog.date = dateCurrent
                        foodLog.meal = Meal.value(mealTypeTitle.text.toString())
                        foodLog.food = food
                        foodLog.amount = amountValue
                        foodLog.measure = measure

                        // The toast appears as soon as the save is requested. The loading state
                        // and the activity only end once the callback reaches finishUpdateFood.
                        if (isEditFoodLog) {
                            foodLog.updateWithCallback { finishUpdateFood() }
                            Toast.makeText(activity, R.string.foodlog_saved, Toast.LENGTH_SHORT).show()
                        } else {
                            foodLog.insertWithCallback {
                                Analytics.addFood(foodLog.meal,true)
                                finishUpdateFood()
                            }
                            Toast.makeText(activity, R.string.foodlog_added, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        dismissLoading()
                        Toast.makeText(activity, R.string.foodlog_error_amount_empty, Toast.LENGTH_SHORT).show()
                    }
                }, { ex ->
                    dismissLoading()
                    displayError(ex)
                })
                .addTo(compositeDisposable())
            }, { ex -> Toast.makeText(context, ex.message, Toast.LENGTH_SHORT).show() })
            .addTo(compositeDisposable())

        // The meal can only be changed when adding. An edited entry keeps the meal it was logged
        // under.
        if (!isEditFoodLog) {
            mealTypeTitle.clicks()
            .subscribe { customDialog.show() }
            .addTo(compositeDisposable())
        }

        editFoodRecipeDetailInsert.addTextChangedListener(object:  TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Recomputes total carbs as the first result's carbLiq times the typed amount. For
            // example, 2,5 with carbLiq 10 gives 25.0. Non-numeric text leaves the previous total
            // unchanged.
            override fun onTextChanged(quantity: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (quantity != null && quantity.isNotBlank() && checkIsNumber(quantity.toString().replace(",", "."))){
                    val amount = quantity.toString().replace(",", ".").toFloat()
                    totalCarbsText.text = if (recipeViewModel.results?.size ?: 0 > 0)
                        ((recipeViewModel.results?.get(0)!!.carbLiq!! * amount).toString()).setTNText()
                    else {
                        ""
                    }
                }
            }
        })
    }

    /**
     * Used by setRecipe right after the amount field is filled, so it reads the amount just
     * written there. It returns 0 only when the field or its text is null.
     */
    private fun getAmountWithDot() : Float{
        return editFoodRecipeDetailInsert?.let {
            it.text?.let {
                return it.toString().replace(",", ".").toFloat()
            }
        }?: 0f
    }

    /**
     * Closes the host activity with RESULT_OK so the screen that opened it can react to the saved
     * entry.
     */
    private fun finishUpdateFood() {
        dismissLoading()
        Analytics.addFood(foodLog.meal)
        Analytics.addFood()
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    override fun setRecipe(recipeViewModel: RecipeViewModel) {
        // Results that arrive after the fragment is detached are ignored, since the views would
        // not exist.
        if (!isAdded) return
        this.recipeViewModel = recipeViewModel
        // Only the first result is used, and the add button and amount watcher read that same
        // entry.
        val recipeDetailViewModel = recipeViewModel.results?.get(0)!!

        if (recipeDetailViewModel.description!!.isNotEmpty() && defaultToolbar != null ) {
            setupDefaultToolbar(defaultToolbar, recipeDetailViewModel.description!!)
        }

        try {
            // Text steps take precedence. The image gallery is shown only when there are no steps.
            if (recipeDetailViewModel.steps?.isNotEmpty() == true) {
                stepDescription.text = validateField(recipeDetailViewModel.steps).setTNText()
            } else if (recipeDetailViewModel.images?.isNotEmpty() == true) {
                setList(recipeDetailViewModel.images!!)
            }
        } catch (ex: Exception) {
        }

        foodRecipeDetailTitle.text = validateField(recipeDetailViewModel.description).setTNText()
        foodRecipeDetail.text = validateField(recipeDetailViewModel.description).setTNText()

        // Shows the saved amount when editing, otherwise amount (1), and the carb total below is
        // computed from this value.
        editFoodRecipeDetailInsert.setText(validateField(
            if (isEditFoodLog) foodLog.amount.toString()
            else amount.toString()
        ).setTNText())

        totalCarbsText.text =
            validateField((recipeDetailViewModel.carbLiq!! * getAmountWithDot()).toString()).setTNText()

        totalCarbsDescriptiontext.text =
            validateField(recipeDetailViewModel.titleWithCarbs).setTNText()
        ingredientsDescription.text = validateField(recipeDetailViewModel.ingredients).setTNText()
        servingDescription.text = validateField(recipeDetailViewModel.servings).setTNText()

        txtTotalEnergy.text = validateField(recipeDetailViewModel.energy).setTNText()
        txtTotalCarbohydrate.text = validateField(recipeDetailViewModel.carbohydrate).setTNText()
        // When dietType is 1, the carbohydrate row shows carbLiqWithType under the carb_liquid
        // label instead.
        if (Profile.getProfile().dietType == 1) {
            netCarbLabel.text = getString(R.string.carb_liquid)
            txtTotalCarbohydrate.text = validateField(recipeDetailViewModel.carbLiqWithType).setTNText()
        }
        txtTotalFiber.text = validateField(recipeDetailViewModel.fiber).setTNText()
        txtTotalProtein.text = validateField(recipeDetailViewModel.protein).setTNText()
        txtTotalFat.text = validateField(recipeDetailViewModel.fat).setTNText()
        // Servings text with its numeric quantity removed
        foodRecipeMeasure.text = recipeDetailViewModel.servings?.replace("\\w*[0-9]+\\w*\\s*".toRegex(), "").setTNText()

        // Without an image path the add button stays hidden. Otherwise Glide loads the recipe
        // image and the button is shown.
        if (recipeDetailViewModel.isNotImagePath) {
            buttonAddRecipe.visibility = View.GONE
        } else {
            Glide
                    .with(requireContext())
                    .load(recipeDetailViewModel.image)
                    .into(recipeImageView)
            buttonAddRecipe.visibility = View.VISIBLE
        }
        scrollView.visibility = View.VISIBLE
        dismissLoading()
    }

    /**
     * Returns "" for null, empty or whitespace-only input, for example "  ", and returns any other
     * string unchanged.
     */
    private fun validateField(`object`: String?): String? {
        return if (`object`.isNullOrBlank()) "" else `object`
    }

    /**
     * Ignores the tapped position and advances one item past the first fully visible one, for
     * example from 2 to 3.
     */
    override fun onImageClickListener(position: Int) {
        val index = layoutManager?.findFirstCompletelyVisibleItemPosition()!! + 1
        recyclerRecipeDetail.smoothScrollToPosition(index)
    }

    override fun getScreenNameRes() = R.string.screen_recipe_detail
}
