package com.miterix.feature.server

/**
 * 请求正文预处理工具。
 */
object RequestBodyPreProcessUtils {

    /**
     * 去掉转义 JSON 中 Name 字段值末尾多余的反斜杠。
     */
    fun preprocessRequestBody(raw: String): String {
        return raw.replace("""\\"Name\\":\\"(.*?)(\\+)\\"""".toRegex(), """\\"Name\\":\\"${'$'}1\\"""")
    }
}
