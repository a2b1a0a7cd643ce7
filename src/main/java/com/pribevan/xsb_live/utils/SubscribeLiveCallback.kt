/*
 * Turns a Retrofit answer into a call to one of two optional lambdas.
 */
package com.pribevan.xsb_live.utils

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 预约请求回调：成功，或带服务器、网络的错误信息失败
 */
class SubscribeLiveCallback(
    private val onSuccess: (() -> Unit)?,
    private val onFailed: ((msg: String?) -> Unit)?
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Any non-2xx answer passes its error body text, such as the stub server's 400 message. If
        // the matching lambda is null, that outcome is silent.
        if (response.isSuccessful) onSuccess?.invoke() else onFailed?.invoke(response.errorBody()?.string())
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // A network error passes the exception's message, which may be null.
        onFailed?.invoke(t.message)
    }
}
