package br.com.quarenex.diary

import android.os.Bundle
import br.com.quarenex.app_components.base.BaseCdiActivity

/**
 * One day of the program (the route's "day"), with a back arrow: DiaryProgramFragment in its layout.
 */
class DayActivity : BaseCdiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day)
    }
}
