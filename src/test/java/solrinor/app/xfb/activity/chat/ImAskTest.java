/*
 * Exercises the question-and-answer screens against the stub server. The unsolved list loads two
 * questions, the first opens the answer screen by its id, and posting an answer makes it appear in
 * that screen's answer list under the logged-in user's name. The list's "mine" tab must then hold
 * the answered question, and the alternate detail screen is opened with the same intent to confirm
 * its layout settles. rows leaves out header and footer views, so counts compare against data rows
 * only.
 */
package solrinor.app.xfb.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.AskDetailActivity;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.activity.AnswerActivity;
import solrinor.app.xfb.activity.AskActivity;
import solrinor.app.xfb.entity.AnswerInfo;
import solrinor.app.xfb.entity.UnsolvedQuestion;
import solrinor.app.xfb.view.ImageTextView;
import stubserver.Server;

/**
 * 问答:待解决的问题(新的在前),打开一个读问题,回答它;回答后出现在问题的回答里和"我的回答"页签。
 */
@RunWith(RobolectricTestRunner.class)
public class ImAskTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		// Chat tests log in through ImSupport rather than AppTests.login.
		ImSupport.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	private static int rows(ListView lv) {
		// A null adapter counts as zero rows, so polling can start before the list is filled.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void readAndAnswerAQuestion() throws Exception {
		final AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
		final ListView lv = (ListView) ask.findViewById(R.id.lv_asklist);
		AppTests.waitFor(() -> rows(lv) == 2);
		assertEquals("期房交房延期能退房吗?", ((UnsolvedQuestion) lv.getAdapter().getItem(0)).Title);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// The started intent is read without waiting, so the item click must start the answer
		// screen synchronously.
		Intent open = shadowOf(ask).getNextStartedActivity();
		assertEquals("502", open.getStringExtra("askId"));

		final AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, open).setup().get();
		final TextView title = (TextView) answer.findViewById(R.id.tv_title_answer);
		AppTests.waitFor(() -> "期房交房延期能退房吗?".equals(title.getText().toString()));
		answer.findViewById(R.id.ll_answer_help).performClick();
		((EditText) answer.findViewById(R.id.et_answer_content)).setText("合同约定逾期交房超过约定期限可以解除合同");
		answer.findViewById(R.id.iv_answer_ok).performClick();
		final ListView answers = (ListView) answer.findViewById(R.id.lv_answer);
		AppTests.waitFor(() -> rows(answers) == 1);
		assertEquals("合同约定逾期交房超过约定期限可以解除合同",
				((AnswerInfo) answers.getAdapter().getItem(answers.getHeaderViewsCount())).Content);
		assertEquals("张明", ((AnswerInfo) answers.getAdapter().getItem(answers.getHeaderViewsCount())).UserName);

		// 我的回答
		ask.findViewById(R.id.rl_Total_ask).performClick();
		// The same list view must now show only the answered question.
		AppTests.waitFor(() -> rows(lv) == 1 && "502".equals(((UnsolvedQuestion) lv.getAdapter().getItem(0)).AskId));

		// 另一版本的问题详情:答案到了,标题按两行排开,界面照常布局
		AskDetailActivity detail = Robolectric.buildActivity(AskDetailActivity.class, open).setup().get();
		final ImageTextView detailTitle = (ImageTextView) detail.findViewById(R.id.tv_title_answer);
		// The title's layout params become RelativeLayout ones once the answer has arrived, which
		// marks the detail screen as loaded.
		AppTests.waitFor(() -> detailTitle.getLayoutParams() instanceof RelativeLayout.LayoutParams);
		// Advances the main looper by one second so layout work the screen posted with a delay
		// runs before the visibility check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_answer).getVisibility());
	}
}
