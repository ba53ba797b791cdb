/*
 * Queries a passport reader service through HTTP GET requests to the endpoints in
 * PassportReaderServerUrls. Every public method catches any exception from the request or its
 * parsing, logs it and returns null. Replies then pass through parseBody, which keeps them only
 * when ret is 0, so callers see the same null for failed calls and rejected replies. getReadResult
 * also turns the reader's raw NFC and OCR data into a PassportResult. The methods share no state
 * and each one is an independent suspend call.
 */
package com.miterix.passport_reader.impl

import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.httpGet
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.hardware.passport.CommonRsp
import com.miterix.domain.hardware.passport.PassportResult
import com.miterix.passport_reader.PassportReaderRepository
import com.miterix.passport_reader.PassportReaderServerUrls
import com.miterix.passport_reader.model.PassportData
import javax.inject.Inject

/**
 * @Desc: 护照读取器请求接口
 */

class PassportReaderRepositoryImpl @Inject constructor() : PassportReaderRepository {

    /**
     * 检查请求结果
     */
    private fun <T : Any> parseBody(body: CommonRsp<T>): CommonRsp<T>? {
        // Only a ret of 0 counts as success. Any other code, such as 1 or -1, logs msg and returns
        // null.
        return if (body.ret == 0) {
            ALog.i("护照读取器请求成功:${body.data.toJson()}")
            body
        } else {
            ALog.i("护照读取器请求失败:${body.msg}")
            null
        }
    }


    /**
     * 设置模式
     */
    override suspend fun setPassportReaderMode(
        manual: Boolean,
    ): CommonRsp<Any>? {
        // The manual flag is the only query parameter. The reply body has no fixed type and is
        // passed on as it is.
        return try {
            parseBody(
                PassportReaderServerUrls.SET_READER_MODE.httpGet<CommonRsp<Any>>(
                    hashMapOf("manual" to manual)
                )
            )
        } catch (e: Exception) {
            ALog.i("护照读取器请求失败:${e.message}")
            null
        }
    }

    /**
     * 手动读取
     */
    override suspend fun readOnce(): CommonRsp<Any>? {
        // Asks the reader to take one reading. The outcome is fetched separately through
        // getReadResult.
        return try {
            parseBody(PassportReaderServerUrls.MANUAL_READ.httpGet<CommonRsp<Any>>())
        } catch (e: Exception) {
            ALog.i("护照读取器请求失败:${e.message}")
            null
        }
    }

    /**
     * 获取读取结果
     */
    override suspend fun getReadResult(): PassportResult? {
        // Returns null when the request throws, ret is not 0 or data is null. Otherwise it always
        // builds a PassportResult.
        return try {
            parseBody(
                PassportReaderServerUrls.GET_READ_RESULT.httpGet<CommonRsp<PassportData>>()
            )?.data?.let { readerInfo ->
                // NFC data takes precedence, OCR data is the fallback
                val nfcInfo = readerInfo.nfc_result
                val ocrInfo = readerInfo.ocr_result
                // takeIf treats a blank NFC value, such as "" or " ", like a missing one and falls
                // back to OCR. The OCR value is used even if it is blank, and "" appears only when
                // both are null. The other fields below follow the same rule.
                val documentNumber =
                    nfcInfo?.doc_number?.takeIf { it.isNotBlank() } ?: ocrInfo?.doc_number ?: ""
                // The NFC name comes from dg11, while nameEN below uses the top-level NFC
                // name; both fall back to the same OCR name.
                val name =
                    nfcInfo?.dg11?.name?.takeIf { it.isNotBlank() } ?: ocrInfo?.name ?: ""
                val cnName = nfcInfo?.name?.takeIf { it.isNotBlank() } ?: ocrInfo?.name ?: ""
                val cncode =
                    nfcInfo?.truncation_name?.takeIf { it.isNotBlank() } ?: ocrInfo?.truncation_name
                    ?: ""
                // Joins the name with truncation_name with no separator, so "AB" and "C" give
                // "ABC". The result becomes nameEN.
                val finalcnName = "$cnName$cncode"
                val pic = nfcInfo?.pic_nfc_face?.takeIf { it.isNotBlank() } ?: ocrInfo?.pic_face ?: ""
                val birthDateFormat =
                    nfcInfo?.birth_DateFormat?.takeIf { it.isNotBlank() } ?: ocrInfo?.birth_DateFormat ?: ""
                val expiredDateFormat =
                    nfcInfo?.expired_DateFormat?.takeIf { it.isNotBlank() } ?: ocrInfo?.expired_DateFormat
                    ?: ""
                val cardType = readerInfo.card_type
                // Any card_type not listed, including null, falls into else and counts as
                // PASSPORT, the same as "TD3".
                val certificateType = when (cardType) {
                    "IDCARD" -> IdType.ID_CARD
                    "TD1_CR", "TD1_CT", "TD1_HC", "TD1_MC", "TD1_TC", "TD1_HC_NC", "TD1_MC_NC", "IDCARD_J" -> IdType.HONGKONG_MACAO_TAIWAN_RESIDENT
                    "TD3_TD1", "TD3" -> IdType.PASSPORT
                    "IDCARD_FI", "IDCARD_FY" -> IdType.OTHER
                    else -> IdType.PASSPORT
                }
                PassportResult(
                    readState = readerInfo.reader_stat,
                    idNo = documentNumber,
                    name = name,
                    nameEN = finalcnName,
                    avatarUrl = pic,
                    birthDateFormat = birthDateFormat,
                    expiredDateFormat = expiredDateFormat,
                    idType = certificateType
                ).also {
                    // The log holds every mapped field, including the document number and face
                    // picture value.
                    ALog.i("护照解析数据:${it.toJson()}")
                }
            }
        } catch (e: Exception) {
            ALog.i("护照读取器请求失败:${e.message}")
            null
        }
    }

    /**
     * 获取状态
     */
    override suspend fun getStatus(): CommonRsp<Any>? {
        // Uses the same request, check and null-on-error pattern as readOnce.
        return try {
            parseBody(PassportReaderServerUrls.GET_STATUS.httpGet<CommonRsp<Any>>())
        } catch (e: Exception) {
            ALog.i("护照读取器请求失败:${e.message}")
            null
        }
    }
}
