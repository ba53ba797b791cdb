/*
 * Stand-in for the vendor cloud ("cwdr", `…/openapp/Android/…`). Replies are {errcode, errmsg, data} as
 * CwdrRepositoryImpl.toBaseResult reads them (0 ok, 1004 token invalid, 1005 not configured, 1009 expired).
 * A machine is known once it registered through saveLogin; its token, orders, codes and the café's points
 * live here. Expiry follows the date in bar-data.json and is never waived. Also serves the ad images
 * (CwdrServerUrls.adhost on :8080) and a few controls under /standin/ for what a user does elsewhere
 * (paying an order on a phone, the OCR mini-program result).
 */
package standins

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

class CloudStandIn internal constructor(private val servers: StandInServers) {
    class Machine(val id: String) {
        var barCode = ""
        var password = ""
        var product = ""
        var tollSystemIp = ""
        var token = ""
        var version = ""
    }

    class Order(val id: String, val machineId: String, val fields: Map<String, String>) {
        @Volatile var status = "0"
        var refunded = 0.0
    }

    private val store: JsonObject = servers.data.getAsJsonObject("store")
    val machines = ConcurrentHashMap<String, Machine>()
    val orders = ConcurrentHashMap<String, Order>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val usedVouchers = ConcurrentHashMap.newKeySet<String>()
    private val orderSeq = AtomicInteger(1000)
    val points = AtomicInteger(store.get("ds").asInt)
    private val expireDate: LocalDate = LocalDate.parse(store.str("expireDate"))

    /** What the kiosks reported (uploadLog, uploadScreenTimes, …): the newest last. */
    val uploads: MutableList<Map<String, Any?>> = java.util.Collections.synchronizedList(mutableListOf())

    /** totalAllCount: open-card results counted by "status/type". */
    val counts = ConcurrentHashMap<String, Int>()

    /** Versions offered (bar-data.json's, then those /standin/version adds). */
    private val versions: JsonArray = store.getAsJsonArray("versions").deepCopy()

    private fun ok(data: Any? = null) = jsonReply(mapOf("errcode" to 0, "errmsg" to "ok", "data" to data))
    private fun fail(code: Int, msg: String) = jsonReply(mapOf("errcode" to code, "errmsg" to msg, "data" to null))

    internal fun handle(req: Req): Reply {
        if (req.path.startsWith("/standin/")) return control(req)
        val api = req.path.substringAfter("/openapp/Android/", "")
        log("cloud ${req.method} $api ${req.params.filterKeys { it != "data" }}")
        when (api) {
            "saveLogin" -> return saveLogin(req)
            "updToken" -> return updToken(req)
        }
        val machine = machines[req.params["machine_id"] ?: req.headers["machine_id"].orEmpty()]
            ?: return fail(1005, "设备未配置")
        if (req.headers["token"] != machine.token) return fail(1004, "token无效")
        val daysLeft = ChronoUnit.DAYS.between(LocalDate.now(), expireDate)
        if (api == "checkExpiredTime") return ok(mapOf("isExpired" to (daysLeft < 30)))
        if (daysLeft < 0) return fail(1009, "设备已过期")
        return when (api) {
            "getMdata" -> ok(mapOf("machine" to mainData(machine)))
            "getMqttInfo" -> ok(mqttInfo(machine))
            "getAd" -> ok(mapOf("ads" to store.get("ads")))
            "getNewVer" -> ok(mapOf("list" to versions.filter { it.asJsonObject.str("bas") in listOf("", req.params["bas"]) }))
            "updateVer" -> ok().also { machine.version = req.params["version"].orEmpty() }
            "getTTSSN" -> ok(mapOf("TTSSN" to store.str("ttsSn")))
            "getScanSupport" -> ok(store.get("scanSupport"))
            "getReu" -> ok(mapOf("recharges" to store.get("recharges")))
            "getDicList" -> ok(if (req.params["type"] == "OPEN_CARD_TYPE") store.get("cancelCardTypes") else JsonArray())
            "getDs" -> ok(mapOf("ds" to points.get()))
            "consumeDs" -> consumePoint(req)
            "totalAllCount" -> req.json().let { ok(counts.merge(it.str("status") + "/" + it.str("type"), 1, Int::plus).toString()) }
            "getQR" -> newOrder(machine, req)
            "QRSucc" -> changeOrderStatus(req)
            "refundMoney" -> refund(req)
            "uptCardRechargeRet", "uploadNoCardResult", "dyActiveSuc", "uploadScreenTimes" -> ok().also { uploads += upload(machine, api, req) }
            "uploadLog" -> upload(machine, api, req).let { uploads += it; jsonReply("${it["sent"]}") } // a file upload answers what it stored, a JSON string
            "sendCode" -> sendCode(req)
            "checkCode" -> checkCode(req)
            "getOcrMiniQr" -> ok("http://img-server.example:${servers.adImagePort}/qr?text=" + URLEncoder.encode("https://api.service.example/mini/ocr?machine=${machine.id}", "UTF-8"))
            "getDyQr" -> ok("https://api.service.example/mini/dy?machine=${machine.id}&idCard=${req.params["idCard"].orEmpty()}")
            "cancelCard" -> redeem(req.params["code"].orEmpty(), machine)
            "newCancelCard" -> redeem(req.json().str("code"), machine)
            "getGoodsByCode" -> store.getAsJsonObject("goods").get(req.params["code"].orEmpty())?.let { ok(it) } ?: fail(-1, "商品不存在")
            "getStoreActivity" -> ok("[]")
            "getSeatMapInfo" -> ok(JsonArray())
            else -> fail(-1, "未知接口 $api")
        }
    }

