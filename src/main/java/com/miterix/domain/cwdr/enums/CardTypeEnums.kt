package com.miterix.domain.cwdr.enums

/**
 * There is no code field here, so only name and ordinal tell the entries apart.
 */
enum class CardTypeEnums {
    MANUAL,//手工
    FACE,//人脸
    ONLINE,//线上
    ID_CARD,//身份证
    OCR,//ocr
    PASSPORT//护照
}
