/*
 * Main settings screen of the wallpaper. It opens the action and background sub-screens and puts
 * the open_person, open_background and open_delect_ad checkboxes behind Youmi points. A gated box
 * that the user ticks is unticked again, and a dialog offers to spend points, to try the feature
 * for free, or to open the offer wall. A successful spend stores key+"_youmi" as true, so later
 * clicks skip the dialog. On resume and pause it tells WallpaperMain.myEngine that it is visible
 * or invisible.
 */
package akai.wallpaper.one.piece.settings;

import akai.wallpaper.one.piece.R;
import akai.wallpaper.one.piece.WallpaperMain;
import akai.wallpaper.one.piece.background.BackgroundList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import net.youmi.android.AdManager;
import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

public class MainSettings extends PreferenceActivity  {
	
	private SharedPreferences sp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name is set before inflation so that the checkboxes persist to the same file that sp
		// reads.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.sp_name));
		addPreferencesFromResource(R.xml.main_settings);

		sp = getPreferenceManager().getSharedPreferences();
		
		// Runs after sp is assigned, because it reads open_delect_ad_youmi to decide whether to
		// drop the ad entries.
		youmiInit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("One Piece", "on the mainSettings , onResume");
		// Reads the static engine field directly, so it must be non-null by the time this screen
		// resumes.
		WallpaperMain.myEngine.onVisible();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("One Piece", "on the mainSettings , onPause");
		WallpaperMain.myEngine.onInvisible();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("One Piece", "on the mainSettings , onDestroy");
		// A gated feature that is ticked without a _youmi flag was turned on through the free
		// trial. Writing false and then true makes free_play change even when it was already true,
		// so any listener on that key is notified.
		if((!sp.getBoolean("open_person_youmi", false)&&sp.getBoolean("open_person",
				false))
				||(!sp.getBoolean("open_background_youmi",
						false)&&sp.getBoolean("open_background", false)))
		{
			sp.edit().putBoolean("free_play", false).commit();
			sp.edit().putBoolean("free_play", true).commit();
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if ("action_list".equals(preference.getKey())) {
			startActivity(new Intent(this, ActionSettings.class));
		}else if ("open_person".equals(preference.getKey())) {
			// By now the box has toggled and stored its value. open_person true with no paid flag
			// means it was just ticked without paying, so the tick is undone and the 80-point
			// dialog opens. Unticking, or ticking after paying, passes through.
			if (!sp.getBoolean("open_person_youmi", false)
					&& sp.getBoolean("open_person", false)) {
				((CheckBoxPreference) preference).setChecked(false);
				youmiOffers(80,preference);
			}
		}else if ("open_background".equals(preference.getKey())) {
			// The same gate as open_person, at 70 points.
			if (!sp.getBoolean("open_background_youmi", false)
					&& sp.getBoolean("open_background", false))
			{
				((CheckBoxPreference) preference).setChecked(false);
				youmiOffers(70,preference); 
			}
		} 
		else if ("background_chose".equals(preference.getKey())) {
			Toast.makeText(this, "图片加载中……", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, BackgroundList.class));
		}
		else if ("open_delect_ad".equals(preference.getKey())) {
			// Any click is reverted until ad removal is paid for, and the 60-point dialog opens.
			if (!sp.getBoolean("open_delect_ad_youmi", false))
			{
				((CheckBoxPreference) preference).setChecked(false);
				youmiOffers(60,preference); 
			}
		}
		else if ("youmi_recommend".equals(preference.getKey())) {
			YoumiOffersManager.showOffers(MainSettings.this, 1);
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	

	/**
	 * 有米相关
	 */
	// 有米相关代码
	private void youmiInit() {
		// 有米广告初始化
		String appId = "YOUR_YOUMI_APP_ID";
		String appSecret = "YOUR_YOUMI_APP_SECRET";
		// Once ad removal is paid for, the open_delect_ad option and the youmi_ad1 entry are
		// removed and the ad manager is not started. The offer wall is initialised in both cases.
		if (sp.getBoolean("open_delect_ad_youmi", false)) {
			((PreferenceCategory) findPreference("more_settings"))
					.removePreference(findPreference("open_delect_ad"));
			getPreferenceScreen().removePreference(
					findPreference("youmi_ad1"));
		} else
			AdManager.init(this, appId, appSecret, 30, false);

		// 有米积分墙初始化
		YoumiOffersManager.init(this, appId, appSecret);
	}

	/**
	 * 弹出积分提示框
	 */
	private void youmiOffers(int needPoint,Preference preference) {
		// open_delect_ad gets the dialog without a free trial; every other key gets dialog_open.
		if (!"open_delect_ad".equals(preference.getKey()))
			dialog_open(needPoint, preference);
		else
			dialog_delect_ad(needPoint, preference);
	}
	
	/**
	 * 积分操作弹窗
	 */
	private void dialog_open(final int needPoint,final Preference preference) {
		new AlertDialog.Builder(MainSettings.this)
				.setTitle(
						"设置开启提示(当前积分:"
								+ YoumiPointsManager
										.queryPoints(MainSettings.this) + ")")
				.setMessage(
						"您还未开启本项设置,开启只需" + needPoint
								+ "积分,开启后可以使用海贼王桌面宠物更多功能。"
								+ "\n" + "*1*马上开启,享用更多设置?"
								+ "\n" + "*2*免费体验6分钟!"
								+ "\n" + "*3*点击获取免费积分……")
				.setPositiveButton("开启",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// true means the points were deducted. The _youmi flag is then
								// stored, so neither onPreferenceTreeClick nor onDestroy treats
								// the feature as unpaid again. On false the shortfall dialog opens
								// instead.
								if (YoumiPointsManager.spendPoints(
										MainSettings.this, needPoint)) {
									sp.edit().putBoolean(
											preference.getKey() + "_youmi", true)
											.commit();
									((CheckBoxPreference) preference)
											.setChecked(true);
									Toast.makeText(MainSettings.this,
											"已开启该功能,无需重复开启", Toast.LENGTH_SHORT)
											.show();
								} else {
									dialog_free_score();
								}
							}
						})
				.setNeutralButton("免费体验",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Ticking the box stores its key as true but writes no _youmi
								// flag, and onDestroy detects exactly that combination.
								Toast.makeText(MainSettings.this,
										"该功能处于免费体验阶段", Toast.LENGTH_SHORT)
										.show();
								((CheckBoxPreference) preference)
										.setChecked(true);
							}
						})
				.setNegativeButton("获取积分",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								YoumiOffersManager.showOffers(MainSettings.this, 0);
							}
						}).show();
	}
	/**
	 * 积分操作弹窗
	 */
	private void dialog_delect_ad(final int needPoint,final Preference preference) {
		new AlertDialog.Builder(MainSettings.this)
				.setTitle(
						"去除广告提示(当前积分:"
								+ YoumiPointsManager
										.queryPoints(MainSettings.this) + ")")
				.setMessage(
								"去除广告显示,开启只需" + needPoint
								+ "积分,开启后将不会在应用设置中出现广告。\n"
								+ "*1*马上开启?"
								+ "\n" + "*2*点击获取免费积分……")
				.setPositiveButton("开启",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (YoumiPointsManager.spendPoints(
										MainSettings.this, needPoint)) 
								{
									sp.edit().putBoolean(
											preference.getKey() + "_youmi", true)
											.commit();
									((CheckBoxPreference) preference)
											.setChecked(true);
									// Disables the option and removes youmi_ad1 at once, matching
									// what youmiInit does on the next onCreate.
									if("open_delect_ad".equals(preference.getKey()))
									{
										preference.setEnabled(false);
										getPreferenceScreen().removePreference(
												findPreference("youmi_ad1"));
									}
									Toast.makeText(MainSettings.this,
											"广告已去除", Toast.LENGTH_SHORT)
											.show();
								} else {
									dialog_free_score();
								}
							}
						})
				.setNegativeButton("获取积分",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								YoumiOffersManager.showOffers(MainSettings.this, 0);
							}
						}).show();
	}
	
	/**
	 * 免费获取积分呼出积分墙
	 */
	private void dialog_free_score() {
		// Shown when spendPoints fails. Its single button opens the offer wall.
		new AlertDialog.Builder(MainSettings.this)
				.setTitle("开启失败，积分不足").setMessage("建议在无线网络下(WiFi)免费获取积分")
				.setPositiveButton("获取积分",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								YoumiOffersManager.showOffers(MainSettings.this, 0);
							}
						}).show();
	}

	
}
