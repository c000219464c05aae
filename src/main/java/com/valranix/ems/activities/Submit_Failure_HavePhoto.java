/*
 * Collects a typed failure description and an attached photo, then uploads both with the current
 * user id. The camera (request 100) writes to a timestamped file under mConfig.Elevatorimg. The
 * gallery (request 200) is resolved to a file path through MediaStore. Either way the bitmap is
 * decoded for preview and a compressed copy is written to photo2. SubmitTask reads the text on the
 * UI thread, uploads photo on a worker thread and parses the JSON "success" field. Every outcome
 * reaches the handler as a toast, and the handler clears issubmit.
 */
package com.valranix.ems.activities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.model.SubmitFailure;
import com.valranix.ems.utils.ImageUtils;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.UrlUtils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 电梯故障提交
 */
public class Submit_Failure_HavePhoto extends BaseActivity implements View.OnClickListener {

	EditText et;
	ImageView img;
	String SubmitContent;
	boolean issubmit = false;
	private ProgressDialog pd;
	/**
	 * Original image: the camera output file for request 100, the gallery file's path for 200, or
	 * the cropped bitmap saved for 300; this is the file SubmitTask uploads.
	 */
	private File photo;
	/**
	 * Replaced by a new millisecond-named file on each request 100 or 200 result.
	 */
	private File photo2;// 压缩后的文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_failure_havephoto);
		et = (EditText) findViewById(R.id.submit_failure_et);
		findViewById(R.id.submit_failure_openAlbum).setOnClickListener(this);
		findViewById(R.id.submit_failure_openPhoto).setOnClickListener(this);
		findViewById(R.id.submit_failure_sendBtn).setOnClickListener(this);
		img = (ImageView) findViewById(R.id.submit_failure_img);
		img.setOnClickListener(this);
		// Created once and reused: shown in onPreExecute, dismissed in onPostExecute.
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交，请稍等......");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.submit_failure_openPhoto:// 相机
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The folder is created on demand so the camera app has somewhere to write the output
			// file.
			File file = new File(mConfig.Elevatorimg);
			if (!file.exists())
				file.mkdirs();
			photo = new File(file, System.currentTimeMillis() + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			// Request codes 100, 200 and the crop's 300 select the branch taken in
			// onActivityResult.
			startActivityForResult(intent, 100);
			break;

		case R.id.submit_failure_openAlbum:// 相册
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 200);
			break;
		case R.id.submit_failure_sendBtn:// 提交
			// issubmit is set in onPreExecute and cleared by the handler, so one upload runs at a time.
			if (issubmit)
				break;
			SubmitTask t = new SubmitTask();
			t.execute();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消拍照或选图时没有结果可处理
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera wrote the full image into photo through EXTRA_OUTPUT, so the file is decoded
		// rather than reading data.
		if (requestCode == 100) {
			Bitmap bmp = BitmapFactory.decodeFile(photo.getAbsolutePath());
			img.setImageBitmap(bmp);
			photo2 = new File(mConfig.Elevatorimg, System.currentTimeMillis()+ ".jpg");
			ImageUtils.compressBmpToFile(bmp, photo2);
		} else if (requestCode == 200) {// 相册
			Uri fileUri = data.getData();
			ContentResolver cr = this.getContentResolver();
			// The gallery URI is turned into a filesystem path through the DATA column;
			// getString(0) reads it because it is the only projected column.
			Cursor c = cr.query(fileUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			String imagePath = c.getString(0);
			c.close();
			photo = new File(imagePath);
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			img.setImageBitmap(bmp);
			photo2 = new File(mConfig.Elevatorimg, System.currentTimeMillis()+ ".jpg");
			ImageUtils.compressBmpToFile(bmp, photo2);
		} else if (requestCode == 300) {
			// Cropping returns the bitmap inline under "data" because return-data was requested;
			// it is written at JPEG quality 100 so photo points at a real file.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bm = extras.getParcelable("data");
				photo = new File(mConfig.Elevatorimg, System.currentTimeMillis()+ ".jpg");
				try {
					FileOutputStream stream;
					stream = new FileOutputStream(photo);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				img.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Asks for a square 1:1 crop scaled to 150x150 pixels, delivered back as request 300.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 300);
	}

	private class SubmitTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			pd.show();
			// The text is read here on the UI thread because doInBackground must not touch views.
			SubmitContent = et.getText().toString().trim();

			if (!issubmit) {
				// 提交
				issubmit = true;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Without connectivity no request is made; message 3 is sent and null returned.
			if (NetworkUtils.isConn(Submit_Failure_HavePhoto.this)) {
				try {
					String path = UrlUtils.GetgetSubmitFailureUrl();
					byte[] data = SubmitFailure.upLoadFile(path,SubmitContent, photo, mConfig.userId_only);
					// The response body is UTF-8 JSON, and only its "success" field is passed on
					// to onPostExecute.
					String content = new String(data, "utf-8");
					Log.i("888", "提交返回的是:" + content);
					JSONObject dataJson = new JSONObject(content);
					return dataJson.getString("success");
				} catch (Exception e) {
					// Sent from the worker thread; the handler was built with the activity on the
					// main thread, so the toast runs there.
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(3);// 网络异常
			}
			return null;
		}

		protected void onPostExecute(String result) {
			pd.dismiss();
			// 失败已在后台任务中提示
			if (result == null)
				return;
			if (result.equals("success"))
				handler.sendEmptyMessage(0);
			else
				handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Codes 0 success, 1 failure and 3 no network pick the toast; every message, even an unknown
	 * code, clears issubmit.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				InfoDialog.showToast(Submit_Failure_HavePhoto.this, "故障提交成功");
			} else if (msg.what == 1) {
				InfoDialog.showToast(Submit_Failure_HavePhoto.this, "故障提交失败,请重试");
			}  else if (msg.what == 3) {
				InfoDialog.showToast(Submit_Failure_HavePhoto.this, "网络异常,请重试");
			}
			issubmit = false;// 提交完成
		}
	};

}
