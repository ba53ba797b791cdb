/*
 * Carries a name, a code and a certificate photo string, all nullable.
 */
package com.miterix.domain.entity

class FaceCompareModel {
    var Name: String? = null
    var Code: String? = null
    var CertPhoto: String? = null
}
