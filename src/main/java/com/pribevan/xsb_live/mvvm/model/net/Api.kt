/*
 * Declares the book and cancel request as a form-encoded POST. The path resolves against the base
 * URL of the Retrofit instance that creates it, and both fields are sent as strings.
 */
package com.pribevan.xsb_live.mvvm.model.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface Api {
    /**
     * 预约("1")或取消预约("0")直播
     */
    @FormUrlEncoded
    @POST("live/subscribe")
    fun subscribeLive(@Field("articleId") articleId: String, @Field("isSubscribe") isSubscribe: String): Call<ResponseBody>
}
