/*
 * Exposes the chat post as LiveData of CdiResource and caches it, so callers share one request
 * until forceReload is passed. A forced reload cancels the previous job and builds a fresh
 * LiveData.
 */
package br.com.quarenex.chat.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.chat_data.ChatRepository
import br.com.quarenex.chat_data.model.request.ChatState
import br.com.quarenex.chat_data.model.request.LoginMessageResponse
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ChatViewModel(
    private val chatRepository: ChatRepository
): ViewModel() {
    private var job: CompletableJob = Job()
    private var _chatResult: LiveData<CdiResource<LoginMessageResponse>>? = null

    fun performCall(
        forceReload: Boolean = false,
        state: ChatState?
    ): LiveData<CdiResource<LoginMessageResponse>> {
        // Copied to a local val so the nullable mutable property can be smart-cast to non-null.
        val result = _chatResult
        if (!forceReload && result != null) {
            return result
        }
        // A cancelled Job can't start new work, so a fresh one replaces it after the old request
        // is stopped.
        job.cancel()
        job = Job()
        // Bound to job, so the next forced performCall cancels this request; the block starts only
        // once the LiveData is observed.
        val data = liveData(job + Dispatchers.IO) {
            // The whole block, postChat included, runs on Main despite the IO dispatcher given
            // above.
            withContext(Dispatchers.Main) {
                // Observers see loading first, then the repository's success or error.
                emit(CdiResource.loading())
                val value = chatRepository.postChat(state)
                emit(value)
            }
        }
        _chatResult = data
        return data
    }
}
