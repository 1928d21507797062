/*
 * Declares the wallet server's Retrofit calls, which ServiceFactory turns into a working service.
 * Each call suspends and returns the server's reply wrapped as ApiResponse. Callers in this
 * program treat code 0 as success, as BindCodeHelper and RealNameVerifyDialog do, and show msg to
 * the user.
 */
package com.pelrizo.happlaylet.api

import com.pelrizo.happlaylet.model.WithdrawData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Every reply of the wallet server. */
data class ApiResponse<T>(val code: Int, val msg: String?, val data: T)

data class BindStatus(val isOauth: Int?, val scheme: String?)

data class WithdrawRecord(val money: String?, val channel: Int?, val time: Long, val status: String?)

interface ApiWzr {
    @GET("withdraw/info")
    suspend fun getWithdrawInfo(@Query("type") type: String): ApiResponse<WithdrawData>

    /**
     * Form-encoded, so step and channel go in the POST body as fields rather than in the query
     * string.
     */
    @FormUrlEncoded
    @POST("withdraw/submit")
    suspend fun withdraw(@Field("step") step: Int, @Field("channel") channel: Int): ApiResponse<Any?>

    @GET("bind/status")
    suspend fun getBindStatus(): ApiResponse<BindStatus?>

    @FormUrlEncoded
    @POST("bind/code")
    suspend fun bindCode(@Field("channel") channel: String): ApiResponse<Any?>

    /** data is true when the user's real name is verified. */
    @GET("realname/status")
    suspend fun getRealNameStatus(): ApiResponse<Boolean?>

    /**
     * RealNameVerifyDialog sends the trimmed name and ID number only after checking that neither
     * is empty.
     */
    @FormUrlEncoded
    @POST("realname/submit")
    suspend fun submitRealName(
        @Field("name") name: String,
        @Field("idCard") idCard: String,
        @Field("channel") channel: Int
    ): ApiResponse<Any?>

    /** type 1: withdrawals, 2: invite withdrawals. */
    @GET("withdraw/records")
    suspend fun getRecords(@Query("type") type: Int): ApiResponse<List<WithdrawRecord>?>
}
