/*
 * Shows the detail of one fasting protocol. onCreate builds a presenter that loads the data on an
 * IO thread and posts the result back on the main thread. The presenter then calls
 * displayProtocolDetail, which fills in the tips or sales arguments, the toolbar, the week
 * periods, the description and the gradient colors. An intent extra decides whether loading shows
 * the animated overlay or the plain progress bar. onResume and the choice button branch on
 * subscription state, so the layout's edit text must be captured in onCreate before the first
 * onResume can overwrite it.
 */
package br.com.valsatro.app.fasting.activity

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.event.BusEvent
import br.com.valsatro.app.fasting.adapter.FastingProtocolWeekPeriodAdapter
import br.com.valsatro.app.fasting.adapter.FastingTipsAdapter
import br.com.valsatro.app.fasting.api.FastingProtocolApi
import br.com.valsatro.app.fasting.model.FastingPeriods
import br.com.valsatro.app.fasting.model.TipsList
import br.com.valsatro.app.fasting.model.UserPeriod
import br.com.valsatro.app.fasting.presenter.ProtocolDetailPresenter
import br.com.valsatro.app.fasting.repository.FastingHomeRepository
import br.com.valsatro.app.fasting.view.ProtocolDetailView
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.util.BillingManager
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.LocaleChangeHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_protocol_detail.*

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

@SuppressLint("Registered")
class ProtocolDetailActivity : AppCompatActivity(), ProtocolDetailView {

    /**
     * Assigned in bindPresenter during onCreate; using it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ProtocolDetailPresenter

    /**
     * The layout's original editProtocol text, saved before onResume may replace it with the
     * non-subscriber string, so it can be restored when the user is a subscriber on a later
     * resume.
     */
    private var editProtocolLayoutText: CharSequence? = null

    companion object {

        /**
         * Read back by getProtocolId, which parses this string as a Long.
         */
        const val PROTOCOL_ID = "protocol_id"
        private const val PROTOCOL_NAME = "protocol_name"
        private const val ANIMATION = "animation"

        /**
         * The id is passed as a String, so a non-numeric id only fails later, when getProtocolId
         * calls toLong and throws NumberFormatException.
         */
        fun open(context: Context, protocolName: String, protocolId: String) {
            val i = Intent(context, ProtocolDetailActivity::class.java)
            i.putExtra(PROTOCOL_ID, protocolId)
            i.putExtra(PROTOCOL_NAME, protocolName)
            context.startActivity(i)
        }

        /**
         * Puts no protocol id, so getProtocolId returns 0 for this entry point; hasAnim selects
         * the animated loading overlay instead of the plain progress bar.
         */
        fun openMyProtocolDetail(context: Context, hasAnim: Boolean = false) {
            val i = Intent(context, ProtocolDetailActivity::class.java)
            i.putExtra(ANIMATION, hasAnim)
            context.startActivity(i)
        }

    }

    /**
     * Presenter work runs on Schedulers.io(), and its view callbacks are delivered on the Android
     * main thread.
     */
    private fun bindPresenter() {
        presenter = ProtocolDetailPresenter(
            ThreadExecutor(Schedulers.io()),

            PostThreadExecutor(AndroidSchedulers.mainThread()),
            this,
            FastingHomeRepository(FastingProtocolApi())
        )
    }

    /**
     * Errors are not shown here. They are posted on the default EventBus as an error code with the
     * dialog event name, and whichever subscriber handles that event shows the dialog.
     */
    override fun displayApiError(throwable: Throwable) {
        EventBus.getDefault()
            .post(
                BusEvent(
                    DialogHelper.Static.errorCode(throwable),
                    ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME
                )
            )
    }

    override fun displayCustomLoading() {
        //no implementation
    }

    /**
     * Only the default progress bar is hidden here; the animated overlay hides itself when its
     * animation ends.
     */
    override fun displayProtocolDetail(fastingProtocolDetail: UserPeriod) {

        setBtnChangeProtocol(fastingProtocolDetail)

        // The title and the list always come from the same source: the tip list for subscribers,
        // the sales arguments otherwise.
        if (BillingManager.userIsSubscriber()) {
            setTipList(fastingProtocolDetail.tipList.tipList)
            tipsTitle.text = fastingProtocolDetail.tipList.title
        } else {
            tipsTitle.text = fastingProtocolDetail.salesArguments.title
            setTipList(fastingProtocolDetail.salesArguments.tipList)
        }

        setupToolbar(fastingProtocolDetail.title)

        // With no periods, the week recycler never gets an adapter and stays empty.
        if (fastingProtocolDetail.defaultPeriods.size > 0)
            displayWeekPeriods(fastingProtocolDetail.defaultPeriods)

        // A null description leaves whatever text the layout already has.
        if (fastingProtocolDetail.description != null)
            txtProtocolDetail.text = fastingProtocolDetail.description

        defaultProtocolProgress.visibility = View.GONE

        setBackgroundColor(fastingProtocolDetail)

    }

