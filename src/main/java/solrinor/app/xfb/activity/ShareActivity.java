/*
 * Lets the user edit a share message capped at totalNum characters and passes it to
 * IntentUtils.getShareTargets. initData must run before initViews, because initViews fills the
 * EditText from content, which initData reads from the intent extras and truncates. The "type"
 * extra picks the header title and the label passed to the share call, and type "2" replaces both
 * message strings with a fixed text. A TextWatcher keeps the remaining-count label current and
 * removes typing that goes past the limit.
 */
package solrinor.app.xfb.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.StringUtils;

public class ShareActivity extends BaseActivity {

	private String type;
	private String title;
	private String content;
	private String imageUrl;
	private EditText et_share;
	private Button btn_sub;
	private String msgContent;
	TextView tv_total;
	/**
	 * Holds the length of the incoming content, capped at totalNum; it is only used for the first
	 * remaining-count label.
	 */
	int num = 0; // 获取字数
	int totalNum = 140; // 总字数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_share, 1);
		initData();
		initViews();

		// Only "2" and "3" get their own titles; a null or any other type falls back to the
		// default title.
		if (type != null && type.equals("2")) {
			setTitle("返回", "分享客户端", "", "");
		} else if (type != null && type.equals("3")) {
			setTitle("返回", "分享房源 ", "", "");
		} else {
			setTitle("返回", "分享动态 ", "", "");
		}
		// Keeps the keyboard hidden when the screen opens, and resizes the window when the
		// keyboard does appear.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == 0) {
			finish();
		}
	}

	private void initViews() {
		et_share = (EditText) findViewById(R.id.et_share);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		tv_total = (TextView) findViewById(R.id.tv_total);
		btn_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dealShare();
			}
		});

		et_share.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;// 当前文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This goes negative for a moment when the text is over the limit, for example 141
				// characters gives -1, before the trim below runs.
				int number = totalNum - s.length();
				tv_total.setText("还可以输入" + number + "个字");
				selectionStart = et_share.getSelectionStart();
				selectionEnd = et_share.getSelectionEnd();
				// Deletes the character just before the cursor through the selection end, which is
				// the one just typed. For example, typing a 141st character at the end puts the
				// cursor at 141, and delete(140, 141) leaves 140. The setText call fires this
				// watcher again, now within the limit.
				if (temp.length() > totalNum) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_share.setText(s);
					et_share.setSelection(tempSelection);
				}
			}
		});
		tv_total.setText("还可以输入" + (totalNum - num) + "个字");
		// Setting the text fires the watcher, so the label is recomputed from the loaded content.
		et_share.setText(content);
	}

	public void initData() {
		content = (String) getIntent().getSerializableExtra("content");
		title = (String) getIntent().getSerializableExtra("title");
		imageUrl = (String) getIntent().getSerializableExtra("imageUrl");
		type = (String) getIntent().getSerializableExtra("type");

		msgContent = (String) getIntent().getSerializableExtra("msgContent");
		if (title == null) {
			title = "";
		}
		if (imageUrl == null) {
			imageUrl = "";
		}
		// A null content leaves num at 0. Longer content is cut to its first 140 characters; for
		// example, 200 characters become 140.
		if (content != null)
			num = content.length();
		if (num > totalNum) {
			content = content.substring(0, totalNum);
			num = totalNum;
		}

		// This runs after the truncation, so the fixed text for type "2" is not shortened here.
		if (type != null && type.equals("2")) {
			msgContent = "我正在使用Android版手机新房帮客户端。随时随地移动办公，轻松发布房源、动态，上传楼盘图片，是一款功能强大，超实用的房产置业顾问软件。推荐你也装一个：http://m.appsite.example/xfapp";
			content = "我正在使用Android版手机新房帮客户端。随时随地移动办公，轻松发布房源、动态，上传楼盘图片，是一款功能强大，超实用的房产置业顾问软件。推荐你也装一个：http://m.appsite.example/xfapp";
		}

	}

	/**
	 * 分享功能
	 */
	private void dealShare() {
		// Shares what is currently in the edit box, including the user's edits, not the original
		// extra.
		content = et_share.getText().toString();

		if (StringUtils.isNullOrEmpty(content)) {
			toast("请输入分享内容！");
		} else if (content.length() > 280) {
			toast("內容不能多于140字！");
		} else {
			// Only the label differs between branches. initData turns a null title or imageUrl
			// into an empty string, but msgContent is passed through as it arrived.
			if (type != null && type.equals("2")) {
				IntentUtils.getShareTargets(mContext, title, msgContent,
						content, imageUrl, "分享客户端");
			} else if (type != null && type.equals("3")) {
				IntentUtils.getShareTargets(mContext, title, msgContent,
						content, imageUrl, "分享房源");
			} else {
				IntentUtils.getShareTargets(mContext, title, msgContent,
						content, imageUrl, "分享动态");
			}
		}

	}

}
