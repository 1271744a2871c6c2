package solrinor.app.xfb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareUtilsTest {

	public static class Entry {
		public String name;
		public int count;
		public boolean flag;
		public java.util.List<String> notStored;
	}

	@Test
	public void textAndSwitches() {
		ShareUtils share = new ShareUtils(RuntimeEnvironment.getApplication());
		assertNull(share.getStringForShare("MyWallet", "1001Tomorrow"));
		share.setStringForShare("MyWallet", "1001Tomorrow", "123");
		assertEquals("123", new ShareUtils(RuntimeEnvironment.getApplication()).getStringForShare("MyWallet", "1001Tomorrow"));
		share.clearShare("MyWallet");
		assertNull(share.getStringForShare("MyWallet", "1001Tomorrow"));

		assertFalse(share.getBooleanForShare("testUrl", "isShareTest"));
		share.setBooleanForShare("testUrl", "isShareTest", true);
		assertTrue(share.getBooleanForShare("testUrl", "isShareTest"));
	}

	@Test
	public void entryIsStoredFieldByField() {
		ShareUtils share = new ShareUtils(RuntimeEnvironment.getApplication());
		assertNull(share.getEntryForShare("entry", Entry.class));
		Entry e = new Entry();
		e.name = "张三";
		e.count = 7;
		e.flag = true;
		share.setShareForEntry("entry", e);
		assertEquals("7", share.getStringForShare("entry", "count"));
		Entry back = share.getEntryForShare("entry", Entry.class);
		assertEquals("张三", back.name);
		assertEquals(7, back.count);
		assertTrue(back.flag);

		Entry other = new Entry();
		other.count = 1;
		share.setShareForEntry("entry", other);
		back = share.getEntryForShare("entry", Entry.class);
		assertNull(back.name);
		assertEquals(1, back.count);
	}
}
