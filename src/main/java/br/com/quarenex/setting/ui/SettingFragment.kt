/*
 * Shows one of several settings screens as a category list and handles logout and notification
 * switch changes from that list. The screen is picked from query parameters or the "screen"
 * argument. onCreateView injects dependencies and builds the view model; onViewCreated sets up the
 * toolbar, list and click callbacks, then loads settings. Each view model request returns a
 * CdiResource stream, and an observer maps LOADING, SUCCESS and ERROR to a spinner, adapter
 * updates or an error dialog with retry. Retries reuse the same arguments.
 */
package br.com.quarenex.setting.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.SafeMaterialDialog
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.queryParameters
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.extensions.showDefault
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.router.Router
import br.com.quarenex.setting.R
import br.com.quarenex.setting.di.SettingInjector
import br.com.quarenex.setting.view_model.SettingViewModel
import br.com.quarenex.setting.view_model.SettingViewModelFactory
import br.com.quarenex.setting_data.model.CustomBaseSettingItem
import br.com.quarenex.setting_data.model.CustomSettingResult
import com.afollestad.materialdialogs.MaterialDialog
import javax.inject.Inject

class SettingFragment : BaseCdiFragment() {

    /**
     * Filled in by the injector at the start of onCreateView, before the view model is built from
     * it.
     */
    @Inject
    lateinit var vmFactory: SettingViewModelFactory
        /**
         * Assigned in onCreateView, so every method that uses it must run after view creation.
         */
        internal lateinit var settingViewModel: SettingViewModel

    @Inject
    lateinit var adapter: SettingCategoryAdapter

    /**
     * The first matching branch wins, and both "setting" and "profile" map to the SETTING value.
     * For example, a request with both "profile" and "notifications" keys gets SETTING.
     */
    private fun getScreen() =
        when {
            isScreen("setting") -> SettingViewModel.SettingScreens.SETTING.value
            isScreen("profile") -> SettingViewModel.SettingScreens.SETTING.value
            isScreen("editProfile") -> SettingViewModel.SettingScreens.EDIT_PROFILE.value
            isScreen("notifications") -> SettingViewModel.SettingScreens.NOTIFICATION.value
            else -> SettingViewModel.SettingScreens.UNSUPPORTED.value
        }

    /**
     * Public entry point that forces a reload by passing true, while the first load in
     * onViewCreated passes false.
     */
    fun loadSettings() = initScreen(true)

    /**
     * Hides the spinner before leaving, routes to the logout destination and then closes the host
     * activity.
     */
    private fun handleLogoutSuccess() {
        showLoading(false)
        Router.route(activity, "logout")
        activity?.finish()
    }

    private fun initScreen(invalidate: Boolean) =
        settingViewModel
            .getSettings(invalidate, getScreen(), requireContext())
            .observe(viewLifecycleOwner, observeSetting())

    /**
     * Injection and view model creation happen here rather than in onAttach, so fields are ready
     * before onViewCreated runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        SettingInjector.component.inject(this)
        settingViewModel = ViewModelProvider(this, vmFactory).get(SettingViewModel::class.java)
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title uses the same screen keys as getScreen, but "profile" gets its own title even
        // though it loads SETTING data.
        setupDefaultToolbar(
            title = when {
                isScreen("setting") -> R.string.title_setting
                isScreen("profile") -> R.string.title_profile
                isScreen("editProfile") -> R.string.title_edit_profile
                isScreen("notifications") -> R.string.title_notification
                else -> R.string.title_setting
            }, onBackPressed = onBackButtonPressed(),
            toolbarColor = R.color.defaultToolbarColor,
            titleColor = R.color.defaultToolbarTitleColor
        )

        requireView().findViewById<RecyclerView>(R.id.recyclerCategorySetting).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerCategorySetting).adapter = adapter

        // The version label is shown only when a "setting" query parameter is present. For
        // example, opening through the "screen" argument alone hides it.
        if (queryParameters.containsKey("setting")) {
            requireView().findViewById<AppCompatTextView>(R.id.textVersionSetting).apply {
                text = "1.4.1 - 108"
                isVisible = true
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textVersionSetting).isVisible = false
        }

        // Any deep link containing "logout" anywhere in the string asks for confirmation first;
        // every other link is routed directly.
        adapter.setOnItemClick { deepLink ->
            if (deepLink.contains("logout")) {
                SafeMaterialDialog(requireActivity())?.showDefault {
                    title(R.string.logout)
                    message(R.string.are_you_shure_logout)
                    cancelable(true)
                    positiveButton(R.string.yes) {
                        logout()
                    }

                    negativeButton(R.string.cancel)
                }
            } else {
                Router.route(
                    requireActivity(),
                    deepLink
                )
            }
        }

        // Each switch change starts its own request, and the key and value are captured so an
        // error dialog can resend the same change.
        adapter.setSendNotification { key, value ->
            settingViewModel.sendNotificationValue(key, value, requireContext())
                .observe(viewLifecycleOwner, observeSwitchItemValue(key, value))
        }

        // Runs last so the adapter callbacks are in place before any data reaches the list.
        initScreen(false)
    }

    /**
     * Query parameters are checked before the "screen" argument, and either one is enough for a
     * match.
     */
    private fun isScreen(screen: String): Boolean {
        if (queryParameters.containsKey(screen)) return true
        if (arguments?.getString("screen") == screen) return true
        return false
    }

