/*
 * The adapter is built over three rows inside a Robolectric activity whose content is a ListView
 * with id android.R.id.list. It is narrowed by typed text and by T9 digits, and the second test
 * checks that a removed or replaced row stays so while filtering. Row fills in the key and search
 * text the adapter reads.
 */
package com.library.zts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The adapter narrows its rows by text (accents ignored) and by T9 keys, and marks the match. */
@RunWith(RobolectricTestRunner.class)
public class ZTSListAdapterTest {
  static class Row extends ZTSListDataSkeleton {
    Row(String key, String text) {
      keyValue = key;
      textToSearch = text;
    }

    @Override
    public String getRowData(int type) {
      // Every data type returns the same search text.
      return textToSearch;
    }
  }

  private static ZTSListAdapter adapter() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    ListView list = new ListView(a);
    list.setId(android.R.id.list);
    a.setContentView(list);
    ArrayList<ZTSListDataSkeleton> rows = new ArrayList<>(Arrays.asList(
        new Row("1", "Árvíztűrő"), new Row("2", "Mail"), new Row("3", "Maps")));
    return new ZTSListAdapter(a, android.R.layout.simple_list_item_1, rows);
  }

  @Test
  public void filtersByTextAndByT9Keys() {
    ZTSListAdapter adapter = adapter();

    // "VIZ" matches "Árvíztűrő" only because case and the accent on "í" are ignored; filterPos 2
    // is the index where "víz" starts in the text.
    adapter.setFilterText("VIZ");
    assertEquals(1, adapter.getCount());
    assertEquals("1", adapter.getItem(0).keyValue);
    assertEquals(2, adapter.getItem(0).filterPos);
    assertEquals(11, adapter.getItem(0).matchType);

    adapter.setT9Filtering(true);
    // On a phone keypad 6 holds M and 2 holds A, so "62" fits both "Mail" and "Maps". Adding 7 (P)
    // keeps only "Maps".
    adapter.setFilterText("62");
    assertEquals(2, adapter.getCount());
    adapter.setFilterText("627");
    assertEquals(1, adapter.getCount());
    assertEquals("Maps", adapter.getItem(0).textToSearch);

    // Stopping the filter brings back all three rows.
    adapter.stopFiltering(true);
    assertEquals(3, adapter.getCount());
  }

  /** A removed or replaced row stays so when a filter starts or stops. */
  @Test
  public void removedAndReplacedRowsStaySoThroughFiltering() {
    ZTSListAdapter adapter = adapter();
    // Row "2" is removed and row "3" is replaced by key. So "m" matches only "Music", and after
    // the filter stops there are two rows, not the first three.
    adapter.removeId("2");
    adapter.setItem(new Row("3", "Music"));

    adapter.setFilterText("m");
    assertEquals(1, adapter.getCount());
    assertEquals("Music", adapter.getItem(0).textToSearch);
    adapter.stopFiltering(true);
    assertEquals(2, adapter.getCount());
  }
}