    private fun saveLogin(req: Req): Reply {
        val id = req.params["machineId"].orEmpty()
        val barCode = req.params["pubwin_id"].orEmpty()
        val password = req.params["machinePsd"].orEmpty()
        if (id.isEmpty() || barCode.isEmpty()) return fail(-1, "缺少网吧编号或机器号")
        if (password.length != 6) return fail(-1, "退出密码须为6位")
        val machine = machines.getOrPut(id) { Machine(id) }
        machine.barCode = barCode
        machine.password = password
        machine.product = req.params["pubwinProduct"].orEmpty()
        machine.tollSystemIp = req.params["TollSystemIP"].orEmpty()
        machine.token = UUID.randomUUID().toString().replace("-", "")
        return ok(mapOf("token" to machine.token))
    }

    private fun updToken(req: Req): Reply {
        val machine = machines[req.params["machineId"].orEmpty()] ?: return fail(1005, "设备未配置")
        if (machine.barCode != req.params["pubwin_id"]) return fail(1005, "网吧编号与登记不符")
        machine.token = UUID.randomUUID().toString().replace("-", "")
        return ok(mapOf("token" to machine.token))
    }

    /** MachineModel as the kiosk stores it: config parts as JSON strings, storeConf URL-encoded. */
    private fun mainData(machine: Machine): Map<String, Any?> {
        val selfServiceSet = store.getAsJsonObject("selfServiceSet").deepCopy().apply {
            addProperty("apiSource", apiSource(machine.product))
            addProperty("exitPass", machine.password) // the quit password saved with saveLogin
        }
        val machineConf = JsonObject().apply {
            add("AccountSafeSet", store.get("accountSafeSet"))
            add("SelfServiceSet", selfServiceSet)
            add("TemporarySet", store.get("temporarySet"))
            add("AddVipSet", store.get("addVipSet"))
        }
        val menu = store.getAsJsonArray("menu").mapIndexed { i, type -> mapOf("type" to type.asString, "position" to i + 1) }
        val barMachines = machines.values.filter { it.barCode == machine.barCode }.map { mapOf("machine_id" to it.id) }
        return mapOf(
            "machine_id" to machine.id,
            "storeConf" to URLEncoder.encode(gson.toJson(store.get("storeConf")), "UTF-8"),
            "machineConf" to gson.toJson(machineConf),
            "storeName" to store.str("storeName"),
            "storeId" to store.str("storeId"),
            "placeId" to store.str("placeId"),
            "mInfo" to gson.toJson(barMachines),
            "status" to store.str("status"),
            "menuList" to gson.toJson(menu),
            "autoRenewUrl" to store.str("autoRenewUrl"),
            "noCardPayWay" to store.str("noCardPayWay"),
        )
    }

