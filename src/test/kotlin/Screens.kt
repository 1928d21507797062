import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Port of the wallet setting in src/main/resources/wallet.properties. */
const val PORT = 18080

/** Runs the main looper until the condition holds, while the app waits on the stub server. */
fun waitUntil(condition: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.text(id: Int = android.R.id.message): String = findViewById<TextView>(id)!!.text.toString()

fun AlertDialog.press(button: Int = DialogInterface.BUTTON_POSITIVE) {
    getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Fills the dialog's fields in order and presses its confirm button. */
fun AlertDialog.type(vararg texts: String) {
    window!!.decorView.touchables.filterIsInstance<EditText>().forEachIndexed { i, field -> field.setText(texts[i]) }
    press()
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.shown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE

/** Opens a page of the stub server as the browser would. */
fun browse(url: String) = URL(url).readText()
