/*
 * Serves as a runnable entry point: main runs this class's test through JUnitCore, prints the
 * results to standard output, and exits 0 on success and 1 on failure. The test launches MainForm
 * as the launcher would, then idles the main looper. It prints each visible text of the main
 * window and of any showing dialog, and renders the decor view into a PNG.
 */
package com.utility.autoapporganizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: launches MainForm from its launcher intent under Robolectric, prints the
 * texts on screen and draws the window into target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	public static void main(String[] args) {
		JUnitCore junit = new JUnitCore();
		junit.addListener(new TextListener(System.out));
		System.exit(junit.run(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.utility.autoapporganizer", MainForm.class.getName());
		MainForm activity = Robolectric.buildActivity(MainForm.class, launcher).setup().get();
		// Idling lets posted startup work run, such as a first-run dialog, before the screen is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("== Main screen");
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog");
			printTexts(dialog.getWindow().getDecorView());
		}

		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes the drawing
		// produce real pixels, and the target directory must exist for FileOutputStream to open
		// the file.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screen written to target/screen.png");
	}

	private static void printTexts(View v) {
		// Hidden views and their subtrees are skipped and empty texts are left out. The walk goes
		// depth first in child order.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