    /** The vendor chosen in the config screen, as the cloud's apiSource code. */
    private fun apiSource(product: String) = when {
        product.contains("派博") -> "pb"
        product.contains("网盾") -> "hy"
        product.contains("5866") -> "rzx"
        else -> "cs"
    }

    private fun mqttInfo(machine: Machine): Map<String, String> {
        val password = UUID.randomUUID().toString().take(12)
        servers.mqtt.passwords[machine.id] = password
        return mapOf("mqtt_url" to servers.mqtt.url, "mqtt_username" to machine.id, "mqtt_password" to password)
    }

    /** An upload call as recorded: a file part by its name and size, else the fields sent. */
    private fun upload(machine: Machine, api: String, req: Req): Map<String, Any?> {
        val file = Regex("filename=\"([^\"]*)\"").find(req.body)?.groupValues?.get(1)
        val sent = file?.let { "$it (${req.body.length} bytes)" } ?: req.params.filterKeys { it !in setOf("data", "TollSystemIP", "machine_ip", "machine_id", "SN", "category", "version") }.ifEmpty { req.body.take(500) }
        return mapOf("machineId" to machine.id, "api" to api, "sent" to sent)
    }

    private fun consumePoint(req: Req): Reply {
        while (true) {
            val left = points.get()
            if (left <= 0) return fail(-1, "点数不足")
            if (points.compareAndSet(left, left - 1)) return ok("${left - 1}")
        }
    }

    private fun newOrder(machine: Machine, req: Req): Reply {
        val amount = req.params["amount"]?.toDoubleOrNull() ?: 0.0
        if (amount <= 0.0) return fail(-1, "金额错误")
        val order = Order("SO${orderSeq.incrementAndGet()}", machine.id, req.params)
        orders[order.id] = order
        return ok(mapOf("order_id" to order.id, "url" to "https://api.service.example/pay/${order.id}", "status" to order.status))
    }

    private fun changeOrderStatus(req: Req): Reply {
        val order = orders[req.params["order_id"].orEmpty()] ?: return fail(-1, "订单不存在")
        if (req.params["code"] == "0") order.status = "2" // the kiosk booked the paid order
        return ok()
    }

    private fun refund(req: Req): Reply {
        val order = orders[req.params["orderId"].orEmpty()] ?: return fail(-1, "订单不存在")
        val amount = req.params["refundMoney"]?.toDoubleOrNull() ?: return fail(-1, "退款金额错误")
        val paid = order.fields["amount"]?.toDoubleOrNull() ?: 0.0
        if (order.status == "0") return fail(-1, "订单未支付")
        if (order.fields["idCard"] != req.params["idCard"]) return fail(-1, "证件号与订单不符")
        synchronized(order) {
            if (order.refunded + amount > paid + 1e-9) return fail(-1, "退款金额超出订单金额")
            order.refunded += amount
        }
        return ok("退款成功")
    }

    private fun sendCode(req: Req): Reply {
        val mobile = req.params["mobile"].orEmpty()
        if (!Regex("1\\d{10}").matches(mobile)) return fail(-1, "手机号错误")
        val code = (100000..999999).random().toString()
        smsCodes[mobile] = code
        log("SMS to $mobile: 验证码 $code")
        return ok()
    }

    private fun checkCode(req: Req): Reply {
        val mobile = req.params["mobile"].orEmpty()
        if (smsCodes[mobile] == null || smsCodes[mobile] != req.params["code"]) return fail(-1, "验证码错误")
        smsCodes.remove(mobile)
        return ok("ok")
    }

