/*
 * Turns a flat list of config records into a lookup keyed first by section and then by key, and
 * reads typed values from it. Callers build the map once with toSectionMap, and every other
 * function here reads that map. They return null, or a caller default, when the section or key is
 * missing or the text does not parse. The named accessors fix exact section and key strings, which
 * match case-sensitively.
 */
@file:JvmName("GetConfigRspKt")

package com.miterix.data.audit.realname.renzixing.model.rsp

/**
 * 将list<[ConfigData]>转化为map
 */
fun List<ConfigData>.toSectionMap(): Map<String, Map<String, String>> {
    // Records keep list order within a section; when two share a section and key, associate keeps
    // the later one, so (Main,a,1) then (Main,a,2) gives Main -> {a=2}. An empty list yields an
    // empty map.
    return groupBy { it.sSection }
        .mapValues { (_, items) ->
            items.associate { it.sKey to it.sVal }
        }
}


/**
 * 获取值
 */
fun Map<String, Map<String, String>>.getValue(section: String, key: String): String? {
    // Null when either the section or the key is absent; a stored empty string is returned as is.
    return this[section]?.get(key)
}

/**
 * The default covers only a missing section or key, not a blank stored value.
 */
fun Map<String, Map<String, String>>.getValue(section: String, key: String, default: String): String {
    return this[section]?.get(key) ?: default
}

/**
 * 获取Int值
 */
fun Map<String, Map<String, String>>.getInt(section: String, key: String): Int? {
    // The text is not trimmed, so " 5" or "5.0" gives null, as does a missing entry.
    return getValue(section, key)?.toIntOrNull()
}

fun Map<String, Map<String, String>>.getInt(section: String, key: String, default: Int): Int {
    // The default is used both for a missing entry and for unparsable text, e.g. "abc" with
    // default 3 gives 3.
    return getValue(section, key)?.toIntOrNull() ?: default
}

/**
 * 获取Boolean值
 */
fun Map<String, Map<String, String>>.getBoolean(section: String, key: String): Boolean? {
    // Unlike getInt, the value is trimmed and lowercased first, so " TRUE " gives true and "0"
    // gives false; other text such as "yes" gives null.
    return when (getValue(section, key)?.trim()?.lowercase()) {
        "true", "1" -> true
        "false", "0" -> false
        else -> null
    }
}

fun Map<String, Map<String, String>>.getBoolean(section: String, key: String, default: Boolean): Boolean {
    // Same parsing, but any missing or unrecognised value maps to the default.
    return when (getValue(section, key)?.trim()?.lowercase()) {
        "true", "1" -> true
        "false", "0" -> false
        else -> default
    }
}

// ===== BillServer 配置 =====

fun Map<String, Map<String, String>>.getBillServer(): String? {
    return getValue("Server", "BillServer")
}

fun Map<String, Map<String, String>>.getBillPort(): Int? {
    // Null if the port is absent or is not a plain integer.
    return getInt("Server", "BillPort")
}

// ===== RealServer 配置 =====

fun Map<String, Map<String, String>>.getRealServer(): String? {
    return getValue("Server", "RealServer")
}

fun Map<String, Map<String, String>>.getRealPort(): Int? {
    return getInt("Server", "RealPort")
}

// ===== ApiUrl 配置 =====

fun Map<String, Map<String, String>>.getApiUrl(): String? {
    return getValue("Server", "APIURL")
}

// ===== Company 配置 =====

fun Map<String, Map<String, String>>.getCompanyId(): String? {
    return getValue("Company", "Id")
}

fun Map<String, Map<String, String>>.getCompanyToken(): String? {
    return getValue("Company", "Token")
}

fun Map<String, Map<String, String>>.getCompanyKey(): String? {
    return getValue("Company", "Key")
}

// ===== Center 配置 =====

fun Map<String, Map<String, String>>.getCenterAddress(): String? {
    return getValue("Center", "Address")
}

fun Map<String, Map<String, String>>.getCenterUsername(): String? {
    return getValue("Center", "Username")
}

fun Map<String, Map<String, String>>.getCenterPassword(): String? {
    return getValue("Center", "Password")
}

// ===== Main Boolean 配置 =====

fun Map<String, Map<String, String>>.getEnablePay(): Boolean? {
    return getBoolean("Main", "EnablePay")
}

fun Map<String, Map<String, String>>.getEnableVip(): Boolean? {
    return getBoolean("Main", "EnableVIP")
}

fun Map<String, Map<String, String>>.getEnableForm(): Boolean? {
    return getBoolean("Main", "EnableForm")
}

fun Map<String, Map<String, String>>.getEnableDetectFace(): Boolean? {
    return getBoolean("Main", "EnableDetectFace")
}

fun Map<String, Map<String, String>>.getEnableIdCardDevice(): Boolean? {
    return getBoolean("Main", "EnableIDCardDevice")
}

fun Map<String, Map<String, String>>.getEnableFpDevice(): Boolean? {
    return getBoolean("Main", "EnableFPDevice")
}

fun Map<String, Map<String, String>>.isQrcode(): Boolean? {
    return getBoolean("Main", "IsQrcode")
}

// ===== Main Int 配置 =====

fun Map<String, Map<String, String>>.getFaceTimes(): Int? {
    return getInt("Main", "facetimes")
}

fun Map<String, Map<String, String>>.getSimilarity(): Int? {
    return getInt("Main", "similarity")
}

fun Map<String, Map<String, String>>.getIdCardFaceTimes(): Int? {
    return getInt("Main", "IDCardfacetimes")
}

// ===== Main String 配置 =====

fun Map<String, Map<String, String>>.getVipPassword(): String? {
    return getValue("Main", "VIPPassword")
}

fun Map<String, Map<String, String>>.getExitPwd(): String? {
    return getValue("Main", "ExitPwd")
}

// ===== MinConfig 配置 =====
fun Map<String, Map<String, String>>.getQrCodeUrl(): String? {
    return getValue("MinConfig", "QrCodeUrl")
}

// ===== service 配置 =====
fun Map<String, Map<String, String>>.getServicePhone(): String? {
    // Section and key are lowercase here, unlike the capitalised "Server" section above.
    return getValue("service", "phone")
}
