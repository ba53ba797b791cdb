// Stand-in for com.github.getActivity:Toaster (JitPack only, not served here): shows one toast at a time with android.widget.Toast, using the view of the set style and the set gravity; calls from any thread are posted to the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.style.BlackToastStyle;

public final class Toaster {
    private static Application application;
    private static BlackToastStyle style = new BlackToastStyle();
    private static Integer gravity;
    private static Toast current;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void init(Application app, BlackToastStyle toastStyle) {
        init(app);
        setStyle(toastStyle);
    }

    public static boolean isInit() {
        return application != null;
    }

    public static void setStyle(BlackToastStyle toastStyle) {
        if (toastStyle != null) {
            style = toastStyle;
        }
    }

    public static void setGravity(int g) {
        gravity = g;
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void show(CharSequence text) {
        show(text, text != null && text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void cancel() {
        runOnMain(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static void show(CharSequence text, int duration) {
        if (application == null) {
            throw new IllegalStateException("Toaster has not been initialized");
        }
        if (text == null || text.length() == 0) {
            return;
        }
        runOnMain(() -> {
            if (current != null) {
                current.cancel();
            }
            View view = style.createView(application);
            TextView message = view.findViewById(android.R.id.message);
            if (message != null) {
                message.setText(text);
            }
            Toast toast = new Toast(application);
            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(gravity != null ? gravity : style.getGravity(), 0, 0);
            toast.show();
            current = toast;
        });
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
