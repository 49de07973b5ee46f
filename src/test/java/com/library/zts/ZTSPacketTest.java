/*
 * These tests check ZTSPacket's string helpers, its date text, its dialogs and its progress
 * thread. DialogHost hands onCreateDialog to ZTSPack.onCreateDialogForZTS, which builds the
 * managed dialogs from the static ZTSPacket.d parameters. After each button click the dialog tests
 * idle the main looper, so that posted handlers run before the assertions.
 */
package com.library.zts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The string, date, dialog and progress rules the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class ZTSPacketTest {
  public static class DialogHost extends Activity {
    @Override
    protected Dialog onCreateDialog(int id) {
      return ZTSPack.onCreateDialogForZTS(this, this, id);
    }
  }

  @Test
  public void cmpStringTakesNullAsEmpty() {
    // null equals both null and "". But "a" does not equal null, the comparison is case-sensitive,
    // and a single space does not count as empty.
    assertTrue(ZTSPacket.cmpString(null, ""));
    assertTrue(ZTSPacket.cmpString(null, null));
    assertTrue(ZTSPacket.cmpString("a", "a"));
    assertFalse(ZTSPacket.cmpString("a", null));
    assertFalse(ZTSPacket.cmpString("a", "A"));
    assertTrue(ZTSPacket.isStrEmpty(null));
    assertTrue(ZTSPacket.isStrEmpty(""));
    assertFalse(ZTSPacket.isStrEmpty(" "));
  }

  @Test
  public void repStrTokensDoNotMatchInsideLongerKeys() {
    assertEquals("{1}", ZTSPacket.repStr("1"));
    assertEquals("{01}", ZTSPacket.repStr("01"));
    // Replacing "{1}" first leaves "{01}" alone, because "{1}" with its braces is not a substring
    // of "{01}". The result "xAyB" shows that each token hits only its own key.
    assertEquals("xAyB", "x{1}y{01}".replace(ZTSPacket.repStr("1"), "A").replace(ZTSPacket.repStr("01"), "B"));
  }

  @Test
  public void arrayFindMatchesNullOnlyForEmpty() {
    String[] a = {"a", null, "b", "a"};
    assertEquals(0, ZTSPacket.arrayFind(a, "a"));
    // The empty string finds index 1, the null entry, so null elements match only "". Once both
    // "a" entries are nulled, "a" is no longer found.
    assertEquals(1, ZTSPacket.arrayFind(a, ""));
    assertEquals(-1, ZTSPacket.arrayFind(a, "c"));
    assertEquals(-1, ZTSPacket.arrayFind(null, "a"));
    a[0] = null;
    a[3] = null;
    assertEquals(-1, ZTSPacket.arrayFind(a, "a"));
  }

  @Test
  public void datesUseTheStoredFormatAndSortAsText() throws Exception {
    // Fields are zero-padded and milliseconds take three digits, so the text has a fixed width. A
    // time 30 days later therefore also compares greater as text.
    Calendar c = new GregorianCalendar(2024, Calendar.JANUARY, 5, 7, 8, 9);
    c.set(Calendar.MILLISECOND, 10);
    assertEquals("2024-01-05 07:08:09.010", ZTSPacket.dbDateFormat(c));
    Calendar later = (Calendar) c.clone();
    later.add(Calendar.DAY_OF_MONTH, 30);
    assertTrue(ZTSPacket.dbDateFormat(c).compareTo(ZTSPacket.dbDateFormat(later)) < 0);

    // The current time must fit the same fixed pattern and parse with a SimpleDateFormat of that
    // layout; the date-only form is yyyy-MM-dd.
    String now = ZTSPacket.dbGetSysdate();
    assertTrue(now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(now);
    assertTrue(ZTSPacket.dbGetSysdateDate().matches("\\d{4}-\\d\\d-\\d\\d"));
  }

  @Test
  public void managedDialogsAreBuiltFromDEachTime() {
    DialogHost a = Robolectric.buildActivity(DialogHost.class).setup().get();
    boolean[] accepted = {false};
    ZTSPacket.d = new ZTSPacket.DialogParams();
    ZTSPacket.d.dialogTitleZTS = "Question";
    ZTSPacket.d.dialogTextZTS = "Sure?";
    ZTSPacket.d.dialogOnAcceptClick = (dialog, which) -> accepted[0] = true;
    // safeDialog shows DIALOG_QUESTION on the host. The host's onCreateDialog takes the title,
    // text and accept handler from ZTSPacket.d, so the click must set accepted.
    ZTSPacket.safeDialog(a, ZTSPack.DIALOG_QUESTION);
    AlertDialog q = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Sure?", shadowOf(q).getMessage().toString());
    q.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(accepted[0]);

    ZTSPacket.d = new ZTSPacket.DialogParams();
    ZTSPacket.d.dialogTextZTS = "Done";
    ZTSPacket.safeDialog(a, ZTSPack.DIALOG_QUESTION);
    AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
    // Showing again with new parameters gives a different dialog object that carries "Done", so
    // the dialog is rebuilt rather than reused.
    assertNotSame(q, again);
    assertEquals("Done", shadowOf(again).getMessage().toString());
    // An id the factory does not build gives null.
    assertNull(ZTSPack.onCreateDialogForZTS(a, a, 107));
  }

  @Test
  public void dontShowAgainStopsTheDialog() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    // ztsDialog returns true when it shows the dialog. With the last argument true, the dialog's
    // view is a CheckBox.
    assertTrue(ZTSPacket.ztsDialog(a, ZTSDialogType.Message, R.string.zts_full, R.string.zts_free, null, null, null, true));
    AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
    ((CheckBox) shadowOf(dlg).getView()).setChecked(true);
    dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ZTSPacket.ztsDialog(a, ZTSDialogType.Message, R.string.zts_full, R.string.zts_free, null, null, null, true));
  }

  @Test
  public void newsShowsOncePerVersion() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    String news = ZTSConstants.ASSET_FILE_NEWS;
    // ASSET_FILE_NEWS is a shared static, so it is swapped for this test and restored in finally.
    ZTSConstants.ASSET_FILE_NEWS = "zts_version_html.htm";
    try {
      assertTrue(ZTSPacket.getNewsMustShow(a, false));
      // After the first showing getNewsMustShow is false, and a second showNewsDialog adds no new
      // dialog.
      ZTSPacket.showNewsDialog(a, false, 0, ZTSConstants.ASSET_FILE_NEWS);
      Dialog shown = ShadowDialog.getLatestDialog();
      assertTrue(shown.isShowing());
      assertFalse(ZTSPacket.getNewsMustShow(a, false));
      ZTSPacket.showNewsDialog(a, false, 0, ZTSConstants.ASSET_FILE_NEWS);
      assertSame(shown, ShadowDialog.getLatestDialog());
    } finally {
      ZTSConstants.ASSET_FILE_NEWS = news;
    }
  }

  @Test
  public void progressReportsReachTheUiThreadAndTheEndClosesTheDialog() throws Exception {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> seen = new ArrayList<>();
    List<Thread> threads = new ArrayList<>();
    CountDownLatch done = new CountDownLatch(1);
    // progressInit shows a ProgressDialog and runs the worker on another thread. The worker sends
    // two messages, and only the second has isEnd set.
    ZTSPacket.progressInit(a, (max, progress, isEnd, text, extra) -> {
      seen.add(progress + "/" + max + (isEnd ? " end " : " ") + extra);
      threads.add(Thread.currentThread());
    }, () -> {
      ZTSPacket.ZTSProgressThread.sendMessageToThread(2, 1, false, "half", "x");
      ZTSPacket.ZTSProgressThread.sendMessageToThread(2, 2, true, "Finished", "y");
      done.countDown();
    });
    ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertTrue(pd.isShowing());
    // The latch makes sure both messages have been sent before the looper is idled to deliver
    // them.
    assertTrue(done.await(5, TimeUnit.SECONDS));
    shadowOf(Looper.getMainLooper()).idle();
    // Reports arrive in order as progress/max plus the extra. The end message reaches the listener
    // and also closes the dialog.
    assertEquals(Arrays.asList("1/2 x", "2/2 end y"), seen);
    for (Thread t : threads)
      assertSame(Looper.getMainLooper().getThread(), t);
    assertFalse(pd.isShowing());
  }
}
