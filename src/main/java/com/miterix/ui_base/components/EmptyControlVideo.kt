/*
 * Subclasses the GSY standard player to inflate its own layout and to switch off double-tap and
 * drag gestures.
 */
package com.miterix.ui_base.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.miterix.ui_base.R

class EmptyControlVideo : StandardGSYVideoPlayer{

    constructor(context: Context):super(context)
    constructor(context: Context, fullFlag: Boolean):super(context,fullFlag)
    constructor(context: Context, attrs: AttributeSet):super(context,attrs)


    override fun getLayoutId(): Int {
        return R.layout.empty_control_video
    }

    // 禁用: 双击屏幕
    override fun touchDoubleUp(e: MotionEvent) {}

    // 禁用: 滑动快进 & 音量 & 亮度
    override fun touchSurfaceMove(deltaX: Float, deltaY: Float, y: Float) {
        super.touchSurfaceMove(deltaX, deltaY, y)
        // Clearing these flags after the parent's move handling turns off drag-based seeking and
        // volume and brightness changes.
        mChangePosition=false
        mChangeVolume=false
        mBrightness=false
    }
}
