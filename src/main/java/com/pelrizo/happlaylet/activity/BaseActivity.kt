package com.pelrizo.happlaylet.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Sets the screen's layout, then lets the screen set up its views. */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        init()
    }
}
