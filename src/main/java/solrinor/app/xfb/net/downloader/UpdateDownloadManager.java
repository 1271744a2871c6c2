/*
 * Changes two hooks of SingleThreadDownloadManager. Resume is off, so any earlier file is
 * truncated and fetched from byte 0. A finished file is made readable by all users, and its
 * directory searchable by all.
 */
package solrinor.app.xfb.net.downloader;

import android.content.Context;

import java.io.File;

/**
 * The download for a phone without (room on) an SD card: the file goes to the app's own storage,
 * always downloaded whole, and is made readable by everyone once complete so the system installer
 * can open it.
 */
public class UpdateDownloadManager extends SingleThreadDownloadManager {

	public UpdateDownloadManager(Context context, DownloadListener listener, String url, File dir) {
		super(context, listener, url, dir);
	}

	@Override
	protected boolean canResume() {
		return false;
	}

	@Override
	protected void onFileComplete(File file) {
		// Other apps can reach the file by its path only if both the file can be read and its
		// parent directory can be searched.
		file.setReadable(true, false);
		File dir = file.getParentFile();
		if (dir != null) {
			dir.setExecutable(true, false);
		}
	}
}
