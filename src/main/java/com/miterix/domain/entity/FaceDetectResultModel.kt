/*
 * Holds a face check outcome; only isPass and msg carry Gson's Expose marker.
 */
package com.miterix.domain.entity

import com.google.gson.annotations.Expose

class FaceDetectResultModel {
    @Expose
    var isPass: Boolean = false
    var LivePhoto: String? = null
    var Similarity = 0f

    @Expose
    var msg: String? = null
}