    /** A voucher from bar-data.json, usable once. */
    private fun redeem(code: String, machine: Machine): Reply {
        val voucher = store.getAsJsonObject("vouchers").getAsJsonObject(code) ?: return fail(-1, "券码无效")
        if (!usedVouchers.add(code)) return fail(-1, "券码已核销")
        val order = Order("SO${orderSeq.incrementAndGet()}", machine.id, mapOf("amount" to voucher.dbl("principal").toString()))
        order.status = "1"
        orders[order.id] = order
        return ok(voucher.deepCopy().apply {
            addProperty("orderId", order.id)
            addProperty("amount", voucher.dbl("principal").toString())
            addProperty("rechargeMoney", voucher.dbl("principal").toString())
        })
    }

    /**
     * Controls for what happens off the kiosk: GET /standin/pay?order_id=…[&fail=reason] (the user paid or the
     * payment failed), /standin/ocr?number=…&name=…[&type=111] (the OCR mini-program read a document),
     * /standin/passport?number=…&name=…&birth=…&expiry=…&face=FILE[&cn_name=…][&card_type=TD3] or ?remove (a document on
     * the passport reader; the face picture is an image file the reader serves by URL),
     * /standin/payonly?price=…[&timeout=120][&via=mqtt] (the bar shows the guest a pay-only QR, see BarStandIn),
     * /standin/verify?number=…&name=…[&nation=汉] (the bar's HuoYan client checked a guest: /verifyResult to the kiosk, see BarStandIn),
     * /standin/state (machines, orders, billing members, MQTT received, uploads), /standin/push?type=…[&data=…] (a push
     * to the kiosks), /standin/version?version=…[&type=fullpack|bug|fun]
     * (a new version offered: served by getNewVer, its package under /standin/apk/, an update push to the kiosks).
     */
    private fun control(req: Req): Reply = when (req.path) {
        "/standin/pay" -> {
            val id = req.params["order_id"] ?: servers.bar.open.keys.maxOrNull() ?: servers.audit.payOrders.filterValues { !it }.keys.maxOrNull() ?: orders.keys.maxOrNull().orEmpty()
            val failReason = req.params["fail"]
            if (pay(id, failReason)) jsonReply(mapOf("order_id" to id, "paid" to (failReason == null))) else Reply(404, "no such order")
        }
        "/standin/ocr" -> {
            val machineId = req.params["machine_id"] ?: machines.keys.firstOrNull().orEmpty()
            ocrResult(machineId, req.params["number"].orEmpty(), req.params["name"].orEmpty(), req.params["type"]?.toIntOrNull() ?: 111)
            jsonReply(mapOf("pushed" to machineId))
        }
        "/standin/passport" -> {
            if (req.params["remove"] != null) servers.passport.remove()
            else servers.passport.place(
                req.params["card_type"] ?: "TD3", req.params["number"].orEmpty(), req.params["name"].orEmpty(), req.params["cn_name"].orEmpty(),
                req.params["face"]?.let { java.io.File(it).readBytes() }, req.params["birth"].orEmpty(), req.params["expiry"].orEmpty(),
            )
            jsonReply(mapOf("placed" to (req.params["remove"] == null)))
        }
        "/standin/payonly" -> jsonReply(mapOf("order_id" to servers.bar.show(req.params["price"]?.toDoubleOrNull() ?: 5.0, req.params["timeout"]?.toIntOrNull() ?: 120, req.params["via"] ?: "http")))
        "/standin/verify" -> Reply(200, servers.bar.verify(req.params["number"].orEmpty(), req.params["name"].orEmpty(), req.params["nation"] ?: "汉"))
        "/standin/state" -> jsonReply(
            mapOf(
                "machines" to machines.values.map { mapOf("id" to it.id, "barCode" to it.barCode, "product" to it.product, "tollSystemIp" to it.tollSystemIp, "version" to it.version) },
                "orders" to orders.values.map { mapOf("id" to it.id, "status" to it.status, "fields" to it.fields.filterKeys { k -> k != "data" }, "refunded" to it.refunded) },
                "points" to points.get(),
                "members" to servers.billing.members.values,
                "active" to servers.billing.active.values,
                "payOnlyOpen" to servers.bar.open,
                "mqttReceived" to servers.mqtt.received.takeLast(20),
                "smsCodes" to smsCodes + servers.audit.verifyCodes + servers.billing.codes,
                "uploads" to uploads.takeLast(20),
                "totalAllCount" to counts,
            )
        )
        "/standin/push" -> req.params["type"]?.let { type -> // a push the cloud's console sends (e.g. uploadLog, data: a date)
            // data that parses as JSON goes out as that value (true, 3, {…}), other text as text
            val data = req.params["data"]?.let { d -> runCatching { JsonParser.parseString(d) }.getOrDefault(JsonPrimitive(d)) }
            machines.keys.forEach { servers.mqtt.push(it, mapOf("type" to type, "code" to 0, "msg" to "", "reqId" to UUID.randomUUID().toString(), "machineId" to it, "data" to data)) }
            jsonReply(mapOf("pushed" to type, "to" to machines.keys))
        } ?: Reply(400, "type missing")
        "/standin/version" -> req.params["version"]?.let { version ->
            val type = req.params["type"] ?: "fullpack"
            versions.add(gson.toJsonTree(mapOf("id" to "v${versions.size() + 1}", "version" to version, "type" to type, "create_time" to LocalDate.now().toString(),
                "url" to "https://api.service.example:9000/standin/apk/$version.apk", "bas" to "")))
            machines.keys.forEach { servers.mqtt.push(it, mapOf("type" to "update", "code" to 0, "msg" to "", "machineId" to it, "data" to version)) }
            jsonReply(mapOf("offered" to version, "type" to type, "pushed" to machines.keys))
        } ?: Reply(400, "version missing")
        else -> if (req.path.startsWith("/standin/apk/")) Reply(200, "stand-in package ${req.path.substringAfterLast('/')}".toByteArray(), "application/vnd.android.package-archive")
        else Reply(404, "unknown control")
    }

