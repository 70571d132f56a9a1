/*
 * Runs a one-screen log-chopping game drawn on a SurfaceView. onCreate builds the paints, bitmaps
 * and chop sound, then registers the surface callback. surfaceCreated starts a background thread
 * that, about once a millisecond, advances the shared time and choptime counters and redraws the
 * whole frame. doDraw reads those counters to show a countdown, animate the log, slide a stump
 * along the bottom and score hits. onTouchEvent starts a chop or, after game over, resets every
 * counter, and it shares the activity lock with doDraw so a frame never sees a half-done reset.
 */
package com.torvavel.chopmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements SurfaceHolder.Callback {

	private SurfaceView surface;
	private SurfaceHolder holder;

	/**
	 * Only ever set to 0 in the shown code, so onBackPressed shows its exit dialog on every back
	 * press.
	 */
	private int flag;

	int firstshake;

	// MediaPlayer
	MediaPlayer pchop;
	AudioManager audioManager;

	/**
	 * Chops that landed in the hit window; starts from startcount and goes back to 0 when a
	 * finished game is restarted.
	 */
	int hitcount;

	/**
	 * Created in surfaceCreated and cleared in surfaceDestroyed, so each new surface gets its own
	 * drawing thread.
	 */
	private MyThread thread;
	private Paint backgroundPaint, backgroundbordorPaint;
	private Paint bordorPaint;
	private Paint textPaint, textPaintstroke, textPaint2, textPaintstroke2,
			textComment, textComment2, textresult, textresult2;
	private Paint textresultstroke2, textresultstroke;
	Bitmap log1, log2, log3, log4, log5, miss, hit, good, bad, tray;
	Bitmap stump, stump1, stump2, stump3, stump4;
	Bitmap num1, num2, num3;
	Typeface fontuse;
	int serwidth, serhight;
	int select;
	/**
	 * time counts thread ticks, start is 0 during the countdown and 1 in play, chop is 1 while a
	 * chop animation runs with choptime as its frame, flaghit marks that the current stump was
	 * hit, and flagover becomes 1 when the game ends. misscount rises on every tap that starts a
	 * chop and drops again on a hit, so it holds the chops that missed.
	 */
	int time, start, speed, ranfss, chop, choptime, flaghit, misscount,
			startcount = 0, flagover, missnum;

	// =========================== Override Activity ===========================//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/*
		 * ADD Font for SCORE
		 */
		fontuse = Typeface.createFromAsset(this.getAssets(),
				"font/DS-DIGIB.ttf");

		flag = 0;

		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);

		time = 0;
		start = 0;
		speed = 0;
		chop = 0;
		choptime = 0;
		missnum = 0;
		flaghit = 0;
		flagover = 0;

		hitcount = startcount;
		// nextInt(2) yields 0 or 1, so ranfss is 1 or 2.
		ranfss = new Random().nextInt(2) + 1;

		// Paint
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.YELLOW);

		backgroundbordorPaint = new Paint();
		backgroundbordorPaint.setColor(Color.BLACK);

		textresult = new Paint();
		textresult.setColor(Color.BLUE);
		// Score digits use the font loaded from assets at a larger size; the white STROKE paints
		// below are drawn under a matching fill to outline text.
		textresult.setTextSize(130);
		textresult.setAntiAlias(true);
		textresult.setTextAlign(Paint.Align.CENTER);
		textresult.setTypeface(fontuse);

		textresultstroke = new Paint();
		textresultstroke.setColor(Color.WHITE);
		textresultstroke.setStyle(Style.STROKE);
		textresultstroke.setStrokeWidth(6);
		textresultstroke.setTextSize(70);
		textresultstroke.setAntiAlias(true);
		textresultstroke.setTextAlign(Paint.Align.CENTER);

		textresult2 = new Paint();
		textresult2.setColor(Color.BLUE);
		textresult2.setTextSize(70);
		textresult2.setAntiAlias(true);
		textresult2.setTextAlign(Paint.Align.CENTER);

		textPaint = new Paint();
		textPaint.setColor(Color.BLUE);
		textPaint.setTextSize(70);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		textPaintstroke = new Paint();
		textPaintstroke.setColor(Color.WHITE);
		textPaintstroke.setStyle(Style.STROKE);
		textPaintstroke.setStrokeWidth(10);
		textPaintstroke.setTextSize(70);
		textPaintstroke.setAntiAlias(true);
		textPaintstroke.setTextAlign(Paint.Align.CENTER);

		textPaint2 = new Paint();
		textPaint2.setColor(Color.MAGENTA);
		textPaint2.setTextSize(70);
		textPaint2.setAntiAlias(true);
		textPaint2.setTextAlign(Paint.Align.CENTER);

		textPaintstroke2 = new Paint();
		textPaintstroke2.setColor(Color.WHITE);
		textPaintstroke2.setStyle(Style.STROKE);
		textPaintstroke2.setStrokeWidth(10);
		textPaintstroke2.setTextSize(70);
		textPaintstroke2.setAntiAlias(true);
		textPaintstroke2.setTextAlign(Paint.Align.CENTER);

		textComment = new Paint();
		textComment.setColor(Color.WHITE);
		textComment.setTextSize(250);
		textComment.setAntiAlias(true);
		textComment.setTextAlign(Paint.Align.CENTER);

		textComment2 = new Paint();
		textComment2.setColor(Color.BLACK);
		textComment2.setTextSize(70);
		textComment2.setAntiAlias(true);
		textComment2.setTextAlign(Paint.Align.CENTER);

		// MediaPlayer
		pchop = MediaPlayer.create(MainActivity.this, R.raw.pchop);

		// Bitmaps
		log1 = BitmapFactory.decodeResource(getResources(), R.drawable.log1);
		log2 = BitmapFactory.decodeResource(getResources(), R.drawable.log2);
		log3 = BitmapFactory.decodeResource(getResources(), R.drawable.log3);
		log4 = BitmapFactory.decodeResource(getResources(), R.drawable.log4);
		log5 = BitmapFactory.decodeResource(getResources(), R.drawable.log5);

		miss = BitmapFactory.decodeResource(getResources(), R.drawable.miss);
		hit = BitmapFactory.decodeResource(getResources(), R.drawable.hit);
		good = BitmapFactory.decodeResource(getResources(), R.drawable.good);
		bad = BitmapFactory.decodeResource(getResources(), R.drawable.bad);

		tray = BitmapFactory.decodeResource(getResources(), R.drawable.tray);
		stump = BitmapFactory.decodeResource(getResources(), R.drawable.stump);
		stump1 = BitmapFactory.decodeResource(getResources(), R.drawable.stump1);
		stump2 = BitmapFactory.decodeResource(getResources(), R.drawable.stump2);
		stump3 = BitmapFactory.decodeResource(getResources(), R.drawable.stump3);
		stump4 = BitmapFactory.decodeResource(getResources(), R.drawable.stump4);

		num1 = BitmapFactory.decodeResource(getResources(), R.drawable.num1);
		num2 = BitmapFactory.decodeResource(getResources(), R.drawable.num2);
		num3 = BitmapFactory.decodeResource(getResources(), R.drawable.num3);

		setContentView(R.layout.main);
		// Must follow setContentView, otherwise findViewById in fngenview cannot find the surface
		// or the ad view.
		fngenview();

	}

	private void fngenview() {

		surface = findViewById(R.id.coin_surface);
		holder = surface.getHolder();
		// Registering this activity as the callback is what starts the game loop, through
		// surfaceCreated.
		surface.getHolder().addCallback(this);

		// Ad banner
		AdView adView2 = findViewById(R.id.adView2);
		adView2.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		thread = new MyThread();
		thread.start();

	}

	private void draw() {
		Canvas c = null;
		try {
			// lockCanvas returns null when the surface is not ready; that frame is then skipped,
			// and the canvas is posted only if it was actually locked.
			c = holder.lockCanvas();
			if (c != null) {
				doDraw(c);
			}
		} finally {
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}
	}

	private synchronized void doDraw(Canvas c) {
		int width = c.getWidth();
		int height = c.getHeight();

		// Records the last drawn canvas size on every frame.
		serwidth = width;
		serhight = height;

		int border = 10;

		c.drawRect(0, 0, width, height, backgroundbordorPaint);

		// The black rectangle fills the screen and the yellow one is inset by 10 pixels, leaving a
		// black frame.
		c.drawRect(border, border, width - border, height - border, backgroundPaint);

		// Start
		if (start == 0) {
			c.drawBitmap(log1, (width / 2) - (log1.getWidth() / 2),
					(height / 2) - (log1.getHeight() / 2), null);
			c.drawBitmap(tray, (width / 2) - (tray.getWidth() / 2), height
					- tray.getHeight(), null);
			// Countdown of 40 ticks per digit: 3 below time 40, 2 below 80, 1 below 120, then play
			// begins. time is not reset here, so play starts with time near 120.
			if (time < 40) {
				c.drawBitmap(num3, (width / 2) - (num3.getWidth() / 2),
						(height / 2) - (num3.getHeight() / 2), null);
			} else if (time < 80) {
				c.drawBitmap(num2, (width / 2) - (num2.getWidth() / 2),
						(height / 2) - (num2.getHeight() / 2), null);
			} else if (time < (80 + 40)) {
				c.drawBitmap(num1, (width / 2) - (num1.getWidth() / 2),
						(height / 2) - (num1.getHeight() / 2), null);
			} else {
				start = 1; // Ready Start
			}
		}

		if (start == 1) {
			if (chop == 0) {
				c.drawBitmap(log1, (width / 2) - (log1.getWidth() / 2),
						(height / 2) - (log1.getHeight() / 2), null);
			} else {
				// Chop animation: log2..log5 and back to log1
				if (choptime < 1) {
					// The thread increments choptime before drawing, so a chop usually shows log3,
					// log4, log5, log4, log3, log2 and then log1 at choptime 7. Frame log2 appears
					// only if the tap lands between an increment and a draw.
					c.drawBitmap(log2, (width / 2) - (log2.getWidth() / 2),
							(height / 2) - (log2.getHeight() / 2), null);
				} else if (choptime < 2) {
					c.drawBitmap(log3, (width / 2) - (log3.getWidth() / 2),
							(height / 2) - (log3.getHeight() / 2), null);
				} else if (choptime < 3) {
					c.drawBitmap(log4, (width / 2) - (log4.getWidth() / 2),
							(height / 2) - (log4.getHeight() / 2), null);
				} else if (choptime < 4) {
					c.drawBitmap(log5, (width / 2) - (log5.getWidth() / 2),
							(height / 2) - (log5.getHeight() / 2), null);
				}
				else if (choptime < 5) {
					c.drawBitmap(log4, (width / 2) - (log4.getWidth() / 2),
							(height / 2) - (log4.getHeight() / 2), null);
				} else if (choptime < 6) {
					c.drawBitmap(log3, (width / 2) - (log3.getWidth() / 2),
							(height / 2) - (log3.getHeight() / 2), null);
				} else if (choptime < 7) {
					c.drawBitmap(log2, (width / 2) - (log2.getWidth() / 2),
							(height / 2) - (log2.getHeight() / 2), null);
				} else if (choptime < 8) {
					c.drawBitmap(log1, (width / 2) - (log1.getWidth() / 2),
							(height / 2) - (log1.getHeight() / 2), null);
				}
				// At choptime 7 the animation ends; on the next tick the thread sees chop 0 and
				// resets choptime to 0, which lets the next tap start a chop.
				if (choptime > 6) {
					chop = 0;
				}
			}
			// One speed step every 300 ticks. For example, time 3000 gives speed 10, which selects
			// the second tier with fs 15.
			speed = time / 300;

			int fs;
			float swide;

			if (speed < 8) {
				// swide counts up from 0 and wraps at a fraction of the stump width, and the stump
				// is drawn at width - fs * swide, so it moves left and jumps back on each wrap.
				// With stump1 300 pixels wide, time 1050 gives swide 1050 % 100 = 50 and an offset
				// of 500.
				swide = time % (stump1.getWidth() / 3);
				fs = 10;
			} else if (speed < 15) {
				swide = time % (float) (stump1.getWidth() / 4.5);
				fs = 15;
			} else if (speed < 21) {
				swide = time % (stump1.getWidth() / 6);
				fs = 20;
			} else if (speed < 26) {
				swide = time % (stump1.getWidth() / 3);
				fs = 25;
			} else if (speed < 30) {
				swide = time % (stump1.getWidth() / 3);
				fs = 30;
			} else if (speed < 33) {
				swide = time % (stump1.getWidth() / 3);
				fs = 35;
			} else if (speed < 35) {
				swide = time % (stump1.getWidth() / 3);
				fs = 40;
			} else if (speed < 36) {
				swide = (time % (stump1.getWidth() / 3));
				fs = 45;
			} else if (speed < 37) {
				swide = (time % (stump1.getWidth() / 3));
				fs = 50;
			} else if (speed < 38) {
				swide = (time % (stump1.getWidth() / 3));
				fs = 60;
			} else {
				// Reached at speed 38, that is time 11400; the stump stops at the right edge and
				// the game ends.
				swide = 0;
				fs = 0;
				flagover = 1;
			}

			// Also ends the game once hits equal misses after more than five hits.
			if (hitcount == misscount && hitcount > 5) {
				swide = 0;
				fs = 0;
				flagover = 1;
			}

			// Draw tray
			c.drawBitmap(tray, (width / 2) - (tray.getWidth() / 2), height
					- tray.getHeight(), null);
			// Clears the hit mark once the stump offset passes 1.6 screen widths, so the next
			// stump is drawn whole again.
			if (fs * swide >= width * 1.6) {
				flaghit = 0;
			}

			// The hit window requires the log to be in the second half of its chop and the offset
			// to be between 0.87 and 1.15 widths. On a 1000-pixel screen that is an offset of 870
			// to 1150, so the stump's left edge lies between -150 and 130.
			if ((choptime > 3) && (fs * swide >= width * 0.87)
					&& (fs * swide <= width * 1.15)) {
				// choptime rises by one per tick and doDraw runs at most once per tick, so
				// choptime equals 4 on at most one frame per chop and a chop adds at most one hit.
				if (choptime == 4) {
					c.drawBitmap(stump1, width - (fs * swide), height
							- (float) (stump1.getHeight() * 1.2), null);
					// Count a hit
					hitcount = hitcount + 1;
					misscount = misscount - 1;
					flaghit = 1;
				} else if (choptime == 5) {
					c.drawBitmap(stump2, width - (fs * swide), height
							- (float) (stump2.getHeight() * 1.2), null);
				} else if (choptime == 6) {
					c.drawBitmap(stump3, width - (fs * swide), height
							- (float) (stump3.getHeight() * 1.2), null);
				} else if (choptime == 7) {
					c.drawBitmap(stump4, width - (fs * swide), height
							- (float) (stump4.getHeight() * 1.2), null);
				}
			} else {

				// Outside the window a stump that was already hit stays drawn as the fully chopped
				// stump4 until flaghit is cleared.
				if (flaghit == 0) {
					c.drawBitmap(stump, width - (fs * swide), height
							- (float) (stump.getHeight() * 1.2), null);
				} else {
					c.drawBitmap(stump4, width - (fs * swide), height
							- (float) (stump4.getHeight() * 1.2), null);
				}
			}

			if (flagover == 1) {
				// Each line is drawn first with the wide white stroke and then with the black fill
				// on top, giving outlined text.
				c.drawText("Game Over !!!", width / 2.0F, height / 2,
						textPaintstroke2);
				c.drawText("You hit " + strhitcount(hitcount) + " and Miss "
						+ String.valueOf(misscount), width / 2.0F,
						(float) (height / 1.5), textPaintstroke2);
				c.drawText("Game Over !!!", width / 2.0F, height / 2, textComment2);
				c.drawText("You hit " + strhitcount(hitcount) + " and Miss "
						+ String.valueOf(misscount), width / 2.0F,
						(float) (height / 1.5), textComment2);
			}
		}

		// The scoreboard is drawn in every state, with hits beside the good icon at a third of the
		// width and misses beside the bad icon at two thirds, on the baseline height / 7.
		c.drawBitmap(good, width / 3 - (float) (good.getWidth() * 1.5),
				height / 7 - good.getHeight(), null);
		c.drawText(strhitcount(hitcount), width / 3.0F, (height / 7),
				textresult);
		c.drawBitmap(bad, (float) (width / 1.5) - (float) (bad.getWidth() * 1.5),
				height / 7 - bad.getHeight(), null);
		c.drawText(String.valueOf(misscount), (float) (width / 1.5),
				(height / 7), textresult);
	}

	/**
	 * Plain decimal text of the count, used for the hit total.
	 */
	private String strhitcount(int counts) {
		return String.valueOf(counts);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// safeStop interrupts the thread's sleep so it exits promptly, and join waits until it
			// has, so it no longer draws on this surface. The field is cleared even if stopping
			// throws, and surfaceCreated makes a fresh thread.
			thread.safeStop();
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			thread = null;
		}
	}

	@Override
	public void onBackPressed() {

		if (flag == 0) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Exit Application...");
			alertDialog.setMessage("Do you want to exit?");
			alertDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							// finish alone would only close the activity; System.exit then ends
							// the whole process.
							System.exit(0);
						}
					});

			alertDialog.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialog.show();

		}

	}

	/**
	 * Synchronized on the activity like doDraw, so a reset or a chop start never lands in the
	 * middle of a frame.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {

		// Coordinates of the touch action:
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		// Kind of action:
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A tap after game over zeroes every counter and returns to the countdown. Because
			// start becomes 0, the same tap cannot also begin a chop.
			if (flagover == 1) {
				flag = 0;

				time = 0;
				start = 0;
				speed = 0;
				chop = 0;
				choptime = 0;
				missnum = 0;
				flaghit = 0;
				flagover = 0;
				startcount = 0;
				hitcount = 0;
				misscount = 0;
			}
			if (start == 1) {
				// Taps during a running chop are ignored. Each accepted chop counts as a miss
				// until the hit check in doDraw takes it back.
				if (chop == 0) {
					chop = 1;
					misscount = misscount + 1;
					// The same player is reused for every chop.
					pchop.start();
				}
			}

		}

		// If you don't handle an action, return super method:
		return super.onTouchEvent(event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the chop sound's player; onTouchEvent must not start it after this point.
		pchop.release();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back from the background relaunches the activity with its original intent, so the
		// game starts over with fresh state.
		Intent intent = getIntent();
		finish();
		startActivity(intent);

	}

	// ====================================== Threads ======================================//
	private class MyThread extends Thread {

		/**
		 * volatile so that safeStop, called on the UI thread, is seen by the loop without locking.
		 */
		private volatile boolean running = true;

		@Override
		public void run() {

			while (running) {
				try {
					// Sleeping 1 ms sets only the minimum length of a tick; drawing time adds to
					// it, so time counts frames rather than exact milliseconds.
					TimeUnit.MILLISECONDS.sleep(1);

					synchronized (MainActivity.this) {
						time += 1;
					}

					// choptime is reset to 0 on any tick without a chop, so every chop animation
					// starts from frame 0.
					if (chop == 1) {
						choptime = choptime + 1;
					} else {
						choptime = 0;
					}

					draw();
				} catch (InterruptedException e) {
					running = false;
				}

			}

		}

		/**
		 * Clearing the flag ends the loop after the current pass, and interrupting wakes a
		 * sleeping thread at once through the InterruptedException branch.
		 */
		public void safeStop() {
			running = false;
			interrupt();
		}

	}

	/**
	 * Replaces the whole content of the private file savecountdown.txt and logs a failed write
	 * instead of throwing.
	 */
	private void writeToFile(String data) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					openFileOutput("savecountdown.txt", Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	private String readFromFile() {

		String ret = "";

		try {
			InputStream inputStream = openFileInput("savecountdown.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				// Lines are appended without separators, so multi-line content comes back joined
				// into a single string.
				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		// Empty when the file is missing or unreadable, and also when it exists with no content.
		return ret;
	}

}
