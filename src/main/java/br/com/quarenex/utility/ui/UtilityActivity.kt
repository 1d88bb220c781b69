/*
 * A single-purpose activity that reads its query parameters in onCreate, picks one action (upload
 * image, share image, prompt, alert, confirm, share text or review), shows the matching dialog or
 * starts the matching intent, and then finishes itself. Prompt and confirm answers and picked
 * images go through UtilityViewModel, and the LiveData it returns is observed here. On success an
 * event is sent and the activity finishes; on error a retry/cancel prompt re-runs the same call.
 * The image path goes camera or gallery, then a UCrop crop onto the same cache file, then upload,
 * with pathPhotoManager carrying the file path through these steps. waitingForResult is raised
 * before any follow-up work so that dismissing the dialog does not finish the activity while that
 * work is pending.
 */
package br.com.quarenex.utility.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer

import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.extensions.changeStatusBarColor
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.openPlayStore
import br.com.quarenex.app_components.extensions.showDefault
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.SafeMaterialDialog
import br.com.quarenex.app_components.extensions.safeColor
import br.com.quarenex.app_components.extensions.safeString
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.events.Events
import br.com.quarenex.router.Router
import br.com.quarenex.utility.R
import br.com.quarenex.utility.di.UtilityInjector
import br.com.quarenex.utility.view_model.UtilityViewModel
import br.com.quarenex.utility.view_model.ViewModelFactoryApp

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.customview.customView
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import javax.inject.Inject

import timber.log.Timber

/**
 * queryParameters, inherited from BaseCdiActivity, is the only input; every key read here is
 * optional and is cast to String or CharSequence where it is used.
 */
class UtilityActivity : BaseCdiActivity() {

    /**
     * Created in onCreate from vmFactory after injection; the post and share methods read it, so
     * they must not run before onCreate has set it.
     */
    private lateinit var utilityViewModel: UtilityViewModel
    /**
     * Filled by UtilityInjector.component.inject in onCreate, which runs before vmFactory.create.
     */
    @Inject
    lateinit var vmFactory: ViewModelFactoryApp

    /**
     * Absolute path of the temporary image in cacheDir. It is set when the camera is launched or a
     * gallery image is copied, used as both crop source and destination, sent by sendImage, and
     * deleted after upload success or cancel.
     */
    private var pathPhotoManager: String? = null
    /**
     * Text typed in the prompt dialog, captured by the positive button; a retry from the error
     * dialog posts this same captured value again.
     */
    private var promptDialogInput: String? = null

    /**
     * Answer of the confirm dialog; it stays null until a button sets it, and postConfirmDialog
     * sends nothing while it is null.
     */
    var confirmDialogValue: Boolean? = null
    /**
     * Set to true once a dialog button starts follow-up work. The dismiss listeners check it, so
     * the activity finishes on a plain dismiss but not while a post or an image pick is still
     * pending.
     */
    var waitingForResult = false

    /**
     * Read once, on first use; an absent url key yields an empty string, which is passed to
     * getImageBitmapURI as is.
     */
    private val url by lazy { queryParameters["url"] as String? ?: "" }

    /**
     * The request codes only need to differ from each other and from UCrop.REQUEST_CROP, because
     * onActivityResult and onRequestPermissionsResult branch on them.
     */
    companion object {
        const val URL_PARAM = "urlParam"

        /**
         * Event names sent through Events.send when the matching server call succeeds.
         */
        private const val SUCCESS_DIALOG_CONFIRM = "successDialogConfirm"
        private const val SUCCESS_DIALOG_PROMPT = "successDialogPrompt"
        private const val SUCCESS_UPLOAD_IMAGE = "successUploadImage"

        private const val GET_FROM_CAMERA = 22222
        private const val GET_FROM_GALLERY = 22223
        private const val GET_FROM_CROPPER = 22224

        private const val MY_PERMISSIONS_CAMERA_REQUEST = 231
        private const val MY_PERMISSIONS_FILES_REQUEST = 232

        /**
         * Edge in pixels used for both the crop aspect ratio and the maximum result size, so a
         * cropped image is square and at most 1024 by 1024.
         */
        private const val IMAGE_SIZE = 1024
    }

