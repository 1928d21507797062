package com.pelrizo.happlaylet.d

import com.pelrizo.happlaylet.api.ApiResponse
import com.pelrizo.happlaylet.model.WithdrawData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The invite-reward wallet. */
interface WalletApi {
    @GET("invite/info")
    suspend fun getInviteInfo(@Query("type") type: String): ApiResponse<WithdrawData>

    /** index is the tier's 0-based position in the list. */
    @FormUrlEncoded
    @POST("invite/withdraw")
    suspend fun withdraw(@Field("index") index: Int, @Field("channel") channel: Int): ApiResponse<Any?>
}
