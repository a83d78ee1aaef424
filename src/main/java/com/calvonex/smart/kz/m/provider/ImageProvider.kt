package com.calvonex.smart.kz.m.provider

import android.support.v4.content.FileProvider

/**
 * @Description 文件共享
 */
class ImageProvider : FileProvider()
