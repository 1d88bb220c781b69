/*
 * Declares the fasting HTTP endpoints for Retrofit, which generates the implementation that
 * FastingProtocolApi calls. Paths are relative and resolve against the base URL of the Retrofit
 * instance that creates the proxy. Calls that change the running fast, under
 * fasting/trackings/current or the start endpoints, answer with CurrentFastingResponse, so callers
 * receive the updated tracking state in the same reply. Aborting instead returns a
 * DefaultResponse.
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
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ProtocolService {

    @GET("fasting/protocols")
    fun retrieveProtocolList(): Single<ProtocolList>

    @GET("fasting/trackings/free_options")
    fun getFreeProtocol(): Single<FreeProtocolDuration>

    @PUT("fasting/trackings/current/save")
    fun fastingSave(@Body protocolTracking: SaveFastingRequest): Single<CurrentFastingResponse>

    @PUT("fasting/trackings/current/delete")
    fun fastingErase(): Single<CurrentFastingResponse>

    /** The protocol chosen (0: the user's own) is the one started. */
    @POST("fasting/trackings/start_protocol")
    fun startProtocol(@Query("protocol_id") protocolId: Long): Single<CurrentFastingResponse>

    @PUT("fasting/trackings/current/start")
    fun trackingProtocol(@Body protocolTracking: ProtocolTracking): Single<CurrentFastingResponse>

    @PUT("fasting/trackings/current/abort")
    fun abortProtocol(@Body protocolTracking: ProtocolStopRequest): Single<DefaultResponse>

    /**
     * Sits outside the fasting/ prefix, under user_fasting_plans, and protocolId is added as the
     * protocol_id query parameter.
     */
    @GET("user_fasting_plans/details")
    fun protocolDetail(@Query("protocol_id") protocolId: Long): Single<ProtocoldetailNewResponse>

    /**
     * The second argument replaces {date} in the path and is URL-encoded by Retrofit; despite its
     * name, id carries that date.
     */
    @POST("diary/{date}")
    fun updateDiaryObject(@Body body: DiaryHomeModelRequest, @Path("date") id: String): Single<DiaryHomeModel>

    @GET("fasting/trackings/current")
    fun getCurrentFasting(): Single<CurrentFastingResponse>

    @PUT("fasting/trackings/current/started_at")
    fun updateStartDate(@Body fastingPeriods: FastingPeriodDate): Single<CurrentFastingResponse>

    @GET("fasting/trackings/history")
    fun retrieveHistory(): Single<FastingHistoryResponse>

    @POST("fasting/trackings/free/start")
    fun freeFastingStart(@Body fastingPeriods: FastingPeriods) : Single<CurrentFastingResponse>

}
