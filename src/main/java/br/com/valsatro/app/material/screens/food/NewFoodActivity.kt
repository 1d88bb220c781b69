/*
 * Shows the food list screen under its own toolbar and closes when the toolbar's up arrow is
 * tapped.
 */
package br.com.valsatro.app.material.screens.food

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import br.com.valsatro.app.R
import kotlinx.android.synthetic.main.activity_new_food.*

/**
 * Hosts NewFoodListFragment, which reads the date (PARAM_DATE) and meal (PARAM_MEAL) of this
 * activity's intent.
 */
class NewFoodActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_food)
        setSupportActionBar(newFoodToolbar)
        // On re-creation the fragment manager restores the earlier fragment. Adding one only on a
        // first start keeps a single list in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.newFoodContainer, NewFoodListFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
