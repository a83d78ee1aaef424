package com.calvonex.smart.kz.m.util

import android.widget.TextView

/**
 * 分装一个textWatcher
 */

fun TextView.textWatcher(init: KTextWatcher.() -> Unit) {
    val watcher = KTextWatcher()
    // Callbacks are set up before registering, so no change is missed.
    watcher.init()
    this.addTextChangedListener(watcher)
}
