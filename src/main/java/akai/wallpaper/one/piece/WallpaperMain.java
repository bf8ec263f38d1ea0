/*
 * Wallpaper service that creates each MyEngine, first storing its Resources in the static res
 * field that the engine and Background read.
 */
package akai.wallpaper.one.piece;

import android.content.res.Resources;
import android.service.wallpaper.WallpaperService;

public class WallpaperMain extends WallpaperService {

	public static Resources res;
	public static MyEngine myEngine;

	@Override
	public Engine onCreateEngine() {
		res = this.getResources();
		myEngine = new MyEngine(this);
		return myEngine;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myEngine=null;
		res=null;
	}

}
