/*
 * Wraps a FastingProtocolApi for the fasting home screen. Most methods hand their argument
 * straight to the matching api call and return the api's Single unchanged, so any scheduling or
 * error handling is left to the subscriber. Two methods do more. updatePicture uploads an image
 * through the "meals" storage handler and reports the result to a Picasso Callback.
 * updateDiaryObject builds a diary request before sending it. The only state is the injected api.
 */
package br.com.valsatro.app.fasting.repository

import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.fasting.api.FastingProtocolApi
import br.com.valsatro.app.fasting.model.CurrentFastingResponse
import br.com.valsatro.app.fasting.model.DefaultResponse
import br.com.valsatro.app.fasting.model.FastingPeriods
import br.com.valsatro.app.fasting.model.FreeProtocolDuration
import br.com.valsatro.app.fasting.model.ProtocolList
import br.com.valsatro.app.fasting.model.ProtocolStopRequest
import br.com.valsatro.app.fasting.model.ProtocolTracking
import br.com.valsatro.app.fasting.model.ProtocoldetailNewResponse
import br.com.valsatro.app.fasting.model.SaveFastingRequest
import br.com.valsatro.app.material.helpers.DiaryHelper
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel
import br.com.valsatro.app.material.screens.diary.DiaryHomeModelRequest
import br.com.valsatro.app.material.screens.diary.MealLogDetail
import br.com.valsatro.app.storage.StorageHandler
import com.squareup.picasso.Callback
import io.reactivex.Single
import java.io.File

class FastingHomeRepository(
    private val api: FastingProtocolApi,
) {

    fun startProtocol(protocolId: Long): Single<CurrentFastingResponse> {
        return api.startProtocol(protocolId)
    }

    fun getProtocolDetail(protocolId: Long): Single<ProtocoldetailNewResponse> {
        return api.getProtocolDetail(protocolId)
    }

    fun trackingProtocol(
        protocolTracking: ProtocolTracking,
    ): Single<CurrentFastingResponse> {
        return api.trackingProtocol(protocolTracking)
    }

    fun abortProtocol(
        protocolAbort: ProtocolStopRequest,
    ): Single<DefaultResponse> {
        return api.abortProtocol(protocolAbort)
    }

    fun saveFasting(
        saveFasting: SaveFastingRequest,
    ): Single<CurrentFastingResponse> {
        return api.saveFasting(saveFasting)
    }

    /**
     * The started string is passed through unparsed, so its format is whatever the api call
     * expects.
     */
    fun updateStart(
        started: String,
    ): Single<CurrentFastingResponse> {
        return api.updateStart(started)
    }

    fun eraseFasting(): Single<CurrentFastingResponse> {
        return api.eraseFasting()
    }

    fun retrieveProtocolList(): Single<ProtocolList> {
        return api.retrieveProtocolList()
    }

    fun getFreeProtocol(): Single<FreeProtocolDuration> {
        return api.getFreeProtocol()
    }

    fun startFreeProtocol(
        fastingPeriod: FastingPeriods,
    ): Single<CurrentFastingResponse> {
        // Maps to the api's freeFastingStart; the chosen FastingPeriods is sent as given.
        return api.freeFastingStart(fastingPeriod)
    }

    fun getCurrentFasting(): Single<CurrentFastingResponse> {
        return api.getCurrentFasting()
    }

    fun updatePicture(imageName: String, imageFile: File, callback: Callback) {
        // The `!!` on the next line throws if no handler is returned for "meals", and that happens
        // before the callback is ever invoked.
        val handler = StorageHandler.get(ValsaTroApplication.context, "meals")
        // Adapts the upload's boolean outcome to Picasso's two-method Callback. A failure gives
        // only a bare Exception with no message or cause.
        handler!!.upload(imageName, imageFile) { success ->
            if (success) {
                callback.onSuccess()
            } else {
                callback.onError(Exception())
            }
        }
    }

    fun updateDiaryObject(
        body: MealLogDetail,
        date: String,
        currentMeal: Int,
    ): Single<DiaryHomeModel> {
        // Starts from a fresh request, so meals holds the class's default value before DiaryHelper
        // fills in the entry for currentMeal from body.
        val requestModel = DiaryHomeModelRequest()
        requestModel.date = date
        requestModel.meals = DiaryHelper.setMealTypeObjectList(
            currentMeal,
            requestModel.meals,
            body,
        )
        // The date is sent twice: inside the request body and as a separate argument.
        return api.updateDiaryObject(requestModel, date)
    }

}
