package br.com.valsatro.app.mvp.presentation.suggestion.purchase_list

import android.os.Bundle

import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.presentation.common.ui.BaseActivity

/**
 * The shopping list of the suggested menus, shown by PurchaseListFragment.
 */
class PurchaseListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_list)
    }
}
