/*
 * Drives the live wallpaper. The engine reads its timing and person settings from shared
 * preferences. While visible, it uses one Handler to redraw the background and person every
 * frameTime ms and to call person.randomChange every randomTime ms. Preference changes arrive
 * through onSharedPreferenceChanged, which updates the fields the runnables read on their next run
 * and forwards the other keys to PersonMain and Background. Touch events pass straight to
 * PersonMain, and freePlay schedules a one-off reset of the trial settings six minutes later.
 */
package akai.wallpaper.one.piece;

import akai.wallpaper.one.piece.background.Background;
import akai.wallpaper.one.piece.person.PersonMain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

/**
 * 主引擎
 * 
 */
public class MyEngine extends Engine implements
		OnSharedPreferenceChangeListener {
	/**
	 * Bound to the looper of the thread that builds the engine; every drawing, random-change and
	 * trial-reset runnable is queued on it, so they run one after another and never overlap.
	 */
	private Handler actionHandler = new Handler();
	private Runnable actionRunnable, randomRunnable;
	/**
	 * Delays in milliseconds and the person count; 150, 5000 and 1 are the values used whenever
	 * open_person is off.
	 */
	private int frameTime = 150, randomTime = 5000, personCount = 1;
	private Background background;
	private Paint paint;
	private Canvas canvas;
	private SurfaceHolder sfh;
	private PersonMain person;
	private SharedPreferences sp;
	WallpaperService ws;

	public MyEngine(WallpaperService ws) {
		// Engine is an inner class of WallpaperService, so it must be built on the outer service
		// instance.
		ws.super();
		this.ws = ws;
		System.out.println("new MyEngine");
		// WallpaperMain.res must already be set here, which onCreateEngine does before building
		// this engine.
		sp = ws.getSharedPreferences(WallpaperMain.res
				.getString(R.string.sp_name), Context.MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(this);
		init();
	}

	public void init() {
		sfh = getSurfaceHolder();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		person = new PersonMain(sp);
		background = new Background(sp);
		// Custom timing and count apply only when open_person is on; the values are stored as
		// strings, hence the parsing, and the current field value is the fallback when a key is
		// missing.
		if (sp.getBoolean("open_person", false)) {
			frameTime = Integer.parseInt(sp.getString("frame_time", frameTime
					+ ""));
			randomTime = Integer.parseInt(sp.getString("random_time", randomTime
					+ ""));
			personCount = Integer.parseInt(sp.getString("person_count",
					personCount + ""));
		} else {
			frameTime = 150;
			randomTime = 5000;
			personCount = 1;
		}
		actionRunnable = new ActionRunnable();
		randomRunnable = new RandomRunnable();
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		System.out.println("my engine is onCreate");
		// Without this, onTouchEvent is never called and PersonMain gets no touches.
		this.setTouchEventsEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("my engine is onDestroy");
		// Stops both loops so nothing draws after destruction, and unregistering keeps the
		// preference store from calling back into this engine.
		actionHandler.removeCallbacks(actionRunnable);
		actionHandler.removeCallbacks(randomRunnable);
		sp.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		System.out.println("my engine is onSurfaceDestroyed");
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		person.onTouchEvent(event);
	}

	@Override
	public void onVisibilityChanged(boolean visibleChanged) {
		super.onVisibilityChanged(visibleChanged);
		// Becoming visible starts both loops and hiding stops them, so nothing is drawn or changed
		// while the wallpaper is hidden.
		if (visibleChanged) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	public void onVisible() {
		actionHandler.postDelayed(actionRunnable, frameTime);
		actionHandler.postDelayed(randomRunnable, randomTime);
	}

	public void onInvisible() {
		actionHandler.removeCallbacks(actionRunnable);
		actionHandler.removeCallbacks(randomRunnable);
	}

	public void draw() {
		try {
			// lockCanvas returns null when the surface is not ready, and that frame is then
			// skipped.
			canvas = sfh.lockCanvas();
			if (canvas != null) {
				canvas.save();
				// The background is painted first so the person appears on top of it.
				background.draw(canvas, paint);
				person.draw(canvas, paint);
				canvas.restore();
			}
		} catch (Exception e) {
			// 绘制失败时跳过本帧
			return;
		} finally {
			// Posting in finally releases the locked canvas even when drawing throws, which the
			// surface needs before it can be locked again.
			if (canvas != null)
				sfh.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		// Timing changes only update the fields; the running loops pick them up when they next
		// reschedule.
		if ("frame_time".equals(key)) {
			frameTime = Integer.parseInt(sharedPreferences.getString(
					"frame_time", frameTime + ""));
		} else if ("random_time".equals(key)) {
			randomTime = Integer.parseInt(sharedPreferences.getString(
					"random_time", randomTime + ""));
		} else if ("person_count".equals(key)) {
			personCount = Integer.parseInt(sharedPreferences.getString(
					"person_count", personCount + ""));
			person.setLuffyCount(personCount, sharedPreferences);
		}else if("free_play".equals(key)){
			// Turning free_play on starts the trial timer; turning it off does nothing here.
			if (sp.getBoolean("free_play", false)) {
				freePlay();
			}
		} else {
			// Switching open_person reloads or resets all three values as init does and passes the
			// count on; every key not handled above, open_person included, is then forwarded to
			// the person and the background.
			if("open_person".equals(key)){
				if (sharedPreferences.getBoolean("open_person", false)) {
					frameTime = Integer.parseInt(sharedPreferences.getString(
							"frame_time", frameTime + ""));
					randomTime = Integer.parseInt(sharedPreferences.getString(
							"random_time", randomTime + ""));
					personCount = Integer.parseInt(sharedPreferences.getString(
							"person_count", personCount + ""));
				} else {
					frameTime = 150;
					randomTime = 5000;
					personCount = 1;
				}
				person.setLuffyCount(personCount, sharedPreferences);
			}
			person.onSharedPreferenceChanged(sharedPreferences,
					key);
			background.onSharedPreferenceChanged(sharedPreferences,
					key);
		}
	}

	class ActionRunnable implements Runnable {

		@Override
		public void run() {
			// Schedules the next frame to start frameTime after this one began: with frameTime 150
			// and a 40 ms draw, the next run is posted after 110 ms, while a draw of 150 ms or
			// more posts it at once.
			long t = System.currentTimeMillis();
			draw();
			long t1 = System.currentTimeMillis();
			if (t1 - t < frameTime) {
				actionHandler.postDelayed(actionRunnable, frameTime
						- (t1 - t));
			} else {
				actionHandler.post(actionRunnable);
			}
		}
	}

	class RandomRunnable implements Runnable {
		@Override
		public void run() {
			person.randomChange();
			// Reposting itself keeps a change coming every randomTime ms until the callbacks are
			// removed.
			actionHandler.postDelayed(randomRunnable, randomTime);
		}
	}
// 试用功能,6分钟后自动恢复默认设置
	public void freePlay() {
		Toast.makeText(ws,"部分设置功能处于试用阶段!6分钟后恢复默认设置!", Toast.LENGTH_SHORT).show();
		// Fires once, after 360000 ms (6 minutes).
		actionHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Each trial feature is reset only when its _youmi flag is false; committing
				// open_person or open_background as false also notifies the listeners registered
				// on this store.
				if (!sp.getBoolean("open_person_youmi", false)) {
					sp.edit().putBoolean("open_person", false).commit();
					frameTime = 150;
					randomTime = 5000;
					personCount = 1;
					person.setLuffyCount(personCount, sp);
				}
				if (!sp.getBoolean("open_background_youmi", false)) {
					sp.edit().putBoolean("open_background", false).commit();
				}
				Toast.makeText(ws,"海贼王桌面宠物：试用功能已恢复默认,请开启后使用!",
						Toast.LENGTH_LONG).show();
				actionHandler.removeCallbacks(this);
				// Clearing free_play makes a later switch back to true a real change, so it starts
				// a new trial.
				sp.edit().putBoolean("free_play", false).commit();
			}
		}, 1000 * 6 * 60);
	}
}
