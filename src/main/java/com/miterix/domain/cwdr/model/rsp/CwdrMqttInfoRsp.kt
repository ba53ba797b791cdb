/*
 * Holds mutable, nullable MQTT URL, username and password values, none of them defaulted.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrMqttInfoRsp(
    var mqtt_url: String?,
    var mqtt_username: String?,
    var mqtt_password: String?
)
