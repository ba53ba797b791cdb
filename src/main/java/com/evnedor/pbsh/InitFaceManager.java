/*
 * Singleton that runs a two-step start-up and then drives face-verification sessions through
 * BPaaSApi. startInitialize runs a status query on a single background thread, and each result is
 * posted to a main-looper MessageHandler. On success the handler calls initBPaaS, and once that
 * succeeds it calls startFaceService, so listener calls made through the handler run on the main
 * thread. The public actions share the session id held in mSessionId. initData must run before
 * anything else, because it creates the executor, the maps and the SDK handle the other methods
 * use.
 */
package com.evnedor.pbsh;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.iot.bpaas.api.BPaaSApi;
import com.evnedor.pbsh.bean.CommonResult;
import com.evnedor.pbsh.bean.StatusInfoBean;
import com.evnedor.pbsh.bean.ZFBFaceResult;
import com.evnedor.pbsh.bean.ZFBScanFaceResult;
import com.evnedor.pbsh.listener.OnInitResultCallBack;
import com.evnedor.pbsh.listener.OnPrintLogCallBack;
import com.evnedor.pbsh.listener.OnScanFaceResultCallBack;
import com.evnedor.pbsh.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.ResultParser;

public class InitFaceManager {

    /**
     * 默认日志标签
     */
    private static final String TAG = "ZFB_INIT";

    /*初始化相关参数 默认值*/
    private String host = "https://service.example:8030";
    /**
     * Holds the session id returned by startBPaaSService. Null means no face service is running,
     * and every action checks it before calling the SDK.
     */
    private String mSessionId;
    /**
     * getInfo sends cid and appSign as query parameters.
     */
    private String cid = "22";
    String appSign = "YOUR_APP_SIGN";
    /**
     * Camera configuration that is forwarded to the face service only when it has more than five
     * keys; see startFaceService.
     */
    private JSONObject zolozConfig;
    OnInitResultCallBack onInitResultCallBack;
    private WeakReference<Context> context;
    /**
     * Holds appId, authAppId and appVersion, split from the id passed to initData; see
     * initSdkInfo.
     */
    Map<String, String> sdkInfoMap;
    private static InitFaceManager instance;
    /**
     * Request body reused by every stopVerify call; initData creates a new one each time.
     */
    private Map<String, Object> stopVerifyMap;



    /**
     * 打印信息接口
     *
     */
    private OnPrintLogCallBack onPrintLogCallBack;
    /**
     * 初始化状态
     */
    int initializeStatus = -100;
    /**
     * Records which check the last action started: 0 for a plain face scan, 1 for a person-card
     * comparison, 3 for a name and id-number 1:1 check. It is copied into each successful
     * ZFBFaceResult, and when it is 1, resumeAction stops verification first.
     */
    private int typeAction = 0;
    /**
     * Per-step cache keyed "keyInfoStatus" and "keyInitBPaasApi". initData replaces it with an
     * empty map, which forces the status query to run again.
     */
    Map<String, Object> initResultMap;
    /**
     * Bound to the main looper, so messages posted from the executor thread are handled on the UI
     * thread.
     */
    private final Handler mHandler = new MessageHandler(this, Looper.getMainLooper());
    /**
     * 刷脸结果回调
     */
    OnScanFaceResultCallBack onScanFaceResultCallBack;
    private BPaaSApi bPaaSApi;
    private ExecutorService executorService;

    /**
     * Private, so instances come only from getInstance.
     */
    private InitFaceManager() {
    }

    /**
     * Replaces all per-run state. Shutting down the previous executor lets a status query already
     * queued there finish, but it accepts no new tasks. The new single-thread executor runs
     * queries one at a time, in order.
     */
    public InitFaceManager initData(WeakReference<Context> context, String authAppId) {
        this.context = context;
        if (this.executorService != null) {
            this.executorService.shutdown();
        }
        this.executorService = Executors.newSingleThreadExecutor();
        this.sdkInfoMap = initSdkInfo(authAppId);
        this.zolozConfig = Utils.getZolozConfig();
        this.stopVerifyMap = new StopVerifyParams();
        this.bPaaSApi = BPaaSApi.getInstance();
        this.initResultMap = new HashMap<>();
        return this;
    }

