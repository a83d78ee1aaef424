/*
 * Gives every screen the same start-up order and one shared loading dialog; the dialog is built on
 * the first showLoading, reused afterwards, and closed by dissmissLoading or when the activity is
 * destroyed.
 */
package com.calvonex.smart.kz.m.base

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import me.yokeyword.fragmentation.SupportActivity
import org.jetbrains.anko.AnkoLogger

/**
 * Base of every screen: sets the layout from getLayoutId, then calls initFragment and initData.
 */
abstract class BaseActivity : SupportActivity(), AnkoLogger {

    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Runs after setContentView, so subclasses can find the layout's views here and in
        // initData.
        initFragment(savedInstanceState)
        initData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initData()

    open fun initFragment(bundle: Bundle?) {
    }

    fun showLoading() {
        // A dialog cannot be shown on an activity that is already finishing.
        if (isFinishing) return
        val dialog = loading ?: Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCanceledOnTouchOutside(false)
        }
        loading = dialog
        if (!dialog.isShowing) dialog.show()
    }

    fun dissmissLoading() {
        loading?.let { if (it.isShowing) it.dismiss() }
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        dissmissLoading()
        super.onDestroy()
    }
}
