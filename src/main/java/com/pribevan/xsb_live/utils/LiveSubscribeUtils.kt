/*
 * Drives the live-stream reservation toolbar: it sends book and cancel requests, swaps the booked
 * and not-booked button groups, and shows a countdown to the start. State lives in the singleton's
 * fields, so only one countdown runs across all callers. changeCountState seeds the start string
 * and remaining milliseconds from the bean. formatTimeDisplay renders them and may start a 500 ms
 * CountDownTimer, whose ticks write the remaining time back and render again. release clears that
 * state and must run before a new countdown can begin, which changeCountState does itself.
 */
package com.pribevan.xsb_live.utils

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.CountDownTimer
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.NotificationManagerCompat
import com.pribevan.utils.LogUtils
import com.pribevan.utils.ToastUtils
import com.pribevan.view.dialog.XSBDialog
import com.pribevan.xsb_core_net.application.XSBCoreApplication
import com.pribevan.xsb_core_net.factory.CreateTaskFactory
import com.pribevan.xsb_live.R
import com.pribevan.xsb_live.mvvm.model.bean.LiveDetailsBean
import com.pribevan.xsb_live.mvvm.model.net.Api
import java.text.SimpleDateFormat
import java.util.Locale

object LiveSubscribeUtils {
    /**
     * Single shared timer; while it is non-null startTimeCountDown creates no other, so it has to
     * be nulled before a new countdown can start.
     */
    private var mTimeCount: CountDownTimer? = null
    private var mStartTime: String? = null
    /**
     * Milliseconds until start, measured against server time and rewritten on every tick; null
     * means no countdown is set.
     */
    internal var mLeftCountDownTime: Long? = null

    /**
     * 预约或取消预约
     */
    fun subscribeLive(articleId: String, isSubscribe: String, onSuccess: (() -> Unit)? = null, onFailed: ((msg: String?) -> Unit)? = null) {
        // isSubscribe is sent as given; the callers here pass "1" to book and "0" to cancel.
        // Results go to SubscribeLiveCallback, which holds both optional callbacks.
        val createTaskService = CreateTaskFactory.createService(Api::class.java)
        val subscribeLive = createTaskService.subscribeLive(articleId, isSubscribe)
        CreateTaskFactory.createTask(SubscribeLiveCallback(onSuccess, onFailed), subscribeLive, 0)
    }

    /**
     * 检查通知权限
     */
    internal fun checkPushPermission(root: View, bean: LiveDetailsBean?) {
        // 判断是否具有通知权限，没有就弹窗请求
        if (!NotificationManagerCompat.from(
                XSBCoreApplication.getInstance().currentActivity
            )
                .areNotificationsEnabled()
        ) {
            // With notifications off, only this dialog is shown, and no booking request is sent in
            // this branch.
            val showDialog = XSBDialog.create(
                XSBCoreApplication.getInstance().currentActivity,
                "开启推送通知",
                "直播开启5分钟前提醒您观看",
                "取消",
                "去开启"
            )
            showDialog?.tv_title?.setTypeface(null, Typeface.BOLD)
            showDialog?.setCallback(CheckPushPermissionCallback())
            showDialog?.show()
        } else {
            bean?.articleId?.let {
                // On success the booked group replaces the book button before the toast appears.
                subscribeLive(it.toString(), "1",
                    {
                        showBookLive(root)
                        ToastUtils.show(root.context, "预约成功，开播5分钟前通知您")
                    },
                    {
                        // A failure without a message shows no toast.
                        it?.let { ToastUtils.show(root.context, it) }
                    }
                )
            }
        }
    }

    /**
     * 开始倒计时
     */
    private fun startTimeCountDown(root: View, timeInterval: Long, onFinish: (() -> Unit)? = null) {
        // formatTimeDisplay calls this on every tick, and this guard makes only the first call
        // create a timer. That timer counts down from the remaining time at that moment.
        if (mTimeCount == null && mLeftCountDownTime != null) {
            val timer = object : CountDownTimer(mLeftCountDownTime ?: 0, timeInterval) {
                override fun onTick(millisUntilFinished: Long) {
                    // Storing the tick's value before rendering lets formatTimeDisplay read the
                    // new remaining time from the shared field.
                    mLeftCountDownTime = millisUntilFinished
                    formatTimeDisplay(root)
                }

                override fun onFinish() {
                    onFinish?.invoke()
                }
            }
            timer.start()
            mTimeCount = timer
        }
    }

