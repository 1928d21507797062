package com.pelrizo.support.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import support.common.core.util.ValueResolver

/** Retrofit services of the wallet server whose address is the "base_url" wallet setting. */
object ServiceFactory {
    private val retrofit = Retrofit.Builder()
        .baseUrl(ValueResolver.getInstance().resolve("wallet", "base_url"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
