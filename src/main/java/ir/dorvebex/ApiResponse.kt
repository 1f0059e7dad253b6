package ir.dorvebex

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * یک کلاس کمکی برای شبیه‌سازی ساختار پاسخ JSON
 */
data class ApiResponse(
    @SerializedName("created_at")
    val createdAt: String?,

    @SerializedName("created_at_shamsi")
    val createdAtShamsi: String?,

    val data: DataPayload?
) : Serializable
