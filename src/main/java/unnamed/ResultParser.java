/*
 * Turns JSON text into result beans: the extra info of a face scan, a status response with an
 * optional data block, and the face scan result itself. Each method parses its own string on its
 * own and shares no state. Missing optional fields fall back to empty strings, zero or false.
 */
package unnamed;

import com.evnedor.pbsh.bean.StatusInfoBean;
import com.evnedor.pbsh.bean.ZFBScanFaceResult;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultParser {

    /**
     * Absent keys give empty strings, so this throws only when the text is not a JSON object.
     */
    public static ZFBScanFaceResult.ExtInfoBean parseExtInfo(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);
        ZFBScanFaceResult.ExtInfoBean eib = new ZFBScanFaceResult.ExtInfoBean();
        eib.setAuthCode(jsonObject.optString("authCode", ""));
        eib.setCheckWay(jsonObject.optString("checkWay", ""));
        eib.setResultFromRemote(jsonObject.optString("resultFromRemote", ""));
        return eib;
    }

    public static StatusInfoBean parseStatusInfo(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);
        StatusInfoBean statusInfoBean = new StatusInfoBean();
        // Unlike every other field here, msg and code are required, and getString and getInt throw
        // JSONException when either is missing.
        statusInfoBean.setMsg(jsonObject.getString("msg"));
        statusInfoBean.setCode(jsonObject.getInt("code"));
        // When data is absent or JSON null, setData is never called.
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // Throws if data is present but not an object, for example a plain string.
            JSONObject dataObject = jsonObject.getJSONObject("data");
            StatusInfoBean.StatusInfoData statusInfoData = new StatusInfoBean.StatusInfoData();
            statusInfoData.setUnitType(dataObject.optString("unitType", ""));
            statusInfoData.setValidityTime(dataObject.optString("validityTime", ""));
            statusInfoData.setCreateTime(dataObject.optString("createTime", ""));
            statusInfoData.setCompanyName(dataObject.optString("companyName", ""));
            statusInfoData.setSign(dataObject.optString("sign", ""));
            // Numeric fields default to 0, and optLong also accepts numeric strings, so "5" gives
            // 5.
            statusInfoData.setLimiting(dataObject.optLong("limiting", 0L));
            statusInfoData.setCid(dataObject.optLong("cid", 0L));
            statusInfoData.setStatus(dataObject.optInt("status", 0));
            statusInfoBean.setData(statusInfoData);
        }
        return statusInfoBean;
    }

    public static ZFBScanFaceResult parseScanFaceResult(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);
        ZFBScanFaceResult scanFaceResult = new ZFBScanFaceResult();
        scanFaceResult.setAlipayUid(jsonObject.optString("alipayUid", ""));
        scanFaceResult.setAvatarBase64(jsonObject.optString("avatarBase64", ""));
        // An absent code reads as 0, the same as an explicit 0.
        scanFaceResult.setCode(jsonObject.optInt("code", 0));
        scanFaceResult.setFtoken(jsonObject.optString("ftoken", ""));
        scanFaceResult.setIsvResult(jsonObject.optBoolean("isvResult", false));
        scanFaceResult.setSubCode(jsonObject.optString("subCode", ""));
        scanFaceResult.setSubMessage(jsonObject.optString("subMessage", ""));
        // extInfo stays raw text for parseExtInfo; a nested object comes back as its JSON text.
        scanFaceResult.setExtInfo(jsonObject.optString("extInfo", ""));
        return scanFaceResult;
    }
}
