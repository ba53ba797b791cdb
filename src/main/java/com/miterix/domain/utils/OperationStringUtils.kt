/*
 * Splits a fixed id string into three parts using regexes and a space split. A second pass over
 * the first space-separated token fills only the slots the first pass left null.
 */
package com.miterix.domain.utils

import java.util.regex.Pattern

/*
 * @description: 字符串处理工具
 */
object OperationStringUtils {
    /**
     * 从主页的固定id字符串获取数据：
     * [0] 为 [] 中的内容，[1] 为 {} 中的内容，[2] 为按空格分割后的最后一段
     */
    fun getFixedData(FixedId: String): Array<String?> {
        val data = arrayOfNulls<String>(3)
        // Non-greedy groups take the first bracketed text, so "[a]{b} c" gives "a" and "b".
        val pattern1 = Pattern.compile("\\[(.*?)]")
        val pattern2 = Pattern.compile("\\{(.*?)\\}")
        val matcher1 = pattern1.matcher(FixedId)
        if (matcher1.find()) {
            data[0] = matcher1.group(1)
        }
        val matcher2 = pattern2.matcher(FixedId)
        if (matcher2.find()) {
            data[1] = matcher2.group(1)
        }

        // Splitting "[a]{b} c" yields "c" for slot 2. Trailing empty pieces are dropped, so a
        // string with no space yields itself.
        val arr: List<String> = FixedId.split(" ".toRegex())
        val arrTemp = arr.dropLastWhile { it.isEmpty() }.toTypedArray()
        if (arrTemp.size > 1) {
            data[2] = arrTemp[arrTemp.size - 1]
        } else if (arrTemp.isNotEmpty()) {
            data[2] = arrTemp[0]
        }

        if (data[0] == null || data[1] == null) {
            val arrR = FixedId.split(" ")
            if (arrR.isNotEmpty()) {
                val first: String = arrR[0]
                val p1 = Pattern.compile("\\[(.*?)]")
                val p2 = Pattern.compile("\\{(.*?)\\}")
                val m1 = p1.matcher(first)
                if (m1.find() && data[0] == null) {
                    data[0] = m1.group(1)
                }
                val m2 = p2.matcher(first)
                if (m2.find() && data[1] == null) {
                    data[1] = m2.group(1)
                }
            }
        }
        // Slots whose pattern never matches stay null, and an empty input leaves all three null.
        return data
    }
}
