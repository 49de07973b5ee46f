/*
 * Opens Exit from the options menu, checks the warning's text and its OK and Cancel labels, then
 * inspects the buttons' listener through reflection instead of clicking it. listener reads the
 * Message that the dialog's internal controller keeps for a button, and the click listener rides
 * in that Message's obj field.
 */
package com.utility.autoapporganizer;

import static com.utility.autoapporganizer.CategoryServiceTest.dialogWith;
import static com.utility.autoapporganizer.HelpAndInfoTest.find;
import static com.utility.autoapporganizer.HelpAndInfoTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Exit warns while the notification is on; both of the warning's buttons end the app. */
public class ExitTest extends AppTestBase {
	@Test
	public void exitWarnsThatTheNotificationStays() {
		MainForm mf = launchMainForm();
		assertTrue(find(optionsMenu(mf), mf.getString(R.string.Exit)).isVisible());
		select(mf, R.string.Exit);

		AlertDialog warning = dialogWith(mf.getString(R.string.Exit_warn));
		assertNotNull(warning);
		assertEquals(mf.getString(R.string.ZTS_Ok), warning.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(mf.getString(R.string.ZTS_Cancel), warning.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Not clicked: the buttons' listener calls Runtime.exit(0), which would end the test JVM.
		DialogInterface.OnClickListener ok = listener(warning, "mButtonPositiveMessage");
		assertNotNull(ok);
		// Both buttons hold the same listener object, so what holds for OK holds for Cancel.
		assertSame(ok, listener(warning, "mButtonNegativeMessage"));
		assertSame(MainForm.class, ok.getClass().getEnclosingClass());
	}

	static DialogInterface.OnClickListener listener(AlertDialog dialog, String button) {
		// A button set up without a listener has no Message here, so reading obj would throw.
		Message click = ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), button);
		return (DialogInterface.OnClickListener) click.obj;
	}
}
