/*
 * Dialog helpers on material-dialogs. SafeMaterialDialog gives a dialog only for an activity that
 * is neither finishing nor destroyed. Every other helper goes through it, so on a dead or missing
 * screen they show nothing. showDefault applies the shared corner radius before the caller's
 * settings. SafeBottomSheetDialog fills a wrap-content bottom sheet from a MoreBottomSheet.
 * handleErrorMessage shows the error dialog with its OK, retry and cancel choices.
 */
package br.com.quarenex.app_components.extensions

import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import br.com.quarenex.app_components.R
import br.com.quarenex.app_components.models.MoreBottomSheet
import br.com.quarenex.router.Router
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView

/** A dialog on [activity], or null when there is no live activity to show it on. */
fun SafeMaterialDialog(activity: Activity?, behavior: DialogBehavior = ModalDialog): MaterialDialog? =
    activity?.takeUnless { it.isFinishing || it.isDestroyed }?.let { MaterialDialog(it, behavior) }

/**
 * On the JVM this overload takes the same parameters as the Fragment extension below, so it needs
 * its own JVM name.
 */
@JvmName("SafeMaterialDialogOf")
fun SafeMaterialDialog(fragment: Fragment?, behavior: DialogBehavior = ModalDialog): MaterialDialog? =
    SafeMaterialDialog(fragment?.activity, behavior)

/**
 * Null when the fragment has no activity or that activity is going away.
 */
fun Fragment.SafeMaterialDialog(behavior: DialogBehavior = ModalDialog): MaterialDialog? =
    SafeMaterialDialog(activity, behavior)

fun MaterialDialog.showDefault(func: MaterialDialog.() -> Unit): MaterialDialog = show {
    // Set before func, so the caller's block can still change the radius.
    cornerRadius(8f)
    func()
}

/** A bottom sheet listing [menu]'s items; a tap opens the item's route. */
fun SafeBottomSheetDialog(activity: FragmentActivity?, menu: MoreBottomSheet): MaterialDialog? {
    // Returns null, with nothing inflated, when the activity can't host a dialog.
    val dialog = SafeMaterialDialog(activity, BottomSheet(LayoutMode.WRAP_CONTENT)) ?: return null
    val view = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_sheet, null)
    view.findViewById<TextView>(R.id.bottomSheetTitle).apply {
        text = menu.title
        visible(!menu.title.isNullOrEmpty())
    }
    val container = view.findViewById<LinearLayout>(R.id.containerMore)
    menu.items.forEach { item ->
        val row = LayoutInflater.from(activity).inflate(R.layout.item_more, container, false)
        row.findViewById<AppCompatTextView>(R.id.textItemMore).text = item.title
        row.findViewById<ImageView>(R.id.imageItemMore).load(item.imageUrl)
        row.findViewById<android.view.View>(R.id.cardItemMore).setOnClickListener {
            // The sheet closes before the route opens.
            dialog.dismiss()
            // Items without a route only close the sheet.
            item.route?.let { Router.route(activity, it) }
        }
        container.addView(row)
    }
    // customView hands back the dialog unshown; the caller still has to show it.
    return dialog.customView(view = view)
}

/**
 * The error dialog: the message, a retry button when there is something to retry, and cancel.
 * The retry action comes under any of the names callers give it.
 */
fun Activity.handleErrorMessage(
    errorMessage: String?,
    cancelable: Boolean = true,
    onCancel: (() -> Unit)? = null,
    retryAction: (() -> Unit)? = null,
    buttonAction: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null
) {
    // Loading is switched off even when no dialog can be shown.
    showLoading(false)
    // When several are given, onRetry wins, then retryAction, then buttonAction. For example,
    // retryAction = a with buttonAction = b runs a.
    val retry = onRetry ?: retryAction ?: buttonAction
    val cancel = onCancel
    SafeMaterialDialog(this)?.showDefault {
        title(R.string.base_error_title)
        message(text = errorMessage ?: getString(R.string.base_error_default))
        cancelable(cancelable)
        // With no retry, the positive button is a plain OK that only closes the dialog.
        if (retry != null) positiveButton(R.string.base_retry) { retry() } else positiveButton(android.R.string.ok)
        // Cancel appears only next to retry or when onCancel is set, so an OK-only dialog gets no
        // second button.
        if (retry != null || cancel != null) negativeButton(R.string.cancel) { cancel?.invoke() }
        // Cancelling by back or an outside touch, when cancelable, runs onCancel just as the
        // cancel button does.
        setOnCancelListener { cancel?.invoke() }
    }
}

fun Fragment.handleErrorMessage(
    errorMessage: String?,
    cancelable: Boolean = true,
    onCancel: (() -> Unit)? = null,
    retryAction: (() -> Unit)? = null,
    buttonAction: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null
) {
    // Does nothing when the fragment has no activity.
    activity?.handleErrorMessage(errorMessage, cancelable, onCancel, retryAction, buttonAction, onRetry)
}

/**
 * Exposes only retry and cancel, passed on as onRetry and onCancel.
 */
fun Activity.handleError(
    errorMessage: String?,
    cancelable: Boolean = true,
    onRetry: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null
) = handleErrorMessage(errorMessage, cancelable, onCancel = onCancel, onRetry = onRetry)
