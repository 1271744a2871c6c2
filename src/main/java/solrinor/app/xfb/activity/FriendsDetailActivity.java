/*
 * Shows one post, identified by the "tid" extra, with its likes and a paged list of replies, all
 * loaded from the 203.aspx endpoint by FriendsListAsy. The post body and picture grid sit in a
 * header view, replies fill the ListView through FriendsCommentAdapter, and a "more" footer loads
 * the next page. Liking, commenting and deleting a reply each run their own AsyncTask, and on
 * success they reset page to 1, clear replyInfos and reload. Deleting the whole post closes the
 * screen instead. The tasks share page, replyInfos, friendInfo, agreeList and pics. initview must
 * run before registerListener and initPicData because both use the views it looks up, and onResume
 * starts each load.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solrinor.app.xfb.adapter.FriendsCommentAdapter;
import solrinor.app.xfb.entity.AgreeDetailInfo;
import solrinor.app.xfb.entity.FriendsDetailInfo;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.ReplyInfo;
import solrinor.app.xfb.entity.ResultAndMsg;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.activity.chat.ChatUserDetailDataActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 动态详情页面
 */
public class FriendsDetailActivity<T> extends BaseActivity {
	private EditText et_comment_content;
	private LayoutInflater mInflater;
	private View commentView, moreView;
	private Button btn_pop_del;
	private Button btn_pop_cancle;
	private SolvivoDialog dialog;
	private String reply_num;
	private PopupWindow popupWindow;
	private View popupWindowView;
	/**
	 * The post being shown, taken from the "thread" list of the most recent page-1 load; it stays
	 * null until the first load succeeds, and the click handlers read its userid.
	 */
	FriendsDetailInfo friendInfo;
	/**
	 * userid and tid come from the launching Intent; userreplyid and drid are set by a reply click
	 * and read later by DelReplyAsy.
	 */
	private String userid, tid, userreplyid, drid;
	private LinearLayout ll_friends_error, ll_zan_all;
	private String my_agreed;
	private UserInfo userInfo;
	/**
	 * Parsed from the logged-in user's xfbUserType in initview and read only by isAllow.
	 */
	private int xfbUserType;
	private int totalcount;
	private RelativeLayout rl_friends_root, ll_circle_comment_all, rl_friends_comment_chat;
	private LinearLayout img_comment_background, ll_comment_circle_all, ll_circle_view, img_circle_background,
			ll_bottom_all;
	private ImageView iv_friends_comment_like;
	private ImageView iv_user_v;
	private LinearLayout ll_friends_right, ll_comment_all, ll_zan_show, ll_comment_circle;
	private ImageView iv_comment_cancel, iv_comment_ok;
	private View header_bar;
	private TextView tv_friends_name, tv_friends_detail_comment, tv_friends_detail_zan, tv_friends_content,
			tv_friends_date, tv_friends_build, tv_friends_comment_likeNum, tv_friends_comment_c;
	private TextView tv_more_text;
	private ImageView iv_header_left_friends_circle, iv_detail_del;
	private View comment_line, comment_line1;

	private RemoteImageView iv_photo_one, iv_pic_one, iv_pic_two, iv_pic_three, iv_pic_four, iv_pic_five, iv_pic_six,
			iv_pic_seven, iv_pic_eight, iv_pic_nine, circle_user_pic;

	private RelativeLayout rl_comment_zan;
	private FrameLayout fr_friend;
	private ListView lv_friends;// 评论详情的listview
	/**
	 * When 2, analytics events are logged under the comment-detail page label; any other value
	 * uses the post-detail label.
	 */
	private int currentTag;
	private DisplayMetrics metrics;
	private int position;

	/**
	 * Height in pixels of the area above the visible window frame; refreshed on every focus change
	 * and used to place the custom toast.
	 */
	private int statusbarHeight;

	/**
	 * Likers from the last page-1 load; the avatar click handlers read it by index when tapped, so
	 * a later reload changes what those indexes point to.
	 */
	ArrayList<AgreeDetailInfo> agreeList = null;
	ReplyInfo replyInfo;
	private FriendsCommentAdapter commentAdapter;
	/**
	 * Replies gathered across all loaded pages; the adapter is built on this same list, so it is
	 * cleared before every reload from page 1.
	 */
	ArrayList<ReplyInfo> replyInfos = new ArrayList<ReplyInfo>();
	ArrayList<AgreeDetailInfo> agreeInfos = new ArrayList<AgreeDetailInfo>();
	AgreeDetailInfo agreeInfo;
	/**
	 * URLs from the post's comma-separated picurls, in display order; DetailPic passes them all to
	 * the picture viewer.
	 */
	String[] pics;
	private int agreeCount;
	private int replyCount;
	/**
	 * Set once the comment box has been opened; after that the back key closes the screen
	 * directly.
	 */
	private boolean iskeyboard = false;
	/**
	 * Set only when a user who may not comment opens the box; the next tap on the send button then
	 * disables it instead of sending.
	 */
	private boolean isSend = false;
	private String sendCotent;
	private int replynum;
	/**
	 * Ids of the five liker avatar slots, listed from five down to one, so zan[0] is bound to
	 * iv_zan_five.
	 */
	private int[] iv_zan = { R.id.iv_zan_five, R.id.iv_zan_four, R.id.iv_zan_three, R.id.iv_zan_two, R.id.iv_zan_one };
	private RemoteImageView zan[] = new RemoteImageView[5];

	/**
	 * Stays 1 until initPicData reads the real display density.
	 */
	float density = 1;

