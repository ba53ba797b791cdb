/*
 * Stand-in for the café's real-name audit services on the bar PC: ChenShuo (HTTP :19201) and TianBo / 派博
 * (HTTP :19601). Replies are {Code, Msg, Param} with Code 100 for success, as the repositories read them;
 * personal fields travel in the DES envelope with each vendor's key from the stand-ins' settings. Both relay
 * /CommonRequest to the billing stand-in. Kiosks that logged in, pending activations, phone bindings and
 * pay orders are kept in memory; QR identities and device switches come from bar-data.json.
 */
package standins

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class AuditStandIn internal constructor(private val servers: StandInServers) {
    enum class Vendor(val keyName: String) {
        CHEN_SHUO("ChenShuoEncryptConfig.chenShuoDesKey"),
        TIAN_BO("TianBoEncryptConfig.paiBoDesKey"),
    }

    private val settings: JsonObject = servers.data.getAsJsonObject("audit")
    val loggedIn: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** id number -> what the kiosk asked to activate (cert checked, live photo taken), until ConfirmActive. */
    val pending = ConcurrentHashMap<String, JsonObject>()
    val phones = ConcurrentHashMap<String, String>()
    val verifyCodes = ConcurrentHashMap<String, String>()

    /** TianBo pay orders and ChenShuo no-cert fee orders: order id -> paid. */
    val payOrders = ConcurrentHashMap<String, Boolean>()

    /** id number -> the no-cert fee order it must pay before the check passes. */
    private val noCertOrders = ConcurrentHashMap<String, String>()
    private val orderSeq = AtomicInteger(5000)

    private fun des(vendor: Vendor) = Des(servers.keys.getProperty(vendor.keyName))

    private fun reply(code: Int, msg: String = "", param: String? = null, extra: Map<String, Any?> = emptyMap()) =
        jsonReply(mapOf("Code" to code, "Msg" to msg, "Param" to param) + extra)

    internal fun handle(vendor: Vendor, req: Req): Reply {
        val body = req.json()
        log("${vendor.name} ${req.path} ${req.body.take(200)}")
        val des = des(vendor)
        return when (req.path) {
            "/CommonRequest" -> relay(vendor, body)
            "/Login" -> login(body.str("SerialNo"))
            "/SyncConfigRequest" -> if (body.str("Account").isEmpty()) reply(3, "未注册") else syncTianBo().also { loggedIn += body.str("Account") }
            "/DevSync" -> if (body.str("SerialNo") in loggedIn) reply(100, param = gson.toJson(devSync(body.str("SerialNo")))) else reply(3, "设备未登录")
            "/ActiveRequest" -> activeRequest(des, body)
            "/QRActiveRequest" -> qrActive(des, body.str("QRContent", body.str("QRCode")), body.str("LivePhoto", body.str("LivePhotoData")))
            "/NoCertActiveRequest", "/v1/NoCertActiveRequest" -> noCert(des, body)
            "/QueryNoCertResult", "/v1/QueryNoCertResult" -> des.decrypt(body.str("IDNO")).let { idNo ->
                when {
                    !pending.containsKey(idNo) -> reply(2, "无核验记录")
                    noCertOrders[idNo]?.let { payOrders[it] } == false -> reply(11, "等待支付")
                    else -> reply(100)
                }
            }
            "/ConfirmActive" -> confirm(des, body)
            "/BindPhone", "/BindPhoneRequest" -> bindPhone(des, body)
            "/QueryVerifyCode" -> verifyCode(des.decrypt(body.str("Mobile")))
            "/GenOrderRequest" -> genOrder(des, body)
            "/QueryOrderRequest" -> when (payOrders[body.str("OrderNum")]) {
                true -> reply(100)
                false -> reply(13, "等待支付")
                null -> reply(10, "订单不存在")
            }
            else -> reply(199, "unknown ${req.path}")
        }
    }

    private fun login(serialNo: String): Reply {
        if (serialNo.isEmpty()) return reply(3, "未注册")
        loggedIn += serialNo
        return reply(100)
    }

    private fun syncTianBo(): Reply = reply(
        100,
        extra = mapOf(
            "VerifyFee" to settings.dbl("verifyFee"),
            "SimThreshold" to settings.get("similarityLimit").asInt,
            "QRControl" to settings.get("qrSwitch").asInt,
            "QRNeedPhoto" to (settings.get("qrNeedPhoto").asInt != 0),
            "ReadNotFace" to false,
            "ScanNotFace" to false,
        )
    )

    private fun devSync(serialNo: String) = mapOf(
        "SerialNo" to serialNo,
        "CertValidateFlag" to settings.get("certValidateFlag").asInt,
        "SimilarityLimit" to settings.get("similarityLimit").asInt,
        "QRSwitch" to settings.get("qrSwitch").asInt,
        "NoCertSwitch" to settings.get("noCertSwitch").asInt,
        "NoCertPaySwitch" to settings.get("noCertPaySwitch").asInt,
        "VerifyCodeSwitch" to settings.get("verifyCodeSwitch").asLong,
        "OperationList" to settings.str("operationList"),
        "VerifyFee" to settings.dbl("verifyFee"),
        "NoCertFee" to settings.dbl("noCertFee"),
        "QRNeedPhoto" to settings.get("qrNeedPhoto").asInt,
    )

    private fun relay(vendor: Vendor, body: JsonObject): Reply {
        val des = des(vendor)
        val data = body.str("MsgData").let { if (it.isEmpty()) "" else des.decryptOrPlain(it) }
        val answer = servers.billing.handle(body.get("MsgID").asLong, data)
        return reply(100, param = if (answer.plain) answer.text else des.encrypt(answer.text))
    }

    private fun activeRequest(des: Des, body: JsonObject): Reply {
        val cert = com.google.gson.JsonParser.parseString(des.decrypt(body.str("CertInfo"))).asJsonObject
        if (cert.str("IDNO").isEmpty() || cert.str("Name").isEmpty()) return reply(4, "证件信息不全")
        if (body.str("LivePhoto").isEmpty()) return reply(5, "缺少现场照片")
        pending[cert.str("IDNO")] = JsonObject().apply {
            addProperty("idNo", cert.str("IDNO"))
            addProperty("name", cert.str("Name"))
            addProperty("serialNo", body.str("SerialNo"))
        }
        return reply(100)
    }

    private fun qrActive(des: Des, content: String, livePhoto: String): Reply {
        val identity = settings.getAsJsonObject("qrIdentities").getAsJsonObject(content) ?: return reply(2, "二维码无效")
        pending[identity.str("idNo")] = identity.deepCopy()
        val param = mapOf("IDNO" to des.encrypt(identity.str("idNo")), "Name" to des.encrypt(identity.str("name")), "LivePhoto" to livePhoto)
        return reply(100, param = gson.toJson(param))
    }

    private fun noCert(des: Des, body: JsonObject): Reply {
        val idNo = des.decrypt(body.str("IDNO"))
        val name = des.decrypt(body.str("Name"))
        if (!Regex("\\d{17}[\\dXx]").matches(idNo) || name.isEmpty()) return reply(4, "身份信息有误")
        pending[idNo] = JsonObject().apply { addProperty("idNo", idNo); addProperty("name", name) }
        val serialNum = "NC${orderSeq.incrementAndGet()}"
        noCertOrders.remove(idNo)
        if (settings.get("noCertPaySwitch").asInt == 0 || body.str("OrderCode").isNotEmpty()) return reply(100, param = serialNum)
        // the fee is paid on the guest's phone through the QR (Param, a base64 PNG of the order's pay link): /standin/pay?order_id=NC…
        payOrders[serialNum] = false
        noCertOrders[idNo] = serialNum
        return reply(12, "需支付核验费", java.util.Base64.getEncoder().encodeToString(qrPng("https://api.service.example/pay/$serialNum")))
    }

    /** The card is opened in the billing system: a member activation for MemFlag 1, else a temporary card. */
    private fun confirm(des: Des, body: JsonObject): Reply {
        val idNo = des.decrypt(body.str("IDNO"))
        val who = pending[idNo] ?: return reply(6, "未核验")
        val member = body.get("MemFlag")?.asInt == 1
        val req = mapOf("id_card" to idNo, "user_name" to who.str("name"), "deposit_fee" to (body.get("DepositFee")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0), "fee_type" to body.str("FeeType"))
        val answer = servers.billing.handle(if (member) 0x8044L else 0x8061L, gson.toJson(req))
        val head = com.google.gson.JsonParser.parseString(answer.text).asJsonObject.getAsJsonObject("head")
        if (head.get("errcode").asLong != 0L) return reply(7, head.str("errmsg"))
        pending.remove(idNo)
        return reply(100)
    }

    private fun bindPhone(des: Des, body: JsonObject): Reply {
        val idNo = des.decrypt(body.str("IDNO"))
        val mobile = des.decrypt(body.str("Mobile"))
        if (settings.get("verifyCodeSwitch").asLong != 0L && verifyCodes.remove(mobile) != body.str("VerifyCode")) return reply(8, "验证码错误")
        phones[idNo] = mobile
        return reply(100, param = "")
    }

    private fun verifyCode(mobile: String): Reply {
        val code = (100000..999999).random().toString()
        verifyCodes[mobile] = code
        log("SMS to $mobile: 验证码 $code")
        return reply(100, param = "验证码已发送")
    }

    private fun genOrder(des: Des, body: JsonObject): Reply {
        des.decrypt(body.str("IdNo"))
        val id = "TB${orderSeq.incrementAndGet()}"
        payOrders[id] = false
        return reply(100, extra = mapOf("OrderId" to id, "QRCode" to "https://api.service.example/pay/$id"))
    }
}
