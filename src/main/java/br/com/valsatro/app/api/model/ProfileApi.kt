/*
 * Wire form of a user profile, whose fields map to JSON keys through Gson names. The secondary
 * constructor builds an outgoing payload from a Profile and turns its enums into database strings.
 * clone does the reverse merge into an existing Profile. It treats null, zero or negative values
 * as absent depending on the field, converts the birthdate to its UTC equivalent and the enum
 * strings back, and hands the resulting API token to Auth.
 */
package br.com.valsatro.app.api.model

import br.com.quarenex.auth.Auth
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.consts.Activity
import br.com.valsatro.app.model.consts.Gender
import br.com.valsatro.app.model.consts.GeneralGoal
import br.com.valsatro.app.model.consts.Goal
import br.com.valsatro.app.model.consts.InfoNutritionist
import br.com.valsatro.app.util.TNUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class ProfileApi : Serializable {

    /**
     * Kept apart from authenticationToken; neither clone nor the Profile constructor reads or
     * writes it.
     */
    @SerializedName("quarenex_auth_token")
    var quarenexAuthToken: String? = null

    /**
     * The setter is private and nothing here assigns it, so its value comes only from JSON
     * deserialization and otherwise stays false.
     */
    @SerializedName("is_subscriber")
    var subscriber: Boolean = false
        private set

    var created: Boolean = false
    var features: String? = null
    var optin: String? = null

    /**
     * Used when a payload lacks locale; clone copies it to the profile without any absence test.
     */
    var locale = "pt"

    @SerializedName("notify_lives")
    var notifyLives: Boolean = false

    @SerializedName("days_in_a_row")
    var daysInARow = 1

    var age: Int = 0

    var height: Int = 0

    var weight: Float = 0.toFloat()

    @SerializedName("ideal_weight")
    var idealWeight: Float = 0.toFloat()

    @SerializedName("diet_amount")
    var dietAmount: Float = 0.toFloat()

    @SerializedName("energy_recommendation")
    var energyRecommendation: Float = 0.toFloat()

    @SerializedName("net_carb_recommendation")
    var netCarbRecommendation: Float = 0.toFloat()

    @SerializedName("protein_recommendation")
    var proteinRecommendation: Float = 0.toFloat()

    @SerializedName("fat_recommendation")
    var fatRecommendation: Float = 0.toFloat()

    @SerializedName("fiber_recommendation")
    var fiberRecommendation: Float = 0.toFloat()

    var id: Int = 0

    var email: String? = null

    /**
     * Received as it is; clone overwrites it with the UTC-equivalent date it stores on the
     * profile.
     */
    var birthdate: Date? = null

    var name: String? = null

    @SerializedName("authentication_token")
    var authenticationToken: String? = null

    @SerializedName("email_nutritionist")
    var emailNutritionist: String? = null

    var image: Boolean = false

    @SerializedName("image_timestamp")
    var imageTimestamp: Date? = null

    @SerializedName("notify_liked")
    var notifyLiked: Boolean = false

    @SerializedName("notify_comment")
    var notifyComment: Boolean = false

    @SerializedName("notify_conversation")
    var notifyConversation: Boolean = false

    @SerializedName("notify_follow")
    var notifyFollow: Boolean = false

    @SerializedName("notify_following")
    var notifyFollowing: Boolean = false

    @SerializedName("notify_inspirational")
    var notifyInspirational: Boolean = false

    var gender: String? = null

    var goal: String? = null

    var activity: String? = null

    @SerializedName("general_goal")
    var generalGoal: String? = null

    @SerializedName("info_nutritionist")
    var nutritionist: String? = null


    /**
     * Starts true and is set only from a Profile in the secondary constructor; clone copies it
     * back. With no SerializedName, Gson maps it to a key of the same name.
     */
    private var firstAccess = true

    // Copies this payload into the profile, keeping the profile's own values where this one has none
    fun clone(profile: Profile) {
        // Resolved first because the next call registers the kept token with Auth. A payload
        // without authentication_token leaves the stored token in place and still registers it
        // again.
        profile.apiToken =
            if (this.authenticationToken != null) this.authenticationToken else profile.apiToken

        Auth.setExternalKey(profile.apiToken)

        // Zero counts as absent for id, age, height and idealWeight: id 0 keeps profile.id, while
        // id 42 replaces it.
        profile.id = if (this.id != 0) this.id else profile.id
        profile.email = if (this.email != null) this.email else profile.email
        profile.age = if (this.age != 0) this.age else profile.age
        profile.height = if (this.height != 0) this.height else profile.height
        profile.idealWeight = if (this.idealWeight != 0f) this.idealWeight else profile.idealWeight
        // The nutrition targets use a different test, where only a negative value keeps the
        // profile's number. dietAmount -1 keeps a stored 1800, but dietAmount 0 overwrites it with
        // 0.
        profile.dietAmount = if (this.dietAmount < 0) profile.dietAmount else this.dietAmount
        profile.energyRecommendation =
            if (this.energyRecommendation < 0) profile.energyRecommendation else this.energyRecommendation
        profile.netCarbRecommendation =
            if (this.netCarbRecommendation < 0) profile.netCarbRecommendation else this.netCarbRecommendation
        profile.proteinRecommendation =
            if (this.proteinRecommendation < 0) profile.proteinRecommendation else this.proteinRecommendation
        profile.fatRecommendation =
            if (this.fatRecommendation < 0) profile.fatRecommendation else this.fatRecommendation
        profile.fiberRecommendation =
            if (this.fiberRecommendation < 0) profile.fiberRecommendation else this.fiberRecommendation
        // A received date is passed through TNUtil.utcEquivalentDate before it is stored; null
        // keeps the stored date.
        profile.birthdate =
            if (this.birthdate != null) TNUtil.utcEquivalentDate(this.birthdate!!) else profile.birthdate
        // Writes the resolved date back into this payload, so both objects end with the same
        // birthdate. This is the only place clone changes its receiver.
        this.birthdate = profile.birthdate
        profile.name = if (this.name != null) this.name else profile.name
        profile.emailNutritionist =
            if (this.emailNutritionist != null) this.emailNutritionist else profile.emailNutritionist
        // From here on values are copied with no absence test. A payload built without these keys
        // sets the flags to false and locale to pt.
        profile.image = this.image
        profile.imageTimestamp = if (this.imageTimestamp != null) this.imageTimestamp else null
        profile.firstAccess = this.firstAccess
        profile.notifyLiked = this.notifyLiked
        profile.notifyComment = this.notifyComment
        profile.notifyConversation = this.notifyConversation
        profile.notifyFollow = this.notifyFollow
        profile.notifyFollowing = this.notifyFollowing
        profile.notifyInspirational = this.notifyInspirational
        profile.locale = this.locale

        // Enum fields are replaced even by null, so a missing gender string clears profile.gender.
        // Non-null strings are parsed by each enum's fromDatabaseString, the reverse of the
        // toDatabaseString used in the secondary constructor.
        profile.gender =
            if (this.gender != null) Gender.fromDatabaseString(this.gender!!) else null
        profile.goal = if (this.goal != null) Goal.fromDatabaseString(this.goal!!) else null
        profile.activity =
            if (this.activity != null) Activity.fromDatabaseString(this.activity!!) else null
        profile.generalGoal = if (this.generalGoal != null) {
            GeneralGoal.fromDatabaseString(this.generalGoal!!)
        } else null
        profile.infoNutritionist = if (this.nutritionist != null) {
            InfoNutritionist.fromDatabaseString(
                this.nutritionist!!
            )
        } else null
    }

    /**
     * Leaves every field at its declared default.
     */
    constructor()

    /**
     * Builds the outgoing payload from a Profile, copying values as they are, zeros and nulls
     * included. Fields with no Profile counterpart keep their defaults, such as quarenexAuthToken,
     * subscriber, notifyLives and daysInARow.
     */
    constructor(profile: Profile) {
        this.age = profile.age
        this.height = profile.height
        this.weight = profile.getWeight()
        this.idealWeight = profile.idealWeight
        this.dietAmount = profile.dietAmount
        this.energyRecommendation = profile.energyRecommendation
        this.netCarbRecommendation = profile.netCarbRecommendation
        this.proteinRecommendation = profile.proteinRecommendation
        this.fatRecommendation = profile.fatRecommendation
        this.fiberRecommendation = profile.fiberRecommendation
        this.id = profile.id
        this.email = profile.email
        this.birthdate = profile.birthdate
        this.name = profile.name
        // The profile's apiToken goes out under authentication_token, the same key clone reads it
        // back from.
        this.authenticationToken = profile.apiToken
        this.emailNutritionist = profile.emailNutritionist
        this.image = profile.image
        this.imageTimestamp = profile.imageTimestamp
        this.notifyLiked = profile.notifyLiked
        this.notifyComment = profile.notifyComment
        this.notifyConversation = profile.notifyConversation
        this.notifyFollow = profile.notifyFollow
        this.notifyFollowing = profile.notifyFollowing
        this.notifyInspirational = profile.notifyInspirational
        // The !! throws NullPointerException when the profile has no locale, so a Profile must
        // carry one before it is sent.
        this.locale = profile.locale!!
        this.firstAccess = profile.firstAccess
        // Each enum goes out as its database string; a null enum stays null.
        this.gender = if (profile.gender != null) profile.gender!!.toDatabaseString() else null
        this.goal = if (profile.goal != null) profile.goal!!.toDatabaseString() else null
        this.activity =
            if (profile.activity != null) profile.activity!!.toDatabaseString() else null
        this.generalGoal =
            if (profile.generalGoal != null) profile.generalGoal!!.toDatabaseString() else null
        this.nutritionist =
            if (profile.infoNutritionist != null) profile.infoNutritionist!!.toDatabaseString() else null
    }
}
