/*
 * State flows through two fields. diets, filled by the list call, maps list positions to plan ids.
 * selected, filled by each detail call, is what the select button sends. Every call goes through
 * request, and all subscriptions sit in one CompositeDisposable that is cleared in onDestroy.
 */
package br.com.valsatro.app.mvp.dietplan.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.data.network.api.BaseApi
import br.com.valsatro.app.mvp.dietplan.adapter.DietAdvantagesAdapter
import br.com.valsatro.app.mvp.dietplan.model.DietPlanDetailApiModel
import br.com.valsatro.app.mvp.dietplan.model.DietRequest
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.TNtextUtil

import com.tech.fit.diet_plan.service.DietPlanService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_diet_plan.*

/**
 * The diet plans of the backend (routes "diet" and "diet/carbo"): tapping one shows what it is and
 * its advantages, and its button makes it the user's diet.
 */
class DietActivity : AppCompatActivity() {

    // Built as a field initializer, so the Retrofit service exists before onCreate and one is
    // created per activity instance.
    private val service = BaseApi().build().create(DietPlanService::class.java)
    private val disposables = CompositeDisposable()
    private val advantagesAdapter = DietAdvantagesAdapter()
    private var diets: List<DietPlanDetailApiModel> = ArrayList()
    private var selected: DietPlanDetailApiModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diet_plan)

        val toolbar = findViewById<Toolbar>(R.id.defaultToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.findViewById<TextView>(R.id.centerTitleToolbar).text = getString(R.string.diet_plans)

        recyclerDietAdvantages.layoutManager = LinearLayoutManager(this)
        recyclerDietAdvantages.adapter = advantagesAdapter
        // Positions index diets directly; this holds because the adapter is built from that same
        // list, in the same order.
        dietPlanList.setOnItemClickListener { _, _, position, _ -> showDiet(diets[position].id) }
        // Sends the id of the last detail that arrived, which need not be the last one tapped if
        // two detail calls overlap. Before any detail loads, the tap does nothing.
        btnSelectDiet.setOnClickListener { selected?.let { setDiet(it.id) } }

        request(service.retrieveDietList()) { response ->
            diets = response.diets
            // Null names become empty strings, so every plan keeps its own row and position.
            dietPlanList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, diets.map { it.name.orEmpty() })
        }
    }

    // Each tap starts a new request. Earlier ones keep running, and their results still overwrite
    // the panel when they arrive.
    private fun showDiet(dietId: Long) = request(service.retrieveDietDetails(dietId)) { response ->
        selected = response.diet
        txtDietName.text = response.diet.name
        txtDietDescription.text = TNtextUtil.setTNText(response.diet.description)
        advantagesAdapter.setListView(response.diet.advantages)
        dietDetailLayout.visibility = View.VISIBLE
    }

    private fun setDiet(dietId: Long) = request(service.setDiet(DietRequest(dietId))) { diet ->
        Toast.makeText(this, "${getString(R.string.diet_changed_msg)} ${diet.name.orEmpty()}", Toast.LENGTH_LONG).show()
        // The screen closes only after the server accepts the diet; on failure the dialog shows
        // and the screen stays open.
        finish()
    }

    /**
     * Shows the spinner while the call runs; a failure shows the network error dialog.
     */
    private fun <T> request(single: Single<T>, onSuccess: (T) -> Unit) {
        dietProgress.visibility = View.VISIBLE
        // The call runs on the io scheduler and every callback on the main thread, so onSuccess
        // may touch views. Disposal also triggers doFinally, which hides the spinner.
        disposables.add(single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { dietProgress.visibility = View.GONE }
            .subscribe({ onSuccess(it) }, { DialogHelper.internetAccessError(this, DialogHelper.errorCode(it)) }))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // clear disposes pending calls so no callback reaches destroyed views, and it leaves the
        // container reusable.
        disposables.clear()
        super.onDestroy()
    }
}
