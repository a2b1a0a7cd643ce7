/*
 * Handles the two buttons of the notification prompt.
 */
package com.pribevan.xsb_live.utils

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

/**
 * 开启通知弹窗的回调：去开启打开本应用的通知设置，取消关闭弹窗
 */
class CheckPushPermissionCallback : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The cast assumes the DialogInterface is a Dialog, which holds because XSBDialog
            // passes itself. The settings screen opens for this app's own package.
            val context = (dialog as Dialog).context
            context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            )
        }
        // The dialog is dismissed for either button, because XSBDialog does not close itself when
        // a button is tapped.
        dialog.dismiss()
    }
}
