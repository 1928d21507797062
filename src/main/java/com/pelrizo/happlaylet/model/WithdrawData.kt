package com.pelrizo.happlaylet.model

/** A wallet's balance and tiers; bindState is keyed by channel ("1" WeChat, "2" Alipay). */
data class WithdrawData(
    val money: String?,
    val list: List<Tier>,
    val userDayVideoTimes: Int?,
    val withdrawChannel: Int?,
    val bindState: Map<String, Int>?
)

data class Tier(
    val money: String?,
    val remainTimes: Int?,
    val needVideoNum: Int?,
    val needZa: Int?,
    val isAll: Int?
)
