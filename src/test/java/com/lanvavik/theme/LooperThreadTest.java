/*
 * Checks LooperThread's idle cycle with a 1000 ms timeout. The thread stays alive while canQuit
 * returns false, quits once it returns true, and the next message starts a fresh thread with the
 * same name. handledOn and quitAllowed are read and written across threads, hence the
 * CopyOnWriteArrayList and the volatile field.
 */
package com.lanvavik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class LooperThreadTest extends AppTestCase {

    private final List<Thread> handledOn = new CopyOnWriteArrayList<Thread>();
    private volatile boolean quitAllowed;

    private final LooperThread looper = new LooperThread("test-looper", 0, 1000L) {
        @Override
        public void onHandleMessage(Message msg) {
            handledOn.add(Thread.currentThread());
        }

        @Override
        protected boolean canQuit() {
            return quitAllowed;
        }
    };

    @Test
    public void idleThreadQuitsOnlyWhenAllowedAndRestartsOnTheNextMessage() throws Exception {
        looper.sendEmptyMessage(0);
        awaitHandled(1);
        Thread first = handledOn.get(0);

        // Advancing the clock by 2 s passes the 1000 ms timeout. The idle check runs with canQuit
        // false and posts itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The join is bounded at 200 ms; the thread must still be alive afterwards.
        first.join(200);
        assertTrue(first.isAlive());

        quitAllowed = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once quitting is allowed, the next check calls quitSafely and clears handler, so the
        // thread ends.
        first.join(5000);
        assertFalse(first.isAlive());

        looper.sendEmptyMessage(0);
        awaitHandled(2);
        // With handler cleared, sendEmptyMessage builds a new HandlerThread.
        assertNotSame(first, handledOn.get(1));
        assertEquals("test-looper", handledOn.get(1).getName());
    }

    private void awaitHandled(int count) throws Exception {
        waitFor(() -> handledOn.size() == count);
    }
}
