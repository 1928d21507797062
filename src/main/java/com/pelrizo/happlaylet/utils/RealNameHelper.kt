package com.pelrizo.happlaylet.utils

import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.pelrizo.happlaylet.api.ApiWzr
import com.pelrizo.happlaylet.widget.dialog.RealNameVerifyDialog
import com.pelrizo.support.data.ServiceFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

object RealNameHelper {
    /**
     * Asks the server whether the user's real name is verified. If not, shows the verify dialog and
     * cancels the calling coroutine, so the withdrawal that follows is not sent.
     */
    suspend fun checkRealName(activity: AppCompatActivity) {
        val response = ServiceFactory.create(ApiWzr::class.java).getRealNameStatus()
        if (response.data != true) {
            RealNameVerifyDialog.show(activity, 0, response.msg ?: "")
            throw CancellationException("real name not verified")
        }
    }
}

object SecurityVerifier {
    /** The user confirms the withdrawal by typing its amount; the callback gets whether it matched. */
    fun verify(activity: AppCompatActivity, cash: String?, callback: (Boolean) -> Unit) {
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            hint = "提现金额"
        }
        AlertDialog.Builder(activity)
            .setTitle("安全验证")
            .setMessage("请输入本次提现金额 $cash 元以确认")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val ok = input.text.toString().trim() == cash
                if (!ok) ToastUtil.show(activity, "验证失败")
                callback(ok)
            }
            .setNegativeButton("取消") { _, _ -> callback(false) }
            .show()
    }
}

object BindCodeHelper {
    interface Callback {
        fun success()
        fun onError(msg: String)
    }

    /** Binds the channel ("1" WeChat, "2" Alipay) to the account on the server. */
    fun verify(activity: AppCompatActivity, channel: String, callback: Callback) {
        activity.lifecycleScope.launch(CoroutineExceptionHandler { _, e -> callback.onError(e.message ?: "绑定失败") }) {
            val response = ServiceFactory.create(ApiWzr::class.java).bindCode(channel)
            if (response.code == 0) callback.success() else callback.onError(response.msg ?: "绑定失败")
        }
    }
}
