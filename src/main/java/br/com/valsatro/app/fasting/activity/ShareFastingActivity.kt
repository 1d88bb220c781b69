/*
 * Shows a finished fasting period as a colored card, lets the user move its start or end time, and
 * then shares a picture of the card, saves the fasting with a meal post, or erases it. The start
 * and end come in as intent extras written by open(). onCreate copies them into startMillis and
 * endMillis. Every label, eight-hour check, goal comparison and save request is then derived from
 * those two fields. onResume rebuilds a bitmap of the card and rebinds the share and save buttons
 * so that they use that bitmap, which is why both time pickers call onResume after an edit. Server
 * work goes through ShareFastinglPresenter, and the ShareFastingView overrides at the end route to
 * another screen or post an error event.
 */
package br.com.valsatro.app.fasting.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.event.BusEvent
import br.com.valsatro.app.fasting.api.FastingProtocolApi
import br.com.valsatro.app.fasting.model.CurrentFastingResponse
import br.com.valsatro.app.fasting.model.SaveFastingRequest
import br.com.valsatro.app.fasting.presenter.ShareFastinglPresenter
import br.com.valsatro.app.fasting.repository.FastingHomeRepository
import br.com.valsatro.app.fasting.utils.FastingPeriodShared
import br.com.valsatro.app.fasting.utils.FastingStartUtil
import br.com.valsatro.app.fasting.utils.FastingUtils
import br.com.valsatro.app.fasting.view.ShareFastingView
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.material.screens.diary.MealLogDetail
import br.com.valsatro.app.model.MealLog
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.consts.LevelVisibility
import br.com.valsatro.app.model.consts.Meal
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.util.BillingManager
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.LocaleChangeHelper
import br.com.valsatro.app.util.PhotoManagerUtil
import br.com.valsatro.app.util.SafeMaterialDialog
import br.com.valsatro.app.util.WaterMark
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.datetime.dateTimePicker
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_share_fasting.*
import org.greenrobot.eventbus.EventBus

/**
 * Suppresses the lint warning about an activity missing from the manifest. The screen is normally
 * started through the companion's open().
 */
@SuppressLint("Registered")
class ShareFastingActivity : AppCompatActivity(), ShareFastingView {

    companion object {

        private const val EIGHT_HOURS = 8 * 60 * 60 * 1000 // 8 horas em milisegundos.

        /**
         * Extra keys written by open() and read back by the getters and by the startMillis and
         * endMillis setters.
         */
        private const val START_MILLIS = "start_millis"
        private const val END_MILLIS = "end_millis"
        private const val PROTOCOL_TITLE = "protocol_title"
        private const val GOAL = "goal"
        private const val FASTING_NUMBER = "fasting_number"
        private const val FASTING_COLOR = "fasting_color"

        /**
         * fastingTime is stored as the end timestamp in milliseconds, not as a duration. protocol
         * becomes the goal that the save and tracking code compare against elapsed minutes.
         * cardColor is later given to Color.parseColor.
         */
        fun open(
            context: Context,
            startTime: Long,
            fastingTime: Long,
            title: String = "",
            protocol: Int,
            completedFasting: Int = 0,
            cardColor: String = "#FF7769"
        ) {
            val intent = Intent(context, ShareFastingActivity::class.java)
            intent.putExtra(START_MILLIS, startTime)
            intent.putExtra(END_MILLIS, fastingTime)
            intent.putExtra(PROTOCOL_TITLE, title)
            intent.putExtra(GOAL, protocol)
            intent.putExtra(FASTING_NUMBER, completedFasting)
            intent.putExtra(FASTING_COLOR, cardColor)

            context.startActivity(intent)
        }
    }

    // region acesso a variaveis

    private fun getGoal(): Int {
        // With the default 0, a non-negative duration never falls below the goal, so the fasting
        // counts as completed.
        return intent.getIntExtra(GOAL, 0)
    }

    private fun getFastingColor(): String {
        // The elvis operator keeps the result non-null when the extra is missing.
        return intent.getStringExtra(FASTING_COLOR) ?: ""
    }

