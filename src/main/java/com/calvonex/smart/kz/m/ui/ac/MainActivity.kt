/*
 * Main screen with three sibling fragments that a bottom RadioGroup switches between; the middle
 * one is shown first. It also owns a PlayerConnectionDelegate and hands it out through
 * getPlayerDelegate. onCreate keeps the saved state and creates the delegate. onResume ends that
 * delegate and creates a new one from the same bundle, and onDestroy releases whichever is
 * current. initFragment either creates the fragments or recovers them after a restore, then wires
 * the radio buttons.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.RadioGroup

import com.calvonex.frame.hdplayer.IPlayerConnection
import com.calvonex.frame.hdplayer.PlayerConnectionDelegate
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.ui.fg.FirstFragment
import com.calvonex.smart.kz.m.ui.fg.HDFragment
import com.calvonex.smart.kz.m.ui.fg.NewsFragment
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_main.*

import me.yokeyword.fragmentation.SupportFragment

/**
 * 描述：最下方有小菜单的主页面
 */
class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener,IPlayerConnection {

    /**
     * These are indices into mFragments, in the same order the fragments are passed to
     * loadMultipleRootFragment.
     */
    companion object {
        private val FIRST = 0
        private val SECOND = 1
        private val THIRD = 2
    }

    lateinit var mDelegate : PlayerConnectionDelegate
    /**
     * This is kept so onResume can feed the original saved state to each new delegate; it is null
     * on a fresh launch.
     */
    var mbundle : Bundle?=null

    override fun getPlayerDelegate(): PlayerConnectionDelegate {
        return mDelegate
    }

    private var rgFlag = false

    //当前显示的item数
    private var nowPosition = SECOND
    //上一个的item数
    private var prePosition = SECOND
    // fragment數組
    private val mFragments = arrayOfNulls<SupportFragment>(3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        mbundle=savedInstanceState
        //HDplayer库生命周期
        mDelegate = PlayerConnectionDelegate(this)
        // mDelegate is lateinit, so getPlayerDelegate throws if it is called before this point.
        mDelegate.onCreate(savedInstanceState)


    }

    override fun getLayoutId() = R.layout.activity_main

            override fun initData() {

            }

            override fun initFragment(bundle: Bundle?) {
                super.initFragment(bundle)
                // A null bundle means a fresh start. Otherwise the restored fragments already
                // exist, and new instances would duplicate them.
                if (bundle == null) {
                    // 首页 展览和我的碎片
                    mFragments[FIRST] = NewsFragment.newInstance()
                    mFragments[SECOND] = FirstFragment.newInstance()
                    mFragments[THIRD] = HDFragment.newInstance()
                    //为Fragment容器载入Fragment(这容器内的Fragment之间属于同级关系)
                    loadMultipleRootFragment(R.id.fl_all, SECOND,
                            mFragments[FIRST],
                            mFragments[SECOND],
                            mFragments[THIRD])
                } else {
                    //找回当前Fragment关系
                    mFragments[FIRST] = findFragment(NewsFragment::class.java)
                    // Each fragment class is used only once here, so looking it up by class finds
                    // the right sibling.
                    mFragments[SECOND] = findFragment(FirstFragment::class.java)
                    mFragments[THIRD] = findFragment(HDFragment::class.java)
                }

                //监听点击
                rg_bottom.setOnCheckedChangeListener(this)
                // 默认首页
                rg_bottom.check(R.id.rb_exhibits)
            }

    override fun onResume() {
        super.onResume()
        //HDplayer库生命周期
        // The previous delegate is ended first, so onDestroy releases the only live one.
        mDelegate.onDestroy()
        mDelegate = PlayerConnectionDelegate(this)
        // This reuses the bundle from the first onCreate, not any later saved state.
        mDelegate.onCreate(mbundle)
    }


    @SuppressLint("ResourceType")
    override fun onCheckedChanged(rg: RadioGroup, checkedId: Int) {

        // Checked ids other than these three are ignored.
        when (checkedId) {
            R.id.rb_service -> changeFragment(FIRST)
            R.id.rb_exhibits -> changeFragment(SECOND)
            R.id.rb_mine -> changeFragment(THIRD)
        }


    }

    /**
     * 切换fragmrnt
     * @param position int
     */
    private fun changeFragment(position: Int) {
        // nowPosition starts at SECOND, so the initial check of rb_exhibits does nothing. Tapping
        // rb_service then sets prePosition 1 and nowPosition 0, showing mFragments[0] and hiding
        // mFragments[1].
        if (nowPosition != position) {//不是当前显示的页面...进行切换操作
            prePosition = nowPosition
            nowPosition = position
            showHideFragment(mFragments[nowPosition], mFragments[prePosition])
        }
    }


    /**
     * 返回键响应
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // repeatCount is 0 only for the first event of a press, so holding the key does not
            // finish the activity twice. The event must be non-null here.
            if (event!!.repeatCount == 0) {
                // A caller that started this activity for a result receives RESULT_OK with an
                // empty Intent.
                setResult(Activity.RESULT_OK, Intent())
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * HDplayer释放---生命周期结束
     */
    override fun onDestroy() {
        super.onDestroy()
        // The delegate is released after the base class has finished its own teardown.
        mDelegate.onDestroy()
    }



}
