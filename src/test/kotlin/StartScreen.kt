/*
 * Builds the named screen under Robolectric, lets it run for a while, and prints its visible text
 * to standard output in a tree walk.
 */
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start: hosts the screen -Dscreen names, with the stub server if none runs, and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test fun start() {
        // The constructor fails when the port is taken, giving null, so a server that is already
        // running is used and left running.
        val server = runCatching { WalletServer(PORT, 2, false) }.getOrNull()
        val name = System.getProperty("screen", "WithdrawActivity")
        val type = Class.forName("com.pelrizo.happlaylet.ui.${if (name.startsWith("Invite")) "invite" else "withdraw"}.$name")
        val screen = Robolectric.buildActivity(type.asSubclass(Activity::class.java)).setup().get()
        // The condition is never true, so the looper runs all 300 rounds and loads can finish; the
        // timeout error is swallowed.
        runCatching { waitUntil { false } }
        show(screen.window.decorView)
        server?.stop()
    }

    private fun show(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v.isSelected && v is ViewGroup) println("[selected]")
        if (v is TextView && v.text.isNotEmpty()) println("${v.javaClass.simpleName}: ${v.text}")
        if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i))
    }
}
