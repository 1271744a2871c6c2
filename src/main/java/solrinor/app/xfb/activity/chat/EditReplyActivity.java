/*
 * Shows up to five quick-reply texts read from the content column of ReplyQuickInfo, one per row,
 * and lets the user edit a row or fill the first empty slot through EditReplyDialog. onCreate
 * binds the views, loads the rows with setdata and then registers click handlers. onClick records
 * the slot index in selectedPosition and the mode in isAddOrEdit, and showDialog reads both.
 * Confirming writes the new text with an UPDATE keyed by replyid = slot + 1, then calls setdata
 * again so the rows and the add button match the stored data.
 */
package solrinor.app.xfb.activity.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.ReplyQuickInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.EditReplyDialog;

/**
 * 编辑回复信息
 */
public class EditReplyActivity extends BaseActivity {
	private ImageView iv_edit1;
	private ImageView iv_edit2;
	private ImageView iv_edit3;
	private ImageView iv_edit4;
	private ImageView iv_edit5;

	private TextView tv_text1;
	private TextView tv_text2;
	private TextView tv_text3;
	private TextView tv_text4;
	private TextView tv_text5;

	private Button btn_add_new_reply;

	private LinearLayout ll_edit_reply1;
	private LinearLayout ll_edit_reply2;
	private LinearLayout ll_edit_reply3;
	private LinearLayout ll_edit_reply4;
	private LinearLayout ll_edit_reply5;

	/**
	 * Index i holds slot i; the confirm handler treats it as replyid i + 1.
	 */
	List<String> list_replies = new ArrayList<String>();

	/**
	 * Used only for the UPDATE in the dialog's confirm handler.
	 */
	private DB mDb;
	/**
	 * Assigned in setdata from the same getter as mDb and used for the query.
	 */
	private DB db;
	private View reply_dialogView;

