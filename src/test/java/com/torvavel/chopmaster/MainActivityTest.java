package com.torvavel.chopmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's jobs on a 1080 x 1920 phone, one frame at a time. The stump is 540 px wide there, so
 * while speed is below 8 a pass lasts 180 ticks and tick t puts the stump at 10 * (t % 180) px,
 * inside the hit window (939.6 to 1242 px) for t % 180 from 94 to 124.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> game;
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		Phone.frames = 0;
		game = Phone.launch(null);
		activity = game.get();
		Phone.step(0);
	}

	@After
	public void stopTheGameThread() {
		if (Phone.drawer.isAlive()) {
			Phone.surface(activity, false);
		}
	}

	/** Lets the game run until it is about to draw the given tick, then touches the screen. */
	private void tapAt(int tick) throws InterruptedException {
		Phone.step(tick - activity.time);
		Phone.tap(activity);
	}

	/** Whether the middle of the screen shows the middle of the bitmap. */
	private boolean showsInTheMiddle(Bitmap bitmap) {
		Bitmap screen = Phone.screen(activity);
		return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2)
				== bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void launchShowsTheBannerAndDrawsTheCountdown() throws Exception {
		assertTrue(activity.findViewById(R.id.coin_surface).isShown());
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView2)).getText().toString());
		Phone.step(1);
		assertTrue(showsInTheMiddle(activity.num3));
	}

	@Test
	public void aTouchAfterTheCountdownChopsWithASoundAndCountsAMiss() throws Exception {
		tapAt(121);
		assertTrue(activity.pchop.isPlaying());
		assertEquals(1, activity.misscount);
		Phone.step(1);
		assertTrue(showsInTheMiddle(activity.log2));
	}

	@Test
	public void missesEqualToHitsEndTheGameOnlyAfterMoreThanFiveHits() throws Exception {
		// Hits: taps four ticks before the stump is 94, 102, 110 and 118 ticks into a pass.
		for (int tick : new int[] {270, 278, 286, 294, 450}) {
			tapAt(tick);
		}
		// Misses: down-swings from 125 ticks into the pass on.
		for (int miss = 0; miss < 5; miss++) {
			tapAt(481 + 8 * miss);
		}
		Phone.step(8);
		assertEquals(5, activity.hitcount);
		assertEquals(5, activity.misscount);
		assertEquals(0, activity.flagover);
		tapAt(630);
		tapAt(661);
		Phone.step(1);
		assertEquals(6, activity.hitcount);
		assertEquals(6, activity.misscount);
		assertEquals(1, activity.flagover);
	}

	@Test
	public void aTouchAfterGameOverStartsANewGame() throws Exception {
		missesEqualToHitsEndTheGameOnlyAfterMoreThanFiveHits();
		Phone.tap(activity);
		assertEquals(0, activity.time + activity.start + activity.chop + activity.hitcount
				+ activity.misscount + activity.flagover);
		Phone.step(1);
		assertTrue(showsInTheMiddle(activity.num3));
	}

	@Test
	public void backAsksBeforeItEndsTheApp() throws Exception {
		Phone.back(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Application...", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
		assertNull(Phone.press(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		int time = activity.time;
		Phone.step(1);
		assertEquals(time + 1, activity.time);

		Phone.back(activity);
		assertEquals(Integer.valueOf(0), Phone.press(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingStopsTheGameAndComingBackStartsItAfresh() throws Exception {
		game.pause();
		Phone.surface(activity, false);
		Phone.drawer.join(1000);
		assertFalse(Phone.drawer.isAlive());
		game.stop().restart();
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getIntent().getComponent(), next.getComponent());
	}

	@Test
	public void touchesDuringTheCountdownOrAChopAreIgnored() throws Exception {
		Phone.tap(activity);
		assertEquals(0, activity.chop);
		assertEquals(0, activity.misscount);
		tapAt(121);
		Phone.tap(activity);
		assertEquals(1, activity.misscount);
	}

	@Test
	public void onlyTheDownSwingFrameInTheWindowCountsAHit() throws Exception {
		// Down-swing at tick 273 (93 into the pass): just short of the window, while the frame
		// after it is inside.
		tapAt(269);
		Phone.step(8);
		assertEquals(0, activity.hitcount);
		assertEquals(1, activity.misscount);
		// Down-swing at tick 290 (110 into the pass): a hit, and its miss is taken back.
		tapAt(286);
		Phone.step(5);
		assertEquals(1, activity.hitcount);
		assertEquals(1, activity.misscount);
	}

	@Test
	public void theTimeLimitEndsTheGame() throws Exception {
		Phone.step(11399);
		assertEquals(0, activity.flagover);
		Phone.step(1);
		assertEquals(1, activity.flagover);
	}
}
