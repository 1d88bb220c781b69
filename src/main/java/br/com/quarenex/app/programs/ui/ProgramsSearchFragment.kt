/*
 * Shows a searchable list of program items loaded through ProgramSearchViewModel, with a
 * horizontal row of tag filters above it. When the view is created, typing in the toolbar and
 * tapping a tag both call applyFilter, and loading of the search result starts. On success the
 * full item list is kept in originalList and shown as is. After that, each change rebuilds
 * filteredItems from originalList, first by the text input and then by the selected tags, and
 * sends the result to the list adapter and the empty-state label. Errors show a message whose
 * retry asks again with a forced reload.
 */
package br.com.quarenex.app.programs.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.quarenex.app.programs.R
import br.com.quarenex.app.programs.di.ProgramsInjector
import br.com.quarenex.app.programs.view_model.ProgramSearchViewModel
import br.com.quarenex.app.programs.view_model.ProgramsViewModelFactory
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.setupSearchToolbar
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.unaccent
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.events.Events
import br.com.quarenex.router.Router
import br.com.quarenex.app.programs_data.models.ProgramCategoryItem
import br.com.quarenex.app.programs_data.models.ProgramSearchResult
import kotlinx.android.synthetic.main.fragment_program_search.*
import java.util.Locale
import javax.inject.Inject

class ProgramsSearchFragment : BaseCdiFragment() {

  @Inject lateinit var factory: ProgramsViewModelFactory

  private lateinit var searchAdapter: SearchAdapter
  private lateinit var filterAdapter: FilterAdapter

  lateinit var viewModel: ProgramSearchViewModel

  /**
   * Stays null until the first successful load, so filtering before then gives an empty list.
   */
  private var originalList: List<ProgramCategoryItem>? = null
  private var filteredItems = mutableListOf<ProgramCategoryItem>()
  /**
   * Titles of the selected tags; a tap adds a title or removes it, so a title never appears twice.
   */
  private var tags = mutableListOf<String>()
  private var searchInput  = ""

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Injection has to run before the next line reads factory.
    ProgramsInjector.component.inject(this)
    viewModel = ViewModelProvider(this, factory).get(ProgramSearchViewModel::class.java)

    searchAdapter = SearchAdapter(requireContext())
    filterAdapter = FilterAdapter(requireContext())
    return inflater.inflate(R.layout.fragment_program_search, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupSearchToolbar(
        { activity?.onBackPressed() },
        {
          searchInput = it
          applyFilter()
        }
    )

    Events.sendAnalytics("programs_search_screen_opened")

    recyclerSearchResult.layoutManager = LinearLayoutManager(requireContext())
    recyclerSearchResult.adapter = searchAdapter

    recyclerSearchFilter.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    recyclerSearchFilter.adapter = filterAdapter

    getProgramSearch(false)

    searchAdapter.setOnItemClick { route ->
      Router.route(requireActivity(), route, null, false)
    }

    filterAdapter.setOnItemClick { tag ->
      if (tags.contains(tag.title)) {
        tags.remove(tag.title)
      } else {
        tags.add(tag.title)
      }
      applyFilter()
    }
  }

  private fun applyFilter() {
    // filterByInput only appends, so without this clear each filter pass would pile onto the
    // results of the last one.
    filteredItems.clear()
    filterByInput()
    filterByTags()

    Events.sendAnalytics("programs_search_search", hashMapOf(
        "input" to searchInput,
        "tags" to tags.toString(),
    ))

    // A snapshot is passed so the next clear() does not change the list the adapter holds.
    searchAdapter.updateList(filteredItems.toList())
    textSearchEmptyState.visible(filteredItems.isEmpty())
  }

  private fun filterByInput() {
    // The input is lowercased, passed through unaccent, and stripped to letters and digits; for
    // example "Ab-1 " becomes "ab1". An empty input matches every item whose converted text is not
    // null.
    val input = searchInput
        .lowercase(Locale.getDefault())
        .unaccent()
        ?.filter { it.isLetterOrDigit() }
        .orEmpty()

    originalList?.forEach {
      // Each item is matched by a substring test on its toString() after unaccent. An item whose
      // converted text is null is skipped.
      val item = it.toString().unaccent()

      if (item?.contains(input) == true)
        filteredItems.add(it)
    }
  }

  // Keeps only the items that contain every selected tag
  private fun filterByTags() {
    val itemsToRemove = mutableListOf<ProgramCategoryItem>()

    filteredItems.forEach {
      var count = 0

      // Each tag is a substring test on the string form of the item's tags. For example, with
      // selected tags ["A","B"] and an item whose tags string holds only "A", count ends at 1.
      tags.forEach { tag ->
        if (it.tags.toString().contains(tag)) {
          count += 1
        }
      }

      // In that example 2 > 1, so the item is removed.
      if (tags.size > count)
        itemsToRemove.add(it)
    }
    // Items are collected first and removed afterwards, because removing inside forEach would
    // throw ConcurrentModificationException.
    filteredItems.removeAll(itemsToRemove)

    searchAdapter.updateList(filteredItems.toList())
    textSearchEmptyState.visible(filteredItems.isEmpty())
  }

  /**
   * Each call attaches a new observer, tied to the view lifecycle, to the LiveData that is
   * returned. Retries pass true.
   */
  private fun getProgramSearch(forceReaload: Boolean) =
      viewModel.getProgramSearch(forceReaload)
          .observe(viewLifecycleOwner, observeProgramSearch())

  private fun handleSuccess(resource: ProgramSearchResult) {
    showLoading(loading = false)

    resource.filters?.also {
      filterAdapter.updateList(it)
    }

    resource.items?.also {
      searchAdapter.updateList(it)
    }
    originalList = resource.items
    // A mutable copy is kept, so clearing filteredItems later leaves originalList as it is.
    filteredItems = resource.items?.toMutableList() ?: mutableListOf()

    textSearchEmptyState.visible(resource.items.isNullOrEmpty())
  }

  private fun observeProgramSearch(): Observer<CdiResource<ProgramSearchResult>> {
    return Observer { res ->
      when (res.status) {
        Status.LOADING -> showLoading(loading = true)
        Status.SUCCESS -> {
          res.data?.let {
            handleSuccess(it)
          } ?: run {
            handleErrorMessage(
                errorMessage = res.getErrorMessage(requireContext()),
                onRetry = { getProgramSearch(true) })
          }
        }
        Status.ERROR -> {
          handleErrorMessage(
              errorMessage = res.getErrorMessage(requireContext()),
              onRetry = { getProgramSearch(true) })
        }
        else -> {}
      }
    }
  }
}
