// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): hands topic messages pushed by the BPaaS service to the subscribers of the topic.
package com.alipay.iot.bpaas.api.manager;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriberManager {
    public interface Subscriber {
        void onMessage(String topic, String data, Bundle extInfo);
    }

    private static final SubscriberManager INSTANCE = new SubscriberManager();
    private final Map<String, List<Subscriber>> subscribers = new ConcurrentHashMap<>();

    public static SubscriberManager getInstance() {
        return INSTANCE;
    }

    public void subscribe(String topic, Subscriber subscriber) {
        subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public void unsubscribe(String topic, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(topic);
        if (list != null) list.remove(subscriber);
    }

    public void push(String topic, String data, Bundle extInfo) {
        if (topic == null) return;
        List<Subscriber> list = subscribers.get(topic);
        if (list == null) return;
        for (Subscriber s : list) s.onMessage(topic, data, extInfo);
    }
}
