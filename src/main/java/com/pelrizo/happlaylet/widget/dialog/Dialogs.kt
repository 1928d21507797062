/*
 * Three alert dialogs for the withdrawal flow. The first two only report to the user and run a
 * callback. The real-name dialog collects two fields and submits them to the server itself.
 */
package com.pelrizo.happlaylet.widget.dialog

import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.pelrizo.happlaylet.api.ApiWzr
import com.pelrizo.happlaylet.utils.ToastUtil
import com.pelrizo.support.data.ServiceFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/** Tells the user how many videos are still to be watched today before the tier can be withdrawn. */
object TodayActiveDialog {
    /**
     * With today 2 and need 5, the title is "今日打卡 2/5" and the message asks for 3 more videos. The
     * callback runs only from the button, not when the dialog is dismissed another way.
     */
    fun show(activity: AppCompatActivity, today: Int, need: Int, callback: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("今日打卡 $today/$need")
            .setMessage("再看${need - today}个视频即可提现")
            .setPositiveButton("知道了") { _, _ -> callback() }
            .show()
    }
}

object WithdrawResultDialog {
    interface WithdrawResultCallback {
        fun onLook()
    }

    /**
     * Only "查看" reaches the callback; "好的" just closes the dialog.
     */
    fun show(activity: AppCompatActivity, amount: String, callback: WithdrawResultCallback) {
        AlertDialog.Builder(activity)
            .setTitle("提现申请成功")
            .setMessage("${amount}元已提交，请留意到账")
            .setPositiveButton("查看") { _, _ -> callback.onLook() }
            .setNegativeButton("好的", null)
            .show()
    }
}

/** Takes the user's name and ID number and sends them to the server for verification. */
object RealNameVerifyDialog {
    /**
     * channel is sent to the server unchanged; RealNameHelper passes 0. An empty msg falls back to
     * the default prompt.
     */
    fun show(activity: AppCompatActivity, channel: Int, msg: String) {
        val name = EditText(activity).apply { hint = "真实姓名" }
        val idCard = EditText(activity).apply { hint = "身份证号" }
        val fields = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(idCard)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle("实名认证")
            .setMessage(msg.ifEmpty { "提现前请先完成实名认证" })
            .setView(fields)
            .setPositiveButton("提交", null)
            .setNegativeButton("取消", null)
            .show()
        // The confirm listener is replaced after show() because the builder's listener would
        // always close the dialog. Setting it here keeps the dialog open on empty fields or a
        // failed submit. getButton gives null before show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val n = name.text.toString().trim()
            val id = idCard.text.toString().trim()
            if (n.isEmpty() || id.isEmpty()) {
                ToastUtil.show(activity, "请填写姓名和身份证号")
                return@setOnClickListener
            }
            activity.lifecycleScope.launch(CoroutineExceptionHandler { _, e -> ToastUtil.show(activity, e.message) }) {
                val response = ServiceFactory.create(ApiWzr::class.java).submitRealName(n, id, channel)
                // Only code 0 closes the dialog; otherwise the server's msg is shown as a toast.
                if (response.code == 0) {
                    ToastUtil.show(activity, "认证成功")
                    dialog.dismiss()
                } else {
                    ToastUtil.show(activity, response.msg)
                }
            }
        }
    }
}
