package br.com.valsatro.app.util

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import br.com.quarenex.app_components.extensions.SafeMaterialDialog as ModuleSafeMaterialDialog

/**
 * A dialog for [activity], or null when the activity is finishing or gone and can no longer show
 * one (a late network answer must not crash the app).
 */
fun SafeMaterialDialog(activity: Activity): MaterialDialog? = ModuleSafeMaterialDialog(activity)