	/**
	 * The 1-based page the next FriendsListAsy request asks for; onPostExecute increments it after
	 * each successful load.
	 */
	private int page = 1;
	private int pagesize = 10;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_comment_list);
		// Only tid is needed to load the post; userid is sent only when the post is deleted.
		userid = getIntent().getStringExtra("userid");
		tid = getIntent().getStringExtra("tid");
		currentTag = getIntent().getIntExtra("currentTag", 0);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initview();
		registerListener();
		Analytics.showPageView("新房帮app-2.4.0-动态详情页");
		// Keyboard hidden on entry; adjustResize shrinks rl_friends_root when the keyboard opens,
		// and onGlobalLayoutListener relies on that height change.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Must follow initview, since it sets sizes on the grid views found there.
		initPicData();
	}

	/**
	 * Requests the current value of page without clearing replyInfos, so the result is appended to
	 * the replies already shown.
	 */
	private void onrefresh() {

		new FriendsListAsy().execute("203.aspx");
	}

	/**
	 * Gives all nine grid images one shared square LayoutParams. For example, a 1080 px wide
	 * screen at density 3 gives (1080 - 90 - 90) / 3 = 300 px per side.
	 */
	private void initPicData() {

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		UtilsLog.e("metricswidth---", metrics.widthPixels + "");
		UtilsLog.e("density----", density + "");
		// 每张图的边长 = (屏幕宽度 - 60dp) / 3
		int hw = (int) ((metrics.widthPixels - 30 * density - 30 * density) / 3);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(hw, hw);
		iv_pic_one.setLayoutParams(layoutParams);
		iv_pic_two.setLayoutParams(layoutParams);
		iv_pic_three.setLayoutParams(layoutParams);
		iv_pic_four.setLayoutParams(layoutParams);
		iv_pic_five.setLayoutParams(layoutParams);
		iv_pic_six.setLayoutParams(layoutParams);
		iv_pic_seven.setLayoutParams(layoutParams);
		iv_pic_eight.setLayoutParams(layoutParams);
		iv_pic_nine.setLayoutParams(layoutParams);
	}

	/**
	 * The top of the visible display frame is the status bar height; it is re-read here because it
	 * is only known once the window has focus.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;
	}

	private void registerListener() {
		ll_comment_circle.setOnClickListener(onClicker);
		iv_comment_cancel.setOnClickListener(onClicker);
		iv_comment_ok.setOnClickListener(onClicker);
		iv_detail_del.setOnClickListener(onClicker);
		circle_user_pic.setOnClickListener(onClicker);
		et_comment_content.addTextChangedListener(watcher);

		// 多图的点击事件
		iv_photo_one.setOnClickListener(onClicker);
		iv_pic_one.setOnClickListener(onClicker);
		iv_pic_two.setOnClickListener(onClicker);
		iv_pic_three.setOnClickListener(onClicker);
		iv_pic_four.setOnClickListener(onClicker);
		iv_pic_five.setOnClickListener(onClicker);
		iv_pic_six.setOnClickListener(onClicker);
		iv_pic_seven.setOnClickListener(onClicker);
		iv_pic_eight.setOnClickListener(onClicker);
		iv_pic_nine.setOnClickListener(onClicker);

		ll_friends_error.setOnClickListener(onClicker);
		btn_pop_del.setOnClickListener(onClicker);
		btn_pop_cancle.setOnClickListener(onClicker);
		rl_friends_comment_chat.setOnClickListener(onClicker);// 私聊
		iv_header_left_friends_circle.setOnClickListener(onClicker);// 返回
		ll_friends_right.setOnClickListener(onClicker);// 点赞
		// The comment header counts as list position 0, so reply n sits at position n and
		// replyInfos index n - 1.
		lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (currentTag == 2) {
					Analytics.trackEvent("新房帮app-2.4.0-评论详情页", "点击", "评论的人");
				} else {
					Analytics.trackEvent("新房帮app-2.4.0-动态详情页", "点击", "评论的人");
				}
				// 点击更多
				if (view.equals(moreView)) {
					if (currentTag == 2) {
						Analytics.trackEvent("新房帮app-2.4.0-评论详情页", "点击", "更多按钮");
					} else {
						Analytics.trackEvent("新房帮app-2.4.0-动态详情页", "点击", "更多按钮");
					}
					tv_more_text.setText("数据获取中,请稍候...");
					onrefresh();
					return;
				} else {
					// 回复者本人或帖子的楼主，弹出删除评论的窗口
					if (position != 0) {
						// Only the reply's author or the post's owner gets the delete popup; the
						// chosen reply's author id and dr_id are stored for DelReplyAsy.
						if (replyInfos.get(position - 1).user_id.equals(mApp.getUserInfo().userid)
								|| friendInfo.userid.equals(mApp.getUserInfo().userid)) {
							userreplyid = replyInfos.get(position - 1).user_id;
							drid = replyInfos.get(position - 1).dr_id;
							showDelPop();
						}
					}
				}
			}
		});
	}

	// 升级才可以回复
	public boolean isAllow() {
		boolean isallow = true;
		if (xfbUserType == 0 || xfbUserType == 2) {
			if (StringUtils.isNullOrEmpty(userInfo.isApproved) || userInfo.isApproved.equals("N")) {
				isallow = false;
			}

		} else if (xfbUserType == 3) {
			isallow = false;
		}
		return isallow;
	}

	/**
	 * The content is trimmed before it is measured, so whitespace-only input counts as empty. If
	 * StringUtils.substring throws, count stays 0 and the comment is rejected as empty.
	 */
	private void sendComment() {
		int count = 0;
		sendCotent = et_comment_content.getText().toString().trim();
		try {
			count = StringUtils.substring(sendCotent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (count == 0) {
			toast("评论不能为空");
		} else {
			new SendCommentAsy().execute("204.aspx");
		}
	}

	/**
	 * Shows a custom toast below the header bar, offset by header height plus status bar height
	 * plus 150 px from the top; only the success text line is visible.
	 */
	public void showComentToast(String toastinfo) {

		Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, header_bar.getHeight() + statusbarHeight + 150);
		// 自定义的toast布局
		LinearLayout ll = new LinearLayout(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.toast_view, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_name_success = (TextView) view.findViewById(R.id.tv_name_success);
		// 显示成功请求到
		tv_name.setVisibility(View.GONE);
		tv_name_success.setText(toastinfo);
		ll.addView(view);
		toast.setView(ll);
		toast.show();
	}

	/**
	 * Handles every button in the screen and in the delete popup, dispatching on the view id.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.iv_comment_cancel:
				Utils.hideSoftKeyBroad(mContext, et_comment_content);
				ll_comment_circle.setVisibility(View.VISIBLE);
				ll_comment_circle_all.setVisibility(View.GONE);
				img_comment_background.setVisibility(View.GONE);
				break;
			case R.id.iv_comment_ok:
				// isSend is true only when the comment box was opened by a user who may not
				// comment; the tap then disables the button and clears the flag.
				if (isSend) {
					iv_comment_ok.setClickable(false);
					isSend = false;
				} else {
					sendComment();
				}
				break;

			case R.id.circle_user_pic:
				if (currentTag == 2) {
					Analytics.trackEvent("新房帮app-2.4.0-评论详情页", "点击", "自己头像");
				} else {
					Analytics.trackEvent("新房帮app-2.4.0-动态详情页", "点击", "自己头像");
				}

				// Opens the post author's profile when the viewer's type is 1, 0 or 4, or when the
				// viewer is approved ("Y") and the author id is neither empty nor "0".
				if ((mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType) && (("1"
						.equals(mApp.getUserInfo().xfbUserType))
						|| ("0".equals(mApp.getUserInfo().xfbUserType)) || ("4".equals(mApp.getUserInfo().xfbUserType))))
						|| (!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved) && mApp.getUserInfo().isApproved
								.equals("Y") && !StringUtils.isNullOrEmpty(friendInfo.userid)
								&& !"0".equals(friendInfo.userid))) {
					Intent intent = new Intent(mContext, ChatUserDetailDataActivity.class);
					intent.putExtra("username", friendInfo.username);
					intent.putExtra("userid", friendInfo.userid);
					startActivity(intent);
				}
				break;
			case R.id.iv_photo_one:
				// The single large image and the first grid image both open the viewer at position
				// 1; positions passed to DetailPic are 1-based.
				DetailPic(1, pics);
				break;
			case R.id.iv_pic_one:
				DetailPic(1, pics);
				break;
			case R.id.iv_pic_two:
				DetailPic(2, pics);
				break;
			case R.id.iv_pic_three:
				DetailPic(3, pics);
				break;
			case R.id.iv_pic_four:
				DetailPic(4, pics);
				break;
			case R.id.iv_pic_five:
				DetailPic(5, pics);
				break;
			case R.id.iv_pic_six:
				DetailPic(6, pics);
				break;
			case R.id.iv_pic_seven:
				DetailPic(7, pics);
				break;
			case R.id.iv_pic_eight:
				DetailPic(8, pics);
				break;
			case R.id.iv_pic_nine:
				DetailPic(9, pics);
				break;
			case R.id.iv_header_left_friends_circle:
				finish();
				break;

			case R.id.iv_detail_del:
				showDialog();
				break;
			case R.id.ll_friends_error:
				// Retries with the current page value; the error view is hidden first so a new
				// failure can show it again.
				ll_friends_error.setVisibility(View.GONE);
				new FriendsListAsy().execute("203.aspx");
				break;

			// 点赞
			case R.id.ll_friends_right:
				if (currentTag == 2) {
					Analytics.trackEvent("新房帮app-2.4.0-评论详情页", "点击", "点赞按钮");
				} else {
					Analytics.trackEvent("新房帮app-2.4.0-动态详情页", "点击", "点赞按钮");
				}

				// Likes go through the same permission check as comments.
				if (isAllow()) {
					new FriendsLikeAsy().execute();
				} else {
					Utils.toast(mContext, "升级为置业顾问才能赞哦！");
				}

				break;

			// 评论框
			case R.id.ll_comment_circle:
				if (currentTag == 2) {
					Analytics.trackEvent("新房帮app-2.4.0-评论详情页", "点击", "评论按钮");
				} else {
					Analytics.trackEvent("新房帮app-2.4.0-动态详情页", "点击", "评论按钮");
				}
				// Both branches open the comment box and toggle the keyboard; the disallowed
				// branch fills in a notice, makes the field unfocusable and arms isSend.
				if (isAllow()) {
					ll_comment_circle.setVisibility(View.GONE);
					ll_comment_circle_all.setVisibility(View.VISIBLE);
					img_comment_background.setVisibility(View.VISIBLE);
					et_comment_content.requestFocus();
					et_comment_content.setText("");
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					iskeyboard = true;
				} else {
					ll_comment_circle.setVisibility(View.GONE);
					ll_comment_circle_all.setVisibility(View.VISIBLE);
					img_comment_background.setVisibility(View.VISIBLE);
					et_comment_content.requestFocus();
					et_comment_content.setText("升级为置业顾问才能评论哦!");
					et_comment_content.setFocusable(false);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					iv_comment_ok.setBackgroundResource(R.drawable.btn_answer_ok_h);
					isSend = true;
					iskeyboard = true;
				}

				break;

			case R.id.rl_friends_comment_chat:
				Analytics.trackEvent("新房帮app-2.4.0-动态详情页", "点击", "和他聊聊");
				// Users whose approval is pending, or who are marked not approved, may not chat;
				// anyone else may chat with the author unless the author is themselves.
				if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().approveStatus)
						&& "approving".equals(mApp.getUserInfo().approveStatus)) {
					Utils.toast(mContext, "通过身份认证才可以聊天哦！");
				} else if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved)
						&& "N".equals(mApp.getUserInfo().isApproved)) {
					Utils.toast(mContext, "通过身份认证才可以聊天哦！");
				} else {
					if (friendInfo.userid.equals(mApp.getUserInfo().userid)) {
						toast("不能和自己聊天啦");
						return;
					}
					Intent chatIntent = new Intent(mContext, ChatActivity.class);
					chatIntent.putExtra("realname", friendInfo.realname);
					// The chat screen receives the author's username with an "x:" prefix.
					chatIntent.putExtra("username", "x:" + friendInfo.username);
					startActivity(chatIntent);
				}
				break;

			// 删除评论
			case R.id.btn_pop_del:
				delreplyDialog();

				break;
			// 取消评论删除的弹出框
			case R.id.btn_pop_cancle:
				img_circle_background.setVisibility(View.GONE);
				// Dismissing the popup also hides the dim background through the dismiss listener
				// that showDelPop sets.
				popupWindow.dismiss();
				break;

			}

		}

		// Passes the picture count, the 1-based tapped position and each URL under keys "picture0"
		// up to "picture" + (length - 1).
		private void DetailPic(int position, String[] pics) {
			Intent intent = new Intent(mContext, PeerPicDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("length", pics.length);
			bundle.putInt("position", position);
			for (int i = 0; i < pics.length; i++) {
				bundle.putString("picture" + i, pics[i]);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Treats a height difference of more than 220 px between the window root and rl_friends_root
	 * as an open keyboard. For example, root 1920 and content 1100 give 820, which opens the
	 * comment box. This runs on every layout pass, so it overrides the visibility that click
	 * handlers set.
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			int displayHeight = rl_friends_root.getRootView().getHeight() - rl_friends_root.getHeight();
			if (displayHeight > 220) {
				ll_comment_circle.setVisibility(View.GONE);
				ll_comment_circle_all.setVisibility(View.VISIBLE);
				img_comment_background.setVisibility(View.VISIBLE);
				et_comment_content.setVisibility(View.VISIBLE);
				et_comment_content.requestFocus();
			} else {
				ll_comment_circle.setVisibility(View.VISIBLE);
				ll_comment_circle_all.setVisibility(View.GONE);
				et_comment_content.setVisibility(View.GONE);
				img_comment_background.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Greys out the send button whenever the trimmed text is empty, and shows the active
	 * background otherwise.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The parse of the length string just yields the trimmed length.
			int number = Integer.parseInt(s.toString().trim().length() + "");
			if (number == 0) {
				iv_comment_ok.setBackgroundResource(R.drawable.btn_answer_ok_h);
			} else {
				iv_comment_ok.setBackgroundResource(R.drawable.btn_answer_ok);
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press collapses the comment box before it is handled.
		ll_comment_circle_all.setVisibility(View.GONE);
		img_comment_background.setVisibility(View.GONE);
		// Once the comment box has been opened, the back key finishes the screen directly instead
		// of using the default handling.
		if (iskeyboard && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Every resume reloads from page 1 with an empty reply list, so returning from the picture
	 * viewer, a profile or a chat shows fresh data.
	 */
	protected void onResume() {
		super.onResume();
		UtilsLog.e("msg", "FriendsDetailActivity_onResume()");
		rl_friends_root.setVisibility(View.VISIBLE);
		ll_circle_view.setVisibility(View.VISIBLE);
		header_bar.setVisibility(View.VISIBLE);
		if (replyInfos != null && replyInfos.size() > 0) {
			replyInfos.clear();
		}
		page = 1;
		new FriendsListAsy().execute("203.aspx");
	}

	private void initview() {
		// The delete popup layout is inflated once here so that registerListener can attach the
		// handlers for its two buttons.
		popupWindowView = LayoutInflater.from(this).inflate(R.layout.pop_del, null);
		btn_pop_cancle = (Button) popupWindowView.findViewById(R.id.btn_pop_cancle);
		btn_pop_del = (Button) popupWindowView.findViewById(R.id.btn_pop_del);

		// Requires xfbUserType to be a decimal integer string; Integer.parseInt throws on anything
		// else.
		xfbUserType = Integer.parseInt(mApp.getUserInfo().xfbUserType);

		userInfo = AgentApp.getSelf().getUserInfo();
		lv_friends = (ListView) findViewById(R.id.lv_friends);
		ll_friends_error = (LinearLayout) findViewById(R.id.ll_friends_error);

		img_comment_background = (LinearLayout) findViewById(R.id.img_comment_background);
		ll_comment_all = (LinearLayout) findViewById(R.id.ll_comment_all);
		ll_comment_circle = (LinearLayout) findViewById(R.id.ll_comment_circle);
		ll_comment_circle_all = (LinearLayout) findViewById(R.id.ll_comment_circle_all);
		iv_comment_cancel = (ImageView) findViewById(R.id.iv_comment_cancel);
		iv_comment_ok = (ImageView) findViewById(R.id.iv_comment_ok);
		et_comment_content = (EditText) findViewById(R.id.et_comment_content);
		fr_friend = (FrameLayout) findViewById(R.id.fr_friend);

		rl_friends_root = (RelativeLayout) findViewById(R.id.rl_friends_root);
		ll_circle_comment_all = (RelativeLayout) findViewById(R.id.ll_circle_comment_all);
		img_circle_background = (LinearLayout) findViewById(R.id.img_circle_background);
		ll_bottom_all = (LinearLayout) findViewById(R.id.ll_bottom_all);

		tv_friends_comment_likeNum = (TextView) findViewById(R.id.tv_friends_comment_likeNum);
		tv_friends_comment_c = (TextView) findViewById(R.id.tv_friends_comment_c);
		rl_friends_comment_chat = (RelativeLayout) findViewById(R.id.rl_friends_comment_chat);
		ll_friends_right = (LinearLayout) findViewById(R.id.ll_friends_right);
		iv_friends_comment_like = (ImageView) findViewById(R.id.iv_friends_comment_like);

		// The post body is a separate layout added as the list header, so it scrolls together with
		// the replies.
		commentView = mInflater.inflate(R.layout.friends_circle_detail, null);
		iv_user_v = (ImageView) commentView.findViewById(R.id.iv_user_v);
		ll_circle_view = (LinearLayout) commentView.findViewById(R.id.ll_circle_view);
		header_bar = findViewById(R.id.friends_circle_header);
		tv_friends_name = (TextView) commentView.findViewById(R.id.tv_friends_name);
		iv_detail_del = (ImageView) findViewById(R.id.iv_detail_del);
		circle_user_pic = (RemoteImageView) commentView.findViewById(R.id.circle_user_pic);
		tv_friends_build = (TextView) commentView.findViewById(R.id.tv_friends_build);
		tv_friends_date = (TextView) commentView.findViewById(R.id.tv_friends_date);
		tv_friends_content = (TextView) commentView.findViewById(R.id.tv_friends_content);
		iv_header_left_friends_circle = (ImageView) findViewById(R.id.iv_header_left_friends_circle);

		iv_photo_one = (RemoteImageView) commentView.findViewById(R.id.iv_photo_one);
		iv_pic_one = (RemoteImageView) commentView.findViewById(R.id.iv_pic_one);
		iv_pic_two = (RemoteImageView) commentView.findViewById(R.id.iv_pic_two);
		iv_pic_three = (RemoteImageView) commentView.findViewById(R.id.iv_pic_three);
		iv_pic_four = (RemoteImageView) commentView.findViewById(R.id.iv_pic_four);
		iv_pic_five = (RemoteImageView) commentView.findViewById(R.id.iv_pic_five);
		iv_pic_six = (RemoteImageView) commentView.findViewById(R.id.iv_pic_six);
		iv_pic_seven = (RemoteImageView) commentView.findViewById(R.id.iv_pic_seven);
		iv_pic_eight = (RemoteImageView) commentView.findViewById(R.id.iv_pic_eight);
		iv_pic_nine = (RemoteImageView) commentView.findViewById(R.id.iv_pic_nine);

		rl_comment_zan = (RelativeLayout) commentView.findViewById(R.id.rl_comment_zan);
		tv_friends_detail_comment = (TextView) commentView.findViewById(R.id.tv_friends_detail_comment);
		ll_zan_all = (LinearLayout) commentView.findViewById(R.id.ll_zan_all);
		tv_friends_detail_zan = (TextView) commentView.findViewById(R.id.tv_friends_detail_zan);
		ll_zan_show = (LinearLayout) commentView.findViewById(R.id.ll_zan_show);
		comment_line1 = commentView.findViewById(R.id.comment_line1);
		comment_line = commentView.findViewById(R.id.comment_line);
		// The "more" footer is inflated once here; FriendsListAsy adds or removes it depending on
		// how many replies remain.
		moreView = mInflater.inflate(R.layout.more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		lv_friends.addHeaderView(commentView);
		// Registered on rl_friends_root so that keyboard-driven resizes reach
		// onGlobalLayoutListener.
		rl_friends_root.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

	}

	/**
	 * Item 0 moves on to the delete confirmation; item 1 just closes the list.
	 */
	private void showDialog() {
		final String[] items = new String[] { "删除", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							delshowDialog();
							break;
						case 1:
							break;
						default:
							break;
						}
					}
				});
		builder.show();
	}

	/**
	 * Confirming starts DelContentAsy; cancelling only closes the dialog.
	 */
	public void delshowDialog() {

		dialog = new SolvivoDialog.Builder(this).setTitle("提示").setMessage("确认删除本条动态？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						new DelContentAsy().execute("207.aspx");

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();

	}

	/**
	 * Confirming starts DelReplyAsy with the userreplyid and drid saved by the item click;
	 * cancelling also closes the delete popup and its dim background.
	 */
	public void delreplyDialog() {

		dialog = new SolvivoDialog.Builder(this).setTitle("提示").setMessage("确认删除？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						new DelReplyAsy().execute("253.aspx");

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						img_circle_background.setVisibility(View.GONE);
						popupWindow.dismiss();
					}
				}).show();

	}

	/**
	 * Deletes the whole post. userid and tid are only sent when the userid extra is not empty.
	 */
	private class DelContentAsy extends AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {

		@Override
		protected solrinor.app.xfb.entity.Result doInBackground(String... params) {
			solrinor.app.xfb.entity.Result result = null;
			HashMap<String, String> pairs = new HashMap<String, String>();
			if (!StringUtils.isNullOrEmpty(userid)) {
				pairs.put("userid", userid);
				pairs.put("tid", tid);
			}
			try {
				result = HttpApi.getBeanByPullXml("207.aspx", pairs, solrinor.app.xfb.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
			super.onPostExecute(result);
			if (result != null && !StringUtils.isNullOrEmpty(result.result)) {
				// The code "10900" is taken as success. Result code 10 with a "send" extra tells
				// the calling screen that the post changed, and then this screen closes.
				if (result.result.equals("10900")) {
					showComentToast("删除成功!");
					page = 1;
					Intent intent = new Intent();
					intent.putExtra("send", "send");
					setResult(10, intent);
					finish();
				} else {
					toast(result.message);
				}
			} else {
				toast("获取接口失败", 1000);
			}
		}
	}

	/**
	 * Deletes one reply, sending the reply author's id and the reply's dr_id chosen in the list.
	 */
	private class DelReplyAsy extends AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {

		@Override
		protected solrinor.app.xfb.entity.Result doInBackground(String... params) {
			solrinor.app.xfb.entity.Result result = null;
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", userreplyid);
			pairs.put("drid", drid);
			try {
				result = HttpApi.getBeanByPullXml("253.aspx", pairs, solrinor.app.xfb.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
			super.onPostExecute(result);
			if (result != null && !StringUtils.isNullOrEmpty(result.result)) {
				// The code "14200" is taken as success; the replies are cleared and reloaded from
				// page 1 so list positions match replyInfos again.
				if (result.result.equals("14200")) {
					showComentToast("删除成功!");
					page = 1;
					dialog.dismiss();
					img_circle_background.setVisibility(View.GONE);
					popupWindow.dismiss();
					if (replyInfos != null && replyInfos.size() > 0) {
						replyInfos.clear();
					}
					new FriendsListAsy().execute("203.aspx");
				} else {
					toast(result.message);
					dialog.dismiss();
					img_circle_background.setVisibility(View.GONE);
					popupWindow.dismiss();
				}
			} else {
				// On a null or empty result, the confirmation dialog and the popup stay open.
				toast("获取接口失败", 1000);
			}
		}
	}

	/**
	 * Every way of leaving this screen, including back and deletion, plays the slide-right exit
	 * animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);// 退出动画
	}

	/**
	 * Works as a toggle. The first call creates and shows the window; a call while it is showing
	 * dismisses it and drops it, so the next call builds a new one; otherwise the kept window is
	 * shown again.
	 */
	private void showDelPop() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			popupWindow.setFocusable(true); // 监听弹窗中的按键信息
			// A non-null, here transparent, background is what lets the outside-touch setting
			// dismiss the popup.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
			popupWindow.setOutsideTouchable(true); // 监听非弹窗范围的触屏信息
			popupWindow.setTouchable(true);

			popupWindow.setAnimationStyle(R.style.popupAnimationstyle);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					img_circle_background.setVisibility(View.GONE);
				}
			});
			popupWindow.showAtLocation(lv_friends, Gravity.BOTTOM, 0, 20); // 显示位置
			img_circle_background.setVisibility(View.VISIBLE);
			popupWindow.update();
		} else if (popupWindow.isShowing()) {
			popupWindow.dismiss(); // 关闭
			popupWindow = null;
			img_circle_background.setVisibility(View.GONE);
		} else {
			popupWindow.showAtLocation(lv_friends, Gravity.BOTTOM, 0, 20); // 显示位置
			img_circle_background.setVisibility(View.VISIBLE);
			popupWindow.update();
		}
	}

	/**
	 * Sends the current user's like for this post to 205.aspx.
	 */
	class FriendsLikeAsy extends AsyncTask<String, Void, ResultAndMsg> {

		@Override
		protected void onPostExecute(ResultAndMsg result) {
			if (result != null) {
				// The code "10700" is taken as success; the icon switches at once, before the
				// reload confirms it.
				if (result.result.equals("10700")) {
					iv_friends_comment_like.setBackgroundResource(R.drawable.peer_like_clicked);
					// Cleared here because the reload from page 1 appends to this list.
					if (replyInfos != null && replyInfos.size() > 0) {
						replyInfos.clear();
					}
					page = 1;
					new FriendsListAsy().execute("203.aspx");

				} else {
					Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "网络错误！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected ResultAndMsg doInBackground(String... params) {
			ResultAndMsg result = null;
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", mApp.getUserInfo().userid);
			pairs.put("tid", tid);

			try {
				result = HttpApi.getBeanByPullXml("205.aspx", pairs, ResultAndMsg.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Loads one page of post data. On page 1 it renders the post header and likes, and on every
	 * page it appends replies and updates the footer and adapter.
	 */
	private class FriendsListAsy extends AsyncTask<String, Void, ListBeanResult<T>> {
		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the progress dialog cancels the task; if the user dismisses it early,
			// onPostExecute does not run and the screen keeps its old state.
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					FriendsListAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected ListBeanResult<T> doInBackground(String... params) {
			ListBeanResult<T> result = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("userid", mApp.getUserInfo().userid);
				pairs.put("page", String.valueOf(page));
				pairs.put("pagesize", String.valueOf(pagesize));
				pairs.put("tid", tid);

				// Each root element name is paired with a prototype object of the type to parse;
				// the parsed lists come back in result.getMap() under those same names.
				String[] roots = { "thread", "agree_one", "reply_one" };
				Object[] obj = { new FriendsDetailInfo(), new AgreeDetailInfo(), new ReplyInfo() };
				// params[0] is the endpoint name; every caller passes 203.aspx.
				result = HttpApi.getTByPullXml(params[0], pairs, roots, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ListBeanResult<T> result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Visibility is reset to the loaded state before the result is checked; the null
			// branch below hides these views again.
			ll_friends_error.setVisibility(View.GONE);
			lv_friends.setVisibility(View.VISIBLE);
			ll_circle_view.setVisibility(View.VISIBLE);
			ll_circle_comment_all.setVisibility(View.VISIBLE);
			ll_bottom_all.setVisibility(View.VISIBLE);
			iv_user_v.setVisibility(View.GONE);

			if (result != null) {
				// The header, likes and picture grid are only rebuilt for the first page; later
				// pages only append replies.
				if (page == 1) {
					rl_comment_zan.setVisibility(View.VISIBLE);
					comment_line.setVisibility(View.VISIBLE);
					comment_line1.setVisibility(View.GONE);

					// With more than five likes, the text includes the total, for example 7 gives
					// "等7人赞过". Five or fewer shows the plain label, and zero hides the row. If
					// agree_count is missing, agreeCount keeps its previous value.
					if (result.getBean() != null && !StringUtils.isNullOrEmpty(result.getBean().agree_count)) {
						agreeCount = Integer.valueOf(result.getBean().agree_count);
						ll_zan_show.setVisibility(View.VISIBLE);
						if (agreeCount > 5) {
							tv_friends_detail_zan.setText("等" + result.getBean().agree_count + "人赞过");
						} else {
							tv_friends_detail_zan.setText("赞过");

						}
						if (agreeCount == 0) {
							ll_zan_show.setVisibility(View.GONE);
						}
					}

					ArrayList<FriendsDetailInfo> friendsList = (ArrayList<FriendsDetailInfo>) result.getMap().get(
							"thread");
					if (friendsList != null && friendsList.size() > 0) {
						friendInfo = friendsList.get(0);
						if (friendInfo != null) {
							if (!StringUtils.isNullOrEmpty(friendInfo.xfbUserType)
									&& "5".equals(friendInfo.xfbUserType)) {
								iv_user_v.setVisibility(View.VISIBLE);
							}
							if (!StringUtils.isNullOrEmpty(friendInfo.realname)) {
								tv_friends_name.setText(friendInfo.realname);
							}
							if (!StringUtils.isNullOrEmpty(friendInfo.projname)) {
								tv_friends_build.setText(friendInfo.projname);
							}
							if (!StringUtils.isNullOrEmpty(friendInfo.content)) {
								tv_friends_content.setText(friendInfo.content);
							}
							if (!StringUtils.isNullOrEmpty(friendInfo.license_url)) {
								circle_user_pic.setNewImage(friendInfo.license_url, false);
							} else {
								circle_user_pic.setBackgroundResource(R.drawable.user_default);
							}
							if (!StringUtils.isNullOrEmpty(friendInfo.create_time)) {
								tv_friends_date.setText(StringUtils.getStringForDate(friendInfo.create_time));
							}
							// Only the values "1" and "0" change the delete icon; any other value
							// leaves it as it was.
							if (!StringUtils.isNullOrEmpty(friendInfo.del_button)
									&& "1".equals(friendInfo.del_button)) {
								iv_detail_del.setVisibility(View.VISIBLE);
							} else if (!StringUtils.isNullOrEmpty(friendInfo.del_button)
									&& "0".equals(friendInfo.del_button)) {
								iv_detail_del.setVisibility(View.GONE);
							}

							String pic = friendInfo.picurls;
							// A missing picurls becomes an empty array, so pics is never null
							// after a page-1 load that found the post.
							pics = pic != null ? pic.split(",") : new String[0];
							if (!StringUtils.isNullOrEmpty(friendInfo.picurls)
									&& friendInfo.picurls.startsWith("http://")) {
								if (pics.length == 1) {// 单图
									iv_photo_one.setVisibility(View.VISIBLE);
									iv_pic_one.setVisibility(View.GONE);
									iv_pic_two.setVisibility(View.GONE);
									iv_pic_three.setVisibility(View.GONE);
									iv_pic_four.setVisibility(View.GONE);
									iv_pic_five.setVisibility(View.GONE);
									iv_pic_six.setVisibility(View.GONE);
									iv_pic_seven.setVisibility(View.GONE);
									iv_pic_eight.setVisibility(View.GONE);
									iv_pic_nine.setVisibility(View.GONE);
									iv_photo_one.setNewImage(pics[0], false);
								} else if (pics.length == 2) {
									iv_photo_one.setVisibility(View.GONE);
									iv_pic_one.setVisibility(View.VISIBLE);
									iv_pic_two.setVisibility(View.VISIBLE);
									iv_pic_three.setVisibility(View.GONE);
									iv_pic_four.setVisibility(View.GONE);
									iv_pic_five.setVisibility(View.GONE);
									iv_pic_six.setVisibility(View.GONE);
									iv_pic_seven.setVisibility(View.GONE);
									iv_pic_eight.setVisibility(View.GONE);
									iv_pic_nine.setVisibility(View.GONE);
									iv_pic_one.setNewImage(pics[0], false);
									iv_pic_two.setNewImage(pics[1], false);
								} else if (pics.length == 3) {
									iv_photo_one.setVisibility(View.GONE);
									iv_pic_one.setVisibility(View.VISIBLE);
									iv_pic_two.setVisibility(View.VISIBLE);
									iv_pic_three.setVisibility(View.VISIBLE);
									iv_pic_four.setVisibility(View.GONE);
									iv_pic_five.setVisibility(View.GONE);
									iv_pic_six.setVisibility(View.GONE);
									iv_pic_seven.setVisibility(View.GONE);
									iv_pic_eight.setVisibility(View.GONE);
									iv_pic_nine.setVisibility(View.GONE);
									iv_pic_one.setNewImage(pics[0], false);
									iv_pic_two.setNewImage(pics[1], false);
									iv_pic_three.setNewImage(pics[2], false);
								} else if (pics.length == 4) {
									iv_photo_one.setVisibility(View.GONE);
									iv_pic_one.setVisibility(View.VISIBLE);
									iv_pic_two.setVisibility(View.VISIBLE);
									iv_pic_three.setVisibility(View.VISIBLE);
									iv_pic_four.setVisibility(View.VISIBLE);
									iv_pic_five.setVisibility(View.GONE);
									iv_pic_six.setVisibility(View.GONE);
									iv_pic_seven.setVisibility(View.GONE);
									iv_pic_eight.setVisibility(View.GONE);
									iv_pic_nine.setVisibility(View.GONE);
									iv_pic_one.setNewImage(pics[0], false);
									iv_pic_two.setNewImage(pics[1], false);
									iv_pic_three.setNewImage(pics[2], false);
									iv_pic_four.setNewImage(pics[3], false);
								} else if (pics.length == 5) {
									iv_photo_one.setVisibility(View.GONE);
									iv_pic_one.setVisibility(View.VISIBLE);
									iv_pic_two.setVisibility(View.VISIBLE);
									iv_pic_three.setVisibility(View.VISIBLE);
									iv_pic_four.setVisibility(View.VISIBLE);
									iv_pic_five.setVisibility(View.VISIBLE);
									iv_pic_six.setVisibility(View.GONE);
									iv_pic_seven.setVisibility(View.GONE);
									iv_pic_eight.setVisibility(View.GONE);
									iv_pic_nine.setVisibility(View.GONE);
									iv_pic_one.setNewImage(pics[0], false);
									iv_pic_two.setNewImage(pics[1], false);
									iv_pic_three.setNewImage(pics[2], false);
									iv_pic_four.setNewImage(pics[3], false);
									iv_pic_five.setNewImage(pics[4], false);
								} else if (pics.length == 6) {
									iv_photo_one.setVisibility(View.GONE);
									iv_pic_one.setVisibility(View.VISIBLE);
									iv_pic_two.setVisibility(View.VISIBLE);
									iv_pic_three.setVisibility(View.VISIBLE);
									iv_pic_four.setVisibility(View.VISIBLE);
									iv_pic_five.setVisibility(View.VISIBLE);
									iv_pic_six.setVisibility(View.VISIBLE);
									iv_pic_seven.setVisibility(View.GONE);
									iv_pic_eight.setVisibility(View.GONE);
									iv_pic_nine.setVisibility(View.GONE);
									iv_pic_one.setNewImage(pics[0], false);
									iv_pic_two.setNewImage(pics[1], false);
									iv_pic_three.setNewImage(pics[2], false);
									iv_pic_four.setNewImage(pics[3], false);
									iv_pic_five.setNewImage(pics[4], false);
									iv_pic_six.setNewImage(pics[5], false);

								} else if (pics.length == 7) {
									iv_photo_one.setVisibility(View.GONE);
									iv_pic_one.setVisibility(View.VISIBLE);
									iv_pic_two.setVisibility(View.VISIBLE);
									iv_pic_three.setVisibility(View.VISIBLE);
									iv_pic_four.setVisibility(View.VISIBLE);
									iv_pic_five.setVisibility(View.VISIBLE);
									iv_pic_six.setVisibility(View.VISIBLE);
									iv_pic_seven.setVisibility(View.VISIBLE);
									iv_pic_eight.setVisibility(View.GONE);
									iv_pic_nine.setVisibility(View.GONE);
									iv_pic_one.setNewImage(pics[0], false);
									iv_pic_two.setNewImage(pics[1], false);
									iv_pic_three.setNewImage(pics[2], false);
									iv_pic_four.setNewImage(pics[3], false);
									iv_pic_five.setNewImage(pics[4], false);
									iv_pic_six.setNewImage(pics[5], false);
									iv_pic_seven.setNewImage(pics[6], false);
								} else if (pics.length == 8) {
									iv_photo_one.setVisibility(View.GONE);
									iv_pic_one.setVisibility(View.VISIBLE);
									iv_pic_two.setVisibility(View.VISIBLE);
									iv_pic_three.setVisibility(View.VISIBLE);
									iv_pic_four.setVisibility(View.VISIBLE);
									iv_pic_five.setVisibility(View.VISIBLE);
									iv_pic_six.setVisibility(View.VISIBLE);
									iv_pic_seven.setVisibility(View.VISIBLE);
									iv_pic_eight.setVisibility(View.VISIBLE);
									iv_pic_nine.setVisibility(View.GONE);
									iv_pic_one.setNewImage(pics[0], false);
									iv_pic_two.setNewImage(pics[1], false);
									iv_pic_three.setNewImage(pics[2], false);
									iv_pic_four.setNewImage(pics[3], false);
									iv_pic_five.setNewImage(pics[4], false);
									iv_pic_six.setNewImage(pics[5], false);
									iv_pic_seven.setNewImage(pics[6], false);
									iv_pic_eight.setNewImage(pics[7], false);
								} else if (pics.length == 9) {
									iv_photo_one.setVisibility(View.GONE);
									iv_pic_one.setVisibility(View.VISIBLE);
									iv_pic_two.setVisibility(View.VISIBLE);
									iv_pic_three.setVisibility(View.VISIBLE);
									iv_pic_four.setVisibility(View.VISIBLE);
									iv_pic_five.setVisibility(View.VISIBLE);
									iv_pic_six.setVisibility(View.VISIBLE);
									iv_pic_seven.setVisibility(View.VISIBLE);
									iv_pic_eight.setVisibility(View.VISIBLE);
									iv_pic_nine.setVisibility(View.VISIBLE);
									iv_pic_one.setNewImage(pics[0], false);
									iv_pic_two.setNewImage(pics[1], false);
									iv_pic_three.setNewImage(pics[2], false);
									iv_pic_four.setNewImage(pics[3], false);
									iv_pic_five.setNewImage(pics[4], false);
									iv_pic_six.setNewImage(pics[5], false);
									iv_pic_seven.setNewImage(pics[6], false);
									iv_pic_eight.setNewImage(pics[7], false);
									iv_pic_nine.setNewImage(pics[8], false);
								}
							} else {
								iv_photo_one.setVisibility(View.GONE);
							}
						}
					}
					ll_circle_comment_all.setVisibility(View.VISIBLE);
					ll_bottom_all.setVisibility(View.VISIBLE);
					agreeList = (ArrayList<AgreeDetailInfo>) result.getMap().get("agree_one");
					// The avatar slots are looked up again on every page-1 load.
					for (int j = 0; j < 5; j++) {
						zan[j] = (RemoteImageView) findViewById(iv_zan[j]);
					}
					if (agreeList != null && agreeList.size() > 0) {
						// The count label shows the number of likers returned, which can differ
						// from agree_count.
						tv_friends_comment_likeNum.setText(String.valueOf(agreeList.size()));

						// Stops at the first liker who is the current user, showing the liked icon
						// and disabling the like button. For example, if the match is at index 2,
						// indexes 0 and 1 set the unliked state and index 2 overrides it. With no
						// match, the last pass leaves it unliked and clickable.
						for (int i = 0; i < agreeList.size(); i++) {
							agreeInfo = agreeList.get(i);
							if (agreeInfo.user_id.equals(mApp.getUserInfo().userid)) {
								iv_friends_comment_like.setBackgroundResource(R.drawable.peer_like_clicked);
								ll_friends_right.setClickable(false);
								break;
							} else {
								iv_friends_comment_like.setBackgroundResource(R.drawable.peer_like);
								ll_friends_right.setClickable(true);
							}
						}

						// At most five avatars are filled; each slot's tag is its index, which the
						// click handler reads to find the liker in agreeList.
						for (int i = 0; i < agreeList.size(); i++) {
							agreeInfo = agreeList.get(i);
							System.out.println("show----zan" + agreeInfo.user_id);
							if (i >= 5) {
								break;
							}
							if (agreeInfo != null) {
								UtilsLog.e("agreelist----", agreeList.size() + " ");
								zan[i].setNewImage(agreeInfo.license_url, false);
								zan[i].setTag(i);
								zan[i].setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (currentTag == 2) {
											Analytics.trackEvent("新房帮app-2.4.0-评论详情页", "点击", "点赞的人");
										} else {
											Analytics.trackEvent("新房帮app-2.4.0-动态详情页", "点击", "点赞的人");
										}

										// The same permission check as the post author's avatar
										// opens the tapped liker's profile.
										if ((mApp.getUserInfo() != null
												&& !StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType) && (("1"
												.equals(mApp.getUserInfo().xfbUserType))
												|| ("0".equals(mApp.getUserInfo().xfbUserType)) || ("4".equals(mApp
												.getUserInfo().xfbUserType)))) || (!StringUtils.isNullOrEmpty(mApp
												.getUserInfo().isApproved) && mApp.getUserInfo().isApproved.equals("Y")
												&& !StringUtils.isNullOrEmpty(friendInfo.userid)
												&& !"0".equals(friendInfo.userid))) {

											Object tag = v.getTag();
											if (tag != null) {
												int i = (Integer) tag;

												agreeInfo = agreeList.get(i);
												Intent intent = new Intent(mContext,
														ChatUserDetailDataActivity.class);
												intent.putExtra("userid", agreeInfo.user_id);
												startActivity(intent);
											}
										}
									}
								});
							}
						}
					} else {
						tv_friends_comment_likeNum.setText("赞");
					}
				}
				ArrayList<ReplyInfo> replyList = (ArrayList<ReplyInfo>) result.getMap().get("reply_one");
				tv_friends_detail_comment.setVisibility(View.VISIBLE);

				// When reply_count is missing, replyCount keeps the value from the previous load.
				if (result.getBean() != null && !StringUtils.isNullOrEmpty(result.getBean().reply_count)) {
					replyCount = Integer.parseInt(result.getBean().reply_count);
				}
				if (replyList != null && replyList.size() > 0) {
					tv_friends_comment_c.setText(String.valueOf(replyCount));
					// totalcount holds only the size of this page, not the overall reply count.
					totalcount = replyList.size();
					tv_friends_detail_comment.setText(String.valueOf(replyCount) + "评论");
					replyInfos.addAll(replyList);
				} else {
					tv_friends_detail_comment.setVisibility(View.GONE);
					comment_line.setVisibility(View.GONE);
					comment_line1.setVisibility(View.VISIBLE);
					tv_friends_comment_c.setText("评论");
				}
				// Hides the like and comment row only when the reply list is absent altogether and
				// there are no likes; an empty but present list does not hide it.
				if (replyList == null && agreeCount == 0) {
					rl_comment_zan.setVisibility(View.GONE);
					comment_line.setVisibility(View.GONE);
				}

				// page is still the page just loaded here. With pagesize 10 and 23 replies, page 1
				// adds the footer, page 2 keeps it since 20 < 23, and page 3 removes it since 30
				// >= 23.
				if (page == 1 && pagesize < replyCount && lv_friends.getFooterViewsCount() < 1) {
					if (moreView != null) {
						lv_friends.addFooterView(moreView);
					}
				} else if (pagesize * page >= replyCount && lv_friends.getFooterViewsCount() > 0) {
					lv_friends.removeFooterView(moreView);
				}
				// The adapter is created once on replyInfos; later loads pass the grown list to
				// update.
				if (commentAdapter == null) {
					commentAdapter = new FriendsCommentAdapter(mContext, replyInfos, false);// 同行圈回复实名显示
					lv_friends.setAdapter(commentAdapter);
				} else {
					commentAdapter.update(replyInfos);
				}
				// Advanced before the not-found check, so it moves on even when the screen is
				// about to close.
				page++;
				// 10503：此贴不存在
				if (result.getBean() != null && result.getBean().result.equals("10503")) {
					lv_friends.setVisibility(View.GONE);
					ll_circle_comment_all.setVisibility(View.GONE);
					ll_circle_view.setVisibility(View.GONE);
					ll_bottom_all.setVisibility(View.GONE);
					toast("此贴不存在");

					finish();
					return;
				}
			} else {
				// A null result from the request or the parser shows the tappable error view and
				// hides the content.
				ll_friends_error.setVisibility(View.VISIBLE);
				lv_friends.setVisibility(View.GONE);
				ll_circle_comment_all.setVisibility(View.GONE);
				ll_circle_view.setVisibility(View.GONE);
				ll_friends_error.setClickable(true);
				ll_bottom_all.setVisibility(View.GONE);
				toast("网络连接超时");
			}
			// Resets the footer label after every completed load, since a footer tap changes it to
			// the loading text.
			tv_more_text.setText("点击查看更多");
		}
	}

	/**
	 * Posts the trimmed comment text saved by sendComment, with the user id and tid, to 204.aspx.
	 */
	private class SendCommentAsy extends AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {
		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// As in FriendsListAsy, dismissing the progress dialog cancels the post.
			dialog = Utils.showProcessDialog(mContext, "答案提交中，请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SendCommentAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected solrinor.app.xfb.entity.Result doInBackground(String... params) {
			solrinor.app.xfb.entity.Result result = null;
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", mApp.getUserInfo().userid);
			pairs.put("content", sendCotent);
			pairs.put("tid", tid);
			try {
				result = HttpApi.getBeanByPullXml("204.aspx", pairs, solrinor.app.xfb.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && !StringUtils.isNullOrEmpty(result.result)) {
				// The code "10600" is taken as success. The field is set to a single space, whose
				// trimmed length 0 greys out the send button through the watcher, and then replies
				// reload from page 1.
				if (result.result.equals("10600")) {
					et_comment_content.setText(" ");
					showComentToast("评论成功!");
					if (replyInfos != null && replyInfos.size() > 0) {
						replyInfos.clear();
					}
					page = 1;
					new FriendsListAsy().execute("203.aspx");
				} else {
					toast(result.message);
				}
			} else {
				toast("获取接口失败", 1000);
			}
		}
	}
}