    /**
     * 获取对象
     * @return
     */
    public static synchronized InitFaceManager getInstance() {
        // Creation is lazy inside a synchronized method, so concurrent first calls still share one
        // instance.
        if (null == instance) {
            instance = new InitFaceManager();
        }

        return instance;
    }

    /**
     * 设置 host cid 用来初始化 请求 接口
     * @param host
     * @param cid
     * @return
     */
    public InitFaceManager setHostAndCid(String host, String cid) {
        // The queued query reads host and cid when it runs, so a change made before it starts
        // still takes effect.
        this.host = host;
        this.cid = cid;
        return this;
    }


    /**
     * 设置 签名 用来初始化 请求 接口
     * @param appSign
     * @return
     */
    public InitFaceManager setAppSign(String appSign) {
        this.appSign = appSign;
        return this;
    }


    /**
     * 设置zolozConfig 配置
     * @param zolozConfig json 中传入
     * @return
     */
    public InitFaceManager setZolozConfig(JSONObject zolozConfig) {
        this.zolozConfig = zolozConfig;
        return this;
    }


    /**
     * 开始初始化
     * @return
     */
    public InitFaceManager startInitialize() {
        this.printLog("开始初始化");
        // Marks start-up as in progress; MessageHandler later sets it to 1 or -1.
        this.initializeStatus = 0;
        // If an earlier run cached a status answer, the HTTP query is skipped and message 0 goes
        // straight to the BPaaSApi step.
        if (this.initResultMap.containsKey("keyInfoStatus")) {
            this.sendHandlerMessage(0, null);
            return this;
        } else {
            // The network call must stay off the main thread, so it runs on the single-thread
            // executor.
            this.executorService.execute(() -> getInfo(InitFaceManager.this.host, InitFaceManager.this.cid));

            return this;
        }
    }

    /**
     * 检查 请求地址 设置是否正确
     * @param host 地址
     * @param cid cid
     */
    private void getInfo(String host, String cid) {

        try {
            String params = "cid=" + cid + "&sign=" + this.appSign;
            String data = HttpClient.get(host + "/company/select", params);
            this.printLog("查询状态==》  =>" + data);
            StatusInfoBean statusInfoBean = ResultParser.parseStatusInfo(data);
            // Only a body code of 200 with non-null data reaches the status check. Any other code
            // is reported with the server's own code and message.
            if (statusInfoBean.getCode() == 200) {
                if (statusInfoBean.getData() != null) {
                    int status = statusInfoBean.getData().getStatus();
                    String msg;
                    switch (status) {
                        case 0:
                            // Status 0 is the only success. The bean is cached so later starts
                            // skip this query, and message 0 moves on to initBPaaS. Statuses 1, 2
                            // and any other value end start-up as an init error, with the status
                            // as its code.
                            this.initResultMap.put("keyInfoStatus", statusInfoBean);
                            this.sendHandlerMessage(0, null);
                            break;
                        case 1:
                            msg = "禁用使用";
                            this.sendInitErrorHandlerMessage(status, msg, statusInfoBean.getData(), "keyInfoStatus");
                            break;
                        case 2:
                            msg = "签名过期";
                            this.sendInitErrorHandlerMessage(status, msg, statusInfoBean.getData(), "keyInfoStatus");
                            break;
                        default:
                            this.sendInitErrorHandlerMessage(status, "未知错误", statusInfoBean.getData(), "keyInfoStatus");
                    }
                } else {
                    // Reported with code -1 and an empty string as the payload.
                    this.sendInitErrorHandlerMessage(-1, "数据为空", "", "keyInfoStatus");
                }
            } else {
                this.sendInitErrorHandlerMessage(statusInfoBean.getCode(), statusInfoBean.getMsg(), statusInfoBean, "keyInfoStatus");
            }
        } catch (Exception e) {
            // Any failure in the request or the parsing, including a null bean, ends as code 500.
            // The error uses the exception message when there is one, otherwise a fixed fallback
            // text.
            String msg = Optional.ofNullable(e.getMessage()).orElse("请求出错了");
            this.sendInitErrorHandlerMessage(500, msg, msg, "keyInfoStatus");
            e.printStackTrace();
        }

    }

