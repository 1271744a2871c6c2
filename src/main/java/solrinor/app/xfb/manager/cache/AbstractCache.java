/*
 * Provides a two-level cache that is also a Map. Memory uses either a plain HashMap or a HashMap
 * of SoftReference values, chosen by the constructor. An optional disk directory sits behind
 * memory. put stores in memory and, once enableDiskCache has succeeded, writes one file per key
 * through the subclass's writeValueToDisk. get tries memory first, then falls back to
 * readCacheFromDisk and stores what it loads back into memory. Subclasses decide the file name for
 * each key and how values are written and read. enableDiskCache must run before any method that
 * builds a file path from diskCacheDirectory.
 */
package solrinor.app.xfb.manager.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCache<K,V> implements Map<K,V>{
	/**
	 * Only one of cache and softCache is created, depending on the constructor; the other stays
	 * null.
	 */
	protected HashMap<K, V> cache;
	protected HashMap<K, SoftReference<V>> softCache;
	/**
	 * Values accepted for the diskCacheLocation argument of enableDiskCache.
	 */
	public static final int DISK_CACHE_PHONE = 0 ;
	public static final int DISK_CACHE_SDCARD = 1 ;

	public String diskCacheDirectory;

	private boolean diskCacheEnabled;
	private String dirName ;
	/**
	 * Fixed at construction; it selects the map that every memory read and write uses.
	 */
	private boolean mUseSoftReference = false ;
	
	final static int VERSION = 1;
	/**
	 * 7*24*60*60*1000 = 604,800,000 milliseconds, which is seven days and still fits in an int.
	 */
	final static long EXPIR_TIME = 7*24*60* 60 * 1000;

	public AbstractCache(String dirName){
		this.dirName = dirName ;
		this.cache = new HashMap<K, V>();		
	}
	
	public AbstractCache(String dirName , boolean useSoftReference){
		this.mUseSoftReference = useSoftReference;
		this.dirName = dirName ;
		this.softCache = new HashMap<K, SoftReference<V>>();		
	}
	
	/**
	 * mkdirs
	 * @param context
	 * @param diskCacheLocation 存放在手机还是SDCard中
	 * @return
	 */
	public boolean enableDiskCache(Context context, int diskCacheLocation) {
		context = context.getApplicationContext();
		String rootDir = null ;
		// When external storage is mounted, the external path wins whatever diskCacheLocation
		// says; otherwise the app cache directory is used only for DISK_CACHE_PHONE.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // sd卡存在的情况
			rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/xfbang/res/cache";
			
		} else if (DISK_CACHE_PHONE == diskCacheLocation){
			rootDir = context.getCacheDir().getAbsolutePath();
			
		} 
		
		diskCacheDirectory = rootDir + "/"+ dirName;
		File outFile = new File(diskCacheDirectory);
		// The result of mkdirs is ignored and exists() decides instead, so a directory that
		// already exists also enables the disk cache.
		outFile.mkdirs();
		diskCacheEnabled = outFile.exists();
		return diskCacheEnabled;
	}
	
	protected boolean isAuto2Disk(){
		// put writes to disk only when the directory was created and auto2Disk, which subclasses
		// may override, returns true.
		return diskCacheEnabled?auto2Disk():false;
	}
	
	/**
	 * 每次put的时候是否自动刷到disk
	 * @return
	 */
	public boolean auto2Disk(){
		return true ;
	}

	public String getDiskCacheDirectory() {
		return diskCacheDirectory;
	}

	/**
	 * Override this method to change logic for writing value to disk
	 * @param ostream
	 * @param value
	 */
	protected abstract void writeValueToDisk(ObjectOutputStream ostream,
			V value) throws IOException;
	
	public synchronized void cacheToDisk(K key,V value){
		File file = new File(diskCacheDirectory + "/" + getFileNameForKey(key));
		try {
			file.createNewFile();
			// Marks the file for deletion when the VM exits normally, so these files do not last
			// beyond the process.
			file.deleteOnExit();
			ObjectOutputStream ostream = new ObjectOutputStream(
					new FileOutputStream(file));
			// IOExceptions are printed and swallowed, so put still completes when the disk write
			// fails.
			writeValueToDisk(ostream, value);
			ostream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected File getFileForKey(K key) {
		return new File(diskCacheDirectory + "/" + getFileNameForKey(key));
	}
	
	public abstract String getFileNameForKey(K key);
	
	protected abstract V readCacheFromDisk(K key) throws IOException;

	@Override
	public synchronized V put(K key, V value) {
		clearDiskCachIfNeeded();
		// Each value goes into exactly one of the two maps, matching the mode chosen in the
		// constructor.
		if(mUseSoftReference)		
			softCache.put(key, new SoftReference<V>(value));
		else
			cache.put(key, value);
		
		if(isAuto2Disk())
		cacheToDisk(key, value);
		return value;
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized V get(Object elementKey) {
		K key = (K) elementKey;
		V value = null;
		if(mUseSoftReference)
		{
			SoftReference<V> svalue = (SoftReference<V>) softCache.get(key);
			// A reference whose value was already collected counts as a miss and falls through to
			// the disk read.
			if(svalue != null && svalue.get() != null )
			{
				value = svalue.get();
				return value;
			}
		} 
		else
		{		
			value = cache.get(key); 
			if (value != null)
				return value;
		}		
		try {
			// A failed read is printed and leaves value null, which get then returns.
			value = readCacheFromDisk(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A value loaded from disk is put back into memory, so the next get for this key skips the
		// disk.
		if (value != null)
		{
			if(mUseSoftReference)
				softCache.put(key, new SoftReference<V>(value));	
			else
				cache.put(key, value);
		}
		return value;
	}

	private void clearDiskCachIfNeeded() {
		if (!diskCacheEnabled) {
		}
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		if(mUseSoftReference)
		{
			// True only if the key is present and its referent has not been collected.
			return softCache.containsKey(key) && (softCache.get(key).get()!=null);
		}
		else
			return cache.containsKey(key); 
	}

	@Override
	public synchronized boolean containsValue(Object value) {
		return cache.containsValue(value);
	}

	@Override
	public void clear() {
		if(mUseSoftReference)
			softCache.clear();
		else
			cache.clear();
		
		if (diskCacheEnabled) {
			// Deletes every file listed in the directory; listFiles gives null if the path is not
			// a readable directory.
			File[] cachedFiles = new File(diskCacheDirectory).listFiles();
			if (cachedFiles != null) {
				for (File f : cachedFiles) {
					f.delete();
				}
			}
		}
	}
	
	/**
	 * Disk files stay in place, so a later get reloads values from them.
	 */
	public void clearMemoryCache() {
		if(mUseSoftReference)
			softCache.clear();
		else
			cache.clear();		
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		throw new UnsupportedOperationException("Not support now");
	}

	@Override
	public boolean isEmpty() {
		return cache.isEmpty();
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized V remove(Object key) {
		// The returned value comes from memory only; it is null when the entry existed only on
		// disk or had been collected.
		V value = removeMemoryCache(key);
		if (diskCacheEnabled) {
			File cachedValue = getFileForKey((K)key);
			if (cachedValue.exists())
				cachedValue.delete();
		}
		return value;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized V removeMemoryCache(Object key) 
	{
		Object v = null ;
		if(mUseSoftReference)
		{
			SoftReference<V> sr = softCache.remove(key);
			v = sr != null ? sr.get() : null;
		}
		else
		{
			v = cache.remove(key); 
		}
		return (V)v ;
	}

	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		throw new UnsupportedOperationException("Not support now");		
	}

	@Override
	public int size() {
		return cache.size();
	}

	@Override
	public Set<K> keySet() {
		return cache.keySet();
	}

	@Override
	public Collection<V> values() {
		throw new UnsupportedOperationException("Not support now");			
	}

}
