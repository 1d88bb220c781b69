/*
 * Fills the shared toolbar layout for fragments and activities. Each public entry point picks a
 * root view and passes its arguments to mountDefaultToolbar, which finds the toolbar in that root
 * and sets the title, colours, back arrow, action icon and VIP button, returning null when there
 * is no toolbar. The fragment overloads accept alias parameters and use the first non-null one.
 * The tab and search variants mount the toolbar first, then add tabs or a text field.
 */
package br.com.quarenex.app_components.extensions

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import br.com.quarenex.app_components.R
import br.com.quarenex.app_components.models.ButtonVip
import br.com.quarenex.router.Router
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Fills the screen's default toolbar (layout_default_toolbar): centred title, colours, back arrow,
 * one action icon and the "PRO" button. A screen without that toolbar is left alone.
 */
private fun View?.mountDefaultToolbar(
    title: CharSequence?,
    @ColorRes toolbarColor: Int? = null,
    @ColorRes titleColor: Int? = null,
    gravity: Int? = null,
    onBack: (() -> Unit)? = null,
    @DrawableRes actionIcon: Int? = null,
    onAction: (() -> Unit)? = null,
    buttonVip: ButtonVip? = null
): Toolbar? {
    // A null receiver, a root without defaultToolbar, or a view with that id that is not a Toolbar
    // all return null, and nothing is changed.
    val toolbar = this?.findViewById<View>(R.id.defaultToolbar) as? Toolbar ?: return null
    val context = toolbar.context
    // Resolved once so the title and the back arrow share one colour; null keeps the layout's own
    // colour.
    val textColor = titleColor?.let { context.safeColor(it) }
    toolbarColor?.let { toolbar.setBackgroundColor(context.safeColor(it)) }
    // Gravity falls back to CENTER and is always ORed with CENTER_VERTICAL, so Gravity.START gives
    // START|CENTER_VERTICAL; it applies only when the title's params are FrameLayout params.
    toolbar.findViewById<TextView>(R.id.centerTitleToolbar)?.apply {
        text = title
        textColor?.let { setTextColor(it) }
        (layoutParams as? FrameLayout.LayoutParams)?.gravity = (gravity ?: Gravity.CENTER) or Gravity.CENTER_VERTICAL
    }
    if (onBack != null) {
        toolbar.navigationIcon = DrawerArrowDrawable(context).apply {
            // Progress 1 draws the arrow end of the drawable, not the three-line menu icon.
            progress = 1f
            textColor?.let { color = it }
        }
        toolbar.setNavigationOnClickListener { onBack() }
    } else {
        // Cleared explicitly so a toolbar set up earlier with a back action loses its arrow.
        toolbar.navigationIcon = null
    }
    toolbar.findViewById<ImageView>(R.id.rightImage)?.apply {
        // Shown only when both icon and action are given; the listener tolerates a null action.
        visible(actionIcon != null && onAction != null)
        actionIcon?.let { setImageResource(it) }
        setOnClickListener { onAction?.invoke() }
    }
    toolbar.findViewById<TextView>(R.id.buttonVipToolbar)?.apply {
        visible(buttonVip != null)
        text = buttonVip?.label
        setOnClickListener { buttonVip?.route?.let { Router.route(context, it) } }
    }
    return toolbar
}

/**
 * The fragment's own view is used when it contains the toolbar; otherwise the activity's content
 * view is searched, and a fragment with neither gives null.
 */
private fun Fragment.toolbarRoot(): View? = view?.takeIf { it.findViewById<View>(R.id.defaultToolbar) != null }
    ?: activity?.findViewById(android.R.id.content)