    /**
     * 初始化
     * @param appId
     * @param appVersion
     */
    final void initBPaaS(String appId, String appVersion) {
        // If an earlier run recorded the SDK init, the init is skipped and the success message 1
        // is posted directly.
        if (this.initResultMap.containsKey("keyInitBPaasApi")) {
            this.sendHandlerMessage(1, null);
        } else {
            Bundle extras = new Bundle();
            extras.putLong("timeout", 20000L);
            extras.putLong("__bpaas_ipc_timeout__", -1L);
            // The result comes back asynchronously through InitApiCallback, which is given this
            // manager.
            this.bPaaSApi.init((Context) this.context.get(), appId, "*", extras, new InitApiCallback(this));
        }

    }

    /**
     * 打印日志
     * @param content 数据
     */
    final void printLog(String content) {

        // Always written to logcat. The optional listener is called on whichever thread logs,
        // which includes the executor thread during getInfo.
        Log.d(TAG, content);
        if (this.onPrintLogCallBack != null) {
            this.onPrintLogCallBack.printLog(content);
        }

    }

    final void sendFaceErrorHandlerMessage(String code, String msg, Object obj) {
        this.sendHandleError(code, msg, obj, "keyFace", -2);
    }

    /**
     * Wraps the error in a CommonResult whose type names the failing stage. what is -1 for
     * start-up errors and -2 for face errors, matching MessageHandler's cases.
     */
    private void sendHandleError(String code, String msg, Object obj, String type, int what) {
        CommonResult commonResult = new CommonResult(code, msg, type, obj);
        Message message = this.mHandler.obtainMessage(what, commonResult);
        this.mHandler.sendMessage(message);
    }
    /**
     * 信息发送
     * @param type 消息类型
     * @param obj 数据
     */
    final void sendHandlerMessage(int type, Object obj) {

        // type becomes msg.what. MessageHandler ignores any code other than -2, -1, 0, 1 and 3.
        Message message = this.mHandler.obtainMessage(type, obj);
        this.mHandler.sendMessage(message);

    }

    /**
     * 信息发送 错误
     * @param type 失败类型
     * @param msg 失败信息
     * @param obj 数据
     * @param syType 错误级别key
     */
    final void sendInitErrorHandlerMessage(int type, String msg, Object obj, String syType) {

        // The numeric status becomes the string code; for example, status 2 becomes code "2".
        this.sendHandleError(String.valueOf(type), msg, obj, syType, -1);

    }
    /**
     * 启动刷脸服务
     */
    final void startFaceService(HashMap<String, Object> requestData) {
            // Builds the extras that open a session: mode value 3, trade GOVERNMENT, need1v1
            // false, and the merchant id taken from sdkInfoMap.
            Bundle extras = new Bundle();
            extras.putInt("mode", 3);
            extras.putString("trade", "GOVERNMENT");
            extras.putBoolean("need1v1", false);
            extras.putString("merchantAppId", this.sdkInfoMap.get("authAppId"));
            extras.putLong("__bpaas_ipc_timeout__", -1L);
            // JSONObject.length counts keys, so a config with five keys or fewer is left out, and
            // only a log line records that it was skipped.
            if (this.zolozConfig.length() > 5) {
                extras.putString("zolozConfig", this.zolozConfig.toString());
            } else {
                this.printLog("忽略相机参数");
            }

            // Stored straight from the return value. If it is null, the next startAction reports
            // that the service failed to start.
            this.mSessionId = this.bPaaSApi.startBPaaSService(this.sdkInfoMap.get("appId"), "BPaasVerifyID", extras, new StartServiceCallback(this));

    }

