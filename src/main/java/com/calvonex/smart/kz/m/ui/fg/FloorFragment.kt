/*
 * Shows one floor's map as a zoomable image and opens an exhibition's details when a tap lands
 * inside its area. initData passes the floor number from the arguments to getData. getData's
 * success callback stores the exhibition list in datas and then calls loadImg. loadImg fetches the
 * background bitmap off the main thread, puts it into ssiv and only then connects a gesture
 * detector to it. A confirmed single tap is converted to image coordinates and matched against the
 * stored rectangles, which leads either to an HTML dialog or to MapDetailActivity.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.Button
import com.davemorrissey.labs.subscaleview.ImageSource
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseFragment
import com.calvonex.smart.kz.m.bean.ExhibitionListBean
import com.calvonex.smart.kz.m.bean.FloorMap
import com.calvonex.smart.kz.m.extends_.px2dp
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.ui.ac.MapDetailActivity
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_floor.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class FloorFragment : BaseFragment() {
    /**
     * Filled by getData and searched on every confirmed tap; until a request succeeds it stays
     * empty and taps match nothing.
     */
    var datas: MutableList<ExhibitionListBean> = ArrayList()
    override fun getLayoutId(): Int = R.layout.fragment_floor

    companion object {
        /**
         * The floor is written into the Bundle after it is attached, which still reaches the
         * fragment because arguments holds that same Bundle object.
         */
        fun newInstance(floor: Int): FloorFragment {

            val args = Bundle()
            val fragment = FloorFragment()
            fragment.arguments = args
            args.putInt("floor", floor)
            return fragment
        }
    }

    override fun initData() {
        // Without a stored floor the request falls back to floor 0.
        getData(arguments!!.getInt("floor", 0))
    }

    private fun getData(floor: Int) {
        HttpManager.mapFloorInfo(HttpSubscriber<FloorMap>(object : OnResultCallBack<FloorMap> {
            override fun onSuccess(t: FloorMap) {
                // A missing list stops here, so the map image is not loaded either; onError does
                // nothing, so a failed request leaves the view empty.
                if (t.exhibition_list == null) return
                datas.addAll(t.exhibition_list)
                loadImg(t.bg_img)

            }

            override fun onError(code: Int, errorMsg: String) {

            }

        }, lifecycle), floor)
    }

    /**
     * Picasso's get() blocks, so the download runs in doAsync and the view work is sent back to
     * the UI thread.
     */
    private fun loadImg(img: String) {
        val gestureDetector = GestureDetector(_mActivity, object : GestureDetector.SimpleOnGestureListener() {

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // Taps that arrive before the view reports itself ready are ignored.
                if (ssiv.isReady){

                    // Translates the touch point into pixel coordinates of the map image, so the
                    // check below does not depend on the current zoom or pan; at scale 0.5, a tap
                    // 100 view pixels further right is 200 source pixels further right.
                    val position = ssiv.viewToSourceCoord(e.x, e.y)
                    datas.forEach {
                        Log.e("position---", "${it.one[0]}---${it.one[1]}---${it.two[0]}---${it.two[1]}---${position!!.x}----${position.y}")
                    }

                    // exhibitions whose rectangle (one = top-left, two = bottom-right) contains the tap
                    val hits = datas.filter {
                        // Bounds are compared as truncated integers with strict inequalities, so a
                        // tap exactly on an edge is not a hit; with one = (100,200) and two =
                        // (300,400), the point (150.7,399.9) becomes (150,399) and matches.
                        position!!.x.toInt() > (it.one[0]).toInt() && position.x.toInt() < (it.two[0]).toInt() && position.y.toInt() > (it.one[1]).toInt() && position.y.toInt() < (it.two[1]).toInt()
                    }
                    if (hits.isNotEmpty()) {
                        // When rectangles overlap, the exhibition that comes first in datas wins.
                        hits[0].let {
                            // is_special 1 shows the content in a dialog on this screen; any other
                            // value opens the detail screen with the id and name.
                            if(it.is_special==1){
                                showDialog(it.exhibition_name,it.img,it.content)
                            }else{
                                _mActivity.startActivity<MapDetailActivity>("EXHIBITION_ID" to it.exhibition_id,"EXHIBITION_NAME" to it.exhibition_name)
                            }
                        }
                    }
                }

                return true
            }
        })
        doAsync {
            val bitmap = Picasso.with(_mActivity).load(img).get()
            uiThread {
                ssiv.setImage(ImageSource.bitmap(bitmap))
                // Starts at scale 0.8 with source point (1800,1200) in the middle of the view.
                ssiv.setScaleAndCenter(0.8f, PointF(1800f, 1200f))
                // Attached only after the image is set, so taps during the download do not reach
                // the detector.
                ssiv.setOnTouchListener { v, event -> gestureDetector.onTouchEvent(event) }
            }

        }
    }

    private fun showDialog(title:String,img:String,content:String) {
        // Screen height in pixels; it is converted with px2dp and reduced by 100 to size the
        // dialog.
        val height = _mActivity.resources.displayMetrics.heightPixels

        NiceDialog.init()
            .setLayoutId(R.layout.dialog_map_warn)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.setText(R.id.dialog_tvTitle, title)
                    // Puts the image above the content, separated by a line break; content is
                    // inserted as HTML without escaping.
                    val text = "<img width='100%' style=/\"" +
                            "word-wrap:break-word; font-family:Arial " +
                            " src=\"${img}\" alt=" +
                            "\"\"/><br/>$content"
                    holder.getView<WebView>(R.id.webView).run {
                        // Renders the markup straight from the string as UTF-8 HTML, with no base
                        // URL.
                        loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
                        // Transparent, so the dialog's own background shows behind the page.
                        setBackgroundColor(Color.TRANSPARENT)

                    }
                    holder.getView<Button>(R.id.btnClose).setOnClickListener { dialog.dismiss() }
                }
            })
            .setMargin(15)
            .setHeight(_mActivity.px2dp(height) - 100)
            .setDimAmount(0.3f)
            .show(_mActivity.supportFragmentManager)
    }
}