    /** The user paid order [id] (or it failed with [failReason]): the cloud pushes the result to the kiosk. */
    fun pay(id: String, failReason: String? = null): Boolean {
        if (servers.audit.payOrders.containsKey(id)) {
            servers.audit.payOrders[id] = failReason == null // TianBo's own orders are polled, not pushed
            return true
        }
        if (failReason == null && servers.bar.pay(id)) return true
        val order = orders[id] ?: return false
        if (failReason == null) order.status = "1"
        // a paid getQR order comes as `charge` with the charge details the kiosk gave getQR (its data), which the kiosk books
        val type = if (failReason != null) "payFailed" else if (order.fields["data"] != null) "charge" else "paySuccess"
        servers.mqtt.push(
            order.machineId,
            mapOf("type" to type, "code" to 0, "msg" to failReason.orEmpty(), "orderId" to id, "machineId" to order.machineId, "data" to order.fields["data"].takeIf { type == "charge" })
        )
        return true
    }

    /** The OCR mini-program read a document for this kiosk: pushed as ocrActive with OcrResultData as its data. */
    fun ocrResult(machineId: String, number: String, name: String, type: Int = 111) {
        val result = gson.toJson(mapOf("name" to name, "number" to number, "type" to type, "avatar" to "", "phone" to "", "password" to ""))
        servers.mqtt.push(machineId, mapOf("type" to "ocrActive", "code" to 0, "msg" to "", "machineId" to machineId, "data" to result))
    }

    /** The ad images under CwdrServerUrls.adhost: a picture drawn with the file's name; /qr?text=… a QR code of the text. */
    internal fun adImage(req: Req): Reply {
        log("ad image ${req.path} ${req.params}")
        if (req.path == "/qr") return Reply(200, qrPng(req.params["text"].orEmpty()), "image/png")
        val name = req.path.substringAfterLast('/')
        val image = BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(30, 90, 160); fillRect(0, 0, 640, 360)
            color = Color.WHITE; font = Font(Font.SANS_SERIF, Font.BOLD, 36); drawString(name, 40, 190) // Latin only: this machine may have no CJK font
            dispose()
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Reply(200, out.toByteArray(), "image/png")
    }
}
