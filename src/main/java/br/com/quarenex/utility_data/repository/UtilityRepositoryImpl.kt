/*
 * Carries out the helper screen's network calls through UtilityAPI's service and turns each
 * outcome into a CdiResource. Both dialog answers share one post. The image upload builds a
 * multipart body from the route's parameters, and the download decodes the image, writes it to the
 * cache and returns a content URI for it. Each path catches exceptions into an error resource, and
 * a response whose success flag is false becomes an error carrying the server's message.
 */
package br.com.quarenex.utility_data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.utility.R
import br.com.quarenex.utility_data.api.UtilityAPI
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class UtilityRepositoryImpl @Inject constructor(
    private val context: Context,
    private val api: UtilityAPI
) : UtilityRepository {

    override suspend fun postConfirmDialog(url: String, value: Boolean) = postDialog(url, value)

    override suspend fun postPromptDialog(url: String, value: String) = postDialog(url, value)

    /**
     * The body is {"value": value}, so a confirm sends a boolean and a prompt sends text; on
     * success the whole response is returned as the data.
     */
    private suspend fun postDialog(url: String, value: Any): CdiResource<BaseResponse> {
        return try {
            api.service.postDialog(url, hashMapOf("value" to value)).run {
                if (success) CdiResource.success(this) else CdiResource.error(error?.message)
            }
        } catch (ex: Exception) {
            CdiResource.error(ex)
        }
    }

    /**
     * Posts the image as the part "image" to the route's "url", with the route's other keys as
     * text parts. Without a file there is nothing to send.
     */
    override suspend fun sendImage(queryParameters: HashMap<String, String>, file: File?): CdiResource<Boolean> {
        val url = queryParameters["url"]
        // An empty url counts as missing, just like null, and both return an error with no message
        // before any request is made.
        if (file == null || url.isNullOrEmpty()) {
            return CdiResource.error(errorMessage = null)
        }
        return try {
            // Every other key becomes a text/plain part; for example {url: u, id: 5} posts one
            // field, id with value 5, plus the image, to u.
            val fields = HashMap(queryParameters.filterKeys { it != "url" }
                .mapValues { it.value.toRequestBody("text/plain".toMediaType()) })
            val image = MultipartBody.Part.createFormData(
                "image", file.name, file.asRequestBody("image/*".toMediaType())
            )
            api.service.sendImage(url, fields, image).run {
                if (success) CdiResource.success(true) else CdiResource.error(error?.message)
            }
        } catch (ex: Exception) {
            CdiResource.error(ex)
        }
    }

    /** Downloads the image to the cache as PNG, shared through the app's file provider. */
    override suspend fun getImageBitmapURI(url: String): CdiResource<Uri> {
        return try {
            // If the bytes don't decode, decodeStream gives null and the method returns an error
            // with no message; use closes the stream in either case.
            val bitmap = api.service.getImage(url).byteStream().use { BitmapFactory.decodeStream(it) }
                ?: return CdiResource.error(errorMessage = null)
            // The name is fixed, so each download overwrites the previous shared image.
            val file = File(context.cacheDir, "share_image.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            CdiResource.success(
                FileProvider.getUriForFile(context, context.getString(R.string.provider_authorities), file)
            )
        } catch (ex: Exception) {
            CdiResource.error(ex)
        }
    }
}
