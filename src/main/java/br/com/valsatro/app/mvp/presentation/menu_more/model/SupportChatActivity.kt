package br.com.valsatro.app.mvp.presentation.menu_more.model

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.valsatro.app.material.screens.ChatFragment

/**
 * Customer support (route "client_support"): the support chat web page of ChatFragment.
 */
class SupportChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ChatFragment()).commit()
        }
    }
}
