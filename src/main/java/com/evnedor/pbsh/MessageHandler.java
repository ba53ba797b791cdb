/*
 * Main-thread dispatcher for InitFaceManager that reads and writes the manager's package-private
 * state directly. Code 0 (status query succeeded) starts the SDK init. Code 1 marks start-up done,
 * opens the face service and notifies the init listener. Code 3 delivers a face success, -1 marks
 * start-up as failed, and -2 reports a face failure. A null listener only skips the call, the log
 * line is still written, and any other code has no effect.
 */
package com.evnedor.pbsh;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evnedor.pbsh.bean.CommonResult;
import com.evnedor.pbsh.bean.ZFBFaceResult;

import java.util.HashMap;

public final class MessageHandler extends Handler {
        /**
         * Strong reference, so the manager stays reachable while messages are queued.
         */
        public final InitFaceManager manager;

        public MessageHandler(InitFaceManager manager, Looper looper) {
            super(looper);
            this.manager = manager;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    CommonResult commonResult = (CommonResult) msg.obj;
                    this.manager.printLog("刷脸失败=》  错误信息，" + commonResult.toString());
                    if (this.manager.onScanFaceResultCallBack != null) {
                        this.manager.onScanFaceResultCallBack.onFail(commonResult);
                    }
                    break;
                case -1:
                    commonResult = (CommonResult) msg.obj;
                    this.manager.printLog("初始化错误=》  错误信息，" + commonResult.toString());
                    this.manager.initializeStatus = -1;
                    if (this.manager.onInitResultCallBack != null) {
                        this.manager.onInitResultCallBack.onFail(commonResult);
                    }
                    break;
                case 0:
                    this.manager.printLog("验证信息=》  获取验证信息成功  开始初始化初始化BPaaSApi信息");
                    // appId and appVersion come from the map built in initData, so initData must
                    // have run.
                    this.manager.initBPaaS(this.manager.sdkInfoMap.get("appId"), this.manager.sdkInfoMap.get("appVersion"));
                    break;
                case 1:
                    this.manager.printLog("初始化BPaaSApi=》  初始化BPaaSApi服务成功 ");
                    this.manager.initializeStatus = 1;
                    // The service is opened before onSuccess, so mSessionId is already assigned
                    // when the listener hears that start-up succeeded.
                    this.manager.startFaceService(new HashMap<>());
                    if (this.manager.onInitResultCallBack != null) {
                        this.manager.onInitResultCallBack.onSuccess(1000, "初始化成功", this.manager.appSign);
                    }
                    break;
                case 3:
                    ZFBFaceResult zfbFaceResult = (ZFBFaceResult) msg.obj;
                    this.manager.printLog("刷脸成功=》  " + zfbFaceResult.toString());
                    if (this.manager.onScanFaceResultCallBack != null) {
                        this.manager.onScanFaceResultCallBack.onSuccess(zfbFaceResult);
                    }
            }

        }
    }
