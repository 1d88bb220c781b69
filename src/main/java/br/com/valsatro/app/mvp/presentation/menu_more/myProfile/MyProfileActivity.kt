/*
 * Shows and edits the user's profile screen. On every resume it asks the presenter for the user's
 * details, and the presenter calls back setUserData, which stores the data, copies it into the
 * local Profile, refreshes the BMI label and binds each field with its click handler. The name,
 * height, target weight, birth date, gender and photo-removal handlers change the held ProfileApi
 * object in place and send it through presenter.updateProfile. A new photo comes in through
 * activity results: a camera or gallery image is cropped into the profile's image file, and the
 * crop result triggers an upload. The height and weight dialogs save metric values and flip the
 * shared TNUtil.isImperialSystem flag when their unit spinner changes.
 */
package br.com.valsatro.app.mvp.presentation.menu_more.myProfile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.api.model.ProfileApi
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.User
import br.com.valsatro.app.model.consts.Gender
import br.com.valsatro.app.model.updateProfileWeight
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.presenter.MyProfilePresenter
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.repository.MyProfileRepository
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.view.MyProfileView
import br.com.valsatro.app.util.CircleTransform
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.JsonUtil
import br.com.valsatro.app.util.LocaleChangeHelper
import br.com.valsatro.app.util.PhotoManagerUtil
import br.com.valsatro.app.util.TNUtil
import br.com.valsatro.app.util.TNtextUtil
import br.com.valsatro.app.util.ValsaTroFormules

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.datetime.datePicker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_my_profile.*

class MyProfileActivity : AppCompatActivity(), MyProfileView {


    // Replaced by setUserData. Until then it is an empty ProfileApi, and that is what
    // updateUserImage and the crop-result upload read.
    private var  userData: ProfileApi = ProfileApi()
    // Created in onCreate and destroyed in onDestroy. It is lateinit, so any use before onCreate
    // throws.
    lateinit var presenter: MyProfilePresenter
    // Path returned by PhotoManagerUtil.getFromCamera. The camera result can arrive after the
    // activity was recreated, so this path is written to the saved state under the "PHOTO" key.
    private var pathPhotoManager: String? = null

