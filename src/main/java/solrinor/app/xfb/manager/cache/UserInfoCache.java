/*
 * Specialises AbstractCache for string values keyed by username, with disk storage turned on at
 * construction. Each file holds the VERSION int followed by the serialized string.
 * readCacheFromDisk checks the int before it reads the value, so it and writeValueToDisk must keep
 * the same order.
 */
package solrinor.app.xfb.manager.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

/**
 * The user's last login answer (xml) by username: in memory and, once the disk is enabled, one
 * file per user under the cache directory (on the phone when there is no SD card). A file written
 * by another cache VERSION reads as absent.
 */
public class UserInfoCache extends AbstractCache<String, String> {

	public UserInfoCache(Context context, String dirName) {
		super(dirName);
		enableDiskCache(context, DISK_CACHE_PHONE);
	}

	/**
	 * The MD5 of the username in hex, so any name makes a valid file name.
	 */
	@Override
	public String getFileNameForKey(String key) {
		// A null username is treated like the empty name instead of throwing.
		String name = key == null ? "" : key;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The fallback is the decimal hashCode, which can be negative, and two names can share
			// it.
			return String.valueOf(name.hashCode());
		}
	}

	@Override
	protected void writeValueToDisk(ObjectOutputStream ostream, String value) throws IOException {
		ostream.writeInt(VERSION);
		ostream.writeObject(value);
	}

	@Override
	protected String readCacheFromDisk(String key) throws IOException {
		File file = getFileForKey(key);
		if (!file.exists()) {
			return null;
		}
		// Opening a corrupt or truncated file throws an IOException, which passes to the caller.
		ObjectInputStream istream = new ObjectInputStream(new FileInputStream(file));
		try {
			if (istream.readInt() != VERSION) {
				return null;
			}
			// A stored object whose class cannot be found reads as absent, the same as a version
			// mismatch.
			return (String) istream.readObject();
		} catch (ClassNotFoundException e) {
			return null;
		} finally {
			istream.close();
		}
	}
}
