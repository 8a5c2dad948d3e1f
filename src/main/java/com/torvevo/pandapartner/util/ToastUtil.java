package com.torvevo.pandapartner.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具类.
 */
public class ToastUtil {

    /**
     * 短时间显示 Toast.
     *
     * @param context 上下文
     * @param c       显示的内容
     */
    public static final void showShortToast(final Context context, final CharSequence c) {
        // Uses the application context so a finished Activity is not kept alive by the toast.
        Toast t = Toast.makeText(context.getApplicationContext(), c, Toast.LENGTH_SHORT);
        // All toasts here are centered on screen instead of the default bottom position.
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * 长时间显示 Toast.
     *
     * @param context 上下文
     * @param c       显示的内容
     */
    public static final void showLongToast(final Context context, final CharSequence c) {
        Toast t = Toast.makeText(context.getApplicationContext(), c, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * 短时间显示网络不佳的 Toast.
     *
     * @param context 上下文
     */
    public static final void showNetErrorToast(final Context context) {
        // Fixed network-error message, shown short and centered like the others.
        Toast t = Toast.makeText(context.getApplicationContext(), "当前网络状况不佳，请稍后重试！", Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

}
