/*
 * Wraps ProtocolService so the rest of the app reaches the fasting endpoints through plain
 * methods, each forwarding its argument to one service method and returning the RxJava Single
 * unchanged. No request runs until a caller subscribes, and failures arrive through the Single's
 * error path rather than being thrown here. The only state is the service field, created once per
 * instance, so every call made through one instance goes through the same FastingInterceptor.
 */
package br.com.valsatro.app.fasting.api

import br.com.valsatro.app.fasting.model.CurrentFastingResponse
import br.com.valsatro.app.fasting.model.DefaultResponse
import br.com.valsatro.app.fasting.model.FastingHistoryResponse
import br.com.valsatro.app.fasting.model.FastingPeriodDate
import br.com.valsatro.app.fasting.model.FastingPeriods
import br.com.valsatro.app.fasting.model.FreeProtocolDuration
import br.com.valsatro.app.fasting.model.ProtocolList
import br.com.valsatro.app.fasting.model.ProtocolStopRequest
import br.com.valsatro.app.fasting.model.ProtocolTracking
import br.com.valsatro.app.fasting.model.ProtocoldetailNewResponse
import br.com.valsatro.app.fasting.model.SaveFastingRequest
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel
import br.com.valsatro.app.material.screens.diary.DiaryHomeModelRequest
import br.com.valsatro.app.mvp.data.network.api.BaseApi
import br.com.valsatro.app.mvp.data.network.interceptor.FastingInterceptor
import io.reactivex.Single

class FastingProtocolApi : BaseApi() {

    /**
     * Created during construction with a fresh FastingInterceptor, so each new FastingProtocolApi
     * builds its own proxy instead of reusing another instance's.
     */
    private var service: ProtocolService =
        build(interceptor = FastingInterceptor()).create(ProtocolService::class.java)

    fun retrieveProtocolList(): Single<ProtocolList> =
        service.retrieveProtocolList()

    fun getFreeProtocol(): Single<FreeProtocolDuration> =
        service.getFreeProtocol()

    fun saveFasting(saveFasting: SaveFastingRequest): Single<CurrentFastingResponse> =
        service.fastingSave(saveFasting)

    fun eraseFasting(): Single<CurrentFastingResponse> =
        service.fastingErase()

    fun startProtocol(protocolId: Long): Single<CurrentFastingResponse> =
        service.startProtocol(protocolId)

    fun trackingProtocol(protocolTracking: ProtocolTracking): Single<CurrentFastingResponse> =
        service.trackingProtocol(protocolTracking)

    fun abortProtocol(protocolAbort: ProtocolStopRequest): Single<DefaultResponse> =
        service.abortProtocol(protocolAbort)

    fun getProtocolDetail(protocolId: Long): Single<ProtocoldetailNewResponse> =
        service.protocolDetail(protocolId)

    /**
     * The date string is passed straight through and ends up as a segment of the diary URL path,
     * so it must be a form the server accepts there.
     */
    fun updateDiaryObject(body: DiaryHomeModelRequest, date: String): Single<DiaryHomeModel> =
        service.updateDiaryObject(body, date)

    fun getCurrentFasting(): Single<CurrentFastingResponse> =
        service.getCurrentFasting()

    /**
     * The only method that reshapes its input: the raw start time is wrapped in a
     * FastingPeriodDate so it travels as the request body rather than as a bare value.
     */
    fun updateStart(startAt: String): Single<CurrentFastingResponse> =
        service.updateStartDate(FastingPeriodDate(startAt))

    fun getHistory(): Single<FastingHistoryResponse> = service.retrieveHistory()

    fun freeFastingStart(fastingPeriod: FastingPeriods): Single<CurrentFastingResponse> {
        return service.freeFastingStart(fastingPeriod)
    }
}
