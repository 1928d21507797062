/*
 * Drives WithdrawActivity against WalletServer. Its withdraw wallet starts at 10.00 with six
 * tiers: 0.30 with 3 uses, 1.00 needing 5 videos, 2.00 with needZa 1, 0.50 with no uses left,
 * 50.00, and a whole-balance tier.
 */
import android.content.DialogInterface.BUTTON_POSITIVE
import com.pelrizo.happlaylet.ui.withdraw.WithdrawActivity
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
class WithdrawTest {
    private val server = WalletServer(PORT, 2, false)

    @After fun stop() = server.stop()

    /**
     * One controller per test instance, so a test can pause and resume the same screen it opened.
     */
    private val screen = Robolectric.buildActivity(WithdrawActivity::class.java)

    private fun open(): WithdrawActivity = screen.setup().get().also { a -> waitUntil { loaded(a) } }

    private fun loaded(a: WithdrawActivity) = a.findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.flow).childCount == 6

    private fun wx(a: WithdrawActivity) = a.findViewById<android.view.View>(R.id.withdraw_wx_btn).performClick()

    private fun tile(a: WithdrawActivity, i: Int) = a.findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.flow).getChildAt(i).performClick()

    @Test fun withdrawsAndOpensHistory() {
        // WeChat is bound and authorised and the name verified, so the first tier goes through:
        // 10.00 − 0.30 = 9.70.
        server.codeBound["1"] = true; server.oauth = true; server.verified = true
        val a = open()
        assertEquals("10.00元", a.text(R.id.balance))
        assertEquals("今日打卡 2/0", a.text(R.id.today_active))
        wx(a)
        waitUntil { a.text(R.id.balance) == "9.70元" }
        dialog().press(BUTTON_POSITIVE)
        assertEquals(WithdrawHisActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun bindsThroughWeChatAuthorisation() {
        val a = open()
        wx(a)
        waitUntil { dialog().text().startsWith("您需要绑定微信") }
        dialog().press()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        // Fetching the page the screen opened sets the server's WeChat authorisation flag.
        browse(shadowOf(a).nextStartedActivity.dataString!!)
        screen.pause().resume()
        waitForToast("绑定成功")
    }

    @Test fun checksInOrder() {
        // The bind code counts as sent but WeChat is not authorised, so bindState for "1" stays -1
        // until oauth is set.
        server.codeBound["1"] = true
        val a = open()
        // These two fail without waiting, so the screen rejects them itself: the 0.50 tier has no
        // uses left, and 50.00 exceeds the 10.00 balance.
        tile(a, 3); wx(a)
        assertEquals("提现次数不足", ShadowToast.getTextOfLatestToast())
        tile(a, 4); wx(a)
        assertEquals("当前金额不足", ShadowToast.getTextOfLatestToast())
        tile(a, 0); wx(a)
        waitUntil { dialog().text().contains("手动返回") }
        server.oauth = true
        dialog().press()
        waitForToast("绑定成功")
        waitUntil { loaded(a) }
        tile(a, 1); wx(a)
        // The 1.00 tier needs 5 videos, and the server reports 2 watched.
        assertEquals("今日打卡 2/5", dialog().text(androidx.appcompat.R.id.alertTitle))
        tile(a, 2); wx(a)
        dialog().press()
        // Confirming with the amount field empty fails the SecurityVerifier match.
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast())
        wx(a)
        dialog().type("2.00")
        waitUntil { dialog().text(androidx.appcompat.R.id.alertTitle) == "实名认证" }
        dialog().press()
        assertEquals("请填写姓名和身份证号", ShadowToast.getTextOfLatestToast())
        dialog().type("张三", "110101199003070011")
        waitForToast("认证成功")
        wx(a)
        dialog().type("2.00")
        // 10.00 − 2.00 = 8.00 once the name has been verified.
        waitUntil { a.text(R.id.balance) == "8.00元" }
    }
}
