/*
 * Home screen fragment that loads home data once during setup and again on every pull-to-refresh,
 * then fills a banner carousel, a row of indicator dots and two horizontal lists from the
 * response. initData wires the navigation clicks and list layouts before the first getHomeData
 * call. The success callback rebuilds bannerList and the dot row together, and changeTextAndDot
 * relies on the dot container holding one ImageView per bannerList entry, in the same order.
 * Banner autoplay starts on each load with banners and whenever the fragment becomes visible, and
 * it pauses when the fragment is hidden.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseFragment
import com.calvonex.smart.kz.m.bean.HomeBean
import com.calvonex.smart.kz.m.bean.ThemeBean
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.ui.ac.DetailActivity
import com.calvonex.smart.kz.m.ui.ac.ExhibitsActivity
import com.calvonex.smart.kz.m.ui.ac.GuideActivity
import com.calvonex.smart.kz.m.ui.ac.HallActivity
import com.calvonex.smart.kz.m.ui.ac.HomeWebActivity
import com.calvonex.smart.kz.m.ui.ac.MapActivity
import com.calvonex.smart.kz.m.ui.ac.MsgWebActivity
import com.calvonex.smart.kz.m.ui.adapter.EXBannerViewHolder
import com.calvonex.smart.kz.m.ui.adapter.MainEXAdapter
import com.calvonex.smart.kz.m.ui.adapter.MainHallAdapter
import com.calvonex.smart.kz.m.util.GlideApp
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.fragment_first.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FirstFragment : BaseFragment() {
    private val hallAdapter by lazy { MainHallAdapter() }
    private val exAdapter by lazy { MainEXAdapter() }
    var curPosition: Int = -1
    /**
     * Holds the banners currently shown, so its size must match the number of dots in mDotsLl, and
     * banner clicks index into it.
     */
    var bannerList = mutableListOf<ThemeBean>()
    override fun initData() {
        tvMuseum.setOnClickListener {
            HomeWebActivity.open(_mActivity, tvMuseum.text.toString(), "")
        }
        tvTraffic.setOnClickListener { _mActivity.startActivity<GuideActivity>() }

        tvHallAll.setOnClickListener {
            _mActivity.startActivity<HallActivity>()
        }
        tvEXAll.setOnClickListener {
            // Passes 0 as the exhibition id and no name, unlike the hot-list click below, which
            // passes a real id and name.
            _mActivity.startActivity<ExhibitsActivity>("EXHIBITIONID" to 0)
        }
        tvVisit.setOnClickListener {
            _mActivity.startActivity<MapActivity>()
        }
        // The same color is given four times, so the refresh spinner shows a single color
        // throughout.
        refresh.setColorSchemeResources(R.color.common_red, R.color.common_red, R.color.common_red, R.color.common_red)
        refresh.setOnRefreshListener { getHomeData() }
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews at the same time.
        val layoutManager = LinearLayoutManager(_mActivity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvHall.layoutManager = layoutManager
        rvHall.adapter = hallAdapter
        val layoutManager2 = LinearLayoutManager(_mActivity)
        layoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        rvEx.layoutManager = layoutManager2
        rvEx.adapter = exAdapter
        // This is the first load; the refresh listener above reruns the same request.
        getHomeData()
    }

    private fun getHomeData() {
        showLoading()
        HttpManager.home(HttpSubscriber(object : OnResultCallBack<HomeBean> {
            override fun onSuccess(t: HomeBean) {
                dissmissLoading()
                // Stops the pull-to-refresh spinner whether or not this load came from a refresh.
                refresh.isRefreshing = false
                // Old dots are dropped only with new banners, so an empty lb keeps the previous
                // banners together with their dots.
                if (t.lb.isNotEmpty()) {
                    mDotsLl.removeAllViews()
                    bannerList.clear()
                    bannerList.addAll(t.lb)
                    // With three banners this creates dots 0, 1 and 2, and only dot 0 starts out
                    // selected.
                    for (i in 0 until bannerList.size) {
                        newDot(i)
                    }
                    banner.setPages(bannerList) {
                        EXBannerViewHolder()
                    }
                    // Sets the autoplay interval to 5000 ms; onSupportVisible sets the same value
                    // again before it restarts the banner.
                    banner.delayedTime = 5000
                    banner.start()
                    banner.addPageChangeLisnter(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        override fun onPageSelected(position: Int) {
                            curPosition = position
                            changeTextAndDot(position)
                        }

                    })
                    // bannerList now holds the current response's lb entries, so position selects
                    // the matching article_id.
                    banner.setBannerPageClickListener { view, position -> MsgWebActivity.startMsg(_mActivity, bannerList[position].article_id) }
                }
                hallAdapter.setNewData(t.hot)
                // The listener is set again on every load and reads from this response's hot list,
                // so the position matches the data that setNewData just supplied.
                hallAdapter.setOnItemClickListener { adapter, view, position ->
                    _mActivity.startActivity<ExhibitsActivity>("EXHIBITIONID" to t.hot[position].exhibition_id, "EXHIBITIONNAME" to t.hot[position].exhibition_name)
                }
                exAdapter.setNewData(t.jp)
                // The "from" extra is the fixed string "first", while the id comes from the tapped
                // jp entry.
                exAdapter.setOnItemClickListener { adapter, view, position ->
                    _mActivity.startActivity<DetailActivity>("EXHIBIT_ID" to t.jp[position].exhibit_id, "from" to "first")
                }

            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                refresh.isRefreshing = false
                // Messages starting with "网络" are network failures and get the localized no-network text
                if (errorMsg.startsWith("网络")) _mActivity.toast(getString(R.string.search_no_net))
                else _mActivity.toast(errorMsg)
            }
        }, lifecycle))
    }

    inner class BannerImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // path is cast to String, so a non-String path throws ClassCastException. The same
            // image is used both while loading and on failure.
            GlideApp.with(_mActivity)
                    .load(path as String)
                    .placeholder(R.mipmap.ic_default_banner)
                    .error(R.mipmap.ic_default_banner)
                    .centerCrop()
                    .into(imageView)
        }
    }

    /**
     * Only index 0 gets the selected drawable, which matches the banner's first page. The 16 left
     * margin is in raw pixels, not dp.
     */
    internal fun newDot(i: Int) {
        val imageView = ImageView(_mActivity)
        if (i == 0) {
            imageView.setImageResource(R.drawable.shape_banner_home_selected)
        } else {
            imageView.setImageResource(R.drawable.shape_banner_home_unselected)
        }

        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = 16
        imageView.layoutParams = layoutParams
        mDotsLl.addView(imageView)
    }

    fun changeTextAndDot(posiition: Int) {
        // This loops over bannerList.size children and casts each one to ImageView. For position 1
        // of 3, dot 1 is selected and dots 0 and 2 are unselected.
        for (i in 0 until bannerList.size) {
            val viewChild = mDotsLl.getChildAt(i) as ImageView
            if (i == posiition) {
                viewChild.setImageResource(R.drawable.shape_banner_home_selected)
            } else {
                viewChild.setImageResource(R.drawable.shape_banner_home_unselected)
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Restarts autoplay whenever the fragment becomes visible again.
        banner.delayedTime = 5000
        banner.start()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Pausing while the fragment is hidden keeps the carousel from advancing off screen.
        banner.pause()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_first
    }

    companion object {
        fun newInstance(): FirstFragment {
            // The fragment is given an empty arguments Bundle.
            val args = Bundle()
            val fragment = FirstFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
