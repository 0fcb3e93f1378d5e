/*
 * Registers the app's Glide module, from which Glide generates the GlideApp entry point.
 */
package com.lannoren.manager

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideAppModule : AppGlideModule()
