package com.valvora.siknet.mqtt;

import android.util.Log;

import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;

/**
 * Describe: EMQX（MQTT）客户端单例。init 连接 broker 并订阅配置里的主题，收到的消息交给配置的回调；
 * send 把对象转成 JSON 发布到指定主题。
 */
public class EMQXHelper {
    private static final String TAG = "EMQXHelper";
    private static final int QOS = 1;
    private static final long CONNECT_TIMEOUT_MILLIS = 30_000L;

    public static final EMQXHelper instance = new EMQXHelper();

    private final Gson gson = new Gson();
    private volatile MqttAsyncClient client;
    private volatile EMQXConfig emqxConfig;

    /**
     * MQTT 回调，即 Paho 的 {@link MqttCallback}。
     */
    public interface EMQXCallback extends MqttCallback {
    }

    private EMQXHelper() {
    }

    public static EMQXHelper getInstance() {
        return instance;
    }

    public EMQXConfig getEmqxConfig() {
        return emqxConfig;
    }

    public boolean isMqttConnect() {
        MqttAsyncClient current = client;
        return current != null && current.isConnected();
    }

    /**
     * 断开旧连接，按新配置连接并订阅（阻塞到完成，最长 30 秒）。失败只记日志，isMqttConnect 仍为 false。
     */
    public synchronized void init(EMQXConfig config) {
        emqxConfig = config;
        close();
        try {
            MqttAsyncClient newClient = new MqttAsyncClient(
                    config.getBrokenUrl(), config.getClientId(), config.getMemoryPersistence());
            newClient.setCallback(config.getMqttCallback());
            MqttConnectOptions options = config.getMqttConnectOptions();
            if (options == null) {
                options = new MqttConnectOptions();
                if (!config.getUsername().isEmpty()) {
                    options.setUserName(config.getUsername());
                    options.setPassword(config.getPassword().toCharArray());
                }
            }
            client = newClient;
            newClient.connect(options).waitForCompletion(CONNECT_TIMEOUT_MILLIS);
            newClient.subscribe(config.getTopic(), QOS).waitForCompletion(CONNECT_TIMEOUT_MILLIS);
            Log.i(TAG, "已连接 " + config.getBrokenUrl() + "，订阅 " + config.getTopic());
        } catch (Exception e) {
            Log.e(TAG, "连接失败 " + config.getBrokenUrl() + ": " + e.getMessage());
        }
    }

    /**
     * 未连接时丢弃并记日志。
     */
    public void send(Object data, String topic) {
        MqttAsyncClient current = client;
        if (current == null || !current.isConnected()) {
            Log.w(TAG, "未连接，丢弃发往 " + topic + " 的消息");
            return;
        }
        try {
            MqttMessage message = new MqttMessage(gson.toJson(data).getBytes(StandardCharsets.UTF_8));
            message.setQos(QOS);
            current.publish(topic, message);
        } catch (Exception e) {
            Log.e(TAG, "发送失败 " + topic + ": " + e.getMessage());
        }
    }

    private void close() {
        MqttAsyncClient old = client;
        client = null;
        if (old == null) return;
        try {
            if (old.isConnected()) old.disconnect().waitForCompletion(5_000L);
            old.close();
        } catch (Exception e) {
            Log.w(TAG, "关闭旧连接失败: " + e.getMessage());
        }
    }
}
