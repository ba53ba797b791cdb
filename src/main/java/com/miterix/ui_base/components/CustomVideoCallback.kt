package com.miterix.ui_base.components

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

/**
 * Base of the ad players' video callbacks: every handler is empty, so a subclass overrides only the
 * events it uses (completion, play error).
 */
open class CustomVideoCallback : GSYSampleCallBack()
