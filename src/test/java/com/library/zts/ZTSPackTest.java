/*
 * These tests cover ZTSPack's named SetStack, the ticket check behind hasFull and hasTicketGrant,
 * the AndroidFileBrowser activity and the ZTSIcon picker dialog. Shared statics are reset around
 * each test. fresh sets Prefs.settings to null and clears the ticket cache first. restore
 * afterwards resets PACKET_CHEAT_ON, empties arrPayedAppDefs and clears the cache again, so one
 * test's values do not carry into the next.
 */
package com.library.zts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SetStack, the licence check, the folder picker and the icon picker. */
@RunWith(RobolectricTestRunner.class)
public class ZTSPackTest {
  private final Context c = RuntimeEnvironment.getApplication();

  @Before
  public void fresh() {
    Prefs.settings = null;
    ZTSPack.hasTicketCacheClear();
  }

  @After
  public void restore() {
    ZTSConstants.PACKET_CHEAT_ON = false;
    ZTSConst.arrPayedAppDefs = new ZTSPack.PayedAppDef[] {};
    ZTSPack.hasTicketCacheClear();
  }

  @Test
  public void setStackKeepsOrderAndReportsEmpty() {
    // A name that was never pushed gives null contents, and pop gives a value that cmpString
    // treats as equal to "".
    assertNull(ZTSPack.SetStack.getContents("t"));
    assertTrue(ZTSPacket.cmpString(ZTSPack.SetStack.pop("t", true), ""));
    ZTSPack.SetStack.push("t", "a");
    ZTSPack.SetStack.push("t", "b");
    ZTSPack.SetStack.push("t", "c");
    // deleteItem removes "b" from the middle and keeps "a" and "c" in push order.
    ZTSPack.SetStack.deleteItem("t", "b");
    assertArrayEquals(new String[] {"a", "c"}, ZTSPack.SetStack.getContents("t"));
    // pop with false only peeks, so the next pop with true returns "c" again.
    assertEquals("c", ZTSPack.SetStack.pop("t", false));
    assertEquals("c", ZTSPack.SetStack.pop("t", true));
    assertEquals("a", ZTSPack.SetStack.pop("t", true));
    assertTrue(ZTSPacket.cmpString(ZTSPack.SetStack.pop("t", true), ""));
    ZTSPack.SetStack.push("t", "x");
    // flush empties the stack, and its contents read null again, as for a name never used.
    ZTSPack.SetStack.flush("t");
    assertNull(ZTSPack.SetStack.getContents("t"));
  }

  @Test
  public void onlyTheInstalledTicketMakesTheAppFull() {
    // PACKET_CHEAT_ON is true, the ticket-access preference is true and two app definitions are
    // set, yet hasFull stays false while the TEXT_MARKET_PAYED_FIX_APP_PACK package is absent.
    ZTSConstants.PACKET_CHEAT_ON = true;
    Prefs.setBool(c, "key_last_solidified_ticket_access", true);
    ZTSConst.arrPayedAppDefs = new ZTSPack.PayedAppDef[] {
        new ZTSPack.PayedAppDef(ZTSPack.EnumPayedAppDefType.Handster, "http://unlock.example/key.html"),
        new ZTSPack.PayedAppDef(ZTSPack.EnumPayedAppDefType.Multi, "market://search?q=pub:Example")};
    assertFalse(ZTSPack.hasFull(c));
    assertEquals(ZTSPack.TriBoolean.False, ZTSPack.hasTicketGrant(c, c.getPackageName()));

    PackageInfo ticket = new PackageInfo();
    ticket.packageName = ZTSConstants.TEXT_MARKET_PAYED_FIX_APP_PACK;
    shadowOf(c.getPackageManager()).installPackage(ticket);
    // Each package change is followed by hasTicketCacheClear before the next check, so the check
    // sees the current package state and not an earlier answer.
    ZTSPack.hasTicketCacheClear();
    assertTrue(ZTSPack.hasFull(c));
    assertEquals(ZTSPack.TriBoolean.True, ZTSPack.hasTicketGrant(c, c.getPackageName()));

    shadowOf(c.getPackageManager()).deletePackage(ticket.packageName);
    ZTSPack.hasTicketCacheClear();
    assertFalse(ZTSPack.hasFull(c));
  }

  @Test
  public void folderPickerWritesTheChosenFolderToItsPreference() {
    // The start folder holds one subfolder, "sub". The extras give the start folder, the
    // preference key to write, and the onlydir and show_sel flags.
    File start = new File(c.getFilesDir(), "pick");
    new File(start, "sub").mkdirs();
    Intent in = new Intent().putExtra("initfolder", start.getPath()).putExtra("to_pref", "key_dir")
        .putExtra("onlydir", true).putExtra("show_sel", true);
    Activity b = Robolectric.buildActivity(ZTSPack.AndroidFileBrowser.class, in).setup().get();
    // The browser's root LinearLayout comes from the content view. Its child 2 is the folder list,
    // and child 1 holds the button that is clicked to confirm.
    LinearLayout root = (LinearLayout) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
    ListView list = (ListView) root.getChildAt(2);
    // As the asserted preference value shows, clicking row 1 selects "sub".
    list.performItemClick(null, 1, 1);
    ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
    // The stored path is absolute and ends in "/", and the activity finishes after the choice.
    assertEquals(new File(start, "sub").getAbsolutePath() + "/", Prefs.getString(c, "key_dir", null));
    assertTrue(b.isFinishing());
  }

  @Test
  public void iconPickerHandsTheChosenImageBack() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    ZTSIcon.ZTSIconOptions o = new ZTSIcon.ZTSIconOptions(new ZTSIcon.ZTSDialogMaster(a), a);
    // The load listener gives one image, the mainicon drawable. Tapping grid cell 0 must pass its
    // resource id and bytes that BitmapFactory can decode to the selection listener, and then
    // close the dialog.
    o.setOnDataLoadListener(() -> new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages[] {
        new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(R.drawable.mainicon)});
    byte[][] got = new byte[1][];
    int[] gotRes = {0};
    o.setOnImageSelectedListener((bytes, resId) -> {
      got[0] = bytes;
      gotRes[0] = resId;
    });
    Dialog dlg = o.createDialog();
    dlg.show();
    GridView grid = (GridView) shadowOf((AlertDialog) dlg).getView();
    grid.performItemClick(null, 0, 0);
    // Idling the main looper lets work posted by the click finish before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(R.drawable.mainicon, gotRes[0]);
    assertNotNull(BitmapFactory.decodeByteArray(got[0], 0, got[0].length));
    assertFalse(dlg.isShowing());
    // onActivityResult with request code 1, RESULT_OK and null data returns false.
    assertFalse(o.onActivityResult(1, Activity.RESULT_OK, null));
  }
}
