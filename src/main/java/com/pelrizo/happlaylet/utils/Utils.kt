package com.pelrizo.happlaylet.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowCompat
import com.pelrizo.happlaylet.config.RemoteConfig

object ToastUtil {
    fun show(context: Context, msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}

object ToolbarHelper {
    /** Gives the toolbar its back arrow; the screen decides what the arrow does. */
    fun setup(activity: Activity, toolbar: Toolbar) {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    }
}

object UiHelper {
    /** A white status bar with dark icons, matching the screens' light toolbar. */
    fun setup(activity: Activity) {
        activity.window.statusBarColor = Color.WHITE
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = true
    }
}

object Utils {
    /** "0.3" → "0.30元"; a missing or non-numeric amount counts as 0. */
    fun formatAmount(money: String?): String = String.format("%.2f元", money?.toDoubleOrNull() ?: 0.0)
}

/** Whether a withdrawal has succeeded in this run of the app. */
object WithdrawState {
    var done = false
        private set

    fun markDone(done: Boolean) {
        this.done = done
    }
}

object AppConfig {
    /** The remote setting "real_name_required" is "1" when a withdrawal needs a verified real name. */
    fun isRealNameRequired(): Boolean = RemoteConfig.getValue("real_name_required") == "1"
}
