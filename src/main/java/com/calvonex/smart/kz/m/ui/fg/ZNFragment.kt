/*
 * Builds a service guide screen from four text entries and an embedded web page. initData sets the
 * title, starts the museum introduction request, and makes each entry open HomeWebActivity with
 * its own title and URL. Each URL is BASE_URL_API plus a path, with SP.language used both as a
 * path segment and as a query value. When the request succeeds, initWeb loads the returned
 * content_url into an AgentWeb view inside web_container and makes the backgrounds transparent.
 * mAgentWeb and mWebView are assigned only there, so they stay uninitialized until a successful
 * response arrives.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BASE_URL_API
import com.calvonex.smart.kz.m.base.BaseFragment
import com.calvonex.smart.kz.m.bean.MuseumInfo
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.ui.ac.HomeWebActivity
import com.calvonex.smart.kz.m.util.AndroidInterface
import com.calvonex.smart.kz.m.util.SP
import com.just.agentweb.AgentWeb

/**
 * 服务指南
 */
class ZNFragment:BaseFragment() {

    /**
     * lateinit: reading this before initWeb has run throws UninitializedPropertyAccessException.
     */
    lateinit var mAgentWeb: AgentWeb
    lateinit var mWebView: WebView

    override fun getLayoutId(): Int {
        return R.layout.fragment_zn
    }

    override fun initData() {

        // Depends on the fragment's view already existing when initData runs.
        var tvTitle = view!!.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text =  _mActivity.getString(R.string.main_guide)

        // The request is asynchronous, so the click listeners below are set before any response
        // arrives.
        getMuseumInfo()

        var tvZN1 = view!!.findViewById<TextView>(R.id.tvZN1)
        tvZN1.setOnClickListener {
            // With SP.language "en" the URL becomes BASE_URL_API +
            // "tour_guide_content/en?p=a&language=en"; the other three entries follow the same
            // pattern with different paths.
            HomeWebActivity.open(
                _mActivity,
                this.getString(R.string.service_notice),
               BASE_URL_API+"tour_guide_content/${SP.language}?p=a&language=${SP.language}"
            )
        }

        var tvZN2 = view!!.findViewById<TextView>(R.id.tvZN2)
        tvZN2.setOnClickListener {

            HomeWebActivity.open(
                _mActivity,
                this.getString(R.string.service_guide),
                BASE_URL_API+"gzdl_content/${SP.language}?p=a&language=${SP.language}"
            )
        }

        var tvZN3 = view!!.findViewById<TextView>(R.id.tvZN3)
        tvZN3.setOnClickListener {

            HomeWebActivity.open(
                _mActivity,
                this.getString(R.string.service_traffic),
                BASE_URL_API+"traffic_info_content/${SP.language}?p=a&language=${SP.language}"
            )
        }

        var tvZN4 = view!!.findViewById<TextView>(R.id.tvZN4)
        tvZN4.setOnClickListener {

            HomeWebActivity.open(
                _mActivity,
                this.getString(R.string.service_we),
                BASE_URL_API+"lxwm_content/${SP.language}?p=a&language=${SP.language}"
            )
        }
    }

    private fun getMuseumInfo() {

        // The fragment's lifecycle is passed to the subscriber together with the result callback.
        HttpManager.museumIntroduction(HttpSubscriber(object : OnResultCallBack<MuseumInfo> {

            override fun onSuccess(t: MuseumInfo) {
                initWeb(t.content_url)
            }

            // Errors are ignored, so web_container stays empty and the web fields stay unset.
            override fun onError(code: Int, errorMsg: String) {
            }
        }, lifecycle))
    }

    /**
     * WebView初始化
     */
    fun initWeb(url:String){
        val webViewParms = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)

        // Attaches the web view to web_container with match-parent size and a default progress
        // indicator in colorAccent, then starts loading url.
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
            .setAgentWebParent(view!!.findViewById(R.id.web_container), webViewParms)
            .useDefaultIndicator( ContextCompat.getColor(_mActivity,R.color.colorAccent),0)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .createAgentWeb()
            .ready()
            .go(url)
        // Makes AndroidInterface available to the page's JavaScript under the name "android".
        mAgentWeb.jsInterfaceHolder.addJavaObject("android", AndroidInterface(mAgentWeb, _mActivity))

        mWebView = mAgentWeb.webCreator.webView
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        //设置背景色
        view!!.findViewById<LinearLayout>(R.id.web_container).setBackgroundColor(Color.TRANSPARENT);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        val webParentLayout = mAgentWeb.webCreator.webParentLayout
        webParentLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    companion object {
        /**
         * Attaches an empty arguments Bundle; nothing in this class reads it.
         */
        fun newInstance(): ZNFragment {
            val args = Bundle()

            val fragment = ZNFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
