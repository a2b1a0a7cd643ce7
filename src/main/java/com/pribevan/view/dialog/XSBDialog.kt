/*
 * Builds a plain dialog in code: a vertical column holding the title and the message, then a row
 * holding the cancel and confirm texts. Each of the four text views is padded by 32 pixels on
 * every side. The texts are fixed at construction. setCallback sends taps on the two button texts
 * to a single listener as negative or positive, and create only forwards to the constructor.
 */
package com.pribevan.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 带标题、内容和取消、确认两个按钮的弹窗
 */
class XSBDialog(activity: Activity, title: String, message: String, cancel: String, confirm: String) : Dialog(activity) {
    /**
     * These are public, so the title and button views can be styled or clicked from outside the
     * dialog.
     */
    val tv_title = TextView(activity).apply { text = title }
    val tv_cancel = TextView(activity).apply { text = cancel }
    val tv_confirm = TextView(activity).apply { text = confirm }

    init {
        val tvMessage = TextView(activity).apply { text = message }
        listOf(tv_title, tvMessage, tv_cancel, tv_confirm).forEach { it.setPadding(32, 32, 32, 32) }
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(tv_title)
            addView(tvMessage)
            // A LinearLayout is horizontal by default, so the cancel and confirm texts sit side by
            // side, with cancel first.
            addView(LinearLayout(activity).apply {
                addView(tv_cancel)
                addView(tv_confirm)
            })
        })
    }

    /** 设置按钮回调：取消为 BUTTON_NEGATIVE，确认为 BUTTON_POSITIVE */
    fun setCallback(callback: DialogInterface.OnClickListener) {
        // The listener receives this dialog, and nothing here dismisses it, so the listener has to
        // close it. Before setCallback is called, taps on the buttons do nothing.
        tv_cancel.setOnClickListener { callback.onClick(this, DialogInterface.BUTTON_NEGATIVE) }
        tv_confirm.setOnClickListener { callback.onClick(this, DialogInterface.BUTTON_POSITIVE) }
    }

    companion object {
        /** 创建弹窗 */
        fun create(activity: Activity, title: String, message: String, cancel: String, confirm: String) =
            XSBDialog(activity, title, message, cancel, confirm)
    }
}
