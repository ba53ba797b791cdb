package com.miterix.ui_base.utils.scan

import android.view.KeyCharacterMap
import android.view.KeyEvent

/**
 * 扫码枪按键转字符：字母和数字由调用方处理，这里处理其余按键（符号、空格、小键盘），
 * caps 为 true 时取 Shift 下的字符（美式键盘）。
 */
object ScanKeyUtils {

    // keyCode -> (普通字符, Shift 字符)
    private val symbolKeys = mapOf(
        KeyEvent.KEYCODE_SPACE to (' ' to ' '),
        KeyEvent.KEYCODE_GRAVE to ('`' to '~'),
        KeyEvent.KEYCODE_MINUS to ('-' to '_'),
        KeyEvent.KEYCODE_EQUALS to ('=' to '+'),
        KeyEvent.KEYCODE_LEFT_BRACKET to ('[' to '{'),
        KeyEvent.KEYCODE_RIGHT_BRACKET to (']' to '}'),
        KeyEvent.KEYCODE_BACKSLASH to ('\\' to '|'),
        KeyEvent.KEYCODE_SEMICOLON to (';' to ':'),
        KeyEvent.KEYCODE_APOSTROPHE to ('\'' to '"'),
        KeyEvent.KEYCODE_COMMA to (',' to '<'),
        KeyEvent.KEYCODE_PERIOD to ('.' to '>'),
        KeyEvent.KEYCODE_SLASH to ('/' to '?'),
        KeyEvent.KEYCODE_AT to ('@' to '@'),
        KeyEvent.KEYCODE_PLUS to ('+' to '+'),
        KeyEvent.KEYCODE_STAR to ('*' to '*'),
        KeyEvent.KEYCODE_POUND to ('#' to '#'),
        KeyEvent.KEYCODE_NUMPAD_DIVIDE to ('/' to '/'),
        KeyEvent.KEYCODE_NUMPAD_MULTIPLY to ('*' to '*'),
        KeyEvent.KEYCODE_NUMPAD_SUBTRACT to ('-' to '-'),
        KeyEvent.KEYCODE_NUMPAD_ADD to ('+' to '+'),
        KeyEvent.KEYCODE_NUMPAD_DOT to ('.' to '.'),
        KeyEvent.KEYCODE_NUMPAD_COMMA to (',' to ','),
        KeyEvent.KEYCODE_NUMPAD_EQUALS to ('=' to '='),
    )

    @JvmStatic
    fun keyValue(caps: Boolean, keyCode: Int): Char {
        symbolKeys[keyCode]?.let { return if (caps) it.second else it.first }
        // 小键盘数字
        if (keyCode in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9) {
            return '0' + (keyCode - KeyEvent.KEYCODE_NUMPAD_0)
        }
        // 其余按键交给系统键盘映射，无对应字符时为 '\u0000'
        return KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
            .get(keyCode, if (caps) KeyEvent.META_SHIFT_ON else 0).toChar()
    }
}