    /**
     * 处理时间展示
     */
    @SuppressLint("SetTextI18n")
    internal fun formatTimeDisplay(root: View?) {
        // Nothing is drawn until changeCountState has set both the start string and the remaining
        // time.
        if (mStartTime.isNullOrEmpty() || mLeftCountDownTime == null || root == null)
            return
        val tvStatus = root.findViewById<TextView>(R.id.alrs_notice_rtv)
        val tvTime = root.findViewById<TextView>(R.id.alrs_still_describe_rtv)
        try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // An unparseable start string throws here, so the catch skips all rendering for that
            // call.
            val startTime = dateFormat.parse(mStartTime)
            val millisLeft = mLeftCountDownTime ?: 0
            // Example: 90,061,000 ms is 90,061 s, giving seconds 1, minutes 1, hours 1 and days 1,
            // shown as 1天1小时1分.
            val seconds = millisLeft / 1000 % 60
            val minutes = millisLeft / 1000 / 60 % 60
            val hours = millisLeft / 1000 / 60 / 60 % 24
            val days = millisLeft / 1000 / 60 / 60 / 24
            when {
                millisLeft <= 0 -> {
                    // Passing goneSubscribe hides the whole reservation block; the null bean is
                    // not read.
                    changeCountState(root, null, true)
                }

                // More than six days out shows the absolute start time. No timer is started, so
                // this text does not change on its own.
                days > 6 -> {
                    val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
                    tvTime?.text = sdf.format(startTime)
                    tvStatus?.text = "开播时间"
                }

                days in 1..6 -> {
                    val hour = (hours % 24).toInt()
                    val minute = (minutes % 60).toInt()
                    tvTime?.text = "${
                        days
                    }天${
                        hour
                    }小时${
                        minute
                    }分"
                    tvStatus?.text = "距离开播"
                    // The ticks move the display into the hours branch, whose startTimeCountDown
                    // keeps this timer, so its finish hides the block and releases, as there.
                    startTimeCountDown(root, 500) {
                        mLeftCountDownTime = 0
                        formatTimeDisplay(root)
                        release()
                    }
                    // 赋上预约倒计时动画
                    root.findViewById<ImageView>(R.id.alrs_animator_riv)?.visibility = View.VISIBLE
                }

                // Reached only when days is 0, so hours is 0 to 23 here. Example: 3,725,000 ms is
                // 3,725 s, shown as 01:02:05.
                hours in 0..24 -> {
                    val minute = (minutes % 60).toInt()
                    val second = (seconds % 60).toInt()
                    tvTime?.text = String.format(
                        Locale.CHINA, "%02d:%02d:%02d",
                        hours.toInt(), minute, second
                    )
                    tvStatus?.text = "距离开播"
                    startTimeCountDown(root, 500) {
                        mLeftCountDownTime = 0
                        formatTimeDisplay(root)
                        release()
                    }
                    // 赋上预约倒计时动画
                    root.findViewById<ImageView>(R.id.alrs_animator_riv)?.visibility = View.VISIBLE
                }

                else -> {
                    tvStatus?.text = "直播中"

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示预约过
     */
    internal fun showBookLive(root: View) {
        val notBook = root.findViewById<Group>(R.id.alrs_not_subscribe_gp)
        val book = root.findViewById<Group>(R.id.alrs_subscribe_gp)
        // INVISIBLE, unlike GONE, keeps the hidden group's views taking up space in the layout.
        notBook?.visibility = View.INVISIBLE
        book?.visibility = View.VISIBLE
    }

    /**
     * 显示未预约过
     */
    internal fun showNotBookLive(root: View) {
        val notBook = root.findViewById<Group>(R.id.alrs_not_subscribe_gp)
        val book = root.findViewById<Group>(R.id.alrs_subscribe_gp)
        notBook?.visibility = View.VISIBLE
        book?.visibility = View.INVISIBLE
    }

    /**
     * 改变预约信息
     */
    fun changeBookLiveState(root: View, isBookLive: Boolean) {
        if (isBookLive)
            showBookLive(root)
        else
            showNotBookLive(root)
    }

    /**
     * 初始化预约工具栏
     */
    fun initSubscribeToolBar(root: View, bean: LiveDetailsBean?) {
        // 开启左右滚动动画
        startImageViewAnimation(root)
        // 预约按钮
        root.findViewById<View>(R.id.alrs_not_subscribe_riv)?.setOnClickListener {
            // Booking goes through the permission check, which sends the request only when
            // notifications are enabled.
            checkPushPermission(root, bean)
        }
        // 已经预约按钮
        root.findViewById<View>(R.id.alrs_subscribe_riv)?.setOnClickListener {
            bean?.articleId?.let {
                // Cancelling sends "0"; on success the not-booked group is shown again.
                subscribeLive(it.toString(), "0",
                    {
                        showNotBookLive(root)
                        ToastUtils.show(root.context, "取消预约成功")
                    },
                    {
                        it?.let { ToastUtils.show(root.context, it) }
                    }
                )
            }
        }
        // 处理预约倒计时显示
        changeCountState(root, bean)
    }

    /**
     * 改变预约倒计时状态
     */
    fun changeCountState(root: View?, bean: LiveDetailsBean?, goneSubscribe: Boolean = false) {
        if (root == null) return
        // goneSubscribe overrides the bean. formatTimeDisplay takes this path when the remaining
        // time reaches zero.
        if (goneSubscribe) {
            root.findViewById<ConstraintLayout>(R.id.alrtv_subscribe_include)?.visibility = View.GONE
            return
        }
        if (bean == null) return
        if (bean.liveCountdown != null) {
            // Values other than 0 and 1 leave the block as it is.
            when (bean.liveCountdown) {
                0 -> {
                    root.findViewById<ConstraintLayout>(R.id.alrtv_subscribe_include)?.visibility = View.GONE
                }

                // Releasing first cancels and nulls any running timer, so the render below can
                // start a fresh countdown.
                1 -> {
                    //清除之前的
                    release()
                    root.findViewById<ConstraintLayout>(R.id.alrtv_subscribe_include)?.visibility = View.VISIBLE
                    if (bean.startTime != null && bean.serverTime != null) {
                        try {
                            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            val startTime = dateFormat.parse(bean.startTime!!)
                            val serverTime = dateFormat.parse(bean.serverTime!!)
                            mStartTime = bean.startTime
                            // Remaining time is taken from the server's clock, not the device's.
                            // For example, a start two hours after server time gives 7,200,000 ms,
                            // shown as 02:00:00.
                            mLeftCountDownTime = startTime.time - serverTime.time
                            formatTimeDisplay(root)
                        } catch (e: Exception) {
                            // After a parse failure the state stays released, and the block stays
                            // visible with its previous text.
                            LogUtils.e(e.message)
                        }
                    }
                }
            }
        } else {
            root.findViewById<ConstraintLayout>(R.id.alrtv_subscribe_include)?.visibility = View.GONE
        }
    }

    /**
     * 左右滚动动画
     */
    fun startImageViewAnimation(root: View) {
        val mMarqueeRiv = root.findViewById<ImageView>(R.id.alrs_animator_riv) ?: return
        // Posting waits until the view has been laid out, so width holds the measured size rather
        // than 0, which would leave the image still.
        root.post {
            val imageWidth: Int = mMarqueeRiv.width
            // The image slides from one width left of its place to one width right over ten
            // seconds, repeating without end.
            val mAnimation = TranslateAnimation(-imageWidth.toFloat(), imageWidth.toFloat(), 0f, 0f) //参数表示图片从哪滚动到哪去
            mAnimation.duration = 10000 //时间
            mAnimation.interpolator = LinearInterpolator() // 均匀滚动
            mAnimation.repeatCount = TranslateAnimation.INFINITE // 无限循环动画
            mAnimation.fillAfter = true // 动画视图被应用于其动画结束后
            mMarqueeRiv.startAnimation(mAnimation)
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // Clearing both values makes formatTimeDisplay draw nothing until changeCountState sets
        // them again.
        mStartTime = null
        mLeftCountDownTime = null
        // Cancelling stops further ticks from writing the remaining time; nulling lets
        // startTimeCountDown create a new timer.
        mTimeCount?.cancel()
        mTimeCount = null
    }

}
