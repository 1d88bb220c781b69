/*
 * A Robolectric test of TNDialogSelect. It builds the dialog with three items, checks the title
 * and the second row, then taps that row. The listener must get position 1 exactly once. Only that
 * row then shows its check mark, and the dialog is closed.
 */
package br.com.valsatro.app.view.dialog

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import br.com.valsatro.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TNDialogSelectTest {

    @Test
    fun tappingARowMarksItNotifiesTheListenerAndCloses() {
        val dialog = TNDialogSelect<String>(ApplicationProvider.getApplicationContext(), R.string.app_name,
                arrayOf("Café da manhã", "Almoço", "Jantar"))
        val picked = mutableListOf<Int>()
        // Asserting inside the callback checks that positionSelected is already updated when the
        // listener runs.
        dialog.setOnItemSelectedListener { d, position -> picked += position; assertEquals(position, d.positionSelected) }
        dialog.show()

        // The title comes from R.string.app_name, so this expects that string's value.
        assertEquals("Valsatro", dialog.findViewById<TextView>(R.id.dialog_select_title).text.toString())
        val list = dialog.findViewById<ListView>(R.id.dialog_select_list)
        // Builds the row straight from the adapter, with no layout pass.
        val row = list.adapter.getView(1, null, list)
        assertEquals("Almoço", row.findViewById<TextView>(R.id.dialog_select_item_txt).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.dialog_select_item_check).visibility)

        row.performClick()
        // Runs work posted to the main looper, such as the dismissal, before the checks.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(1), picked)
        // Fresh getView calls read the adapter's current selection, not the earlier row.
        assertEquals(View.VISIBLE, list.adapter.getView(1, null, list).findViewById<View>(R.id.dialog_select_item_check).visibility)
        assertEquals(View.GONE, list.adapter.getView(0, null, list).findViewById<View>(R.id.dialog_select_item_check).visibility)
        assertFalse(dialog.isShowing)
    }
}