    /**
     * Each call creates and attaches a fresh adapter, so a repeated call replaces the previous
     * list instead of appending to it.
     */
    private fun displayWeekPeriods(defaultPeriods: ArrayList<FastingPeriods>) {
        val mAdapter = FastingProtocolWeekPeriodAdapter()
        initWeekRecycler(mAdapter)
        mAdapter.setListView(defaultPeriods, this)
    }

    private fun displayProtocolList(tipList: ArrayList<TipsList>) {
        val mAdapter = FastingTipsAdapter()
        initTipsRecycler(mAdapter)
        mAdapter.setListView(tipList, this)
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(fastingDetailToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        fastingDetailTitleToolbar.text = title
    }

    /**
     * An empty list hides the whole tips section and attaches no adapter.
     */
    private fun setTipList(tipList: ArrayList<TipsList>) {
        if (tipList.size > 0) {
            layoutTips.visibility = View.VISIBLE
            displayProtocolList(tipList)
        } else {
            layoutTips.visibility = View.GONE
        }
    }

    /**
     * Both colors must be present, otherwise no colors change. Color.parseColor throws
     * IllegalArgumentException for a malformed color string. The gradient runs top to bottom from
     * bgColor1 to bgColor2, with a 48-pixel corner radius.
     */
    private fun setBackgroundColor(fastingProtocolDetail: UserPeriod) {
        if (fastingProtocolDetail.bgColor1 != null && fastingProtocolDetail.bgColor2 != null) {

            val bgColors = IntArray(2)
            bgColors[0] = Color.parseColor(fastingProtocolDetail.bgColor1)
            bgColors[1] = Color.parseColor(fastingProtocolDetail.bgColor2)
            val radius: Float = 48f

            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgColors)
            gradientDrawable.cornerRadius = radius

            layoutProgressWeekBackground.setBackgroundDrawable(gradientDrawable)

            fastingDetailToolbar.setBackgroundColor(Color.parseColor(fastingProtocolDetail.bgColor1))

            viewBgTop.setBackgroundColor(Color.parseColor(fastingProtocolDetail.bgColor1))

            // statusBarColor exists only from API 21, and the window draws it only when
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.parseColor(fastingProtocolDetail.bgColor1)
            }

        }

    }

    @SuppressLint("WrongConstant")
    fun initWeekRecycler(adapter: FastingProtocolWeekPeriodAdapter) {
        // Horizontal list; nested scrolling is turned off so this recycler does not take part in
        // an enclosing scrolling parent's scroll.
        val layoutManager: LinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerWeekProgress.isNestedScrollingEnabled = false
        recyclerWeekProgress.layoutManager = layoutManager
        recyclerWeekProgress.adapter = adapter
        recyclerWeekProgress.setHasFixedSize(false)
    }

    @SuppressLint("WrongConstant")
    fun initTipsRecycler(tipsAdapter: FastingTipsAdapter) {
        val layoutManager: LinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerTips.layoutManager = layoutManager
        recyclerTips.adapter = tipsAdapter
        recyclerTips.setHasFixedSize(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol_detail)
        // Must run after setContentView and before the first onResume.
        editProtocolLayoutText = editProtocol.text

        bindPresenter()

        if (getExtraAnim())
            setAnimationToLoading()
        else
            defaultAnim()

        // The presenter must already be bound here, because this call leads back to
        // displayProtocolDetail or displayApiError.
        presenter.getProtocolDetail()

    }

    /**
     * A missing extra gives 0, as with openMyProtocolDetail; a non-numeric string throws.
     */
    override fun getProtocolId(): Long = intent.getStringExtra(PROTOCOL_ID)?.toLong() ?: 0

    private fun getExtraAnim(): Boolean{
        return intent.getBooleanExtra(ANIMATION, false)
    }

    private fun defaultAnim() {
        defaultProtocolProgress.visibility = View.VISIBLE
    }

    /**
     * The overlay is hidden by onAnimationEnd. Meanwhile the label is advanced twice, at 3000 ms
     * and 6500 ms after start, and each update is skipped if the activity is already finishing.
     */
    override fun setAnimationToLoading() {
        startProtocolProgress.visibility = View.VISIBLE

        startProtocolFastingAnimation.playAnimation()

        startProtocolFastingAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                Timber.d("onAnimationRepeat")
            }

            override fun onAnimationEnd(animation: Animator?) {
                startProtocolProgress.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
                Timber.d("onAnimationCancel")
            }

            override fun onAnimationStart(animation: Animator?) {
                Timber.d("onAnimationStart")
            }

        })

        // Advance the loading message while the animation plays
        Handler().postDelayed({
            // The Handler is bound to the looper of the thread that created it, the main thread
            // here, so runOnUiThread runs its block immediately.
            if (!isFinishing)
                runOnUiThread {
                    txtloadingProgress.text = getString(R.string.protocol_progress_label_2)
                }
        }, 3000)

        Handler().postDelayed({
            if (!isFinishing)
                runOnUiThread {
                    txtloadingProgress.text = getString(R.string.protocol_progress_label_3)
                }
        }, 6500)

    }

    /**
     * Runs on every resume, so returning from the subscribe flow re-evaluates subscription state.
     * Setting the click listener again replaces the earlier one.
     */
    override fun onResume() {
        super.onResume()

        if (BillingManager.userIsSubscriber()) {
            btnChoiceFasting.text = getString(R.string.access_protocol)
            editProtocol.text = editProtocolLayoutText
            editProtocol.visibility = View.VISIBLE
            editProtocol.setOnClickListener {
                Analytics.customEvent("protocol_fasting_edit")
                RouTN.route(this, "onboarding/fasting_protocol_edit")
            }
        } else {
            btnChoiceFasting.text = getString(R.string.sell_point_buton)
            // Non-subscribers get this text; subscribers get the layout's original text.
            editProtocol.text = getString(R.string.no_protocol_click)
            editProtocol.visibility = View.VISIBLE
            editProtocol.setOnClickListener {
                RouTN.route(this, "fasting")
                Analytics.customEvent("protocol_fasting_no_protocol")
            }
        }

        Analytics.customEvent("protocol_fasting_view")

    }

    /**
     * Wraps the base context with the app locale before any resources are resolved; a null context
     * is passed through unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(if (null != newBase) LocaleChangeHelper.setLocale(newBase) else newBase)
    }

    /**
     * The listener keeps the loaded detail. Subscription is checked at click time, not when the
     * detail was shown.
     */
    private fun setBtnChangeProtocol(fastingProtocolDetail: UserPeriod) {
        btnChoiceFasting.setOnClickListener {

            Analytics.customEvent("fasting_info_start_clicked")

            if (BillingManager.userIsSubscriber()) {

                // A subscriber can only start a protocol that has periods; otherwise a long toast
                // explains why and nothing changes.
                if (fastingProtocolDetail.defaultPeriods.size > 0) {
                    Analytics.customEvent("protocol_fasting_begin")
                    changeProtocol(fastingProtocolDetail)
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.protocol_with_out_period),
                        Toast.LENGTH_LONG
                    ).show()
                }

            } else {

                Analytics.customEvent("protocol_fasting_begin_block")

                // The subscribe route receives a purchase origin tag and a web view URL made of
                // the root_url resource followed by "/subscription/fasting".
                val bundle = Bundle().apply {
                    putString("PLG_PURCHASE_ORIGIN", "fasting_access_click")
                    putString(
                        "webViewUrl",
                        resources.getString(R.string.root_url) + "/subscription/fasting"
                    )
                }
                RouTN.route(this, "subscribe", bundle)

            }
        }
    }

    /**
     * The route to the fasting screen follows the presenter call directly and does not wait on any
     * callback from it.
     */
    override fun changeProtocol(fastingProtocolDetail: UserPeriod) {
        presenter.setProtocolToUser()
        RouTN.route(this, "fasting")
    }

    /**
     * The up arrow enabled in setupToolbar arrives as android.R.id.home and just finishes this
     * activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
