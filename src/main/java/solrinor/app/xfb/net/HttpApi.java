/*
 * Wraps the app's HTTP traffic in static helpers with no state beyond one log tag. The fetch
 * methods build a request through NetManager from a parameter map, with or without a method name.
 * They read the XML reply as text and pass it to XmlParserManager to become a bean, list or query
 * result, returning null when no text comes back. The multi-root methods parse one reply several
 * ways at once: one pool thread per root runs a GetList task, while the calling thread parses the
 * whole document, then the lists are gathered into a map keyed by root. The upload methods post
 * raw file bytes, re-encoded JPEGs or multipart image parts over HttpURLConnection and return the
 * server's reply text after light cleanup.
 */
package solrinor.app.xfb.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import solrinor.app.xfb.entity.ListBean;
import solrinor.app.xfb.entity.ListBeanCustomerDetail;
import solrinor.app.xfb.entity.ListBeanCustomerDetailResult;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryLaoKeResult;
import solrinor.app.xfb.entity.QueryNoMsgResult;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

public class HttpApi {

	/**
	 * Log tag used only by the compressing single-file upload when it reports an exception.
	 */
	private static final String TAGS="FilePostUpload";
	
	/**
	 * 链接网络获取字符串
	 * @param map  参数
	 * @return
	 * @throws Exception
	 */
	public static String getString(Map<String, String> map) throws Exception {
		// Uses the map alone to build the request; getContentByString turns the response stream
		// into text, and the parsing methods below treat a null result as no reply.
		NetManager manager = new NetManager();
		return manager.getContentByString(manager.HandlerRequest(map));
	}
	
	/**
	 * 链接网络获取字符串
	 * @param method  method
	 * @param map  参数
	 * @return
	 * @throws Exception
	 */
	public static String getString(String method,Map<String, String> map) throws Exception {
		// Same as above, but HandlerRequest_XF also receives the method name, so the two overloads
		// reach the server through different request builders.
		NetManager manager = new NetManager();
		return manager.getContentByString(manager.HandlerRequest_XF(method,map));
	}

	/**
	 * 链接网络获取输入流
	 * @param map  参数
	 * @return
	 */
	public static InputStream getInputStream(Map<String, String> map) {
		// The stream is returned unread and unclosed, so the caller must read and close it.
		NetManager manager = new NetManager();
		return manager.HandlerRequest(map);
	}

	/**
	 * 通过pullxml获取实体bean
	 * 
	 * @param map
	 *            服务端参数
	 * @param clazz
	 *            实体类class
	 * @return 实体bean
	 * @throws Exception
	 */
	public static <T> T getBeanByPullXml(Map<String, String> map,Class<T> clazz)
			throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			// A null reply short-circuits to null before parsing; a parse error propagates to the
			// caller, and the finally block still runs on both exits.
			String xml = getString(map);
			if (xml == null)
				return null;
			return XmlParserManager.getBean(xml, clazz);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 通过pullxml获取实体bean
	 * 
	 * @param method  method
	 * @param map
	 *            服务端参数
	 * @param clazz
	 *            实体类class
	 * @return 实体bean
	 * @throws Exception
	 */
	public static <T> T getBeanByPullXml(String method,Map<String, String> map,Class<T> clazz)
			throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(method,map);
			// Logs the raw reply before the null check, so a missing reply is logged too.
			UtilsLog.e("xml",xml);

