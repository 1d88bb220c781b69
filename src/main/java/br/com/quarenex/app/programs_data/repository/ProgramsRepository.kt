/*
 * Loads the program data, one method per programs endpoint, each result wrapped in a CdiResource.
 */
package br.com.quarenex.app.programs_data.repository

import br.com.quarenex.app.programs_data.models.ProgramDayResult
import br.com.quarenex.app.programs_data.models.ProgramDetailResult
import br.com.quarenex.app.programs_data.models.ProgramDiscoverResult
import br.com.quarenex.app.programs_data.models.ProgramSearchResult
import br.com.quarenex.base_api.CdiResource
import java.util.HashMap

interface ProgramsRepository {
    suspend fun getProgramsDay(): CdiResource<ProgramDayResult>
    /**
     * The map is the body of programs.detail.
     */
    suspend fun getProgramsDetail(request: HashMap<String, String>): CdiResource<ProgramDetailResult>
    suspend fun getProgramsDiscover(): CdiResource<ProgramDiscoverResult>
    suspend fun getProgramsSearch(): CdiResource<ProgramSearchResult>
    /**
     * The map is the body of programs.start, and its values may be null. The result is a Boolean
     * in a CdiResource.
     */
    suspend fun startProgram(programId: HashMap<String, Int?>): CdiResource<Boolean>
}
