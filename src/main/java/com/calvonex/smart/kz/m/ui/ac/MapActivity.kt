/*
 * Floor map screen that holds one FloorFragment per floor, 1 to 3, stacked in fl_all. Floor 1 is
 * shown first. The rgFloor buttons switch the visible floor through changeFragment, which tracks
 * the current and previous index. The bt button opens MapDetailActivity, and ivLeft closes this
 * screen.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.os.Bundle

import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.ui.fg.FloorFragment
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_map.*

import me.yokeyword.fragmentation.SupportFragment

import org.jetbrains.anko.startActivity

class MapActivity : BaseActivity() {

    companion object {
        private val FIRST = 0
        private val SECOND = 1
        private val THIRD = 2
    }

    //当前显示的item數
    private var nowPosition = 0
    //上一個的item數
    private var prePosition = 0

    // fragment數組
    private val mFragments = arrayOfNulls<SupportFragment>(3)

    override fun getLayoutId() = R.layout.activity_map

    override fun initFragment(bundle: Bundle?) {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        super.initFragment(bundle)
        // A null bundle means a fresh start, so the three floors are created and loaded with FIRST
        // visible. Otherwise the restored fragments are recovered.
        if (bundle == null) {
            // 三个楼层的碎片
            mFragments[FIRST] = FloorFragment.newInstance(1)
            mFragments[SECOND] = FloorFragment.newInstance(2)
            mFragments[THIRD] = FloorFragment.newInstance(3)
            //为Fragment容器载入Fragment(这容器内的Fragment之间属于同级关系)
            loadMultipleRootFragment(R.id.fl_all, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD])
        } else {
            //找回当前Fragment关系
            // All three share one tag, so each is told apart by its floor argument.
            val floors = supportFragmentManager.fragments.filterIsInstance<FloorFragment>()
            // Each restored fragment must carry a "floor" argument; if no restored fragment has
            // floor 1, first throws NoSuchElementException.
            mFragments[FIRST] = floors.first { it.arguments!!.getInt("floor") == 1 }
            mFragments[SECOND] = floors.first { it.arguments!!.getInt("floor") == 2 }
            mFragments[THIRD] = floors.first { it.arguments!!.getInt("floor") == 3 }
        }

        ivLeft.setOnClickListener {
            this@MapActivity.finish()
        }
    }

    override fun initData() {

        bt.setOnClickListener {
            // No extras are passed, so MapDetailActivity reads EXHIBITION_ID as 0 and
            // EXHIBITION_NAME as null.
            startActivity<MapDetailActivity>()
        }

        //监听点击
        rgFloor.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbFloor1 -> changeFragment(FIRST)
                R.id.rbFloor2 -> changeFragment(SECOND)
                R.id.rbFloor3 -> changeFragment(THIRD)

            }
        }
    }

    /**
     * 切换fragmrnt
     * @param position int
     */
    private fun changeFragment(position: Int) {
        // nowPosition starts at 0 to match the floor loaded first. Tapping rbFloor3 sets
        // prePosition 0 and nowPosition 2, showing floor 3 and hiding floor 1.
        if (nowPosition != position) {//不是当前显示的页面...进行切换操作
            prePosition = nowPosition
            nowPosition = position
            showHideFragment(mFragments[nowPosition], mFragments[prePosition])
        }
    }

}