			if (xml == null)
				return null;
			return XmlParserManager.getBean(xml, clazz);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 通过pullxml获取列表类型的实体bean
	 * 
	 * @param map
	 *            服务端参数
	 * @param root
	 * @param clazz
	 *            实体类class
	 * @return list数据
	 * @throws Exception
	 */
	public static <T> ArrayList<T> getListByPullXml(Map<String, String> map,String root,
			Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(map);

			if (xml == null)
				return null;
			// root names the element XmlParserManager.getBeanList collects; a null reply returns
			// null rather than an empty list, so callers must check for null.
			return XmlParserManager.getBeanList(xml, root, clazz);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 通过pullxml获取列表类型的实体bean
	 * 
	 * @param method
	 *            method
	 * @param root
	 * @param map
	 *            服务端参数         
	 * @param clazz
	 *            实体类class
	 * @return list数据
	 * @throws Exception
	 */
	public static <T> ArrayList<T> getListByPullXml(String method,Map<String, String> map,String root,
			Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(method,map);
			if (xml == null)
				return null;
			// Same as the map-only list fetch, but the request goes through the method-aware
			// builder.
			return XmlParserManager.getBeanList(xml, root, clazz);
		} finally {
			manager.close();
		}
	}
	
	
	/**
	 * 通过pullxml获取多种类型数据的实体bean   有客户的xml 解析
	 * @param method httpmethod
	 * @param map 服务端参数
	 * @param root 
	 * @param obj
	 *            实体类class
	 * @return 实体bean
	 * @throws Exception
	 */
	public static <T> ListBeanResult<T> getCustomerPullXml(String method,Map<String, String> map,String[] root,
			Object[] obj) throws Exception {
		NetManager manager = new NetManager();
		HashMap<String, ArrayList<T>> listsByRoot = new HashMap<String, ArrayList<T>>();
		// The reply is read with StringUtils.getStringByStream rather than getContentByString; if
		// it yields null the method returns null without starting any threads.
		String xml = StringUtils.getStringByStream(manager.HandlerRequest_XF(method,map));
		if (xml != null) {
			// root and obj are parallel arrays: task i parses root[i] with obj[i], so obj needs at
			// least root.length entries, and root must be non-empty because newFixedThreadPool
			// rejects a pool size of zero.
			int length = root.length;
			ListBeanResult<T> lbr = new ListBeanResult<T>() ;
			List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
			// One thread per root lets all tasks run at once; e.g. three roots give a three-thread
			// pool and three concurrent parses of the same xml string.
			ExecutorService exec = Executors.newFixedThreadPool(length);

			for (int i = 0; i < length; i++) {
				FutureTask<ArrayList<T>> ft = new FutureTask<ArrayList<T>>(
						new GetList(xml, root[i], obj[i], 1));
				list.add(ft);
				exec.submit(ft);
			}

			// Parsed on the calling thread while the pool tasks run, so the whole-document bean
			// and the per-root lists are built in parallel from one string.
			MyCustomerInfo bean = XmlParserManager.getBean(xml, MyCustomerInfo.class);

			// Futures are awaited in submission order, and get blocks until that task ends. A task
			// that throws is only printed, so its root is absent from the map rather than mapped
			// to null; a repeated root name keeps the later list.
			for (int i = 0; i < length; i++) {
				try {
					FutureTask<ArrayList<T>> tempFt = list.get(i);
					listsByRoot.put(root[i], tempFt.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lbr.setMyCusomter(bean);
			lbr.setMap(listsByRoot);
			// Runs after each future has been awaited, letting the pool threads exit instead of
			// idling.
			exec.shutdown();
			return lbr;
		} else {
			return null;
		}

	}
	
	
	/**
	 * 通过pullxml获取多种类型数据的实体bean   新房我的客源地产名列表
	 * @param method httpmethod
	 * @param map 服务端参数
	 * @param root 
	 * @param obj
	 *            实体类class
	 * @return 实体bean
	 * @throws Exception
	 */
	public static <T> ListBeanResult<T> getTByPullXml(String method,Map<String, String> map,String[] root,
			Object[] obj) throws Exception {
		NetManager manager = new NetManager();
		HashMap<String, ArrayList<T>> listsByRoot = new HashMap<String, ArrayList<T>>();
		// 网络连接
		String xml = StringUtils.getStringByStream(manager.HandlerRequest_XF(method,map));
		if (xml != null) {
			int length = root.length;
			ListBeanResult<T> lbr = new ListBeanResult<T>() ;

			// 开始任务
			List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
			// Same fan-out as the customer variant: one pool thread per root, with obj[i] paired
			// with root[i].
			ExecutorService exec = Executors.newFixedThreadPool(length);

			// 循环遍历，put任务队列
			for (int i = 0; i < length; i++) {
				FutureTask<ArrayList<T>> ft = new FutureTask<ArrayList<T>>(
						new GetList(xml, root[i], obj[i], 1));
				list.add(ft);// 放入任务队列
				exec.submit(ft);
			}

			// 解析整体数据
			ListBean bean = XmlParserManager.getBean(xml, ListBean.class);

			// 填充map，将各项属性放入map中返回
			for (int i = 0; i < length; i++) {

				try {
					FutureTask<ArrayList<T>> tempFt = list.get(i);
					listsByRoot.put(root[i], tempFt.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Here the whole-document parse yields a ListBean and is stored with setBean; the
			// per-root lists go in exactly as in the customer variant.
			lbr.setBean(bean);
			lbr.setMap(listsByRoot);
			// 关闭
			exec.shutdown();
			return lbr;
		} else {
			return null;
		}

	}
	/**
	 * 通过pullxml获取多种类型数据的实体bean   用户详情
	 * @param method httpmethod
	 * @param map 服务端参数
	 * @param root 
	 * @param obj
	 *            实体类class
	 * @return 实体bean
	 * @throws Exception
	 */
	public static <T> ListBeanCustomerDetailResult<T> getTByPullXmlCustomerDetail(String method,Map<String, String> map,String[] root,
			Object[] obj) throws Exception {
		NetManager manager = new NetManager();
		HashMap<String, ArrayList<T>> mapcd = new HashMap<String, ArrayList<T>>();
		// 网络连接
		String xml = StringUtils.getStringByStream(manager.HandlerRequest_XF(method,map));
		if (xml != null) {
			int length = root.length;
			ListBeanCustomerDetailResult<T> lbcdr = new ListBeanCustomerDetailResult<T>() ;

			// 开始任务
			List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
			// Same pool sizing and root/obj pairing as above; root must not be empty.
			ExecutorService exec = Executors.newFixedThreadPool(length);

			// 循环遍历，put任务队列
			for (int i = 0; i < length; i++) {
				FutureTask<ArrayList<T>> ft = new FutureTask<ArrayList<T>>(
						new GetList(xml, root[i], obj[i], 1));
				list.add(ft);// 放入任务队列
				exec.submit(ft);
			}

			// 解析整体数据
			ListBeanCustomerDetail beancd = XmlParserManager.getBean(xml, ListBeanCustomerDetail.class);
	
			
			// 填充map，将各项属性放入map中返回
			for (int i = 0; i < length; i++) {

				try {
					FutureTask<ArrayList<T>> tempFt = list.get(i);
					mapcd.put(root[i], tempFt.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Differs from the two variants above only in its types: ListBeanCustomerDetail for
			// the whole document and ListBeanCustomerDetailResult as the holder.
			lbcdr.setBean(beancd);
			lbcdr.setMap(mapcd);
			// 关闭
			exec.shutdown();
			return lbcdr;
		} else {
			return null;
		}

	}
	/**
	 * 通过pullxml解析复杂列表数据
	 * @param method
	 * @param map
	 * @param nodeMap
	 * @param classMap
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static <T> T getComplexListByPullXml(String method,Map<String, String> map,Map<String,String> nodeMap,Map<String,Class> classMap,
			Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(method,map);
			if (xml == null)
				return null;
			// nodeMap and classMap go to XmlParserManager.getComplexListXml unchanged; note the
			// target class comes first in this call, unlike the other parsers.
			return XmlParserManager.getComplexListXml(clazz,xml,nodeMap,classMap);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 解析 查询 xml 
	 * @param map
	 * @param root
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static <T> QueryResult<T> getQueryResultByPullXml(Map<String, String> map,String root,
			Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(map);
			if (xml == null)
				return null;
			// Same fetch as the map-only list method, but the reply goes to
			// XmlParserManager.getQueryResult, which returns a QueryResult typed by clazz.
			return XmlParserManager.getQueryResult(xml, root, clazz);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 解析 查询 xml 
	 * @param method
	 * @param map
	 * @param root
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static <T> QueryResult<T> getQueryResultByPullXml(String method,Map<String, String> map,String root,
			Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(method,map);
			if (xml == null)
				return null;
			return XmlParserManager.getQueryResult(xml, root, clazz);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 解析 我的用户 查询 xml 
	 * @param method
	 * @param map
	 * @param root
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static <T> MyCustomerInfo<T> getMyCustomerInfoResultByPullXml(String method,Map<String, String> map,String root,
			Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			// This and the next three methods share one shape: fetch with the method name, return
			// null on no reply, and pass xml, root and clazz to a result-specific XmlParserManager
			// parser; only that parser and the return type differ.
			String xml = getString(method,map);
			if (xml == null)
				return null;
			return XmlParserManager.getMyCustomerInfoResult(xml, root, clazz);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 解析 老客 查询 xml 
	 * @param method
	 * @param map
	 * @param root
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static <T> QueryLaoKeResult<T> getQueryLaoKeResultByPullXml(String method,Map<String, String> map,String root,
			Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(method,map);
			if (xml == null)
				return null;
			return XmlParserManager.getQueryLaoKeResult(xml, root, clazz);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 解析 我的积分  xml 
	 * @param method
	 * @param map
	 * @param root
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static <T> QueryScoreResult<T> getQueryScoreResultByPullXml(String method,Map<String, String> map,String root,
			Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(method,map);
			if (xml == null)
				return null;
			return XmlParserManager.getQueryScoreResult(xml, root, clazz);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 解析 通知通告  xml 
	 * @param method
	 * @param map
	 * @param root
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static <T> QueryNoMsgResult<T> getQueryNoMsgResultByPullXml(String method,Map<String, String> map,String root,
			Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(method,map);
			if (xml == null)
				return null;
			return XmlParserManager.getQueryNoMsgResult(xml, root, clazz);
		} finally {
			manager.close();
		}
	}
	
	/**
	 * 通过pullxml获取多种类型数据的实体bean
	 * 
	 * @param map
	 *            服务端参数
	 * @param root
	 * @param obj
	 *            实体类class
	 * @return 实体bean
	 * @throws Exception
	 */
	public static <T> HashMap<String, ArrayList<T>> getTByPullXml(Map<String, String> map,String[] root,
			Object[] obj) throws Exception {
		NetManager manager = new NetManager();
		HashMap<String, ArrayList<T>> listsByRoot = new HashMap<String, ArrayList<T>>();
		// 网络连接
		String xml = manager.getContentByString(manager
				.HandlerRequest(map));
		// Map-only variant: no whole-document bean is parsed, and the map of lists keyed by root
		// is returned directly. An empty map means every task failed; null means no reply.
		if (xml != null) {
			int length = root.length;

			// 开始任务
			List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
			ExecutorService exec = Executors.newFixedThreadPool(length);

			// 循环遍历，put任务队列
			for (int i = 0; i < length; i++) {
				FutureTask<ArrayList<T>> ft = new FutureTask<ArrayList<T>>(
						new GetList(xml, root[i], obj[i], 1));
				list.add(ft);// 放入任务队列
				exec.submit(ft);
			}

			// 填充map，将各项属性放入map中返回
			for (int i = 0; i < length; i++) {

				try {
					FutureTask<ArrayList<T>> tempFt = list.get(i);
					listsByRoot.put(root[i], tempFt.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 关闭
			exec.shutdown();
			return listsByRoot;
		} else {
			return null;
		}

	}

	/**
	 * 上传单个文件
	 * 
	 * @param filename
	 *            文件路径
	 */
	public static String uploadFile(String filename) {
		OutputStream os = null;
		String strLine = null;

		String file_req_url = "https://upload.example/xfappjk/267.aspx";
		UtilsLog.e("url", file_req_url);

		try {
			// The fixed upload address passes through NetConstants.resolveUrl before the
			// connection opens.
			URL url = new URL(NetConstants.resolveUrl(file_req_url));
			HttpURLConnection excon = (HttpURLConnection) url.openConnection();
			// 15 * 1000 ms gives a 15-second read timeout; the connect timeout is left at its
			// default.
			excon.setReadTimeout(15 * 1000);
			excon.setDoInput(true);
			excon.setDoOutput(true);
			excon.setUseCaches(false);
			excon.setRequestMethod("POST");
			excon.setRequestProperty("Connection", "Keep-Alive");
			excon.setRequestProperty("Content-Type", "multipart/form-data");

			if (filename != null) {
				os = excon.getOutputStream();
			}

			// The body is the file's bytes copied as is, with no part headers.
			FileInputStream fis = new FileInputStream(filename);

			// Copies in 4096-byte chunks and writes only the count actually read; e.g. a
			// 10,000-byte file goes out as 4096 + 4096 + 1808.
			byte b[] = new byte[4096];
			int tag = 0;
			while ((tag = fis.read(b)) != -1) {
				os.write(b, 0, tag);
			}

			// Reading the response completes the POST; each line is re-joined with the platform
			// line separator, so the text keeps its line breaks.
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					excon.getInputStream(), "UTF-8"));
			StringBuffer strBuffer = new StringBuffer();
			String rn = System.getProperty("line.separator");
			while ((strLine = rd.readLine()) != null) {
				strBuffer.append(strLine + rn);
			}

			strLine = strBuffer.toString();
			strBuffer.delete(0, strBuffer.length());

			if (fis != null)
				fis.close();
			if (rd != null)
				rd.close();
			if (os != null)
				os.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (strLine != null) {
			// Strips every tag with a non-greedy match and trims, then turns each %amp into &;
			// e.g. a reply "<r>a%ampb</r>" becomes "a&b". The result stays null when the request
			// fails before the reply is read.
			strLine = strLine.replaceAll("<.*?>", "").trim();
			strLine = strLine.replaceAll("[%]amp", "&");
		}

		return strLine;
	}

	/**
	 * 上传单个文件(传map,add map)
	 * 
	 * @param map
	 *            参数
	 * @param filename
	 *            文件路径
	 */
	public static String uploadFile(Map<String, String> map, String filename) {

		OutputStream os = null;
		String strLine = null;

		String file_req_url = "https://upload.example/xfappjk/267.aspx";
		UtilsLog.e("url", file_req_url);

		try {
			URL url = new URL(NetConstants.resolveUrl(file_req_url));
			HttpURLConnection excon = (HttpURLConnection) url.openConnection();
			excon.setReadTimeout(15 * 1000);
			excon.setDoInput(true);
			excon.setDoOutput(true);
			excon.setUseCaches(false);
			excon.setRequestMethod("POST");
			excon.setRequestProperty("Connection", "Keep-Alive");
			excon.setRequestProperty("Content-Type", "multipart/form-data");

			// 参数放入请求头
			Set<Entry<String, String>> entrys = map.entrySet();
			String value = null;

			// Each parameter goes out as a request header; non-empty values are URL-encoded in
			// UTF-8, e.g. "a b" becomes "a+b", while null or empty values are passed as they are.
			for (Entry<String, String> entry : entrys) {
				value = entry.getValue();
				if (!StringUtils.isNullOrEmpty(value))
					value = URLEncoder.encode(value, "UTF-8");
				excon.addRequestProperty(entry.getKey(), value);
			}
			if (filename != null) {
				os = excon.getOutputStream();
			}

			// From here the file copy, reply reading and cleanup match the one-argument
			// uploadFile.
			FileInputStream fis = new FileInputStream(filename);

			byte b[] = new byte[4096];
			int tag = 0;
			while ((tag = fis.read(b)) != -1) {
				os.write(b, 0, tag);
			}

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					excon.getInputStream(), "UTF-8"));
			StringBuffer strBuffer = new StringBuffer();
			String rn = System.getProperty("line.separator");
			while ((strLine = rd.readLine()) != null) {
				strBuffer.append(strLine + rn);
			}

			strLine = strBuffer.toString();
			strBuffer.delete(0, strBuffer.length());

			if (fis != null)
				fis.close();
			if (rd != null)
				rd.close();
			if (os != null)
				os.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (strLine != null) {
			strLine = strLine.replaceAll("<.*?>", "").trim();
			strLine = strLine.replaceAll("[%]amp", "&");
		}
		return strLine;
	}
	
	/**
	 * 上传单个文件(传map,add map)
	 * @param map  map 参数
	 * @param filename 
	 * @param isZip 是否压缩
	 * @return
	 */
	public static String uploadFile(Map<String, String> map, String filename,boolean isZip) {
		OutputStream os = null;
		String result = null;
		// A null or empty filename skips the request entirely and returns null.
		if(!StringUtils.isNullOrEmpty(filename))
		{
		    FileInputStream fis = null;

			String file_req_url = "https://upload.example/xfappjk/267.aspx";
			UtilsLog.e("url", file_req_url);
			
			try {
				URL url = new URL(NetConstants.resolveUrl(file_req_url));
				HttpURLConnection excon = (HttpURLConnection) url.openConnection();
				excon.setReadTimeout(15 * 1000);
				excon.setDoInput(true);
				excon.setDoOutput(true);
				excon.setUseCaches(false);
				excon.setRequestMethod("POST");
				excon.setRequestProperty("Connection", "Keep-Alive");
				excon.setRequestProperty("Content-Type", "multipart/form-data");

				Set<Entry<String, String>> entrys = map.entrySet();
				String value = null;

				for (Entry<String, String> entry : entrys) {
					value = entry.getValue();
					if (!StringUtils.isNullOrEmpty(value))
						value = URLEncoder.encode(value, "UTF-8");
					excon.addRequestProperty(entry.getKey(), value);
				}
				// Opened unconditionally, since filename was checked above.
				os = excon.getOutputStream();

               // Without isZip the file's bytes are copied verbatim; with it the file is decoded
               // by BitmapFactory and the bitmap is re-encoded as JPEG straight into the request
               // body.
               if (!isZip) {
					fis = new FileInputStream(filename);
					byte b[] = new byte[4096];
					int tag = 0;
					while ((tag = fis.read(b)) != -1) {
						os.write(b, 0, tag);
					}
				} else {

					Options opts = new Options();
					File uploadFile = new File(filename);
					// An empty file sends no body at all, but the reply is still read below.
					if(uploadFile.length()>0){
					int newFactor = 1;
					// Files over 1048576 bytes start with a sample size of ceil(size / 1048576);
					// e.g. 2,621,440 bytes gives 2.5, rounded up to 3, while anything up to that
					// limit uses 1.
					if (uploadFile.length() > 1048576) {// 1M
						newFactor = (int) Math.ceil(1.0f * uploadFile.length()	/ 1048576.0f);
					}
					// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving
					// the decoded bitmap's memory.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					// 内存不足时加大采样率重试
					for (;;) {
						try {
							opts.inSampleSize = newFactor;
							Bitmap temBitmap = BitmapFactory.decodeFile(
									filename, opts);
							
							// Quality 100 keeps the highest JPEG quality, so the size reduction
							// comes from the sample size; the loop breaks whether or not compress
							// reports success.
							if (temBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
								os.flush();
							}
							break;
						} catch (OutOfMemoryError error) {
							newFactor++;
						}
					}
				}
            }

           // Reached on every branch above, including the empty-file case; reading the reply
           // completes the POST.
           BufferedReader rd = new BufferedReader(new InputStreamReader(excon.getInputStream(), "UTF-8"));
				StringBuffer strBuffer = new StringBuffer();
				String rn = System.getProperty("line.separator");
				while ((result = rd.readLine()) != null) {
					strBuffer.append(result + rn);
				}
				result = strBuffer.toString();
				strBuffer.delete(0, strBuffer.length());
				if (fis != null)
					fis.close();
				if (rd != null)
					rd.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Logs under TAGS in addition to the printed stack trace.
				UtilsLog.e(TAGS,"图片上传出现异常="+e.toString());
			}
			if (result != null) {
				// Same tag stripping, trimming and %amp replacement as the other single-file
				// uploads.
				result = result.replaceAll("<.*?>", "").trim();
				result = result.replaceAll("[%]amp", "&");
			}
		}
		return result;
	}

	
	/**
	 * 上传多张文件(传map,add map)
	 * @param map  map 参数
	 * @param filePaths 
	 * @param isZip 是否压缩
	 * @return
	 */
	public static ArrayList<String> uploadFiles(Map<String, String> map, ArrayList<String> filePaths,boolean isZip) {
		OutputStream os = null;
		String result = null;
		ArrayList<String> resultList = new ArrayList<String>();
		// Shared by all files in the loop; it is set back to 1 after each successful encode, so
		// the next image starts from 1 unless its own size raises it.
		int newFactor = 1;
		// A null or empty list returns an empty list, never null.
		if(filePaths !=null && filePaths.size()!=0)
		{   	    
			// Each path gets its own connection and request; null or empty paths are skipped and
			// produce no result.
			for(int i=0;i<filePaths.size();i++)
			{
				FileInputStream fis = null;
				String filename = filePaths.get(i);				
				if(!StringUtils.isNullOrEmpty(filename))
				{
					// Reset per file so a failed upload does not carry the previous file's reply
					// into the list.
					result = null;
					String file_req_url = "https://upload.example/xfappjk/267.aspx";
	
					UtilsLog.e("url", file_req_url);
	
					try {
						URL url = new URL(NetConstants.resolveUrl(file_req_url));
						HttpURLConnection excon = (HttpURLConnection) url.openConnection();
						excon.setReadTimeout(15 * 1000);
						excon.setDoInput(true);
						excon.setDoOutput(true);
						excon.setUseCaches(false);
						excon.setRequestMethod("POST");
						excon.setRequestProperty("Connection", "Keep-Alive");
						excon.setRequestProperty("Content-Type", "multipart/form-data");
	
						Set<Entry<String, String>> entrys = map.entrySet();
						String value = null;
	
						for (Entry<String, String> entry : entrys) {
							value = entry.getValue();
							if (!StringUtils.isNullOrEmpty(value))
								value = URLEncoder.encode(value, "UTF-8");
							excon.addRequestProperty(entry.getKey(), value);
						}
						os = excon.getOutputStream();
	
	               if (!isZip) {
						fis = new FileInputStream(filename);
						byte b[] = new byte[4096];
						int tag = 0;
						while ((tag = fis.read(b)) != -1) {
							os.write(b, 0, tag);
						}
					} else {
	
						Options opts = new Options();
						File uploadFile = new File(filename);
						if(uploadFile.length()>0){
						if (uploadFile.length() > 1048576) {// 1M
							// Same size rule as the single upload, e.g. a 3,500,000-byte file
							// gives 3.34, rounded up to 4.
							newFactor = (int) Math.ceil(1.0f * uploadFile.length()	/ 1048576.0f);
						}
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						// 内存不足时加大采样率重试
						for (;;) {
							try {
								opts.inSampleSize = newFactor;
								Bitmap temBitmap = BitmapFactory.decodeFile(
										filename, opts);
								
								if (temBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
									os.flush();
								}
								newFactor = 1;
								break;
							} catch (OutOfMemoryError error) {
								newFactor++;
							}
						}
					}
	            }
	
	           BufferedReader rd = new BufferedReader(new InputStreamReader(excon.getInputStream(), "UTF-8"));
					StringBuffer strBuffer = new StringBuffer();
					String rn = System.getProperty("line.separator");
					while ((result = rd.readLine()) != null) {
						strBuffer.append(result + rn);
					}
					result = strBuffer.toString();
					strBuffer.delete(0, strBuffer.length());
					if (fis != null)
						fis.close();
					if (rd != null)
						rd.close();
					if (os != null)
						os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					result = result.replaceAll("<.*?>", "").trim();
					result = result.replaceAll("[%]amp", "&");
					// Only non-null replies are added, so the list can be shorter than filePaths,
					// and its positions no longer line up with the input once any upload fails.
					resultList.add(result);
				}
			  }
			}
		}
		return resultList;
	}
	
	
	/**
	 * 上传多张图片
	 * @param map 参数
	 * @param filePaths 
	 * @param isZip 是否压缩
	 * @return
	 */
	public static ArrayList<String> uploadImage(Map<String, String> map, Map<String,String> filePaths,boolean isZip, int controlsSize) 
	{
		// Used as the line end between multipart headers and around each part.
		String lineEnd = System.getProperty("line.separator");
		String twoHyphens = "--";
		String boundary = "WebKitFormBoundaryFzvv0sy3D4H08eWX";
		String result = null;
		ArrayList<String> resultList = new ArrayList<String>();
		// Each entry is one upload: the key is the filename sent in the file part's
		// Content-Disposition and the value is the local path read; entries with an empty path are
		// skipped.
		for (Entry<String, String> m : filePaths.entrySet()) {            
			if(!StringUtils.isNullOrEmpty(m.getValue()))
			{
				result = null;
				NetManager nm = new NetManager();
				// Unlike the other uploads, the parameters also go into the URL through
				// buildUrl_XF, and they are still added as headers below.
				String url = "http://image.example/81.aspx" + nm.buildUrl_XF(map);
				UtilsLog.e("url", url);
				
				try {
					HttpURLConnection excon = (HttpURLConnection) new URL(NetConstants.resolveUrl(url))
							.openConnection();
					excon.setReadTimeout(15 * 1000);
					excon.setDoInput(true);
					excon.setDoOutput(true);
					excon.setUseCaches(false);
					excon.setRequestMethod("POST");
					excon.setRequestProperty("Connection", "Keep-Alive");
	
					
					// The boundary parameter is "----" plus the boundary string; a multipart
					// delimiter is "--" plus that parameter, which is why each part below opens
					// with six hyphens.
					excon.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + twoHyphens + twoHyphens
									+ boundary);
					Set<Entry<String, String>> entrys = map.entrySet();
					String value = null;
	
					for (Entry<String, String> entry : entrys) {
						value = entry.getValue();
						if (!StringUtils.isNullOrEmpty(value))
							value = URLEncoder.encode(value, "UTF-8");
						excon.addRequestProperty(entry.getKey(), value);
					}
	
					DataOutputStream os = new DataOutputStream(excon.getOutputStream());
	
					StringBuilder split = new StringBuilder();
					split.append(twoHyphens + twoHyphens + twoHyphens + boundary + lineEnd);
					split.append("Content-Disposition: form-data; name=\"city\""
							+ lineEnd);
					split.append(lineEnd);
					// map must hold a city value: URLEncoder.encode fails on null, so that image
					// ends in the catch and gets no result.
					String c = URLEncoder.encode(map.get("city"), "UTF-8");
					split.append(c + lineEnd);
	
					split.append(twoHyphens + twoHyphens + twoHyphens + boundary + lineEnd);
					split.append("Content-Disposition: form-data; name=\"userid\""
							+ lineEnd);
					split.append(lineEnd);
					// userid is written without URL encoding, and a missing key writes the text
					// null.
					split.append(map.get("userid") + lineEnd);

					split.append(twoHyphens + twoHyphens + twoHyphens + boundary + lineEnd);
					split.append("Content-Disposition: form-data; name=\"temp_file\"; filename=\""
							+ m.getKey() + "\"" + lineEnd);
					split.append("Content-Type: image/jpeg" + lineEnd);
					split.append(lineEnd);
	
					// writeBytes writes only the low byte of each char, so the header text goes
					// out as single bytes; the URL-encoded city value is all ASCII.
					os.writeBytes(split.toString());
					FileInputStream fis = new FileInputStream(m.getValue());
					int tag = 0;
					byte[] buffer = new byte[4096];
					while ((tag = fis.read(buffer)) != -1) {
						os.write(buffer, 0, tag);
					}
	
					StringBuilder split1 = new StringBuilder();
					split1.append(lineEnd);
					// The closing delimiter is the six-hyphen boundary followed by "--", after a
					// line end that ends the file bytes.
					split1.append(twoHyphens + twoHyphens + twoHyphens + boundary + twoHyphens
							+ lineEnd);
					os.writeBytes(split1.toString());
	
					BufferedReader rd = new BufferedReader(new InputStreamReader(
							excon.getInputStream(), "UTF-8"));
					StringBuffer strBuffer = new StringBuffer();
					String rn = System.getProperty("line.separator");
					while ((result = rd.readLine()) != null) {
						strBuffer.append(result + rn);
					}
					result = strBuffer.toString();
					strBuffer.delete(0, strBuffer.length());
	
					if (fis != null)
						fis.close();
					if (rd != null)
						rd.close();
					if (os != null)
						os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(result != null)
				{
					// Unlike the other uploads, tags are not stripped and the text is not trimmed;
					// only %amp becomes &, and only non-null replies are added.
					result = result.replaceAll("[%]amp", "&");
					resultList.add(result);
				}
			} 
		}
		return resultList;
	}
}
