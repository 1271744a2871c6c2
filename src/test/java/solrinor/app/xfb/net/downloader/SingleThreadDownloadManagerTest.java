/*
 * Tests the downloaders against an in-process HTTP server on a free port that serves a 100000-byte
 * body at /app/update.apk and honours open-ended Range requests. Recorder collects the listener
 * callbacks and opens a latch on finish or failure, and each test waits on that latch for up to 10
 * seconds. The cases are a fresh download stored under the URL's file name, resuming a partial
 * file, UpdateDownloadManager ignoring an existing file and starting over, and a missing path
 * reporting failure.
 */
package solrinor.app.xfb.net.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SingleThreadDownloadManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private final byte[] body = new byte[100000];
	private String lastRange;

	@Before
	public void start() throws IOException {
		for (int i = 0; i < body.length; i++) {
			// A repeating pattern with period 256, rather than zeros, so that most misplaced bytes
			// show up in assertArrayEquals; e.g. i=9 gives 279, which is stored as 23.
			body[i] = (byte) (i * 31);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/update.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Recorded so the tests can check which Range header the client sent; it is null
				// when the client sent none.
				lastRange = ex.getRequestHeaders().getFirst("Range");
				int from = 0;
				if (lastRange != null) {
					// Only open-ended ranges are read: "bytes=40000-" loses its prefix and
					// trailing '-' and gives 40000.
					from = Integer.parseInt(lastRange.substring("bytes=".length(), lastRange.length() - 1));
					ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
					// For from = 40000, this answers 206 with 60000 bytes and Content-Range "bytes
					// 40000-99999/100000".
					ex.sendResponseHeaders(206, body.length - from);
				} else {
					ex.sendResponseHeaders(200, body.length);
				}
				OutputStream os = ex.getResponseBody();
				os.write(body, from, body.length - from);
				os.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static class Recorder implements DownloadListener {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * -1 means the callback never came.
		 */
		int fileSize = -1, lastSize = -1;
		boolean finished, failed;

		public void onGetFileSize(int size) {
			fileSize = size;
		}

		public void onDownloadSize(int size) {
			lastSize = size;
		}

		public void onDownloadFinish() {
			finished = true;
			// The latch opens on either finish or failure, so a test wakes on either outcome.
			done.countDown();
		}

		public void onDownloadFailure() {
			failed = true;
			done.countDown();
		}
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/update.apk";
	}

	@Test
	public void downloadsWholeFileUnderUrlName() throws Exception {
		File dir = new File(tmp.getRoot(), "res");
		Recorder r = new Recorder();
		// res is not created beforehand, so the manager has to make the folder itself; the file is
		// expected under the URL's last path part.
		new SingleThreadDownloadManager(null, r, url(), dir).download();
		assertTrue(r.done.await(10, TimeUnit.SECONDS));
		assertTrue(r.finished);
		assertEquals(body.length, r.fileSize);
		// The last progress value is the full length, not the size of the final chunk.
		assertEquals(body.length, r.lastSize);
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "update.apk").toPath()));
	}

	@Test
	public void resumesPartOnDisk() throws Exception {
		File dir = tmp.newFolder("res");
		FileOutputStream part = new FileOutputStream(new File(dir, "update.apk"));
		part.write(body, 0, 40000);
		part.close();
		Recorder r = new Recorder();
		new SingleThreadDownloadManager(null, r, url(), dir).download();
		assertTrue(r.done.await(10, TimeUnit.SECONDS));
		assertTrue(r.finished);
		// 40000 bytes were already on disk, so the request starts there; fileSize is still the
		// whole 100000.
		assertEquals("bytes=40000-", lastRange);
		assertEquals(body.length, r.fileSize);
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "update.apk").toPath()));
	}

	@Test
	public void updateManagerStartsOverAndMissingFileFails() throws Exception {
		File dir = tmp.newFolder("files");
		FileOutputStream part = new FileOutputStream(new File(dir, "update.apk"));
		// These three bytes differ from body's first three (0, 31, 62). Had UpdateDownloadManager
		// resumed, it would have asked for "bytes=3-" and kept them.
		part.write(new byte[] { 9, 9, 9 });
		part.close();
		Recorder r = new Recorder();
		new UpdateDownloadManager(null, r, url(), dir).download();
		assertTrue(r.done.await(10, TimeUnit.SECONDS));
		assertTrue(r.finished);
		assertEquals(null, lastRange);
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "update.apk").toPath()));

		Recorder missing = new Recorder();
		// No context covers /app/none.apk, so the server answers 404 and the listener is expected
		// to get onDownloadFailure.
		new SingleThreadDownloadManager(null, missing, url().replace("update.apk", "none.apk"), dir).download();
		assertTrue(missing.done.await(10, TimeUnit.SECONDS));
		assertTrue(missing.failed);
	}
}
