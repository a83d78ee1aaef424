/*
 * Shows a share panel as a dialog that sits at the top of the screen at full display width. Each
 * of four text options passes a fixed code string to the callback given in the constructor and
 * then closes the dialog; the close icon only closes it. onCreate picks a full-screen, no-title
 * theme. onCreateView removes the title, makes the window background transparent and wires the
 * clicks. onStart, which runs once the dialog window exists, sets the window size.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.util.Callback

/**
 * Silences the lint check that flags a fragment constructor with arguments; the callback lives
 * only in this property and is not put into the arguments bundle.
 */
@SuppressLint("ValidFragment")
class ShareFragment(var callback: Callback<String>?) : DialogFragment() {

    override fun onStart() {
        super.onStart()

        // setting layout with & height
        val metrics = DisplayMetrics()
        // Fills metrics with the display size; only widthPixels is used below.
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)

        dialog!!.window.setGravity(Gravity.TOP)
        // Width becomes the full display width, so a 1080-pixel-wide display gives a 1080-pixel
        // window; height keeps the window's current attribute value.
        dialog!!.window!!.setLayout(metrics.widthPixels, dialog!!.window!!.attributes.height)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before content is added, and onCreateView runs before
        // the dialog's content view is set.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
        val layout = inflater.inflate(R.layout.common_share, container, false)
        // 获取控件

        val ivShareClose = layout.findViewById<ImageView>(R.id.ivShareClose)
        val tvWeibo = layout.findViewById<TextView>(R.id.tvWeibo)
        tvWeibo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The callback runs before dismiss, so the receiver gets the code while the dialog
                // is still showing.
                callback!!.call("2")
                dialog!!.dismiss()
            }
        })
        val tvFriends = layout.findViewById<TextView>(R.id.tvFriends)
        tvFriends.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                callback!!.call("3")
                dialog!!.dismiss()
            }
        })
        val tvWeichat = layout.findViewById<TextView>(R.id.tvWeichat)
        tvWeichat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                callback!!.call("4")
                dialog!!.dismiss()
            }
        })
        val tvQQ = layout.findViewById<TextView>(R.id.tvQQ)
        tvQQ.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                callback!!.call("5")
                dialog!!.dismiss()
            }
        })

        // Closing here sends nothing to the callback.
        ivShareClose.setOnClickListener {
            dialog!!.dismiss()
        }

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
