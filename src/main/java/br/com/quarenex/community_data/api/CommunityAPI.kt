/*
 * Exposes the community service, created once on first access from the base class's mount().
 */
package br.com.quarenex.community_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import javax.inject.Inject

class CommunityAPI @Inject constructor(context: Context) : BaseAPI(context) {

    val service by lazy { mount().create(CommunityService::class.java) }
}
