/*
 * Shows and edits the signed-in user's profile (name, username, gender, phone, avatar,
 * identity-check status), using the UserInfo held by mApp as its cached copy. Each onResume
 * redraws from that cache via display() and then refreshes it from 169.aspx. Gender changes and
 * the header save post the whole profile to 40.aspx or 43.aspx, chosen by isXfbUser. A returned
 * phone number triggers a phone-only post. A photo or album image is downsampled, recompressed,
 * cropped and uploaded before 38.aspx stores its URL. Logout calls 53.aspx and, on success, stops
 * the chat and remind services.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.entity.ExitResult;
import solrinor.app.xfb.entity.IndexInfo;
import solrinor.app.xfb.entity.MyscanningInfo;
import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.service.RemindService;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 新版详细资料
 * 
 */
public class UserInfoNewActivity extends BaseActivity {
	private LinearLayout ll_lineattest;
	private ImageView iv3;
	private RelativeLayout rl_portrait, rl_gender, rl_phone, rl_attest;
	private TextView tv_username, tv_gender, tv_realname, tv_phone, tv_isattest;
	private RemoteImageView iv_pic;
	private Button btn_exit;
	private RelativeLayout rl_myscan, rl_realname;
	private View header_bar;
	private ImageView iv_header_left1, iv_header_right;
	/**
	 * Order matters: onActivityResult and showSelectDialog treat index 0 as camera, 1 as album and
	 * 2 as cancel.
	 */
	public static final String[] ITEM = { "拍照", "从手机相册选择", "取消" };
	private String[] item_gender = { "男", "女" };
	/**
	 * Absolute path of the image last prepared for upload; UploadImgAsy reads it in the
	 * background.
	 */
	private String imagePath; // 存放图片的绝对路径
	/**
	 * Set on every choice in showSelectDialog; the camera writes here, and the album branch
	 * replaces it with its copied file so that crop and upload use one path.
	 */
	private File tempFile; // 文件
	Bitmap bitmap;
	/**
	 * One Options instance is reused for every decode, so inSampleSize and inPreferredConfig carry
	 * over between images.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Holds the last OutOfMemoryError from a decode attempt; the retry loops in onActivityResult
	 * keep going while it is non-null.
	 */
	private Error error = null;
	/**
	 * Sample size for decoding; 1 means full resolution. It is reset to 1 after a successful
	 * decode, so the next image starts fresh unless its file is over 1 MB.
	 */
	private int size = 1;
	/**
	 * Default used until onWindowFocusChanged measures the real top of the visible frame; it
	 * offsets the upload dialog and custom toast.
	 */
	private int statusbarHeight = 48;
	/**
	 * Set when a phone change comes back from UserChangePhoneActivity, so that the next onResume
	 * skips display() once.
	 */
	private boolean isfromVerification = false;
	private UserInfo u;
	/**
	 * Non-empty when the caller passed a "from" extra; every exit path then opens IndexActivity
	 * before finishing.
	 */
	private String from;
	/**
	 * Stays null until GetMyScanningAsy succeeds, so an early tap on the QR row passes null to
	 * MyScanningActivity.
	 */
	private String scanningurl;
	/**
	 * Kept as a field so ExitTask can dismiss the logout confirmation when the request finishes.
	 */
	private SolvivoDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-个人资料页");
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.xfb_userinfonew);
		// The QR URL is fetched once per creation, in the background, while the rest of the setup
		// continues.
		from = getIntent().getStringExtra("from");
		// 获取二维码
		new GetMyScanningAsy().execute();
		u = mApp.getUserInfo_Xfb();
		// Only a stored approveStatus of exactly "deny" triggers the resubmit prompt; any other
		// value shows nothing here.
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().approveStatus)
				&& "deny".equals(mApp.getUserInfo_Xfb().approveStatus)) {
			toast("身份认证审核未通过，请重新提交资料，重新认证！");
		}
		initViews();
		registerListener();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// frame.top is the status bar height in pixels. If the window has not yet gained focus,
		// the default of 48 is still in use.
		statusbarHeight = frame.top;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// u is reloaded before display() so that the screen reflects changes made elsewhere, such
		// as on the attestation screen.
		u = mApp.getUserInfo_Xfb();
		if (!isfromVerification) {
			UtilsLog.e("刷新。。。。。。", "刷新");
			// Skipped once after a phone change: otherwise display() would put the old cached
			// telephone back into tv_phone before CommitPhoneAsy records the new one.
			display();
		}
		isfromVerification = false;
		// Runs after display(), so the refreshed name, username and avatar reach the screen only
		// on the next display(); the attestation label is updated directly.
		new IndexAsy().execute("169.aspx");
	}

	/**
	 * 页面展示
	 */
	private void display() {
		// Fills the views from u, but the avatar and attestation checks read
		// mApp.getUserInfo_Xfb() directly.
		tv_realname.setText(u.realname);
		tv_username.setText(u.username);
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().license_url)) {
			iv_pic.setNewImage(mApp.getUserInfo_Xfb().license_url, true);
		}
		if (StringUtils.isNullOrEmpty(u.telephone)) {
			tv_phone.setHint("输入手机号");
		} else {
			tv_phone.setText(u.telephone);
		}
		// Gender maps "1" to 男 and any other non-empty value to 女; an empty value defaults to 男.
		// isChange and CommitAsy use the same defaults.
		if (!StringUtils.isNullOrEmpty(u.sex)) {
			if ("1".equals(u.sex)) {
				tv_gender.setText("男");
			} else {
				tv_gender.setText("女");
			}
		} else {
			tv_gender.setText("男");
		}
		// If isApproved is empty, tv_isattest keeps its previous text. Otherwise "Y" shows 已认证, a
		// status of "approving" shows 审核中, and anything else shows 未认证.
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved)) {// 个人是否认证
			if ("Y".equals(mApp.getUserInfo_Xfb().isApproved)) {
				tv_isattest.setText("已认证");
			} else {
				if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().approveStatus)) {
					if (mApp.getUserInfo_Xfb().approveStatus.equals("approving")) {// 审核中
						tv_isattest.setText("审核中");
					} else {
						tv_isattest.setText("未认证");
					}
				} else {
					tv_isattest.setText("未认证");
				}
			}
		}
	}

	private void registerListener() {
		rl_attest.setOnClickListener(this);
		rl_myscan.setOnClickListener(this);
		iv_header_left1.setOnClickListener(this);
		iv_header_right.setOnClickListener(this);
		rl_portrait.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_attest:// 身份认证
			Analytics.trackEvent("新房帮app-2.6.1-我-个人资料", "点击", "身份认证");
			intent.setClass(mContext, AttestStatusActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.iv_header_right:// 提交
			Analytics.trackEvent("新房帮app-2.6.1-我-个人资料", "点击", "保存");
			// Validation shows its own toast on failure, so nothing more is needed in that case.
			if (isvalid()) {
				u = mApp.getUserInfo_Xfb();
				// isXfbUser equal to "1" selects the 40.aspx endpoint; any other value, or none,
				// selects 43.aspx. The same choice is repeated everywhere a profile is posted.
				if (!StringUtils.isNullOrEmpty(u.isXfbUser)
						&& "1".equals(u.isXfbUser)) {
					new CommitAsy().execute("40.aspx");
				} else {
					new CommitAsy().execute("43.aspx");
				}
			}
			break;
		case R.id.rl_realname:// 姓名
			Analytics.trackEvent("新房帮app-2.6.1-我-个人资料", "点击", "姓名");
			break;
		case R.id.iv_header_left1:// 返回
			Analytics.trackEvent("新房帮app-2.6.1-我-个人资料", "点击", "返回");
			if (!StringUtils.isNullOrEmpty(from)) {
				startActivityForAnima(new Intent(mContext,IndexActivity.class));
			}
			finish();
			break;
		case R.id.rl_phone:// 手机
			Analytics.trackEvent("新房帮app-2.6.1-我-个人资料", "点击", "手机");
			// Request code 200 routes the result to the phone branch of onActivityResult. The
			// current name, gender and phone are passed along so that the other screen can post
			// them.
			startActivityForResultAndAnima(
					new Intent(mContext, UserChangePhoneActivity.class)
							.putExtra("realname", tv_realname.getText().toString().trim())
							.putExtra("sex", tv_gender.getText().toString().trim())
							.putExtra("new_phone", tv_phone.getText().toString().trim()), 200);
			break;
		case R.id.rl_portrait:// 头像
			Analytics.trackEvent("新房帮app-2.6.1-我-个人资料", "点击", "头像");
			showSelectDialog();
			break;
		case R.id.rl_gender:// 性别
			Analytics.trackEvent("新房帮app-2.6.1-我-个人资料", "点击", "性别");
			// Picking a gender posts the profile at once; there is no separate save step for this
			// field.
			showDialog("请选择性别", item_gender, tv_gender);
			break;
		case R.id.rl_myscan:// 我的二维码
			Analytics.trackEvent("新房帮app-2.6.1-我-个人资料", "点击", "我的二维码");
			intent.setClass(mContext, MyScanningActivity.class);
			intent.putExtra("scanningurl", scanningurl);
			startActivityForAnima(intent);
			break;
		case R.id.btn_exit:
			Analytics.trackEvent("新房帮app-2.6.1-我-个人资料", "点击", "退出登录");
			// exit() only shows a confirmation; the logout request starts from its positive
			// button.
			exit();
			break;

		default:
			break;

		}
	}

	/**
	 * Asks whether to keep the edits: confirm posts the profile with the same endpoint choice as
	 * the header save, and cancel leaves the screen the same way the back key does.
	 */
	private void showDialog() {
		new SolvivoDialog.Builder(mContext)
				.setMessage("是否保存所做修改？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!StringUtils.isNullOrEmpty(u.isXfbUser)
								&& "1".equals(u.isXfbUser)) {
							new CommitAsy().execute("40.aspx");
						} else {
							new CommitAsy().execute("43.aspx");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!StringUtils.isNullOrEmpty(from)) {
							startActivityForAnima(new Intent(mContext,
									IndexActivity.class));
						}
						finish();
					}
				}).show();

	}

	/* 选择拍照还是从相册 */
	private void showSelectDialog() {
		// -1 starts the list with no item checked. Each tap acts immediately and then closes the
		// dialog, including "取消", which does nothing else.
		new AlertDialog.Builder(mContext).setSingleChoiceItems(ITEM, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The temp file is fetched before the switch, so even the album choice
						// leaves tempFile set; the album branch of onActivityResult depends on
						// that.
						tempFile = AlbumAndComera.getTempPath();// 获取临时存放的文件
						switch (which) {
						case 0:// 立即拍照
							// Only the camera needs a writable file up front; a null path means no
							// capture target, so the intent is never launched.
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
								return;
							}
							startActivityForResult(
									IntentUtils.createShotIntent(tempFile), 101);
							break;
						case 1:// 从手机相册选择
							startActivityForResult(
									IntentUtils.createAlbumIntent(), 102);
							break;
						case 2:
							break;
						}
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.getWindow().getDecorView().invalidate();
		// The phone branch acts on any non-null data regardless of resultCode. It shows the
		// returned number and then posts it with the isXfbUser endpoint choice.
		if (requestCode == 200) {
			if (data != null) {
				String new_phone = data.getStringExtra("new_phone");
				tv_phone.setText(new_phone);
				isfromVerification = true;
				if (!StringUtils.isNullOrEmpty(u.isXfbUser)
						&& "1".equals(u.isXfbUser)) {
					new CommitPhoneAsy().execute("40.aspx");
				} else {
					new CommitPhoneAsy().execute("43.aspx");
				}

			}
		} else if (requestCode == 101) {// 拍照从相机取
			runOnUiThread(new Runnable() {

				private String photourl;

				@Override
				public void run() {
					bitmap = null;
					// If tempFile is null here, the path is read back through ShareUtils under
					// "tempfilepath"/"tempFiepath" before the file is used.
					if (tempFile == null) {
						ShareUtils share = new ShareUtils(mContext);
						photourl = share.getStringForShare("tempfilepath",
								"tempFiepath");
						tempFile = new File(photourl);
						UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					// Files over 1 MB get a sample size equal to their size in MB, rounded up. For
					// example, 2.5 MB gives ceil(2.5) = 3, so about one third of each dimension is
					// decoded.
					if (tempFile.length() > 0) {
						if (tempFile.length() > 1024 * 1024) {
							float sizeInMb = (float) tempFile.length()
									/ (float) (1024 * 1024);
							size = (int) Math.ceil(sizeInMb);
						}
						// 使用RGB_565比使用ARGB_8888的内存开销量少一半
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// Retries while decoding runs out of memory, adding 1 to the sample size
						// each time. I/O exceptions leave error as it was, so with no prior error
						// the loop goes on to the bitmap check.
						while (true) {

							try {
								options.inSampleSize = size;
								AlbumAndComera.rotate90(tempFile
										.getAbsolutePath());// 加载图片前旋转
								bitmap = ImageUtils.fitSizeImg(tempFile
										.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(
										tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
							} catch (OutOfMemoryError e) {
								error = e;
								size++;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (error == null) {
								// No bitmap means nothing to recompress, so the loop ends without
								// touching the file or imagePath.
								if (bitmap == null) {
									break;
								}
								try {
									// Rewrites the photo file in place as JPEG at quality 80, so
									// crop and upload read the smaller, rotated image.
									bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
											new FileOutputStream(tempFile));
									imagePath = tempFile.getAbsolutePath();
									break;
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									break;
								}
							}
						}
					}
					// Cropping starts even if the file was empty or decoding failed; it reads
					// whatever is at tempFile.
					AlbumAndComera.getImageClipIntentBySystem1(
							Uri.fromFile(tempFile),
							UserInfoNewActivity.this, 1, 1, false);
				}
			});
		} else if (requestCode == 102) {// 从相册
			if (data != null) {
				Uri geturi = data.getData();
				// 判断图片格式是否正确
				if (!AlbumAndComera.isImage(geturi.toString())) {
					Utils.toast(mContext, "图片格式不正确!");
					return;
				}
				// tempFile was set when the source was chosen; the album path also needs it
				// because it is read below.
				if (tempFile == null) {
					Utils.toast(mContext, "sd卡不可用");
					return;
				}
				bitmap = null;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// Each pass copies the picked image into a local file, sizes and decodes it, then
				// overwrites the copy as JPEG at quality 80. Only an OutOfMemoryError changes
				// error and raises size, so any other exception ends the loop after one pass.
				while (true) {

					try {
						ContentResolver resolver = mContext
								.getContentResolver();
						InputStream input = resolver.openInputStream(geturi);
						String filePath = AlbumAndComera
								.convertStream2File(input);
						if (new File(filePath).length() > 1024 * 1024) {
							float sizeInMb = (float) new File(filePath).length()
									/ (float) (1024 * 1024);
							size = (int) Math.ceil(sizeInMb);
						}
						options.inSampleSize = size;
						AlbumAndComera.rotate90(filePath);// 加载图片前旋转
						bitmap = ImageUtils.fitSizeImg(tempFile
								.getAbsolutePath());
						bitmap = BitmapFactory.decodeFile(filePath, options);
						bitmap.compress(
								Bitmap.CompressFormat.JPEG,
								80,
								new FileOutputStream(new File(filePath)));
						imagePath = filePath;
						// tempFile now points at the copied album image, so the crop below and the
						// 106 branch use that file rather than the original temp path.
						tempFile = new File(filePath);
						error = null;
						size = 1;
						break;
					} catch (OutOfMemoryError e) {
						error = e;
						size++;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (error == null) {
						break;
					}
				}
				AlbumAndComera.getImageClipIntentBySystem1(
						Uri.fromFile(tempFile), UserInfoNewActivity.this,
						1, 1, false);// 调用系统裁剪
			}
		} else if (requestCode == 106) {
			// 0 is Activity.RESULT_CANCELED; only a cancelled crop shows the cancel toast, and
			// every other code proceeds to upload.
			if (resultCode == 0) {
				Utils.toast(mContext, "取消上传");
				return;
			}
			imagePath = tempFile.getAbsolutePath();
			// Upload starts only if tempFile's path passes the image-format check; otherwise
			// nothing happens and no message is shown.
			if (AlbumAndComera.isImage(imagePath)) {
				UploadImgAsy uploadimg = new UploadImgAsy();
				uploadimg.execute();
			}
		}

	}

	/**
	 * 是否能提交
	 * 
	 * @return
	 */
	private boolean isvalid() {
		// Checks run in order and stop at the first failure, each showing its own toast. The order
		// is gender, name present, name length, every name character Chinese, then phone present.
		boolean isvalid = false;
		// 性别
		if (StringUtils.isNullOrEmpty(tv_gender.getText().toString().trim())
				|| "请选择性别".equals(tv_gender.getText().toString().trim())) {
			toast("请选择性别");
		}
		// 真实姓名
		else if (StringUtils.isNullOrEmpty(tv_realname.getText().toString()
				.trim())) {
			toast("请填写姓名");
		} else if (tv_realname.getText().toString().trim().length() > 5) {
			toast("姓名不能超过5个中文字");
		} else {
			String realname = tv_realname.getText().toString().trim();
			boolean ischinese = false;
			// 循环验证
			for (int i = 0; i < realname.length(); i++) {
				// 如果不是中文字符返回false
				if (StringUtils.isChinese(realname.charAt(i))) {
					ischinese = true;
				} else {
					ischinese = false;
					toast("请输入中文字");
					break;
				}
			}
			if (ischinese) {
				// 手机号验证
				if (StringUtils.isNullOrEmpty(tv_phone.getText().toString()
						.trim())) {
					toast("请填写手机号");
				} else {
					isvalid = true;
				}
			}

		}
		return isvalid;
	}

	// 是否有做修改
	private boolean isChange() {
		// Returns false only when name, gender and phone all match the cached values.
		boolean ischange = true;
		// 姓名
		boolean sameName;
		if (!StringUtils.isNullOrEmpty(u.realname)
				&& !StringUtils.isNullOrEmpty(tv_realname.getText().toString()
						.trim())) {
			sameName = u.realname.equals(tv_realname.getText().toString().trim());
		} else {
			// When either side is empty, a blank field counts as unchanged, and so does an empty
			// stored name with an empty field. Only typing a name where none is stored counts as a
			// change. Phone uses the same rule.
			sameName = !StringUtils.isNullOrEmpty(u.realname)
					|| StringUtils.isNullOrEmpty(tv_realname.getText().toString()
							.trim());
		}
		if (sameName) {
			// 性别比较
			String sex;
			// Rebuilds the gender label from u.sex with the same defaults as display(), so that it
			// can be compared to the text in tv_gender.
			if (!StringUtils.isNullOrEmpty(u.sex)) {
				if ("1".equals(u.sex)) {
					sex = "男";
				} else {
					sex = "女";
				}
			} else {
				sex = "男";
			}
			// 手机
			boolean samePhone;
			if (!StringUtils.isNullOrEmpty(u.telephone)
					&& !StringUtils.isNullOrEmpty(tv_phone.getText()
							.toString().trim())) {
				samePhone = u.telephone.equals(tv_phone.getText().toString()
						.trim());
			} else {
				samePhone = !StringUtils.isNullOrEmpty(u.telephone)
						|| StringUtils.isNullOrEmpty(tv_phone.getText()
								.toString().trim());
			}
			if (sex.equals(tv_gender.getText().toString().trim()) && samePhone) {
				ischange = false;
			}
		}
		return ischange;
	}

	/**
	 * 
	 * 修改资料异步线程
	 * 
	 * 
	 */

	class CommitAsy extends AsyncTask<String, Void, Projname> {

		private Dialog mDialog;

		@Override
		protected Projname doInBackground(String... params) {
			// Form values are read from the views on the background thread. The sex sent is "1"
			// for 男 or for a blank field, and "0" for anything else.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", u.username);
			map.put("userid", u.userid);
			map.put("realname", tv_realname.getText().toString().trim());
			map.put("telephone", tv_phone.getText().toString().trim());
			map.put("city", u.city);
			String gender = tv_gender.getText().toString().trim();
			map.put("sex", StringUtils.isNullOrEmpty(gender) || "男".equals(gender) ? "1" : "0");
			Projname bean = null;
			try {
				// Any exception leaves bean null, which onPostExecute reports as no network.
				bean = HttpApi
						.getBeanByPullXml(params[0], map, Projname.class);
			} catch (Exception e) {
			}
			return bean;
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (result != null) {
				toast(result.message);
				// Only codes "2700" and "3400" count as success. The server message is shown as a
				// toast in every non-null case.
				if (result.result.equals("2700") || result.result.equals("3400")) {
					// Copies the saved gender into u.sex with the same defaults used for the
					// request, so that later comparisons match what was sent.
					if (!StringUtils.isNullOrEmpty(tv_gender.getText()
							.toString().trim())) {
						if ("男".equals(tv_gender.getText().toString().trim())) {
							u.sex = "1";
						} else {
							u.sex = "0";
						}
					} else {
						u.sex = "1";
					}
					// 如果来自首页回首页
					if (!StringUtils.isNullOrEmpty(from)) {
						startActivityForAnima(new Intent(mContext,
								IndexActivity.class));
						finish();
					}
				}

			} else {
				toast("尚未连接网络，请确认网络连接!", 1000);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = Utils.showProcessDialog(mContext, "正在提交");
			// Dismissing the progress dialog, for example with the back key, cancels the task.
			// AsyncTask then skips onPostExecute, so the result is dropped.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					CommitAsy.this.cancel(true);
				}
			});
		}
	}

	/**
	 * 
	 * 单独修改手机资料异步线程
	 * 
	 * 
	 */

	class CommitPhoneAsy extends AsyncTask<String, Void, Projname> {

		@Override
		protected Projname doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", u.username);
			map.put("userid", u.userid);
			map.put("realname", tv_realname.getText().toString().trim());
			map.put("telephone", tv_phone.getText().toString().trim());
			map.put("city", u.city);
			// Unlike CommitAsy, sex is sent only when the untrimmed label is exactly 男 or 女;
			// otherwise the key is left out.
			if (!StringUtils.isNullOrEmpty(tv_gender.getText().toString())) {
				if ("男".equals(tv_gender.getText().toString())) {
					map.put("sex", "1");
				} else if ("女".equals(tv_gender.getText().toString())) {
					map.put("sex", "0");
				}
			}
			Projname bean = null;
			try {
				bean = HttpApi
						.getBeanByPullXml(params[0], map, Projname.class);
			} catch (Exception e) {
			}
			return bean;
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (result != null) {
				// On "2700" or "3400", u.telephone is updated from the untrimmed view text.
				// Failures and null results are silent.
				if (result.result.equals("2700") || result.result.equals("3400")) {
					u.telephone = tv_phone.getText().toString();
				}
			}
		}
	}

	/**
	 * 上传头像
	 * 
	 * 
	 */
	class UploadImgAsy extends AsyncTask<Void, Void, Projname> {

		private String path;
		private Dialog mDialog;

		@Override
		protected Projname doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The file at imagePath is uploaded first. The profile record is updated through
			// 38.aspx only when the returned path is non-empty and starts with "http"; otherwise
			// bean stays null and a timeout toast follows.
			path = HttpApi.uploadFile(imagePath);
			Projname bean = null;
			if (!StringUtils.isNullOrEmpty(path) && path.startsWith("http")) {
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("url", path);
				try {
					bean = HttpApi.getBeanByPullXml("38.aspx", map,
							Projname.class);
				} catch (Exception e) {
				}
			}
			return bean;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is offset by the header height plus the status bar height plus 93. For
			// example, 96 + 48 + 93 = 237 px from the top, the same position as showToast.
			mDialog = Utils
					.showProcessPicDialog(mContext, "正在上传头像...",
							header_bar.getHeight()
									+ statusbarHeight + 93);
		}

		@Override
		protected void onPostExecute(Projname result) {
			mDialog.dismiss();
			if (!isCancelled()) {
				if (result != null) {
					// "2100" is the only success code: the new avatar URL is shown and stored in
					// u.license_url. Any other code shows the server message.
					if (result.result.equals("2100")) {
						UtilsLog.e("path", path);
						iv_pic.setNewImage(path, true);
						u.license_url = path;
						showToast("上传头像成功");
					} else {
						showToast(result.message);
					}

				} else {
					toast("网络连接超时，请稍后再试!", 1000);
				}
			}
		}

	}

	public static boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"; // 验证Email地址

		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		// Each character is checked on its own before the whole-pattern match is tried.
		for (int i = 0; i < strEmail.length(); i++) {
			String mail = strEmail.substring(i, i + 1);
			if (mail.matches("[\\u4e00-\\u9fa5]+")) {
				return false;
			}
		}
		return m.matches();
	}

	private void showDialog(final String title, final String[] arr,
			final TextView tv) {
		Utils.hideSoftKeyBoard(this);
		String s = tv.getText().toString();
		// Preselects the current label; for example, 女 gives index 1. An unknown label gives -1,
		// so nothing is checked.
		int which = getItemPosition(arr, s);
		showDialog(title, arr, tv, which);
	}

	private void showDialog(final String title, final String[] arr,
			final TextView tv, int which) {
		new AlertDialog.Builder(mContext).setTitle(title)
				.setSingleChoiceItems(arr, which, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which > -1 guards the array index; after closing, the profile is posted
						// even if the label did not change.
						if (which>-1) {
							tv.setText(arr[which]);
						}
						dialog.dismiss();
						u = mApp.getUserInfo_Xfb();
						if (!StringUtils.isNullOrEmpty(u.isXfbUser)
								&& "1".equals(u.isXfbUser)) {
							new CommitAsy().execute("40.aspx");
						} else {
							new CommitAsy().execute("43.aspx");
						}
					}

				}).show();
	}

	/**
	 * Returns the index of the first exact match. It returns -1 when either argument is null or
	 * nothing matches, and with duplicates the lower index wins.
	 */
	public static int getItemPosition(String arr[], String s) {
		int position = -1;
		if (arr == null || s == null) {
			return position;
		}
		for (int i = 0; i < arr.length; i++) {
			if (s.equals(arr[i])) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * 退出登录
	 */
	public void exit() {
		dialog = new SolvivoDialog.Builder(this)
				.setTitle("提示")
				.setMessage("退出登录，将会收不到网友消息、通知以及提醒，您确认退出？")
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "退出确定");
								new ExitTask().execute("53.aspx");
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void showToast(String toastinfo) {
		// An empty Toast is created only for its window and placement; its view is replaced by the
		// inflated layout below.
		final Toast toast = Toast.makeText(mContext, "", 0);
		// The toast sits below the header at header height + status bar + 93 (52 + 41) px, the
		// same as the upload dialog.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				header_bar.getHeight() + statusbarHeight + 52 + 41);
		LinearLayout ll = new LinearLayout(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_toast_view, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_name_success = (TextView) view
				.findViewById(R.id.tv_name_success);
		// Only the success text line of the shared toast layout is used; the name line is hidden.
		tv_name.setVisibility(View.GONE);
		tv_name_success.setText(toastinfo);
		ll.addView(view);
		toast.setView(ll);
		toast.show();
	}

	private void initViews() {
		header_bar = findViewById(R.id.header_bar);
		iv_header_left1 = (ImageView) findViewById(R.id.iv_header_left1);
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);

		rl_portrait = (RelativeLayout) findViewById(R.id.rl_portrait);
		iv_pic = (RemoteImageView) findViewById(R.id.iv_portrait);

		tv_username = (TextView) findViewById(R.id.tv_username);

		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		tv_gender = (TextView) findViewById(R.id.tv_gender);

		tv_realname = (TextView) findViewById(R.id.tv_realname);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		btn_exit = (Button) findViewById(R.id.btn_exit);

		rl_attest = (RelativeLayout) findViewById(R.id.rl_attest);
		tv_isattest = (TextView) findViewById(R.id.tv_isattest);
		rl_myscan = (RelativeLayout) findViewById(R.id.rl_myscan);
		rl_realname = (RelativeLayout) findViewById(R.id.rl_realname);
		ll_lineattest = (LinearLayout) findViewById(R.id.ll_lineattest);
		iv3 = (ImageView) findViewById(R.id.iv3);
		// Accounts whose guwen_channel is "dianshang" do not see the attestation row or its
		// divider line.
		if (mApp.getUserInfo_Xfb() != null
				&& !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().guwen_channel)) {
			if ("dianshang".equals(mApp.getUserInfo_Xfb().guwen_channel)) {

				rl_attest.setVisibility(View.GONE);
				ll_lineattest.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first press event acts; key repeats from holding Back are consumed without
			// finishing the screen again.
			if (event.getRepeatCount() == 0) {
				if (!StringUtils.isNullOrEmpty(from)) {
					startActivityForAnima(new Intent(mContext,
							IndexActivity.class));
				}
				finish();
			}
			// Back is always consumed here, so the default finish never runs; navigation matches
			// the header back button.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 获取二维码
	class GetMyScanningAsy extends AsyncTask<Void, Void, MyscanningInfo> {

		@Override
		protected MyscanningInfo doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			MyscanningInfo info = null;
			try {
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				info = HttpApi.getBeanByPullXml("192.aspx", map,
						MyscanningInfo.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(MyscanningInfo result) {
			super.onPostExecute(result);
			// Only result "9500" sets scanningurl; any other result or a failure leaves the
			// previous value.
			if (result != null && result.result.equals("9500")) {
				scanningurl = result.dianpu_qrcode_url;
			}

		}
	}

	// 退出登录
	private class ExitTask extends AsyncTask<String, Void, ExitResult> {

		protected void onPreExecute() {
			super.onPreExecute();
		};

		@Override
		protected ExitResult doInBackground(String... params) {
			ExitResult exitResult = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				exitResult = HttpApi.getBeanByPullXml(params[0], map,
						ExitResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return exitResult;
		}

		protected void onPostExecute(ExitResult result) {
			super.onPostExecute(result);
			// A null result means the request failed; the confirmation is dismissed and the user
			// stays logged in.
			if (result == null) {
				dialog.dismiss();
				Utils.toast(mContext, "网络连接异常，退出登录失败，请重试");
			} else if ("100".equals(result.result)) {
				if (dialog != null) {
					dialog.dismiss();
					AgentApp.getSelf().chatExit_Xfb();
					stopService(new Intent(mContext, ChatService.class));
					stopService(new Intent(mContext, RemindService.class));
					// The logged-in and notice flags are cleared 50 ms later, on this thread's
					// Handler, after the login screen has been started.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mApp.setLogined(false);
							mApp.setBound_notice(false);

						}
					}, 50);
					startActivity(new Intent(mContext, LoginActivity.class));
					finish();
				}

			} else {// 失败
				dialog.dismiss();
				Utils.toast(mContext, "网络连接异常，退出登录失败，请重试");

			}
		}

	}

	class IndexAsy extends AsyncTask<String, Void, IndexInfo> {
		@Override
		protected IndexInfo doInBackground(String... params) {
			IndexInfo indexinfo = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// userid is sent only when cached user info exists; the request still goes out
				// without it.
				if (mApp.getUserInfo_Xfb() != null) {
					map.put("userid", mApp.getUserInfo_Xfb().userid);
				}
				indexinfo = HttpApi.getBeanByPullXml(params[0], map,
						IndexInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return indexinfo;
		}

		@Override
		protected void onPostExecute(IndexInfo result) {
			if (result != null) {
				// The attestation label uses the same rules as display(), but reads NewisApproved
				// and approveStatus from the response.
				if (!StringUtils.isNullOrEmpty(result.NewisApproved)) {// 个人是否认证
					if ("Y".equals(result.NewisApproved)) {
						tv_isattest.setText("已认证");
					} else {
						if (!StringUtils.isNullOrEmpty(result.approveStatus)) {
							if (result.approveStatus.equals("approving")) {// 审核中
								tv_isattest.setText("审核中");
							} else {
								tv_isattest.setText("未认证");
							}
						} else {
							tv_isattest.setText("未认证");
						}
					}
				}
				// Copies the refreshed fields into the app-wide UserInfo and stores it. telephone,
				// sex and isXfbUser are not touched here.
				UserInfo userinfo = mApp.getUserInfo_Xfb();
				userinfo.realname = result.realname; // 真实名称
				userinfo.username = result.username; // 用户名
				userinfo.score = result.wallet_info_score;
				userinfo.license_url = result.license_url; // 头像
				userinfo.isApproved = result.NewisApproved; // 认证状态
				userinfo.xfbUserType = result.xfbUserType;
				userinfo.xfbUserTypeCn = result.xfbUserTypeCn;
				userinfo.approveStatus = result.approveStatus;// 状态
				userinfo.guwen_channel = result.guwen_channel;
				mApp.setUserInfo_Xfb(userinfo);

			}
			super.onPostExecute(result);
		}
	}
}
