/*
 * Optional fragment callbacks for reloading and for activity results, both doing nothing by
 * default.
 */
package br.com.quarenex.app_components.base

import android.content.Intent

interface BaseFragmentView {
    fun reload() {}
    fun onBaseActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
