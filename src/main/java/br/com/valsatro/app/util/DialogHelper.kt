/*
 * Builds the app's dialogs with MaterialDialog or AlertDialog and hands each answer back to the
 * screen or lambda that asked for it. The instance methods use the activity this helper was built
 * with. The companion takes its activity or context on each call. Error dialogs take a code,
 * usually from errorCode. NO_CONNECTION gets the no-connection text and any other code the generic
 * response text. Input and list dialogs share the private input and list helpers, which call back
 * only on OK or on an item pick.
 */
package br.com.valsatro.app.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import br.com.valsatro.app.R
import br.com.valsatro.app.activity.diary.DiaryOverlayMenuFragment
import br.com.valsatro.app.activity.diary.OverlayDialogFragment
import br.com.valsatro.app.activity.splash.SplashActivity
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.material.screens.ExercisesAddFragment
import br.com.valsatro.app.material.screens.ExercisesFragment
import br.com.valsatro.app.material.screens.FeedFragment
import br.com.valsatro.app.material.screens.MealDetailsFragment
import br.com.valsatro.app.material.screens.SettingsFragment
import br.com.valsatro.app.material.screens.diary.ExerciseItemApi
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.consts.Meal
import br.com.valsatro.app.mvp.data.model.GenerateSuggestionBody
import br.com.valsatro.app.mvp.data.model.MenuDialogInfos
import br.com.valsatro.app.mvp.presentation.menu_more.SeeMoreFragment
import br.com.valsatro.app.mvp.presentation.suggestion.SuggestionFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import retrofit.RetrofitError
import java.io.IOException

/** The app's dialogs: network errors, choices and inputs, each handing the answer back to its screen. */
class DialogHelper(private val context: Context, private val activity: AppCompatActivity) {

    /** Metric (0) or imperial (1); the row shows the choice. */
    fun callUnitSystemDialog(title: Int, items: ArrayList<String>, row: View, fragment: SettingsFragment) {
        // Any index other than 1 sets metric. The picked text is then shown on the row.
        MaterialDialog(activity).title(title).listItems(items = items) { _, index, text ->
            TNUtil.isImperialSystem = index == 1
            fragment.setRowValue(row, text.toString())
        }.show()
    }

    fun callResetPassword(title: Int, message: Int, negative: Int, positive: Int, fragment: SettingsFragment) {
        // Cancel only closes the dialog. The fragment resets the password only on the positive
        // button.
        MaterialDialog(activity).title(title).message(message)
            .negativeButton(negative).positiveButton(positive) { fragment.callResetPassword() }.show()
    }

    fun callLogoutDialog(title: Int, message: Int, negative: Int, positive: Int) {
        // The logout runs only on the positive button, with this helper's activity.
        MaterialDialog(activity).title(title).message(message)
            .negativeButton(negative).positiveButton(positive) { Profile.getProfile().logout(activity) }.show()
    }

