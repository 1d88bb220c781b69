/*
 * Opens the shopping list screen by setting activity_shopping_list as its layout once the base
 * activity's onCreate has run.
 */
package br.com.quarenex.eating.ui.menu

import android.os.Bundle
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.eating.R

class ShoppingListActivity : BaseCdiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_list)
    }
}
