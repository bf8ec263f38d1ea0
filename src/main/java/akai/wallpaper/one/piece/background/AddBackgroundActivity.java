/*
 * Lets the user pick a gallery image or take a photo and shows it in an ImageSurfaceView for
 * placing. On confirm, the view saves it under the app's save path with the image suffix. The
 * source dialog starts the picker or camera for a result, and onActivityResult decodes the
 * returned image into a Bitmap and hands it to the view. The confirm button closes the screen only
 * when saving succeeds.
 */
package akai.wallpaper.one.piece.background;

import akai.wallpaper.one.piece.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**应用内添加自定义壁纸的界面*/
public class AddBackgroundActivity extends Activity implements OnClickListener {
	private ImageSurfaceView imageSV;
	private Bitmap bmp;
	/**
	 * Request codes passed to startActivityForResult. onActivityResult handles both results the
	 * same way: a picked image comes as data.getData(), a photo as the camera's "data" extra.
	 */
	private final int SELECT_PICTURE = 0;
	private final int SELECT_CAMER = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background_set_image);
		imageSV = findViewById(R.id.myImageView);
		findViewById(R.id.getImage).setOnClickListener(this);
		findViewById(R.id.getImage_ok).setOnClickListener(this);
		findViewById(R.id.getImage_cancle).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getImage:// 选择图片
			getImageDialog();
			break;
		case R.id.getImage_ok:// 确认选择图片
			// A false result keeps the screen open so the user can pick an image and try again.
			if (imageSV.saveBmp(getString(R.string.app_save_path),
					getString(R.string.image_save_suffix))) {
				Toast.makeText(this, "图片保存成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, "保存失败，请选择图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.getImage_cancle:
			finish();
			break;
		}
	}

	private void getImageDialog() {
		final CharSequence[] items = { "相册", "相机" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {// 相册
							// Asks for any openable image through a chooser, so the result arrives
							// as a content Uri in data.getData().
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
							startActivityForResult(wrapperIntent, SELECT_PICTURE);
						} else {// 相机
							// No output Uri is given, so the camera returns only a small thumbnail
							// Bitmap in the "data" extra.
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, SELECT_CAMER);
						}
					}
				}).create();
		dlg.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap picked = null;
		// A cancelled pick or an empty result leaves picked null, which leads to the retry toast
		// below.
		if (resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				if (uri == null) {// 相机不给URI，只在"data"中返回缩略图
					picked = data.getParcelableExtra("data");
				} else {
					InputStream in = cr.openInputStream(uri);
					// decodeStream returns null for data it cannot decode, which also ends in the
					// retry toast.
					picked = BitmapFactory.decodeStream(in);
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (picked != null) {
			// The previous bitmap is recycled once its replacement is in hand, so only one picked
			// image is held at a time and a failed pick keeps the one shown.
			if (bmp != null) {
				bmp.recycle();
			}
			bmp = picked;
			imageSV.setBmp(bmp);
			Toast.makeText(this, "请将图片填满整个屏幕", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}
}
