/*
 * Settings screen that shows the app version and the current cache size. Its rows open the message
 * screen, clear the cache or finish the hosting activity. initData wires every row once.
 * onSupportVisible recomputes the cache size, so the figure is current whenever the fragment is
 * shown again.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.os.Bundle
import android.widget.TextView
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseFragment
import com.calvonex.smart.kz.m.ui.ac.LeaveMessageActivity
import com.calvonex.smart.kz.m.util.DataCleanManager
import com.calvonex.smart.kz.m.util.Utils
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.fragment_hd.*
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * 互动页面
 */
class HDFragment : BaseFragment() {


    override fun getLayoutId(): Int = R.layout.fragment_hd

    companion object {
        /**
         * Takes no parameters, and the empty Bundle is attached only so that arguments is not
         * null.
         */
        fun newInstance(): HDFragment {

            val args = Bundle()
            val fragment = HDFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        tvTitle.text = _mActivity.getString(R.string.main_set)
        rlVisit.setOnClickListener {
            _mActivity.startActivity<LeaveMessageActivity>()
        }
        // Opens a confirm dialog, and clearing happens only on confirm. Afterwards the size label
        // is read again from the cache directory.
        rlTraffic.setOnClickListener {
            NiceDialog.init()
                .setLayoutId(R.layout.u_dialog_clear_cache)         //设置dialog布局文件
                .setConvertListener(object : ViewConvertListener() {            //进行相关View操作的回调
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        val mBtnCancel = holder.getView<TextView>(R.id.btn_cancel)
                        val mBtnConfirm = holder.getView<TextView>(R.id.btn_confirm)
                        mBtnCancel.setOnClickListener { dialog.dismiss() }
                        mBtnConfirm.setOnClickListener {
                            // Deletes the contents of the app cache directory before the size is
                            // recomputed, so the label shows what remains.
                            DataCleanManager.deleteFolderFile(_mActivity.cacheDir.path, false)
                            tvCach.text = DataCleanManager.getCacheSize(File(_mActivity.cacheDir.path))
                            dialog.dismiss()
                        }
                    }
                })
                .setMargin(35)
                .setDimAmount(0.3f)  //调整灰色背景透明度,[0-1],0为全透明
                .show(_mActivity.supportFragmentManager)
        }
        rlLanguage.setOnClickListener {
            // Finishes the hosting activity instead of changing anything in place.
            _mActivity.finish()
        }
        tvVersion.text = Utils.getVersionName(_mActivity)
        tvCach.text = DataCleanManager.getCacheSize(File(_mActivity.cacheDir.path))
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refreshes each time this fragment is shown again, since the cache may grow while other
        // screens are in use.
        tvCach.text = DataCleanManager.getCacheSize(File(_mActivity.cacheDir.path))
    }
}
