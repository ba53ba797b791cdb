// Stand-in for the Baidu TTS SDK (com.baidu.tts, vendor jar + native .so, on no public registry): a silent engine. speak() queues the text; one worker thread then reports, per utterance and in order, synthesize start/data/finish and speech start/progress/finish to the registered listener, taking about
// 50 ms per character as its "speaking" time (no sound is made). stop() drops what is queued and
// interrupts the current utterance; release() ends the engine. Calls before initTts() or with empty
// text fail with a negative code and onError, as the SDK does.
package com.baidu.tts.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_AUTH_SN = "auth_sn";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    public static final int ERROR_NOT_INIT = -100;
    public static final int ERROR_TEXT_EMPTY = -101;

    /** speaking time simulated per character */
    private static final long MILLIS_PER_CHAR = 50;

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode mode;
    private ThreadPoolExecutor worker;
    private int nextUtterance;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public synchronized int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public synchronized int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized int setStereoVolume(float left, float right) {
        return 0;
    }

    public synchronized int loadModel(String modelFile, String textFile) {
        if (mode == null) {
            return ERROR_NOT_INIT;
        }
        params.put(PARAM_TTS_SPEECH_MODEL_FILE, modelFile);
        params.put(PARAM_TTS_TEXT_MODEL_FILE, textFile);
        return 0;
    }

    public synchronized int initTts(TtsMode ttsMode) {
        if (context == null || ttsMode == null) {
            return ERROR_NOT_INIT;
        }
        mode = ttsMode;
        if (worker == null) {
            worker = newWorker();
        }
        return 0;
    }

    public int speak(String text) {
        String id;
        synchronized (this) {
            id = String.valueOf(nextUtterance++);
        }
        return speak(text, id);
    }

    public synchronized int speak(String text, String utteranceId) {
        SpeechSynthesizerListener l = listener;
        if (worker == null) {
            if (l != null) l.onError(utteranceId, new SpeechError(ERROR_NOT_INIT, "engine not initialized"));
            return ERROR_NOT_INIT;
        }
        if (text == null || text.isEmpty()) {
            if (l != null) l.onError(utteranceId, new SpeechError(ERROR_TEXT_EMPTY, "text is empty"));
            return ERROR_TEXT_EMPTY;
        }
        worker.execute(() -> play(l, text, utteranceId));
        return 0;
    }

    private void play(SpeechSynthesizerListener l, String text, String id) {
        if (l == null) {
            return;
        }
        l.onSynthesizeStart(id);
        l.onSynthesizeDataArrived(id, new byte[0], text.length(), 0);
        l.onSynthesizeFinish(id);
        l.onSpeechStart(id);
        try {
            for (int i = 1; i <= text.length(); i++) {
                Thread.sleep(MILLIS_PER_CHAR);
                l.onSpeechProgressChanged(id, i);
            }
        } catch (InterruptedException e) {
            // stopped: no finish for this utterance
            return;
        }
        l.onSpeechFinish(id);
    }

    public synchronized int pause() {
        return worker == null ? ERROR_NOT_INIT : 0;
    }

    public synchronized int resume() {
        return worker == null ? ERROR_NOT_INIT : 0;
    }

    public synchronized int stop() {
        if (worker == null) {
            return ERROR_NOT_INIT;
        }
        // drops the queue and interrupts the utterance being "spoken"; a fresh worker takes the next speak()
        worker.shutdownNow();
        worker = newWorker();
        return 0;
    }

    private static ThreadPoolExecutor newWorker() {
        return new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, "tts-stand-in");
            t.setDaemon(true);
            return t;
        });
    }

    public synchronized int release() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
        mode = null;
        return 0;
    }
}
