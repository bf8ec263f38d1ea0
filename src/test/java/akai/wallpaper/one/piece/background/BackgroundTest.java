package akai.wallpaper.one.piece.background;

import static akai.wallpaper.one.piece.WallpaperStart.count;
import static akai.wallpaper.one.piece.WallpaperStart.frames;
import static akai.wallpaper.one.piece.WallpaperStart.prefs;
import static akai.wallpaper.one.piece.WallpaperStart.startEngine;
import static akai.wallpaper.one.piece.settings.SettingsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import akai.wallpaper.one.piece.R;
import akai.wallpaper.one.piece.settings.MainSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	static final File SAVE_PATH = new File(
			RuntimeEnvironment.getApplication().getString(R.string.app_save_path));

	static byte[] image(String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	/** Writes n custom backgrounds, as AddBackgroundActivity names them. */
	static File[] customImages(int n) throws IOException {
		SAVE_PATH.mkdirs();
		File[] files = new File[n];
		for (int i = 0; i < n; i++) {
			files[i] = new File(SAVE_PATH, (1700000000000L + i) + ".jpg");
			java.nio.file.Files.write(files[i].toPath(), image("jpg"));
		}
		return files;
	}

	@After
	public void removeSavedImages() {
		File[] files = SAVE_PATH.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		SAVE_PATH.delete();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.image_lists);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listShowsCustomThenBuiltInAndStoresTheChoice() throws IOException {
		File[] custom = customImages(2);
		new File(SAVE_PATH, "note.png").createNewFile();
		prefs().edit().putBoolean("open_background", true).putBoolean("open_background_youmi", true)
				.putString("background_name", custom[1].getPath()).commit();
		startEngine();
		MainSettings settings = Robolectric.buildActivity(MainSettings.class).setup().get();
		click(settings, "background_chose");
		assertEquals(BackgroundList.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		BackgroundList backgrounds = Robolectric.buildActivity(BackgroundList.class).setup().get();
		ListView list = list(backgrounds);
		assertEquals(7, list.getCount());
		int selected = 0;
		for (int i = 0; i < 7; i++) {
			View row = row(list, i);
			String image = ((Map<?, ?>) list.getItemAtPosition(i)).get("image").toString();
			assertEquals(i < 2, image.endsWith(".jpg"));
			assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
			assertEquals(image.equals(custom[1].getPath()),
					((CheckBox) row.findViewById(R.id.image_selected)).isChecked());
			selected += image.equals(custom[1].getPath()) ? 1 : 0;
		}
		assertEquals(1, selected);
		assertEquals("落日", ((TextView) row(list, 6).findViewById(R.id.image_desc)).getText());
		assertFalse(row(list, 0).findViewById(R.id.image_selected).isClickable());

		list.performItemClick(row(list, 6), 6, 6);
		assertEquals(String.valueOf(R.drawable.bg_sunset), prefs().getString("background_name", null));
		assertTrue(backgrounds.isFinishing());
	}

	@Test
	public void engineDrawsTheChosenBackground() throws IOException {
		prefs().edit().putString("background_name", String.valueOf(R.drawable.bg_zuro)).commit();
		Canvas canvas = startEngine();
		assertTrue(frames(canvas, 300).contains("drawable/bg_default"));
		prefs().edit().putBoolean("open_background", true).commit();
		assertTrue(frames(canvas, 300).contains("drawable/bg_zuro"));
		// An id kept from an older build that names no drawable now.
		prefs().edit().putString("background_name", String.valueOf(R.drawable.bg_default - 1)).commit();
		assertTrue(frames(canvas, 300).contains("drawable/bg_default"));

		File custom = customImages(1)[0];
		prefs().edit().putString("background_name", custom.getPath()).commit();
		assertTrue(frames(canvas, 300).contains("Bitmap for file:" + custom.getPath()));
		prefs().edit().putBoolean("open_background", false).commit();
		assertTrue(frames(canvas, 300).contains("drawable/bg_default"));

		// A device decodes no bitmap from a missing file.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		custom.delete();
		prefs().edit().putBoolean("open_background", true).commit();
		String drawn = frames(canvas, 300);
		assertTrue(drawn.contains("drawable/bg_default"));
		assertEquals(0, count(drawn, "Bitmap for file:"));
	}

	@Test
	public void longPressDeletesCustomRowsAndAddIsLimited() throws IOException {
		customImages(5);
		BackgroundList backgrounds = Robolectric.buildActivity(BackgroundList.class).setup().get();
		ListView list = list(backgrounds);
		assertEquals(10, list.getCount());
		backgrounds.findViewById(R.id.add_image).performClick();
		assertEquals("自定义图片最多只能设置5个\n长按自定义图片删除后再添加", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(backgrounds).getNextStartedActivity());

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 9), 9, 9);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		String image = ((Map<?, ?>) list.getItemAtPosition(0)).get("image").toString();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", shadowOf(dialog).getItems()[0]);
		shadowOf(dialog).clickOnItem(0);
		assertFalse(new File(image).exists());
		assertEquals(9, list.getCount());

		backgrounds.findViewById(R.id.add_image).performClick();
		assertEquals(AddBackgroundActivity.class.getName(),
				shadowOf(backgrounds).getNextStartedActivity().getComponent().getClassName());
	}

	static MotionEvent touch(int action, float... xy) {
		int pointers = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[pointers];
		PointerCoords[] coords = new PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void addSavesThePickedImageMovedAndScaled() throws IOException {
		AddBackgroundActivity add = Robolectric.buildActivity(AddBackgroundActivity.class).setup().get();
		ImageSurfaceView view = (ImageSurfaceView) add.findViewById(R.id.myImageView);
		// The system reports the surface once it exists, after layout.
		SurfaceHolder holder = view.getHolder();
		shadowOf(view).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(holder));

		add.findViewById(R.id.getImage_ok).performClick();
		assertEquals("保存失败，请选择图片", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		add.findViewById(R.id.getImage).performClick();
		assertEquals("相机", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(add).getNextStartedActivity();
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
		// The camera hands back no URI, only a small picture in the "data" extra.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertEquals(40, field(view, "bmpW"), 0);

		add.findViewById(R.id.getImage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(add.getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(image("png")));
		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("请将图片填满整个屏幕", ShadowToast.getTextOfLatestToast());
		// A second pick that can't be opened keeps the first.
		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(SAVE_PATH, "gone.png"))));
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
		float x = field(view, "imageX"), y = field(view, "imageY"), scale = field(view, "bmpScale");

		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 130));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 150, 130));
		assertEquals(x + 50, field(view, "imageX"), 0.01);
		assertEquals(y + 30, field(view, "imageY"), 0.01);
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 75, 100, 225, 100));
		assertEquals(scale + 0.5f, field(view, "bmpScale"), 0.01);

		add.findViewById(R.id.getImage_ok).performClick();
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		File[] saved = SAVE_PATH.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
	}

	static float field(Object view, String name) {
		return org.robolectric.util.ReflectionHelpers.<Float>getField(view, name);
	}
}
