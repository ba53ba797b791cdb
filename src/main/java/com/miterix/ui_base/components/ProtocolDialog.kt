/*
 * Dialog that shows the page at CwdrServerUrls.protocolUrl in a WebView, with a close button that
 * dismisses it. The companion passes the class and a factory lambda to BaseDialogFragment.Single.
 */
package com.miterix.ui_base.components

import android.view.View
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.ui_base.R
import com.miterix.ui_base.base.BaseDialogFragment
import com.miterix.ui_base.databinding.DialogProtocolBinding

class ProtocolDialog : BaseDialogFragment<DialogProtocolBinding>() {

    companion object : BaseDialogFragment.Single<ProtocolDialog>(
        ProtocolDialog::class.java, { ProtocolDialog() }
    )

    override fun getLayoutID(): Int = R.layout.dialog_protocol

    override fun initView(view: View) {
        binding.close.setOnClickListener { dismiss() }
        
        // 加载用户协议
        binding.protocolWebview.settings.javaScriptEnabled = true
        // JavaScript is switched on before this call, so the page's scripts run from the first
        // load.
        binding.protocolWebview.loadUrl(CwdrServerUrls.protocolUrl)
    }
}
