package br.com.peldatec.politicalagreement.api

import br.com.peldatec.politicalagreement.model.PoliticalAgreementRequest
import br.com.peldatec.politicalagreement.model.PoliticalAgreementResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PoliticalAgreementService {

    /** The terms to accept; with the request's terms set, it stores their acceptance. */
    @POST("political_agreement")
    fun getPoliticalAgreement(@Body request: PoliticalAgreementRequest): Call<PoliticalAgreementResponse>
}
