/*
 * Hosts a single MapFragment in fl_container, built from the EXHIBITION_ID and EXHIBITION_NAME
 * extras. If that fragment already exists, for example after a restore, it is reused instead of
 * added again.
 */
package com.calvonex.smart.kz.m.ui.ac

import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.ui.fg.MapFragment
import com.jaeger.library.StatusBarUtil

class MapDetailActivity : BaseActivity() {
        override fun getLayoutId() = R.layout.activity_map_detail

        override fun initData() {

            StatusBarUtil.setTranslucentForImageView(this@MapDetailActivity, 0, null)

            val mapFragment = findFragment(MapFragment::class.java)

            if (null == mapFragment) {
                // If the extra is absent, the id falls back to 0; this is the case when the screen
                // is opened from MapActivity's button.
                val exhibition_id = intent.getIntExtra("EXHIBITION_ID", 0)

                val exhibition_name = intent.getStringExtra("EXHIBITION_NAME")

                loadRootFragment(R.id.fl_container, MapFragment.newInstance(exhibition_id, exhibition_name))
            }
        }
    }
