/*
 * Exercises Prefs against Robolectric's application context: plain typed values, a string stack,
 * and the summaries that the ZTS edit-text and list preferences build from stored values.
 */
package com.library.zts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Prefs keeps typed values and stacks, and the ZTS preferences show them in their summaries. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
  private final Context c = RuntimeEnvironment.getApplication();

  @Before
  public void freshStore() {
    // Prefs keeps its store in a static field, so it is cleared before each test to keep values
    // from carrying over.
    Prefs.settings = null;
  }

  @Test
  public void valuesStacksAndSummariesComeBackAsStored() {
    Prefs.setString(c, "s", "v");
    Prefs.setInt(c, "i", 3);
    Prefs.setBool(c, "b", true);
    Prefs.set("l", 5L);
    assertEquals("v", Prefs.getString(c, "s", null));
    assertEquals(3, Prefs.getInt(c, "i", 0));
    assertTrue(Prefs.getBool(c, "b", false));
    assertEquals(5L, Prefs.get("l", 0L));
    // An empty string reads back as the null default, so an empty value counts as absent.
    Prefs.setString(c, "s", "");
    assertNull(Prefs.getString(c, "s", null));

    Prefs.stackPush(c, "k", "a");
    Prefs.stackPush(c, "k", "b");
    assertArrayEquals(new String[] {"a", "b"}, Prefs.stackContents(c, "k"));
    // Pop returns the value pushed last, b, which leaves one item, a, on the stack.
    assertEquals("b", Prefs.stackPop(c, "k", true));
    assertEquals(1, Prefs.stackCount(c, "k"));

    Prefs.setString(c, "dir", "/x/");
    ZTSPacket.ZtsEditTextPreference text = new ZTSPacket.ZtsEditTextPreference(c);
    // The {1} in the template is replaced by the stored value, giving Folder: /x/.
    Prefs.setEditTextAppearance(text, "dir", true, "Folder: {1}", null, "", false);
    assertEquals("Folder: /x/", text.getSummary().toString());

    Prefs.setString(c, "mode", "v2");
    ZTSPacket.ZtsListPreference list = new ZTSPacket.ZtsListPreference(c);
    // The stored v2 is found among the entry values, and its matching entry, Two, fills {1}.
    Prefs.setListAppearance(list, "mode", true, "Mode", "Now: {1}", null,
        new CharSequence[] {"One", "Two"}, new CharSequence[] {"v1", "v2"}, "v1", false);
    assertEquals("Now: Two", list.getSummary().toString());
  }
}
