package com.dorredor.moa.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belnolix.weathersp.explorer.activity.ExplorerActivity;
import com.dorredor.moa.CommonData;

import java.io.File;

/**
 * Asks where a photo comes from: the camera, which writes dir + name and answers the given request
 * code, or a picture picked in ExplorerActivity, which answers CommonData.Code_SelectFile (1000)
 * with the "filePath" and "fileType" extras. The context must be the Activity that gets the result.
 */
public class AlertDialogGetMedia {

	private Context context;

	public AlertDialogGetMedia(Context context) {
		this.context = context;
	}

	public void getPhoto(final String dir, final String name, final int requestCode) {
		final Activity activity = (Activity) context;
		String[] items = { "拍照", "从文件中选择" };
		new AlertDialog.Builder(context).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							new File(dir).mkdirs();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, name)));
							activity.startActivityForResult(intent, requestCode);
						} else {
							Intent intent = new Intent(activity, ExplorerActivity.class);
							intent.putExtra("fileRequestType", "photo");
							intent.putExtra("fileRequestName", name);
							intent.putExtra("requestCode", CommonData.Code_SelectFile);
							activity.startActivityForResult(intent, CommonData.Code_SelectFile);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
