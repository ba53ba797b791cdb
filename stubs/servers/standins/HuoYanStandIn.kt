/*
 * Stand-in for the HuoYan (火眼) cloud API (`https://{xzs,wss}.i3210.com/wx_rest/v1/…`, reached on :443 through
 * stubs/servers/hosts). Replies are {code, message, …} as HuoYanAuditRealNameRepository reads them (1 ok, 8 token
 * expired, 20 card waiting, 354/355/356 balance states). A token is given for a correct MD5 signature over the
 * stand-in key and secret (stubs/native/keys.properties); the guest's paid use count, orders and card openings
 * live in memory.
 */
package standins

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class HuoYanStandIn internal constructor(private val servers: StandInServers) {
    class Guest {
        var degree = 0 // paid card openings left
        var charged = false
        var openingAt: Long? = null
        var phone = ""
    }

    private val tokens = ConcurrentHashMap.newKeySet<String>()
    val guests = ConcurrentHashMap<String, Guest>()
    val orders = ConcurrentHashMap<String, String>() // order no -> id number
    private val orderSeq = AtomicInteger(5000)

    private fun reply(code: Int, message: String, extra: Map<String, Any?> = emptyMap()) =
        jsonReply(mapOf("code" to code, "message" to message) + extra)

    internal fun handle(req: Req): Reply {
        val api = req.path.substringAfter("/wx_rest/v1/", "")
        log("HuoYan ${req.method} $api ${req.body.take(200)}")
        if (api == "token") return token(req.json())
        if (req.headers["token"] !in tokens) return reply(8, "Token失效，请重新获取")
        if (api.startsWith("orderStatus/")) {
            val no = api.substringAfter('/')
            if (!orders.containsKey(no)) return reply(102007, "查无数据")
            return reply(1, "成功", mapOf("data" to mapOf("orderNo" to no, "orderStatus" to 1)))
        }
        val body = req.json()
        val guest = guests.getOrPut(body.str("identiCard")) { Guest() }
        return when (api) {
            "checkIsAmount" -> when {
                guest.degree > 0 -> reply(356, "开卡用户已有余额", mapOf("serverRemainDegree" to "${guest.degree}", "serverRemainDate" to null))
                guest.charged -> reply(355, "非首次开卡余额不足", mapOf("serverRemainDegree" to "0"))
                else -> reply(354, "首次开卡余额不足", mapOf("serverRemainDegree" to "0"))
            }
            "userCharge" -> charge(body, guest)
            "openCard_step1" -> {
                if (guest.degree <= 0) return reply(355, "非首次开卡余额不足")
                val ts = System.currentTimeMillis()
                guest.openingAt = ts
                reply(1, "成功", mapOf("timestamp" to ts))
            }
            "openCard_step2" -> {
                if (guest.openingAt == null || guest.openingAt != body.get("scanCodeTime")?.asLong) return reply(102007, "查无数据")
                guest.openingAt = null
                guest.degree--
                reply(1, "成功")
            }
            "BindPhoneRequest" -> reply(1, "成功").also { guest.phone = body.str("phone") }
            else -> reply(100000, "未知接口 $api")
        }
    }

    private fun token(body: JsonObject): Reply {
        val keys = servers.keys
        val secret = when (body.str("apiKey")) {
            keys.getProperty("HuoYanSignUtils.testApiKey") -> keys.getProperty("HuoYanSignUtils.testApiSecret")
            keys.getProperty("HuoYanSignUtils.prodApiKey") -> keys.getProperty("HuoYanSignUtils.prodApiSecret")
            else -> return reply(102010, "API签名失败")
        }
        val time = body.str("time").toLongOrNull() ?: 0L
        if (Math.abs(System.currentTimeMillis() - time) > 600_000) return reply(102011, "API签名误差时间超过10分钟")
        if (body.str("sign") != md5Hex(body.str("apiKey") + secret + body.str("time"))) return reply(102010, "API签名失败")
        if (body.str("placeId").isEmpty()) return reply(102012, "API场所未分配权限")
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens += token
        return reply(1, "成功", mapOf("data" to token))
    }

    /** A payment code scanned at the kiosk: the payer's wallet is charged at once, one card opening is bought. */
    private fun charge(body: JsonObject, guest: Guest): Reply {
        if (!Regex("\\d{16,24}").matches(body.str("barcode"))) return reply(357, "无效条形码")
        val no = "HY${orderSeq.incrementAndGet()}"
        orders[no] = body.str("identiCard")
        guest.charged = true
        guest.degree++
        return reply(1, "成功", mapOf("orderNo" to no, "returnUrl" to null))
    }
}
