/*
 * Stores cookies in the default MMKV store, keyed by the response host, and returns them on later
 * requests to that host. The companion set records each host written, so the size cap and
 * clearCookie can blank those entries.
 */
package com.valvora.siknet.http.interceptor

import com.tencent.mmkv.MMKV

import java.io.IOException

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class AutoSaveCookieJar : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            urls.add(url.host)
            MMKV.defaultMMKV().encode(url.host, cookie.toString())
        }
        // 最多保留 200 个 host 的 Cookie，超出时清除多余的记录
        while (urls.size > 200) {
            val toRemove = urls.first()
            urls.remove(toRemove)
            MMKV.defaultMMKV().encode(toRemove, "")
        }
    }

    @Throws(IOException::class, CloneNotSupportedException::class)
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookies: MutableList<Cookie> = ArrayList<Cookie>()
        // Each host maps to one stored string, so at most one cookie is returned; if Cookie.parse
        // yields null, the list stays empty.
        val value = MMKV.defaultMMKV().decodeString(url.host, "") as String
        Cookie.parse(url, value)?.also { it1 -> cookies.add(it1) }
        return cookies
    }

    companion object {

        val urls = HashSet<String>()

        /**
         * Entries are overwritten with an empty string, not deleted, and then the host set is
         * emptied.
         */
        fun clearCookie() {
            for (url in urls) {
                MMKV.defaultMMKV().encode(url, "")
            }
            urls.clear()
        }
    }
}
