/*
 * Shows one image file in a zoomable PhotoView. The file path comes from the "photo" extra and is
 * decoded with BitmapFactory. Gestures are enabled and zoom is capped at three times, and initData
 * has no steps.
 */
package com.dorredor.moa.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.R;

public class ActivityPhotoShow extends BaseActivity {
	Context context = this;
	String path;
	PhotoView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_show);
		initView();
		initData();
	}

	private void initView() {
		init();
		setFragTitle("图片", "返回", "");
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The extra is a file path that is passed directly to BitmapFactory.decodeFile.
				path = bundle.getString("photo");
			} else {
				finish();
			}
		} else {
			finish();
		}
		PhotoView photoView = (PhotoView) findViewById(R.id.img);
		Bitmap bm = BitmapFactory.decodeFile(path);
		photoView.setImageBitmap(bm);
		// Turns on the view's zoom and pan gestures.
		photoView.enable();
		Info info = photoView.getInfo();
		// Both animations use the same Info read from the view, and the end callback does nothing.
		photoView.animaFrom(info);
		photoView.animaTo(info, new Runnable() {

			@Override
			public void run() {

			}
		});
		// Limits zoom to three times the fitted size.
		photoView.setMaxScale(3.0F);
	}

	private void initData() {

	}
}
