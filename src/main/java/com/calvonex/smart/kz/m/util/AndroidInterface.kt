/*
 * Lets a web page shown through AgentWeb call into the app via its @JavascriptInterface methods:
 * close the current screen, open the phone dialer, or start navigation in a map app. WebView runs
 * these calls on a background thread, so each bridge method posts its work to a main-looper
 * Handler before touching the Activity or showing UI. startNavigation checks which of the two map
 * packages is installed and shows a one- or two-item ActionSheet, or a toast when neither is
 * present.
 */
package com.calvonex.smart.kz.m.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.view.ActionSheet.ActionSheet
import com.calvonex.smart.kz.m.view.ActionSheet.OnItemClickListener
import com.just.agentweb.AgentWeb
import org.jetbrains.anko.toast

class AndroidInterface (private val agent: AgentWeb, private val context: Context) {

    /**
     * Bound to the main looper, so posted blocks run on the UI thread, where finishing the
     * Activity and showing dialogs is allowed.
     */
    private val deliver = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun finish() {
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException inside the posted block.
        deliver.post{
            (context as Activity).finish()
        }
    }

    @JavascriptInterface
    fun startLocation() {
        deliver.post{
            startNavigation()
        }
    }

    @JavascriptInterface
    fun callPhone2(phoneNum: String) {
        deliver.post{
            // Opens the dialer with the number filled in rather than placing the call, so the user
            // still confirms.
            diallPhone(phoneNum)
        }
    }

    /**
     * 打开拨号页面
     * @param phoneNum 填充手机号码
     *
     */
    fun diallPhone(phoneNum: String) {

        val intent = Intent(Intent.ACTION_DIAL);
        // For example "12345" becomes the URI "tel:12345".
        val data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        context.startActivity(intent);

    }

    /**
     * Not annotated, so the page cannot call it; startActivity throws ActivityNotFoundException
     * when no app handles the URL.
     */
    fun open(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    fun startNavigation(){

        // The four branches cover every combination of the two install checks: both, Baidu only,
        // Gaode only, neither.
        if(Utils.isAppInstall(context, MapUtil.GAODE_PACKAGE) && Utils.isAppInstall(context, MapUtil.BAIDU_PACKAGE)){
            //两个地图app都有安装
            ActionSheet.Builder(context)
                    .setList(arrayOf(context.getString(R.string.use_gaode),context.getString(R.string.use_baidu))).setOnItemClickListener { o, i ->
                        when (i) {
                            // The index follows the array order above: 0 is Gaode, 1 is Baidu.
                            0 ->
                                MapUtil.startGaode(context, "孔子博物馆")
                            1 ->
                                MapUtil.startBaidu(context, "孔子博物馆")
                            else -> {
                            }
                        }
                    }.build().show()
        }else if(!Utils.isAppInstall(context, MapUtil.GAODE_PACKAGE) && Utils.isAppInstall(context, MapUtil.BAIDU_PACKAGE)) {
            //只有百度
            ActionSheet.Builder(context).setList(arrayOf(context.getString(R.string.use_baidu))).setOnItemClickListener { o, i ->
                when (i) {
                    // With a single entry, index 0 is Baidu here.
                    0 ->
                    MapUtil.startBaidu(context, "孔子博物馆")
                    else -> {
                    }
                }
            }.build().show()
        }
        else if(Utils.isAppInstall(context, MapUtil.GAODE_PACKAGE) && !Utils.isAppInstall(context, MapUtil.BAIDU_PACKAGE)) {
            //只有高德
            ActionSheet.Builder(context).setList(arrayOf(context.getString(R.string.use_gaode))).setOnItemClickListener { o, i ->
                when (i) {
                    // With a single entry, index 0 is Gaode here.
                    0 ->
                    MapUtil.startGaode(context, "孔子博物馆")
                    else -> {
                    }
                }
            }.build().show()
        }
        else{
            //就没有地图app
            context.toast(context.getString(R.string.uninstalled_app))
        }
    }
}
