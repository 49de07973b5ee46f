package com.library.zts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** L5: a drawable is loaded once through the listener, shown, and then served from the cache. */
@RunWith(RobolectricTestRunner.class)
public class ZTSDrawableManagerTest {
  @Test
  public void drawablesAreLoadedOnceAndCached() throws Exception {
    ZTSDrawableManager dm = new ZTSDrawableManager();
    Drawable red = new ColorDrawable(Color.RED);
    AtomicInteger loads = new AtomicInteger();
    List<Drawable> shown = new CopyOnWriteArrayList<>();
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

    assertFalse(dm.fetchDrawableOnThreadForAnyView("pack", v, 0, null));
    for (int i = 0; i < 500 && shown.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertSame(red, shown.get(0));

    assertTrue(dm.fetchDrawableOnThreadForAnyView("pack", v, 0, null));
    assertEquals(2, shown.size());
    assertEquals(1, loads.get());
  }

  /** A request queued while the worker is between its empty check and its wait still reaches its view. */
  @Test
  public void aRequestQueuedAsTheWorkerGoesToSleepIsServed() throws Exception {
    ZTSDrawableManager dm = new ZTSDrawableManager();
    dm.setOnPerformActionListener((ctx, pack, pass) -> new ColorDrawable(Color.RED));
    List<View> shown = new CopyOnWriteArrayList<>();
    dm.setOnShowImageListener((ctx, d, view, pass) -> {
      shown.add(view);
      return d;
    });
    CountDownLatch atWait = new CountDownLatch(1);
    CountDownLatch requested = new CountDownLatch(1);
    // the worker is held at its "WAIT start" line until the request is made (at most a second,
    // as a worker that holds its lock there keeps the request waiting)
    ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
      @Override
      public void println(String line) {
        if (line.contains("WAIT start") && atWait.getCount() > 0) {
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
      View first = new View(RuntimeEnvironment.getApplication());
      first.setTag(0);
      View second = new View(RuntimeEnvironment.getApplication());
      second.setTag(1);
      dm.fetchDrawableOnThreadForAnyView("first", first, 0, null);
      assertTrue(atWait.await(10, TimeUnit.SECONDS));
      dm.fetchDrawableOnThreadForAnyView("second", second, 1, null);
      requested.countDown();
      for (int i = 0; i < 1000 && !shown.contains(second); i++) {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
      }
      assertTrue(shown.contains(second));
    } finally {
      ShadowLog.stream = null;
    }
  }
}
