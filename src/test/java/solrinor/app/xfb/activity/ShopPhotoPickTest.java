/*
 * Walks through choosing photos from the device gallery: album list, photo grid, large-image
 * browser, and back. A content provider registered under the media authority stands in for the
 * gallery, returning rows for three temporary JPEG files that are recreated before each test.
 * Results travel back through the chain by hand with receiveResult, first from the browser to the
 * grid and then from the grid to the album list. The album list's final result must hold only the
 * photo left selected.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.entity.ImageInfo;

/**
 * 从相册选照片:相册列表、选两张、在大图里去掉一张、完成后带回剩下的一张。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPhotoPickTest {

	/** 设备的图片库:一个相册里三张照片 */
	public static class Media extends ContentProvider {
		/**
		 * Static so that the test setup and the provider instance the resolver creates see the
		 * same files.
		 */
		static final ArrayList<File> photos = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows are built in the column order the caller passes as its projection, so every row
			// must have exactly that many values, or MatrixCursor.addRow throws.
			MatrixCursor c = new MatrixCursor(projection);
			// Only the external images URI returns photos; any other URI gets an empty cursor with
			// the requested columns.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (int i = 0; i < photos.size(); i++) {
					// Ids start at 1, and the last value rises by one per photo, so each row
					// differs there.
					c.addRow(new Object[] { String.valueOf(i + 1), "77", null, photos.get(i).getAbsolutePath(),
							photos.get(i).getName(), photos.get(i).getName(), String.valueOf(photos.get(i).length()), "相机",
							String.valueOf(1765000000L + i) });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Clears the files from any earlier run, so each test starts with exactly three photos.
		Media.photos.clear();
		for (int i = 0; i < 3; i++) {
			File f = File.createTempFile("photo" + i, ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			// Widths of 20, 21 and 22 pixels make each picture a different image.
			Bitmap.createBitmap(20 + i, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Media.photos.add(f);
		}
		// Registering under MediaStore.AUTHORITY sends the activities' media queries to the Media
		// provider above.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	@Test
	public void pickTwoUnselectOneInBrowser() throws Exception {
		Intent open = new Intent().putExtra("picnum", 0).putExtra("picturelist", new ArrayList<ImageInfo>())
				.putExtra("isreselect", 1).putExtra("speech", 1);
		AblumsListActivity albums = Robolectric.buildActivity(AblumsListActivity.class, open).setup().get();
		GridView ag = (GridView) albums.findViewById(R.id.gridview);
		// The three photos form a single album.
		assertEquals(1, ag.getAdapter().getCount());
		ag.performItemClick(null, 0, 0);
		Intent pick = shadowOf(albums).getNextStartedActivity();

		SelectPicturesActivity select = Robolectric.buildActivity(SelectPicturesActivity.class, pick).setup().get();
		GridView pg = (GridView) select.findViewById(R.id.gv_piclist);
		assertEquals(3, pg.getAdapter().getCount());
		// Selects the first two photos through their selection icons; the second one's path is
		// saved as the one expected to remain.
		pg.getAdapter().getView(0, null, pg).findViewById(R.id.iv_select).performClick();
		pg.getAdapter().getView(1, null, pg).findViewById(R.id.iv_select).performClick();
		String kept = ((ImageInfo) pg.getAdapter().getItem(1)).imagePath;

		// 大图浏览:去掉第一张,完成
		pg.getAdapter().getView(0, null, pg).findViewById(R.id.img_view).performClick();
		Intent browseIntent = shadowOf(select).getNextStartedActivity();
		NewPicBrowseActivity browse = Robolectric.buildActivity(NewPicBrowseActivity.class, browseIntent).setup().get();
		// 选中的大图停留 800 毫秒后才载入
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		// Toggles the shown photo, the first one selected, off, then completes.
		browse.findViewById(R.id.btn_select).performClick();
		browse.findViewById(R.id.btn_complete).performClick();
		shadowOf(select).receiveResult(browseIntent, shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
		shadowOf(albums).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		// 2 is the result code the album list returns when photos are handed back; the post test
		// feeds the same code and imageinfo extra.
		assertEquals(2, shadowOf(albums).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<ImageInfo> back = (ArrayList<ImageInfo>) shadowOf(albums).getResultIntent().getSerializableExtra("imageinfo");
		assertEquals(1, back.size());
		assertEquals(kept, back.get(0).imagePath);
	}
}
