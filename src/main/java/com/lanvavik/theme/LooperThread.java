package com.lanvavik.theme;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A thread with its own looper, started by the first message, that passes each message to
 * onHandleMessage. After idling for the timeout it quits when canQuit allows; a later message
 * starts a new thread.
 */
public abstract class LooperThread {

    private final String name;
    private final int priority;
    private final long idleTimeout;
    private HandlerThread thread;
    private Handler handler;

    /**
     * Runs on the looper thread idleTimeout after the last message. It holds the lock so
     * sendEmptyMessage never uses a handler being dropped.
     */
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            synchronized (LooperThread.this) {
                if (canQuit()) {
                    // quitSafely still runs messages already due; clearing both fields makes the
                    // next message build a new thread.
                    thread.quitSafely();
                    thread = null;
                    handler = null;
                } else {
                    // canQuit refused, so the check runs again after another timeout.
                    handler.postDelayed(this, idleTimeout);
                }
            }
        }
    };

    public LooperThread(String name, int priority, long idleTimeout) {
        this.name = name;
        this.priority = priority;
        this.idleTimeout = idleTimeout;
    }

    public synchronized boolean sendEmptyMessage(int what) {
        // Thread and handler are set and cleared together under the lock, so a null handler means
        // no live thread.
        if (handler == null) {
            thread = new HandlerThread(name, priority);
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Each message restarts the countdown, so the check comes idleTimeout after
                    // the last message.
                    removeCallbacks(idleCheck);
                    onHandleMessage(msg);
                    postDelayed(idleCheck, idleTimeout);
                }
            };
        }
        return handler.sendEmptyMessage(what);
    }

    public abstract void onHandleMessage(Message msg);

    /**
     * By default the first idle check quits.
     */
    protected boolean canQuit() {
        return true;
    }
}
