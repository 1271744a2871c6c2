/*
 * Checks that the tool box and the loan hub open the right calculators, against a logged-in stub
 * server. click() presses a view, takes the launched intent and asserts its target class. The loan
 * and tax calculators are also built from those intents to show they start, while the other
 * entries are checked only by target. The hub is opened with from=1 and must pass that value on to
 * both calculators.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.app.Activity;
import android.content.Intent;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 工具箱和计算器入口:各项打开对应的计算器,计算器页能打开。 */
@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/** 点 id,返回下一个被打开的界面的 intent */
	private static Intent click(Activity a, int id, Class<?> expected) {
		a.findViewById(id).performClick();
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		// If no activity was launched, next is null and this line throws, failing the test.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void toolBoxAndHubOpenTheCalculators() {
		ToolBoxActivity box = Robolectric.buildActivity(ToolBoxActivity.class).setup().get();
		// setup() on the calculator built from the tool box's intent shows that screen starts with
		// the extras it receives.
		Robolectric.buildActivity(LoanComputeActivity.class, click(box, R.id.rl_compute, LoanComputeActivity.class)).setup();
		Robolectric.buildActivity(TaxComputeActivity.class, click(box, R.id.rl_tax, TaxComputeActivity.class)).setup();
		// Only the launched targets are checked for these entries; their screens are not built.
		click(box, R.id.rl_contacts, CustomerListActivity.class);
		click(box, R.id.rl_redmine, CalendarRemindTabActivity.class);
		click(box, R.id.rl_scan, CaptureActivity.class);

		LoanActivity hub = Robolectric.buildActivity(LoanActivity.class, new Intent().putExtra("from", 1)).setup().get();
		// getIntExtra falls back to 0, so a missing "from" extra fails the check against 1.
		assertEquals(1, click(hub, R.id.rl_loan, LoanComputeActivity.class).getIntExtra("from", 0));
		assertEquals(1, click(hub, R.id.rl_tax, TaxComputeActivity.class).getIntExtra("from", 0));
	}
}
