/*
 * Each test checks one small helper class: a stack that skips duplicate pushes, random helpers
 * that must stay within their bounds, a dialog item list that runs the action at an index, and a
 * toggle button that steps through keyed states when clicked. Robolectric supplies the application
 * context the button is built with.
 */
package com.library.zts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The small helpers do what their comments say. */
@RunWith(RobolectricTestRunner.class)
public class ZTSHelpersTest {
  @Test
  public void syncStackPushesOnlyWhatItLacks() {
    ZTSSyncStack<String> s = new ZTSSyncStack<>();
    s.pushIfNotThere("a");
    s.pushIfNotThere("b");
    // "a" is already on the stack, so this push is dropped: the size stays 2 and the top is still
    // "b", the last item actually pushed.
    s.pushIfNotThere("a");
    assertEquals(2, s.size());
    assertEquals("b", s.pop());
  }

  @Test
  public void randomizeStaysInItsBounds() {
    ZTSRandomize r = new ZTSRandomize();
    // Two hundred rounds give both helpers many chances to leave their ranges: rndBordered must
    // stay within -1..1 and the 0-based index within 0..2.
    for (int i = 0; i < 200; i++) {
      long v = r.rndBordered(0, 100, -1, 1);
      assertTrue(v >= -1 && v <= 1);
      int k = ZTSRandomize.getRandomItemOfSize0Based(3);
      assertTrue(k >= 0 && k < 3);
    }
    // A one-element array leaves arrayGetRandom only one choice, so the result is fixed.
    assertEquals(7, ZTSRandomize.arrayGetRandom(new int[] {7}));
  }

  @Test
  public void alertDialogItemsRunTheItemOfTheIndex() {
    List<String> ran = new ArrayList<>();
    ZTSAlertDialogItems items = new ZTSAlertDialogItems(new ArrayList<>(Arrays.asList(
        new ZTSAlertDialogItems.Item("a", () -> ran.add("a")),
        new ZTSAlertDialogItems.Item("b", () -> ran.add("b")))));
    assertArrayEquals(new String[] {"a", "b"}, items.getNameList());
    items.run(1);
    assertEquals(Arrays.asList("b"), ran);
  }

  @Test
  public void multiToggleButtonStepsThroughItsStates() {
    ZTSMultiToggleButton b = new ZTSMultiToggleButton(RuntimeEnvironment.getApplication());
    // The initial key "k2" selects the second state, so the text starts as "Two".
    b.initButton(new ZTSMultiToggleButton.StateItem[] {
        new ZTSMultiToggleButton.StateItem("One", null, "k1"),
        new ZTSMultiToggleButton.StateItem("Two", null, "k2")}, "k2");
    assertEquals("Two", b.getText().toString());
    List<String> seen = new ArrayList<>();
    // The listener reads the key during the click, and it sees "k1". So the button has already
    // wrapped from its last state back to its first one before the listener runs.
    b.setOnClickListener(v -> seen.add(b.getCurrentStateKey()));
    b.performClick();
    assertEquals("One", b.getText().toString());
    assertEquals(Arrays.asList("k1"), seen);
    // A key that no state has gives index 0.
    assertEquals(0, b.getStateIndexByKey("none"));
  }
}
