// Stand-in for the Baidu TTS SDK (com.baidu.tts, vendor jar + native .so, on no public registry): synthesis mode.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE,
    OFFLINE,
    MIX
}
