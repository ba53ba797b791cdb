/*
 * Converts between Chinese ethnic-group names and their numeric codes: 1 to 56 for the listed
 * groups, 97 for undetermined and 98 for naturalized. The companion builds two lookup maps once,
 * one per direction, and the two directions handle unmatched input differently.
 */
package com.miterix.data.audit.realname.renzixing.model

/**
 * 民族名称与编号的关系；未定族称人口：97；入籍：98；
 */
enum class EthnicType(val code: Int, val desc: String) {
    HAN(1, "汉族"),
    MONGOL(2, "蒙古族"),
    HUI(3, "回族"),
    TIBETAN(4, "藏族"),
    UYGHUR(5, "维吾尔族"),
    MIAO(6, "苗族"),
    YI(7, "彝族"),
    ZHUANG(8, "壮族"),
    BUYI(9, "布依族"),
    KOREAN(10, "朝鲜族"),
    MANCHU(11, "满族"),
    DONG(12, "侗族"),
    YAO(13, "瑶族"),
    BAI(14, "白族"),
    TUJIA(15, "土家族"),
    HANI(16, "哈尼族"),
    KAZAKH(17, "哈萨克族"),
    DAI(18, "傣族"),
    LI(19, "黎族"),
    LISU(20, "傈僳族"),
    WA(21, "佤族"),
    SHE(22, "畲族"),
    GAOSHAN(23, "高山族"),
    LAHU(24, "拉祜族"),
    SHUI(25, "水族"),
    DONGXIANG(26, "东乡族"),
    NAXI(27, "纳西族"),
    JINGPO(28, "景颇族"),
    KIRGIZ(29, "柯尔克孜族"),
    TU(30, "土族"),
    DAUR(31, "达斡尔族"),
    MULAO(32, "仫佬族"),
    QIANG(33, "羌族"),
    BLANG(34, "布朗族"),
    SALAR(35, "撒拉族"),
    MAONAN(36, "毛南族"),
    GELA0(37, "仡佬族"),
    XIBE(38, "锡伯族"),
    ACHANG(39, "阿昌族"),
    PUMI(40, "普米族"),
    TAJIK(41, "塔吉克族"),
    NU(42, "怒族"),
    UZBEK(43, "乌孜别克族"),
    RUSSIAN(44, "俄罗斯族"),
    EVENKI(45, "鄂温克族"),
    DEANG(46, "德昂族"),
    BONAN(47, "保安族"),
    YUGUR(48, "裕固族"),
    JING(49, "京族"),
    TATAR(50, "塔塔尔族"),
    DERUNG(51, "独龙族"),
    OROQEN(52, "鄂伦春族"),
    HEZHEN(53, "赫哲族"),
    MONBA(54, "门巴族"),
    LOBA(55, "珞巴族"),
    JINO(56, "基诺族"),
    UNKNOWN(97, "未定族称人口"),
    NATURALIZED(98, "入籍");

    companion object {
        /**
         * The map is keyed by the full desc, so a name is found only on an exact match that
         * includes the 族 suffix.
         */
        private val nameMap = entries.associateBy { it.desc }
        private val codeMap = entries.associateBy { it.code }

        fun getCodeByName(name: String?): Int {
            if(name.isNullOrBlank()){
                return UNKNOWN.code
            }
            // Null, blank and unmatched names all return 97, so 97 can mean a real undetermined
            // group or a failed lookup.
            return nameMap[name]?.code ?: UNKNOWN.code
        }

        fun getNameByCode(code: Int?): String? {
            if(code == null){
                return null
            }
            // Unlike getCodeByName, an unmatched code such as 57 gives null instead of a fallback.
            return codeMap[code]?.desc
        }
    }
}
