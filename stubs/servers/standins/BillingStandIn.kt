/*
 * Stand-in for the café billing system behind the audit services' /CommonRequest relay and the JF TCP link:
 * members, temporary cards, activations, balances, the fee flow, verify codes and bound phones, kept in memory. Cards are keyed as the
 * kiosk sends them: card_id = md5(id number), temporary cards "-" + md5. Replies are the billing JSON
 * ({head:{errcode,errmsg}, body}) before the relay's envelope; rates, levels, packages and the bar id come
 * from bar-data.json.
 */
package standins

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class BillingStandIn internal constructor(private val data: JsonObject) {
    /** card_id -> MemberInfoBody fields. */
    val members = ConcurrentHashMap<String, JsonObject>()

    /** card_id ("-md5" for temporary cards) -> ActiveUserInfoBody fields. */
    val active = ConcurrentHashMap<String, JsonObject>()
    private val flows = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val bookedOrders = ConcurrentHashMap<String, JsonObject>()

    /** phone -> the verify code last sent to it (0x80A1 event 11); card_id -> the phone bound to it (event 8). */
    val codes = ConcurrentHashMap<String, String>()
    private val phones = ConcurrentHashMap<String, String>()

    init {
        data.getAsJsonArray("members")?.forEach { m -> m.asJsonObject.let { members[cardId(it.str("id_card"))] = it.deepCopy() } }
    }

    /** A reply: [text] is billing JSON to wrap in the relay's envelope, unless [plain] (the kiosk reads it raw). */
    class Answer(val text: String, val plain: Boolean = false)

    private fun ok(body: Any? = null) = Answer(gson.toJson(mapOf("head" to head(0, ""), "body" to body)))
    private fun err(code: Long, msg: String) = Answer(gson.toJson(mapOf("head" to head(code, msg), "body" to null)))
    private fun head(code: Long, msg: String) = mapOf("errcode" to code, "errmsg" to msg)

    /** Hash of an id number as the kiosk sends card ids; a 32-hex value is taken as already hashed. */
    private fun cardId(idOrHash: String): String =
        if (Regex("-?[0-9a-fA-F]{32}").matches(idOrHash)) idOrHash.lowercase() else md5Hex(idOrHash)

    @Synchronized
    fun handle(msgId: Long, json: String): Answer {
        val req = if (json.isBlank()) JsonObject() else JsonParser.parseString(json).asJsonObject
        log("billing 0x${msgId.toString(16)} ${json.take(300)}")
        return when (msgId) {
            0x8001L -> if (req.str("company_token") == data.str("companyToken")) ok() else err(30001, "企业令牌错误") // JF login
            0x8002L -> ok() // JF heartbeat
            0x8003L -> queryMember(req)
            0x8004L -> ok(active.filterKeys { it == req.str("field_value").lowercase() }.values)
            0x8005L -> ok(JsonArray()) // nobody is at a PC on this stand-in
            0x8006L -> Answer(gson.toJson(data.getAsJsonObject("rates").deepCopy().apply { add("head", gson.toJsonTree(head(0, ""))) }))
            0x800DL -> cardId(req.str("card_id")).let { ok((flows[it] ?: flows[it.removePrefix("-")]).orEmpty()) } // "-" + md5 names a member's card too
            0x800FL -> Answer(gson.toJson(data.getAsJsonObject("version").deepCopy().apply { add("head", gson.toJsonTree(head(0, ""))) }))
            0x10001L -> Answer(data.str("baseLevel"), plain = true)
            0x10002L -> Answer(gson.toJson(data.get("chargePackages")), plain = true)
            0x80A1L -> phoneEvent(req)
            0x8074L -> ok(mapOf("bar_id" to data.str("barId")))
            0x8041L -> addMember(req)
            0x8042L -> members.remove(cardId(req.str("card_id")))?.let { active.remove(cardId(req.str("card_id"))); ok("") } ?: notMember()
            0x8043L -> updateMember(req)
            0x8044L -> activate(cardId(req.str("id_card")), req, member = true)
            0x8045L, 0x8062L -> active.remove(cardId(req.str("card_id")))?.let { ok("") } ?: err(30020, "卡未激活")
            0x8047L, 0x8064L -> active.remove(cardId(req.str("card_id")))?.let { flow(cardId(req.str("card_id")), 3, "下机", 0.0, 0.0, null); ok("") } ?: err(30020, "卡未激活")
            0x8048L, 0x8065L -> active[cardId(req.str("card_id")).let { if (msgId == 0x8065L) "-" + it.removePrefix("-") else it }]?.let { it.addProperty("fee_type", req.str("fee_type")); ok("") } ?: err(30020, "卡未激活") // 0x8065 names a temporary card
            0x804AL -> recharge(req)
            0x804CL -> deduct(req)
            0x8061L -> activate("-" + cardId(req.str("id_card")), req, member = false)
            0x8067L, 0x8068L -> deposit(req, if (msgId == 0x8067L) 1 else -1)
            else -> err(30099, "不支持的指令 0x${msgId.toString(16)}")
        }
    }

    private fun notMember() = err(30013, "非会员")

    /**
     * Phone business events (0x80A1), answered in the bind-mobile shape: 2 the café's bind mode, 9 the phone bound
     * to the card (none: 201), 11 a verify code sent to the phone, 8 binds the phone once its code matches.
     */
    private fun phoneEvent(req: JsonObject): Answer {
        val mode = data.getAsJsonObject("bindMobile")
        val id = cardId(req.str("id_code"))
        val phone = req.str("phone_number")
        fun answer(code: Long, msg: String, bound: String? = null) =
            Answer(gson.toJson(mode.deepCopy().apply { add("head", gson.toJsonTree(head(code, msg))); addProperty("phone", bound) }))
        return when (req.str("event_type")) {
            "9" -> (phones[id] ?: members[id]?.str("phone_number")?.ifEmpty { null })?.let { answer(0, "", it) } ?: answer(201, "未绑定手机")
            "11" -> {
                val code = (100000..999999).random().toString()
                codes[phone] = code
                log("SMS to $phone: 验证码 $code")
                answer(0, "")
            }
            "8" -> {
                if (mode.get("checkcode").asInt == 1 && codes[phone].let { it == null || it != req.str("phone_auth") }) return answer(30040, "验证码错误")
                codes.remove(phone)
                phones[id] = phone
                members[id]?.addProperty("phone_number", phone)
                answer(0, "", phone)
            }
            else -> answer(0, "")
        }
    }

    private fun queryMember(req: JsonObject): Answer {
        val key = req.str("field_value").lowercase()
        val member = members[key] ?: members.values.firstOrNull { md5Hex(it.str("card_no")) == key || md5Hex(it.str("phone_number")) == key }
        return member?.let { ok(listOf(it)) } ?: notMember()
    }

    private fun addMember(req: JsonObject): Answer {
        val id = cardId(req.str("id_card"))
        if (members.containsKey(id)) return err(30014, "会员已存在")
        members[id] = JsonObject().apply {
            addProperty("card_no", req.str("id_card"))
            addProperty("id_card", req.str("id_card"))
            addProperty("id_type", req.get("id_type")?.takeUnless { it.isJsonNull }?.asInt ?: 1)
            addProperty("member_level", req.str("member_level", data.str("baseLevel")))
            addProperty("user_name", req.str("user_name"))
            addProperty("user_password", req.str("user_password"))
            addProperty("phone_number", req.str("phone_number"))
            addProperty("usable_integral", 0)
            addProperty("overage", 0.0)
            addProperty("reward", 0.0)
            addProperty("is_create_bar", 1)
            addProperty("card_status", 0)
        }
        return ok("")
    }

    private fun updateMember(req: JsonObject): Answer {
        val member = members[cardId(req.str("id_card"))] ?: return notMember()
        listOf("user_name", "user_password", "phone_number", "member_level").forEach { field ->
            req.get(field)?.takeUnless { it.isJsonNull }?.let { member.add(field, it) }
        }
        return ok("")
    }

    private fun activate(id: String, req: JsonObject, member: Boolean): Answer {
        if (member && !members.containsKey(id)) return notMember()
        if (active.containsKey(id)) return err(30021, "卡已激活")
        // a phone given with the card must be the one bound to it (event 8) while the café checks codes
        val phone = req.str("phone_number")
        val bound = phones[id.removePrefix("-")] ?: members[id.removePrefix("-")]?.str("phone_number")
        if (phone.isNotEmpty() && data.getAsJsonObject("bindMobile").get("checkcode").asInt == 1 && phone != bound) return err(30041, "手机号未验证，请重新绑定")
        val now = System.currentTimeMillis()
        active[id] = JsonObject().apply {
            addProperty("id_card", id)
            addProperty("id_type", req.get("id_type")?.takeUnless { it.isJsonNull }?.asLong ?: 1L)
            addProperty("guid", id)
            addProperty("deposit", req.dbl("deposit_fee"))
            addProperty("fee_type", req.str("fee_type"))
            addProperty("active_timestamp", now / 1000)
            addProperty("active_time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(now)))
            addProperty("user_name", req.str("user_name"))
        }
        flow(id, 1, if (member) "会员激活" else "临时卡开卡", req.dbl("deposit_fee"), 0.0, null)
        return ok("")
    }

    private fun recharge(req: JsonObject): Answer {
        val id = cardId(req.str("card_id"))
        val orderId = req.str("order_id")
        bookedOrders[orderId]?.let { return ok(it) } // the same order is booked once
        val member = members[id] ?: return notMember()
        val amount = req.dbl("amount")
        val reward = req.dbl("reward") // the reward the kiosk shows the guest (it sends allow_reward 0 with each)
        member.addProperty("overage", member.dbl("overage") + amount)
        member.addProperty("reward", member.dbl("reward") + reward)
        flow(id, 2, "充值", amount, reward, orderId)
        val body = JsonObject().apply {
            addProperty("principal_var", amount)
            addProperty("reward_var", reward)
            addProperty("installment_amount", 0.0)
            addProperty("installment_month_", 0)
            addProperty("order_id", orderId)
        }
        if (orderId.isNotEmpty()) bookedOrders[orderId] = body
        return ok(body)
    }

    private fun deduct(req: JsonObject): Answer {
        val id = cardId(req.str("card_id"))
        val member = members[id] ?: return notMember()
        val principal = req.dbl("principal")
        val reward = req.dbl("reward")
        if (member.dbl("overage") < principal || member.dbl("reward") < reward) return err(30030, "余额不足")
        member.addProperty("overage", member.dbl("overage") - principal)
        member.addProperty("reward", member.dbl("reward") - reward)
        flow(id, 4, "扣款", -principal, -reward, req.str("order_id"))
        return ok("")
    }

    private fun deposit(req: JsonObject, sign: Int): Answer {
        val id = cardId(req.str("card_id"))
        val card = active[id] ?: return err(30020, "卡未激活")
        val amount = req.dbl("amount")
        if (sign < 0 && card.dbl("deposit") < amount) return err(30030, "押金不足")
        card.addProperty("deposit", card.dbl("deposit") + sign * amount)
        flow(id, 5, if (sign > 0) "加押金" else "退押金", sign * amount, 0.0, req.str("order_id"))
        return ok("")
    }

    private fun flow(id: String, type: Int, desc: String, amount: Double, reward: Double, orderId: String?) {
        val now = System.currentTimeMillis()
        flows.getOrPut(id) { mutableListOf() } += JsonObject().apply {
            addProperty("flow_type", type)
            addProperty("flow_desc", desc)
            addProperty("flow_time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(now)))
            addProperty("flow_timestamp", now / 1000)
            addProperty("pay_type", 0)
            addProperty("amount", amount)
            addProperty("reward", reward)
            addProperty("order_id", orderId)
            addProperty("order_from", "self-service")
            addProperty("memo", "")
        }
    }
}
