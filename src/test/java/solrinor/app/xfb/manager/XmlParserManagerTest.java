/*
 * Checks XmlParserManager on one XML document: getBean fills a Result from the root's direct
 * elements, getBeanList turns each <list> element into a Score, and getQueryResult does both at
 * once.
 */
package solrinor.app.xfb.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.entity.Score;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlParserManagerTest {

	/**
	 * The first <list> has its own <result>inner</result>. The tests expect result to stay "100",
	 * so fields are read from root-level elements only.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<root><result>100</result><message>成功</message><count>2</count>"
			+ "<list><result>inner</result><score>5</score></list>"
			+ "<list><score>7</score></list></root>";

	@Test
	public void beanFromTopLevelElements() {
		Result r = XmlParserManager.getBean(XML, Result.class);
		assertEquals("100", r.result);
		assertEquals("成功", r.message);
		// A cut-off document is expected to give null rather than throw.
		assertNull(XmlParserManager.getBean("<root><result>", Result.class));
	}

	@Test
	public void listUnderRoot() {
		ArrayList<Score> list = XmlParserManager.getBeanList(XML, "list", Score.class);
		assertEquals(2, list.size());
		assertEquals("5", list.get(0).score);
		assertEquals("7", list.get(1).score);
	}

	@Test
	public void queryResultKeepsItemsOutOfFields() {
		QueryResult<Score> q = XmlParserManager.getQueryResult(XML, "list", Score.class);
		assertEquals("100", q.result);
		// count is the XML's text "2", not the list size, although both are 2 here.
		assertEquals("2", q.count);
		assertEquals(2, q.getList().size());
		assertEquals("7", q.getList().get(1).score);
	}
}
