/*
 * Opens a driving route in one of two map apps by sending an ACTION_VIEW intent bound to that
 * app's package, or shows a toast when the app is not installed. The destination coordinates are
 * fixed in each URI, and only the displayed name comes from address.
 */
package com.calvonex.smart.kz.m.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calvonex.smart.kz.m.R
import org.jetbrains.anko.toast

class MapUtil {
    companion object {
        val BAIDU_PACKAGE = "com.baidu.BaiduMap"
        val GAODE_PACKAGE = "com.autonavi.minimap"

        fun startBaidu(context: Context, address:String){
            val intent = Intent(Intent.ACTION_VIEW)
            if (Utils.isAppInstall(context,
                    BAIDU_PACKAGE
                )){
                // address is URI-encoded so that spaces or separators such as | and & do not break
                // the query.
                val uri = Uri.parse(
                    "baidumap://map/direction?destination=name:${Uri.encode(address)}|latlng:35.561693,116.990115&mode=driving"
                )
                // Setting the package keeps the intent from resolving to another app that handles
                // the same scheme.
                intent.setPackage(
                    BAIDU_PACKAGE
                )
                intent.data = uri
                context.startActivity(intent)
            }else{
                context.toast(context.getString(R.string.uninstalled_app))
            }
        }

        fun startGaode(context: Context, address:String){
            val intent = Intent(Intent.ACTION_VIEW)
            if (Utils.isAppInstall(context,
                    GAODE_PACKAGE
                )){
                val uri = Uri.parse(
                    "amapuri://route/plan/?dlat=35.555503&dlon=116.983487&dname=${Uri.encode(address)}&dev=0&t=0"
                )
                intent.setPackage(
                    GAODE_PACKAGE
                )
                intent.data = uri
                context.startActivity(intent)
            }else{
                context.toast(context.getString(R.string.uninstalled_app))
            }
        }
    }
}
