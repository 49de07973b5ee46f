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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
