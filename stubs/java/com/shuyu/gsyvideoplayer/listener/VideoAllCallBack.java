// Stand-in for io.github.carguo:gsyvideoplayer-java (GSYVideoPlayer; not served here, and its ijk/exo players are native): the playback events a player reports.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    /** playback of url is being prepared */
    void onStartPrepared(String url, Object... objects);

    /** prepared; playback starts */
    void onPrepared(String url, Object... objects);

    /** played to the end */
    void onAutoComplete(String url, Object... objects);

    /** stopped before the end (released or replaced) */
    void onComplete(String url, Object... objects);

    /** could not be played */
    void onPlayError(String url, Object... objects);
}
