/*
 * Shows a payment QR code and amount, and closes on a push event. start stores the model in
 * GlobalDataTempStore under "NoCardQRCodeModel" and then launches the page. initView reads the
 * model back and parses it with Gson. When it has a QR code and isShow is 1, initView decodes the
 * image, shows the price and starts a countdown of timeOut seconds. A "NoCardPayOnly" event whose
 * isShow is 0 finishes the page, and onDestroy releases the bitmap.
 */
package com.miterix.selfopencard.features.server

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Base64
import com.google.gson.reflect.TypeToken
import com.valvora.sikcore.data.GlobalDataTempStore
import com.valvora.sikcore.extension.getGlobalGson
import com.miterix.domain.entity.NoCardQRCodeModel
import com.miterix.domain.entity.PushModel
import com.miterix.selfopencard.R
import com.miterix.selfopencard.databinding.FragmentNoCardChargePageBinding
import com.miterix.ui_base.base.BaseActivity
import com.miterix.ui_base.utils.view.setDebouncedClickListener

open class NoCardPayOnlyActivity : BaseActivity<FragmentNoCardChargePageBinding>() {
    /**
     * Null until initView parses the stored model, and stays null if nothing was stored.
     */
    var noCardQRCodeModel: NoCardQRCodeModel? = null
    private var qrBitmap : Bitmap? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_no_card_charge_page
    }

    override fun timeToClose(): Long {
        return 0L
    }

    override fun initView() {
        binding.cancel.setDebouncedClickListener {
            finish()
        }
        // If the store returns null, the let is skipped and no JSON is parsed.
        noCardQRCodeModel = GlobalDataTempStore.getInstance().nativeGetData("NoCardQRCodeModel",true)?.let { getGlobalGson().fromJson(it, object : TypeToken<NoCardQRCodeModel>() {}.type) }
        // TextUtils.isEmpty is true for both null and empty, so a missing model or code skips all
        // display and the timer.
        if(!TextUtils.isEmpty(noCardQRCodeModel?.qrCode)){
            if(noCardQRCodeModel?.isShow==1){//二维码 收款码
                // The code is treated as Base64 of image bytes, and BitmapFactory returns null
                // when those bytes are not a decodable image.
                qrBitmap = Base64.decode(noCardQRCodeModel?.qrCode, Base64.NO_WRAP).let {
                    BitmapFactory.decodeByteArray(it, 0, it.size)
                }
                binding.chargeQr.setImageBitmap(qrBitmap)
                binding.chargeNum.text = "支付金额："+noCardQRCodeModel?.price+"元"
                // timeOut is in seconds; for example, 60 gives 60000 ms, with onCountDownTick
                // every second and onCountDownFinish at the end.
                countDownTimer = object : CountDownTimer(noCardQRCodeModel!!.timeOut * 1000L, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        onCountDownTick(millisUntilFinished)
                    }

                    override fun onFinish() {
                        onCountDownFinish()
                    }
                }
                countDownTimer?.start()
            }
        }
    }


    override fun handleEvent(data: PushModel<*>) {
        super.handleEvent(data)
        data.type?.let {
            if (it == "NoCardPayOnly") {
                // For this event type the payload is cast straight to NoCardQRCodeModel.
                val model = data.data as NoCardQRCodeModel
                if (model.isShow == 0) {//不再显示时关闭页面
                    finish()
                }
            }
        }
    }

    companion object {
        fun start(activity: Activity, model: NoCardQRCodeModel) {
            val intent = Intent(activity, NoCardPayOnlyActivity::class.java)
            // Saved before startActivity so the new page's initView finds it under the same key.
            GlobalDataTempStore.getInstance().saveData("NoCardQRCodeModel",model)
            activity.startActivity(intent)
        }
    }

    override fun onDestroy() {
        // The image is detached before recycling so the view never draws a recycled bitmap.
        binding.chargeQr.setImageDrawable(null)
        qrBitmap?.recycle()
        qrBitmap = null
        super.onDestroy()
    }
}
