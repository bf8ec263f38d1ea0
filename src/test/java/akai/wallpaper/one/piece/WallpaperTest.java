package akai.wallpaper.one.piece;

import static akai.wallpaper.one.piece.WallpaperStart.count;
import static akai.wallpaper.one.piece.WallpaperStart.firstPet;
import static akai.wallpaper.one.piece.WallpaperStart.frames;
import static akai.wallpaper.one.piece.WallpaperStart.prefs;
import static akai.wallpaper.one.piece.WallpaperStart.startEngine;
import static akai.wallpaper.one.piece.WallpaperStart.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Test
	public void drawsBackgroundAndPetsWhileVisibleOnly() {
		Canvas canvas = startEngine();
		String drawn = frames(canvas, 1500);
		assertTrue(count(drawn, "drawable/bg_default") >= 8);
		assertEquals(count(drawn, "drawable/bg_default"),
				count(drawn, "drawable/(walk|crawl|eat|sit|stand|climb)"));

		WallpaperMain.myEngine.onVisibilityChanged(false);
		assertEquals("", frames(canvas, 1500));
	}

	@Test
	public void randomChangeOnlyPicksEnabledActions() {
		prefs().edit().putBoolean("open_person", true).putBoolean("action_crawl", false)
				.putBoolean("action_sit", false).putBoolean("action_stand", false)
				.putBoolean("action_walk", false).commit();
		Canvas canvas = startEngine();
		String drawn = frames(canvas, 30000);
		assertTrue(count(drawn, "drawable/eat_") > 150);
		assertEquals(0, count(drawn, "drawable/(?!bg_|eat_)"));
	}

	@Test
	public void dragPicksUpMovesAndDropsPetToTheBottom() {
		Canvas canvas = startEngine();
		frames(canvas, 300);
		float[] pet = firstPet();
		// A press beside the pet leaves it alone.
		touch(MotionEvent.ACTION_DOWN, (pet[0] + 540) % 1080, pet[1] - 300);
		assertEquals(0, count(frames(canvas, 300), "drawable/up_"));

		pet = firstPet();
		touch(MotionEvent.ACTION_DOWN, pet[0] + 2, pet[1] + 2);
		touch(MotionEvent.ACTION_MOVE, 500, 600);
		assertTrue(frames(canvas, 300).contains("drawable/up_"));
		pet = firstPet();
		assertEquals(498, pet[0], 0.01);
		assertEquals(598, pet[1], 0.01);

		touch(MotionEvent.ACTION_UP, 500, 600);
		String drawn = frames(canvas, 3500);
		assertTrue(drawn.contains("drawable/down_"));
		assertTrue(drawn.trim().endsWith("drawable/stand transformed by Matrix[pre=[], set={}, post=[scale 1.0 1.0, translate " + pet[0] + " 1888.0]]"));
	}

	@Test
	public void personCountAndFrameTimeApplyLive() {
		prefs().edit().putBoolean("open_person", true).commit();
		Canvas canvas = startEngine();
		prefs().edit().putString("person_count", "3").commit();
		String drawn = frames(canvas, 600);
		assertEquals(3 * count(drawn, "drawable/bg_"), count(drawn, "drawable/(?!bg_)"));
		prefs().edit().putString("person_count", "2").commit();
		drawn = frames(canvas, 600);
		assertEquals(2 * count(drawn, "drawable/bg_"), count(drawn, "drawable/(?!bg_)"));

		prefs().edit().putString("frame_time", "250").commit();
		frames(canvas, 250);
		int framesInASecond = count(frames(canvas, 1000), "drawable/bg_");
		assertTrue(framesInASecond >= 3 && framesInASecond <= 5);
	}
}
