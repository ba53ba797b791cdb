// Stand-in for io.github.carguo:gsyvideoplayer-java (GSYVideoPlayer; not served here, and its ijk/exo players are native): a FrameLayout playing one URL or file through android.widget.VideoView, reporting to the set VideoAllCallBack (prepared, played to the end, error, stopped early). Subclasses may give a controls layout (getLayoutId) and change the touch handling (double tap pauses/resumes, a horizontal drag seeks).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;

public class StandardGSYVideoPlayer extends FrameLayout {
    /** set by touchSurfaceMove: the drag seeks / changes volume / changes brightness */
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;

    private VideoView videoView;
    private VideoAllCallBack callBack;
    private GestureDetector gestureDetector;
    private String url;
    private boolean playing;
    private int pausedAt = -1;
    private float downX;
    private float downY;
    private int downPosition;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            try {
                LayoutInflater.from(context).inflate(layoutId, this, true);
            } catch (Resources.NotFoundException e) {
                // the controls layout is optional for this stand-in; the video still plays
            }
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp(e);
                return true;
            }
        });
        videoView.setOnPreparedListener(mp -> {
            playing = true;
            if (callBack != null) callBack.onPrepared(url);
        });
        videoView.setOnCompletionListener(mp -> {
            playing = false;
            if (callBack != null) callBack.onAutoComplete(url);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            playing = false;
            if (callBack != null) callBack.onPlayError(url, what, extra);
            return true;
        });
    }

    /** Layout with the player's controls; 0 for none. */
    public int getLayoutId() {
        return 0;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        stopCurrent();
        this.url = url;
        this.pausedAt = -1;
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlayLogic() {
        if (url == null) {
            return;
        }
        if (callBack != null) callBack.onStartPrepared(url);
        Uri uri = url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url));
        videoView.setVideoURI(uri);
        videoView.start();
    }

    public void onVideoPause() {
        if (videoView.isPlaying()) {
            pausedAt = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void onVideoResume() {
        if (pausedAt >= 0) {
            videoView.seekTo(pausedAt);
            videoView.start();
            pausedAt = -1;
        }
    }

    public void release() {
        stopCurrent();
    }

    private void stopCurrent() {
        if (url != null && (playing || videoView.isPlaying())) {
            playing = false;
            videoView.stopPlayback();
            if (callBack != null) callBack.onComplete(url);
        } else {
            videoView.stopPlayback();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = videoView.getCurrentPosition();
                mChangePosition = mChangeVolume = mBrightness = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                touchSurfaceMove(event.getX() - downX, event.getY() - downY, event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (mChangePosition && getWidth() > 0) {
                    int duration = videoView.getDuration();
                    int target = downPosition + (int) ((event.getX() - downX) / getWidth() * duration);
                    videoView.seekTo(Math.max(0, Math.min(target, duration)));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Double tap: pause or resume. */
    protected void touchDoubleUp(MotionEvent e) {
        if (videoView.isPlaying()) {
            onVideoPause();
        } else {
            onVideoResume();
        }
    }

    /** A drag: horizontal seeks, vertical on the right half changes volume, on the left half brightness. */
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        float absX = Math.abs(deltaX);
        float absY = Math.abs(deltaY);
        if (absX > absY && absX > 80) {
            mChangePosition = true;
        } else if (absY > absX && absY > 80) {
            if (downX > getWidth() / 2f) {
                mChangeVolume = true;
            } else {
                mBrightness = true;
            }
        }
    }
}
