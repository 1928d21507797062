/*
 * Robolectric tests of the WeChat entry screen and of remote settings. The first hands
 * WXEntryActivity an intent shaped like one from WeChat and checks what the screen opens; the
 * second reads RemoteConfig.
 */
import android.content.Intent
import android.os.Bundle
import com.pelrizo.happlaylet.config.RemoteConfig
import com.synelia.plkuaikan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EntryTest {
    @Test fun showMessageOpensLaunchActivityAndCloses() {
        val pkg = "com.synelia.plkuaikan"
        // The request is written into the bundle. The extras that follow fill in the sender
        // fields, and the checksum extra is computed from the same content, version and package
        // values.
        val bundle = Bundle().also { ShowMessageFromWX.Req().apply { message = WXMediaMessage(WXAppExtendObject()) }.toBundle(it) }
        val intent = Intent().putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", "weixin://").putExtra("_mmessage_sdkVersion", 0)
            .putExtra("_mmessage_appPackage", pkg)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://", 0, pkg))
            .putExtra("_wxapi_command_type", 4)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).create().get()
        // The entry screen is expected to start an ACTION_MAIN activity and finish itself.
        assertEquals(Intent.ACTION_MAIN, shadowOf(entry).nextStartedActivity.action)
        assertTrue(entry.isFinishing)
    }

    @Test fun remoteConfigReadsSetting() {
        // AppConfig.isRealNameRequired compares this value to "1", so with this setting it returns
        // true.
        assertEquals("1", RemoteConfig.getValue("real_name_required"))
        assertNull(RemoteConfig.getValue("absent"))
    }
}
