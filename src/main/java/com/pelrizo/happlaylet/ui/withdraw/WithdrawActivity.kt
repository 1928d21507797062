/*
 * Shows a cash-out screen: it fetches the wallet balance and a list of withdrawal tiers, shows
 * each tier as a selectable item, and lets the user withdraw over WeChat or Alipay. A tap on
 * either button runs tryWithdraw. It checks the balance, the remaining count, account binding and
 * the daily video count, in that order, before submitWithdraw sends the request. The tier
 * callbacks set selectedItem and currentStep, and the submit path reads them. Binding may go
 * through a web authorization page. needRebind carries that pending state to onResume, which then
 * asks for the bind status again.
 */
package com.pelrizo.happlaylet.ui.withdraw

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.flexbox.FlexboxLayout
import com.pelrizo.happlaylet.activity.BaseActivity
import com.pelrizo.happlaylet.api.ApiWzr
import com.pelrizo.happlaylet.model.WithdrawData
import com.pelrizo.happlaylet.utils.AppConfig
import com.pelrizo.happlaylet.utils.BindCodeHelper
import com.pelrizo.happlaylet.utils.RealNameHelper
import com.pelrizo.happlaylet.utils.SecurityVerifier
import com.pelrizo.happlaylet.utils.ToastUtil
import com.pelrizo.happlaylet.utils.ToolbarHelper
import com.pelrizo.happlaylet.utils.UiHelper
import com.pelrizo.happlaylet.utils.WithdrawState
import com.pelrizo.happlaylet.web.WebNavigator
import com.pelrizo.happlaylet.widget.WithdrawItemView
import com.pelrizo.happlaylet.widget.dialog.CommonDialog
import com.pelrizo.happlaylet.widget.dialog.RealNameVerifyDialog
import com.pelrizo.happlaylet.widget.dialog.TodayActiveDialog
import com.pelrizo.happlaylet.widget.dialog.WithdrawResultDialog
import com.pelrizo.support.data.ServiceFactory
import com.pelrizo.support.utils.utils.DimenUtil
import com.synelia.plkuaikan.R

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

/**
 * The fields hold data from the last successful load and the tier the user chose. Every action
 * reads them, so a reload refreshes them in place rather than starting a new screen.
 */
class WithdrawActivity : BaseActivity() {

    private lateinit var navigationBar: Toolbar
    private lateinit var flowLayout: FlexboxLayout
    private lateinit var balanceView: TextView
    private lateinit var withdrawWxBtn: View
    private lateinit var withdrawAlipayBtn: View
    private lateinit var today_active_tv: TextView
    // 网络获取的数据
    private var withdrawInfo: WithdrawData? = null

    // 当前状态
    private var currentStep = 1

    // 当前选中item
    private var selectedItem: WithdrawItemView? = null

