/*
 * Hosts the day-meals screen by inflating its layout after the base activity's own onCreate has
 * run.
 */
package br.com.quarenex.eating.ui.day

import android.os.Bundle

import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.eating.R

class DayMealsActivity : BaseCdiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_meals)
    }
}