    /**
     * Requests CAMERA only when it is missing, and the answer returns through
     * onRequestPermissionsResult under MY_PERMISSIONS_CAMERA_REQUEST; when it is already granted,
     * this goes straight on to the camera.
     */
    internal fun checkCameraPermissions() {
        if (getCameraHasNotPermission()) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA),
                MY_PERMISSIONS_CAMERA_REQUEST
            )
        } else {
            onCameraPermissionGranted()
        }
    }

    /**
     * On API 33 and above getFilesHasNotPermission is false, so this goes straight to the gallery
     * without a request.
     */
    internal fun checkFilesPermissions() {
        if (getFilesHasNotPermission()) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                MY_PERMISSIONS_FILES_REQUEST
            )
        } else {
            onFilesPermissionsGranted()
        }
    }

    /**
     * Creates a uniquely named .jpg in cacheDir and marks it writable for all users. An
     * IOException is rethrown unchecked; in the gallery path, the outer catch of onActivityResult
     * turns it into a toast.
     */
    @SuppressLint("SetWorldWritable")
    private fun createTemporaryImage(): File {
        try {
            val storageStateDirectory = cacheDir

            // The result of mkdirs is ignored; if the directory still cannot be used,
            // createTempFile throws an IOException.
            if (!storageStateDirectory.exists()) storageStateDirectory.mkdirs()

            val file = File.createTempFile(
                "cdicapture", ".jpg", storageStateDirectory
            )
            file.setWritable(true, false)

            return file
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Launches UCrop from one file path to another. Its result comes back to onActivityResult with
     * UCrop.REQUEST_CROP, which triggers sendImage. Callers pass the same path twice, so the
     * cropped image overwrites the source file.
     */
    private fun crop(
        activity: Activity, from: String,
        to: String, width: Int, height: Int
    ) {
        val options = UCrop.Options().apply {
            setHideBottomControls(false)
            // Quality 50 of 100 for the compressed output; withMaxResultSize also scales the
            // result down, so a large photo cropped square ends at 1024 by 1024.
            setCompressionQuality(50)
            // An empty title leaves the crop toolbar without text.
            setToolbarTitle("")
            setToolbarColor(safeColor(R.color.black))
            setStatusBarColor(safeColor(R.color.black))
            setToolbarWidgetColor(safeColor(R.color.white))
        }

        UCrop.of(
            Uri.fromFile(File(from)),
            Uri.fromFile(File(to))
        )
            .withAspectRatio(width.toFloat(), height.toFloat())
            .withMaxResultSize(width, height)
            .withOptions(options)
            .start(activity)
    }

    /**
     * Returns false when path is null or File.delete fails; no caller uses the result.
     */
    private fun deleteTemporaryImageFile(path: String?): Boolean {
        path?.let {
            val file = File(path)
            return file.delete()
        }

        return false
    }

    /**
     * True when CAMERA is not granted; it is checked again after the permission answer to choose
     * between the explanation dialog and the camera.
     */
    private fun getCameraHasNotPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED

    /**
     * Storage read permission is checked only below API 33; from TIRAMISU on this is false, so the
     * gallery opens without asking.
     */
    private fun getFilesHasNotPermission() =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED

    /**
     * Without camera permission, this only requests it, and the camera opens later from
     * onRequestPermissionsResult. Otherwise the camera app is asked to write the photo into a
     * fresh cache file, exposed through the FileProvider authority from
     * R.string.provider_authorities.
     */
    private fun getFromCamera() {
        if (getCameraHasNotPermission()) {
            checkCameraPermissions()
        } else {
            val file = createTemporaryImage()
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(
                    this,
                    getString(R.string.provider_authorities),
                    file
                )
            )
            startActivityForResult(intent, GET_FROM_CAMERA)
            // Stored right after launch, so the path is set before onActivityResult needs it for
            // the crop.
            pathPhotoManager = file.absolutePath
        }
    }

    /**
     * Uses ACTION_GET_CONTENT for any image type, wrapped in a chooser; the picked content URI
     * arrives in onActivityResult as data.data.
     */
    private fun getFromGallery() {
        if (getFilesHasNotPermission()) {
            checkFilesPermissions()
        } else {
            val intent = Intent().apply {
                type = "image/*"
                action = Intent.ACTION_GET_CONTENT
            }

            startActivityForResult(
                Intent.createChooser(
                    intent,
                    getString(R.string.select_an_image)
                ),
                GET_FROM_GALLERY
            )
        }
    }

    /**
     * The alert button text defaults to R.string.ok. The button and any dismiss both finish the
     * activity, and nothing is posted.
     */
    private fun mountAlertDialog() {
        val positiveButton =
            queryParameters["confirmButton"] as String? ?: getString(R.string.ok)

        // The ?. skips the whole setup when SafeMaterialDialog yields null.
        SafeMaterialDialog(this)?.apply {
            showDefault {
                title(text = queryParameters["title"] as String?)
                message(text = queryParameters["text"] as String?)
                cancelable(true)
                positiveButton(text = positiveButton) { finish() }
                setOnDismissListener { finish() }
            }
        }
    }

    /**
     * The yes and no texts can come from confirmButton and cancelButton. Each answer sets
     * confirmDialogValue and waitingForResult before postConfirmDialog, so the dismiss that
     * follows a click does not finish the activity while the post runs.
     */
    private fun mountConfirmDialog() {
        val positiveButton =
            queryParameters["confirmButton"] as String? ?: getString(R.string.yes)
        val negativeButton =
            queryParameters["cancelButton"] as String? ?: getString(R.string.no)

        SafeMaterialDialog(this)?.apply {
            showDefault {
                title(text = queryParameters["title"] as String?)
                message(text = queryParameters["text"] as String?)
                cancelable(true)
                // Finishes only on a plain dismiss such as back or an outside touch; after a
                // button, the pending post decides when to finish.
                setOnDismissListener {
                    if (!waitingForResult) {
                        finish()
                    }
                }
                positiveButton(text = positiveButton) {
                    confirmDialogValue = true
                    waitingForResult = true
                    postConfirmDialog()
                }
                negativeButton(text = negativeButton) {
                    // Any non-empty skipNegative makes the negative button send nothing;
                    // waitingForResult stays false, so a dismiss afterwards finishes the activity
                    // without a post.
                    val skip = queryParameters["skipNegative"] as CharSequence?

                    if (skip.isNullOrEmpty()) {
                        confirmDialogValue = false
                        waitingForResult = true
                        postConfirmDialog()
                    }
                }
            }
        }
    }

    /**
     * The type key selects the keyboard: email, number or decimal, while any other value, or none,
     * gives text with capitalised sentences. The buttons of the custom layout are wired here
     * rather than through the dialog API.
     */
    private fun mountPromptDialog() {
        val dialogType = queryParameters["type"]

        val input = when (dialogType) {
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "number" -> InputType.TYPE_CLASS_NUMBER
            "decimal" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }

        // Inflated without a parent because the dialog takes it in through customView.
        val view = layoutInflater.inflate(R.layout.layout_prompt_dialog, null)

        with(view) {
            findViewById<AppCompatTextView>(R.id.textTitlePromptDialog).text = queryParameters["title"] as String?
            findViewById<AppCompatTextView>(R.id.textDescriptionPromptDialog).text = queryParameters["text"] as String?
            findViewById<AppCompatEditText>(R.id.editTextDialog).inputType = input
            findViewById<AppCompatEditText>(R.id.editTextDialog).hint = queryParameters["hint"] as String?
            findViewById<AppCompatEditText>(R.id.editTextDialog).setText(queryParameters["prefill"] as CharSequence?)
            (queryParameters["prefill"] as String?)?.let {
                findViewById<AppCompatEditText>(R.id.editTextDialog).setSelection(it.length)
            }

            // Button texts are replaced only when these keys are present; otherwise the labels
            // from the layout stay.
            if (queryParameters["confirmButton"] != null) {
                view.findViewById<Button>(R.id.buttonPositivePromptDialog).text = queryParameters["confirmButton"] as String?
            }

            if (queryParameters["cancelButton"] != null) {
                view.findViewById<Button>(R.id.buttonNegativePromptDialog).text = queryParameters["cancelButton"] as String?
            }

            val editText = findViewById<AppCompatEditText>(R.id.editTextDialog)

            // Cancel finishes directly without posting anything.
            findViewById<Button>(R.id.buttonNegativePromptDialog).setOnClickListener {
                finish()
            }
            // Captures the text at click time and raises waitingForResult, so a later dismiss does
            // not finish the activity before the post completes.
            findViewById<Button>(R.id.buttonPositivePromptDialog).setOnClickListener {
                promptDialogInput = editText.text.toString()
                waitingForResult = true
                postPromptDialog()
            }
        }

        // cancelable lets back or an outside touch dismiss the dialog; that path finishes only
        // when no answer is pending.
        SafeMaterialDialog(this)?.apply {
            cancelable(true)
            customView(view = view)
            setOnDismissListener {
                if (!waitingForResult) {
                    finish()
                }
            }
            show()
        }
    }

    /**
     * A rating of 4 or more reveals the good-rating panel with its open-store buttons, and a lower
     * rating reveals the bad-rating panel; both stay hidden until the first change. Each button
     * sends its own analytics event and then finishes.
     */
    private fun mountReviewDialog() {
        val view = layoutInflater.inflate(R.layout.layout_utility_rate, null)
        val bar = view.findViewById<RatingBar>(R.id.ratingUtility)
        val positiveRatingLayout =
            view.findViewById<View>(R.id.layoutGoodRatingUtility)
        val negativeRatingLayout =
            view.findViewById<View>(R.id.layoutBadRatingUtility)
        val yesRating = view.findViewById<Button>(R.id.yesButtonRatingUtility)
        val noRating = view.findViewById<Button>(R.id.noButtonRatingUtility)
        val outButtonRating = view.findViewById<Button>(R.id.outButtonRatingUtility)

        positiveRatingLayout.visible(false)
        negativeRatingLayout.visible(false)

        bar.setOnRatingBarChangeListener { _, rating, _ ->
            if (rating >= 4.0f) {
                positiveRatingLayout.visible(true)
                negativeRatingLayout.visible(false)
            } else {
                positiveRatingLayout.visible(false)
                negativeRatingLayout.visible(true)
            }
        }
        yesRating.setOnClickListener {
            Events.sendAnalytics("review_open_play_store")
            openPlayStore()
            finish()
        }

        noRating.setOnClickListener {
            Events.sendAnalytics("review_refuse_open_play_store")
            finish()
        }

        outButtonRating.setOnClickListener {
            Events.sendAnalytics("review_low_rate")
            finish()
        }

        SafeMaterialDialog(this)?.showDefault {
            title(R.string.rating_dialog_title)
            customView(view = view)
            // Back or an outside touch finishes through onCancel; no dismiss listener is set on
            // this dialog.
            onCancel { finish() }
        }
    }

    /**
     * A bottom sheet with a camera row and a gallery row. Choosing a row raises waitingForResult
     * before the pick starts, so a later dismissal of the sheet does not finish the activity while
     * the pick, crop and upload run.
     */
    private fun mountUploadImageBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet, null)
        val bottomBarLayout = view.findViewById<LinearLayout>(R.id.containerMore)

        with(view) {
            findViewById<TextView>(R.id.bottomSheetTitle).text =
                safeString(R.string.select_an_image)
        }

        addRowToBottomBar(
            this,
            R.string.camera,
            R.drawable.ic_camera, {
                waitingForResult = true
                getFromCamera()
            }, bottomBarLayout
        )
        addRowToBottomBar(this,
            R.string.gallery,
            R.drawable.ic_gallery, {
                waitingForResult = true
                getFromGallery()
            }, bottomBarLayout
        )

        // WRAP_CONTENT sizes the sheet to the height of its rows.
        SafeMaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))?.apply {
            cancelable(true)
            cancelOnTouchOutside(true)
            setOnDismissListener {
                if (!waitingForResult) {
                    finish()
                }
            }
            customView(view = view)
            show()
        }
    }

    /**
     * Inflates one item_more row, fills its label and icon, and attaches the click to its card
     * view. Rows appear in call order, so camera comes before gallery.
     */
    private fun addRowToBottomBar(
        activity: UtilityActivity,
        @StringRes stringRes: Int,
        @DrawableRes drawableRes: Int,
        onClick: () -> Unit,
        layout: LinearLayout) {
        val moreView = activity.layoutInflater.inflate(R.layout.item_more, null)
        with(activity) {
            moreView.findViewById<AppCompatTextView>(R.id.textItemMore).text =
                resources.getString(stringRes)
            moreView.findViewById<ImageView>(R.id.imageItemMore).load(drawableRes)
            moreView.findViewById<View>(R.id.cardItemMore).setOnClickListener {
                onClick()
            }
            layout.addView(moreView)
        }
    }

    /**
     * On success this sends SUCCESS_DIALOG_CONFIRM and finishes in every branch. With nextRoute
     * absent, the ?. yields null rather than true, so the else branch runs, its let skips routing
     * and only finish happens; an empty value finishes directly; a non-empty one routes first. An
     * error shows a retry that calls postConfirmDialog again.
     */
    private fun observePostConfirmDialog(): Observer<CdiResource<BaseResponse>> {
        return Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    this.showLoading(true)
                }

                Status.SUCCESS -> {
                    Events.send(SUCCESS_DIALOG_CONFIRM, hashMapOf(), true)
                    this.showLoading(true)

                    if ((queryParameters["nextRoute"] as CharSequence?)?.isNullOrEmpty() == true) {
                        finish()
                    } else {
                        (queryParameters["nextRoute"] as String?)?.let { route ->
                            Router.route(this, route)
                        }

                        finish()
                    }
                }

                Status.ERROR -> {
                    showConfirmErrorDialog(resource.getErrorMessage(this))
                }

                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * There is no LOADING branch, so no indicator is shown for the prompt post. Success sends
     * SUCCESS_DIALOG_PROMPT and finishes; an error offers a retry of postPromptDialog with the
     * same captured text.
     */
    private fun observePostPromptDialog(): Observer<CdiResource<BaseResponse>> {
        return Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    Events.send(SUCCESS_DIALOG_PROMPT, hashMapOf(), true)
                    finish()
                }

                Status.ERROR -> {
                    showPromptErrorDialog(resource.getErrorMessage(this))
                }

                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * Success hides the loading indicator, deletes the temporary image, sends SUCCESS_UPLOAD_IMAGE
     * and finishes. An error keeps the file, so a retry can send it again.
     */
    private fun observeSendImageResult(): Observer<CdiResource<Boolean>> {
        return Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    this.showLoading(true)
                }

                Status.SUCCESS -> {
                    this.showLoading(false)
                    deleteTemporaryImageFile(pathPhotoManager)
                    Events.send(SUCCESS_UPLOAD_IMAGE, hashMapOf(), true)
                    finish()
                }

                Status.ERROR -> {
                    showSendImageErrorDialog(resource.getErrorMessage(this))
                }

                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * A SUCCESS without data is handled as a share error, using whatever message the resource
     * carries. With a URI, the share intent starts and the activity finishes.
     */
    private fun observeURI(): Observer<CdiResource<Uri>> {
        return Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    this.showLoading(true)
                }

                Status.SUCCESS -> {
                    resource.data?.let {
                        shareImageFromURI(it)
                        this.showLoading(false)
                    } ?: showShareErrorDialog(
                        resource.getErrorMessage(
                            baseContext
                        )
                    )
                }

                Status.ERROR -> {
                    showShareErrorDialog(resource.getErrorMessage(baseContext))
                }

                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * Both permission callbacks re-enter the pick methods, which check the permission again before
     * acting.
     */
    private fun onCameraPermissionGranted() {
        getFromCamera()
    }

    private fun onFilesPermissionsGranted() {
        getFromGallery()
    }

    /**
     * Without a url, the answer is dropped and the activity finishes; with one, the stored answer
     * is posted. The error retry also calls this, which is why it reads confirmDialogValue instead
     * of taking an argument.
     */
    internal fun postConfirmDialog() {
        if ((queryParameters["url"] as CharSequence?).isNullOrEmpty()) {
            finish()
        } else {
            confirmDialogValue?.let { value ->
                utilityViewModel.postConfirmDialog(queryParameters["url"] as String, value).observe(
                    this, observePostConfirmDialog()
                )
            }
        }
    }

    /**
     * Follows the same url rule as postConfirmDialog; when no text was captured, it shows the
     * default error message with a retry.
     */
    private fun postPromptDialog() {
        if ((queryParameters["url"] as CharSequence?).isNullOrEmpty()) {
            finish()
        } else {
            if (promptDialogInput != null) {
                utilityViewModel.postPromptDialog(
                    queryParameters["url"] as String, promptDialogInput!!
                ).observe(
                    this, observePostPromptDialog()
                )
            } else {
                val errorMessage = getString(R.string.default_error_message)
                showPromptErrorDialog(errorMessage)
            }
        }
    }

    /**
     * Writes the decoded gallery bitmap as PNG into the temporary file so UCrop can read it from a
     * path; PNG ignores the quality value of 50. Picasso's cached entry for the file is cleared
     * first, and a null file only shows a toast. On an IOException, the error is logged, the
     * activity finishes and the exception is rethrown to the caller.
     */
    private fun saveBitmapToFile(activity: Activity, bitmap: Bitmap, file: File?) {
        if (file == null) {
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    R.string.error_default, Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            try {
                Picasso.get().invalidate(file)

                val fileOutputStream = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
            } catch (e: IOException) {
                Timber.tag("CDI-Error").e(e)
                this.finish()
                throw e
            }
        }
    }

    /**
     * A null or empty path sends a null file, and the whole queryParameters map goes to the view
     * model with it. This is also the retry target of showSendImageErrorDialog.
     */
    private fun sendImage() {
        val file = if (pathPhotoManager.isNullOrEmpty()) null else File(pathPhotoManager!!)
        utilityViewModel.sendImage(
            queryParameters, file
        ).observe(this, observeSendImageResult())
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI; the activity
     * finishes right after starting the share.
     */
    private fun shareImageFromURI(uri: Uri) {
        val intent = Intent(android.content.Intent.ACTION_SEND).apply {
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            putExtra(Intent.EXTRA_STREAM, uri)
            type = "image/png"
        }

        startActivity(intent)
        finish()
    }

    /**
     * Missing or empty text shows an error dialog that finishes on OK or dismiss. Otherwise a
     * plain-text ACTION_SEND starts with the given title, and the activity finishes.
     */
    private fun shareMessage(title: String?, message: String?) {
        if (message.isNullOrEmpty()) {
            MaterialDialog(this).showDefault {
                title(R.string.error)
                message(R.string.default_error_message)
                cancelable(true)
                positiveButton(R.string.ok) { finish() }
                setOnDismissListener { finish() }
            }
        } else {
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, message)
                putExtra(Intent.EXTRA_TITLE, title)
                type = "text/plain"

                startActivity(this).run {
                    finish()
                }
            }
        }
    }

    /**
     * Retry posts the same stored answer again; cancel finishes.
     */
    private fun showConfirmErrorDialog(errorMessage: String?) {
        handleErrorMessage(
            errorMessage, onRetry = {
                postConfirmDialog()
            }, onCancel = {
                finish()
            }
        )
    }

    /**
     * Shown when CAMERA is still denied after a request: positive asks again, while negative or
     * cancel finishes.
     */
    private fun showNeedCameraPermissionDialog() {
        MaterialDialog(this).showDefault {
            title(R.string.camera_permission)
            message(R.string.camera_permission_message)
            positiveButton {
                checkCameraPermissions()
            }
            onCancel { finish() }
            negativeButton {
                finish()
            }
        }
    }

    private fun showNeedFilesPermissionDialog() {
        MaterialDialog(this).showDefault {
            title(R.string.files_permission)
            message(R.string.files_permission_message)
            positiveButton { checkFilesPermissions() }
            onCancel { finish() }
            negativeButton { finish() }
        }
    }

    /**
     * Retry posts the captured prompt text again; cancel finishes.
     */
    private fun showPromptErrorDialog(errorMessage: String?) {
        handleErrorMessage(errorMessage, onRetry = {
            postPromptDialog()
        }, onCancel = {
            finish()
        })
    }

    /**
     * The loading indicator is hidden before the error prompt appears. Cancel deletes the
     * temporary image before finishing, and retry sends the same file again.
     */
    private fun showSendImageErrorDialog(errorMessage: String?) {
        this.showLoading(false)

        handleErrorMessage(
            errorMessage, onRetry = {
                sendImage()
            }, onCancel = {
                deleteTemporaryImageFile(pathPhotoManager)
                finish()
            }
        )
    }

    /**
     * Retry repeats the request from startShareImage with the same url. In the share flow
     * pathPhotoManager is never set, so the delete on cancel returns false without effect.
     */
    private fun showShareErrorDialog(errorMessage: String?) {
        handleErrorMessage(
            errorMessage, onRetry = {
                utilityViewModel.getImageBitmapURI(url).observe(
                    this,
                    observeURI()
                )
            }, onCancel = {
                deleteTemporaryImageFile(pathPhotoManager)
                finish()
            }
        )
    }

    /**
     * Starts the share flow: the view model yields a URI for url, and observeURI shares it or
     * shows the error.
     */
    private fun startShareImage() {
        utilityViewModel.getImageBitmapURI(url).observe(this, observeURI())
    }

    /**
     * Any non-OK result, including a cancelled camera, gallery or crop, finishes the activity.
     * Camera and gallery results lead to a crop, and the crop result leads to sendImage.
     * Exceptions not caught by the inner IOException catch of the gallery block end in a toast
     * only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            if (resultCode != Activity.RESULT_OK) {
                finish()
                return
            } else if (requestCode == GET_FROM_CAMERA) {
                // Crops the camera file onto itself; if the path is null, nothing follows and no
                // upload happens.
                pathPhotoManager?.let { path ->
                    crop(this, path, path, IMAGE_SIZE, IMAGE_SIZE)
                }
            } else if (requestCode == GET_FROM_GALLERY) {
                // A result without data falls back to Uri.EMPTY rather than null.
                val imageUri = data?.data ?: Uri.EMPTY

                var parcelFileDescriptor: ParcelFileDescriptor? = null
                try {
                    parcelFileDescriptor =
                        contentResolver.openFileDescriptor(imageUri, "r")

                    // decodeFileDescriptor returns null for data it cannot decode; that null
                    // becomes an IOException, so the inner catch finishes the activity.
                    val bitmap = BitmapFactory.decodeFileDescriptor(
                        parcelFileDescriptor!!.fileDescriptor
                    ) ?: throw IOException("Image could not be decoded")

                    // The picked image is copied into a cache file because the crop and the upload
                    // work on file paths; the path is stored for sendImage and cleanup.
                    val file = createTemporaryImage()
                    pathPhotoManager = file.absolutePath

                    saveBitmapToFile(this, bitmap, file)

                    file.absolutePath.apply {
                        crop(
                            this@UtilityActivity,
                            this,
                            this, IMAGE_SIZE, IMAGE_SIZE
                        )
                    }
                } catch (e: IOException) {
                    finish()
                } finally {
                    // Closed on both success and failure, after the crop has been started.
                    parcelFileDescriptor?.close()
                }
            }

            // Checked separately from the chain above: the crop result arrives with
            // UCrop.REQUEST_CROP and triggers the upload of the file at pathPhotoManager.
            if (requestCode == UCrop.REQUEST_CROP || requestCode == GET_FROM_CROPPER) {
                sendImage()
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.error_default, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Turns off the opening animation and forces portrait on every API level except 26. It then
     * injects and builds the view model before any action can use it. Only the first matching
     * action key, in the order shown, is handled, and with none of them the activity finishes at
     * once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_utility)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        UtilityInjector.component.inject(this)
        utilityViewModel = vmFactory.create(UtilityViewModel::class.java)
        changeStatusBarColor(R.color.transparent)

        // Only the presence of a key matters, not its value; when several keys are set,
        // uploadImage wins over shareImage, and so on down the chain.
        if (queryParameters.containsKey("uploadImage"))
            mountUploadImageBottomSheet()
        else if (queryParameters.containsKey("shareImage"))
            startShareImage()
        else if (queryParameters.containsKey("dialogPrompt"))
            mountPromptDialog()
        else if (queryParameters.containsKey("dialogAlert"))
            mountAlertDialog()
        else if (queryParameters.containsKey("dialogConfirm"))
            mountConfirmDialog()
        else if (queryParameters.containsKey("shareMessage"))
            shareMessage(queryParameters["title"] as String?, queryParameters["text"] as String?)
        else if (queryParameters.containsKey("review"))
            mountReviewDialog()
        else
            finish()
    }

    /**
     * The permission state is read again through checkSelfPermission instead of grantResults.
     * Still denied shows the explanation dialog; granted resumes the camera or gallery pick.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == MY_PERMISSIONS_CAMERA_REQUEST) {
            if (getCameraHasNotPermission())
                showNeedCameraPermissionDialog()
            else
                onCameraPermissionGranted()
        }

        if (requestCode == MY_PERMISSIONS_FILES_REQUEST) {
            if (getFilesHasNotPermission())
                showNeedFilesPermissionDialog()
            else
                onFilesPermissionsGranted()
        }
    }
}
