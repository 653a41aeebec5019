package com.velsalor.newxunchabao_xun.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Queues public no-arg methods of a screen and runs them one after another once the current
 * message is done. They run on the main thread, because the queued work (initAddress) requests
 * permissions and fills views.
 */
public class ThreadUtil {
    private static ThreadUtil instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }

    public static synchronized ThreadUtil getInstance() {
        if (instance == null) {
            instance = new ThreadUtil();
        }
        return instance;
    }

    //排队调用 target.method()
    public void add(final Method method, final Object target) {
        handler.post(() -> {
            try {
                method.invoke(target);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
