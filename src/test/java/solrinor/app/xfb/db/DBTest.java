/*
 * Runs DB against Robolectric's SQLite. One test stores two customers and reads them back through
 * the query, count, chat-lookup, paging and delete calls. The other builds a database one version
 * old by hand and checks that opening it through DBHelper adds the fromtype column.
 */
package solrinor.app.xfb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.UserInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBTest {

	/**
	 * Every row gets userid 1001, which the queries filter on, and a user_key of "k_" plus the
	 * phone, e.g. k_13800000001, which queryForChat then resolves to 张三.
	 */
	private Customer customer(String name, String phone, String room) {
		Customer c = new Customer();
		c.userid = "1001";
		c.name = name;
		c.phone = phone;
		c.room = room;
		c.user_key = "k_" + phone;
		return c;
	}

	@Test
	public void storesAndReadsBackCustomer() {
		DB db = DB.getInstance(RuntimeEnvironment.getApplication());
		db.addNoThread(customer("张三", "13800000001", "2"));
		db.addNoThread(customer("李四", "13800000002", "5"));

		List<Customer> all = db.queryAll(Customer.class, "userid=1001");
		assertEquals(2, all.size());
		// The test expects queryFirst to give the row added last, with _id filled in by the
		// database.
		Customer newest = db.queryFirst(Customer.class);
		assertEquals("李四", newest.name);
		assertEquals("13800000002", newest.phone);
		assertNotNull(newest._id);
		assertEquals(2, db.getCount(Customer.class, "userid=1001"));
		assertEquals("张三", db.queryForChat("k_13800000001", "1001"));

		UserInfo u = new UserInfo();
		u.userid = "1001";
		Customer filter = new Customer();
		filter.room = "5";
		// Both phones contain "138", but only 李四 has room 5, so the page is expected to hold that
		// one row.
		List<Customer> page = db.queryAllForPagination(Customer.class, filter, null, "room", "last_fllow_time",
				true, "138", "name", "phone", 20, 1, u);
		assertEquals(1, page.size());
		assertEquals("李四", page.get(0).name);

		db.delete(Customer.class, "_id=" + newest._id);
		assertNull(db.queryObj(Customer.class, "name='李四'"));
	}

	@Test
	public void upgradeAddsFromtypeColumn() {
		Application app = RuntimeEnvironment.getApplication();
		// The setup uses the same file name as DBHelper, a Customer table without fromtype, and
		// version DB_VERSION - 1, so DBHelper takes the upgrade path instead of creating the
		// database afresh.
		SQLiteDatabase old = app.openOrCreateDatabase(DBHelper.DB_NAME, 0, null);
		old.execSQL("create table Customer (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT)");
		old.setVersion(DBHelper.DB_VERSION - 1);
		old.close();

		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		// The select throws when the column is missing, which is how the test fails; the cursor is
		// closed at once.
		db.rawQuery("select fromtype from Customer", null).close();
		db.close();
	}
}