    /**
     * Returned as text. setShareLayout compares it with "0" and parses it back with toInt() to
     * choose the singular or plural label.
     */
    private fun getFastingNumber(): String {
        return intent.getIntExtra(FASTING_NUMBER, 0).toString()
    }

    private fun getProtocolTitle(): String {
        return intent.getStringExtra(PROTOCOL_TITLE) ?: ""
    }

    // endregion

    private lateinit var presenter: ShareFastinglPresenter

    //Valores <= 0 usam o valor recebido no intent
    private var startMillis: Long = 0L
        set(value) {
            // A value of 0 or less reloads the start from the intent extra. onCreate assigns 0 to
            // load it, and only a positive picker value replaces it.
            if(value <= 0) {
                field = intent.getLongExtra(START_MILLIS, 0L)
            } else {
                field = value
            }
        }

    private var endMillis: Long = 0L
        set(value) {
            if(value <= 0) {
                // Same rule as the start setter: a value of 0 or less falls back to the END_MILLIS
                // extra, so assigning 0 loads the intent value.
                field = intent.getLongExtra(END_MILLIS, 0)
            } else {
                field = value
            }
        }

    //Calcula os minutos a partir dos milisegundos
    private val minFromMillis
        get() = (endMillis - startMillis) / 1000 / 60

    //Calcula os minutos
    private val minutesInFasting
        get() = ((endMillis / 1000 - startMillis / 1000) / 60).toInt()

