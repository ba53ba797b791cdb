/*
 * Opens a certificate from a raw resource id, by default through the SIKCore application context.
 */
package com.valvora.siknet.http.ssl

import android.content.Context
import com.valvora.sikcore.SIKCore
import java.io.InputStream

/**
 *Describe: raw目录证书实现
 */
public class DefaultRasCertSource(private val context: Context = SIKCore.application,
        private val resId:Int)
    : CertSource {

    /**
     * The numeric resource id forms the alias, so id 42 gives "raw-42".
     */
    private val alias:String = "raw-$resId"
    override fun getCertSourceInputStream(): InputStream = context.resources.openRawResource(resId)

    override fun getAlias() = alias
}
