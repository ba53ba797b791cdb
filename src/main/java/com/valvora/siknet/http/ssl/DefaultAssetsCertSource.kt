/*
 * Opens a certificate from the app's assets, by default through the SIKCore application context.
 */
package com.valvora.siknet.http.ssl

import android.content.Context
import com.valvora.sikcore.SIKCore
import java.io.IOException
import java.io.InputStream

/**
 *Describe: asset路径证书实现
 */
public class DefaultAssetsCertSource(private val context: Context = SIKCore.application,
        private val assetPath:String)
    : CertSource {
    /**
     * The prefix keeps aliases apart from file and raw sources, so "ca.pem" gives "assets-ca.pem".
     */
    private val alias:String = "assets-$assetPath"
    @Throws(IOException::class)
    override fun getCertSourceInputStream(): InputStream = context.assets.open(assetPath)

    override fun getAlias() = alias
}