    /**
     * 人证比对
     * @param certName
     * @param certNo
     * @param certPhotoBase64Str
     */
    public void comparisonPersonCard(String certName, String certNo, String certPhotoBase64Str) {

        // Set before the request, so a successful result is tagged as a person-card comparison and
        // resumeAction knows to stop verification first.
        this.typeAction = 1;
        PersonCardParams requestData = new PersonCardParams(certName, certNo, certPhotoBase64Str);
        // Opens a session on demand when none exists; startAction then reports an error if that
        // still left no id.
        if (this.mSessionId == null) {
            this.startFaceService(requestData);
        }

        this.startAction(requestData);

    }

    /**
     * 人脸比对 开始进入刷脸流程
     */
    public void startAction(HashMap<String, Object> requestData) {
        // With no session, start-up state is reset to -100, and the failure goes out as face error
        // code "-1".
        if (this.mSessionId == null) {
            this.initializeStatus = -100;
            this.sendFaceErrorHandlerMessage("-1", "刷脸服务未能启动", "");
        } else {
            BPaaSApi.getInstance().invoke(this.sdkInfoMap.get("appId"), "BPaasVerifyID", requestData, this.mSessionId, new ErrorCodeCallback(this));
        }

    }

    /**
     * 开始进入刷脸流程
     */
    public void startFaceDetect() {


        // 0 marks a plain face scan, with no identity data in the request.
        this.typeAction = 0;
        ScanFaceParams requestData = new ScanFaceParams();
        if (this.mSessionId == null) {
            this.startFaceService(requestData);
        }
        this.startAction(requestData);
    }



    /**
     * 人证比对流程
     * @param name
     * @param idCard
     */
    public void startNamePersonCard(String name, String idCard) {

        // 3 marks a 1:1 check against the given name and id number; no photo is sent.
        this.typeAction = 3;
        ScanFace1v1Params requestData = new ScanFace1v1Params(name, idCard);
        if (this.mSessionId == null) {
            this.startFaceService(requestData);
        }

        this.startAction(requestData);

    }




    public void stopFaceService() {
        this.printLog("停止刷脸服务");
        BPaaSApi.getInstance().stopBPaaSService(this.sdkInfoMap.get("appId"), "BPaasVerifyID", new Bundle(), this.mSessionId, new StopServiceCallback(this));
        // Clearing the id after the stop request means the next action opens a fresh session
        // through startFaceService.
        this.mSessionId = null;
    }



