package com.pribevan.xsb_live.mvvm.model.bean

/**
 * 直播详情；时间格式为 yyyy-MM-dd HH:mm:ss
 */
class LiveDetailsBean(
    var articleId: Long? = null,
    /** 1 显示预约倒计时，0 或空不显示 */
    var liveCountdown: Int? = null,
    var startTime: String? = null,
    var serverTime: String? = null
)
