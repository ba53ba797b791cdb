/*
 * Stand-in for the RenZiXing (任子行) cloud API (`https://{testapi,iot}.hn98k.com/<name>.ashx`) and its payment transfer
 * service (`https://{zzjtest,alipayssm}.transfer.example/hunanRealName/…`), reached on :443 through
 * stubs/servers/hosts. The .ashx calls answer {rtn, msg, data} (0 ok) and check the RSA "Signature" header over the
 * body (RenZiXingSignUtils.getSignData, keys from stubs/native/keys.properties); the transfer calls answer
 * {code, msg, data} and check the MD5 "sign" field. Members, active cards and rates are the café's billing state
 * (BillingStandIn); face-check periods bought with a payment code live here.
 */
package standins

import com.google.gson.JsonObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher

class RenZiXingStandIn internal constructor(private val servers: StandInServers) {
    class Period(val orderNo: String, val begin: Long, val days: Int) {
        var refunded = false
        val end get() = begin + days * 86400L
    }

    /** user id (md5 of the id number, lower case) -> the face-check period bought. */
    val periods = ConcurrentHashMap<String, Period>()
    private val faceFeeCent = 100
    private val periodList = listOf(mapOf("days" to 1, "price" to faceFeeCent / 100.0, "name" to "人脸核验1天"))
    private val store: JsonObject = servers.data.getAsJsonObject("store")
    private val billing get() = servers.billing

    private fun rtn(rtn: Int, msg: String, extra: Map<String, Any?> = emptyMap()) = jsonReply(mapOf("rtn" to rtn, "msg" to msg) + extra)
    private fun code(code: Int, msg: String, data: Any? = null) = jsonReply(mapOf("code" to code, "msg" to msg, "data" to data))

    internal fun handle(req: Req): Reply {
        log("RenZiXing ${req.method} ${req.path} ${req.body.take(200)}")
        if (req.path.startsWith("/hunanRealName/")) return transfer(req)
        val api = req.path.removePrefix("/").removeSuffix(".ashx")
        // the kiosk signs every call but the first one of its login
        if (api != "GetMiniprogramCafeId" && !signatureOk(req)) return rtn(-1, "签名错误")
        val body = req.json()
        val id = md5Hex(body.str("number", body.str("CardID")))
        return when (api) {
            "GetMiniprogramCafeId" -> rtn(0, "", mapOf("data" to mapOf(
                "id" to store.str("storeId"), "sCafeID" to store.str("placeId"), "sNbname" to store.str("storeName"),
                "iot_sn" to body.str("SN"), "charge" to faceFeeCent, "interval_time" to 30, "vip_add" to 0)))
            "BrushIdCard", "BrushIdCardByFeeType" -> {
                val paid = periods[id]?.let { it.end > System.currentTimeMillis() / 1000 && !it.refunded } ?: false
                if (body.get("fee_type")?.asInt == 12 && !paid) return rtn(1, "未购买人脸核验")
                if (billing.active.containsKey(id)) return rtn(1, "卡已激活")
                billing.active[id] = activeCard(id, body)
                rtn(0, "激活成功", mapOf("money" to body.get("deposit_fee")?.takeUnless { it.isJsonNull }?.asDouble))
            }
            "NotifyIotPay" -> rtn(0, "")
            "SearchMember" -> rtn(0, "", mapOf("data" to listOfNotNull(billing.members[id]).map { m ->
                mapOf("card_id" to m.str("card_no"), "id_card" to m.str("id_card"), "id_type" to m.get("id_type")?.asInt,
                    "user_name" to m.str("user_name"), "phone_number" to m.str("phone_number"), "member_level" to m.str("member_level"),
                    "usable_integral" to m.get("usable_integral")?.asLong, "overage" to m.dbl("overage"), "reward" to m.dbl("reward"),
                    "card_status" to m.get("card_status")?.asInt)
            }))
            "SearchActiveList" -> rtn(0, "", mapOf("data" to listOfNotNull(billing.active[id])))
            "SearchUpList" -> rtn(0, "", mapOf("data" to listOfNotNull(billing.active[id]).map { card -> // no PCs here: an active card is the session
                val member = billing.members[id]
                mapOf("id_card" to card.str("id_card"), "id_type" to card.get("id_type")?.asLong, "guid" to card.str("guid"), "computer_name" to "",
                    "user_level" to (member?.str("member_level") ?: "临时卡"), "remain_fee" to (member?.dbl("overage") ?: 0.0), "remain_reward" to (member?.dbl("reward") ?: 0.0),
                    "consume_fee" to 0.0, "remain_min" to 0, "up_timestamp" to card.get("active_timestamp")?.asLong, "up_time" to card.str("active_time"),
                    "remain_use" to (member?.let { it.dbl("overage") + it.dbl("reward") } ?: 0.0), "deposit_use" to card.dbl("deposit"))
            }))
            "AddMember" -> {
                if (billing.members.containsKey(id)) return rtn(-1, "会员已存在")
                billing.members[id] = JsonObject().apply {
                    addProperty("card_no", body.str("number")); addProperty("id_card", body.str("number")); addProperty("id_type", 111)
                    addProperty("user_name", body.str("name")); addProperty("user_password", body.str("pwd")); addProperty("phone_number", "")
                    addProperty("member_level", servers.data.getAsJsonObject("billing").str("baseLevel"))
                    addProperty("usable_integral", 0); addProperty("overage", 0.0); addProperty("reward", 0.0); addProperty("card_status", 0)
                }
                rtn(0, "注册成功", mapOf("money" to null))
            }
            "UpdateMember" -> billing.members[id]?.let { it.addProperty("user_password", body.str("pwd")); rtn(0, "") } ?: rtn(-1, "非会员")
            "CheckOut", "UnActiveMembert" -> if (billing.active.remove(id) != null) rtn(0, "") else rtn(-1, "卡未激活")
            "AddAmount" -> {
                val member = billing.members[id]
                if (body.str("Type") == "member") {
                    member ?: return rtn(-1, "非会员")
                    member.addProperty("overage", member.dbl("overage") + body.dbl("Amount"))
                    member.addProperty("reward", member.dbl("reward") + body.dbl("Reward"))
                } else {
                    val card = billing.active[id] ?: return rtn(-1, "卡未激活")
                    card.addProperty("deposit", card.dbl("deposit") + body.dbl("Amount"))
                }
                rtn(0, "")
            }
            "SearchAreaAndMembers" -> rtn(0, "", mapOf("data" to servers.data.getAsJsonObject("billing").get("rates")))
            else -> rtn(-1, "未知接口 $api")
        }
    }

