package br.com.quarenex.journey_data.api

import br.com.quarenex.journey_data.model.JourneyResponse
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.POST

interface JourneyService {
    /** The calendar of the program the user follows. */
    @POST("/journey.get")
    suspend fun getJourney(@Body params: HashMap<String, Int>): JourneyResponse
}
