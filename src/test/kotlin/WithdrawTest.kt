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

    private fun open(): WithdrawActivity = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        .also { a -> waitUntil { a.findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.flow).childCount == 6 } }

    private fun tile(a: WithdrawActivity, i: Int) = a.findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.flow).getChildAt(i).performClick()

    @Test fun withdrawsAndOpensHistory() {
        server.codeBound["1"] = true; server.oauth = true; server.verified = true
        val a = open()
        assertEquals("10.00元", a.text(R.id.balance))
        assertEquals("今日打卡 2/0", a.text(R.id.today_active))
        a.findViewById<android.view.View>(R.id.withdraw_wx_btn).performClick()
        waitUntil { a.text(R.id.balance) == "9.70元" }
        dialog().press(BUTTON_POSITIVE)
        assertEquals(WithdrawHisActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
