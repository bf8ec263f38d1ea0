/*
 * Holds the single background Bitmap and paints it stretched over the whole canvas. The image is
 * chosen from the open_background and background_name preferences at construction and reloaded
 * through onSharedPreferenceChanged when either one changes. setBmp turns the stored name into a
 * decoded bitmap and falls back to bg_default.
 */
package akai.wallpaper.one.piece.background;

import akai.wallpaper.one.piece.R;
import akai.wallpaper.one.piece.WallpaperMain;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

//绘制背景
public class Background {
	private Bitmap bmpBg;

	public Background(SharedPreferences sp) {
		if (sp.getBoolean("open_background", false)) {
			setBmp(sp.getString("background_name", String.valueOf(R.drawable.bg_default)));
		} else {
			setBmp(String.valueOf(R.drawable.bg_default));
		}
	}

	/**
	 * Scales about the bitmap centre, then moves that centre to the canvas centre; the 1.01 factor
	 * makes the image 1% larger than the canvas so no edge shows. Example: a 500x1000 bitmap on a
	 * 1000x2000 canvas is scaled by 2.02 about (250, 500), then shifted by (250, 500), which puts
	 * its centre at (500, 1000).
	 */
	public void draw(Canvas canvas, Paint paint) {
		Matrix matrix = new Matrix();
		matrix.postScale(canvas.getWidth() * 1.01f / bmpBg.getWidth(),
				canvas.getHeight() * 1.01f / bmpBg.getHeight(),
				bmpBg.getWidth() / 2, bmpBg.getHeight() / 2); // 缩放
		matrix.postTranslate((canvas.getWidth() - bmpBg.getWidth()) / 2,
				(canvas.getHeight() - bmpBg.getHeight()) / 2); // 移动
		canvas.drawBitmap(bmpBg, matrix, paint);
	}

	/**
	 * Names ending in .jpg are file paths. Any other name must be a decimal resource id, or a bg_
	 * name, which maps to the default, as does an id that names no bg_ drawable of this build.
	 */
	public void setBmp(String name) {
		if (!name.endsWith(".jpg")) {
			if (name.startsWith("bg_")) {//按资源名保存的设置使用默认背景
				name = String.valueOf(R.drawable.bg_default);
			}
			int id = Integer.parseInt(name);
			try {//更新后资源id会变，已不是背景图的id使用默认背景
				if (!WallpaperMain.res.getResourceEntryName(id).startsWith("bg_")) {
					id = R.drawable.bg_default;
				}
			} catch (Resources.NotFoundException e) {
				id = R.drawable.bg_default;
			}
			bmpBg = BitmapFactory.decodeResource(WallpaperMain.res, id);
		} else {
			bmpBg = BitmapFactory.decodeFile(name);
			if (bmpBg == null) {//找不到自定义图片
				bmpBg = BitmapFactory.decodeResource(WallpaperMain.res,
						R.drawable.bg_default);
			}
		}
	}

	/**
	 * Only these two keys change the image, and turning open_background off always reverts to
	 * bg_default.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if ("background_name".equals(key)) {
			setBmp(sharedPreferences.getString("background_name",
					String.valueOf(R.drawable.bg_default)));
		} else if ("open_background".equals(key)) {
			if (sharedPreferences.getBoolean("open_background", false)) {
				setBmp(sharedPreferences.getString("background_name",
						String.valueOf(R.drawable.bg_default)));
			} else {
				setBmp(String.valueOf(R.drawable.bg_default));
			}
		}
	}
}
