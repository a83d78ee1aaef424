/*
 * Shows where one exhibit sits on a hall map. initData reads the Exhibit passed under "DETAIL" and
 * shows its exhibition name. initMap then builds a TileView from that exhibit's map_id and size: a
 * full base image underneath, plus four tile detail levels fetched over HTTP. It adds the TileView
 * to flMap, and addMarker pins the exhibit's icon and name at its x and y. The order matters,
 * because detail must be set before initMap and mapView must exist before addMarker.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.frame.tileview.bitmaploader.HttpBitmapProviderWithPicasso
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BASE_URL_MAP
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.bean.Exhibit
import com.qozix.tileview.TileView
import com.qozix.tileview.widgets.ZoomPanLayout
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_location.*

class LocationActivity : BaseActivity() {

    lateinit var detail: Exhibit

    private lateinit var mapView: TileView

    override fun getLayoutId() = R.layout.activity_location

        override fun initData() {

            findViewById<TextView>(R.id.tvTitle).text=getString(R.string.hall_location)

            // The caller must put an Exhibit under "DETAIL"; if the extra is missing or of another
            // type, this cast throws.
            detail = intent.getSerializableExtra("DETAIL") as Exhibit

            textView3.text="${getString(R.string.hall_location)}："+detail.exhibition_name

            ivLeft.setOnClickListener {
                this@LocationActivity.finish()
            }
            initMap()
        }

        private fun initMap() {

            mapView = TileView(this@LocationActivity)

            val mapImg = ImageView(this@LocationActivity)

            Picasso.with(this@LocationActivity)
                    .load(
                            BASE_URL_MAP + "${detail.map_id}/img.png")
                    .into(mapImg)

            // Index 0 puts the whole image below the tiles, so it serves as a backdrop until the
            // tiles arrive.
            mapView.addView(mapImg,0)

            // These are the map's pixel dimensions at scale 1, which the marker coordinates
            // detail.x and detail.y are measured against.
            mapView.setSize( detail.map_width,  detail.map_height)

            // 最小，最大缩放值
            mapView.setScaleLimits(0.5f, 3F)

            // The %d placeholders are filled with each tile's column and row, and the map uses
            // whichever level best fits the current scale.
            mapView.addDetailLevel(1.000f, BASE_URL_MAP + "${detail.map_id}/1_1000_%d_%d.png")
            mapView.addDetailLevel(0.500f, BASE_URL_MAP + "${detail.map_id}/1_500_%d_%d.png")
            mapView.addDetailLevel(0.250f, BASE_URL_MAP + "${detail.map_id}/1_250_%d_%d.png")
            mapView.addDetailLevel(0.125f, BASE_URL_MAP + "${detail.map_id}/1_125_%d_%d.png")

            mapView.setBitmapProvider(HttpBitmapProviderWithPicasso())

            mapView.minimumScaleMode = ZoomPanLayout.MinimumScaleMode.NONE

            // A start scale of 0.5 equals the lower scale limit and matches the 0.500 detail
            // level.
            mapView.scale = 0.5f

            flMap.addView(mapView)

            addMarker()

        }

    private fun addMarker() {

        val pointView=View.inflate(this,R.layout.marker_layout_map,null)

        val icon = pointView.findViewById<ImageView>(R.id.ivMarker)
        val tv_point_desc = pointView.findViewById<TextView>(R.id.tvName)

        Picasso.with(this).load(detail.exhibit_icon1)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(icon)

        tv_point_desc.text=detail.exhibit_name

        // The anchors shift the view left by half its width and up by 80% of its height, so a
        // point near the bottom centre of the marker lies on (x, y).
        mapView.addMarker(pointView, detail.x, detail.y, -0.5f, -0.8f)


        // Centring is posted 500 ms later so it runs after mapView has been added to flMap and
        // laid out.
        mapView.postDelayed({ mapView.scrollToAndCenter(detail.x, detail.y) }, 500)

    }

}
