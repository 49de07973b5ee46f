/*
 * Builds a bare activity, creates a HelpButton from attributes that carry a helpText, taps it, and
 * expects the latest alert dialog's message view to show that text.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A HelpButton shows its help text from the layout when tapped. */
public class HelpButtonTest extends AppTestBase {
	@Test
	public void tapShowsTheHelpText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The helpText attribute is supplied the way a layout would supply it.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.helpText, "Tap a row to open it").build();
		new HelpButton(activity, attrs).performClick();
		idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tap a row to open it", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
