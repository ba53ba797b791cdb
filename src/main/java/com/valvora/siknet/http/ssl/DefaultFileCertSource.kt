/*
 * Opens a certificate from a file-system path, and each call opens a new stream.
 */
package com.valvora.siknet.http.ssl

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

/**
 *Describe: 文件系统路径证书实现
 */
public class DefaultFileCertSource(private val filePath:String)
    : CertSource {
    /**
     * For example, "ca.pem" gives the alias "file-ca.pem".
     */
    private val alias:String = "file-$filePath"
    /**
     * Throws if the path is missing, is a directory or cannot be opened.
     */
    @Throws(FileNotFoundException::class)
    override fun getCertSourceInputStream(): InputStream {
        return FileInputStream(filePath)
    }

    override fun getAlias() = alias
}
