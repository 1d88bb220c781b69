/*
 * Sends diary-add and diet-change requests through the repository and reports each outcome to the
 * view. It also loads the user's properties, registers the profile with Intercom and pushes any
 * custom attributes. Each public method wraps a repository stream with execute, subscribes with
 * success and error handlers, and adds the subscription to the presenter's disposables. Every
 * failure reaches view.displayError with a tag naming the operation, such as "add_to_diary" or
 * "get_user_properties".
 */
package br.com.valsatro.app.changeByLink

import br.com.quarenex.base_api.extensions.toMap
import br.com.quarenex.base_api.extensions.toStringWithoutQuotes
import br.com.valsatro.app.material.screens.diary.ChangeByLinkView
import br.com.valsatro.app.material.screens.weight.ChangeByLinkRepository
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter

import com.google.gson.JsonElement

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.reactivex.rxkotlin.addTo

import java.util.HashMap

import org.json.JSONObject

class ChangeByLinkPresenter(subscriberOn: ThreadExecutor, observerOn: PostThreadExecutor, val view: ChangeByLinkView, var changeByLinkRepository: ChangeByLinkRepository) : BasePresenter(subscriberOn, observerOn) {

    /**
     * Copies each top-level key of a JSON object into a string map. Nested objects end up as
     * strings, which is why the "properties" entry is parsed again with JSONObject later.
     * asJsonObject throws if the element is not a JSON object.
     */
    private fun toHashMap(element: JsonElement): HashMap<String, String> {
        val map = HashMap<String, String>()
        val obj = element.asJsonObject
        for (key in obj.keySet()) {
            val value = obj[key]
            map[key] = value.toStringWithoutQuotes()
        }
        return map
    }

    fun addToDiary(body: HashMap<String, String>) {
        execute(changeByLinkRepository.addToDiary(body)).subscribe({ baseResponse ->
            if (baseResponse.success) {
                view.addToDiarySuccess()
            } else {
                // A response with success false becomes an error under the same tag as a network
                // failure. The server message is used, or "error" if it is null.
                view.displayError(Throwable(baseResponse.message ?: "error"), "add_to_diary")
            }
        }, { e ->
            view.displayError(e, "add_to_diary")
        }).addTo(disposables())
    }

    fun changeDiet(body: HashMap<String, String>) {
        execute(changeByLinkRepository.changeDiet(body)).subscribe({ changeDietModelResponse ->
            view.changeDietSuccessResponse(changeDietModelResponse)
        }, { e ->
            view.displayError(e, "set_diet")
        }).addTo(disposables())
    }

    fun getUserProperties() {
        execute(changeByLinkRepository.getUserProperties()).subscribe({ jsonObject ->
            if (jsonObject != null) {
                val userProperties = toHashMap(jsonObject)
                // The user id is the profile id with a "tn_" prefix, so id 42 registers as
                // "tn_42". Registration happens before updateUser so the attributes are attached
                // to this identified user.
                val registration = Registration.create().withUserId("tn_${Profile.getProfile().id}").withEmail(Profile.getProfile().email)
                Intercom.client().registerIdentifiedUser(registration)
                // Attributes are pushed only when a "properties" key exists. JSONObject throws if
                // that string is not a JSON object.
                userProperties["properties"]?.let {
                    val attributes = UserAttributes.Builder()
                            .withCustomAttributes(JSONObject(it).toMap())
                            .build()
                    Intercom.client().updateUser(attributes)
                }
            }
            // Runs for every successful emission, even when the body is null or has no properties.
            view.updateIntercomProperties()
        }, { e ->
            view.displayError(e, "get_user_properties")
        }).addTo(disposables())
    }

}
