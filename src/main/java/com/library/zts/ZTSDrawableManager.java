/*
 * Caches Drawables in a map of soft references, keyed by a URL or by a caller's string key, and
 * loads missing ones either over HTTP or through caller-supplied listeners. Each lookup method
 * first checks the shared cache and drops entries whose Drawable the garbage collector has
 * cleared. Misses go into a per-view request map guarded by a ReentrantLock. One long-lived worker
 * thread drains that map and waits on its own monitor when the map is empty. Whichever of the
 * three queueing methods runs first creates that worker and its Handler; later calls from any of
 * them only enqueue and notify it. Results are posted back through the Handler and applied only
 * while the view's tag still equals the requested position.
 */
package com.library.zts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ZTSDrawableManager {
    /**
     * Read only by the bulk prefetch loop, which stops once the cache holds this many entries.
     */
    public static int MAX_CACHE_SIZE = 150;
    public static int DROP_SOME_CACHE_SIZE = 100;
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * When true, fetchDrawableOnThreadForAnyView treats a cache hit as a miss. It removes the
     * entry and queues a fresh load, and that load is cached again.
     */
    public boolean doNotCacheImage = false;
    private OnPerformActionListener mOnPerformActionListener;
    private OnPerformMultiActionListener mOnPerformMultiActionListener;
    private OnShowImageListener mOnShowImageListener;
    public OnBulkListener mOnBulkListener;

    /**
     * The single worker shared by all three queueing methods. It is created on the first miss and
     * never replaced, so its loop body and Handler are the ones from whichever method created it.
     */
    private Thread thread;

    /**
     * Values are soft references, so an entry can stay in the map after its Drawable has been
     * collected. Every reader checks get() for null and removes such entries.
     */
    private Map<String, ZTSSoftReference> drawableMap;

    synchronized private void safeDrawableMapPut(String key, ZTSSoftReference ref) {
        drawableMap.put(key, ref);
    }

    synchronized public void safeDrawableMapRemove(String key) {
        drawableMap.remove(key);
    }

    synchronized private ZTSSoftReference safeDrawableMapGet(String key) {
        return drawableMap.get(key);
    }



    public ZTSDrawableManager() {
        drawableMap = new HashMap<String, ZTSSoftReference>();
    }

    // Listeners
    public void setOnPerformActionListener (OnPerformActionListener l) {
        mOnPerformActionListener = l;
    }
    public void setOnPerformMultiActionListener (OnPerformMultiActionListener l) {
        mOnPerformMultiActionListener = l;
    }

    public void setOnShowImageListener(OnShowImageListener l) {
        mOnShowImageListener = l;
    }

    public static interface OnPerformActionListener {
        public abstract Drawable onPerformAction(Context context, String pack, Object passData);
    }

    public static interface OnPerformMultiActionListener {
        public abstract void onPerformMultiAction(ArrayList<Carrier> itemList);
    }

    public static interface OnBulkListener {
        public abstract Cursor onBulk(Context context);
    }

    public static interface OnShowImageListener {
        public abstract Drawable onShowImage (Context context, Drawable drawable, View anyView, Object passData);
    }

    /**
     * Synchronous: on a miss it downloads the bytes on the caller's thread and decodes them. It
     * returns null for a malformed URL, an I/O failure or an invalid URI, and it caches nothing in
     * those cases.
     */
    public Drawable fetchDrawable(String urlString) {
    	Drawable drawable;
        ZTSSoftReference ref =  safeDrawableMapGet(urlString);
        
        if (ref != null) {
            drawable = ref.get();
            if (drawable != null)
                return drawable;
            else
                safeDrawableMapRemove(urlString);
        }
        
        
        try {
            InputStream is = fetch(urlString);
            // If the bytes cannot be decoded, createFromStream yields null. The cached reference
            // then holds null, and the next lookup removes it.
            drawable = Drawable.createFromStream(is, "src");
            ref = new ZTSSoftReference(drawable);
            safeDrawableMapPut(urlString, ref);


            // The local variable still holds the Drawable strongly, so get() here returns the
            // object just decoded and not a cleared reference.
            return ref.get();
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (IllegalArgumentException e) {
            // a string that is no valid URI at all
            return null;
        }
    }

    /**
     * On a hit the view is set at once. On a miss a new thread is started for each call, and the
     * result is posted back to the Handler.
     */
    public void NOTTHRESDSAFEfetchDrawableOnThread(final String urlString, final ImageView imageView) {
        ZTSSoftReference ref = safeDrawableMapGet(urlString);
        
        if (ref != null) {
            Drawable drawable = ref.get();
            if (drawable != null) {
                imageView.setImageDrawable(ref.get());
                return;
            } else {
                safeDrawableMapRemove(urlString);
            }
        }


        // The no-argument Handler binds to the Looper of the calling thread. As a result,
        // setImageDrawable runs on the thread that made this call and not on the download thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = fetchDrawable(urlString);
                Message message = handler.obtainMessage(1, drawable);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * One pending request: the target view, the requested key, the position it was requested for,
     * the caller's data, and the result. The worker or the multi listener fills in dr.
     */
    public class Carrier {
        public View anyView;
        public Drawable dr;
        public int position;
        public String key;
        public Object passData;
    }
    /**
     * Keyed by view, so each view has at most one pending request. A newer request for the same
     * view overwrites the older one before it is taken.
     */
    private final Map<View, Carrier> todoList = new HashMap<View, Carrier>();

    /**
     * Defaults to true if taking the lock throws, which makes the worker wait rather than spin.
     */
    private boolean safeGetTodoListEmpty () {
        boolean ret=true;
        try {
            lock.lock();
            try {
                ret = todoList.isEmpty();
                ZTSPacket.log("Isempty:", "e:"+ret + " c:"+todoList.size());
            } finally {
                lock.unlock();
            }
        } catch (Exception e) {
            ZTSPacket.log("safeGetTodoListEmpty", "xcept:"+e);
        }
        return ret;
    }
    private void safeTodoListPut (View anyView, String pack, int position, Object passData) {
        try {
            lock.lock();
            try {
                // A Carrier still queued for this view is reused and overwritten. One the worker
                // has already removed is not found, so a new Carrier is created. The worker's copy
                // therefore is never mutated here.
                Carrier c=todoList.get(anyView);
                if (c==null) {
                    c=new Carrier();
                    ZTSPacket.log("new carrier", "pos:"+position + " pack:"+pack);
                }


                // Clears any earlier result, because the Carrier now stands for a new request.
                c.dr=null;
                c.anyView = anyView;
                c.position=position;
                c.key=pack;
                c.passData=passData;

               todoList.put(anyView, c);
            } finally {
                lock.unlock();
            }
        } catch (Exception e) {
            ZTSPacket.log("safeTodoListPut", "xcept:"+e);
        }
    }


    /**
     * The ImageView variant of the queued loader. It sets the image directly, and the view's tag
     * must be an Integer position.
     */
    public void NOTTHREADSAFEfetchDrawableOnThreadFreestyle(final String pack, final ImageView imageView, final int position) {

        ZTSPacket.log("fetchDrawableOnThreadFromApp", "pack:" + pack);

        // hatha bentvan meg nem is kezdunk siman a thread-be  hanem elso korben origobol kinyitjuk, mik a helyzetek:
        //          1, mar benne a drawablemap - ekkor visszaadjuk

        ZTSSoftReference ref = safeDrawableMapGet(pack);
        if (ref!=null) {
            Drawable drawable = ref.get();
            if (drawable!=null) {
                imageView.setImageDrawable(ref.get());
                return;
            } else {
                safeDrawableMapRemove(pack);
            }
        }



        // The first miss creates the worker. Its own request goes into the queue before the thread
        // starts, so the first pass finds it without a notify.
        if (thread==null) {
            safeTodoListPut(imageView, pack, position, null);

            // The Handler below is created on this caller's thread and captured by the worker, so
            // every later result from this worker is delivered on that thread.
            ZTSPacket.log("fetchDrawableOnThreadFromApp-thread needed", "pack:" + pack + " thread"+thread);
            // ha nincs meg thread, peldaul elso alkalom
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {

                    Carrier c=(Carrier)message.obj;
                    ZTSPacket.log("Thread handle", "pack:" + c.key);
                    // For example, a recycled row view was requested at position 5 and then
                    // rebound with tag 9. The result for 5 arrives, 9 differs from 5, and the
                    // drawable is dropped.
                    if ((Integer)c.anyView.getTag()!= c.position) {
                        ZTSPacket.log("NO NEED handle1", "pack:" + c.key);
                    } else
                    {
                        ((ImageView) c.anyView).setImageDrawable(c.dr);
                    }
                }
            };

            // Runs forever. Each pass takes one request, loads it through
            // mOnPerformActionListener, caches the result and posts it to the Handler.
            thread = new Thread() {
                @Override
                public void run() {
                    ZTSPacket.log("THREAD START", "todo:");
                    while (true) {
                        // Kelljen varni, mielott bemegyunk ide, addig lesz bentmaradas...

                       // Inside this Thread subclass, this is the worker itself. That is the same
                       // monitor the enqueuing branch notifies through synchronized (thread). The
                       // empty check and the wait are one step under it, so a request notified in
                       // between waits for the wait instead of being missed. After waking nothing is
                       // rechecked, so the removal below must cope with an empty queue.
                       synchronized (this) {
                       if (safeGetTodoListEmpty()) {

                            ZTSPacket.log("WAIT start", "");

                            try {
                                    try {
                                        wait();
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                            } catch (Exception e) {
                                ZTSPacket.log("sleep exception", "e:" + e.getMessage() + " trace: " + Log.getStackTraceString(e));
                            }
                            ZTSPacket.log("WAIT end!", "");

                        }
                       }
                        ZTSPacket.log("THREAD bef lock", "x");

                        ImageView imageView=null;
                        Carrier c=null;
                        try {
                            lock.lock();

                            try {
                                // The HashMap's iteration order decides which view is served next,
                                // so requests are not taken in arrival order. On an empty map this
                                // index throws; the catch below logs it and leaves c null.
                                imageView = (ImageView)todoList.keySet().toArray()[0];
                                c = todoList.get(imageView);
                                todoList.remove(imageView);
                                ZTSPacket.log("while start", "pack:" + c.key);
                            } finally {
                                lock.unlock();
                            }
                        } catch (Exception e) {
                            ZTSPacket.log("getpack EXCEPTION:", "e:" + e);
                        }

                        ZTSPacket.log("THREAD after lock", "x");
                        // The position is checked before the load, so a view rebound while it
                        // waited in the queue costs no loading work.
                        if (c!=null && (Integer)imageView.getTag()==c.position) {

                            Context context = imageView.getContext();
                            c.dr = mOnPerformActionListener.onPerformAction( context, c.key, c.passData);
                            if (c.dr != null) {
                                ZTSSoftReference ref = new ZTSSoftReference(c.dr);
                                // The result is cached even if the view has moved on meanwhile, so
                                // a later request for the same key hits.
                                safeDrawableMapPut(c.key, ref);
                            }

                            // The position is checked again because the view may have been rebound
                            // during the load.
                            if ((Integer)imageView.getTag()!= c.position) {
                                ZTSPacket.log("NO NEED thread2", "pack" + c.key);
                            } else {
                                Message message = handler.obtainMessage(1, c);
                                handler.sendMessage(message);
                            }
                        } else {
                            if (c==null) {
                                ZTSPacket.log("NO NEED thread1", "pack: NULL");
                            } else{
                                ZTSPacket.log("NO NEED thread1", "pack:" + c.key);
                            }
                        }
                    }


                }
            };
            thread.start();
        }  else { // van thread, akkor csak berakom, majd ha lesz ido, feldolgozza
            ZTSPacket.log("fetchDrawableOnThreadFromApp-NO thread needed", "pack:" + pack);
            // The request must be in the queue before the notify. Otherwise a waiting worker could
            // wake, find the queue empty and wait again.
            safeTodoListPut(imageView, pack, position, null);

            // notify requires holding the worker's monitor. This is the same monitor the worker
            // checks and waits under.
            synchronized (thread) {
                thread.notify();
            }

        }

    }

    /**
     * Replaces the whole cache with an empty map and asks the runtime to collect garbage.
     * Afterwards, every Drawable that was reachable only through the cache can be reclaimed.
     */
    private synchronized void freeSomeMemory (String[] exceptionIDs) {
        drawableMap = new HashMap<String, ZTSSoftReference>();
        Runtime.getRuntime().gc();
    }

    /**
     * Like the ImageView variant, but delivery goes through mOnShowImageListener with passData, so
     * any View can be the target. It returns true only when a cache hit was shown at once, and
     * false when the request was queued.
     */
    public boolean fetchDrawableOnThreadForAnyView(final String pack, final View anyView, final int position, final Object passData) {

        ZTSPacket.log("fetchDrawableOnThreadForTextView", "pack:" + pack);

        // hatha bentvan meg nem is kezdunk siman a thread-be  hanem elso korben origobol kinyitjuk, mik a helyzetek:
        //          1, mar benne a drawablemap - ekkor visszaadjuk

        ZTSSoftReference ref = safeDrawableMapGet(pack);
        if (ref!=null) {
            Drawable drawable = ref.get();
            // A cleared reference, or a hit while doNotCacheImage is set, falls through to removal
            // and a queued load.
            if (drawable!=null && doNotCacheImage==false) {
                if (mOnShowImageListener!=null) {
                    mOnShowImageListener.onShowImage(anyView.getContext(), ref.get(), anyView, passData);
                }
                return true;
            } else {
                safeDrawableMapRemove(pack);
            }
        }



        if (thread==null) {
            safeTodoListPut(anyView, pack, position, passData);

            ZTSPacket.log("fetchDrawableOnThreadForTextView-thread needed", "pack:" + pack + " thread"+thread);
            // ha nincs meg thread, peldaul elso alkalom
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {

                    Carrier c=(Carrier)message.obj;
                    ZTSPacket.log("Thread handle", "pack:" + c.key);
                    // For a view tagged with another position, nothing is delivered. Otherwise the
                    // listener receives the carrier's drawable, which may be null if loading
                    // failed.
                    if ((Integer)c.anyView.getTag()!= c.position) {
                        ZTSPacket.log("NO NEED handle1", "pack:" + c.key);
                    } else if (mOnShowImageListener!=null && anyView!=null && c!=null)
                    {
                        mOnShowImageListener.onShowImage(anyView.getContext(), c.dr, c.anyView, c.passData);
                    }
                }
            };

            thread = new Thread() {
                @Override
                public void run() {
                    // Display priority makes this worker compete with UI-related work and not run
                    // as a plain background thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
                    ZTSPacket.log("THREAD START", "todo:");
                    while (true) {
                        // Kelljen varni, mielott bemegyunk ide, addig lesz bentmaradas...

                       // The empty check and the wait are one step under the worker's monitor, so a
                       // request notified in between waits for the wait instead of being missed.
                       synchronized (this) {
                       if (safeGetTodoListEmpty()) {

                            ZTSPacket.log("WAIT start", "");

                            try {
                                    try {
                                        wait();
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                            } catch (Exception e) {
                                ZTSPacket.log("sleep exception", "e:" + e.getMessage() + " trace: " + Log.getStackTraceString(e));
                            }
                            ZTSPacket.log("WAIT end!", "");

                        }
                       }
                        ZTSPacket.log("THREAD bef lock", "x");

                        View v=null;
                        Carrier c=null;
                        try {
                            lock.lock();

                            try {
                                v = (View)todoList.keySet().toArray()[0];
                                c = todoList.get(v);
                                todoList.remove(v);
                                ZTSPacket.log("while start", "pack:" + c.key);
                            } finally {
                                lock.unlock();
                            }
                        } catch (Exception e) {
                            ZTSPacket.log("getpack EXCEPTION:", "e:" + e);
                        }

                        ZTSPacket.log("THREAD after lock", "x");
                        // The tag is unboxed and compared as an int, so tag 7 matches position 7
                        // even when the Integer objects differ.
                        if (c!=null && (Integer)v.getTag()==c.position) {

                            Context context = v.getContext();

                            // On OutOfMemoryError the cache is dropped and the load is tried
                            // exactly once more. If that also fails, dr keeps null and the carrier
                            // is still delivered.
                            try {
                                c.dr = mOnPerformActionListener.onPerformAction(context, c.key, c.passData);
                            } catch (OutOfMemoryError e) {

                                ZTSPacket.log("fetchDrawableOnThreadForAnyView", "ERRO OutOfMemoryError: szabadíjjunk fel még");
                                // freeSomeMemory discards every cached Drawable. Views already
                                // showing one keep it, but later lookups for those keys miss.
                                freeSomeMemory(new String[]{c.key});


                                // one retry after the cache was dropped
                                try {
                                    c.dr = mOnPerformActionListener.onPerformAction(context, c.key, c.passData);

                                } catch (OutOfMemoryError e1) {
                                    ZTSPacket.log("fetchDrawableOnThreadForAnyView", "ERRO OutOfMemoryError: na mostmá nem szabaítgatunk mert nemmegy...");
                                }
                            }
                            if (c.dr != null) {
                                ZTSSoftReference ref = new ZTSSoftReference(c.dr);
                                safeDrawableMapPut (c.key, ref);
                            }


                                if ((Integer)v.getTag()!= c.position) {
                                    ZTSPacket.log("NO NEED thread2", "pack" + c.key);
                                } else {
                                    Message message = handler.obtainMessage(1, c);
                                    handler.sendMessage(message);
                                }


                        } else {
                            if (c==null) {
                                ZTSPacket.log("NO NEED thread1", "pack: NULL");
                            } else{
                                ZTSPacket.log("NO NEED thread1", "pack:" + c.key);
                            }
                        }
                    }


                }
            };
            thread.start();
        }  else { // van thread, akkor csak berakom, majd ha lesz ido, feldolgozza
            ZTSPacket.log("fetchDrawableOnThreadForTextView-NO thread needed", "pack:" + pack);
            safeTodoListPut(anyView, pack, position, passData);

            synchronized (thread) {
                thread.notify();
            }

        }
        // Reached whenever the request was queued; the result arrives later through the listener.
        return false;
    }


    /**
     * Batch variant: the worker takes every queued request at once and hands them to
     * mOnPerformMultiActionListener in one call. The listener is expected to set dr on each
     * Carrier.
     */
    public boolean fetchDrawableOnThreadForAnyViewMulti (final String pack, final View anyView, final int position, final Object passData) {

        ZTSPacket.log("fetchDrawableOnThreadForTextView", "pack:" + pack);

        // hatha bentvan meg nem is kezdunk siman a thread-be  hanem elso korben origobol kinyitjuk, mik a helyzetek:
        //          1, mar benne a drawablemap - ekkor visszaadjuk

        ZTSSoftReference ref = safeDrawableMapGet(pack);
        if (ref!=null) {
            Drawable drawable = ref.get();
            if (drawable!=null) {
                if (mOnShowImageListener!=null) {
                    mOnShowImageListener.onShowImage(anyView.getContext(), ref.get(), anyView, passData);
                }
                return true;
            } else {
                safeDrawableMapRemove(pack);
            }
        }



        if (thread==null) {
            safeTodoListPut(anyView, pack, position, passData);

            ZTSPacket.log("fetchDrawableOnThreadForTextView-thread needed", "pack:" + pack + " thread"+thread);
            // ha nincs meg thread, peldaul elso alkalom
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {

                    Carrier c=(Carrier)message.obj;
                    ZTSPacket.log("Thread handle", "pack:" + c.key);
                    if ((Integer)c.anyView.getTag()!= c.position) {
                        ZTSPacket.log("NO NEED handle1", "pack:" + c.key);
                    } else if (mOnShowImageListener!=null && anyView!=null && c!=null)
                    {
                        mOnShowImageListener.onShowImage(anyView.getContext(), c.dr, c.anyView, c.passData);
                    }
                }
            };

            thread = new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
                    ZTSPacket.log("THREAD START", "todo:");

                    // One list is reused across passes. The Handler receives the Carrier objects
                    // themselves, not the list, so clearing the list later does not affect
                    // messages already posted.
                    ArrayList <Carrier> cList = new ArrayList<Carrier>();


                    while (true) {
                        // Kelljen varni, mielott bemegyunk ide, addig lesz bentmaradas...

                       // The empty check and the wait are one step under the worker's monitor, so a
                       // request notified in between waits for the wait instead of being missed.
                       synchronized (this) {
                       if (safeGetTodoListEmpty()) {

                            ZTSPacket.log("WAIT start", "");

                            try {
                                    try {
                                        wait();
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                            } catch (Exception e) {
                                ZTSPacket.log("sleep exception", "e:" + e.getMessage() + " trace: " + Log.getStackTraceString(e));
                            }
                            ZTSPacket.log("WAIT end!", "");

                        }
                       }
                        ZTSPacket.log("THREAD bef lock", "x");

                        // count is the batch size. It stays 0 if taking the lock failed, and then
                        // the pass does nothing.
                        int count = 0;
                        try {
                            lock.lock();

                            try {
                                cList.clear();
                                for(Carrier c:todoList.values()) {
                                    cList.add(c);
                                    ZTSPacket.log("MULTI while start", "pack:" + c.key);
                                    count ++;
                                }
                                // The whole queue is emptied in one step under the lock. Requests
                                // that arrive during the batch call form the next batch.
                                todoList.clear();

                            } finally {
                                lock.unlock();
                            }
                        } catch (Exception e) {
                            ZTSPacket.log("getpack EXCEPTION:", "e:" + e);
                        }

                        ZTSPacket.log("THREAD after lock", "x performing multi:"+count);

                        // MOST JONNEK KE SZETDOBNI A MULTIACTIONSNEK...
                        if (cList!=null && count > 0) {
                            // The listener runs on the worker thread. On OutOfMemoryError the
                            // cache is dropped and the same batch is retried once.
                            try {
                                mOnPerformMultiActionListener.onPerformMultiAction(cList);
                            } catch (OutOfMemoryError e) {

                                ZTSPacket.log("fetchDrawableOnThreadForAnyViewMulti", "ERRO OutOfMemoryError: szabadíjjunk fel még");
                                freeSomeMemory(null);


                                // one retry after the cache was dropped
                                try {
                                    mOnPerformMultiActionListener.onPerformMultiAction(cList);

                                } catch (OutOfMemoryError e1) {
                                    ZTSPacket.log("fetchDrawableOnThreadForAnyViewMulti", "ERRO OutOfMemoryError: na mostmá nem szabaítgatunk mert nemmegy...");
                                }
                            }

                            // The worker checks no positions here. Every carrier is cached if it
                            // has a result and is posted, and the Handler alone filters stale
                            // views.
                            for(Carrier c:cList) {
                                if (c.dr != null) {
                                    ZTSSoftReference ref = new ZTSSoftReference(c.dr);
                                    safeDrawableMapPut (c.key, ref);
                                }
                                Message message = handler.obtainMessage(1, c);
                                handler.sendMessage(message);
                            }
                        }

                    }


                }
            };
            thread.start();
        }  else { // van thread, akkor csak berakom, majd ha lesz ido, feldolgozza
            ZTSPacket.log("fetchDrawableOnThreadForTextView-NO thread needed", "pack:" + pack);
            safeTodoListPut(anyView, pack, position, passData);

            synchronized (thread) {
                thread.notify();
            }

        }
        // Reached whenever the request was queued; results arrive later through the listener.
        return false;
    }

    /**
     * Prefetches keys from a cursor column on a new thread. Each missing key is loaded through
     * mOnPerformActionListener and cached, with no view or Handler involved.
     */
    public void NOTTHRESSAFEfetchDrawableBulkOnThread(final Context context, final Cursor cursorData, final int drawableIDField, final OnBulkListener onBulkListener) {
        Thread bulkThread = new Thread() {
            @Override
            public void run() {

                ZTSPacket.log("Bulk THREAD START", "todo:");
                // A cursor returned by the bulk listener replaces the one passed in. Only the
                // cursor actually walked is closed at the end.
                Cursor cursorWork = cursorData;
                Cursor newCursor = null;

                // This reads the field, which is assigned just before start(); starting the thread
                // makes that assignment visible here.
                if (mOnBulkListener!=null) {
                    newCursor = mOnBulkListener.onBulk(context);
                }

                if (newCursor!=null) {
                    cursorWork=newCursor;
                }


                // An empty cursor skips the loop and goes straight to closing.
                if (cursorWork.moveToFirst()) {

                    do {
                        String drawableID = cursorWork.getString(drawableIDField);

                        ZTSSoftReference ref =  safeDrawableMapGet(drawableID);


                        if (ref!=null) {
                            Drawable drawable = ref.get();
                            if (drawable!=null) {
                                ZTSPacket.log("Bulk THREAD ALREADY WAS:", "id:"+drawableID);
                                // In a do-while, continue jumps to the condition, so moveToNext
                                // still advances and the size limit is still checked.
                                continue;
                            } else {
                                safeDrawableMapRemove(drawableID);
                            }

                        }

                        ZTSPacket.log("Bulk THREAD id:", "id:"+drawableID);

                        Drawable dr = mOnPerformActionListener.onPerformAction( context, drawableID, null);

                        if (dr != null) {
                            ZTSSoftReference refx = new ZTSSoftReference(dr);
                            safeDrawableMapPut(drawableID, refx);
                        } else {
                            // A failed load caches nothing and pauses 100 ms, the same as after a
                            // success.
                            try { Thread.sleep(100);} catch (Exception e) {};
                            continue;
                        }

                        // With 100 ms per load, prefetching 150 keys takes at least 15 seconds.
                        // The loop ends when the cursor runs out or the map reaches
                        // MAX_CACHE_SIZE.
                        try { Thread.sleep(100);} catch (Exception e) {};


                    } while (cursorWork.moveToNext() && drawableMap.size() < MAX_CACHE_SIZE);

                }
                // cursorWork starts as cursorData and is only reassigned to a non-null cursor. It
                // is null here only if null was passed in and the listener supplied none, and in
                // that case moveToFirst above would already have failed.
                if (cursorWork!=null && cursorWork.isClosed()==false) {
                    cursorWork.close();
                }

            }
        };

        // The listener is stored in the shared field, not passed in. A later call replaces it for
        // any bulk thread that has not yet read it.
        mOnBulkListener=onBulkListener;
        bulkThread.start();
    }


    /**
     * The whole body is read into memory, so the client and its connection are shut down before
     * the stream is returned.
     */
    private InputStream fetch(String urlString) throws MalformedURLException, IOException {
        // A new client is used for each call, so no connection is reused between fetches.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet request = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(request);
            return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    // ZTSSoftReference

    private class ZTSSoftReference extends SoftReference<Drawable> {

        /**
         * The queue constructor would let cleared references be collected, but this class only
         * uses the plain constructor below.
         */
        public ZTSSoftReference(Drawable r,
                                ReferenceQueue<? super Drawable> q) {
            super(r, q);
        }

        public ZTSSoftReference(Drawable r) {
            super(r);
        }


    }
}