    /**
     * Wraps the base context with the chosen locale before it is attached, so getString and
     * layouts resolve in that language. A null context is passed on unchanged.
     */
    open override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let { LocaleChangeHelper.setLocale(it) })
    }

    /**
     * Order matters here. The presenter must exist before any click can reach it, and the two zero
     * assignments must run before setTimeText and the layout setup, which read the loaded times.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_fasting)

        setupToolbar()
        bindPresenter()

        this.startMillis = 0L
        this.endMillis = 0L


        setTimeText(FastingUtils.getEndFastingDate(this, endMillis))

        setShareLayout()

        setBtnClick()

        // Gives the on-screen card rounded corners. onResume switches the radius to 0 only while
        // it captures the bitmap.
        setShareBackgroundColor(24F)

    }

    //Setta os botoes

    private fun setBtnClick() {
        // Seeds the picker with the current start, including any earlier edit.
        layoutStartTimeEdit.setOnClickListener { setMaterialCalendarStartTime(Calendar.getInstance(), startMillis) }
        layoutEndTimeEdit.setOnClickListener { setMaterialCalendarEndTime() }
        btnEraseFasting.setOnClickListener { eraseFastingDialog() }
    }

    override fun onResume() {
        super.onResume()
        // Square corners are used just for the capture so the shared image has no transparent
        // rounded edges. The 24 radius is restored at 194.
        setShareBackgroundColor(0F)

        bgShareLayout.isDrawingCacheEnabled = true
        // UNSPECIFIED specs let the card take its natural size, and layout at 190 places it at
        // that size before the drawing cache is built.
        bgShareLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        bgShareLayout.layout(0, 0, bgShareLayout.measuredWidth, bgShareLayout.measuredHeight)
        bgShareLayout.buildDrawingCache(true)

        // Copies the cache into a separate bitmap that the click lambdas below capture.
        val snapshot = Bitmap.createBitmap(bgShareLayout.drawingCache)
        setShareBackgroundColor(24F)

        // Listeners are reassigned on each onResume, so they always close over the newest snapshot
        // and times.
        btnShare.setOnClickListener {
            // EIGHT_HOURS is 28,800,000 ms. A 7h59 fasting shows the error dialog, while exactly
            // 8h passes.
            if(endMillis - startMillis < EIGHT_HOURS){
                SafeMaterialDialog(this)
                        ?.title(text = getString(R.string.fasting_oops))
                        ?.message(R.string.fasting_oops_text)
                        ?.positiveButton {
                            it.dismiss()
                        }?.onCancel {
                            it.dismiss()
                        }?.show()
            } else {
                Analytics.customEvent("protocol_fasting_share")
                // Despite its name, this call writes the snapshot to a file and opens the share
                // sheet.
                isExternalStorageWritable(snapshot)
            }
        }

        btnSaveFasting.setOnClickListener {
            if(endMillis - startMillis < EIGHT_HOURS){
                SafeMaterialDialog(this)
                        ?.title(text = getString(R.string.fasting_oops))
                        ?.message(R.string.fasting_oops_text)
                        ?.positiveButton {
                            it.dismiss()
                        }?.onCancel {
                            it.dismiss()
                        }?.show()
            } else if (getGoal() > minFromMillis.toInt()) {
                SafeMaterialDialog(this)
                        ?.title(text = getString(R.string.end_fasting_new))
                        ?.message(R.string.fasting_finish_detail)
                        ?.positiveButton(text = getString(R.string.yes)) {
                            // Turns the end and start milliseconds into Calendars, which shareOnTN
                            // converts to instants for the save request.
                            val dateSave = Calendar.getInstance()
                            val dateStarted = Calendar.getInstance()
                            dateSave.timeInMillis = endMillis
                            dateStarted.timeInMillis = startMillis
                            shareOnTN(snapshot, dateSave, dateStarted)
                            tracking()
                        }
                        ?.negativeButton(text = getString(R.string.no)) {
                            it.dismiss()
                        }
                        ?.onCancel {
                            it.dismiss()
                        }
                        ?.show()
            } else {
                val dateSave = Calendar.getInstance()
                val dateStarted = Calendar.getInstance()
                dateSave.timeInMillis = endMillis
                dateStarted.timeInMillis = startMillis
                shareOnTN(snapshot, dateSave, dateStarted)
                tracking()
            }
        }
    }

    // region bind presenter

    private fun bindPresenter() {
        // Work is run on the RxJava io scheduler and results are delivered on the Android main
        // thread.
        val mainExecutor = ThreadExecutor(Schedulers.io())
        val postExecutor = PostThreadExecutor(AndroidSchedulers.mainThread())
        val api = FastingProtocolApi()
        val repository = FastingHomeRepository(api)

        this.presenter = ShareFastinglPresenter(mainExecutor, postExecutor, this, repository)
    }

    // endregion

    //Setta as informacoes que aparecem na tela de compartilhamento
    private fun setShareLayout() {

        // The if expression sets visibility as a side effect. The title shows only when it is
        // non-empty and the user is a subscriber; otherwise the view is hidden and cleared.
        shareProtocolTitle.text = if(getProtocolTitle().isNotEmpty() && BillingManager.userIsSubscriber()) {
            shareProtocolTitle.visibility = View.VISIBLE
            getProtocolTitle()
        } else {
            shareProtocolTitle.visibility = View.GONE
            ""
        }

        // A count of 0 hides the whole count block.
        fastingNumberLabel.text = if (getFastingNumber() == "0") {
            fastingNumberLayout.visibility = View.GONE
            "0"
        } else {
            fastingNumberLayout.visibility = View.VISIBLE
            getFastingNumber()
        }

        // The plural string is used above 1, and the singular for 0 or 1.
        fastingNumberLabelText.text = if(getFastingNumber().toInt() > 1) {
            getString(R.string.fasting_completed)
        } else {
            getString(R.string.fasting_completed_single)
        }

    }

    private fun setShareBackgroundColor(radius: Float) {
        // The same color at both ends gives a solid fill. GradientDrawable is used here so the
        // corner radius can be set.
        val shareColor = intArrayOf(Color.parseColor(getFastingColor()), Color.parseColor(getFastingColor()))
        val gradientShare = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shareColor)
        gradientShare.cornerRadius = radius
        bgShareLayout.setBackgroundDrawable(gradientShare)
    }

    //Setando o inicio e o fim do jejum
    private fun setTimeText(endFastingDate: String) {
        // The start label is formatted here from startMillis, while the caller supplies the
        // already formatted end.
        txtStartDate.text = FastingUtils.getStartFastingDate(this, startMillis)
        txtEndDate.text = endFastingDate

        // Both labels receive the same elapsed seconds, for example 34,200 for 9h30. Only the
        // first call passes the extra "hour" argument.
        txtFastingCompletedTime.text = FastingUtils.formatTimeText((endMillis - startMillis) / 1000, this, "hour")
        txtFastingCompletedMinutes.text = FastingUtils.formatTimeText((endMillis - startMillis) / 1000, this)
    }

    //Dialog para editar hora de inicio
    private fun setMaterialCalendarStartTime(calDateCurrent: Calendar, startTime: Long) {
        val dialog = MaterialDialog(this)
        // Mutates the passed Calendar so the picker opens at the current start.
        calDateCurrent.timeInMillis = startTime
        dialog.dateTimePicker(null, null, calDateCurrent, false, true) { _, dateTime ->
            if(dateTime.timeInMillis > endMillis) {
                snackBar(getString(R.string.invalid_date_start))
            }else {
                Analytics.customEvent("protocol_fasting_start_time_edit")
                startMillis = dateTime.timeInMillis
                setTimeText(FastingUtils.getEndFastingDate(this, endMillis))
                // Called directly to recapture the card with the new times and rebind the buttons.
                onResume()
            }
        }
        dialog.show()
    }

    //Dialog para editar hora do fim
    private fun setMaterialCalendarEndTime() {
        val dialog = MaterialDialog(this)
        // The analytics event fires before validation, so rejected edits are counted too.
        dialog.dateTimePicker(null, null, null, false, true, true) { _, dateTime ->
            Analytics.customEvent("protocol_fasting_end_time_edit")

            // An end earlier than the start is rejected. An equal end is accepted.
            if (dateTime.timeInMillis < startMillis) {
                snackBar(getString(R.string.invalid_date_end))
            } else {
                endMillis = dateTime.timeInMillis
                setTimeText(FastingUtils.getEndFastingDate(this, endMillis))
                onResume()
            }
        }
        dialog.show()
    }

    private fun snackBar(message: String) {
        val lenght = Snackbar.LENGTH_LONG
        val snackbar = Snackbar.make(snackConstraintLayout, message, lenght)
        snackbar.show()
    }

    private fun tracking() {

        // Uses the same test as the save confirmation: minFromMillis truncates the millisecond
        // difference, so 59,900 ms counts as 0 minutes.
        if (getGoal() > minFromMillis.toInt()) {
            Analytics.customEvent("fasting_quit")
        } else {
            Analytics.customEvent("fasting_completed")
        }
    }

    //Setando compartilhamento
    private fun shareOnTN(snapshot: Bitmap, cal: Calendar, startedFasting: Calendar) {

        // Skips the dialog when the activity is already finishing, since a dialog cannot be shown
        // on a closing window.
        if (!this.isFinishing) {
            MaterialDialog(this)
                    .show {
                        customView(R.layout.share_fasting_dialog, null, true)
                        // Back and outside touches do not close the dialog, so it closes only when
                        // one of the three meal rows below is tapped.
                        cancelable(false)
                        val cView = this.getCustomView()
                        cView.findViewById<TextView>(R.id.breakfastShareFasting).setOnClickListener {
                            // The meal indices 0, 2 and 4 map to Meal values for breakfast, lunch
                            // and dinner. Each row posts the image, saves with minutesInFasting,
                            // then dismisses. minutesInFasting truncates to seconds first, so a
                            // start of 500 ms and an end of 60,400 ms give 1 minute here, while
                            // minFromMillis gives 0.
                            makePost(Date(endMillis), 0, this@ShareFastingActivity, this@ShareFastingActivity, FastingUtils.formatTime2((endMillis - startMillis) / 1000), "breakfast")
                            presenter.saveFasting(SaveFastingRequest(minutesInFasting, FastingPeriodShared.calendarToInstant(cal), FastingPeriodShared.calendarToInstant(startedFasting)))
                            this.dismiss()
                        }
                        cView.findViewById<TextView>(R.id.launchShareFasting).setOnClickListener {
                            makePost(Date(endMillis), 2, this@ShareFastingActivity, this@ShareFastingActivity, FastingUtils.formatTime2((endMillis - startMillis) / 1000), "lunch")
                            presenter.saveFasting(SaveFastingRequest(minutesInFasting, FastingPeriodShared.calendarToInstant(cal), FastingPeriodShared.calendarToInstant(startedFasting)))
                            this.dismiss()
                        }
                        cView.findViewById<TextView>(R.id.dinnerShareFasting).setOnClickListener {
                            makePost(Date(endMillis), 4, this@ShareFastingActivity, this@ShareFastingActivity, FastingUtils.formatTime2((endMillis - startMillis) / 1000), "dinner")
                            presenter.saveFasting(SaveFastingRequest(minutesInFasting, FastingPeriodShared.calendarToInstant(cal), FastingPeriodShared.calendarToInstant(startedFasting)))
                            this.dismiss()

                        }
                    }
        }
    }

    // region post e imagem

    fun getImageFile(dateString: String, mealIndex: Int): File? {
        // The image goes in internal storage under files/Fotos. The method returns null only when
        // that directory is missing and cannot be created.
        val appDirectoryName = ValsaTroApplication.context.filesDir.absolutePath + File.separator + "Fotos"
        val imageRoot = File(appDirectoryName)
        if (!imageRoot.exists() && !imageRoot.mkdirs()) {
            return null
        }
        // The file name is the date string, a dash and the meal index, so meal 2 gives
        // "<date>-2.jpg".
        val imageName = dateString + "-" + mealIndex
        return File(imageRoot.path + File.separator + imageName + ".jpg")
    }

    //Fazendo post
    private fun makePost(currentDate: Date, meal: Int, context: Context, activity: AppCompatActivity, fastingTime: String, mealName: String) {
        // Locale.US keeps the date digits ASCII whatever the app locale, so the file name and
        // upload id built from it agree.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val dateString = sdf.format(currentDate)
        // The meal log is looked up by the fasting's end date and the chosen meal.
        val mealLog = MealLog.getByDateAndMeal(currentDate, Meal.valueOf(meal))

        // A fixed drawable is scaled to 480x640 without filtering, then stamped with the formatted
        // duration.
        val newBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.finish_jejum), 480, 640, false)

        val bitmap = WaterMark.markFasting(context, newBitmap, fastingTime, this)

        // Save image
        PhotoManagerUtil.saveBitmapToFile(activity, bitmap, mealLog.imageFile!!.absoluteFile)
        // Marked public before the upload.
        mealLog.visibility = LevelVisibility.Public

        mealLog.uploadImage()

        val mealDetail = MealLogDetail()
        mealDetail.meal = meal
        mealDetail.visibility = 0

        // The id joins the profile id, date and meal. For example, profile 7 with meal 2 gives
        // "7-<date>-2.jpg", which matches the local file name apart from the profile prefix.
        val id = "${Profile.getProfile().id.toString()}-$dateString-$meal.jpg"
        val mImageFileLocation = getImageFile(dateString, meal)

        presenter.updatePicture(id, mImageFileLocation, mealDetail, dateString)
        PhotoManagerUtil.deleteTemporaryImageFile("")
    }

    // endregion

    //deletando o jejum atual
    private fun eraseFastingDialog() {
        // Yes asks the presenter to erase the fasting and logs the event. No has an empty handler,
        // so the dialog just closes.
        MaterialDialog(this).show {
            title(text = getString(R.string.erase_fasting))
            message(text = getString(R.string.erase_desc))
            positiveButton(text = getString(R.string.yes)) {
                presenter.eraseFasting()
                Analytics.customEvent("protocol_fasting_erase")
            }
            negativeButton(text = getString(R.string.no)) {}
        }
    }

    //adicionando eventos de analytics
    private fun eventFasting() {

        // Both branches send all_fasting_finish. A goal above the elapsed minutes adds quit, and
        // anything else adds completed.
        if (getGoal() > minFromMillis.toInt()) {
            Analytics.fastingEvents("all_fasting_finish")
            Analytics.fastingEvents("all_fasting_quit")
        } else {
            Analytics.fastingEvents("all_fasting_finish")
            Analytics.fastingEvents("all_fasting_completed")
        }
    }


    //Responsavel pelo Display api error, se necessario.
    override fun displayApiError(throwable: Throwable) {
        // The error is not shown here. Its code is posted on the default EventBus under the
        // application's dialog error event name, for whatever subscriber handles dialogs.
        val event = BusEvent(DialogHelper.errorCode(throwable), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME)
        EventBus.getDefault().post(event)
    }

    fun dpToPx(dp: Int): Int {
        // This scales by the display density. At density 2.0, 10 dp gives 20 px.
        return Math.round(dp * resources.displayMetrics.density)
    }

    override fun eraseFasting() {
        // Turns suggestion alarms back on and confirms the erase. It then routes subscribers to
        // the timer and everyone else to the diary, and closes this screen.
        FastingStartUtil.setSuggestionAlarms(true)
        Snackbar.make(snackConstraintLayout, getString(R.string.fasting_deleted), Snackbar.LENGTH_LONG).show()

        if (BillingManager.userIsSubscriber()) {
            RouTN.route(this, "fasting_timer")
        } else {
            RouTN.route(this, "diary")
        }

        finish()
    }

    override fun savedFasting(item: CurrentFastingResponse) {
        // Sends the finish analytics and re-enables suggestion alarms before leaving the screen.
        eventFasting()
        FastingStartUtil.setSuggestionAlarms(true)
        if (BillingManager.userIsSubscriber()) {
            // A subscriber whose next period has a non-null shouldStart goes to the history. Other
            // subscribers go to the fasting start onboarding, and non-subscribers go to the free
            // onboarding.
            if (item.nextFastingPeriod?.shouldStart != null) {
                RouTN.route(this, "fasting_history")
            } else {
                RouTN.route(this, "onboarding/fasting_start")
            }
        } else {
            RouTN.route(this, "onboarding/fasting_free")
        }
        finish()
    }

    override fun displayCustomLoading() {

    }

    /**
     * The toolbar's up arrow closes this screen. Other menu items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    //Setando o toolbar para voltar
    private fun setupToolbar() {
        setSupportActionBar(fastingShareToolbar)
        // The built-in title is hidden so that only the custom TextView's title shows.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        fastingShareTitleToolbar.text = getString(R.string.your_fasting)
    }

    //Se o armazenamento estiver montado, salva a imagem no cache e a compartilha
    private fun isExternalStorageWritable(snapshot: Bitmap): Boolean {
        // Continues only when the state is MEDIA_MOUNTED, even though the file goes to the app's
        // cacheDir. Once that check passes, the method returns true even if writing throws,
        // because both exceptions are caught and printed.
        val state = Environment.getExternalStorageState()
        return if (Environment.MEDIA_MOUNTED == state) {
            try {
                val file = File(cacheDir, "images")
                file.mkdirs()
                // A fixed name is used, so each share overwrites the previous image.
                val file2 = File(file, "shared_image.png")
                val out = FileOutputStream(file2)
                // PNG is lossless, so the quality value 90 has no effect on the output.
                snapshot.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.flush()
                out.close()
                // The authority string must match the one declared for the app's FileProvider to
                // turn the cache file into a content URI.
                val contentUri = FileProvider.getUriForFile(this, getString(R.string.provider_authorities), file2)
                share(contentUri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            true
        } else {
            false
        }
    }

    //compartilha a imagem pelo app
    private fun share(contentUri: Uri) {
        // The read-permission flag lets the receiving app open the content URI. The MIME type
        // limits the chooser to apps that accept PNG images.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = "image/png"
        startActivity(shareIntent)
    }

}
