/*
 * Tests ZTSDrawableManager under Robolectric. It checks loading through the perform-action
 * listener, display through the show-image listener, caching, the worker's sleep and wake
 * handshake, locking of the cache, and closing of HTTP connections. Workers post their results to
 * the main looper, so the tests idle the shadow looper while polling with short sleeps and bounded
 * loop counts. Each view's tag is set to the position passed to its fetch.
 */
package com.library.zts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A drawable is loaded once through the listener, shown, and then served from the cache. */
@RunWith(RobolectricTestRunner.class)
public class ZTSDrawableManagerTest {
  @Test
  public void drawablesAreLoadedOnceAndCached() throws Exception {
    ZTSDrawableManager dm = new ZTSDrawableManager();
    Drawable red = new ColorDrawable(Color.RED);
    AtomicInteger loads = new AtomicInteger();
    List<Drawable> shown = new CopyOnWriteArrayList<>();
    // Counts calls so the test can show that the second fetch did not load again.
    dm.setOnPerformActionListener((ctx, pack, pass) -> {
      loads.incrementAndGet();
      return red;
    });
    dm.setOnShowImageListener((ctx, d, view, pass) -> {
      shown.add(d);
      return d;
    });
    View v = new View(RuntimeEnvironment.getApplication());
    v.setTag(0);

    // Nothing is cached yet, so the fetch returns false and leaves the load to a worker thread.
    assertFalse(dm.fetchDrawableOnThreadForAnyView("pack", v, 0, null));
    // Runs up to 500 rounds of 10 ms, about five seconds, idling the main looper so the posted
    // show call can run.
    for (int i = 0; i < 500 && shown.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertSame(red, shown.get(0));

    // Now the drawable comes from the cache: true is returned, shown grows to 2 without any
    // idling, and loads stays at 1.
    assertTrue(dm.fetchDrawableOnThreadForAnyView("pack", v, 0, null));
    assertEquals(2, shown.size());
    assertEquals(1, loads.get());
  }

  /** A request queued while a worker is between its empty check and its wait still reaches its view. */
  @Test
  public void aRequestQueuedAsTheWorkerGoesToSleepIsServed() throws Exception {
    ZTSDrawableManager dm = new ZTSDrawableManager();
    dm.setOnPerformActionListener((ctx, pack, pass) -> new ColorDrawable(Color.RED));
    List<View> shown = new CopyOnWriteArrayList<>();
    dm.setOnShowImageListener((ctx, d, view, pass) -> {
      shown.add(view);
      return d;
    });
    View first = view(0);
    View second = view(1);
    // The second request must reach its view even though it was queued while the worker sat at its
    // WAIT start log line.
    requestAsTheWorkerGoesToSleep(() -> dm.fetchDrawableOnThreadForAnyView("first", first, 0, null),
        () -> dm.fetchDrawableOnThreadForAnyView("second", second, 1, null), () -> shown.contains(second));

    ZTSDrawableManager free = new ZTSDrawableManager();
    free.setOnPerformActionListener((ctx, pack, pass) -> new ColorDrawable(Color.RED));
    ImageView one = view(0);
    ImageView two = view(1);
    // The same race, checked for the Freestyle fetch. No show listener is set here, so being
    // served means the ImageView received a drawable.
    requestAsTheWorkerGoesToSleep(() -> free.NOTTHREADSAFEfetchDrawableOnThreadFreestyle("first", one, 0),
        () -> free.NOTTHREADSAFEfetchDrawableOnThreadFreestyle("second", two, 1), () -> two.getDrawable() != null);
  }

  private static ImageView view(int position) {
    ImageView v = new ImageView(RuntimeEnvironment.getApplication());
    v.setTag(position);
    return v;
  }

  private static void requestAsTheWorkerGoesToSleep(Runnable first, Runnable second, BooleanSupplier served)
      throws Exception {
    CountDownLatch atWait = new CountDownLatch(1);
    CountDownLatch requested = new CountDownLatch(1);
    // Threads alive before the first request are excluded, so only a worker started by it triggers
    // the hold.
    Set<Thread> older = Thread.getAllStackTraces().keySet();
    // the new worker is held at its "WAIT start" line until the request is made (at most a second,
    // as a worker that holds its lock there keeps the request waiting)
    ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
      @Override
      public void println(String line) {
        // Only the first matching line counts down; later lines pass straight through.
        if (line.contains("WAIT start") && atWait.getCount() > 0 && !older.contains(Thread.currentThread())) {
          atWait.countDown();
          try {
            requested.await(1, TimeUnit.SECONDS);
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
      }
    };
    try {
      first.run();
      // Makes sure the worker has reached its wait point before the second request is made.
      assertTrue(atWait.await(10, TimeUnit.SECONDS));
      second.run();
      // Releases the held worker once the second request is queued.
      requested.countDown();
      for (int i = 0; i < 1000 && !served.getAsBoolean(); i++) {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
      }
      assertTrue(served.getAsBoolean());
    } finally {
      // Restores ShadowLog's stream so the holding printer does not reach other tests.
      ShadowLog.stream = null;
    }
  }

  /** The threads that read and fill the cache take the manager's lock: fetchDrawable, the bulk loader, the Freestyle worker. */
  @Test
  public void theCacheIsReadAndFilledUnderTheManagersLock() throws Exception {
    ZTSDrawableManager dm = new ZTSDrawableManager();
    List<Thread> loaders = new CopyOnWriteArrayList<>();
    dm.setOnPerformActionListener((ctx, pack, pass) -> {
      loaders.add(Thread.currentThread());
      return new ColorDrawable(Color.RED);
    });
    MatrixCursor rows = new MatrixCursor(new String[] {"id"});
    rows.addRow(new Object[] {"bulk"});
    // Started inside the synchronized block below, so the fetcher has to wait there if
    // fetchDrawable takes the manager's lock.
    Thread fetcher = new Thread(() -> dm.fetchDrawable("http://127.0.0.1:9/icon.png"));
    // While the test holds the manager's monitor, every loader that needs it must end up BLOCKED.
    // This shows they all take this same lock.
    synchronized (dm) {
      dm.NOTTHRESSAFEfetchDrawableBulkOnThread(RuntimeEnvironment.getApplication(), rows, 0, null);
      dm.NOTTHREADSAFEfetchDrawableOnThreadFreestyle("free", view(0), 0);
      fetcher.start();
      // Waits up to about five seconds for both workers to enter the listener, then adds the
      // fetcher to the threads being checked.
      for (int i = 0; i < 500 && loaders.size() < 2; i++) {
        Thread.sleep(10);
      }
      loaders.add(fetcher);
      for (Thread t : loaders) {
        for (int i = 0; i < 500 && t.getState() != Thread.State.BLOCKED; i++) {
          Thread.sleep(10);
        }
        assertEquals(Thread.State.BLOCKED, t.getState());
      }
    }
  }

  /** fetchDrawable closes its connection once the icon is read, and a string that is no URL gives null. */
  @Test
  public void fetchDrawableLeavesNoConnectionOpenAndTakesABadUrlAsNull() throws Exception {
    ZTSDrawableManager dm = new ZTSDrawableManager();
    // A string that is not a URL gives null rather than an exception.
    assertNull(dm.fetchDrawable("no url"));
    try (ServerSocket server = new ServerSocket(0)) {
      new Thread(() -> dm.fetchDrawable("http://127.0.0.1:" + server.getLocalPort() + "/icon.png")).start();
      try (Socket s = server.accept()) {
        s.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        // Reads the request headers up to the blank line that ends them.
        while (!in.readLine().isEmpty()) {}
        // Sends a three-byte body so fetchDrawable can finish reading the icon.
        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabc".getBytes());
        // A -1 means the client closed its side after the body. With the 5-second timeout, a
        // connection left open fails the test instead of hanging it.
        assertEquals(-1, in.read());
      }
    }
  }
}
