package com.pelrizo.happlaylet.web

import android.content.Context
import android.content.Intent
import android.net.Uri

object WebNavigator {
    /** Opens the page in the browser; nothing happens without a URL. */
    fun open(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
