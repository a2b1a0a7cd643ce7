/*
 * Sends error messages to the Android log under one fixed tag.
 */
package com.pribevan.utils

import android.util.Log

object LogUtils {
    /**
     * 输出错误日志
     */
    fun e(msg: String?) {
        // A null message is logged as the text null.
        Log.e("LogUtils", msg.toString())
    }
}
