/*
 * Shows PoliticalAgreementFragment full screen and passes a back press on to the
 * PoliticalAgreement callback, if one is set.
 */
package br.com.peldatec.politicalagreement

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts PoliticalAgreementFragment; back leaves the screen and tells the callback.
 */
class PoliticalAgreementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PoliticalAgreementFragment())
                .commit()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        PoliticalAgreement.shouldOpenPoliticalAgreement?.onBackPressed()
    }
}
