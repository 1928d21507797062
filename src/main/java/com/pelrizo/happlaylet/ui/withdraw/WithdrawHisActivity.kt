/*
 * Shows one type of withdrawal record as plain text rows. The type comes from the "type" extra
 * that start() puts in. The records are fetched once when the screen is created and sorted by
 * time, newest first, and an empty-state view appears when none come back.
 */
package com.pelrizo.happlaylet.ui.withdraw

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.pelrizo.happlaylet.activity.BaseActivity
import com.pelrizo.happlaylet.api.ApiWzr
import com.pelrizo.happlaylet.utils.ToastUtil
import com.pelrizo.happlaylet.utils.ToolbarHelper
import com.pelrizo.support.data.ServiceFactory
import com.synelia.plkuaikan.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The withdrawal records of one type (1 withdrawals, 2 invite withdrawals), newest first. */
class WithdrawHisActivity : BaseActivity() {

    companion object {
        fun start(context: Context, type: Int = 1) {
            context.startActivity(Intent(context, WithdrawHisActivity::class.java).putExtra("type", type))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_withdraw_his

    override fun init() {
        val navigationBar = findViewById<Toolbar>(R.id.navigationBar)
        navigationBar.title = "提现记录"
        ToolbarHelper.setup(this, navigationBar)
        // ToolbarHelper only sets the arrow icon, so the screen supplies the back action itself.
        navigationBar.setNavigationOnClickListener { finish() }

        val empty = findViewById<TextView>(R.id.empty)
        val list = findViewById<ListView>(R.id.records)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        // Any failure of the request, such as a network error, is shown as a toast with its
        // message and leaves the list without an adapter.
        lifecycleScope.launch(CoroutineExceptionHandler { _, e -> ToastUtil.show(this, e.message) }) {
            val records = ServiceFactory.create(ApiWzr::class.java)
                .getRecords(intent.getIntExtra("type", 1)).data.orEmpty()
                .sortedByDescending { it.time }
            empty.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
            // A null data list counts as no records. Money "0.30" with channel 2 gives a row
            // starting "0.30元  支付宝"; any other channel, null included, shows as 微信.
            list.adapter = ArrayAdapter(this@WithdrawHisActivity, android.R.layout.simple_list_item_1, records.map {
                "${it.money}元  ${if (it.channel == 2) "支付宝" else "微信"}  ${format.format(Date(it.time))}  ${it.status}"
            })
        }
    }
}
