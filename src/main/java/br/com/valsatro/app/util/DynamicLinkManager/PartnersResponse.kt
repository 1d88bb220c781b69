/*
 * Response that carries a Gson JsonObject of metadata along with the base success flag and an
 * optional message.
 */
package br.com.valsatro.app.util.DynamicLinkManager

import br.com.valsatro.app.mvp.data.model.response.BaseResponse

import com.google.gson.JsonObject

import java.io.Serializable

class PartnersResponse(val metadata: JsonObject, success: Boolean, message: String? = null):BaseResponse(success,message),
    Serializable
