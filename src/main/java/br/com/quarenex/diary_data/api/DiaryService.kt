package br.com.quarenex.diary_data.api

import br.com.quarenex.diary_data.model.DiaryResponse
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.POST

interface DiaryService {
    /** The day of the route's query ("day"), else today's. */
    @POST("/diary.journey")
    suspend fun getDiaryJourney(@Body params: HashMap<String, String>): DiaryResponse
}
