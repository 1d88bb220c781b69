/*
 * Debug screen for resetting or replacing the API host, toggling Debug.chatAnim and restarting the
 * app. Each button writes to the shared Host or Debug state first and then redraws the screen from
 * that state.
 */
package br.com.quarenex.base_api.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import br.com.quarenex.base_api.Debug
import br.com.quarenex.base_api.Host
import br.com.quarenex.base_api.R
import com.jakewharton.processphoenix.ProcessPhoenix

class ChangeHostActivity : Activity() {

    /**
     * Reads the values back from Host and Debug, so the screen shows what was stored rather than
     * what was typed.
     */
    private fun updateScreen() {
        findViewById<SwitchCompat>(R.id.switchChatAnim).isChecked = Debug.chatAnim
        findViewById<AppCompatTextView>(R.id.textCurrentHost).text = Host.getUrl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_host)
        findViewById<Button>(R.id.buttonResetHost).setOnClickListener {
            Host.clear()
            updateScreen()
        }
        findViewById<Button>(R.id.buttonSetNewHost).setOnClickListener {
            Host.setUrl(findViewById<AppCompatEditText>(R.id.editTextHost).text.toString())
            updateScreen()
        }
        findViewById<Button>(R.id.buttonReloadApp).setOnClickListener {
            // Restarts the app process, so state loaded at startup is built again; finish closes
            // this screen.
            ProcessPhoenix.triggerRebirth(this)
            finish()
        }
        findViewById<SwitchCompat>(R.id.switchChatAnim).setOnClickListener {
            Debug.chatAnim = !Debug.chatAnim
            updateScreen()
        }
        updateScreen()
    }

}
