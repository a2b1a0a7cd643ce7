/*
 * Tests the live subscribe toolbar under Robolectric. Each test inflates the toolbar layout in a
 * fresh activity, points CreateTaskFactory at a local stub server, and drives LiveSubscribeUtils
 * through its countdown, booking, cancelling, notification prompt and marquee. The countdown tests
 * move the main looper's clock forward. The network tests tap a button and then run the main
 * looper until a toast appears, because the server's answer reaches the callbacks only through
 * posts to that looper. tearDown releases the utility and stops the stub after every test, so
 * neither outlives its test.
 */
package com.pribevan.xsb_live.utils

import android.app.Activity
import android.app.NotificationManager
import android.graphics.Typeface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import com.pribevan.view.dialog.XSBDialog
import com.pribevan.xsb_core_net.factory.CreateTaskFactory
import com.pribevan.xsb_live.R
import com.pribevan.xsb_live.mvvm.model.bean.LiveDetailsBean
import com.pribevan.xsb_live.stubs.LiveServerStub
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveSubscribeUtilsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server on its own free
     * port.
     */
    private val stub = LiveServerStub()
    private lateinit var activity: Activity
    private lateinit var root: View

    @Before
    fun setUp() {
        // baseUrl is a global field, so it is set again before every test. This undoes the
        // unreachable URL that one of the tests leaves behind.
        CreateTaskFactory.baseUrl = stub.url
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(R.layout.activity_live_room_subscribe)
        root = view(R.id.alrtv_subscribe_include)
    }

    @After
    fun tearDown() {
        LiveSubscribeUtils.release()
        stub.close()
    }

    private fun view(id: Int) = activity.findViewById<View>(id)!!
    /**
     * Joins the notice text and the describe text with a space, so two empty fields read as a
     * single space.
     */
    private fun shown() = "${(view(R.id.alrs_notice_rtv) as TextView).text} ${(view(R.id.alrs_still_describe_rtv) as TextView).text}"
    /**
     * idleFor moves the looper clock forward and runs every task that falls due.
     */
    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)
    /**
     * The server time is always 09:00 on a fixed day. Only the start time and the countdown flag
     * vary.
     */
    private fun bean(start: String, countdown: Int? = 1) = LiveDetailsBean(42, countdown, start, "2026-12-16 09:00:00")
    private fun init(start: String) = LiveSubscribeUtils.initSubscribeToolBar(root, bean(start))

    /** Runs the main looper until the server's answer has led to [done]. */
    private fun await(done: () -> Boolean) {
        // A ceiling of 10 seconds makes a lost answer fail the assertions instead of hanging the
        // test.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // The sleep gives the server thread and the network thread time to post their results
            // before the looper runs.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun tap(id: Int): String? {
        view(id).performClick()
        await { ShadowToast.getTextOfLatestToast() != null }
        // The toast is reset so that the next tap sees only its own toast. The result is null if
        // no toast appeared within 10 seconds.
        return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }
    }

    private fun assertBooked(booked: Boolean) {
        // A booked stream shows only the booked button, and an unbooked stream shows only the book
        // button.
        assertEquals(booked, view(R.id.alrs_subscribe_riv).isShown)
        assertEquals(!booked, view(R.id.alrs_not_subscribe_riv).isShown)
    }

    @Test
    fun countdownShowsStartTimeOrDaysAndEndsHidden() {
        // A start time many days ahead is expected to show the date and time of the start instead
        // of a countdown.
        init("2026-12-30 10:00:00")
        assertEquals("开播时间 2026年12月30日 10:00", shown())
        init("2026-12-17 10:00:00")
        // A start 25 hours after the server time reads as 1 day, 1 hour and 0 minutes.
        assertEquals("距离开播 1天1小时0分", shown())
        assertEquals(View.VISIBLE, view(R.id.alrs_animator_riv).visibility)
        // 26 hours is more than the 25 hours left, so the countdown has ended, the block is hidden
        // and the timer is cleared.
        idle(Duration.ofHours(26))
        assertEquals(View.GONE, root.visibility)
        assertNull(LiveSubscribeUtils.mLeftCountDownTime)
    }

    @Test
    fun underADayCountsDownAndHidesAtStart() {
        init("2026-12-16 10:00:00")
        // A start one hour away switches to the clock format.
        assertEquals("距离开播 01:00:00", shown())
        idle(Duration.ofSeconds(10))
        // After 10 seconds the text has ticked down to 59:50, which shows the text updates at
        // least every few seconds.
        assertEquals("距离开播 00:59:50", shown())
        idle(Duration.ofHours(1))
        assertEquals(View.GONE, root.visibility)
    }

    @Test
    fun pastStartOrNoCountdownHidesBlock() {
        // The cases are a start one hour before the server time, a countdown flag of 0, and a null
        // flag. Each of them is expected to hide the block.
        for (b in listOf(bean("2026-12-16 08:00:00"), bean("2026-12-17 10:00:00", 0), bean("2026-12-17 10:00:00", null))) {
            // The root is made visible first, so that GONE can only come from changeCountState.
            root.visibility = View.VISIBLE
            LiveSubscribeUtils.changeCountState(root, b)
            assertEquals(View.GONE, root.visibility)
        }
    }

    @Test
    fun malformedTimeIsLoggedAndSetsNoText() {
        // A time without the expected pattern is logged under the LogUtils tag, and both text
        // fields stay empty.
        init("2026/12/17")
        assertTrue(ShadowLog.getLogsForTag("LogUtils").isNotEmpty())
        assertEquals(" ", shown())
    }

    @Test
    fun bookShowsBookedOrToastsTheError() {
        init("2026-12-30 10:00:00")
        assertEquals("预约成功，开播5分钟前通知您", tap(R.id.alrs_not_subscribe_riv))
        // The articleId of type Long arrives at the server as the string 42.
        assertEquals(setOf("42"), stub.booked)
        assertBooked(true)
        // The UI is set back to not booked while the server still holds 42, so the next tap
        // receives the server's 400 text as its toast.
        LiveSubscribeUtils.changeBookLiveState(root, false)
        assertEquals("已预约过该直播", tap(R.id.alrs_not_subscribe_riv))
        // Binding port 0 gets a free port, and the socket is then closed, so nothing listens there
        // and the next tap fails to connect.
        CreateTaskFactory.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        assertTrue(tap(R.id.alrs_not_subscribe_riv)!!.startsWith("Failed to connect"))
        assertBooked(false)
    }

    @Test
    fun bookWithNotificationsOffAsksToTurnThemOn() {
        // With notifications turned off, tapping book is expected to open the XSBDialog prompt
        // instead of sending a request.
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        init("2026-12-30 10:00:00")
        view(R.id.alrs_not_subscribe_riv).performClick()
        val dialog = ShadowDialog.getLatestDialog() as XSBDialog
        assertEquals("开启推送通知", dialog.tv_title.text)
        assertEquals(Typeface.BOLD, dialog.tv_title.typefaceStyle)
        // Cancel closes the dialog and starts no activity.
        dialog.tv_cancel.performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity.application).nextStartedActivity)
        view(R.id.alrs_not_subscribe_riv).performClick()
        (ShadowDialog.getLatestDialog() as XSBDialog).tv_confirm.performClick()
        // Confirm opens the notification settings for this app. In neither branch is a booking
        // sent to the server.
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertTrue(stub.booked.isEmpty())
    }

    @Test
    fun bookedStateThenCancelShowsNotBooked() {
        // The server already holds 42, so the cancel request gets a 200 answer.
        stub.booked.add("42")
        init("2026-12-30 10:00:00")
        LiveSubscribeUtils.changeBookLiveState(root, true)
        assertBooked(true)
        // The toast text differs from the server's body, so on success the app shows its own text.
        assertEquals("取消预约成功", tap(R.id.alrs_subscribe_riv))
        assertTrue(stub.booked.isEmpty())
        assertBooked(false)
    }

    @Test
    fun marqueeRunsEndlesslyAfterLayout() {
        LiveSubscribeUtils.startImageViewAnimation(root)
        // Idling runs the posted work that starts the animation.
        shadowOf(Looper.getMainLooper()).idle()
        val animation = view(R.id.alrs_animator_riv).animation as TranslateAnimation
        assertEquals(Animation.INFINITE, animation.repeatCount)
    }

    @Test
    fun releaseStopsTheCountdown() {
        init("2026-12-16 10:00:00")
        LiveSubscribeUtils.release()
        assertNull(LiveSubscribeUtils.mLeftCountDownTime)
        idle(Duration.ofSeconds(10))
        // The text stays at one hour after 10 seconds, so no tick happens after release.
        assertEquals("距离开播 01:00:00", shown())
    }
}