    /**
     * 恢复刷脸
     */
    public void resumeAction() {

        if (this.mSessionId == null) {
            return;
        } else {
            // A person-card comparison is stopped before resuming.
            if (this.typeAction == 1) {
                this.stopVerify();
            }

            // The invoke runs 500 ms later on the main looper, after any stopVerify request above
            // has been sent. mSessionId is read when the delayed task runs, not when it is posted.
            ResumeActionMap requestData = new ResumeActionMap();
            (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                InitFaceManager.this.printLog("调用恢复 延迟500ms");
                BPaaSApi.getInstance().invoke(InitFaceManager.this.sdkInfoMap.get("appId"), "BPaasVerifyID", requestData, InitFaceManager.this.mSessionId, new NoOpCallback());
            }, 500L);
        }
    }

    /**
     * Stops the verification process.
     */
    public void stopVerify() {
        // Does nothing without a session; otherwise sends the shared stopVerify map through the
        // running session.
        if (this.mSessionId == null) {
            return;
        } else {
            BPaaSApi.getInstance().invoke(this.sdkInfoMap.get("appId"), "BPaasVerifyID", this.stopVerifyMap, this.mSessionId, new StopVerifyCallback(this));
        }
    }


    /**
     * 传入要拆分的字符串  拆分成 authAppId appId
     *
     * @param authAppId
     * @return
     */
    public Map<String, String> initSdkInfo(String authAppId) {
        String appVersion = "+YOUR_AUTH_APP_ID+1.0.0.0";
        authAppId += appVersion;
        String[] split = authAppId.split("\\+");
        return Map.of("appId", split[0], "authAppId", split[1], "appVersion", split[2]);
    }

    /**
     * 返回初始化状态
     * <p>
     * -100 未开始初始化
     * 1  初始化完成
     * -1 初始化有错误
     * 0 正在初始化中
     */
    public int getInitializeStatus() {
        // Set to 0 by startInitialize, to 1 and -1 by MessageHandler, and to -100 by startAction
        // when no session exists.
        return initializeStatus;
    }


    public void setOnInitResultCallBack(OnInitResultCallBack onInitResultCallBack) {
        this.onInitResultCallBack = onInitResultCallBack;
    }


    public void setOnPrintLogCallBack(OnPrintLogCallBack onPrintLogCallBack) {
        this.onPrintLogCallBack = onPrintLogCallBack;
    }

    public void setOnScanFaceResultCallBack(OnScanFaceResultCallBack onScanFaceResultCallBack) {
        this.onScanFaceResultCallBack = onScanFaceResultCallBack;
    }

    public String getAppSign() {
        return appSign;
    }

    public String getHost() {
        return host;
    }

    public String getCid() {
        return cid;
    }

    /**
     * 解析扫脸结果
     *
     */
    final void disposeFaceResult(String resultJson) {

        try {
            ZFBScanFaceResult scanFaceResult = ResultParser.parseScanFaceResult(resultJson);
            // Only code 1000 counts as success. authCode comes from the nested ext-info JSON, and
            // typeAction tags which action produced the result.
            if (scanFaceResult.getCode() == 1000) {
                ZFBScanFaceResult.ExtInfoBean extInfo = ResultParser.parseExtInfo(scanFaceResult.getExtInfo());
                this.sendHandlerMessage(3, new ZFBFaceResult(scanFaceResult.getAlipayUid(), scanFaceResult.getFtoken(), extInfo.getAuthCode(), scanFaceResult.getAvatarBase64(), this.typeAction));
            } else {
                String msg;
                // A switch on a null subCode throws NullPointerException, and the catch below
                // turns that into a "500" face error.
                String subCode = scanFaceResult.getSubCode();
                byte what;
                // The mapping has two steps. A known sub-code picks an index, and the index picks
                // a Chinese prefix placed before the original sub-message; unknown codes keep the
                // sub-message unchanged. For example, Z1005 with sub-message "m" becomes the retry
                // hint followed by ",m".
                switch (subCode) {
                    case "Z6002":
                        what = 0;
                        break;
                    case "Z6100":
                        what = 1;
                        break;
                    case "Z1064":
                        what = 2;
                        break;
                    case "Z1005":
                        what = 3;
                        break;
                    case "Z1031":
                        what = 4;
                        break;
                    case "Z6133":
                        what = 5;
                        break;
                    case "Z1208":
                        what = 6;
                        break;
                    default:
                        what = -1;
                }

                msg = scanFaceResult.getSubMessage();
                switch (what) {
                    case 0:
                        scanFaceResult.setSubMessage("请按界面提示完成【支付宝】手机号校验," + msg);
                        break;
                    case 1:
                        scanFaceResult.setSubMessage("支付宝未实名认证," + msg);
                        break;
                    case 2:
                        scanFaceResult.setSubMessage("刷脸时请勿触碰屏幕," + msg);
                        break;
                    case 3:
                        scanFaceResult.setSubMessage("没有认出你，请再试一次," + msg);
                        break;
                    case 4:
                        scanFaceResult.setSubMessage("摄像头异常，请重启设备后再试," + msg);
                        break;
                    case 5:
                        scanFaceResult.setSubMessage("识别失败，" + msg);
                        break;
                    case 6:
                        scanFaceResult.setSubMessage("抱歉，无法认出你，请检查摄像头配置," + msg);
                        break;
                    default:
                        break;
                }

                // The log line shows the original message, while the error carries the rewritten
                // message together with the whole parsed result.
                this.printLog("刷脸未成功:" + subCode + "，" + msg);
                this.sendFaceErrorHandlerMessage(subCode, scanFaceResult.getSubMessage(), scanFaceResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error text includes both the raw JSON and the exception message.
            this.sendFaceErrorHandlerMessage("500", "刷脸失败:" + resultJson + "|" + e.getMessage(), "");
        }

    }


}
