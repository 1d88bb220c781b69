/*
 * Wraps each programs-service call behind ProgramsRepository and turns every reply or thrown
 * exception into a CdiResource, so callers get a result object instead of an exception. Each
 * method fetches the service through api.getService() on every call and then reads the reply's
 * success flag. When it is true, the method returns the result payload. Otherwise it returns an
 * error carrying the server's error message. getProgramsDay differs because it receives a raw HTTP
 * response, so it checks the status code before reading the body.
 */
package br.com.quarenex.app.programs_data.repository

import android.content.Context

import br.com.quarenex.app.programs_data.api.ProgramsAPI
import br.com.quarenex.app.programs_data.models.ProgramDayResult
import br.com.quarenex.app.programs_data.models.ProgramDetailResult
import br.com.quarenex.app.programs_data.models.ProgramDiscoverResult
import br.com.quarenex.app.programs_data.models.ProgramSearchResult
import br.com.quarenex.base_api.CdiResource

import java.util.HashMap

import javax.inject.Inject

class ProgramsRepositoryImpl @Inject constructor(
    private val api: ProgramsAPI, private val context: Context
) : ProgramsRepository {

    override suspend fun getProgramsDay(): CdiResource<ProgramDayResult> {
        return try {
            val response = api.getService().programsDay()

            if (response.isSuccessful) {
                when {
                    // A 204 reply has no body, so it is treated as success with no payload before
                    // the body is read.
                    response.code() == 204 -> CdiResource.success(null)
                    // A missing body also counts as failure, since null != true, and the error
                    // message is then null too.
                    response.body()?.success != true -> CdiResource.error(response.body()?.error?.message)
                    else -> CdiResource.success(response.body()?.result)
                }
            } else {
                CdiResource.success(null)
            }

        } catch (e: Exception) {
            CdiResource.error(e)
        }
    }

    override suspend fun getProgramsDetail(request: HashMap<String, String>): CdiResource<ProgramDetailResult> {
        return try {
            val response = api.getService().programsDetail(request)

            // Only the reply's success flag decides between returning the payload and returning
            // the error message.
            if (response.success)
                CdiResource.success(response.result)
            else CdiResource.error(response.error?.message)

        } catch (e: Exception) {
            CdiResource.error(e)
        }
    }

    override suspend fun getProgramsDiscover(): CdiResource<ProgramDiscoverResult> {
        return try {
            val response = api.getService().programsDiscover()

            if (response.success)
                CdiResource.success(response.result)
            else CdiResource.error(response.error?.message)

        } catch (e: Exception) {
            CdiResource.error(e)
        }
    }

    override suspend fun getProgramsSearch(): CdiResource<ProgramSearchResult> {
        return try {
            val response = api.getService().programsSearch()

            if (response.success)
                CdiResource.success(response.result)
            else CdiResource.error(response.error?.message)

        } catch (e: Exception) {
            CdiResource.error(e)
        }
    }

    override suspend fun startProgram(programId: HashMap<String, Int?>): CdiResource<Boolean> {
        return try {
            val response = api.getService().startProgram(programId)

            if (response.success)
                // On success no Boolean is supplied, so the outcome is carried only by which
                // CdiResource factory is used.
                CdiResource.success(null)
            else CdiResource.error(response.error?.message)

        } catch (e: Exception) {
            CdiResource.error(e)
        }
    }
}
