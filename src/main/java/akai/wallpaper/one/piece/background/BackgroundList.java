/*
 * Lists up to five custom backgrounds from the app's save folder, followed by five built-in
 * drawables, and marks the row whose stored background_name matches. Tapping a row commits its
 * image value, a file path or resource id, as background_name and closes the screen; Background
 * then loads it when the wallpaper engine forwards the change. Long-pressing a custom row offers
 * deletion, and the add button opens AddBackgroundActivity while room remains.
 */
package akai.wallpaper.one.piece.background;

import akai.wallpaper.one.piece.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择壁纸背景的列表界面
 * 
 * */
public class BackgroundList extends Activity {
	private ListView lv;
	private Button bt_addImage;
	private String backgroundName;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background_list);
		sp = getSharedPreferences(getString(R.string.sp_name),
				Context.MODE_PRIVATE);
		// Read once in onCreate; rows are marked selected by comparing this string with each row's
		// image value.
		backgroundName = sp.getString("background_name", "bg_default");
		lv = findViewById(R.id.image_lists);
		bt_addImage = findViewById(R.id.add_image);
		setListListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so a picture saved in AddBackgroundActivity shows up on return.
		setList(getString(R.string.app_save_path), 5);
	}

	// 设置列表和按钮的点击事件
	private void setListListener() {
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Each row is a map built by getHashMap; its image value is stored as a string,
				// which Background.setBmp reads as a path or resource id.
				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				sp.edit()
						.putString("background_name", map.get("image").toString())
						.commit();
				finish();
			}
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position,long id) {
				final HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// Only custom rows, whose image is a .jpg path, can be deleted; a long press on a
				// built-in row is consumed without a dialog.
				if(map.get("image").toString().endsWith(".jpg")){
					AlertDialog dialogshow = new AlertDialog.Builder(
							BackgroundList.this)
							.setTitle("操作")
							.setItems(new CharSequence[] { "删除" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											new File(map.get("image").toString())
													.delete();
											// The list is rebuilt from disk after the file is
											// deleted.
											setList(
													getString(R.string.app_save_path),
													5);
										}
									}).create();
					dialogshow.show();
				}
				return true;
			}
		});
		bt_addImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list always holds the five built-in rows, so fewer than ten rows means fewer
				// than five custom ones; with 5 custom images the count is 10 and adding is
				// refused.
				if (lv.getCount() < 10) {
					startActivity(new Intent(BackgroundList.this,
							AddBackgroundActivity.class));
				} else {
					Toast.makeText(
							BackgroundList.this,
							"自定义图片最多只能设置5个\n" + "长按自定义图片删除后再添加",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 遍历文件中图片初始化界面
	 * 
	 * @param path
	 *            图片路径
	 * @param count
	 *            最多显示的自定义图片数量
	 * */
	private void setList(String path, int count) {
		long t = System.currentTimeMillis();
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// listFiles returns null when the folder is missing or unreadable, which leaves only the
		// built-in rows.
		File files[] = new File(path).listFiles();
		// Numbers custom rows from 1; the post-increment check ends the loop once the count-th
		// match is added, so with count 5 the fifth matching file is the last.
		int i = 1;
		if (files != null && files.length > 0) {
			for (File tempFile : files) {
				if (tempFile.getPath().endsWith(
						getString(R.string.image_save_suffix))) {
					data.add(getHashMap(tempFile.getPath(), "自定义背景" + i));
					if (i++ >= count) {
						break;
					}
				}
			}
		}
		data.add(getHashMap(R.drawable.bg_default, "One Piece(默认)"));
		data.add(getHashMap(R.drawable.bg_luffy_sheji, "路飞与蛇姬"));
		data.add(getHashMap(R.drawable.bg_zuro, "佐罗"));
		data.add(getHashMap(R.drawable.bg_luffy_qiaoba, "路飞与乔巴"));
		data.add(getHashMap(R.drawable.bg_sunset, "落日"));
		// The keys map onto the row layout's views in order: image, description and selected flag.
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.background_list_one, new String[] { "image",
						"image_desc", "image_selected" }, new int[] {
						R.id.image, R.id.image_desc, R.id.image_selected });
		lv.setAdapter(adapter);
		long tt = System.currentTimeMillis();
		System.out.println("the time is :" + (tt - t));

	}

	// 添加一张图片到list
	private HashMap<String, Object> getHashMap(Object id, String desc) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("image", id);
		// Compared as strings, since the stored name may be a path or a resource id written as
		// decimal text.
		if (id.toString().equals(backgroundName)) {
			hashMap.put("image_selected", true);
		} else {
			hashMap.put("image_selected", false);
		}
		hashMap.put("image_desc", desc);
		return hashMap;
	}


}
