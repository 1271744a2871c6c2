/*
 * Displays a chat image and starts its transfer when needed. For outgoing messages (the code's
 * isComMsg case), it decodes the local file. If the message has no transfer flag, it records "100"
 * in the database and uploads the file with the progress view shown. For other messages, it needs
 * an SD card. It shows the cached file, or a placeholder for "fail", or assigns a new cache path
 * and downloads the image from chat.message into it. The progress view, obj and the callback are
 * passed to the upload or download task.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 图片显示的控件
 * 
 * 
 */
public class MM_ImageView extends ImageView {
	private Context mContext;
	private final String TAGS = "MM_ImageView";
	private ChatDbManager chatDbManager;
	private FileBackDataI mBackData;
	private String strcity;

	public MM_ImageView(Context context) {
		super(context);
		mContext = context;
	}

	public MM_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MM_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImage(Chat chat, boolean isComMsg, View ll_chat_img_pb,
			Object obj, String city, FileBackDataI backData) {
		mBackData = backData;
		strcity = city;
		// The progress view starts hidden and is shown again only when a transfer starts.
		ll_chat_img_pb.setVisibility(View.GONE);

		if (isComMsg) {// 显示本地图片，未上传时上传
			if (!StringUtils.isNullOrEmpty(chat.dataname)) {

				final File imgFile = new File(chat.dataname);
				// A missing file or one under 10 bytes is deleted and nothing is displayed.
				if (imgFile.exists() && imgFile.length() >= 10) {
					FileInputStream in = null;
					try {
						in = new FileInputStream(imgFile);
						// decodeStream returns null for data it cannot decode, which leaves the
						// view empty.
						setImageBitmap(BitmapFactory.decodeStream(in));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					
					// Any non-empty flag, including "0" and "100", leaves the progress view hidden
					// and starts nothing. Only an empty flag triggers an upload.
					if (!StringUtils.isNullOrEmpty(chat.falg)) {
						if ("0".equals(chat.falg) || "100".equals(chat.falg)) {
							
						} else {
							ll_chat_img_pb.setVisibility(View.GONE);
						}
					} else {
						ll_chat_img_pb.setVisibility(View.VISIBLE);
						UtilsLog.e(TAGS,"正在通过httppost发送图片");
						// The flag is set and saved before the upload starts, so a later bind of
						// the same row finds a non-empty flag and does not upload again.
						chat.falg = "100";
						if (this.chatDbManager == null) {
							chatDbManager = new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(chat._id, "falg", chat.falg);

						UtilsLog.e("apn", "" + Apn.getHeadsNoZip());
						// execute receives the upload endpoint and the path of the local file.
						new FilePostUpload(backData ,Apn.getHeadsNoZip(), ll_chat_img_pb, obj).execute(
								"https://jk.pay.example/xfappjk/267.aspx",
								chat.dataname);
					}

				} else {
					imgFile.delete();
				}
			}
		} else {// 显示网络图片，本地没有时下载
			if (ChatActivity.hasSdcard()) {
				if (!StringUtils.isNullOrEmpty(chat.dataname)) {

					ll_chat_img_pb.setVisibility(View.GONE);
					// "fail" stored in place of a path marks an image that could not be loaded, so
					// the placeholder is shown instead.
					if ("fail".equals(chat.dataname)) {
						setImageResource(R.drawable.xfb_chat_not_load_or_upload);
					} else {
						setImageBitmap(BitmapFactory.decodeFile(chat.dataname));
					}
				} else if (!StringUtils.isNullOrEmpty(chat.message)) {
					// The new cache path is set only on the in-memory Chat. The download writes
					// chat.message's image into that path.
					chat.dataname = ChatFileCacheManager.getInstance()
							.getSmallImgPath()
							+ File.separator
							+ ChatFileCacheManager.getInstance().createImgFile();
					setImageResource(R.drawable.xfb_chat_not_load_or_upload);
					ll_chat_img_pb.setVisibility(View.VISIBLE);
					new FilePostDown(backData, ll_chat_img_pb, obj).execute(chat.message, chat.dataname);
				} else {
					UtilsLog.e("imgtag", "接收图片url为空");
				}
			} else {

				// Without an SD card, nothing is displayed and the user is shown a toast.
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}
}
