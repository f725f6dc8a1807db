package com.torvinor.module.ua.data.source.remote

import com.landaRen.support.http.BaseResponse
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The game server's agreement endpoints, under UADomain.base.
 */
interface UAApi {
    @GET("combo/agreement/compareVersion")
    suspend fun compareVersion(
        @HeaderMap headers: Map<String, String>,
        @QueryMap query: Map<String, String>
    ): BaseResponse<UserAgreementInfoEntity>

    @GET("combo/agreement/marketingInfo")
    suspend fun marketingInfo(
        @HeaderMap headers: Map<String, String>,
        @QueryMap query: Map<String, String>
    ): BaseResponse<MarketingAgreementInfoEntity>

    @POST("combo/agreement/operateAgreement")
    suspend fun operateAgreement(
        @HeaderMap headers: Map<String, String>,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): BaseResponse<Any?>
}
