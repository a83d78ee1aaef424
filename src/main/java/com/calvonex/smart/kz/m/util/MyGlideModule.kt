/*
 * Marks the app-level Glide module, with no options overridden here.
 */
package com.calvonex.smart.kz.m.util

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
open class MyGlideModule: AppGlideModule()
