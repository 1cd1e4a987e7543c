/*
 * Loads drawables for ImageViews on a worker thread, keeps them in an LRU cache and hands them
 * back on the main thread. display shows a cached drawable at once or puts a LoadingDrawable in
 * the view that points back, by weak reference, to a queued LoadRequest, then wakes the worker.
 * The worker drains the queue, loads each still-current request through the subclass's
 * loadDrawable and posts the results in batches to mainHandler. Both the worker and mainHandler
 * compare the view's current drawable with the request, so a view rebound to another key never
 * receives an outdated image.
 */
package com.lanvavik.theme.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanvavik.theme.LooperThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AsyncImageLoader<T> {

    private static final String TAG = AsyncImageLoader.class.getSimpleName();
    private ImageLoaderThread loaderThread;
    private LinkedList<LoadRequest> pendingRequests = new LinkedList<LoadRequest>();
    private String name;
    private Bitmap placeholder;
    /**
     * The constructor replaces this default; a batch is posted once it holds more than this many
     * requests.
     */
    private int batchSize = 3;
    /**
     * LruCache's default sizing counts entries, so cacheSize is the number of drawables kept.
     */
    private final LruCache<T, Drawable> cache;

    public AsyncImageLoader(String name, int batchSize, Bitmap placeholder, int cacheSize) {
        this.name = name;
        this.batchSize = batchSize;
        this.placeholder = placeholder;
        this.cache = new LruCache<T, Drawable>(cacheSize);
        loaderThread = new ImageLoaderThread(name + "-loader", 0, 10000L);
    }

    /**
     * This default lets the worker thread quit whenever canQuit is asked; subclasses tie it to
     * their host's lifetime.
     */
    public boolean isHostFinishing() {
        return true;
    }

    /**
     * Marks a view as waiting, and holder names the one request that view is currently waiting
     * for.
     */
    private static class LoadingDrawable extends BitmapDrawable {

        WeakReference<LoadRequest> holder;

        public LoadingDrawable(Bitmap bitmap) {
            super(bitmap);
        }
    }

    public final void display(T arg, ImageView view) {
        Drawable drawable = cache.get(arg);
        if (drawable != null) {
            view.setImageDrawable(drawable);
        } else {
            LoadRequest request = new LoadRequest();
            request.target = new WeakReference<ImageView>(view);
            request.key = arg;
            // Each call creates its own marker, so a newer display on the same view replaces the
            // link and the older request is skipped; with a null placeholder the marker draws
            // nothing.
            LoadingDrawable loadingDrawable = new LoadingDrawable(placeholder);
            loadingDrawable.holder = new WeakReference<AsyncImageLoader.LoadRequest>(request);
            view.setImageDrawable(loadingDrawable);
            // The queue is shared with the worker thread, so both sides lock on it.
            synchronized (pendingRequests) {
                pendingRequests.add(request);
            }

            // 通知后台开始处理
            loaderThread.sendEmptyMessage(0);
        }
    }

    protected abstract Drawable loadDrawable(T t);


    /**
     * Runs on the main looper because views may only be changed there; msg.obj is a list the
     * worker doesn't touch after posting it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    List<LoadRequest> requests = (List<LoadRequest>) msg.obj;
                    for (LoadRequest request : requests) {
                        final ImageView view = request.target.get();
                        if (view != null) {
                            Drawable drawable = view.getDrawable();
                            // Set only if the view still waits on this exact request; otherwise
                            // the view was rebound in the meantime and the result is ignored,
                            // though it stays cached.
                            if (drawable instanceof LoadingDrawable
                                    && ((LoadingDrawable) drawable).holder.get() == request) {
                                view.setImageDrawable(request.drawable);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    private class ImageLoaderThread extends LooperThread {

        public ImageLoaderThread(String name, int priority, long idleTimeout) {
            super(name, priority, idleTimeout);
        }

        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // 批量处理
                    LoadRequest request;
                    // The queue is moved into a local list under the lock, so loading happens
                    // without holding it, and display calls made meanwhile wait for the next
                    // message.
                    List<LoadRequest> requests = new ArrayList<LoadRequest>();
                    synchronized (pendingRequests) {
                        Iterator<LoadRequest> iter = pendingRequests.iterator();
                        while (iter.hasNext()) {
                            request = iter.next();
                            requests.add(request);
                            iter.remove();
                        }
                    }

                    int batchSize = AsyncImageLoader.this.batchSize;
                    List<LoadRequest> list = new ArrayList<LoadRequest>();
                    for (LoadRequest r : requests) {
                        final ImageView target = r.target.get();
                        // Requests whose view is gone, or whose view now waits on a newer request,
                        // are skipped without loading.
                        if (target != null && target.getDrawable() instanceof LoadingDrawable
                                && ((LoadingDrawable) target.getDrawable()).holder.get() == r) {
                            final T key = (T) r.key;
                            // The cache is checked again because an earlier request in the same
                            // pass may already have loaded this key; a null from loadDrawable
                            // drops the request and leaves the placeholder.
                            Drawable drawable = cache.get(key);
                            if (drawable == null) {
                                drawable = AsyncImageLoader.this.loadDrawable(key);
                            }
                            if (drawable != null) {
                                r.drawable = drawable;
                                cache.put(key, drawable);

                                list.add(r);
                                // Example with batchSize 1: a list is sent after its second entry,
                                // so five loaded requests arrive as 2, 2 and 1.
                                if (list.size() > batchSize) {
                                    mainHandler.obtainMessage(0, list).sendToTarget();
                                    list = new ArrayList<LoadRequest>();
                                }
                            }
                        }
                    }
                    // Sends whatever is left after the loop.
                    if (list.size() > 0) {
                        mainHandler.obtainMessage(0, list).sendToTarget();
                    }
                    break;
                }
            }
        }

        @Override
        protected boolean canQuit() {
            // Ties the worker thread's quitting to the host's state.
            return AsyncImageLoader.this.isHostFinishing();
        }
    }

    /**
     * Holds the view weakly, so a queued request doesn't keep a discarded view alive; the worker
     * fills in drawable before posting.
     */
    private static class LoadRequest {
        public WeakReference<ImageView> target;
        public Object key;
        public Drawable drawable;
    }
}
