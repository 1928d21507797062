/*
 * Shows the invite-reward withdrawal screen: it loads the invite balance and withdrawal tiers from
 * WalletApi, shows each tier as a selectable tile, and submits a withdrawal for the chosen tier.
 * loadInviteInfo fills the inviteInfo, selectedTier and selectedIndex fields, and submitWithdraw
 * reads them, so no withdrawal is sent before a load has finished. If the chosen channel is not
 * bound, a dialog leads to BindCodeHelper, and a successful bind reloads the data. A successful
 * withdrawal also reloads, which resets the selection to the first tier.
 */
package com.pelrizo.happlaylet.ui.invite

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.lifecycle.lifecycleScope
import com.google.android.flexbox.FlexboxLayout
import com.pelrizo.happlaylet.activity.BaseActivity
import com.pelrizo.happlaylet.d.WalletApi
import com.pelrizo.happlaylet.model.WithdrawData
import com.pelrizo.happlaylet.ui.withdraw.WithdrawHisActivity
import com.pelrizo.happlaylet.utils.BindCodeHelper
import com.pelrizo.happlaylet.utils.ToastUtil
import com.pelrizo.happlaylet.utils.ToolbarHelper
import com.pelrizo.happlaylet.utils.WithdrawState
import com.pelrizo.happlaylet.utils.Utils
import com.pelrizo.happlaylet.widget.WithdrawItemView
import com.pelrizo.happlaylet.widget.dialog.CommonDialog
import com.pelrizo.happlaylet.widget.dialog.RealNameVerifyDialog
import com.pelrizo.support.data.ServiceFactory
import com.pelrizo.support.utils.utils.DimenUtil
import com.synelia.plkuaikan.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class InviteWithdrawActivity : BaseActivity() {

    private lateinit var navigationBar: Toolbar
    private lateinit var flow: FlexboxLayout
    private lateinit var balanceView: TextView

    private lateinit var withdrawWxBtn: View
    private lateinit var withdrawAlipayBtn: View

    /**
     * Set only after a load succeeds; while it is null, submitWithdraw does nothing.
     */
    private var inviteInfo: WithdrawData? = null
    private var selectedTier: WithdrawItemView? = null
    /**
     * Taken from the clicked tile's tag and sent as the tier argument of withdraw; -1 means no
     * tier has been chosen yet.
     */
    private var selectedIndex: Int = -1

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, InviteWithdrawActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The channel number is passed as a string, the same key form that bindState uses.
     */
    private fun checkBind(withdrawChannel: Int) {
        BindCodeHelper.verify(this, withdrawChannel.toString(), object : BindCodeHelper.Callback {
            override fun success() {
                loadInviteInfo()
            }

            override fun onError(message: String) {
                ToastUtil.show(this@InviteWithdrawActivity, message)
            }
        })
    }

    private fun bindViews() {

        flow = findViewById(R.id.flow)
        balanceView = findViewById(R.id.balance)
        withdrawWxBtn = findViewById(R.id.withdraw_wx_btn)
        withdrawAlipayBtn = findViewById(R.id.withdraw_alipay_btn)

        loadInviteInfo()
    }

    /**
     * Also called after a bind or a withdrawal succeeds. Clearing the tiles first stops a reload
     * from adding a second set.
     */
    private fun loadInviteInfo() {

        flow.removeAllViews()

        // A failed request or a failure while building the tiles shows the exception message as a
        // toast.
        lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
            ToastUtil.show(this@InviteWithdrawActivity, throwable.message)
        }) {

            val info = ServiceFactory.create(WalletApi::class.java)
                .getInviteInfo("dj")
                .data
            inviteInfo = info
            balanceView.text = info.money + " ≈ " + Utils.formatAmount(info.money)

            info.list?.forEach { t ->

                val f = WithdrawItemView(this@InviteWithdrawActivity)
                // Width is (screen width − 60dp) / 3. For example, a 1080px screen at density 3
                // gives (1080 − 180) / 3 = 300px per tile, plus a 30px left margin, so three tiles
                // fit on each row.
                val lp = ConstraintLayout.LayoutParams((resources.displayMetrics.widthPixels - DimenUtil.dp(this@InviteWithdrawActivity, 60))/3,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT)
                lp.topMargin = DimenUtil.dp(this@InviteWithdrawActivity, 25)
                lp.leftMargin = DimenUtil.dp(this@InviteWithdrawActivity, 10)
                f.layoutParams = lp
                // 选中档位
                f.bind(t.money, t.remainTimes, 0, 0, false) { view ->
                    selectedTier?.isSelected = false
                    selectedTier = view
                    selectedTier?.isSelected = true
                    selectedIndex = view.tag as Int
                }
                f.tag = flow.childCount
                flow.addView(f)
            }
            // Clicking the first tile in code selects it by default, so selectedIndex is set after
            // every load that returns tiles.
            if (flow.childCount > 0) {
                flow[0].performClick()
            }

            // Any channel value other than 1 or 2 leaves both buttons as they were.
            if (info.withdrawChannel == 1) {

                withdrawWxBtn.visibility = View.VISIBLE
                withdrawAlipayBtn.visibility = View.GONE

            } else if (info.withdrawChannel == 2) {

                withdrawWxBtn.visibility = View.GONE
                withdrawAlipayBtn.visibility = View.VISIBLE
            }
        }

        // Listeners are set again on every load; each call replaces the earlier listener on the
        // same button.
        withdrawWxBtn.setOnClickListener {

            submitWithdraw(1)
        }

        withdrawAlipayBtn.setOnClickListener {

            submitWithdraw(2)
        }
    }

    private fun submitWithdraw(withdrawChannel: Int) {

        val info = inviteInfo ?: return

        if (selectedIndex < 0) {

            ToastUtil.show(this, "请先选择一个档位")
            return
        }
        // A null or non-numeric balance falls back to 0.1 and passes this check; "0.05" is
        // blocked.
        if ((info.money?.toFloatOrNull() ?: 0.1f) < 0.1f) {

            ToastUtil.show(this, "提现金额必须大于0.1元")
            return
        }
        // bindState is keyed by the channel number as a string. Any value other than 1, including
        // a missing entry or a null map, counts as unbound.
        if (1 != info.bindState?.get(withdrawChannel.toString())) {

            CommonDialog.Builder().apply {

                val channel = if (1 == withdrawChannel) "微信" else "支付宝"
                setTitle("提示")
                setMessage("您需要绑定${channel}再进行提现，只需绑定一次，提现红包将直接转入${channel}账户")
                setGravity(Gravity.CENTER)
                setConfirmText("去绑定")
                setCancelText("取消")
                // Only the confirm button starts the bind flow; cancelling just closes the dialog.
                setConfirmCallback {
                    checkBind(withdrawChannel)
                }

            }.show(supportFragmentManager)
            return
        }
        lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
            ToastUtil.show(this@InviteWithdrawActivity, throwable.message)
        }) {

            val r = ServiceFactory.create(WalletApi::class.java)
                .withdraw(selectedIndex, withdrawChannel)

            // Only code 0 sets the withdraw flag and reloads, so the balance and tiers on screen
            // update.
            when (r.code) {
                0 -> {
                    ToastUtil.show(this@InviteWithdrawActivity, "提现成功")
                    WithdrawState.markDone(true)
                    loadInviteInfo()
                }
                10099 -> {

                    // Ends the whole app process, not just this screen.
                    exitProcess(0)
                }
                40035 -> {//说明未实名认证
                    // A null message is passed as an empty string.
                    RealNameVerifyDialog.show(this@InviteWithdrawActivity, withdrawChannel, r.msg ?: "")
                }
                else -> {

                    ToastUtil.show(this@InviteWithdrawActivity, r.msg)
                }
            }
        }
    }

    override fun init() {
        navigationBar = findViewById(R.id.navigationBar)
        navigationBar.title = "邀请提现"
        ToolbarHelper.setup(this, navigationBar)
        // The menu's item opens the withdrawal history with the argument 2.
        navigationBar.inflateMenu(R.menu.withdraw_menu)
        navigationBar.setOnMenuItemClickListener {
            //跳转提现记录
            WithdrawHisActivity.start(this, 2)
            true
        }

        // bindViews must run after the layout exists and loads data at once, so the screen starts
        // fetching as soon as it opens.
        bindViews()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume and replaces any earlier navigation listener, so the back
        // arrow always closes this screen.
        navigationBar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_withdraw
    }
}
