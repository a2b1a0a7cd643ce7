/*
 * Shows the given text as a short toast on the given context.
 */
package com.pribevan.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    /**
     * 显示短提示
     */
    fun show(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
