/*
 * Lets a TextView attach a text listener with a builder lambda: textWatcher creates a
 * KTextWatcher, runs the lambda on it to set the after-change callback, then registers it. Only
 * afterTextChanged is forwarded; the other two callbacks do nothing.
 */
package com.calvonex.smart.kz.m.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * 分装一个textWatcher
 */

fun TextView.textWatcher(init: KTextWatcher.() -> Unit) {
    val watcher = KTextWatcher()
    // The lambda should call afterTextChanged here; a later call replaces the earlier listener.
    watcher.init()
    this.addTextChangedListener(watcher)
}

/**
 * A TextWatcher whose afterTextChanged is given as a lambda.
 */
class KTextWatcher : TextWatcher {

    private var _afterTextChanged: ((Editable?) -> Unit)? = null

    fun afterTextChanged(listener: (Editable?) -> Unit) {
        _afterTextChanged = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // If no listener was set, text changes are ignored.
        _afterTextChanged?.invoke(s)
    }
}
