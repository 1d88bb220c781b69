/*
 * Hosts the program search screen; it only sets its layout after the base class's creation.
 */
package br.com.quarenex.app.programs.ui

import android.os.Bundle
import br.com.quarenex.app.programs.R
import br.com.quarenex.app_components.base.BaseCdiActivity

class ProgramsSearchActivity: BaseCdiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programs_search)
    }
}
