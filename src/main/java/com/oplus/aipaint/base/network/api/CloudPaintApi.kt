/*
 * Declares the server's endpoints as Retrofit suspend functions for charts, uploads, style lists,
 * the privacy policy, stylization and deleting the user protocol. Each one returns the raw
 * Response, so callers check the HTTP status and body themselves. The companion holder builds one
 * implementation from HostManager's address. It rebuilds that implementation when the address
 * changes, and it checks again on every access through instance or getApi.
 */
package com.oplus.aipaint.base.network.api

import androidx.annotation.WorkerThread
import com.oplus.aipaint.base.network.HostManager
import com.oplus.aipaint.base.network.RetrofitFactory
import com.oplus.aipaint.base.network.api.exception.BaseUrlException
import com.oplus.aipaint.base.network.api.request.ChartGenerateRequest
import com.oplus.aipaint.base.network.api.request.ExportRequest
import com.oplus.aipaint.base.network.api.request.RegenerateChartRequest
import com.oplus.aipaint.base.network.api.request.StylizationGenerateRequest
import com.oplus.aipaint.base.network.api.request.UploadRequest
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.base.network.api.response.ChartGeneratingResponse
import com.oplus.aipaint.base.network.api.response.ChartStyleResponse
import com.oplus.aipaint.base.network.api.response.ExportResponse
import com.oplus.aipaint.base.network.api.response.PrivacyPolicyResponse
import com.oplus.aipaint.base.network.api.response.StylizationGenerateResponse
import com.oplus.aipaint.base.network.api.response.StylizationTemplateResponse
import com.oplus.aipaint.base.network.api.response.UploadsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CloudPaintApi {

    // ========== chart  ==========
    /**
     * 创建图表
     */
    @POST("/aipaint/v1/charts")
    suspend fun generateChart(
        @Body body: ChartGenerateRequest,
    ): Response<ChartGeneratingResponse>

    /**
     * 查询图表
     */
    @GET("/aipaint/v1/charts/{id}")
    suspend fun getChart(
        @Path("id") chartId: String,
    ): Response<ChartGeneratingResponse>

    /**
     * 修改图表
     */
    @PUT("/aipaint/v1/charts/{id}")
    suspend fun regenerateChart(
        @Path("id") chartId: String,
        @Body body: RegenerateChartRequest
    ): Response<ChartGeneratingResponse>

    /**
     * 取消图表
     */
    @PUT("/aipaint/v1/charts/{id}/cancel")
    suspend fun cancelChart(
        @Path("id") chartId: String,
    ): Response<ApiResponse<Unit>>

    /**
     * 导出图表
     */
    @POST("/aipaint/v1/charts/{id}/export")
    suspend fun exportChart(
        @Path("id") chartId: String,
        @Body body: ExportRequest
    ): Response<ExportResponse>


    // ========== media  ==========

    /**
     * 上传文件
     */
    @POST("/aipaint/v1/uploads")
    suspend fun uploadFile(
        @Body body: UploadRequest,
    ): Response<UploadsResponse>

    // ========== style  ==========

    /**
     * 展示图表风格
     */
    @GET("/aipaint/v1/chart_themes")
    suspend fun getChartStyles(@Query("version") version: String): Response<ChartStyleResponse>

    /**
     * 展示风格化模板
     */
    @GET("/aipaint/v1/reimage_templates")
    suspend fun getStylizationTemplates(@Query("version") version: String): Response<StylizationTemplateResponse>

    /**
     * 获取隐私政策信息
     */
    @GET("/aipaint/v1/privacy_policy")
    suspend fun getPrivacyPolicy(
        @Query("version") version: String,
        @Query("country") country: String
    ): Response<PrivacyPolicyResponse>

    // ========== stylization  ==========
    /**
     * 风格化
     */
    @POST("/aipaint/v1/reimage")
    suspend fun generateStylization(
        @Body request: StylizationGenerateRequest
    ): Response<StylizationGenerateResponse>

    /**
     * 查询风格化结果
     */
    @GET("aipaint/v1/reimage/{id}")
    suspend fun getStylizationResult(
        @Path("id") stylizationId: String
    ): Response<StylizationGenerateResponse>

    /**
     * 取消风格化
     */
    @PUT("aipaint/v1/reimage/{id}/cancel")
    suspend fun cancelStylization(
        @Path("id") stylizationId: String
    ): Response<ApiResponse<Unit>>

    // ========== agreement  ==========

    /**
     * 删除用户协议
     */
    @DELETE("/aipaint/v1/user_protocol")
    suspend fun deleteUserProtocol(
    ): Response<ApiResponse<Unit>>

    /**
     * 使用单例 holder 持有 API 实例，支持 baseUrl 变更后重建。
     */
    companion object CloudPaintApiHolder {
        // Replaced only by refreshApi. A reference obtained earlier keeps pointing at the old base
        // URL after a rebuild.
        @Volatile
        private var cloudPaintApi: CloudPaintApi? = null

        // The address the current cloudPaintApi was built with. @Volatile makes a write from one
        // thread visible to readers on others.
        @Volatile
        private var baseUrl: String = ""

        // Synchronized on the holder object, so refreshing and reading the field happen as one
        // step for every caller that comes through here. The first call may resolve the address in
        // HostManager, which is why it is marked for worker threads.
        @WorkerThread
        @Synchronized
        private fun requireApi(): CloudPaintApi {
            refreshApi()
            // Reads the field inside the same lock in which refreshApi just ran.
            return cloudPaintApi ?: throw BaseUrlException("retrofit base url not exist")
        }

        /**
         * 检测 baseUrl 变化，未变化不重建；变化则重建
         */
        fun refreshApi() {
            val currBaseUrl = HostManager.getAppMainAddressWithProtocol()
            if (baseUrl.isEmpty() || (currBaseUrl.isNotEmpty() && currBaseUrl != baseUrl)) {
                // Stored before building, so if createRetrofit throws, baseUrl is already updated
                // while cloudPaintApi is not.
                baseUrl = currBaseUrl
                cloudPaintApi = RetrofitFactory.createRetrofit(baseUrl)
                    .create(CloudPaintApi::class.java)
            }
        }

        // refreshApi itself is public and not synchronized; only calls made through here are
        // serialized with other callers.
        fun getApi(): CloudPaintApi {
            return requireApi()
        }

        // A property-style accessor for Java and Kotlin callers; every read re-runs the address
        // check in requireApi.
        val instance: CloudPaintApi
            get() = getApi()
    }
}
