package akai.wallpaper.one.piece;

import akai.wallpaper.one.piece.settings.MainSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the wallpaper in its host, Robolectric, doing the Android system's part: it binds the
 * service, builds and creates the engine, gives it a 1080x1920 surface and makes it visible.
 * Start it with: mvn -q test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	/** Binds WallpaperMain and shows its engine; returns the canvas every frame is drawn on. */
	public static Canvas startEngine() {
		WallpaperMain service = Robolectric.setupService(WallpaperMain.class);
		Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// The system allows drawing once the surface is created.
		ReflectionHelpers.setField(Engine.class, engine, "mDrawingAllowed", true);
		Canvas canvas = engine.getSurfaceHolder().lockCanvas();
		engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
		ShadowCanvas shadowCanvas = Shadow.extract(canvas);
		shadowCanvas.setWidth(1080);
		shadowCanvas.setHeight(1920);
		engine.onVisibilityChanged(true);
		return canvas;
	}

	/** Where the first pet was last drawn: x, y, width and height. */
	public static float[] firstPet() {
		List<?> luffys = ReflectionHelpers.getField(
				ReflectionHelpers.getField(WallpaperMain.myEngine, "person"), "luffys");
		Object luffy = luffys.get(0);
		return new float[] { ReflectionHelpers.<Float>getField(luffy, "x"),
				ReflectionHelpers.<Float>getField(luffy, "y"),
				ReflectionHelpers.<Float>getField(luffy, "width"),
				ReflectionHelpers.<Float>getField(luffy, "height") };
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"one_piece_settings", Context.MODE_PRIVATE);
	}

	/** Runs the main looper for ms and returns what the frames drew meanwhile. */
	public static String frames(Canvas canvas, long ms) {
		ShadowCanvas shadow = Shadow.extract(canvas);
		shadow.resetCanvasHistory();
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		return ShadowCanvas.visualize(canvas);
	}

	public static int count(String drawn, String regex) {
		int n = 0;
		for (Matcher m = Pattern.compile(regex).matcher(drawn); m.find();) {
			n++;
		}
		return n;
	}

	public static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		WallpaperMain.myEngine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void run() {
		Canvas canvas = startEngine();
		System.out.println("== What the frames drew in 6 s ==");
		System.out.println(frames(canvas, 6000));
		float[] pet = firstPet();
		System.out.println("== Dragging the pet at (" + pet[0] + ", " + pet[1] + ") to (540, 600) ==");
		touch(MotionEvent.ACTION_DOWN, pet[0] + pet[2] / 2, pet[1] + pet[3] / 2);
		touch(MotionEvent.ACTION_MOVE, 540, 600);
		System.out.println(frames(canvas, 300));
		System.out.println("== Dropped: what the frames drew in 4 s ==");
		touch(MotionEvent.ACTION_UP, 540, 600);
		System.out.println(frames(canvas, 4000));

		System.out.println("== MainSettings, as the picker's Settings button opens it ==");
		MainSettings settings = Robolectric.buildActivity(MainSettings.class).setup().get();
		print(settings.getPreferenceScreen(), "");
	}

	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			android.preference.Preference p = group.getPreference(i);
			System.out.println(indent + p.getKey() + ": " + p.getTitle()
					+ (p.getSummary() == null ? "" : " (" + p.getSummary() + ")")
					+ (p.isEnabled() || p instanceof PreferenceGroup ? "" : " [disabled]"));
			if (p instanceof PreferenceGroup) {
				print((PreferenceGroup) p, indent + "  ");
			}
		}
	}
}
