/*
 * Extension properties that classify an AdItemModel by dataType and useImg, plus a resolver that
 * picks the path or URL to load its media from.
 */
@file:JvmName("AdItemModelKt")

package com.miterix.domain.entity

import com.miterix.domain.cwdr.CwdrServerUrls

val DEFAULT_AD_HOST: String = CwdrServerUrls.adhost

val AdItemModel.isImageAd: Boolean
    get() = dataType == 1

/**
 * True for every dataType other than 1, including the default 0.
 */
val AdItemModel.isVideoAd: Boolean
    get() = !isImageAd

val AdItemModel.isHomeAd: Boolean
    get() = useImg == "1"

val AdItemModel.isFaceAd: Boolean
    get() = useImg == "2"

/**
 * Picks localPath, then httpUrl, then url. A relative "/uploadFiles/openAd/files/a.jpg" becomes
 * host + "a.jpg", and replace strips every occurrence of that segment.
 */
fun AdItemModel.resolveMediaPath(host: String = DEFAULT_AD_HOST): String {
    return when {
        localPath.isNotBlank() -> localPath
        httpUrl.isNotBlank() -> {
            val remoteHttpUrl = httpUrl
            if (remoteHttpUrl.startsWith("http://") || remoteHttpUrl.startsWith("https://")) {
                remoteHttpUrl
            } else {
                host + remoteHttpUrl.replace("/uploadFiles/openAd/files/", "")
            }
        }
        else -> url
    }
}
