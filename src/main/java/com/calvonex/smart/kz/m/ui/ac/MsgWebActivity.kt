/*
 * Shows one message, fetched by id, as an HTML page in a WebView. Callers start it through
 * startMsg, which puts the id in the intent extra under ID. initData wires the back and retry
 * buttons and calls getData once. getData requests the message through HttpManager with a
 * subscriber tied to this activity's lifecycle. On success it renders the message and shows
 * view-animator child 0; on error, or when offline, it shows child 1.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.content.Context
import android.graphics.Color

import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.bean.MessageInfo
import com.calvonex.smart.kz.m.extends_.isConnected
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_msgdetails.*

import org.jetbrains.anko.startActivity

class MsgWebActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key that startMsg writes and getData reads back as the message id.
         */
        val ID = "MSG.ID"

        fun startMsg(
            context: Context,
            id: String
        ) {
            context.startActivity<MsgWebActivity>(ID to id)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_msgdetails
    }

    override fun initData() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        tvTitle.text = getString(R.string.main_detail)
        tvTitle.isSelected = true
        // Retry runs the whole fetch again, so each tap shows the loading indicator again.
        btnRefrush.setOnClickListener {
            getData()
        }
        ivLeft.setOnClickListener {
            finish()
        }
        getData()
    }

    fun getData() {
        if (this.isConnected()) {
            showLoading()
            HttpManager.getMsgInfo(
                HttpSubscriber(
                    object : OnResultCallBack<MessageInfo> {
                        override fun onSuccess(t: MessageInfo) {
                            // The title and date are put in front of the message body as styled
                            // HTML. Each <img tag also gets a 100% width so images are sized to
                            // the WebView.
                            val result = ("<h2 style=\"color:#000000;font-size:25\">" + t.title + "</h2>" + "<p style=\"color:#909297;font-size:15\">" + t.date + "</p>"
                                    + t.content).replace(
                                "<img",
                                "<img  width='100%' style=/\"word-wrap:break-word; font-family:Arial "
                            )
                            webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null)
                            // Transparent, so the activity background shows behind the page.
                            webView.setBackgroundColor(Color.TRANSPARENT)
                            va_web.displayedChild = 0
                            dissmissLoading()
                        }

                        override fun onError(
                            code: Int,
                            errorMsg: String
                        ) {
                            dissmissLoading()
                            va_web.displayedChild = 1
                        }
                    },
                    this@MsgWebActivity.lifecycle
                ),
                intent.getStringExtra(ID)
            )
        } else {
            // When offline, no request is made and no loading indicator is shown; it goes straight
            // to the same child that onError shows.
            va_web.displayedChild = 1
        }
    }
}