	/**
	 * Also passed to the dialog builder's setIcon, so it must be set before showDialog runs.
	 */
	int isAddOrEdit = 0;// 0为编辑 1为新增

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_edit_reply, 1);
		setTitle("返回", "快捷信息", "");
		mDb = mApp.getDb_Xfb();
		// Views must be bound before setdata writes text and visibility into them.
		initView();
		setdata();
		registListener();
	}

	private void initView() {
		iv_edit1 = (ImageView) findViewById(R.id.iv_edit1);// 编辑按钮
		iv_edit2 = (ImageView) findViewById(R.id.iv_edit2);
		iv_edit3 = (ImageView) findViewById(R.id.iv_edit3);
		iv_edit4 = (ImageView) findViewById(R.id.iv_edit4);
		iv_edit5 = (ImageView) findViewById(R.id.iv_edit5);

		tv_text1 = (TextView) findViewById(R.id.tv_text1);
		tv_text2 = (TextView) findViewById(R.id.tv_text2);
		tv_text3 = (TextView) findViewById(R.id.tv_text3);
		tv_text4 = (TextView) findViewById(R.id.tv_text4);
		tv_text5 = (TextView) findViewById(R.id.tv_text5);

		btn_add_new_reply = (Button) findViewById(R.id.btn_add_new_reply);// 新增加回复按钮

		ll_edit_reply1 = (LinearLayout) findViewById(R.id.ll_edit_reply1);
		ll_edit_reply2 = (LinearLayout) findViewById(R.id.ll_edit_reply2);
		ll_edit_reply3 = (LinearLayout) findViewById(R.id.ll_edit_reply3);
		ll_edit_reply4 = (LinearLayout) findViewById(R.id.ll_edit_reply4);
		ll_edit_reply5 = (LinearLayout) findViewById(R.id.ll_edit_reply5);

	}

	private void setdata() {
		db = mApp.getDb_Xfb();
		// Replaces the whole list on each call, so a reload after an update picks up the new text.
		list_replies = db.queryStrings(ReplyQuickInfo.class, "content");
		// An empty result leaves every row and the add button as the layout defines them; a
		// non-empty result is read at indexes 0 to 4, so it needs at least five entries.
		if (list_replies.size() > 0) {
			if (StringUtils.isNullOrEmpty(list_replies.get(0))) {
				ll_edit_reply1.setVisibility(View.GONE);
			} else {
				tv_text1.setText(list_replies.get(0));
				ll_edit_reply1.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isNullOrEmpty(list_replies.get(1))) {
				ll_edit_reply2.setVisibility(View.GONE);
			} else {
				tv_text2.setText(list_replies.get(1));
				ll_edit_reply2.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isNullOrEmpty(list_replies.get(2))) {
				ll_edit_reply3.setVisibility(View.GONE);
			} else {
				tv_text3.setText(list_replies.get(2));
				ll_edit_reply3.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isNullOrEmpty(list_replies.get(3))) {
				ll_edit_reply4.setVisibility(View.GONE);
			} else {
				tv_text4.setText(list_replies.get(3));
				ll_edit_reply4.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isNullOrEmpty(list_replies.get(4))) {
				ll_edit_reply5.setVisibility(View.GONE);
			} else {
				tv_text5.setText(list_replies.get(4));
				ll_edit_reply5.setVisibility(View.VISIBLE);
			}
			// The add button appears only while at least one slot is null or empty.
			if (getISRepliesCanAdd()) {
				btn_add_new_reply.setVisibility(View.VISIBLE);
			} else {
				btn_add_new_reply.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Returns true if any entry is null or empty; for ["a", "", "c", "d", "e"] it returns true,
	 * and for five non-empty texts it returns false.
	 */
	private boolean getISRepliesCanAdd() {
		boolean isAdd = false;
		for (int i = 0; i < list_replies.size(); i++) {
			if (StringUtils.isNullOrEmpty(list_replies.get(i))) {
				isAdd = true;
			}
		}
		return isAdd;
	}

	private void registListener() {
		ll_edit_reply1.setOnClickListener(this);
		ll_edit_reply2.setOnClickListener(this);
		ll_edit_reply3.setOnClickListener(this);
		ll_edit_reply4.setOnClickListener(this);
		ll_edit_reply5.setOnClickListener(this);
		btn_add_new_reply.setOnClickListener(this);
	}

	/**
	 * Zero-based slot index that onClick sets and that showDialog and the confirm handler read.
	 */
	private int selectedPosition = 0;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.ll_edit_reply1:
			selectedPosition = 0;
			isAddOrEdit = 0;
			showDialog();
			break;

		case R.id.ll_edit_reply2:
			selectedPosition = 1;
			isAddOrEdit = 0;
			showDialog();
			break;

		case R.id.ll_edit_reply3:
			selectedPosition = 2;
			isAddOrEdit = 0;
			showDialog();
			break;

		case R.id.ll_edit_reply4:
			selectedPosition = 3;
			isAddOrEdit = 0;
			showDialog();
			break;

		case R.id.ll_edit_reply5:
			selectedPosition = 4;
			isAddOrEdit = 0;
			showDialog();
			break;

		case R.id.btn_add_new_reply:
			// Picks the first empty slot, falling back to 4 if none is empty; for ["a", "", "",
			// "d", "e"] the loop stops at 1.
			selectedPosition = 4;
			for (int i = 0; i < list_replies.size(); i++) {
				if (StringUtils.isNullOrEmpty(list_replies.get(i))) {
					selectedPosition = i;
					break;
				}
			}
			isAddOrEdit = 1;
			showDialog();
			break;
		}
	}

	private void showDialog() {
		// The dialog opens pre-filled with the slot's current text, which is empty in add mode.
		final String content = list_replies.get(selectedPosition);
		String title;
		if (isAddOrEdit == 0) {
			title = "修改";
		} else {
			title = "添加";
		}

		reply_dialogView = LayoutInflater.from(this).inflate(
				R.layout.xfb_edit_reply_dialog, null);
		final EditReplyDialog.Builder builder = new EditReplyDialog.Builder(mContext);
		builder.setTitle(title)
				.setMessage(content)
				.setIcon(isAddOrEdit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Slot 2, for example, updates the row with replyid 3.
						int rid = selectedPosition + 1;
						String updateContent = builder.get_editconte();
						// 单引号会破坏SQL语句，直接拒绝
						if (!StringUtils.isNullOrEmpty(updateContent)
								&& updateContent.contains("'")) {
							// The dialog stays open here, because dismiss is called only in the
							// else branch.
							toast("请输入正确格式的内容");
						} else {
							// An empty text is stored as well, which empties the slot and hides
							// its row on the following setdata.
							mDb.updateData("UPDATE ReplyQuickInfo SET content='"
									+ updateContent
									+ "' WHERE replyid='"
									+ rid + "'");
							setdata();
							dialog.dismiss();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}
}