    companion object {
        /**
         * Both fields refer to the companion itself, so Java code can reach its members through
         * either name.
         */
        @JvmField val Static = this
        @JvmField val Static_2 = this

        /** No answer from the server (no connection). */
        const val NO_CONNECTION = 0
        /** The server answered with an error that has no HTTP status of its own. */
        const val RESPONSE_ERROR = 1

        /** The HTTP status when there is one; a throwable with a message marks an answer, a bare one none. */
        @JvmStatic
        fun errorCode(throwable: Throwable?): Int = when {
            // An old-style Retrofit error without a response counts as no connection. Otherwise
            // its HTTP status becomes the code, for example 500.
            throwable is RetrofitError -> throwable.response?.status ?: NO_CONNECTION
            throwable is retrofit2.HttpException -> throwable.code()
            // Order matters here. An IOException counts as no connection even when it has a
            // message, and so does a null throwable. Only a non-HTTP throwable with a message
            // reaches RESPONSE_ERROR.
            throwable is IOException || throwable?.message == null -> NO_CONNECTION
            else -> RESPONSE_ERROR
        }

        /**
         * Every code except NO_CONNECTION, including HTTP statuses, shares one generic message.
         */
        private fun errorMessage(context: Context, errorCode: Int): String =
            context.getString(if (errorCode == NO_CONNECTION) R.string.util_error_no_connection else R.string.util_error_response)

        fun errorTxt(context: Context, textView: TextView, errorCode: Int) {
            // Unlike the dialogs, this shows the number itself through util_error_code, for
            // example 500. RESPONSE_ERROR would show as 1.
            textView.text = if (errorCode == NO_CONNECTION) context.getString(R.string.util_error_no_connection)
            else context.getString(R.string.util_error_code, errorCode)
        }

        private fun errorDialog(activity: Activity, errorCode: Int): MaterialDialog =
            MaterialDialog(activity).title(R.string.util_error_title).message(text = errorMessage(activity, errorCode))

        fun internetAccessErrorDefault(activity: Activity, errorCode: Int) {
            // Nothing is shown while the activity is finishing, so no dialog is attached to a
            // closing window. OK only closes the dialog.
            if (!activity.isFinishing) errorDialog(activity, errorCode).positiveButton(R.string.ok).show()
        }

        fun internetAccessError(activity: Activity, errorCode: Int) = internetAccessErrorDefault(activity, errorCode)

        fun internetAccessErrorSplash(activity: Activity, errorCode: Int, splash: SplashActivity) {
            // Not cancelable, so the only way out is retrying the login.
            if (!activity.isFinishing) errorDialog(activity, errorCode).cancelable(false)
                .positiveButton(R.string.util_try_again) { splash.performLogin() }.show()
        }

        fun internetAccessSeeMore(activity: Activity, fragment: SeeMoreFragment, isCancel: Boolean, errorCode: Int) {
            // Retry calls the fragment again with the same isCancel flag it failed with.
            if (!activity.isFinishing) errorDialog(activity, errorCode).negativeButton(R.string.cancel)
                .positiveButton(R.string.util_try_again) { fragment.callEncryptAPi(isCancel) }.show()
        }

        fun internetErrorDialogRetry(activity: Activity, fragment: SuggestionFragment, type: Int?, errorCode: Int) {
            // A null type still shows the dialog, but retry then calls nothing.
            if (!activity.isFinishing) errorDialog(activity, errorCode).negativeButton(R.string.cancel)
                .positiveButton(R.string.util_try_again) { type?.let { fragment.tryAgain(it) } }.show()
        }

        fun basicDialog(title: String, message: String, negative: String, positive: String, activity: Activity,
                        onPositive: () -> Unit, onNegative: () -> Unit, cancelable: Boolean) {
            // Each button runs its lambda and closes the dialog. The cancelable flag decides
            // whether back or an outside tap can dismiss it.
            MaterialDialog(activity).title(text = title).message(text = message).cancelable(cancelable)
                .negativeButton(text = negative) { onNegative() }.positiveButton(text = positive) { onPositive() }.show()
        }

        /**
         * Text input that capitalises each word. Its callback also receives the dialog.
         */
        fun inputTypeDialog(title: String, activity: Activity, value: String, onInput: (DialogInterface, CharSequence) -> Unit) =
            input(activity, title, value, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS, onInput)

        private fun numberDialog(title: String, activity: Activity, value: String, onInput: (CharSequence) -> Unit) =
            input(activity, title, value, InputType.TYPE_CLASS_NUMBER) { _, text -> onInput(text) }

        private fun input(activity: Activity, title: String, value: String, type: Int, onInput: (DialogInterface, CharSequence) -> Unit) {
            // The field starts with the given value, fully selected on focus, so typing replaces
            // it.
            val field = EditText(activity)
            field.inputType = type
            field.setText(value)
            field.setSelectAllOnFocus(true)
            // Cancel only closes the dialog. OK passes the field's text as it stands, possibly
            // empty, without any check.
            AlertDialog.Builder(activity).setTitle(title).setView(field)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { dialog, _ -> onInput(dialog, field.text.toString()) }
                .show()
        }

        /**
         * Empty input is dropped here, while the two exercise dialogs pass any text on.
         */
        fun waterOverlayDialog(title: String, activity: Activity, value: String, overlay: OverlayDialogFragment) =
            numberDialog(title, activity, value) { if (it.isNotEmpty()) overlay.waterCallBack(it) }

        fun exerciseFragmentDialog(title: String, activity: Activity, value: String, fragment: ExercisesFragment) =
            numberDialog(title, activity, value) { fragment.addExerciseTotal(it) }

        fun exerciseOverlayDialog(title: String, activity: Activity, value: String, fragment: ExercisesAddFragment, item: ExerciseItemApi) =
            numberDialog(title, activity, value) { fragment.addExerciseItem(item, it) }

        private fun list(context: Context, titleRes: Int?, items: List<String>, onItem: (Int) -> Unit) {
            // A title is set only when titleRes is not null. The callback gets the index of the
            // picked item in items order.
            MaterialDialog(context).apply { titleRes?.let { title(it) } }.listItems(items = items) { _, index, _ -> onItem(index) }.show()
        }

        /**
         * Entries follow Meal.values() order, so the index passed on is the position of the picked
         * Meal.
         */
        private fun mealDialog(context: Context, onMeal: (Int) -> Unit) =
            list(context, R.string.util_choose_meal, Meal.values().map { it.title }, onMeal)

        fun callAllMealCustomDialog(context: Context, overlay: OverlayDialogFragment) = mealDialog(context) { overlay.openAddWizard(it) }

        fun callAllMealCustomDialog(context: Context, overlay: DiaryOverlayMenuFragment) = mealDialog(context) { overlay.openAddWizard(it) }

        fun callAllMealCustomDialog(context: Context, feed: FeedFragment) = mealDialog(context) { feed.openAddWizard(it) }

        private fun pictureItems(context: Context) = listOf(context.getString(R.string.util_camera), context.getString(R.string.util_gallery))

        fun callFeedCustomCamDialog(activity: FragmentActivity, feed: FeedFragment) =
            list(activity, R.string.util_add_picture, pictureItems(activity)) {
                // Index 0 takes a photo and gives its path to the feed. Index 1 opens the gallery
                // and passes nothing to the feed here.
                if (it == 0) feed.setPathPhotoManager(PhotoManagerUtil.getFromCamera(activity)) else PhotoManagerUtil.getFromGallery(activity)
            }

        /** Camera (0), gallery (1) and, when the meal has a picture, remove it (2). */
        fun callMealCustomCamDialog(activity: Activity, fragment: MealDetailsFragment, image: String?) =
            list(activity, R.string.util_add_picture,
                pictureItems(activity) + listOfNotNull(image?.let { activity.getString(R.string.util_remove_picture) })) {
                // The fragment receives the raw index, and index 2 exists only when image is not
                // null.
                fragment.mealCamClickCallback(it)
            }

        /**
         * No title. The fragment receives the index of the tapped entry in items.
         */
        fun bottomListDialog(items: ArrayList<String>, activity: Activity, fragment: MealDetailsFragment) =
            list(activity, null, items) { fragment.clickShareCallback(it) }

        /** A menu methodology, then one of its values, asks the screen for a new suggestion. */
        fun choiceSuggestionDialog(activity: Activity, fragment: SuggestionFragment, infos: MenuDialogInfos) =
            list(activity, R.string.util_choose_methodology, infos.methodologyNameArr) { menu ->
                list(activity, R.string.util_choose_value, infos.methodologyValueNameArr[menu]) { value ->
                    fragment.generateNewSuggestion(
                        GenerateSuggestionBody(infos.methodologyIdNameArr[menu], infos.methodologyValuesArr[menu][value]))
                }
            }

        /**
         * Without a deeplink nothing is shown. OK routes to the deeplink with RouTN, and cancel
         * only closes the dialog.
         */
        fun changeDietFromSuggestionDialog(activity: AppCompatActivity, deeplink: String?) {
            deeplink ?: return
            MaterialDialog(activity).title(R.string.util_change_diet_title).message(R.string.util_change_diet_message)
                .negativeButton(R.string.cancel).positiveButton(R.string.ok) { RouTN.route(activity, deeplink) }.show()
        }
    }
}
