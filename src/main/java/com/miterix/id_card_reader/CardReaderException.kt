package com.miterix.id_card_reader

/**
 * 身份证读取失败异常
 */
class CardReaderException(msg: String) : Exception(msg)
