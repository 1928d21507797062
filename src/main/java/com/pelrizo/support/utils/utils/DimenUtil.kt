/*
 * Rounds dp to pixels: 10dp at density 1.5 gives 15.
 */
package com.pelrizo.support.utils.utils

import android.content.Context

object DimenUtil {
    fun dp(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
