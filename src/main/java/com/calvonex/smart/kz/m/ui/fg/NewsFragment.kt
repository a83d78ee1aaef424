/*
 * Shows a list of system notices. initData binds MsgAdapter to the RecyclerView and calls getData,
 * which requests the notices and switches a ViewAnimator between the list, an error state and an
 * empty state. The datas list is shared by the adapter and the click handler, which opens
 * MsgWebActivity with the tapped message's article_id. A refresh button runs getData again.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ViewAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseFragment
import com.calvonex.smart.kz.m.bean.Message
import com.calvonex.smart.kz.m.extends_.isConnected
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.ui.ac.MsgWebActivity
import com.calvonex.smart.kz.m.ui.adapter.MsgAdapter

import org.jetbrains.anko.toast

class NewsFragment:BaseFragment() {

    companion object {
        /**
         * Arguments are set to an empty Bundle, so arguments is non-null but holds no keys.
         */
        fun newInstance(): NewsFragment {
            val bundle = Bundle()
            return NewsFragment().apply {
                arguments = bundle
            }
        }
    }

    private val msgAdapter by lazy { MsgAdapter() }

    /**
     * Passed to the adapter by setNewData and indexed by the item click listener, so a tapped
     * position reads the matching entry from the latest non-empty result.
     */
    var datas = mutableListOf<Message>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    override fun initData() {
        view!!.findViewById<TextView>(R.id.tvTitle).text = _mActivity.getString(R.string.news_ac)

        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(_mActivity)
        }
        msgAdapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.recyclerView))

        getData()

        msgAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                MsgWebActivity.startMsg(_mActivity,datas[position].article_id)
            }
        })

        view!!.findViewById<Button>(R.id.btnRefrush).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                getData()
            }
        })

    }

    private fun getData(){
        // When offline, no request is made and the animator goes straight to child 1, the same
        // child that request errors use.
        if (_mActivity.isConnected()){
            HttpManager.sysNoticeList(HttpSubscriber(object : OnResultCallBack<List<Message>>{
                override fun onSuccess(t: List<Message>) {
                    // An empty result shows child 2 and leaves datas and the adapter holding the
                    // previous entries.
                    if (t.isEmpty()){
                        view!!.findViewById<ViewAnimator>(R.id.viewAnimator).displayedChild = 2
                    }else{
                        view!!.findViewById<ViewAnimator>(R.id.viewAnimator).displayedChild = 0
                        // Filling datas in place before setNewData keeps the list that the click
                        // handler indexes in step with what the adapter displays.
                        datas.clear()
                        datas.addAll(t)
                        msgAdapter.setNewData(datas)
                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    _mActivity.toast(errorMsg)
                    view!!.findViewById<ViewAnimator>(R.id.viewAnimator).displayedChild = 1
                }
            },lifecycle))
        }else{
            view!!.findViewById<ViewAnimator>(R.id.viewAnimator).displayedChild = 1
        }
    }
}
