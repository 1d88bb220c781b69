/*
 * Binds one group-message JSON map, as parsed by Gson into a LinkedTreeMap, onto an already
 * inflated card view. The single render call looks up each child view by id, skipping any that the
 * layout lacks. It then fills and wires the views in a fixed order: message click, author profile
 * click, thumbnail and full image, delete action, HTML text, staff badge and description, and
 * creation hour. Later steps can overwrite earlier ones, so the order of these blocks decides the
 * final layout orientation and badge visibility. It ends by handing the author object to
 * ProfileRenderer with the same activity and root view.
 */
package br.com.valsatro.app.material.renderers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import br.com.valsatro.app.R
import br.com.valsatro.app.api.ClientAPI
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.material.screens.ImageFullScreenFragment
import br.com.valsatro.app.mvp.extensions.visible
import br.com.valsatro.app.util.AspectRatioTransform
import br.com.valsatro.app.util.CircleTransform
import br.com.valsatro.app.util.JsonUtil
import br.com.valsatro.app.util.TNUtil

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Picasso

import kotlin.jvm.JvmStatic

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

import timber.log.Timber

/**
 * Keeps no state between calls; each call works only on the views and map passed to it, so one
 * instance serves every card.
 */
object GroupMessageRenderer {

    /**
     * Exposed as a static method for Java callers. The data map may be null. Every read from it
     * goes through JsonUtil, and views absent from the layout become null through the safe casts
     * and are then skipped.
     */
    @JvmStatic
    fun render(activity: AppCompatActivity, rootView: View, data: LinkedTreeMap<*, *>?) {
        //region Objects Bindings
        val relativeMessage: View? = rootView.findViewById(R.id.relative_message)
        val groupMessageText: TextView? = rootView.findViewById<View>(R.id.text_group_message) as? TextView
        val headerBadge: ImageView? = rootView.findViewById<View>(R.id.image_header_card_feed_badge) as? ImageView
        val staffBadge: ImageView? = rootView.findViewById<View>(R.id.image_staff_badge) as? ImageView
        val staffDescription: TextView? = rootView.findViewById<View>(R.id.text_staff_description) as? TextView
        val groupTime: TextView? = rootView.findViewById<View>(R.id.text_group_time) as? TextView
        val deleteComment: ImageView? = rootView.findViewById<View>(R.id.image_delete_comment) as? ImageView
        val linearMessageRight: View? = rootView.findViewById(R.id.linear_message_right)
        //endregion

        relativeMessage?.let {
            it.isClickable = true
            // The uri is read only when the card is tapped. A missing uri makes the tap do
            // nothing; otherwise an ACTION_VIEW intent lets the system choose the handler.
            it.setOnClickListener {
                val uri = JsonUtil.getString(data, "uri")
                uri?.let {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                }
            }
        }

        rootView.findViewById<View?>(R.id.image_header_card_feed_profile)?.setOnClickListener {
            val bundleData = Bundle()
            // The whole author object is serialized back to JSON, so the profile screen receives
            // it as one string under profileData.
            bundleData.putString("profileData", Gson().toJson(JsonUtil.getObject(data, "author")))
            // The route is built from the author id: id 42 gives profile/42, and a missing id
            // falls back to 0, giving profile/0.
            RouTN.route(activity, "profile/" + JsonUtil.getInt(JsonUtil.getObject(data, "author"), "id", 0), bundleData)
        }

        //region Messages Without Thumb And Image Ajust
        val linearContent: LinearLayout? = rootView.findViewById<View>(R.id.linear_content) as? LinearLayout
        val imageThumb: ImageView? = rootView.findViewById<View>(R.id.image_thumb) as? ImageView
        val imageFull: ImageView? = rootView.findViewById<View>(R.id.image_full) as? ImageView
        imageThumb?.let {
            val thumbUrl = JsonUtil.getString(data, "thumb")
            // Only characters up to ' ' count as blank here
            if (thumbUrl != null && thumbUrl.trim { character -> character <= ' ' }.isNotEmpty()) {
                // A thumbnail lays the content out side by side. If a full image is also present,
                // the image block below runs afterwards and switches the layout to vertical, so
                // the full image decides the layout.
                linearContent?.orientation = LinearLayout.HORIZONTAL
                it.visibility = ImageView.VISIBLE
                Picasso.get()
                        .load(thumbUrl)
                        .transform(AspectRatioTransform(activity))
                        .into(it)
            } else {
                // GONE rather than INVISIBLE, so the missing thumbnail takes no space.
                it.visibility = ImageView.GONE
            }
        }
        imageFull?.let {
            val imageUrl = JsonUtil.getString(data, "image")
            if (imageUrl != null && imageUrl.trim { character -> character <= ' ' }.isNotEmpty()) {
                linearContent?.orientation = LinearLayout.VERTICAL
                it.visibility = ImageView.VISIBLE
                Picasso.get()
                        .load(imageUrl)
                        .transform(AspectRatioTransform(activity))
                        .into(it)

                // The full-screen view is opened by message id, not by image URL; the id defaults
                // to 0 when absent.
                it.setOnClickListener { ImageFullScreenFragment.open(activity, JsonUtil.getInt(data, "id", 0)) }
            } else {
                it.visibility = ImageView.GONE
            }
        }
        //endregion

        //region Messages Delete
        if (linearMessageRight != null && deleteComment != null) {
            deleteComment.setOnClickListener {
                with(ClientAPI.getSocialProtocol()) {
                    // On success the card itself is left as it is; a failure is only logged under
                    // the delete_comment tag.
                    deleteMessage(JsonUtil.getInt(data, "id", 0), object : Callback<LinkedTreeMap<*, *>> {
                        override fun success(linkedTreeMap: LinkedTreeMap<*, *>?, response: Response) {
                            //NOOP
                        }

                        override fun failure(error: RetrofitError) {
                            Timber.tag("delete_comment").e(error)
                        }
                    })
                }
            }
        }
        //endregion

        //region Message Text
        groupMessageText?.let {
            val messageText = JsonUtil.getString(data, "text")
            // A missing text leaves the view untouched
            if (messageText != null) {
                // Text made only of spaces or control characters, such as a lone newline, hides
                // the view instead of showing an empty line.
                if (messageText.trim { character -> character <= ' ' }.isNotEmpty()) {
                    it.visibility = TextView.VISIBLE
                    // The text is treated as HTML, so tags in it render as formatting rather than
                    // as literal characters.
                    it.text = Html.fromHtml(messageText)
                } else {
                    it.visibility = TextView.GONE
                }
            }
        }
        //endregion

        //region Staff Data
        val gson = Gson()
        var staffData: Staff
        try {
            // The nested author.staff map is serialized and read back as Staff to get typed
            // fields. Any parsing error falls back to a Staff with both fields null, which hides
            // the badges and the description.
            staffData = gson.fromJson(gson.toJson(JsonUtil.getObject(data, "author")?.get("staff")), Staff::class.java)
        } catch (e: Exception) {
            staffData = Staff(null, null)
        }
        // The same staff image fills both the staff badge and the header badge, cropped to a
        // circle.
        if (!staffData.image.isNullOrBlank()) {
            staffBadge?.let {
                it.visible(true)
                Picasso.get()
                        .load(staffData.image)
                        .transform(CircleTransform())
                        .into(it)
            }
            headerBadge?.let {
                it.visible(true)
                Picasso.get()
                        .load(staffData.image)
                        .transform(CircleTransform())
                        .into(it)
            }
        } else {
            staffBadge?.visible(false)
            headerBadge?.visible(false)
        }

        if (!staffData.description.isNullOrBlank()) {
            staffDescription?.let {
                it.visible(true)
                it.text = staffData.description
            }
        } else {
            staffDescription?.visible(false)
            // A blank description also hides the staff badge, even when the image block above
            // showed it; the header badge keeps the state set there.
            staffBadge?.visible(false)
        }
        //endregion

        //region Date And Time
        groupTime?.let {
            val dataCriacao: String? = JsonUtil.getString(data, "created_at")
            // The date is parsed only when created_at exists; otherwise date stays null.
            val date = dataCriacao?.let { created -> TNUtil.dateFromService(created) }
            // Only the hour part of created_at is shown; a message without it shows no time.
            it.text = TNUtil.getHour(date)
        }
        //endregion

        ProfileRenderer.render(activity, rootView, JsonUtil.getObject(data, "author"), true, true, false)
    }
}
