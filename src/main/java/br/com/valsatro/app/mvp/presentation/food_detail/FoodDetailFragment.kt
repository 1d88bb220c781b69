/*
 * Shows one food's nutrition detail. After injection, onCreateView takes the food id from the host
 * activity's intent and asks the presenter to load it. The presenter answers through the
 * FoodDetailView callbacks: setFood fills the inflated views, or displayError shows a dialog. The
 * presenter is destroyed with the view, so the request lives between onCreateView and
 * onDestroyView.
 */
package br.com.valsatro.app.mvp.presentation.food_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.mvp.presentation.common.ui.BaseFragment
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.Nutrients
import br.com.valsatro.app.util.TNtextUtil
import br.com.valsatro.app.view.TNTextView

import javax.inject.Inject

class FoodDetailFragment : BaseFragment(), FoodDetailView {

    /**
     * Set by the Dagger component built in onCreate, so it must not be read before then.
     */
    @Inject
    lateinit var presenter: FoodDetailPresenter

    override fun displayError(throwable: Throwable) {
        DialogHelper.internetAccessError(appCompatActivity, DialogHelper.errorCode(throwable))
    }

    /**
     * Injection happens here, before onCreateView, which already calls the presenter. The module
     * gets this fragment as the view and a non-null context, so the fragment must be attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerFoodDetailComponent.builder()
                .applicationComponent(ValsaTroApplication.component)
                .foodDetailModule(FoodDetailModule(this, context!!))
                .build()
                .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing FOOD_ID_API extra yields 0, which is sent on like any other id.
        val foodId = activity!!.intent.getLongExtra("FOOD_ID_API", 0)
        val foodDetailRequest = FoodDetailRequest(foodId)
        presenter.foodById(foodDetailRequest)
        return inflater.inflate(R.layout.fragment_food_detail, container, false)
    }

    override fun onDestroyView() {
        presenter.destroy()
        super.onDestroyView()
    }

    /**
     * Uses view!!, so it must only run after onCreateView has returned. Carbohydrate is computed
     * from the raw carbohydrate and fiber numbers, while the other labels take the mapper's
     * preformatted strings. The portion field reads measure[0], so the measure list cannot be
     * empty.
     */
    override fun setFood(food: FoodViewModel) {
        view!!.findViewById<TextView>(R.id.txtTotalCarbohydrate).text =
                Nutrients.HELPER.roundNutrients(food.carbohydrate, food.fiber).toString()
        view!!.findViewById<TextView>(R.id.txtTotalProtein).text =
                TNtextUtil.setTNText(food.proteinStr)
        view!!.findViewById<TextView>(R.id.txtTotalFat).text =
                TNtextUtil.setTNText(food.fatStr)
        view!!.findViewById<TextView>(R.id.txtTotalFiber).text =
                TNtextUtil.setTNText(food.fiberStr)
        view!!.findViewById<TextView>(R.id.txtTotalEnergy).text =
                TNtextUtil.setTNText(food.totalEnergy)
        view!!.findViewById<TextView>(R.id.txtHowToBurn).text =
                TNtextUtil.setTNText(food.howToBurn)
        view!!.findViewById<TextView>(R.id.txtExerciseReferenceWalk).text =
                TNtextUtil.setTNText(food.referenceWalk)
        view!!.findViewById<TextView>(R.id.txtExerciseReferenceRun).text =
                TNtextUtil.setTNText(food.referenceRun)
        view!!.findViewById<TextView>(R.id.txtExerciseReferenceBike).text =
                TNtextUtil.setTNText(food.referenceBike)
        view!!.findViewById<EditText>(R.id.foodLogAmountFraction).setText(
                TNtextUtil.setTNText(food.amountFraction)
        )
        view!!.findViewById<EditText>(R.id.foodLogAmountField).setText(
                TNtextUtil.setTNText(food.amountStr)
        )
        view!!.findViewById<EditText>(R.id.foodLogPortionField).setText(
                TNtextUtil.setTNText(food.measure[0].description)
        )
        view!!.findViewById<TNTextView>(R.id.foodNtMsg).text =
                TNtextUtil.setTNText(food.energyRecomendation)
    }
}
