/*
 * Walks the invite wallet through a full run against WalletServer: binding Alipay, rejected and
 * accepted withdrawals, real-name verification, and both record lists.
 */
import com.google.android.flexbox.FlexboxLayout
import com.pelrizo.happlaylet.ui.invite.InviteWithdrawActivity
import com.pelrizo.happlaylet.ui.withdraw.WithdrawHisActivity
import com.synelia.plkuaikan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    /**
     * The invite wallet starts at 0.35 with tiers 0.30, 1.00 and 0.50, the last with no uses left.
     */
    private val server = WalletServer(PORT, 2, false)

    @After fun stop() = server.stop()

    @Test fun bindsWithdrawsAndListsHistory() {
        val a = Robolectric.buildActivity(InviteWithdrawActivity::class.java).setup().get()
        val flow = a.findViewById<FlexboxLayout>(R.id.flow)
        val alipay = { a.findViewById<android.view.View>(R.id.withdraw_alipay_btn).performClick() }
        waitUntil { flow.childCount == 3 }
        alipay()
        waitUntil { dialog().text().startsWith("您需要绑定支付宝") }
        val tile = flow.getChildAt(0)
        dialog().press()
        // The saved tile leaving its parent shows that the tier list was rebuilt after binding.
        waitUntil { tile.parent == null && flow.childCount == 3 }
        flow.getChildAt(2).performClick(); alipay()
        // Tile 2 is the 0.50 tier, which has no uses left.
        waitForToast("提现次数不足")
        flow.getChildAt(0).performClick(); alipay()
        waitUntil { dialog().text() == "请先完成实名认证" }
        dialog().type("张三", "110101199003070011")
        waitForToast("认证成功")
        alipay()
        // 0.35 minus the 0.30 tier leaves 0.05.
        waitUntil { a.text(R.id.balance) == "0.05 ≈ 0.05元" }
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast())
        alipay()
        // Read without waiting, so this toast comes from the screen's own check before any
        // request.
        assertEquals("提现金额必须大于0.1元", ShadowToast.getTextOfLatestToast())

        a.findViewById<androidx.appcompat.widget.Toolbar>(R.id.navigationBar).menu.performIdentifierAction(R.id.history, 0)
        val invites = Robolectric.buildActivity(WithdrawHisActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val records = invites.findViewById<android.widget.ListView>(R.id.records)
        waitUntil { records.adapter?.count == 1 }
        // The history screen opened from the menu lists invite records; the row holds money 0.30
        // and channel 2.
        assert(records.adapter.getItem(0).toString().startsWith("0.30元  支付宝"))
        val withdrawals = Robolectric.buildActivity(WithdrawHisActivity::class.java).setup().get()
        // Without a type extra the screen asks for type 1, which has no records here.
        waitUntil { withdrawals.shown(R.id.empty) }
    }
}
