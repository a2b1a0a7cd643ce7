/*
 * Runs the subscribe toolbar against a local stub server and prints what it shows. The toolbar is
 * built from a bean, and then the book button and the cancel button are tapped in turn. After each
 * tap the code waits on the main looper for the server's answer to produce a toast. use closes the
 * stub when the block ends, even if a step throws.
 */
package com.pribevan.xsb_live.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pribevan.xsb_core_net.factory.CreateTaskFactory
import com.pribevan.xsb_live.R
import com.pribevan.xsb_live.mvvm.model.bean.LiveDetailsBean
import com.pribevan.xsb_live.stubs.LiveServerStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * 示例：宿主界面的部分，预约后取消，并打印工具栏显示的内容
 */
@RunWith(RobolectricTestRunner::class)
class LiveSubscribeExample {
    @Test
    fun run() = LiveServerStub().use { stub ->
        CreateTaskFactory.baseUrl = stub.url
        // setup drives the activity through create, start and resume.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(R.layout.activity_live_room_subscribe)
        val root = activity.findViewById<ViewGroup>(R.id.alrtv_subscribe_include)!!
        // The bean has articleId 42 and countdown on, with the start time 25 hours after the
        // server time.
        LiveSubscribeUtils.initSubscribeToolBar(root, LiveDetailsBean(42, 1, "2026-12-17 10:00:00", "2026-12-16 09:00:00"))
        // Only direct TextView children that are currently shown are collected. Texts inside
        // nested layouts are missed.
        fun shows() = (0 until root.childCount).map { root.getChildAt(it) }.filter { it is TextView && it.isShown }
            .joinToString(" ") { (it as TextView).text }
        println("shows: ${shows()}")
        // The first tap books the stream, and the second tap cancels it.
        for (button in listOf(R.id.alrs_not_subscribe_riv, R.id.alrs_subscribe_riv)) {
            root.findViewById<View>(button)!!.performClick()
            // The answer arrives on a network thread and is posted to the main looper, so the
            // looper is idled until a toast exists. This loop has no time limit.
            while (ShadowToast.getTextOfLatestToast() == null) ShadowLooper.idleMainLooper()
            println("toast: ${ShadowToast.getTextOfLatestToast()}; shows: ${shows()}")
            // The reset makes the next pass wait for a new toast.
            ShadowToast.reset()
        }
        // release stops the countdown, as tearDown does in the tests.
        LiveSubscribeUtils.release()
    }
}
