/*
 * Holds update details parsed from JSON by Gson under the annotated field names, and is
 * Serializable so it can ride in a Bundle to the update sheet.
 */
package ir.dorvebex

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * myketUrl, bazaarUrl and changelogEn may be null; the sheet falls back when they are null or
 * empty.
 */
data class UpdateConfig(
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("is_forced") val isForced: Boolean,
    @SerializedName("download_url") val downloadUrl: String,
    @SerializedName("myket_url") val myketUrl: String? = null,
    @SerializedName("bazaar_url") val bazaarUrl: String? = null,
    @SerializedName("changelog") val changelog: String,
    @SerializedName("changelog_en") val changelogEn: String? = null
) : Serializable
