/*
 * Keeps the values of the tier it last bound in public fields for the click callback to read, and
 * shows them as two lines of text. Selection is single within the parent: a click clears every
 * sibling first, and the overridden setSelected repaints the background on each change.
 */
package com.pelrizo.happlaylet.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/** A withdrawal tier's tile: amount, remaining count and videos needed. A click selects it. */
class WithdrawItemView(context: Context) : LinearLayout(context) {

    var cashNumber: String? = null
    var remainTimes: Int? = null
    var needVideoNum: Int? = null
    var needZaCc: Int? = null

    private val amountView = TextView(context).apply { textSize = 18f; setTextColor(Color.BLACK) }
    private val detailView = TextView(context).apply { setTextColor(Color.DKGRAY) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setPadding(0, 24, 0, 24)
        addView(amountView)
        addView(detailView)
        // Goes through the overridden setSelected, so a fresh tile is painted grey before any
        // click.
        isSelected = false
    }

    fun bind(
        amount: String?,
        remainCount: Int?,
        adWatch: Int?,
        steps: Int?,
        isWhole: Boolean,
        callback: (WithdrawItemView) -> Unit
    ) {
        cashNumber = amount
        remainTimes = remainCount
        needVideoNum = adWatch
        needZaCc = steps
        amountView.text = if (isWhole) "全部 ${amount}元" else "${amount}元"
        // For remainCount null and adWatch 5 this reads "剩余0次 需看5个视频"; a null or zero adWatch
        // drops the video part.
        detailView.text = "剩余${remainCount ?: 0}次" + if ((adWatch ?: 0) > 0) " 需看${adWatch}个视频" else ""
        setOnClickListener {
            (parent as? ViewGroup)?.let { p -> for (i in 0 until p.childCount) p.getChildAt(i).isSelected = false }
            isSelected = true
            callback(this)
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setBackgroundColor(if (selected) Color.parseColor("#FFD8D2") else Color.parseColor("#EEEEEE"))
    }
}
