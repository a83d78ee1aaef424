/*
 * Shows a titled page with an HTML body above an image carousel. initView reads the title and
 * initial HTML from the intent extras and renders it, then getData requests the museum
 * introduction. On success, its images are appended to datas, its content replaces the web view's
 * HTML, and initBanner sizes and starts the carousel. A failed request, a missing connection or a
 * WebView load error all switch va_web to child 1. The page-change listener keeps the tvBanner
 * counter in step with the carousel.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.content.Context
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.bean.MuseumInfo
import com.calvonex.smart.kz.m.extends_.isConnected
import com.calvonex.smart.kz.m.extends_.toast
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.util.GlideApp
import com.jaeger.library.StatusBarUtil
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_home_web_view.*
import org.jetbrains.anko.startActivity

class HomeWebActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_home_web_view
    override fun initData() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        initView()
        imgLeft.setOnClickListener {
            finish()
        }
    }

    fun initView() {
        textView8.text = intent.getStringExtra(TITLE)
        // The URL extra is handed to initWeb, which loads the string as HTML markup rather than as
        // an address to fetch.
        var url = intent.getStringExtra(URL)
        initWeb(url)
        getData()
    }

    private fun getData() {
        if (isConnected()) {
            showLoading()
            HttpManager
                    .museumIntroduction(HttpSubscriber(object : OnResultCallBack<MuseumInfo> {
                        override fun onSuccess(t: MuseumInfo) {
                            // Images must be in datas before initBanner reads them; with 5 images,
                            // the counter starts at 1/5.
                            datas.addAll(t.images)
                            dissmissLoading()
                            // The server's content replaces whatever the intent extra rendered
                            // earlier.
                            initWeb(t.content)
                            tvBanner.text = "1/${datas.size}"
                            tvBanner.visibility = View.VISIBLE
                            initBanner()
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            dissmissLoading()
                            toast(errorMsg)
                            va_web.displayedChild = 1
                        }

                    }, lifecycle))
        } else {
            va_web.displayedChild = 1

        }
    }


    fun initWeb(url: String) {
        // The client is set before loading so that errors from this load reach onReceivedError.
        webView.webViewClient = mWebViewClient
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        web_container.setBackgroundColor(Color.TRANSPARENT)
        webView.setBackgroundColor(Color.TRANSPARENT)//背景色设置为透明
        // With a null base URL, the string is rendered directly as a UTF-8 text/html document.
        webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * One instance is shared by every initWeb call; any resource error it reports hides the web
     * content by switching to child 1.
     */
    private val mWebViewClient = object : WebViewClient() {
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            va_web.displayedChild = 1
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        const val TITLE = "HomeWebActivity:TITLE"
        const val URL = "HomeWebActivity:URL"
        /**
         * Builds the intent with the TITLE and URL keys that initView reads back.
         */
        fun open(context: Context, title: String, url: String) {
            context.startActivity<HomeWebActivity>(
                    TITLE to title,
                    URL to url
            )
        }

    }



    private fun initBanner() {
        val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        val width = outMetrics.widthPixels
        banner.layoutParams.width = width
        // Height is three quarters of the screen width, so a 1080 px wide screen gives an 810 px
        // banner; flBanner gets the same height.
        val height=(width*3)/4
        banner.layoutParams.height =height
        flBanner.layoutParams.height =height
        banner.setImageLoader(ImageLoder())
        banner.setImages(datas)
        //设置banner样式
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR)
        banner.isAutoPlay(true)
        banner.setDelayTime(3500)
        banner.start()
        // onPageSelected turns the zero-based position into a one-based counter, so position 0 of
        // 5 shows 1/5.
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                tvBanner.text = "${position + 1}/${datas.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })

    }

    /**
     * Filled only by getData and read by initBanner and the counter; the code shown never clears
     * it.
     */
    var datas = mutableListOf<String>()
    private class ImageLoder : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // Glide shows the default banner image while each path loads.
            GlideApp.with(context)
                    .load(path)
                    .placeholder(R.mipmap.ic_default_banner)
                    .into(imageView)
        }
    }

}
