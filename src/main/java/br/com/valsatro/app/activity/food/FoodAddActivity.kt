/*
 * Lets the user create a food, or edit one passed in from a search result, and saves it as a user
 * food. onCreate reads the intent extras, binds the name, portion and unit fields and one field
 * per NutritionalInfoType, then fills them from the passed entity, with values scaled to its
 * default portion. The finish menu item checks the fields, builds or converts the Food with a
 * Measure and NutritionalInfo list, turns the shown per-portion values back into per-100 amounts,
 * and inserts or updates it. The delete item removes a user food from the profile, and a
 * successful save or delete ends with an OK result.
 */
package br.com.valsatro.app.activity.food

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.activity.ValsaTroBaseActivity
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.model.EventFoodUpdate
import br.com.valsatro.app.model.Food
import br.com.valsatro.app.model.Measure
import br.com.valsatro.app.model.NutritionalInfo
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.consts.FoodFont
import br.com.valsatro.app.model.consts.NutritionalInfoType
import br.com.valsatro.app.mvp.data.model.FoodEntity
import br.com.valsatro.app.mvp.data.model.ItemResultEntity
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.TNtextUtil

import com.squareup.picasso.Callback

import org.greenrobot.eventbus.EventBus

class FoodAddActivity : ValsaTroBaseActivity() {

    /**
     * Set by initData when an entity is passed, or by insert on save. While it stays null the
     * delete menu is not offered and saving creates a new food.
     */
    private var food: Food? = null
    private var mToolbar: Toolbar? = null

    /**
     * Portion whose amount scales nutritional values in both directions: retrieveValue for
     * display, calculateValue for saving.
     */
    private var measure: Measure? = null
    private var nutritionalInfo: MutableList<NutritionalInfo>? = null
    /**
     * Indexed by NutritionalInfoType ordinal, because bindViews adds one field per type in
     * values() order.
     */
    private var nutritionalInfoFields: MutableList<EditText>? = null

    private var measures: List<Measure> = ArrayList()

    private var nameField: EditText? = null
    private var portionField: EditText? = null
    private var unitField: EditText? = null

    private var itemResultEntity: ItemResultEntity? = null
    private var foodEntity: FoodEntity? = null
    /**
     * Sentinel for a missing "food" extra; initData only loads data when the id differs from it.
     */
    private val NO_ID_PASSED = -1
    private var paramFoodId: Int = 0
    /**
     * When true and a food was loaded, saving converts it into a user food through update before
     * storing.
     */
    private var newFoodFromExisting: Boolean = false

