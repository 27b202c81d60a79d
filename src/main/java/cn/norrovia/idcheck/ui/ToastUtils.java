/*
 * Posts each toast to a Handler on the main looper, so show returns at once and the toast appears
 * only when the main thread runs the posted task.
 */
package cn.norrovia.idcheck.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread; they are shown on the main thread.
 */
public class ToastUtils {

    public static void show(final Context context, final String message, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
