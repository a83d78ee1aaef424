/*
 * Shows a language picker whose four buttons each request location, camera and storage
 * permissions, then save the chosen language and open MainActivity. initData wires the buttons
 * after a first permission request at open. toMain gates on the shared permission flag before
 * setCurrentLanguage stores the choice in SP, applies it through CommonUtil and starts the main
 * screen for a result. When that result comes back as OK, this screen ends too.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Log
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.util.CommonUtil
import com.calvonex.smart.kz.m.util.SP
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_language.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class LanguageActivity : BaseActivity() {
    /**
     * Reset to true at each tap and cleared when the request is declined or throws, so the grant
     * callback only switches language while no refusal was seen for this tap.
     */
    var permission = true
    override fun initData() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        initPermission()
        tvC.setOnClickListener {
            toMain(1)
        }
        tvE.setOnClickListener {
            toMain(2)
        }
        tvJ.setOnClickListener {
            toMain(3)
        }
        tvK.setOnClickListener {
            toMain(4)
        }
    }

    /**
     * Maps a button number to a language: for example, tapping tvJ passes 3, which stores
     * "JAPANESE" and 3; a number outside 1 to 4 matches no branch and does nothing.
     */
    fun toMain(type: Int) {
        permission = true
        try {
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) {
                if (permission) {
                    when (type) {
                        1 -> {
                            setCurrentLanguage("CHINESE", 1)
                        }
                        2 -> {
                            setCurrentLanguage("ENGLISH", 2)
                        }
                        3 -> {
                            setCurrentLanguage("JAPANESE", 3)
                        }
                        4 -> {
                            setCurrentLanguage("KOREAN", 4)
                        }
                    }
                }
            }.onDeclined { e ->
                permission = false
                toast("请授予本应用权限")
            }
        } catch (e: PermissionException) {
            permission = false

            toast("请授予本应用权限")
        }
    }

    /**
     * Runs once on open and only logs the outcome, so each language tap still asks for the set
     * itself. REQUEST_INSTALL_PACKAGES is no runtime permission (no dialog grants it), so neither
     * asks for it.
     */
    fun initPermission() {
        askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "已获取全部权限")
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_language
    }

    /**
     * Saves both the name and the number before configLanguage, then opens MainActivity under
     * request code 1001, which onActivityResult does not check.
     */
    private fun setCurrentLanguage(language: String, type: Int) {
        SP.languageStr = language
        SP.language = type
        CommonUtil.configLanguage(this, type)
        startActivityForResult<MainActivity>(1001)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Marks this screen's own result as OK on every return, whatever MainActivity reported,
        // before deciding whether to close.
        setResult(Activity.RESULT_OK, Intent())
        // Close this screen too when the main screen reports it is done
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
