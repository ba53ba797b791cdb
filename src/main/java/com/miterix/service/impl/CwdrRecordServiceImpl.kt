/*
 * Implements CwdrRecordService by forwarding each call to CwdrRepository, building request objects
 * where the interface passes plain values. Most methods pass their arguments straight through and
 * return nothing. totalAllCount reads the current real-name session from GlobalSession when it is
 * called and turns the open-card certification mode into a type code. totalAllCount and
 * changeOrderStatus unwrap the repository result with getOrNull, so a failed call reaches the
 * caller as null rather than as an exception. The class holds no state besides the repository, so
 * calls need no particular order.
 */
package com.miterix.service.impl

import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.enums.ActiveTypeEnum
import com.miterix.domain.cwdr.enums.DyActiveSucEnum
import com.miterix.domain.cwdr.enums.StatusEnum
import com.miterix.domain.cwdr.model.req.CwdrNoCardResultReq
import com.miterix.domain.cwdr.model.req.DyActiveSucReq
import com.miterix.domain.cwdr.model.req.TotalAllCountReq
import com.miterix.feature.realname.session.OnlineCertSubType
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.service.CwdrRecordService
import com.miterix.ui_base.session.GlobalSession

import javax.inject.Inject
import javax.inject.Singleton

/**
 * A single injected instance is shared; it keeps only the repository reference.
 */
@Singleton
class CwdrRecordServiceImpl @Inject constructor(
    private val cwdrRepository: CwdrRepository,
):CwdrRecordService {
    /**
     * Nothing the repository returns is passed back to the caller.
     */
    override suspend fun uploadNoCertPayResult(cwdrNoCardResultReq: CwdrNoCardResultReq) {
        cwdrRepository.uploadNoCardResult(cwdrNoCardResultReq)
    }

    override suspend fun uploadScreenTimes(screenType: String) {
        cwdrRepository.uploadScreenTimes(screenType)
    }

    override suspend fun updateVersionToServer() {
        cwdrRepository.updateVersionToServer()
    }

    /**
     * Sends the status enum's name together with a type code from the session mode; for example,
     * mode OCR with StatusEnum X gives status "X" and type ActiveTypeEnum.ocr_mode.value.
     */
    override suspend fun totalAllCount(statusEnum: StatusEnum): String? {
        val req= TotalAllCountReq(
            status = statusEnum.name,
            type = when(GlobalSession.realNameSessionStore.current.openCardCertMode){
                OpenCardCertMode.FACE->{
                    ActiveTypeEnum.wuz_face.value
                }
                OpenCardCertMode.OCR->{
                    ActiveTypeEnum.ocr_mode.value
                }
                OpenCardCertMode.ONLINE_CERT->{
                    // onlineCertInfo may be null; a null subType, like any subType not listed,
                    // falls through to the else branch and uses wangz_szt.
                    when(GlobalSession.realNameSessionStore.current.onlineCertInfo?.subType){
                        OnlineCertSubType.SU_ZHENG_TONG->{
                            ActiveTypeEnum.wangz_szt.value
                        }
                        OnlineCertSubType.JIN_LING_NET_CERT->{
                            ActiveTypeEnum.wangz_jl.value
                        }
                        OnlineCertSubType.SU_ZHENG_TONG_YANGZHOU->{
                            ActiveTypeEnum.wangz_szt_yz.value
                        }
                        OnlineCertSubType.ALA_POLICE_NINGBO_ID_CODE->{
                            ActiveTypeEnum.wangz_aljc_nb.value
                        }
                        OnlineCertSubType.E_WANG_TONG->{
                            ActiveTypeEnum.wangz_ewt.value
                        }
                        OnlineCertSubType.HANGZHOU_CITIZEN_CODE->{
                            ActiveTypeEnum.wangz_hz.value
                        }
                        OnlineCertSubType.SUI_SHEN_CODE->{
                            ActiveTypeEnum.wangz_sh_ssm.value
                        }
                        else->{
                            ActiveTypeEnum.wangz_szt.value
                        }
                    }
                }
                OpenCardCertMode.NO_CERT->{
                    ActiveTypeEnum.wuz_manual.value
                }
                OpenCardCertMode.FACE_VERIFY_FOR_BAR->{
                    ActiveTypeEnum.ks_mode.value
                }
                OpenCardCertMode.CAPTURE_FACE_FOR_BAR->{
                    ActiveTypeEnum.bt_manual_mode.value
                }
                // PASSPORT is reported with the same code as OCR.
                OpenCardCertMode.PASSPORT->{
                    ActiveTypeEnum.ocr_mode.value
                }
                OpenCardCertMode.NORMAL->{
                    ActiveTypeEnum.yz.value
                }
                else->{
                    ActiveTypeEnum.yz.value
                }
            }
        )
        // A failed repository result becomes null here instead of an error.
        return cwdrRepository.totalAllCount(req).getOrNull()
    }

    /**
     * The idCard argument is sent in the orderNo field; wzResult carries the enum's name.
     */
    override suspend fun dyActiveSuc(idCard: String, dyActiveSucEnum: DyActiveSucEnum,reason:String) {
        val req= DyActiveSucReq(
            orderNo = idCard,
            wzResult = dyActiveSucEnum.name,
            reason = reason
        )
        // The repository's response is discarded.
        cwdrRepository.dyActiveSuc(req)
    }

    /**
     * The success flag goes out under the name success; a failed result is returned as null.
     */
    override suspend fun changeOrderStatus(orderId: String, errmsg: String?, isSuccess: Boolean): String? {
        return cwdrRepository.changeOrderStatus(
            orderId = orderId,
            errmsg = errmsg,
            success = isSuccess
        ).getOrNull()
    }
}
