/*
 * Stand-in for the passport-reader service on the bar PC (HTTP :7770, /PassportReader/…). Replies are
 * {ret, msg, data, timestamp} with ret 0 for success. The document on the reader is what was placed with
 * place() (or passport.document in bar-data.json); with none, a read reports reader_stat "waiting".
 */
package standins

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class PassportStandIn internal constructor(settings: JsonObject) {
    @Volatile private var document: JsonElement? = settings.get("document")?.takeUnless { it.isJsonNull }
    @Volatile private var manual = false
    @Volatile private var readRequested = false
    @Volatile private var face: ByteArray? = null

    /**
     * Places a document on the reader: card_type as the reader names it (e.g. "TD3" passport), number, names, the face
     * picture (image bytes, served at /face.png and read out as its URL), birth and expiry dates.
     */
    fun place(cardType: String, docNumber: String, name: String, cnName: String = "", face: ByteArray? = null, birth: String = "", expiry: String = "") {
        this.face = face
        val result = mapOf(
            "doc_number" to docNumber, "name" to cnName, "truncation_name" to "", "pic_nfc_face" to "", "pic_face" to "",
            "birth_DateFormat" to birth, "expired_DateFormat" to expiry, "dg11" to mapOf("name" to name), "state" to 1,
        )
        document = gson.toJsonTree(mapOf("card_type" to cardType, "nfc_result" to result, "ocr_result" to result))
    }

    fun remove() {
        document = null
        face = null
    }

    private fun ok(data: Any?) = jsonReply(mapOf("ret" to 0, "msg" to "", "data" to data, "timestamp" to System.currentTimeMillis()))

    internal fun handle(req: Req): Reply {
        log("passport ${req.path} ${req.params}")
        if (req.path == "/face.png") return face?.let { Reply(200, it, "image/png") } ?: Reply(404, "no face picture")
        return when (req.path.substringAfter("/PassportReader/", "")) {
            "SetReadMode" -> ok(null).also { manual = req.params["manual"] == "true" }
            "ManualRead" -> ok(null).also { readRequested = true }
            "GetStatus" -> ok(mapOf("reader_stat" to if (document == null) "waiting" else "card_in", "manual" to manual))
            "GetReadResult" -> {
                val doc = document
                if (doc == null || (manual && !readRequested)) {
                    ok(mapOf("reader_stat" to "waiting"))
                } else {
                    readRequested = false
                    val faceUrl = if (face == null) "" else "http://${req.headers["host"]}/face.png"
                    ok(doc.asJsonObject.deepCopy().apply {
                        addProperty("reader_stat", "done")
                        getAsJsonObject("nfc_result").addProperty("pic_nfc_face", faceUrl)
                        getAsJsonObject("ocr_result").addProperty("pic_face", faceUrl)
                    })
                }
            }
            else -> jsonReply(mapOf("ret" to 1, "msg" to "unknown ${req.path}", "data" to null, "timestamp" to System.currentTimeMillis()))
        }
    }
}
