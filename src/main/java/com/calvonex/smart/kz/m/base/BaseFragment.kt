/*
 * Fragment counterpart of BaseActivity: layout from getLayoutId, initData once the view exists,
 * and loading dialog calls forwarded to the host activity.
 */
package com.calvonex.smart.kz.m.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment

/**
 * Base of every page: inflates getLayoutId and calls initData once the view exists.
 */
abstract class BaseFragment : SupportFragment() {

    abstract fun getLayoutId(): Int

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    /**
     * Does nothing when the fragment is detached or its host is not a BaseActivity.
     */
    fun showLoading() {
        (activity as? BaseActivity)?.showLoading()
    }

    fun dissmissLoading() {
        (activity as? BaseActivity)?.dissmissLoading()
    }
}
