/*
 * Groups configuration name strings: each nested object holds a SECTION name plus the key names
 * used under it. All values are const strings, which are inlined where they are used, so callers
 * compiled separately must be rebuilt to see a changed value. Case differs between entries: the
 * YiTu SECTION is lowercase "yitu" while most sections are capitalized, so any case-sensitive
 * comparison must keep them exactly as written. A key is only unique inside its section, since
 * Main.IS_QRCODE and MinConfig.IS_QRCODE carry the same "IsQrcode" text.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

/**
 * 配置信息常量
 */
object ConfigConst {

    object Center {
        const val SECTION = "Center"
        const val PASSWORD = "Password"
        const val ADDRESS = "Address"
        const val USERNAME = "Username"
    }

    object Server {
        const val SECTION = "Server"
        const val API_URL = "APIURL"
        const val BILL_SERVER = "BillServer"
        const val BILL_PORT = "BillPort"
        const val REAL_SERVER = "RealServer"
        const val REAL_PORT = "RealPort"
    }

    object Company {
        const val SECTION = "Company"
        const val KEY = "Key"
        const val ID = "Id"
        const val TOKEN = "Token"
    }

    /**
     * Main holds the largest key set; a few keys, such as facetimes and similarity, are lowercase
     * while the rest are PascalCase.
     */
    object Main {
        const val SECTION = "Main"
        const val ENABLE_PAY = "EnablePay"
        const val ENABLE_SUMMER = "EnableSummer"
        const val ENABLE_DETECT_FACE = "EnableDetectFace"
        const val ENABLE_SAVE_PHOTO = "EnableSavePhoto"
        const val ENABLE_SAVE_LOG = "EnableSaveLog"
        const val ENABLE_FORM = "EnableForm"
        const val ENABLE_VIP = "EnableVIP"
        const val ENABLE_ID_CARD_DEVICE = "EnableIDCardDevice"
        const val ENABLE_FP_DEVICE_FORM = "EnableFPDeviceForm"
        const val ENABLE_ID_CARD_FORM = "EnableIDCardForm"
        const val ENABLE_FP_DEVICE = "EnableFPDevice"
        const val ENABLE_NFC_CARD_DEVICE = "EnableNFCCardDevice"
        const val REAL_TYPE = "RealType"
        const val EXIT_PWD = "ExitPwd" // 退出密码
        const val EID_CARD_TYPE = "EIDCardType"
        /**
         * ID_CARD_FACE_TIMES and FACE_TIMES differ only by the "IDCard" prefix, and both keep the
         * lowercase "facetimes".
         */
        const val ID_CARD_FACE_TIMES = "IDCardfacetimes"
        const val FACE_TIMES = "facetimes"
        const val SIMILARITY = "similarity"
        const val CLOSE_ACTIVE_WINDOW = "CloseActiveWindow"
        const val BILL_TYPE = "BillType"
        const val VIP_PASSWORD = "VIPPassword"
        const val PAY_IMAGE_XY = "PayImageXY"
        const val IS_QRCODE = "IsQrcode"
        const val NUMBER_NAME_STR = "NumberNameStr"
        const val NUMBER_ID_STR = "NumberIdStr"
    }

    object MinConfig {
        const val SECTION = "MinConfig"
        const val CONFIRM = "Confirm"
        const val IS_EID = "IsEid"
        const val IS_FACE = "IsFace" // 是否人脸识别
        const val IS_DYNAMIC = "IsDynamic"
        const val IS_QRCODE = "IsQrcode"
        const val QR_CODE_URL = "QrCodeUrl"
        const val AUTO_UPDATER_URL = "AutoUpdaterUrl" // 自动更新地址
        const val QR_CODE_TIME = "QrCodeTime"
    }

    object YiTu {
        const val SECTION = "yitu"
        const val AVAILABLE_CAMERA = "Available_Camera"
        const val CAMERA_ID = "Camera_ID"
        const val UPLOAD_URL = "UploadUrl?"
        const val UPLOAD = "Upload?"
        const val MODE_NUMBER = "ModeNumber"
    }

    object Service {
        const val SECTION = "service"
        const val PHONE = "phone"
    }

    object Cafe {
        const val SECTION = "Cafe"
        const val VERIFY_INTERVAL_V3 = "VerifyInterval_v3"
    }

    object WeChatConfig {
        /**
         * The section name mixes case as "WeChatconfig", and a case-sensitive lookup has to match
         * it as written.
         */
        const val SECTION = "WeChatconfig"
        const val ADD_MONEY = "AddMoney"
        const val IS_AD = "IsAd"
        const val IS_SEAT = "IsSeat"
        const val IS_ACTIVE_MEMBER_VERIFY_FACE = "IsActiveMemberVerifyFace"
        const val REG_AGE = "RegAge"
        const val POSITION = "Position"
        const val IS_MOBILE = "IsMobile"
        /**
         * This key starts with a lowercase "is", whereas IS_ACTIVE_MEMBER_VERIFY_FACE starts with
         * "Is", so the two are distinct strings.
         */
        const val IS_MACHINE_ACTIVE_MEMBER_VERIFY_FACE = "isMachineActiveMemberVerifyFace"
    }

    object Image {
        const val SECTION = "Image"
        const val IMAGE_1 = "Image1"
        const val IMAGE_2 = "Image2"
        const val IMAGE_3 = "Image3"
    }

    object Ad {
        const val SECTION = "ad"
        const val SUCCESS_PAGE = "successpage"
        const val UNBIND_PAGE = "unbindpage"
        const val HOMEPAGE = "homepage"
    }
    /**
     * Its key uses snake_case, unlike the PascalCase keys in most other sections.
     */
    object QR {
        const val SECTION = "QR"
        const val CODE_WAY = "code_way"
    }
}
