/*
 * Retrofit endpoints for the program screens; each one suspends until the answer arrives.
 */
package br.com.quarenex.app.programs_data.api

import br.com.quarenex.app.programs_data.models.ProgramDayResult
import br.com.quarenex.app.programs_data.models.ProgramDetailResult
import br.com.quarenex.app.programs_data.models.ProgramDiscoverResult
import br.com.quarenex.app.programs_data.models.ProgramSearchResult
import br.com.quarenex.app.programs_data.models.ProgramsResponse
import java.util.HashMap
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every endpoint is a POST; a leading slash resolves from the host root.
 */
interface ProgramsService {

    /**
     * Unlike the others, this returns Response, so a non-2xx status comes back to the caller and
     * is not thrown as HttpException.
     */
    @POST("/programs.day")
    suspend fun programsDay(): Response<ProgramsResponse<ProgramDayResult>>

    /**
     * The map is sent as the request body.
     */
    @POST("/programs.detail")
    suspend fun programsDetail(@Body request: HashMap<String, String>): ProgramsResponse<ProgramDetailResult>

    @POST("/programs.discover")
    suspend fun programsDiscover(): ProgramsResponse<ProgramDiscoverResult>

    @POST("/programs.search")
    suspend fun programsSearch(): ProgramsResponse<ProgramSearchResult>

    /**
     * The map with the program id is the body. Its value may be null, and the converter decides
     * how a null is written.
     */
    @POST("/programs.start")
    suspend fun startProgram(@Body programId: HashMap<String, Int?>): ProgramsResponse<Boolean>
}