    private fun activeCard(id: String, body: JsonObject) = JsonObject().apply {
        val now = System.currentTimeMillis()
        addProperty("id_card", id); addProperty("id_type", 111); addProperty("guid", id)
        addProperty("deposit", body.dbl("deposit_fee")); addProperty("active_timestamp", now / 1000)
        addProperty("active_time", java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date(now)))
        addProperty("tail_number", body.str("number").takeLast(4).filter { it.isDigit() }.toIntOrNull() ?: 0)
        addProperty("user_name", body.str("name"))
    }

    /** The payment transfer service: form (or query) fields signed with md5(sorted k=v&…&key=secret). */
    private fun transfer(req: Req): Reply {
        val p = req.params
        val content = p.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        if (p["sign"] != md5Hex("$content&key=${servers.keys.getProperty("RenZiXingConstants.getAlipayPaiboSignKey")}")) return code(-1, "签名错误")
        val setting = mapOf("open" to 1, "list" to periodList)
        return when (req.path.removePrefix("/hunanRealName/")) {
            "getAreaPeriodSetting" -> code(0, "", mapOf("msg" to "", "result" to mapOf("iarea" to 430101) + setting))
            "createPeriodOrder" -> {
                // a payment code scanned at the kiosk is charged at once
                if (!Regex("\\d{16,24}").matches(p["barCode"].orEmpty())) return code(-1, "无效付款码")
                val period = Period(p["orderNo"].orEmpty(), System.currentTimeMillis() / 1000, p["days"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1)
                periods[p["userId"].orEmpty().lowercase()] = period
                code(0, "", mapOf("orderNo" to period.orderNo, "code" to "0", "status" to "SUCCESS", "errMsg" to null, "msg" to "支付成功"))
            }
            "getPeriodSettingByUser" -> {
                val period = periods[p["userId"].orEmpty().lowercase()]?.takeUnless { it.refunded }
                code(0, "", mapOf("code" to 0, "msg" to "", "result" to mapOf("areaSetting" to setting,
                    "userPeriod" to period?.let { mapOf("beginTime" to it.begin, "days" to it.days, "endTime" to it.end) })))
            }
            "refund/selfService" -> {
                val period = periods.values.firstOrNull { it.orderNo == p["outTradeNo"] && !it.refunded } ?: return code(-1, "订单不存在或已退款")
                period.refunded = true
                code(0, "退款成功")
            }
            else -> code(-1, "未知接口")
        }
    }

    /** Signature: RSA (PKCS#1) of appKey(32) + md5 hex of the body(32) + seconds(4, little endian) + nonce(8), as hex. */
    private fun signatureOk(req: Req): Boolean = runCatching {
        val bytes = req.headers["signature"].orEmpty().chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val plain = keysToTry().firstNotNullOf { key ->
            runCatching { Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, key) }.doFinal(bytes) }.getOrNull()
        }
        val appKey = servers.keys.getProperty("RenZiXingConstants.getAppKey").toByteArray().copyOf(32)
        val seconds = ByteBuffer.wrap(plain, 64, 4).order(ByteOrder.LITTLE_ENDIAN).int
        plain.size == 76 && plain.copyOfRange(0, 32).contentEquals(appKey) &&
            String(plain, 32, 32) == md5Hex(req.body) && Math.abs(System.currentTimeMillis() / 1000 - seconds) < 600
    }.getOrDefault(false)

    private fun keysToTry() = listOf("renZiXingPrivateKey", "renZiXingPublicKey").map { name ->
        val der = Base64.getMimeDecoder().decode(servers.keys.getProperty("RenZiXingEncryptConfig.$name").replace(Regex("-----[A-Z ]+-----"), ""))
        val kf = KeyFactory.getInstance("RSA")
        if (name.endsWith("PrivateKey")) kf.generatePrivate(PKCS8EncodedKeySpec(der)) else kf.generatePublic(X509EncodedKeySpec(der))
    }
}