    internal fun logout() =
        settingViewModel
            .logout()
            .observe(viewLifecycleOwner, observeLogout())

    /**
     * A failed logout shows an error whose retry action runs logout again with a fresh observer.
     */
    private fun observeLogout(): Observer<CdiResource<Boolean>> =
        Observer { resource ->
            when (resource.status) {
                Status.LOADING -> showLoading(true)
                Status.SUCCESS -> handleLogoutSuccess()
                Status.ERROR ->
                    handleErrorMessage(resource.getErrorMessage(requireContext()), false) {
                        logout()
                    }

            }

        }

    private fun observeSetting(): Observer<CdiResource<CustomSettingResult>> =
        Observer { resource ->
            when (resource.status) {
                Status.LOADING -> showLoading(isLoading = true)
                Status.SUCCESS -> {
                    // A success without data is treated as an error. If data exists but has no
                    // categories, the list keeps its old items and only the spinner is hidden.
                    if (resource.data != null) {
                        resource.data?.categories?.let {
                            adapter.updateItems(it)
                        }
                        showLoading(isLoading = false)
                    } else {
                        showErrorDialog(resource.getErrorMessage(requireContext()))
                    }
                }
                Status.ERROR -> showErrorDialog(resource.getErrorMessage(requireContext()))
            }

        }

    internal fun observeSwitchItemValue(
        key: String,
        value: Boolean
    ): Observer<CdiResource<CustomBaseSettingItem>> = Observer { resource ->
        when (resource.status) {
            // While loading, any data already sent is applied at once, so the switch reflects the
            // pending value.
            Status.LOADING -> resource.data?.let { adapter.updateSwitchItem(it) }
            Status.SUCCESS -> {
                if (resource.data != null) {
                    adapter.updateSwitchItem(resource.data!!)
                } else {
                    showErrorDialog(resource.getErrorMessage(requireContext()))
                }
            }
            // The data from the failed resource is passed on so Cancel can restore the switch to
            // it.
            Status.ERROR -> showErrorDialogForNotification(
                resource.getErrorMessage(requireContext()),
                key,
                value,
                resource.data
            )
        }
    }

    /**
     * The back callback is returned only when there is no "screen" argument; otherwise the toolbar
     * gets null.
     */
    private fun onBackButtonPressed(): (() -> Unit)? {
        val onPressed: (() -> Unit) = {
            activity?.onBackPressed()
        }
        return if (arguments?.get("screen") == null) onPressed else null
    }

    private fun showErrorDialog(errorMessage: String) {
        // Retrying always invalidates, so the reload does not reuse the earlier result.
        handleErrorMessage(errorMessage) {
            settingViewModel.getSettings(true, getScreen(), requireContext())
                .observe(viewLifecycleOwner, observeSetting())
        }
    }

    private fun showErrorDialogForNotification(
        errorMessage: String,
        key: String,
        value: Boolean,
        dataOnError: CustomBaseSettingItem?
    ) =
        MaterialDialog(requireContext()).showDefault {
            title(R.string.error)
            message(text = errorMessage)
            cancelable(true)
            positiveButton(R.string.retry) {
                settingViewModel.sendNotificationValue(key, value, requireContext())
                    .observe(viewLifecycleOwner, observeSwitchItemValue(key, value))
            }

            // If the error carried no item, cancelling leaves the switch as it is.
            negativeButton(R.string.cancel) {
                if (dataOnError != null) {
                    adapter.updateSwitchItem(dataOnError)
                }
            }
        }
}
