package akai.wallpaper.one.piece.settings;

import static akai.wallpaper.one.piece.WallpaperStart.startEngine;
import static akai.wallpaper.one.piece.WallpaperStart.count;
import static akai.wallpaper.one.piece.WallpaperStart.frames;
import static akai.wallpaper.one.piece.WallpaperStart.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import akai.wallpaper.one.piece.WallpaperMain;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import net.youmi.android.appoffers.YoumiPointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Clicks a preference's row in the list, as a finger does. */
	public static void click(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError(key + " is not in the list");
	}

	static String pressOnLatestDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String title = shadowOf(dialog).getTitle().toString();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return title;
	}

	static boolean checked(PreferenceActivity activity, String key) {
		return ((CheckBoxPreference) activity.findPreference(key)).isChecked();
	}

	@Test
	public void settingsDriveTheRunningEngine() {
		Canvas canvas = startEngine();
		WallpaperMain.myEngine.onVisibilityChanged(false);
		prefs().edit().putBoolean("open_person", true).commit();
		ActivityController<MainSettings> controller = Robolectric.buildActivity(MainSettings.class).setup();
		MainSettings settings = controller.get();
		assertSame(prefs(), settings.getPreferenceManager().getSharedPreferences());

		((ListPreference) settings.findPreference("person_count")).setValue("3");
		String drawn = frames(canvas, 600);
		assertTrue(count(drawn, "drawable/bg_") > 0);
		assertEquals(3 * count(drawn, "drawable/bg_"), count(drawn, "drawable/(?!bg_)"));

		controller.pause();
		assertEquals("", frames(canvas, 600));
	}

	@Test
	public void lockedOptionNeedsEnoughPoints() {
		startEngine();
		MainSettings settings = Robolectric.buildActivity(MainSettings.class).setup().get();
		click(settings, "open_person");
		assertFalse(checked(settings, "open_person"));
		assertEquals("设置开启提示(当前积分:0)", pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE));
		assertEquals("开启失败，积分不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(prefs().getBoolean("open_person_youmi", false));

		YoumiPointsManager.awardPoints(settings, 100);
		click(settings, "open_person");
		assertEquals("设置开启提示(当前积分:100)", pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE));
		assertTrue(checked(settings, "open_person"));
		assertTrue(prefs().getBoolean("open_person_youmi", false));
		assertEquals(20, YoumiPointsManager.queryPoints(settings));

		click(settings, "open_person");
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		click(settings, "open_person");
		assertTrue(checked(settings, "open_person"));
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void freeTrialEndsAfterSixMinutes() {
		startEngine();
		ActivityController<MainSettings> controller = Robolectric.buildActivity(MainSettings.class).setup();
		click(controller.get(), "open_background");
		pressOnLatestDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("该功能处于免费体验阶段", ShadowToast.getTextOfLatestToast());
		assertTrue(checked(controller.get(), "open_background"));

		controller.pause().stop().destroy();
		assertTrue(prefs().getBoolean("free_play", false));
		assertEquals("部分设置功能处于试用阶段!6分钟后恢复默认设置!", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		assertTrue(prefs().getBoolean("open_background", false));
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertFalse(prefs().getBoolean("open_background", false));
		assertFalse(prefs().getBoolean("free_play", true));
		assertEquals("海贼王桌面宠物：试用功能已恢复默认,请开启后使用!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adRemovalTakesTheAdAway() {
		startEngine();
		MainSettings settings = Robolectric.buildActivity(MainSettings.class).setup().get();
		assertEquals(1, ShadowLog.getLogsForTag("AdManager").size());
		click(settings, "youmi_recommend");
		click(settings, "open_delect_ad");
		pressOnLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, ShadowLog.getLogsForTag("YoumiOffersManager").stream()
				.filter(log -> log.msg.startsWith("showOffers")).count());

		YoumiPointsManager.awardPoints(settings, 60);
		click(settings, "open_delect_ad");
		assertEquals("去除广告提示(当前积分:60)", pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE));
		assertEquals("广告已去除", ShadowToast.getTextOfLatestToast());
		assertNull(settings.findPreference("youmi_ad1"));

		ShadowLog.clear();
		settings = Robolectric.buildActivity(MainSettings.class).setup().get();
		assertNull(settings.findPreference("open_delect_ad"));
		assertNull(settings.findPreference("youmi_ad1"));
		assertTrue(ShadowLog.getLogsForTag("AdManager").isEmpty());
	}

	@Test
	public void actionPickerKeepsOneActionAndPetsFollowIt() {
		Canvas canvas = startEngine();
		prefs().edit().putBoolean("open_person", true).putBoolean("open_person_youmi", true).commit();
		MainSettings settings = Robolectric.buildActivity(MainSettings.class).setup().get();
		click(settings, "action_list");
		assertEquals(ActionSettings.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		ActionSettings actions = Robolectric.buildActivity(ActionSettings.class).setup().get();
		for (String action : new String[] { "crawl", "sit", "stand", "walk", "eat" }) {
			click(actions, "action_" + action);
		}
		assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
		assertTrue(checked(actions, "action_eat"));
		assertTrue(prefs().getBoolean("action_eat", false));

		// A pet climbing at the first change falls and stands; by the second it takes an action.
		frames(canvas, 10000);
		String drawn = frames(canvas, 20000);
		assertTrue(count(drawn, "drawable/eat_") > 0);
		assertEquals(0, count(drawn, "drawable/(?!bg_|eat_)"));
	}
}
