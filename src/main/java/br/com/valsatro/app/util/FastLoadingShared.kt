package br.com.valsatro.app.util

import android.content.Context
import android.widget.Toast
import br.com.valsatro.app.R

/**
 * Fast login: a hidden switch (five taps on the version in About) that makes the login chat show
 * its messages at once, without the typing animation, until the app is closed.
 */
class FastLoadingShared {

    companion object Static {
        var fastingLogin = false
            private set

        fun enableFastLogin(context: Context) {
            fastingLogin = true
            Toast.makeText(context, R.string.fast_login_enabled, Toast.LENGTH_SHORT).show()
        }
    }
}
