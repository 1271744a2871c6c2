package solrinor.app.xfb.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import solrinor.app.xfb.utils.StringUtils;

/**
 * 单张图片浏览(电子合同图片)
 * 
 * 入参 picpath: 网络地址(http/https 开头)或本地文件路径。
 */
public class PicBrowseActivity extends BaseActivity {
	private ImageView iv_pic;
	private ProgressBar pb_loading;
	private TextView tv_nopic;
	private String picpath;
	private LoadPicAsy loadAsy;
	/**
	 * Set only by showPic with a non-null bitmap, and recycled in onDestroy.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_picbrowse, 1);
		setTitle("返回", "图片浏览", "");
		picpath = getIntent().getStringExtra("picpath");
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		tv_nopic = (TextView) findViewById(R.id.tv_nopic);
		tv_nopic.setVisibility(View.GONE);
		// A missing path goes straight to the no-picture state without starting a task.
		if (StringUtils.isNullOrEmpty(picpath)) {
			showPic(null);
		} else {
			loadAsy = new LoadPicAsy();
			loadAsy.execute(picpath.trim());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadAsy != null) {
			loadAsy.cancel(true);
		}
		// The image is detached before recycling so the view never draws a recycled bitmap.
		iv_pic.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private void showPic(Bitmap bm) {
		pb_loading.setVisibility(View.GONE);
		// Covers both a missing path and any failed decode or download.
		if (bm == null) {
			tv_nopic.setVisibility(View.VISIBLE);
			iv_pic.setVisibility(View.GONE);
		} else {
			bitmap = bm;
			tv_nopic.setVisibility(View.GONE);
			iv_pic.setVisibility(View.VISIBLE);
			iv_pic.setImageBitmap(bm);
		}
	}

	/**
	 * 读取图片:网络地址下载,本地路径直接解码;内存不足时加大采样率重试
	 */
	class LoadPicAsy extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			String path = params[0];
			boolean isNet = path.startsWith("http://") || path.startsWith("https://");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Tries sample sizes 1, 2, 4 and 8. Each retry after an OutOfMemoryError halves the
			// width and height again. If size 8 also runs out of memory, the loop ends and null
			// shows the no-picture text. A network path is downloaded again on each attempt.
			for (int size = 1; size <= 8 && !isCancelled(); size *= 2) {
				options.inSampleSize = size;
				try {
					if (!isNet) {
						// If the file cannot be decoded, decodeFile returns null and there is no
						// retry.
						return BitmapFactory.decodeFile(path, options);
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setConnectTimeout(20 * 1000);
					conn.setReadTimeout(20 * 1000);
					conn.setDoInput(true);
					try {
						InputStream is = conn.getInputStream();
						try {
							return BitmapFactory.decodeStream(is, null, options);
						} finally {
							// The stream and the connection are closed in finally blocks, so they
							// are released on every attempt, including one that runs out of
							// memory.
							is.close();
						}
					} finally {
						conn.disconnect();
					}
				} catch (OutOfMemoryError e) {
					// 加大采样率重试
				} catch (Exception e) {
					// Any other failure stops at once without trying a larger sample size.
					e.printStackTrace();
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			showPic(result);
		}
	}
}
