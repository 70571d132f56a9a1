/*
 * Runs the game at the display's pace and drives it with the whitespace-separated steps of the
 * play property, which defaults to one second of waiting and a screenshot. Each step is a timed
 * wait, a tap, a back press, a dialog answer, leaving and returning, or a PNG screenshot. After
 * each step it prints any newly shown dialog, a finishing activity or a process exit, and an exit
 * ends the run.
 */
package com.torvavel.chopmaster;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the game on a phone, played by the steps in -Dplay (see the README), e.g.
 * mvn -q test -Dtest=Play -Dplay="wait:1000 shot tap wait:40 shot back yes"
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		// With -1, lockCanvas never blocks and each posted frame sleeps until the next 1/60 s
		// tick, so wait:1000 lets about 60 frames draw.
		Phone.frames = -1;
		ActivityController<MainActivity> game = Phone.launch(null);
		AlertDialog dialog = null;
		int shots = 0;
		for (String step : System.getProperty("play", "wait:1000 shot").trim().split("\\s+")) {
			System.out.println("> " + step);
			// Fetched anew each step, since leave may hand back another controller.
			MainActivity activity = game.get();
			Integer exit = null;
			if (step.startsWith("wait:")) {
				Thread.sleep(Long.parseLong(step.substring(5)));
			} else if (step.equals("tap")) {
				Phone.tap(activity);
			} else if (step.equals("back")) {
				Phone.back(activity);
			} else if (step.equals("yes") || step.equals("no")) {
				exit = Phone.press(step.equals("yes") ? DialogInterface.BUTTON_POSITIVE
						: DialogInterface.BUTTON_NEGATIVE);
			} else if (step.equals("leave")) {
				game = Phone.leave(game);
			} else if (step.equals("shot")) {
				// The pre-increment numbers the first screenshot 1.png.
				File file = new File("target/play/" + ++shots + ".png");
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					Phone.screen(activity).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("  saved " + file.getPath());
			} else {
				throw new IllegalArgumentException("unknown step: " + step);
			}
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// Compared by reference, so each dialog is printed once.
			if (latest != dialog && latest != null && latest.isShowing()) {
				dialog = latest;
				System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / "
						+ shadowOf(dialog).getMessage());
			}
			if (activity.isFinishing()) {
				System.out.println("  the activity finished");
			}
			if (exit != null) {
				System.out.println("  the app ended its process with status " + exit);
				return;
			}
		}
	}
}
