/*
 * Holds one meeting as Gson reads it from JSON, with the SerializedName keys mapping snake_case
 * fields. isInFuture compares beginAt with the current time and gives false when beginAt is
 * missing.
 */
package br.com.valsatro.app.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A live meeting (class) as the meetings API sends it.
 */
class Meeting {
    var id: Long = 0
    var title: String? = null
    var description: String? = null
    var color: String? = null
    var background: String? = null
    var source: String? = null

    @SerializedName("type_title")
    var typeTitle: String? = null

    @SerializedName("begin_at")
    var beginAt: Date? = null

    @SerializedName("end_at")
    var endAt: Date? = null

    var author: Author? = null

    /** True while the meeting has not begun. */
    val isInFuture: Boolean
        get() = beginAt?.after(Date()) ?: false

    /**
     * The meeting's author, with each field filled from its snake_case key.
     */
    class Author {
        @SerializedName("user_name")
        var userName: String? = null

        @SerializedName("photo_url")
        var photoUrl: String? = null

        @SerializedName("tag_line")
        var tagLine: String? = null
    }
}
