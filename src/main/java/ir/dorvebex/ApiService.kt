package ir.dorvebex

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * این اینترفیس، لیست endpoint های شما را تعریف می‌کند
 */
interface ApiService {

    // گرفتن جزئیات قیمت‌ها از فایل کش
    @GET("api/cache_gold_currency.json")
    fun getPrices(): Call<ApiResponse>

    // گرفتن داده‌های تاریخ برای نمودارها
    @GET("api/history/{symbol}_{range}.json")
    fun getHistory(
        @Path("symbol") symbol: String,
        @Path("range") range: String
    ): Call<List<HistoryPoint>>

    // گرفتن کل کش نمودارها
    @GET("api/charts_summary.json")
    fun getChartsSummary(): Call<Map<String, Map<String, List<HistoryPoint>>>>

    // گرفتن اطلاعات کانفیگ آپدیت
    @GET("update/update_config.json")
    fun getUpdateConfig(): Call<UpdateConfig>

    // ثبت نصب همراه با منبع آن در آمار سرور
    @GET("api/log_stats.php")
    fun logInstall(@Query("source") source: String?): Call<Void> // Call<Void> یعنی ما منتظر پاسخ خاصی از سرور نیستیم

    companion object {
        // Retrofit requires the base URL to end with "/" so that relative endpoint paths like
        // "api/..." resolve under it.
        private const val BASE_URL = "https://rates-api.example/"

        // The system property rates.api.url, when set, replaces BASE_URL (a local server for runs
        // and tests).
        // Builds a new Retrofit instance and Gson converter on every call, so callers should keep
        // the returned service rather than calling this repeatedly.
        fun create(): ApiService {
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("rates.api.url") ?: BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()) // برای تبدیل JSON به کلاس‌های Kotlin
                .build()
            // Retrofit turns the annotated interface methods into HTTP calls. Each returned Call
            // runs once, either synchronously or asynchronously.
            return retrofit.create(ApiService::class.java)
        }
    }
}
