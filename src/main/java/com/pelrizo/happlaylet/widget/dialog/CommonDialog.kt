/*
 * Builder collects the texts, the message gravity and the confirm action. show() hands that
 * Builder to a new fragment before showing it, and onCreateDialog and onStart then read from it.
 */
package com.pelrizo.happlaylet.widget.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A prompt with a title, a message and confirm / cancel buttons, built with [Builder]. */
class CommonDialog : DialogFragment() {

    private var builder = Builder()

    class Builder {
        internal var title: CharSequence? = null
        internal var message: CharSequence? = null
        internal var gravity = Gravity.START
        internal var confirmText: CharSequence = "确定"
        internal var cancelText: CharSequence = "取消"
        // When null, confirm just closes the dialog, as cancel does.
        internal var confirmCallback: (() -> Unit)? = null

        fun setTitle(title: CharSequence) = apply { this.title = title }
        fun setMessage(message: CharSequence) = apply { this.message = message }
        fun setGravity(gravity: Int) = apply { this.gravity = gravity }
        fun setConfirmText(text: CharSequence) = apply { confirmText = text }
        fun setCancelText(text: CharSequence) = apply { cancelText = text }
        fun setConfirmCallback(callback: () -> Unit) = apply { confirmCallback = callback }

        // builder must be set before show(), because onCreateDialog reads it when the fragment
        // manager creates the dialog.
        fun show(fragmentManager: FragmentManager): CommonDialog =
            CommonDialog().also { it.builder = this; it.show(fragmentManager, "CommonDialog") }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(builder.title)
        .setMessage(builder.message)
        .setPositiveButton(builder.confirmText) { _, _ -> builder.confirmCallback?.invoke() }
        .setNegativeButton(builder.cancelText, null)
        .create()

    /**
     * Gravity is set here rather than in onCreateDialog because super.onStart shows the dialog,
     * and only then can the message TextView be found.
     */
    override fun onStart() {
        super.onStart()
        dialog?.findViewById<TextView>(android.R.id.message)?.gravity = builder.gravity
    }
}
