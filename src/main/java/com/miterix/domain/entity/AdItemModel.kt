/*
 * Gson-mapped ad entry. Every field has a default, so fields missing from the JSON keep those
 * values instead of being null.
 */
package com.miterix.domain.entity

import com.google.gson.annotations.SerializedName

open class AdItemModel {
    var dataType = 0// dataType - > 1 是图片， 否则为视频
    var id: String = ""

    /**
     * The JSON key differs from the property name here and on the next three annotated fields.
     */
    @SerializedName("title")
    var name: String = ""
    var localPath: String = ""

    @SerializedName("path")
    var httpUrl: String = ""

    @SerializedName("url")
    var url: String = "http://ads.example:8080/openimg/"

    @SerializedName("type")
    var httpType: String = ""

    // 1--首页广告  2--人脸页面广告
    var useImg: String = "1"

}
