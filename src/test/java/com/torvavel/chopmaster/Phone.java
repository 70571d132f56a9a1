package com.torvavel.chopmaster;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedInputStream;
import java.security.Permission;
import java.util.ArrayList;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's part, shared by the start (Play) and the tests. Robolectric's SurfaceView gives no
 * canvas and never calls the callbacks, and its MediaPlayer decodes no sound: this shadow of
 * SurfaceView (registered in robolectric.properties) is the surface, and the static methods do
 * what Android does around it.
 */
@Implements(SurfaceView.class)
public class Phone extends ShadowSurfaceView {

	private static final long FRAME_NANOS = 1_000_000_000L / 60;

	/** Frames the game thread may still draw before lockCanvas waits; -1: the display's pace. */
	static int frames = -1;
	/** The game thread stands in lockCanvas, waiting for a frame. */
	private static boolean waiting;
	/** The thread that last asked for a canvas. */
	static Thread drawer;

	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Keeps the callbacks; lockCanvas hands a buffer the view's size, unlockCanvasAndPost shows it. */
	class Holder extends FakeSurfaceHolder {
		private Bitmap back, front;
		private long vsync;

		@Override
		public Canvas lockCanvas() {
			synchronized (Phone.class) {
				drawer = Thread.currentThread();
				waiting = true;
				Phone.class.notifyAll();
				try {
					while (frames == 0) {
						Phone.class.wait();
					}
				} catch (InterruptedException e) {
					return null;
				} finally {
					waiting = false;
				}
				if (frames > 0) {
					frames--;
				}
			}
			if (back == null) {
				back = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			if (frames < 0) {
				long wait = vsync - System.nanoTime();
				try {
					Thread.sleep(Math.max(0, wait / 1_000_000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				vsync = Math.max(vsync, System.nanoTime()) + FRAME_NANOS;
			}
			synchronized (this) {
				Bitmap shown = back;
				back = front;
				front = shown;
			}
		}
	}

	/** Lets the game thread draw n frames, then waits until it stands at the next one. */
	static synchronized void step(int n) throws InterruptedException {
		frames = n;
		Phone.class.notifyAll();
		while (frames > 0 || !waiting) {
			int left = frames;
			Phone.class.wait(10_000);
			if (left == frames && !waiting) {
				throw new AssertionError("the game thread drew no frame for ten seconds");
			}
		}
	}

	/** Launches the game as Android does, on a phone that knows how long the chop sound lasts. */
	static ActivityController<MainActivity> launch(Intent intent) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AudioInputStream chop = AudioSystem.getAudioInputStream(
				new BufferedInputStream(app.getResources().openRawResource(R.raw.pchop)));
		int ms = (int) (1000 * chop.getFrameLength() / chop.getFormat().getFrameRate());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ app.getPackageName() + "/" + R.raw.pchop), new ShadowMediaPlayer.MediaInfo(ms, 0));
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, intent)
				.setup();
		surface(game.get(), true);
		return game;
	}

	private static Holder holder(Activity activity) {
		return ((Phone) Shadow.extract(activity.findViewById(R.id.coin_surface))).holder;
	}

	/** Android's surfaceCreated once the activity shows, or surfaceDestroyed once it is hidden. */
	static void surface(Activity activity, boolean created) {
		Holder holder = holder(activity);
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	/** Goes home and comes back, and launches what the app started then. */
	static ActivityController<MainActivity> leave(ActivityController<MainActivity> game)
			throws Exception {
		game.pause();
		surface(game.get(), false);
		game.stop().restart();
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		if (game.get().isFinishing()) {
			game.stop().destroy();
		}
		return next == null ? game : launch(next);
	}

	/** The window's views, with the surface's last posted frame in the SurfaceView's place. */
	static Bitmap screen(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		decor.draw(canvas);
		Holder holder = holder(activity);
		int[] at = new int[2];
		activity.findViewById(R.id.coin_surface).getLocationInWindow(at);
		synchronized (holder) {
			if (holder.front != null) {
				canvas.drawBitmap(holder.front, at[0], at[1], null);
			}
		}
		return shot;
	}

	/** A touch, down and up, in the middle of the screen, through the activity's touch dispatch. */
	static void tap(Activity activity) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 540, 960, 0));
		}
		shadowOf(getMainLooper()).idle();
	}

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
	}

	/** Presses a button of the dialog that shows: the status the app ended its process with, or null. */
	static Integer press(int button) {
		class Exit extends SecurityException {
			final int status;

			Exit(int status) {
				this.status = status;
			}
		}
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(getMainLooper()).idle();
			return null;
		} catch (Exit exit) {
			return exit.status;
		} finally {
			System.setSecurityManager(null);
		}
	}
}
