/*
 * Carries a single optional live photo string, which is null until assigned.
 */
package com.miterix.domain.entity

class NoCardFaceModel {
    var livePhoto: String? = null
}