    companion object {
        /**
         * The activity is started with no extras; all of its data comes from the network after
         * launch.
         */
        fun start(context: Context) {
            val intent = Intent(context, WithdrawActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_withdraw



    private fun bindViews() {
        flowLayout = findViewById(R.id.flow)
        balanceView = findViewById(R.id.balance)
        withdrawWxBtn = findViewById(R.id.withdraw_wx_btn)
        withdrawAlipayBtn =findViewById(R.id.withdraw_alipay_btn)
        today_active_tv = findViewById(R.id.today_active)
        // WeChat is the default button until the server's withdrawChannel says otherwise.
        withdrawWxBtn.visibility = View.VISIBLE
        withdrawAlipayBtn.visibility = View.GONE

        loadWithdrawList()
    }

    /**
     * This runs on first bind and again after a withdrawal, a bind or the daily-activity dialog.
     * Each run rebuilds every tier item from fresh server data.
     */
    private fun loadWithdrawList() {
        // 先移除所有旧的子View
        flowLayout.removeAllViews()

        // A failed request is only printed, so the old balance stays on screen and the tier list
        // stays empty.
        lifecycleScope.launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
            val response = ServiceFactory.create(ApiWzr::class.java).getWithdrawInfo("dj")
            val data = response.data
            withdrawInfo = data
            balanceView.text = "${data.money}元"

            // Three items share the width left after 60dp. Example: a 1080px screen at density 3
            // loses 180px, so each item is 900 / 3 = 300px wide, plus its 10dp left margin.
            val useWidth = resources.displayMetrics.widthPixels - DimenUtil.dp(this@WithdrawActivity, 60)
            val width = useWidth / 3

            data.list.forEach { rule ->
                val item = WithdrawItemView(this@WithdrawActivity).apply {
                    val lp = ConstraintLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                    lp.topMargin = DimenUtil.dp(this@WithdrawActivity, 25)
                    lp.leftMargin = DimenUtil.dp(this@WithdrawActivity, 10)
                    layoutParams = lp

                    bind(
                        amount = rule.money,
                        remainCount = rule.remainTimes,
                        adWatch = rule.needVideoNum,
                        steps = rule.needZa,
                        isWhole = rule.isAll?.let { 1 == it } ?: false,
                        callback = { itemView ->
                            // 记录选中的档位
                            selectedItem = itemView
                            currentStep = data.list.indexOf(rule) + 1
                            updateTodayActiveText(data.userDayVideoTimes, itemView.needVideoNum)
                        }
                    )
                }

                flowLayout.addView(item)
            }
            // 默认选中当前档位
            val step = currentStep - 1
            if(step>=0) {
                if (step < flowLayout.childCount) {
                    flowLayout.getChildAt(step).performClick()
                    updateTodayActiveText(data.userDayVideoTimes, selectedItem?.needVideoNum)
                }
            }
            // Only 1 and 2 change the buttons. Any other value leaves whatever visibility was set
            // before.
            when (data.withdrawChannel) {
                1->{
                    withdrawWxBtn.visibility = View.VISIBLE
                    withdrawAlipayBtn.visibility = View.GONE
                }
                2->{
                    withdrawWxBtn.visibility = View.GONE
                    withdrawAlipayBtn.visibility = View.VISIBLE
                }
            }
        }

        // The listeners are set right away, before the coroutine returns. tryWithdraw returns at
        // once while withdrawInfo is still null.
        withdrawWxBtn.setOnClickListener {
            tryWithdraw(1)
        }

        withdrawAlipayBtn.setOnClickListener {
            tryWithdraw(2)
        }
    }

    /**
     * The label is hidden unless both counts are known, so it never shows a partial "x/null".
     */
    private fun updateTodayActiveText(
        userDayVideoTimes: Int?,
        needVideoNum: Int?
    ) {
        if (userDayVideoTimes == null || needVideoNum == null) {
            today_active_tv.visibility = View.GONE
            return
        }

        today_active_tv.visibility = View.VISIBLE

        today_active_tv.text = "今日打卡 $userDayVideoTimes/$needVideoNum"
    }



    /**
     * Each check that fails shows a message or dialog and returns, so at most one prompt appears
     * per tap.
     */
    private fun tryWithdraw(channel: Int) {
        // ① 基础安全判断：接口数据是否存在
        val data = withdrawInfo ?: return

        // ② 最小提现金额判断（必须 ≥ 0.1 元）
        val balance = data.money?.toFloatOrNull() ?: 0.1f
        if (balance < 0.1f) {
            ToastUtil.show(this, "提现金额必须大于0.1元")
            return
        }

        // ③ 剩余提现次数判断
        if (selectedItem?.remainTimes != null && selectedItem!!.remainTimes!! < 1) {
            ToastUtil.show(this, "提现次数不足")
            return
        }

        // ④ 选择提现金额 ≤ 钱包余额
        val selectCash = selectedItem?.cashNumber?.toFloatOrNull() ?: 0f
        val totalMoney = data.money?.toFloatOrNull() ?: 0f
        // Example: a balance of "0.5" with a tier of "1" fails here, because 0.5 < 1.
        if (totalMoney < selectCash) {
            ToastUtil.show(this, "当前金额不足")
            return
        }

        // ⑤ 绑定状态判断（微信 / 支付宝）
        data.bindState?.get(channel.toString())?.let { bindState ->
            when {
                // bindState = 0 → 未绑定 → 显示绑定提示
                bindState == 0 -> {
                    val title = if (channel == 1) "微信" else "支付宝"
                    val dialog = CommonDialog.Builder()
                    dialog.setTitle("提示")
                    dialog.setMessage(
                        "您需要绑定$title" +
                                "再进行提现，只需绑定一次，提现红包将直接转入${title}账户"
                    )
                    dialog.setGravity(Gravity.CENTER)
                    dialog.setConfirmText("去绑定")
                    dialog.setCancelText("取消")
                    dialog.setConfirmCallback {
                        verifySecurityCode(channel)
                    }
                    dialog.show(supportFragmentManager)
                    return
                }

                // bindState = -1 且为微信提现 → 显示微信绑定提示
                bindState == -1 && channel == 1 -> {
                    val htmlText = "你需要绑定" +
                            "微信" +
                            "再进行提现，授权成功后需<font color='#D03C34'>手动返回</font>" +
                            "APP，后续提现红包将直接转入绑定的" +
                            "微信" +
                            "账户。"
                    val text = HtmlCompat.fromHtml(
                        htmlText,
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                    // 微信未绑定 → 显示微信绑定引导
                    val dialog = CommonDialog.Builder()
                    dialog.setTitle("提示")
                    dialog.setMessage(text)
                    dialog.setConfirmText("去绑定")
                    dialog.setCancelText("取消")
                    dialog.setConfirmCallback {
                        checkBindAccount()
                    }
                    dialog.show(supportFragmentManager)
                    return
                }
            }
        }

        // ⑥ 每日打卡条件判断（广告观看次数）
        val need = selectedItem?.needVideoNum ?: 0
        // Missing counts default to 0, so a tier with no video requirement always passes.
        val today = data.userDayVideoTimes ?: 0

        if (today < need) {
            TodayActiveDialog.show(
                this,
                  today,
                need
            ) {
                // Once the dialog's callback runs, the list is reloaded so the check uses the
                // updated watch count.
                loadWithdrawList()
            }
            return
        }

        // needZaCc 为1时先进行安全验证
        if(selectedItem?.needZaCc==1){
            // The withdrawal is sent only if verification succeeds; a failure does nothing
            // further.
            SecurityVerifier.verify(this,selectedItem?.cashNumber){ isSuccess->
                if (isSuccess){
                    submitWithdraw(channel)
                }
            }

        }else{
            // ⑦ 全部通过 → 执行提现提交
            submitWithdraw(channel)
        }
    }
    private fun submitWithdraw(channel: Int) {

        // The handler also shows the exception message, so a network failure here reaches the
        // user.
        lifecycleScope.launch(CoroutineExceptionHandler { _, e -> e.printStackTrace(); ToastUtil.show(this, e.message) }) {
            if(AppConfig.isRealNameRequired()) {
                RealNameHelper.checkRealName(this@WithdrawActivity)
            }
            // currentStep, not the item itself, tells the server which tier was chosen.
            val response = ServiceFactory.create(ApiWzr::class.java).withdraw(currentStep, channel)
            when (response.code) {
                0 -> {
                    //弹窗显示提现结果
                    WithdrawResultDialog.show(this@WithdrawActivity,selectedItem?.cashNumber?:"",object :WithdrawResultDialog.WithdrawResultCallback{
                        override fun onLook() {
                            WithdrawHisActivity.start(this@WithdrawActivity)
                        }
                    })
                    // After the dialog, the state is marked done and the list is reloaded, so the
                    // balance and remaining counts reflect the withdrawal.
                    WithdrawState.markDone(true)
                    loadWithdrawList()
                }
                40035->{
                   // 需要实名认证
                   RealNameVerifyDialog.show(this@WithdrawActivity,channel,response.msg?:"")
                }
                10099 -> {
                    // This response code terminates the whole app process, not just this screen.
                    exitProcess(0)
                }
                else -> {
                    ToastUtil.show(this@WithdrawActivity, response.msg)
                }
            }
        }
    }

    private fun verifySecurityCode(channel:Int) {
        // The channel is passed as the same string key used in bindState. Only success moves on to
        // the bind-status check.
        BindCodeHelper.verify(this,channel.toString(),object :BindCodeHelper.Callback{
            override fun success() {
                checkBindAccount()
            }

            override fun onError(msg: String) {
                ToastUtil.show(this@WithdrawActivity,msg)
            }

        })
    }
    //是不是要绑定微信的时候更改
    private var needRebind = false

    /**
     * A non-1 isOauth sends the user to the web flow given by the scheme. An already authorized
     * account is confirmed and the list is reloaded.
     */
    private fun checkBindAccount() {
        lifecycleScope.launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
            val response = ServiceFactory.create(ApiWzr::class.java).getBindStatus()
            if(response.code== 0){
                response.data?.let {
                    if(it.isOauth!=1){
                        needRebind = true
                        WebNavigator.open(this@WithdrawActivity, it.scheme)
                    }else{
                        ToastUtil.show(this@WithdrawActivity,"绑定成功")
                        loadWithdrawList()
                    }
                }
            }else{
                ToastUtil.show(this@WithdrawActivity,response.msg)
            }
        }
    }

    private fun checkBindResult() {
        // The flag is cleared before the request, so each return from the web flow triggers one
        // check, even if it fails.
        needRebind = false
        lifecycleScope.launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
            val response = ServiceFactory.create(ApiWzr::class.java).getBindStatus()
            response.data?.let {
                // A result that is still unauthorized is silent here; the user can tap the bind
                // prompt again.
                if(it.isOauth==1){
                    ToastUtil.show(this@WithdrawActivity,"绑定成功")
                    loadWithdrawList()
                }
            }
        }
    }

    override fun init() {
        navigationBar = findViewById(R.id.navigationBar)
        navigationBar.title = "提现"
        ToolbarHelper.setup(this, navigationBar)

        navigationBar.inflateMenu(R.menu.withdraw_menu)

        // Every menu item opens the withdrawal history.
        navigationBar.setOnMenuItemClickListener {
            WithdrawHisActivity.start(this)
            true
        }

        // Views must be bound before loading, because loadWithdrawList writes to them.
        bindViews()
        UiHelper.setup(this)
    }

    override fun onResume() {
        super.onResume()
        if(needRebind){
            checkBindResult()
        }
        // The back action is set again on every resume and simply closes this screen.
        navigationBar.setNavigationOnClickListener { finish() }
    }


}
