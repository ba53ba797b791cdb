/*
 * Carries one person's identity-document fields, photo and fingerprint, along with bar, phone and
 * device identifiers (MAC, IMEI, IMSI), as the body of a third-party activation request.
 */
package com.miterix.data.audit.realname.renzixing.model.req

data class ThirdPartyActiveReq(
    val name: String,
    val sex: Int,
    val ethnic: String,
    val birthday: String,
    val address: String,
    val number: String,
    val bureau: String,
    val term: String,
    val photo: String,
    val finger: String,
    val barid: String,
    val phone: String,
    val mac: String,
    val imei: String,
    val imsi: String,
)
