/*
 * Wraps an AlertDialog that lists meal titles as single choices. Set the title and the positive
 * action with the chained setters before calling show, because show reads them when it builds the
 * dialog. dismiss closes the last dialog shown, if any.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import br.com.valsatro.app.model.consts.Meal

/**
 * Picks one of the meals; the positive action runs with the picked meal in selectItem.
 */
class MealOptionsListDialog(
    private val context: Context,
    private val meals: List<Meal>,
    var selectItem: Meal?
) {
    private var title: String? = null
    private var posAction: () -> Unit = {}
    private var dialog: AlertDialog? = null

    fun setDialogTittle(title: String): MealOptionsListDialog = apply { this.title = title }

    fun setPosAction(action: () -> Unit): MealOptionsListDialog = apply { posAction = action }

    fun show() {
        // The choice is kept in a local variable until OK, so cancelling leaves selectItem
        // unchanged. If selectItem is not in meals, indexOf gives -1 and no row starts checked.
        var checked = selectItem
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(meals.map { it.title }.toTypedArray(), meals.indexOf(checked)) { _, which ->
                checked = meals[which]
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                selectItem = checked
                // Pressing OK without tapping a row keeps the starting selection, which may be
                // null.
                posAction()
            }
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
