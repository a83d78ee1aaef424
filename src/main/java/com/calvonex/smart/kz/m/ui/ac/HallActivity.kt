/*
 * Lists exhibitions fetched from the server in a vertical RecyclerView. initData attaches the
 * layout manager and adapter before getData runs, so the adapter is in place when results arrive.
 * On success, the list goes to the adapter, and tapping an item opens ExhibitsActivity with that
 * exhibition's id and name. An empty result switches the animator to child 1.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.support.v7.widget.LinearLayoutManager
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.bean.ThemeBean
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.ui.adapter.HallAdapter
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_hall.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 展厅列表
 */
class HallActivity : BaseActivity() {
    /**
     * Created lazily on first access, which happens in initData when it is set as the
     * RecyclerView's adapter.
     */
    internal val hallAdapter: HallAdapter by lazy{HallAdapter()}
    override fun getLayoutId(): Int {
        return R.layout.activity_hall
    }

    override fun initData() {
        tvTitle.text = getString(R.string.main_hall)
        ivLeft.setOnClickListener {
            finish()
        }
        StatusBarUtil.setTranslucentForImageView(this,0,null)
        rv.layoutManager =LinearLayoutManager(this)
        rv.adapter = hallAdapter
        getData()
    }

    private fun getData() {
        HttpManager.exhibitionList(HttpSubscriber(object : OnResultCallBack<List<ThemeBean>> {
            override fun onSuccess(t: List<ThemeBean>) {
                // An empty list still goes to setNewData below; only the animator's displayed
                // child changes.
                if (t.isEmpty()) {
                    animator.displayedChild = 1
                }
                hallAdapter.setNewData(t)
                // The listener indexes into t, the list from this response, so position 2 opens
                // the third exhibition returned.
                hallAdapter.setOnItemClickListener{ _, _, position ->
                    startActivity<ExhibitsActivity>("EXHIBITIONID" to t[position].exhibition_id,"EXHIBITIONNAME" to t[position].exhibition_name)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                // Errors whose message starts with 网络 are shown as the app's no-network string;
                // all other messages are shown as received.
                if(errorMsg.startsWith("网络")){
                    toast(getString(R.string.search_no_net))
                }else{
                    toast(errorMsg)
                }
            }

        }, lifecycle))
    }

}