    // Wraps the base context with LocaleChangeHelper.setLocale so resources resolve in that
    // locale. A null newBase is passed on as null.
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let { LocaleChangeHelper.setLocale(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        setupToolbar()

        // Presenter results are delivered on the Android main thread, and its work runs on the io
        // scheduler.
        val postExecutionThread = PostThreadExecutor(AndroidSchedulers.mainThread())
        val backgroundExecutor = ThreadExecutor(Schedulers.io())

        presenter = MyProfilePresenter(backgroundExecutor, postExecutionThread, this,MyProfileRepository())

        // Restores the camera path saved in onSaveInstanceState, so a camera result delivered to a
        // recreated activity can still find its file.
        if (savedInstanceState != null) {
            pathPhotoManager = savedInstanceState.getString("PHOTO")
        }


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("PHOTO", pathPhotoManager)
    }

    // Any non-OK result returns early. The whole body sits in one try, so a null intent, a missing
    // image file or a wrapped IOException ends in the toast instead of a crash.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Fetched before the result check because both crop calls write to its imageFile, and
            // the non-null assertion throws if it has none.
            val profile = Profile.getProfile()
            if (resultCode != RESULT_OK) {
                return
            }

            // photo taken with the camera
            if (requestCode == 22222) {
                // If the path is null, for example because it was never stored, the camera result
                // is dropped without a message.
                pathPhotoManager?.let { pathPhotoManager ->
                    PhotoManagerUtil.crop(this, pathPhotoManager, profile.imageFile!!.absolutePath, 200, 200, true, 1, 1)
                }
            // image picked from the gallery
            } else if (requestCode == 22223) {
                // A null intent or URI throws here and is caught by the outer catch, which shows
                // the toast.
                val uri = data!!.data
                try {
                    // Opens the picked image read-only. The finally block closes the descriptor
                    // even when decoding or saving fails.
                    val imagePath = ValsaTroApplication.context.contentResolver.openFileDescriptor(uri!!, "r")
                    try {
                        val img: Bitmap = BitmapFactory.decodeFileDescriptor(imagePath!!.fileDescriptor)
                        // The decoded bitmap is written to a temporary file because crop takes a
                        // source path, not a bitmap.
                        val temp = PhotoManagerUtil.createTemporaryImage()
                        PhotoManagerUtil.saveBitmapToFile(this, img, temp)
                        PhotoManagerUtil.crop(this, temp.absolutePath, profile.imageFile!!.absolutePath, 200, 200, true, 1, 1)
                    } finally {
                        imagePath?.close()
                    }
                } catch (exception: IOException) {
                    // Rethrown unchecked, then caught by the outer catch and shown as the same
                    // toast.
                    throw RuntimeException(exception)
                }
            }

            // This is a second, separate if chain, so it is checked after the camera and gallery
            // branches. Request 22224 only removes the temporary camera file.
            if (requestCode == 22224) {
                PhotoManagerUtil.deleteTemporaryImageFile(pathPhotoManager)
            // cropped image is ready
            } else if (requestCode == 69) {
                // Uploads using the currently held userData once the crop has written the profile
                // image file, then removes the temporary camera file.
                presenter.uploadImage(userData)
                PhotoManagerUtil.deleteTemporaryImageFile(pathPhotoManager)
            }
        } catch (e: Exception) {
            Toast.makeText(this,"Erro ao atualizar imagem", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release its work after the activity is gone.
        presenter.destroy()

    }


    override fun onResume() {
        // Runs on every resume, including returns from the weight route and the photo flow, so the
        // screen is rebound with fresh data each time.
        presenter.findUserDetail()
        super.onResume()
    }




    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, enabled in setupToolbar, simply closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setUserData(userData: ProfileApi) {
        this.userData = userData
        // Round-trips the ProfileApi through Gson to JSON so User.setData receives JsonUtil's
        // parsed form of the same fields.
        User.setData(JsonUtil.fromString(Gson().toJson(userData)))

        val profile = Profile.getProfile()
        userData.clone(profile)
        // The BMI label is computed from the stored profile after clone runs.
        calcBmi()
        bindUserData(userData)

        // A weight of zero or less is not pushed to updateProfileWeight, so an empty weight never
        // overwrites a stored one.
        if( userData.weight > 0.0f){
            updateProfileWeight(userData.weight)
        }

        // Marks the first access as done and persists the profile, including what clone copied
        // into it.
        profile.firstAccess = false
        profile.update()

        hideLoading()
    }

    override fun displayError(throwable: Throwable) {
        // Maps the throwable to an error code and shows the connection-error dialog with it.
        DialogHelper.internetAccessError(this,
            DialogHelper.errorCode(throwable)
        )
    }

    override fun displayLoading() {
        // blackLoading is the overlay that covers the screen while a request runs. hideLoading
        // removes it from layout.
        blackLoading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        blackLoading.visibility = View.GONE
    }

    // Runs on every setUserData, so each click listener is replaced and captures the newest
    // userData object. Each dialog changes that object before calling updateProfile, so the
    // in-memory edit stays until the next setUserData replaces it.
    private fun bindUserData(userData: ProfileApi) {

        txtEmail.text = TNtextUtil.setTNText(resources.getString(R.string.logged_in_as_,userData.email))

        txtAge.text = TNtextUtil.setTNText(userData.age.toString())

        // Long names are cut for display only. The edit dialog still gets the full name.
        txtNameValue.text = verifyValueLenght(TNtextUtil.setTNText(userData.name))

        layoutName.setOnClickListener {
            // A null name opens the dialog with an empty field. An empty entry shows a toast and
            // sends nothing.
            DialogHelper.inputTypeDialog(getString(R.string.name_edit), this, userData.name ?: "") { _, value ->
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(
                        ValsaTroApplication.context,
                        R.string.choose_a_valid_name,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    userData.name = value.toString()
                    presenter.updateProfile(userData)
                }
            }
        }
        // Height is held as a whole number of centimetres. heightDialog always converts back to
        // centimetres before saving it.
        txtHeightValue.text = TNtextUtil.setTNText(TNUtil.formatHeight(userData.height))
        layoutHeight.setOnClickListener { heightDialog(userData) }

        txtWeightValue.text = TNtextUtil.setTNText(TNUtil.formatWeight(userData.weight))

        layoutWeight.setOnClickListener {
            // Weight is not edited here. The "weight" route handles it, and onResume reloads the
            // data when the user comes back.
            RouTN.route(this,"weight")

        }

        // The target weight shown and edited here is idealWeight, held in kilograms.
        txtWeightGoalValue.text = TNtextUtil.setTNText(TNUtil.formatWeight(userData.idealWeight))
        layoutTargetWeight.setOnClickListener { weightDialog(userData) }

        txtBirthDate.text =
            TNtextUtil.setTNText(TNUtil.dateFormatLocaleUser( userData.birthdate ?: Date()))
        layoutBirthDate.setOnClickListener { birthDateDialog(userData) }

        txtGender.text =
            TNtextUtil.setTNText(Gender.fromDatabaseString(userData.gender)?.title)
        // A null gender is passed on as "Feminino". radioDialog checks the male button only for
        // Gender.Male's key.
        layoutGender.setOnClickListener { radioDialog(userData.gender ?: "Feminino", this, userData) }

        updateUserImage()

        layoutPicture.setOnClickListener {
            // The choice dialog is only built while the activity is not finishing.
            if (!this.isFinishing) {

                val dialog = MaterialDialog(this)
                    .customView(R.layout.image_choice_dialog, scrollable = true)

                val vwr = dialog.getCustomView()
                vwr.findViewById<TextView>(R.id.cameraClick).setOnClickListener {

                    // The path is stored before the camera result comes back because
                    // onActivityResult needs it to find the photo.
                    pathPhotoManager = PhotoManagerUtil.getFromCamera(this)

                    dialog.dismiss()
                }
                vwr.findViewById<TextView>(R.id.galleryClick).setOnClickListener {

                    // No path is stored for the gallery. That result carries the image as a
                    // content URI in the intent.
                    PhotoManagerUtil.getFromGallery(this)

                    dialog.dismiss()
                }

                // The remove option is only shown when the profile has an image. It clears the
                // flag and timestamp and sends the update, and deletes no file here.
                if (userData.image) {
                    vwr.findViewById<TextView>(R.id.removeImage).visibility = View.VISIBLE
                    vwr.findViewById<TextView>(R.id.removeImage).setOnClickListener {
                        userData.imageTimestamp = null
                        userData.image = false
                        presenter.updateProfile(userData)
                        dialog.dismiss()
                    }
                }

                dialog.show()
            }
        }
    }

    // Example: a 30-character name becomes its first 25 characters plus "...", which is 28
    // characters. A null value becomes an empty string.
    private fun verifyValueLenght(value: String?): String {
        return if (value!=null) {
            if (value.length > 25) {
                value.substring(0, 25) + "..."
            } else {
                value
            }
        }
        else{
            ""
        }
    }

    private fun birthDateDialog(user: ProfileApi) {
        val dialog = MaterialDialog(this)

        // The newest date the picker allows is today minus 14 years, so a birth date less than 14
        // years ago cannot be picked.
        val maxDate = Calendar.getInstance()
        maxDate.add(Calendar.YEAR, -14)
        val currentDate = Calendar.getInstance()
        currentDate.time = user.birthdate ?: Date()

        // The picked calendar is stored as a Date built from its milliseconds and then sent
        // through updateProfile.
        dialog.datePicker(maxDate = maxDate, currentDate = currentDate, requireFutureDate = false) { _, date ->
            user.birthdate = Date(date.timeInMillis)
            presenter.updateProfile(user)
        }
        dialog.show()

    }


    private fun calcBmi() {
        // Reads the stored Profile, not userData, and maps the BMI to a description string
        // resource.
        val dblBMI = ValsaTroFormules.bmi(Profile.getProfile())
        txtIdealWeightValue.text =
            TNtextUtil.setTNText(getString(TNUtil.getResourceDescriptionIMC(dblBMI)))
    }

    // Acts only when the shared flag still says imperial, so it converts only on a real unit
    // change. Picking kilograms while already metric, as the initial setSelection(0) can do,
    // leaves the text untouched.
    private fun convertToMetric(textView: EditText) {
        if (!TNUtil.isImperialSystem) {
            return
        }
        val text = textView.text.toString().trim { it <= ' ' }
        // Empty text, or text that is not a number, counts as 0. A comma is read as the decimal
        // point.
        val value = if (text.isEmpty()) 0f else text.replace(",", ".").toFloatOrNull() ?: 0f
        // The kilogram result is written without rounding.
        textView.setText(ValsaTroFormules.lbToKg(value).toString())
    }


    // The mirror of convertToMetric. It acts only when the flag still says metric.
    private fun convertToImperial(textView: EditText) {
        if (TNUtil.isImperialSystem) {
            return
        }
        val text = textView.text.toString().trim { it <= ' ' }
        val value = if (text.isEmpty()) 0f else text.replace(",", ".").toFloatOrNull() ?: 0f
        // The value is rounded to two decimals before conversion. Example: 70.456 becomes 7045.6,
        // rounds to 7046, and gives 70.46 kg as the input to kgToLb.
        val newValue = ValsaTroFormules.kgToLb(Math.round(value * 100) / 100f)
        textView.setText("$newValue")
    }

    // Feet are read from imperialText, and inches from metricText, which holds inches while the
    // imperial system is active. Text that is not a whole number makes toInt throw.
    private fun convertToMetricHeight(metricText: EditText,imperialText: EditText) {
        if (!TNUtil.isImperialSystem) {
            return
        }
        val feetText = imperialText.text.toString().trim { it <= ' ' }
        val valueIn = if (feetText.isEmpty()) 0 else feetText.toInt()
        val inchesText = metricText.text.toString().trim { it <= ' ' }
        val inches = if (inchesText.isEmpty()) 0 else inchesText.toInt()
        // Rounds up to whole centimetres. Example: 5 ft 7 in is 67 in, and 67 × 2.54 = 170.18,
        // which rounds up to 171.
        val newValue = Math.ceil(((valueIn * 12 + inches) * 2.54f).toDouble()).toInt()
        metricText.setText(newValue.toString() + "")
    }


    private fun convertToImperialHeight(metricText: EditText,imperialText: EditText) {
        if (TNUtil.isImperialSystem) {
            return
        }
        val text = metricText.text.toString().trim { it <= ' ' }
        val value = if (text.isEmpty()) 0 else text.toInt()
        // Truncates to whole inches. Example: 171 cm / 2.54 = 67.32, so 67 in, which is 5 ft 7 in.
        val newValue = (value / 2.54f).toInt()
        val feet = newValue / 12
        val inches = newValue - feet * 12
        imperialText.setText("$feet")
        // The inches go back into the metric field, which doubles as the inches field in imperial
        // mode.
        metricText.setText("$inches")

    }

    @SuppressLint("SetTextI18n")
    private fun heightDialog(user: ProfileApi) {

        if (!this.isFinishing) {

            val dialog = MaterialDialog(this)
                .customView(R.layout.height_profile_dialog,scrollable = true)

            val builder_view = dialog.getCustomView()

            // Position 0 means cm and position 1 means in. onItemSelected relies on this order.
            val heightSpinnerString = arrayOf("cm", "in")
            val arrAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, heightSpinnerString)
            arrAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)

            builder_view.findViewById<Button>(R.id.btnTargetHeightCancel).setOnClickListener { dialog.dismiss() }
            builder_view.findViewById<Button>(R.id.btnTargetHeightChoice).setOnClickListener {
                var value: Int

                val editProfileHeight = builder_view.findViewById<AppCompatEditText>(R.id.editProfileHeight)
                val heightText = editProfileHeight.text.toString().trim { it <= ' ' }
                // Commas and dots are removed before toInt, so "1,70" becomes 170. An empty field
                // counts as 0.
                value = if (heightText.isEmpty()) 0 else heightText.replace(",", "").replace(".", "").toInt()
                // In imperial mode the value is recomputed from the feet and inches fields.
                // Example: 5 and 7 give 171 cm.
                if (TNUtil.isImperialSystem) {
                    val feetText = builder_view.findViewById<AppCompatEditText>(R.id.editProfileHeightFT).text.toString().trim { it <= ' ' }
                    val feet = if (feetText.isEmpty()) 0 else feetText.toInt()
                    val inchesText = builder_view.findViewById<AppCompatEditText>(R.id.editProfileHeight).text.toString().trim { it <= ' ' }
                    val inches = if (inchesText.isEmpty()) 0 else inchesText.toInt()
                    value = Math.ceil(((feet * 12 + inches) * 2.54f).toDouble()).toInt()
                }

                // The height is always saved in centimetres, whichever unit was on screen.
                user.height = value
                presenter.updateProfile(user)
                dialog.dismiss()
            }

            builder_view.findViewById<AppCompatSpinner>(R.id.heightUnitSystem).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {

                }
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The text is converted before the flag is flipped, because each converter
                    // reads the flag to tell whether the unit really changed.
                    if (position == 0) {
                        convertToMetricHeight(builder_view.findViewById(R.id.editProfileHeight),builder_view.findViewById(R.id.editProfileHeightFT))
                        TNUtil.isImperialSystem = false
                        builder_view.findViewById<TextView>(R.id.metricHeightString).text = heightSpinnerString[0]
                        builder_view.findViewById<TextView>(R.id.metricHeigthStringIN).visibility = View.GONE
                        builder_view.findViewById<AppCompatEditText>(R.id.editProfileHeightFT).visibility = View.GONE
                    } else {
                        convertToImperialHeight(builder_view.findViewById(R.id.editProfileHeight),builder_view.findViewById(R.id.editProfileHeightFT))
                        TNUtil.isImperialSystem = true
                        builder_view.findViewById<TextView>(R.id.metricHeigthStringIN).visibility = View.VISIBLE
                        builder_view.findViewById<AppCompatEditText>(R.id.editProfileHeightFT).visibility = View.VISIBLE
                        builder_view.findViewById<TextView>(R.id.metricHeightString).text = heightSpinnerString[1]
                    }
                }
            }

            // The listener is attached before the adapter and the first selection, so the unit is
            // set through the same path the user takes.
            builder_view.findViewById<AppCompatSpinner>(R.id.heightUnitSystem).adapter =arrAdapter

            builder_view.findViewById<AppCompatSpinner>(R.id.heightUnitSystem).setSelection(0)
            // Pre-filled with the stored centimetres, then overwritten with feet and inches if the
            // flag says imperial.
            builder_view.findViewById<AppCompatEditText>(R.id.editProfileHeight).setText(user.height.toString())

            if (TNUtil.isImperialSystem) {
                builder_view.findViewById<AppCompatSpinner>(R.id.heightUnitSystem).setSelection(1)
                // A zero or negative height is shown as 0 ft 0 in.
                val heightCm = user.height.takeIf { it>0 } ?: 0
                val totalInches = (heightCm / 2.54f).toInt()
                val feet = totalInches / 12
                val inches = totalInches - feet * 12
                builder_view.findViewById<AppCompatEditText>(R.id.editProfileHeightFT).setText("$feet")
                builder_view.findViewById<AppCompatEditText>(R.id.editProfileHeight).setText("$inches")
                builder_view.findViewById<TextView>(R.id.metricHeightString).text = heightSpinnerString[1]
            }

            dialog.show()
        }
    }

    private fun weightDialog(user: ProfileApi) {

        if (!this.isFinishing) {
            val dialog = MaterialDialog(this)
                .customView(R.layout.weight_profile_dialog, scrollable = true)

            val builder_view = dialog.getCustomView()

            var weightValue: Float
            val weightSpinnerString = arrayOf("kg", "lb")


            val arrAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, weightSpinnerString)
            arrAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)

            builder_view.findViewById<Button>(R.id.btnTargetWeightCancel).setOnClickListener { dialog.dismiss()  }
            builder_view.findViewById<Button>(R.id.btnTargetWeightChoice).setOnClickListener {

                val weightText = builder_view.findViewById<AppCompatEditText>(R.id.editProfileWeightKg).text.toString().trim { it <= ' ' }
                // A comma is read as the decimal point. Empty or non-numeric text is saved as 0.
                weightValue = if (weightText.isEmpty()) 0f else weightText.replace(",", ".").toFloatOrNull() ?: 0f
                if (TNUtil.isImperialSystem) {
                    // Pound input is converted back to kilograms so idealWeight keeps one unit.
                    weightValue = ValsaTroFormules.lbToKg(weightValue)
                }
                user.idealWeight = weightValue
                presenter.updateProfile(user)
                dialog.dismiss()

            }

            builder_view.findViewById<AppCompatSpinner>(R.id.unitSystem).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {

                }
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                    // As in heightDialog, the text is converted while the flag still holds the
                    // previous unit, and the flag is flipped only afterwards.
                    if (position == 0) {
                        convertToMetric(builder_view.findViewById(R.id.editProfileWeightKg))
                        TNUtil.isImperialSystem = false
                        builder_view.findViewById<TextView>(R.id.metricString).text = weightSpinnerString[0]
                    } else {
                        convertToImperial(builder_view.findViewById(R.id.editProfileWeightKg))
                        TNUtil.isImperialSystem = true
                        builder_view.findViewById<TextView>(R.id.metricString).text = weightSpinnerString[1]
                    }
                }
            }

            builder_view.findViewById<AppCompatSpinner>(R.id.unitSystem).adapter = arrAdapter
            builder_view.findViewById<AppCompatSpinner>(R.id.unitSystem).setSelection(0)

            // Pre-filled in kilograms. In imperial mode the field is then overwritten with pounds
            // and the spinner is moved to lb.
            builder_view.findViewById<AppCompatEditText>(R.id.editProfileWeightKg).setText(user.idealWeight.toString())
            builder_view.findViewById<AppCompatSpinner>(R.id.unitSystem).setSelection(0)
            if (TNUtil.isImperialSystem) {
                builder_view.findViewById<AppCompatEditText>(R.id.editProfileWeightKg).setText(ValsaTroFormules.kgToLb(user.idealWeight).toString())
                builder_view.findViewById<TextView>(R.id.metricString).text = weightSpinnerString[1]
                builder_view.findViewById<AppCompatSpinner>(R.id.unitSystem).setSelection(1)
            }

            dialog.show()
        }

    }

    private fun radioDialog(gender: String, mContext: Activity?, userData: ProfileApi) {

        // A null or finishing activity shows nothing.
        if (mContext != null && !mContext.isFinishing) {
            val dialog = MaterialDialog(mContext)
                .customView(R.layout.gender_dialog_dialog, scrollable = true)
            val vi = dialog.getCustomView()

            // Only Gender.Male's key checks radio_gender_1. Any other value checks radio_gender_0.
            if (Gender.fromDatabaseString(gender) == Gender.Male) {
                vi.findViewById<RadioButton>(R.id.radio_gender_1).isChecked = true
            } else {
                vi.findViewById<RadioButton>(R.id.radio_gender_0).isChecked = true
            }

            vi.findViewById<Button>(R.id.btnGenderCancel).setOnClickListener { dialog.dismiss() }
            vi.findViewById<Button>(R.id.btnGenderChoice).setOnClickListener {
                // Only two values are ever written: the male key when radio_gender_1 is checked,
                // otherwise the female key.
                if (vi.findViewById<RadioButton>(R.id.radio_gender_1).isChecked) {
                    userData.gender = Gender.Male.toDatabaseString()
                } else {
                    userData.gender = Gender.Female.toDatabaseString()
                }
                presenter.updateProfile(userData)
                dialog.dismiss()
            }

            dialog.show()
        }
    }


    private fun setupToolbar() {
        // The toolbar id comes from a separate library's R class. The built-in title is hidden,
        // and the text goes into the centred TextView instead.
        val toolbarView = findViewById<Toolbar>(br.com.quarenex.sdk.R.id.defaultToolbar)
        setSupportActionBar(toolbarView)
        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            // Enables the up arrow that onOptionsItemSelected handles by finishing the activity.
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            toolbarView.findViewById<TextView>(R.id.centerTitleToolbar).text = TNtextUtil.setTNText(getString(R.string.menu_label_edit_profile))
            setHomeButtonEnabled(true)
        }
    }

    override fun updateImageError() {
        // Shows the same message as the catch in onActivityResult.
        Toast.makeText(this,"Erro ao atualizar imagem", Toast.LENGTH_SHORT).show()
    }

    override fun updateUserImage() {
        if (userData.image) {
            // Disk and memory caching are both turned off, so the image is fetched again on each
            // bind instead of showing a copy cached before an upload.
            Glide.with(this).load(Profile.getProfile().profileImage())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.circleCropTransform())
                .into(imgProfile)
        } else {
            // Without an image the bundled avatar drawable is shown, cut to a circle by
            // CircleTransform.
            Picasso.get().load(R.drawable.avatar).transform(CircleTransform()).into(imgProfile)
        }
    }
}
