package br.com.valsatro.app.mvp.presentation.recipe_detail

import android.os.Bundle

import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.presentation.common.ui.BaseActivity

/**
 * Hosts RecipeDetailFragment, which reads the recipe, date, meal and food log from this activity's
 * intent.
 */
class RecipeDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_detail)
    }

    // The fragment's toolbar shows the up arrow; it closes the screen.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