fun Fragment.setupDefaultToolbar(
    @StringRes r: Int? = null,
    backAction: (() -> Unit)? = null,
    @ColorRes toolbarColor: Int? = null,
    @ColorRes titleColor: Int? = null,
    gravity: Int? = null,
    buttonVip: ButtonVip? = null,
    @ColorRes statusBarForegroundColor: Int? = null,
    @StringRes titleRes: Int? = null,
    @StringRes title: Int? = null,
    onBackPressed: (() -> Unit)? = null,
    onMenuAction: (() -> Unit)? = null,
    @DrawableRes menuIcon: Int? = null,
    titleGravity: Int? = null
) {
    statusBarForegroundColor?.let { activity?.changeStatusBarColor(it) }
    // Aliases resolve left to right: r, then titleRes, then title; gravity before titleGravity;
    // backAction before onBackPressed.
    toolbarRoot().mountDefaultToolbar(
        (r ?: titleRes ?: title)?.let { getString(it) }, toolbarColor, titleColor, gravity ?: titleGravity,
        backAction ?: onBackPressed, menuIcon, onMenuAction, buttonVip
    )
}

fun Fragment.setupDefaultToolbar(
    title: String?,
    @DrawableRes toolbarIcon: Int? = null,
    @ColorRes toolbarColor: Int? = null,
    @ColorRes fontColor: Int? = null,
    onClickToolbarIcon: (() -> Unit)? = null
) {
    // No back action is passed, so this form always clears the navigation icon.
    toolbarRoot().mountDefaultToolbar(title, toolbarColor, fontColor, actionIcon = toolbarIcon, onAction = onClickToolbarIcon)
}

fun Activity.setupDefaultToolbar(
    @StringRes r: Int? = null,
    backAction: (() -> Unit)? = null,
    @ColorRes toolbarColor: Int? = null,
    @ColorRes titleColor: Int? = null,
    @ColorRes background: Int? = null,
    @ColorRes textColor: Int? = null,
    onNavigationClick: (() -> Unit)? = null
) {
    // toolbarColor wins over background and titleColor over textColor.
    findViewById<View>(android.R.id.content).mountDefaultToolbar(
        r?.let { getString(it) }, toolbarColor ?: background, titleColor ?: textColor, onBack = backAction ?: onNavigationClick
    )
}

/** The default toolbar with tabs (R.id.tablayout) over [viewPagerContainer]'s pages. */
fun Fragment.setupDefaultToolbarWithTab(
    titleString: String?,
    @ColorRes toolbarColorId: Int,
    viewPagerContainer: ViewPager2,
    @ColorRes titleColor: Int,
    tabLabels: List<Int>
) {
    toolbarRoot().mountDefaultToolbar(titleString, toolbarColorId, titleColor)
    // The tab layout is sought only in the fragment's own view; without it only the toolbar is
    // set.
    val tabLayout = view?.findViewById<TabLayout>(R.id.tablayout) ?: return
    tabLayout.setBackgroundColor(requireContext().safeColor(toolbarColorId))
    // The same colour is given for normal and selected text, so selected and unselected tabs share
    // one text colour.
    tabLayout.setTabTextColors(requireContext().safeColor(titleColor), requireContext().safeColor(titleColor))
    // A position past the end of tabLabels leaves that tab's text unset; attach() builds one tab
    // per adapter page.
    TabLayoutMediator(tabLayout, viewPagerContainer) { tab, position ->
        tabLabels.getOrNull(position)?.let { tab.setText(it) }
    }.attach()
}

/** Gives the tab's label the text appearance [style]. */
fun setTextStyleOnTab(tab: TabLayout.Tab, @StyleRes style: Int) {
    // Only the tab view's direct TextView children get the style; nested views are not searched.
    val tabView = tab.view
    (0 until tabView.childCount).map { tabView.getChildAt(it) }.filterIsInstance<TextView>()
        .forEach { TextViewCompat.setTextAppearance(it, style) }
}

/** The default toolbar with a search field: the back arrow and each change of the typed text. */
fun Fragment.setupSearchToolbar(onBack: () -> Unit, onTextChanged: (String) -> Unit) {
    // Mounted with no title and with a back arrow; without a toolbar, no field is added.
    val toolbar = toolbarRoot().mountDefaultToolbar(null, onBack = onBack) ?: return
    toolbar.addView(EditText(toolbar.context).apply {
        setSingleLine()
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit with the full current text, or an empty string when the text
            // is null.
            override fun afterTextChanged(s: Editable?) = onTextChanged(s?.toString().orEmpty())
        })
    }, Toolbar.LayoutParams(-1, -2))
}
