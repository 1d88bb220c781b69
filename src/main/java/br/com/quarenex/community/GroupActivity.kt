/*
 * Displays a running text log of string results from the group view model. onCreate injects
 * dependencies, builds the view model through the factory and observes the LiveData returned by
 * open(). Each success or error result is appended to textGroupResult. onDestroy hands teardown to
 * the view model's destroy().
 */
package br.com.quarenex.community

import android.os.Bundle

import androidx.lifecycle.Observer

import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.community.di.CommunityInjector
import br.com.quarenex.community.view_model.CommunityViewModelFactory
import br.com.quarenex.community.view_model.GroupViewModel

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_group.*

class GroupActivity : BaseCdiActivity() {

    lateinit var viewModel: GroupViewModel

    @Inject
    lateinit var viewModelFactory: CommunityViewModelFactory

    // Appends to the existing text instead of replacing it, so the log grows with each result. For
    // example, successes "a" then "b" give "a  b". Loading and other statuses are ignored.
    private fun observeSocket() = Observer<CdiResource<String>> {
        when (it.status) {
            Status.SUCCESS -> {
                textGroupResult.text = StringBuilder().append(textGroupResult.text).append("  ").append(it.data)
            }
            Status.ERROR -> {
                textGroupResult.text = StringBuilder().append(textGroupResult.text).append(it.getErrorMessage(this))
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group)

        CommunityInjector.getComponent().inject(this)
        viewModel = viewModelFactory.create(GroupViewModel::class.java)
        // The observer is bound to this activity's lifecycle, so it only gets updates while the
        // activity is active.
        viewModel.open().observe(this, observeSocket())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super, once per activity destruction, so that the view model's open
        // resources are released.
        viewModel.destroy()
    }
}
