/*
 * Shows the feedback success screen; both the text view tv and the back arrow ivLeft simply finish
 * the activity, returning to the previous screen.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.view.View
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import kotlinx.android.synthetic.main.activity_leave_message_success.*

class LeaveMessageSuccessActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_leave_message_success

    override fun initData() {
        tvTitle.text = resources.getString(R.string.service_feedback)
        tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        ivLeft.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
