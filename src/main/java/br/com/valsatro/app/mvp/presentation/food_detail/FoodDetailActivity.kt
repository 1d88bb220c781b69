/*
 * Screen container that only inflates activity_food_detail; its intent carries the FOOD_ID_API
 * extra that FoodDetailFragment reads.
 */
package br.com.valsatro.app.mvp.presentation.food_detail

import android.os.Bundle

import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.presentation.common.ui.BaseActivity

class FoodDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_detail)
    }
}
