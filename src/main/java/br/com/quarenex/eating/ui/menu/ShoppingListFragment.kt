/*
 * Shows a shopping list that a view model loads, and lets the user share it as plain text.
 * onCreateView injects the factory and creates the adapter and view model, so it must run before
 * onViewCreated. onViewCreated then wires the recycler and toolbar, builds the options bottom
 * sheet and requests the list. The observer sends loading, success and error states to the UI.
 * Success stores the result in a field, which the export action later reads and flattens into text
 * for the system share chooser.
 */
package br.com.quarenex.eating.ui.menu

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.SafeMaterialDialog
import br.com.quarenex.app_components.extensions.getQueryParameters
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.extensions.showError
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.eating.R
import br.com.quarenex.eating.di.EatingInjector
import br.com.quarenex.eating.view_model.ShoppingListViewModel
import br.com.quarenex.eating.view_model.ViewModelFactoryEating
import br.com.quarenex.eating_data.model.ShoppingListResult
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import javax.inject.Inject

class ShoppingListFragment : BaseCdiFragment() {

    lateinit var adapter: ShoppingListAdapter
    lateinit var shoppingListViewModel: ShoppingListViewModel
    private var bottomSheet: MaterialDialog? = null
    /**
     * Holds the last successful result for exporting. It stays null until the first success, and
     * in that case the export shares only the heading line.
     */
    private var result: ShoppingListResult? = null

    @Inject
    lateinit var vmFactory: ViewModelFactoryEating

    /**
     * Builds the text by appending pieces. It starts with the heading, then adds a separator and
     * the title for each category that has a title. For each item it adds a dashed separator, then
     * title and quantity on their own lines, with options after a blank line; null parts are
     * skipped. Example: category "Fruit" with item "Apple", quantity "2" appends
     * "\n\n\n--------------\nFruit\n--------------\nApple \n2 ".
     */
    private fun exportShoppingList() {
        var shoppingListExport = "${resources.getString(R.string.shopping_list)}\n"
        result?.categories?.forEach { shoppingListCategory ->
            if (shoppingListCategory.title != null) {
                shoppingListExport += "\n\n\n--------------" + "\n${shoppingListCategory.title}"
            }
            shoppingListCategory.items?.forEach { shoppingListItem ->
                shoppingListExport += "\n--------------"
                shoppingListItem.title?.run {
                    shoppingListExport += "\n$this "
                }
                shoppingListItem.quantity?.run {
                    shoppingListExport += "\n$this "
                }
                shoppingListItem.options?.run {
                    shoppingListExport += "\n\n$this "
                }
            }
        }
        val shareTextIntent = Intent()
        shareTextIntent.action = Intent.ACTION_SEND
        shareTextIntent.putExtra(Intent.EXTRA_TEXT, shoppingListExport)
        shareTextIntent.type = "text/plain"
        // The chooser gets a null title, so the user picks the target app from the system picker.
        startActivity(Intent.createChooser(shareTextIntent, null))
    }

    private fun getShoppingList(forceReload: Boolean = false) {
        // Passes forceReload and the query parameters to the view model. It then registers the
        // observer on the returned LiveData with the view lifecycle owner, so observation stops
        // when the view is destroyed.
        shoppingListViewModel.getShoppingList(forceReload, getQueryParameters())
            .observe(viewLifecycleOwner, observeShoppingList())
    }

    private fun handleError(errorMessage: String) {
        // Both retry callbacks force a reload rather than reusing the earlier request.
        showError(true, errorMessage) { getShoppingList(true) }
        handleErrorMessage(errorMessage) { getShoppingList(true) }
    }

    private fun handleSuccess(result: ShoppingListResult) {
        showLoading(false)
        this.result = result
        requireView().apply {
            findViewById<TextView>(R.id.textPeriodShopping).text = result.date
            findViewById<TextView>(R.id.textTitleShopping).text = result.title
            // The description is parsed as HTML in legacy mode; a null description sets the text
            // to null.
            findViewById<TextView>(R.id.textDescriptionShopping).text =
                result.description?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
        }

        // Null categories leave the adapter's current list in place rather than clearing it.
        result.categories?.let { adapter.updateList(it) }

        // Each header view is hidden when its field is null, so missing date, title or description
        // leave no empty gaps.
        requireView().apply {
            findViewById<View>(R.id.textPeriodShopping).visible(result.date != null)
            findViewById<View>(R.id.textTitleShopping).visible(result.title != null)
            findViewById<View>(R.id.textDescriptionShopping).visible(result.description != null)
        }
    }

    /**
     * Decides whether the toolbar gets a back action.
     */
    private fun isFromShoppingListActivity() = activity is ShoppingListActivity

    private fun mountBottomSheet() {
        val view = layoutInflater.inflate(
            R.layout.layout_bottom_sheet,
            null
        )
        val containerMore =
            view.findViewById<LinearLayout>(R.id.containerMore)
        val title = view.findViewById<TextView>(R.id.bottomSheetTitle)
        title.visible(false)
        // Each label/action pair becomes one row in containerMore; the row's icon is hidden and a
        // tap on its card runs the paired action.
        arrayListOf(
            resources.getString(R.string.export_shopping_list) to {
                exportShoppingList()
            }
        ).forEach {
            containerMore.apply {
                addView(layoutInflater.inflate(R.layout.item_more, null).apply {
                    findViewById<AppCompatTextView>(R.id.textItemMore).text = it.first
                    findViewById<View>(R.id.imageItemMore).visible(false)
                    findViewById<View>(R.id.cardItemMore).setOnClickListener { _ ->
                        it.second()
                    }
                })
            }
        }
        // A safe call follows the dialog constructor. If it yields null, bottomSheet stays null
        // and the toolbar menu action does nothing.
        bottomSheet = SafeMaterialDialog(
            BottomSheet(LayoutMode.WRAP_CONTENT),
        )?.apply {
            customView(view = view)
        }
    }

    private fun observeShoppingList(): Observer<CdiResource<ShoppingListResult>> =
        Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    showLoading(true)
                }
                // A SUCCESS carrying no data is treated as an error, so the user still gets the
                // retry path.
                Status.SUCCESS -> {
                    resource.data?.let { shoppingListResult ->
                        handleSuccess(shoppingListResult)
                    } ?: kotlin.run {
                        handleError(resource.getErrorMessage(requireContext()))
                    }
                }
                Status.ERROR -> {
                    handleError(resource.getErrorMessage(requireContext()))
                }
                else -> {
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection must come before ViewModelProvider because vmFactory is lateinit and would
        // throw if read unset.
        EatingInjector.component.inject(this)
        adapter = ShoppingListAdapter(requireContext())
        // The view model is scoped to this fragment through the injected factory.
        shoppingListViewModel = ViewModelProvider(this, vmFactory).get(ShoppingListViewModel::class.java)
        return inflater.inflate(R.layout.fragment_shopping_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerShopping).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerShopping).adapter = adapter
        // The back action is passed only when hosted by ShoppingListActivity; otherwise null is
        // passed.
        setupDefaultToolbar(
            R.string.shopping_list,
            onBackPressed = if (isFromShoppingListActivity()) {
                {
                    activity?.onBackPressed()
                }
            } else null,
            onMenuAction = {
                bottomSheet?.show()
            },
            menuIcon = R.drawable.ic_options,
            titleGravity = Gravity.CENTER
        )
        // The menu lambda reads bottomSheet only when tapped, so building the sheet after the
        // toolbar setup still works.
        mountBottomSheet()
        // The first load passes forceReload as false; only the error retries force it.
        getShoppingList()
    }
}
