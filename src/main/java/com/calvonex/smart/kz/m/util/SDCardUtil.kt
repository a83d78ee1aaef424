package com.calvonex.smart.kz.m.util

import android.os.Environment
import java.io.File

object SDCardUtil {

    /**
     * The external storage root, ending with a separator.
     */
    fun getSDCardPath(): String = Environment.getExternalStorageDirectory().absolutePath + File.separator
}
