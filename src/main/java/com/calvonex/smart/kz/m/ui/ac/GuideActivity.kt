/*
 * Shows a guide page whose HTML comes from the server. initData sets up the status bar, title and
 * back button, then getData requests the guide info and passes its content to initView, which
 * renders it in the WebView. On a request error, or with no network, the view animator switches to
 * child 1 instead.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.graphics.Color
import android.view.View
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.bean.GuideBean
import com.calvonex.smart.kz.m.extends_.isConnected
import com.calvonex.smart.kz.m.extends_.toast
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }


    override fun initData() {
        StatusBarUtil.setTranslucentForImageView(this,0,null)
        tvTitle.text = getString(R.string.main_traffic)
        ivLeft.setOnClickListener {
            finish()
        }
        getData()
    }

    private fun getData() {
        // Without a connection, no request is made and no loading indicator appears; only the
        // fallback child is shown.
        if (isConnected()) {
            showLoading()
            HttpManager
                    .getGuideInfo(HttpSubscriber(object : OnResultCallBack<GuideBean> {
                        override fun onSuccess(t: GuideBean) {
                            initView(t.content)
                            dissmissLoading()
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            va_web.displayedChild = 1
                            toast(errorMsg)
                            dissmissLoading()
                        }

                    }, lifecycle))
        } else {
            va_web.displayedChild = 1
        }
    }

    private fun initView(content: String) {
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.setBackgroundColor(Color.TRANSPARENT)//背景色设置为透明
        // With a null base URL, the content string is rendered directly as a UTF-8 text/html
        // document rather than fetched as an address.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
