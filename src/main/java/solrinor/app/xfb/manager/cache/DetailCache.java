/*
 * Stores strings as text files, one file per key, in a txt_cache directory. That directory sits on
 * external storage when it is mounted and in the app cache directory otherwise. The constructor
 * creates the directory. put overwrites the key's file, and get reads it back, giving null when no
 * file exists. getKey turns each key into a file name by appending ".xf".
 */
package solrinor.app.xfb.manager.cache;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import solrinor.app.xfb.utils.UtilsLog;

public class DetailCache {
	private String rootDir = null ;
	public DetailCache(Context context,String dirName) {
		context = context.getApplicationContext();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // sd卡存在的情况
			UtilsLog.i("msg", "sdcard");
			rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/xfbang/res/cache" +"/txt_cache";
			
		} else { 
			UtilsLog.i("msg", "cache dir");
			rootDir = context.getCacheDir().getAbsolutePath()+"/xfbang/res/cache" +"/txt_cache";
		} 

		
		File outFile = new File(rootDir);
		outFile.mkdirs();
	}
	
	private String getKey(String key) {
		if (key == null) {
			// A null key is treated as empty, so it maps to the file named ".xf".
			key = "";
		}
		
		// For example, "news" becomes "news.xf".
		key += ".xf";
		return key;
	}

	public String get(String key) {
		String str = null ;
		File file = new File(rootDir, getKey(key)) ;
		if(file!=null&&file.exists())
		{
			UtilsLog.i("msg", "filename:"+file.getAbsolutePath());				
			
			StringBuffer sb = new StringBuffer();
			
			BufferedReader bfr = null;
			try {
				bfr = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)));
				String line = null ;
				while ((line = bfr.readLine()) != null) {
					// readLine strips line endings and nothing is added back, so "a\nb" is
					// returned as "ab".
					sb.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(bfr!= null)
					try {
						bfr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			
			str = sb.toString() ;
		}
		
		return str ;		
	}
	
	public void put(String key , String str)
	{
		File file = new File(rootDir, getKey(key)) ;
		if(file!=null)
		{
			if(!file.exists())
			{
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
			
			UtilsLog.i("msg", "filename:"+file.getAbsolutePath());				
			UtilsLog.i("msg", "write:"+str);				
			
			OutputStreamWriter streamWriter = null;
			try {
				// FileOutputStream truncates any earlier content; writer and reader both use the
				// platform default charset.
				streamWriter = new OutputStreamWriter(new FileOutputStream(file));
				streamWriter.write(str);
				streamWriter.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(streamWriter!= null)
					try {
						streamWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
				
		}
	}
}
