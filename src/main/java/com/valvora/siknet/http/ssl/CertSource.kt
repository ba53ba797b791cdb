package com.valvora.siknet.http.ssl

import java.io.IOException
import java.io.InputStream

/**
 *Describe: 证书来源接口
 */
public interface CertSource {

    /**
     * 获取证书
     */
    @Throws(IOException::class)
    public fun getCertSourceInputStream():InputStream

    /**
     * ksyStore的别名
     */
    public fun getAlias() :String
}
