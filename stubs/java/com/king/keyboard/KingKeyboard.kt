// Stand-in for com.github.jenly1314:kingkeyboard (JitPack only, not served here): an on-screen keypad built from plain Buttons in the given parent; it opens when a registered EditText gets focus (instead of the system soft keyboard) and types into it.
package com.king.keyboard

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout

class KingKeyboard(private val activity: Activity, private val keyboardParentView: ViewGroup) {

    companion object {
        const val KEYBOARD_NUMBER = 0x301
        const val KEYBOARD_NUMBER_DECIMAL = 0x302
        const val KEYBOARD_PHONE = 0x303
        const val KEYBOARD_ID_CARD = 0x304

        private const val KEY_DELETE = "⌫"
        private const val KEY_DONE = "OK"
    }

    private val keyboardTypes = mutableMapOf<EditText, Int>()
    private var currentEditText: EditText? = null
    private var keyboardView: GridLayout? = null

    /** Shows this keypad (of the given type) for [editText] whenever it has focus. */
    fun register(editText: EditText, keyboardType: Int) {
        keyboardTypes[editText] = keyboardType
        editText.showSoftInputOnFocus = false
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) show(v as EditText) else if (currentEditText === v) hide()
        }
        editText.setOnClickListener { show(it as EditText) }
    }

    fun isShow(): Boolean = keyboardView?.visibility == View.VISIBLE

    fun show(editText: EditText) {
        currentEditText = editText
        val view = GridLayout(activity).apply { columnCount = 3 }
        keys(keyboardTypes[editText] ?: KEYBOARD_NUMBER).forEach { key ->
            view.addView(Button(activity).apply {
                text = key
                gravity = Gravity.CENTER
                setOnClickListener { onKey(key) }
            })
        }
        keyboardParentView.removeAllViews()
        keyboardParentView.addView(view)
        keyboardParentView.visibility = View.VISIBLE
        keyboardView = view
    }

    fun hide() {
        keyboardView?.visibility = View.GONE
        keyboardParentView.visibility = View.GONE
    }

    private fun keys(type: Int): List<String> {
        val digits = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9")
        val extra = when (type) {
            KEYBOARD_ID_CARD -> "X"
            KEYBOARD_NUMBER_DECIMAL -> "."
            else -> null
        }
        return digits + listOfNotNull(extra, "0", KEY_DELETE, KEY_DONE)
    }

    private fun onKey(key: String) {
        val editText = currentEditText ?: return
        val editable = editText.text
        val start = editText.selectionStart.coerceAtLeast(0)
        val end = editText.selectionEnd.coerceAtLeast(0)
        when (key) {
            KEY_DELETE -> when {
                start != end -> editable.delete(minOf(start, end), maxOf(start, end))
                start > 0 -> editable.delete(start - 1, start)
            }
            KEY_DONE -> hide()
            else -> editable.replace(minOf(start, end), maxOf(start, end), key)
        }
    }
}

/** VISIBLE when [isVisible], else GONE. */
fun View.setVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}
