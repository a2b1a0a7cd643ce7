/*
 * Builds Retrofit services and queues their calls. createService reads baseUrl each time it is
 * called, so a change to baseUrl affects only services built afterwards. Its executor posts every
 * callback onto the main looper, so callbacks run only when that looper works through its queue.
 */
package com.pribevan.xsb_core_net.factory

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit

object CreateTaskFactory {
    /**
     * 服务器地址，默认本机
     */
    var baseUrl = "http://127.0.0.1:8080/"

    /**
     * 创建接口服务，回调在主线程
     */
    fun <T> createService(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(service)

    /**
     * 执行请求，结果交给回调；type 未使用
     */
    fun <T> createTask(callback: Callback<T>, call: Call<T>, type: Int) {
        call.enqueue(callback)
    }
}