    companion object {
        /**
         * Intent extra key for the boolean read into newFoodFromExisting.
         */
        const val NEW_FOOD_FROM_EXISTING: String = "new_food"
        /**
         * Result extra set to true after a successful delete.
         */
        const val DELETE_FOOD: String = "DELETE_FOOD"
        /**
         * Result extra carrying the saved food's id.
         */
        const val NEW_FOOD_IS_ADD: String = "NEW_FOOD_IS_ADD";
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        setContentView(R.layout.activity_food_add)

        getIntentParams()

        // Must come before the supportActionBar calls below, since bindViews sets the toolbar as
        // the support action bar through setToolbarTitle.
        bindViews()

        // Runs after bindViews because it writes into the bound fields.
        initData(paramFoodId)

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.title_add_food)
    }

    private fun getIntentParams() {
        // Safe cast, so a missing or differently typed extra leaves both entities null and the
        // screen starts empty.
        itemResultEntity = intent.getSerializableExtra("FOOD_SEARCH_RESULT") as? ItemResultEntity
        if (itemResultEntity != null)
            foodEntity = itemResultEntity!!.food

        // Defaults to NO_ID_PASSED, which makes initData skip loading.
        paramFoodId = intent.getIntExtra("food", NO_ID_PASSED)
        newFoodFromExisting = intent.getBooleanExtra(NEW_FOOD_FROM_EXISTING, false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // Relies on initData having set food. Only foods with the User font get the menu with the
        // delete item.
        if (food?.font == FoodFont.User) {
            inflater.inflate(R.menu.foodlog_add_action_bar_delete, menu)
        } else {
            inflater.inflate(R.menu.foodlog_add_action_bar, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.foodlog_delete -> {
                // The positive callback runs callDeleteFood and the negative one does nothing.
                DialogHelper.basicDialog(
                    getString(R.string.delete_food_dialog_title),
                    getString(R.string.delete_food_dialog_message),
                    getString(R.string.no),
                    getString(R.string.yes),
                    this,
                    { callDeleteFood() },
                    { },
                    true
                )
                return true
            }
            R.id.foodlog_add_finish -> {
                // saveNewFood always returns true, so the item counts as handled even when
                // validation or saving fails.
                return saveNewFood()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun callDeleteFood() {
        // The loading overlay stays visible until one of the callbacks hides it.
        this.findViewById<View>(R.id.food_add_loading).visibility = View.VISIBLE
        Profile.getProfile()
            .deleteProfileFood(food!!.id, object : Callback {
                override fun onSuccess() {
                    this@FoodAddActivity.findViewById<View>(R.id.food_add_loading).visibility = View.GONE
                    val intent = Intent()
                    intent.putExtra(DELETE_FOOD, true)
                    setResult(RESULT_OK, intent)
                    finish()
                }

                override fun onError(e: Exception?) {
                    this@FoodAddActivity.findViewById<View>(R.id.food_add_loading).visibility = View.GONE
                    // On failure the screen stays open with its data so the user can retry.
                    Toast.makeText(ValsaTroApplication.context, ValsaTroApplication.context.getString(R.string.food_delete_message_error), Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * find all views
     */
    private fun bindViews() {
        nameField = findViewById<View>(R.id.foodAddNameField) as? EditText
        portionField = findViewById<View>(R.id.foodAddPortionField) as? EditText
        unitField = findViewById<View>(R.id.foodAddUnitField) as? EditText

        nutritionalInfoFields = ArrayList()

        setToolbarTitle(getString(R.string.title_add_food))

        // Gives the portion field a numeric keypad layout; the same is done for each nutritional
        // field below.
        portionField?.setRawInputType(Configuration.KEYBOARD_12KEY)

        for (nT: NutritionalInfoType in NutritionalInfoType.values()) {
            val editText = getEditTextWithNutritionalInfo(nT)
            nutritionalInfoFields?.add(editText)
            editText.setRawInputType(Configuration.KEYBOARD_12KEY)
        }
    }

    /**
     * retrieve view with nutritional info
     *
     * @param nutritionalInfo :NutritionalInfoType
     * @return value :EditText
     */
    private fun getEditTextWithNutritionalInfo(nutritionalInfo: NutritionalInfoType): EditText {
        // Builds the resource name from the type's ordinal, e.g. ordinal 2 gives
        // "food_add_ni2_field". The layout needs such a field for every type, or the non-null cast
        // below throws.
        val id = resources.getIdentifier(java.lang.String.format("food_add_ni%d_field", nutritionalInfo.ordinal), "id", packageName)
        return findViewById<View>(id) as EditText
    }

    /**
     * verify if food fields are valid
     *
     * @return result :Boolean
     */
    private fun foodIsValid(): Boolean {
        // Valid only when name, portion, unit and the first nutritional field (ordinal 0) are all
        // non-empty; other nutritional fields may stay blank.
        var result = false
        if (!TextUtils.isEmpty(nameField?.text))
            if (!TextUtils.isEmpty(portionField?.text))
                if (!TextUtils.isEmpty(unitField?.text))
                    if (!TextUtils.isEmpty(nutritionalInfoFields?.get(0)?.text))
                        result = true
        return result
    }

    /**
     * init fields from food data
     */
    private fun initData(idFood: Int) {
        // Needs both a passed id and a search result entity; otherwise every field stays empty for
        // a new food.
        if (idFood != NO_ID_PASSED && foodEntity != null) {
            food = Food.getFoodByModel(foodEntity!!)

            nutritionalInfo = NutritionalInfo.getByFood(foodEntity!!)

            measure = food?.defaultMeasure

            nameField?.setText(TNtextUtil.setTNText(food?.description))

            // The portion shows one decimal, e.g. an amount of 200 shows as "200.0".
            portionField?.setText(TNtextUtil.setTNText(String.format("%.1f", measure?.amount)))
            unitField?.setText(TNtextUtil.setTNText(measure?.description))

            if (nutritionalInfo != null && nutritionalInfo!!.size > 0) {
                var value: Float? = nutritionalInfo!![0].getAmount()
                if (value != -1f)
                    nutritionalInfoFields?.get(0)?.setText(TNtextUtil.setTNText(String.format("%.0f", value?.let { retrieveValue(it) })))
                // The i-th info fills the i-th field, so the order of the list from getByFood is
                // taken as the field order. Amounts of -1 mean no value and leave their field
                // empty.
                var i = 0
                for (nutriInfo in nutritionalInfo!!) {
                    value = nutriInfo.getAmount()
                    if (value != -1f) {
                        nutritionalInfoFields?.get(i)?.setText(TNtextUtil.setTNText(String.format("%.1f", retrieveValue(value!!))))
                    }
                    i++
                }

            }
        }
    }

    /**
     * create a new food
     */
    private fun insert() {
        // Makes a fresh user-font food with a default measure and one empty NutritionalInfo per
        // type, all linked to it.
        food = Food()
        food!!.font = FoodFont.User
        createMeasure()
        createNutriInfo()
    }

    /**
     * create a measure
     */
    private fun createMeasure() {
        measure = Measure()
        measure!!.isDefault = true
        measure!!.food = food
    }

    /**
     * create nutritional infos
     */
    private fun createNutriInfo() {
        // Creates one entry per type in ordinal order, so each entry's type ordinal matches its
        // field in nutritionalInfoFields.
        nutritionalInfo = ArrayList(NutritionalInfoType.values().size)
        for (nT: NutritionalInfoType in NutritionalInfoType.values()) {
            val info = NutritionalInfo()
            info.type = nT
            info.food = food
            nutritionalInfo!!.add(info)
        }
    }

    /**
     * Used by initData to show stored amounts per portion instead of per 100 units.
     */
    private fun retrieveValue(value: Float): Float {
        if (value != -1f)
            // Scales a value stored per 100 units to the portion amount, e.g. 3 with amount 200
            // gives 6. With no measure the result is 0. -1 means no value and is returned
            // unchanged.
            return value * ((measure?.amount ?: 0f) / 100)
        else
            return value
    }

    /**
     * Inverse of retrieveValue, turning a per-portion value into a per-100 amount, e.g. 6 with
     * amount 200 gives 3. With no measure the divisor is 1, so the value is unchanged; -1 stays
     * -1.
     */
    private fun calculateValue(value: Float): Float {
        if (value != -1f)
            return value / ((measure?.amount ?: 100f) / 100)
        else
            return -1f
    }

    /**
     * if food exist: update
     * only insert else
     */
    private fun saveNewFood(): Boolean {
        try {
            if (foodIsValid()) {
                // Taken before update runs, so a food that was already a user food gets updated
                // and any other is inserted as new.
                val isUserFood =
                    food != null && food!!.font == FoodFont.User

                if (newFoodFromExisting && food != null)
                    update()

                if (food == null) {
                    insert()
                }

                food?.description = nameField?.text.toString()
                food?.locale = Profile.getProfile().locale
                measure?.description = unitField?.text.toString()
                // The portion is set before the loop below, so calculateValue divides by the newly
                // entered amount.
                measure?.amount = valueOf(portionField?.text.toString())

                if (food?.rawMeasures == null) {
                    food?.setMeasures(listOf(measure))
                } else {
                    food?.measures?.add(measure)
                }

                if (nutritionalInfo != null) {
                    for (nutri in nutritionalInfo!!) {
                        val text = nutritionalInfoFields?.get(nutri.type.ordinal)?.text
                        // An empty or unreadable field parses to 0, and any result that is not
                        // positive is stored as "-".
                        val value = calculateValue(valueOf(text.toString()))

                        nutri.amount = if (value > 0) value.toString() else "-"

                    }
                }

                food?.setNutritionalInfo(nutritionalInfo)

                if (isUserFood)
                    food?.updateWithCallback {
                        Analytics.updateNewFood()
                        onFoodAddFinish()
                    }
                else
                    food?.insertWithCallback {
                        Analytics.addNewFood()
                        onFoodAddFinish()
                    }
            } else {
                Toast.makeText(this, R.string.food_nt_invalid, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Analytics.customEvent("errorOnSaveFood")
            Toast.makeText(this, R.string.error_default_title, Toast.LENGTH_LONG).show()
        }

        return true
    }

    /**
     * convert value in source locale to Float
     *
     * @param txt :String
     */
    fun valueOf(txt: String): Float {
        // Accepts a comma as the decimal mark, e.g. "2,5" becomes 2.5. Empty or unparsable text
        // yields 0 instead of throwing.
        var value = txt.replace(",", ".")
        var result = 0f
        try {
            result = value.toFloat()
        } catch (e: NumberFormatException) {
        }

        return result
    }

    private fun update() {
        if (food == null) return

        val currentFont = food!!.font
        // A user food keeps the passed id. Any other food remembers it in localeFromId and gets id
        // 0, so it is saved as a new record.
        val idFood = if (currentFont == FoodFont.User) {
            paramFoodId
        } else {
            food!!.localeFromId = paramFoodId
            0
        }

        food!!.font = FoodFont.User
        food!!.id = idFood
        // The same id goes into all three id fields, e.g. a passed id of 57 on a non-user food
        // gives 0 in each.
        food!!.idApi = idFood
        food!!.idIbge = idFood

        // Replaces the loaded measure and nutritional infos with fresh ones that saveNewFood then
        // fills from the fields.
        createMeasure()
        createNutriInfo()
    }

    private fun onFoodAddFinish() {
        // Lets subscribers refresh for this food id, or -1 when food is null.
        EventBus.getDefault().post(EventFoodUpdate(if (food != null) food!!.id else -1))

        val intentResult = Intent()
        intentResult.putExtra(NEW_FOOD_IS_ADD, food?.id)
        setResult(Activity.RESULT_OK, intentResult)
        finish()
    }

    fun setToolbarTitle(title: String?) {
        setupToolbar(true)
        // Hides the right and feed images and shows the title in the centered TextView of the
        // toolbar.
        val tnToolbarTitle = mToolbar?.findViewById<TextView>(com.example.callrtc.R.id.centerTitleToolbar)
        val barRightImageView = mToolbar?.findViewById<ImageView>(R.id.rightImage)
        val feedImage = mToolbar?.findViewById<ImageView>(R.id.feedImage)
        barRightImageView?.visibility = View.GONE
        tnToolbarTitle?.visibility = View.VISIBLE
        tnToolbarTitle?.text = TNtextUtil.setTNText(title)
        feedImage?.visibility = View.GONE
    }

    fun setupToolbar(enable: Boolean) {
        // Replaces the support action bar with this toolbar and hides its built-in title, since
        // setToolbarTitle shows the title in its own TextView.
        mToolbar = findViewById<Toolbar>(br.com.quarenex.sdk.R.id.defaultToolbar)
        setSupportActionBar(mToolbar)

        val actionBar = supportActionBar

        actionBar?.setDisplayShowTitleEnabled(false)

        if (enable) {
            actionBar?.setDisplayHomeAsUpEnabled(true)
        } else {
            actionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }
}
