/*
 * Stand-in for the face SDK's company service (`https://service.example:8030`, InitFaceManager's default host,
 * reached through stubs/servers/hosts). Its one call, `GET /company/select?cid=…&sign=…`, is the face SDK's licence
 * check: replies are {code, msg, data} as ResultParser.parseStatusInfo reads them, data.status 0 usable, 1 disabled,
 * 2 signature expired. Like every licence-server stand-in it always refuses: the company is registered in memory from
 * the cid and sign the kiosk sent, disabled (status 1), with no validity.
 */
package standins

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class FaceServiceStandIn internal constructor() {
    class Company(val cid: String, val sign: String, val createTime: String)

    val companies = ConcurrentHashMap<String, Company>()

    private fun reply(code: Int, msg: String, data: Any? = null) = jsonReply(mapOf("code" to code, "msg" to msg, "data" to data))

    internal fun handle(req: Req): Reply {
        log("face service ${req.method} ${req.path} ${req.params}")
        if (req.path != "/company/select") return reply(404, "unknown ${req.path}")
        val cid = req.params["cid"].orEmpty()
        if (cid.isEmpty()) return reply(400, "cid 为空")
        val sign = req.params["sign"].orEmpty()
        val company = companies.computeIfAbsent(cid) { Company(cid, sign, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())) }
        return reply(
            200, "禁用使用",
            mapOf(
                "cid" to cid.toLongOrNull(), "companyName" to "", "unitType" to "", "sign" to company.sign,
                "createTime" to company.createTime, "validityTime" to "", "limiting" to 0, "status" to 1,
            ),
        )
    }
}
