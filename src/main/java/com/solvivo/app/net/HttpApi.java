/*
 * Static helpers that send request parameters through NetManager, read the XML reply as one string
 * and hand it to XmlParserManager to build a bean, a list, a result wrapper or a map of lists. Two
 * request paths exist: HandlerRequest takes only the parameter map, and HandlerRequest_XF also
 * takes a message name. The multi-root methods parse the same XML string once per root name on a
 * fixed thread pool and gather the lists into a map keyed by root name. The upload methods open
 * their own HttpURLConnection POSTs, write either raw file bytes, a recompressed JPEG or a
 * multipart body, then read the reply line by line.
 */
package com.solvivo.app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvivo.app.entity.ListBean;
import com.solvivo.app.entity.ListBeanCustomerDetail;
import com.solvivo.app.entity.ListBeanCustomerDetailResult;
import com.solvivo.app.entity.ListBeanResult;
import com.solvivo.app.entity.MyCustomerInfo;
import com.solvivo.app.entity.QueryNoMsgResult;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.manager.XmlParserManager;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.solrinor.MyApplication;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class HttpApi {

	/**
	 * Log tag used only by the single-file upload that takes parameters, when that upload fails.
	 */
	private static final String TAGS = "FilePostUpload";

	/**
	 * 直接获取字符串
	 * @param pairs
	 * @return
	 */
	public static String getString(Map<String,String> pairs) throws Exception{
		// A new NetManager is made for each call; the reply stream from HandlerRequest goes
		// straight into getContentByString, which turns it into the returned string.
		NetManager netManager = new NetManager();

		return netManager.getContentByString(netManager.HandlerRequest(pairs));
	}
	/**
	 * 直接获取字符串
	 * @param pairs
	 * @return
	 */
	public static String getString(String messageName, Map<String,String> pairs) throws Exception{
		NetManager netManager = new NetManager();
		// Same as the overload above, but the request goes through HandlerRequest_XF so the
		// message name is part of it.
		return netManager.getContentByString(netManager.HandlerRequest_XF(messageName, pairs));
	}

	/**
	 * 获取响应流
	 * @param pairs
	 * @return
	 */
	public static InputStream getInputStream(Map<String,String> pairs){
		// Returns the reply stream itself; nothing here reads or closes it, so that is left to the
		// caller.
		NetManager netManager = new NetManager();

		return netManager.HandlerRequest(pairs);
	}

	/**
	 * 相应流生成bean
	 */
	public static <T> T getBeanByPullXml(Map<String, String> pairs, Class<T> c) throws Exception {
		NetManager nm = null;
		try {
	         // This NetManager is only closed in the finally block; the request itself goes
	         // through getString, which makes its own NetManager.
	         nm = new NetManager();
	         String xml = getString(pairs);
	         // A null reply short-circuits to null instead of being parsed, so callers must treat
	         // null as "no content"; the finally block still closes nm.
	         if(xml == null) return null;
	         return XmlParserManager.getBean(xml, c);
		} finally {
			if (nm != null) {
				nm.close();
			}
		}
	}
	/**
	 * 相应流生成bean
	 */
	public static <T> T getBeanByPullXml(String messageName, Map<String, String> pairs, Class<T> c) throws Exception {
		NetManager nm = null;
		try {
	         nm = new NetManager();
	         // Same flow as the bean overload above, with the message name carried through
	         // getString to HandlerRequest_XF.
	         String xml = getString(messageName, pairs);
	         if(xml == null) return null;
	         return XmlParserManager.getBean(xml, c);
		} finally {
			if (nm != null) {
				nm.close();
			}
		}
	}
	/**
	 * 相应流生成list
	 */
	public static <T> ArrayList<T> getListByPullXml(Map<String, String> pairs, String root, Class<T> c) throws Exception {
		NetManager nm = null;
		try {
	         nm = new NetManager();
	         String xml = getString(pairs);
	         if(xml == null) return null;
	         // The root name tells the parser which repeated element becomes one list entry of
	         // type c.
	         return XmlParserManager.getBeanList(xml, root, c);
		} finally {
			if (nm != null) {
				nm.close();
			}
		}
	}
	/**
	 * 相应流生成list
	 */
	public static <T> ArrayList<T> getListByPullXml(String messageName, Map<String, String> pairs, String root, Class<T> c) throws Exception {
		NetManager nm = null;
		try {
	         nm = new NetManager();
	         String xml = getString(messageName, pairs);
	         if(xml == null) return null;
	         return XmlParserManager.getBeanList(xml, root, c);
		} finally {
			if (nm != null) {
				nm.close();
			}
		}
	}
	/**
	 * 获得客户数量和列表
	 * @return
	 * 客户数量和列表
	 * @throws Exception
	 */

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> ListBeanResult<T> getCustomerPullXml(String messageName,Map<String, String> pairs, String[] root, Object[] obj)
			throws Exception {
		// The stream is read to a string once, and every parse below works on that same string.
		NetManager nm = new NetManager();
		HashMap<String, ArrayList<T>> map = new HashMap<String, ArrayList<T>>();
		InputStream is = nm.HandlerRequest_XF(messageName, pairs);
		String xml = StringUtils.getStringByStream(is);
		if (xml != null) {
			// root.length sets both the pool size and the loop count, and obj[i] is paired with
			// root[i], so obj needs at least as many entries as root; an empty root array makes
			// newFixedThreadPool throw IllegalArgumentException.
			int length = root.length;

			ListBeanResult lbr =  new ListBeanResult();
			List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
			ExecutorService exec = Executors.newFixedThreadPool(length);

			// Each root gets its own FutureTask built from the XML, its root name, its obj entry
			// and 1. The tasks run in parallel while this thread parses the header bean below.
			for (int i = 0; i < length; i++) {
				FutureTask<ArrayList<T>> ft = new FutureTask<ArrayList<T>>(
						new GetList<T>(xml, root[i], obj[i], 1));
				list.add(ft);
				exec.submit(ft);
			}
			// The top-level customer info is parsed here on the calling thread while the list
			// tasks are still running.
			MyCustomerInfo bean = XmlParserManager.getBean(xml, MyCustomerInfo.class);
			// get() blocks in the order the tasks were submitted. If one root's task fails, its
			// exception is printed and that root is left out of the map, while the other roots are
			// still kept. A root name given twice keeps only the later list.
			for (int i = 0; i < length; i++) {
				try {
					FutureTask<ArrayList<T>> tempFt = list.get(i);
					map.put(root[i], tempFt.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lbr.setMyCusomter(bean);
			lbr.setMap(map);
			// shutdown runs only after every get has returned or thrown, so no task is cut off.
			exec.shutdown();
			return lbr;
		}
		return null;
	}
	/**
	 * 获得数量和列表
	 * @return
	 * 数量和列表
	 * @throws Exception
	 */

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> ListBeanResult<T> getTByPullXml(String messageName,Map<String, String> pairs, String[] root, Object[] obj)
			throws Exception {
		// Same flow as getCustomerPullXml, except the header is parsed as a ListBean and stored
		// through setBean instead of setMyCusomter.
		NetManager nm = new NetManager();
		HashMap<String, ArrayList<T>> map = new HashMap<String, ArrayList<T>>();
		InputStream is = nm.HandlerRequest_XF(messageName, pairs);
		String xml = StringUtils.getStringByStream(is);
		if (xml != null) {
			int length = root.length;

			ListBeanResult lbr =  new ListBeanResult();
			List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
			ExecutorService exec = Executors.newFixedThreadPool(length);

			for (int i = 0; i < length; i++) {
				FutureTask<ArrayList<T>> ft = new FutureTask<ArrayList<T>>(
						new GetList<T>(xml, root[i], obj[i], 1));
				list.add(ft);
				exec.submit(ft);
			}
			ListBean bean = XmlParserManager.getBean(xml, ListBean.class);
			for (int i = 0; i < length; i++) {
				try {
					FutureTask<ArrayList<T>> tempFt = list.get(i);
					map.put(root[i], tempFt.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lbr.setBean(bean);
			lbr.setMap(map);
			exec.shutdown();
			return lbr;
		}
		return null;
	}
	/**
	 * 获取客户详细数据表
	 * @return
	 * 客户详细数据和列表
	 * @throws Exception
	 */

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> ListBeanCustomerDetailResult<T> getTByPullXmlCustomerDetail(String messageName,Map<String, String> pairs, String[] root, Object[] obj)
			throws Exception {
		// Same flow again, with the header parsed as ListBeanCustomerDetail and the lists stored
		// in the detail result type.
		NetManager nm = new NetManager();
		HashMap<String, ArrayList<T>> mapcd = new HashMap<String, ArrayList<T>>();
		InputStream is = nm.HandlerRequest_XF(messageName, pairs);
		String xml = StringUtils.getStringByStream(is);
		if (xml != null) {
			int length = root.length;

			ListBeanCustomerDetailResult lbcdr =  new ListBeanCustomerDetailResult();
			List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
			ExecutorService exec = Executors.newFixedThreadPool(length);

			for (int i = 0; i < length; i++) {
				FutureTask<ArrayList<T>> ft = new FutureTask<ArrayList<T>>(
						new GetList<T>(xml, root[i], obj[i], 1));
				list.add(ft);
				exec.submit(ft);
			}
			ListBeanCustomerDetail beancd = XmlParserManager.getBean(xml, ListBeanCustomerDetail.class);
			for (int i = 0; i < length; i++) {
				try {
					FutureTask<ArrayList<T>> tempFt = list.get(i);
					mapcd.put(root[i], tempFt.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lbcdr.setBean(beancd);
			lbcdr.setMap(mapcd);
			exec.shutdown();
			return lbcdr;
		}
		return null;
	}
	/**
	 * 将服务器端的复杂list转换成bean
	 * @param pairs 参数
	 * @param nodeMap 节点映射
	 * @param classMap 节点对应的类
	 * @param c bean类
	 * @return
	 * @throws Exception
	 */
	public static <T> T getComplexListByPullXml(String messageName, Map<String, String> pairs
									,Map<String, String> nodeMap,Map<String, Class> classMap
									, Class<T> c) throws Exception {
		// nodeMap and classMap are passed unchanged to getComplexListXml together with the target
		// class c, which builds the nested bean from them.
		NetManager nm = null;
		try {
	         nm = new NetManager();
	         String xml = getString(messageName, pairs);
	         if(xml == null) return null;
	         return XmlParserManager.getComplexListXml(c,xml, nodeMap, classMap);

		} finally {
			if (nm != null) {
				nm.close();
			}
		}

	}

	/**
	 * QueryResult variant on the plain HandlerRequest path; the overload below differs only in
	 * sending the message name.
	 */
	public static <T> QueryResult<T> getQueryResultByPullXml(Map<String, String> pairs, String root, Class<T> c) throws Exception {
		NetManager nm = null;
		try {
	         nm = new NetManager();
	         String xml = getString(pairs);
	         if(xml == null) return null;
	         return XmlParserManager.getQueryResult(xml, root, c);
		} finally {
			if (nm != null) {
				nm.close();
			}
		}
	}
	public static <T> QueryResult<T> getQueryResultByPullXml(String messageName, Map<String, String> pairs, String root, Class<T> c) throws Exception {
		NetManager nm = null;
		try {
	         nm = new NetManager();
	         String xml = getString(messageName, pairs);
	         if(xml == null) return null;
	         return XmlParserManager.getQueryResult(xml, root, c);
		} finally {
			if (nm != null) {
				nm.close();
			}
		}
	}
	/**
	 * The next three methods repeat the same fetch, null check and close pattern; they differ only
	 * in which XmlParserManager method builds the result wrapper.
	 */
	public static <T> MyCustomerInfo<T> getMyCustomerInfoResultByPullXml(String messageName, Map<String, String> pairs, String root, Class<T> c) throws Exception {
		NetManager nm = null;
		try {
	         nm = new NetManager();
	         String xml = getString(messageName, pairs);
	         if(xml == null) return null;
	         return XmlParserManager.getMyCustomerInfoResult(xml, root, c);
		} finally {
			if (nm != null) {
				nm.close();
			}
		}
	}
	public static <T> QueryScoreResult<T> getQueryScoreResultByPullXml(String messageName, Map<String, String> pairs, String root, Class<T> c) throws Exception {
		NetManager nm = null;
		try {
	         nm = new NetManager();
	         String xml = getString(messageName, pairs);
	         if(xml == null) return null;
	         return XmlParserManager.getQueryScoreResult(xml, root, c);
		} finally {
			if (nm != null) {
				nm.close();
			}
		}
	}
	public static <T> QueryNoMsgResult<T> getQueryNoMsgResultByPullXml(String messageName, Map<String, String> pairs, String root, Class<T> c) throws Exception {
		NetManager nm = null;
		try {
	         nm = new NetManager();
	         String xml = getString(messageName, pairs);
	         if(xml == null) return null;
	         return XmlParserManager.getQueryNoMsgResult(xml, root, c);
		} finally {
			if (nm != null) {
				nm.close();
			}
		}
	}
	/**
	 * 获得列表
	 * @return
	 * 各根节点对应的列表
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> HashMap<String, ArrayList<T>> getTByPullXml(Map<String, String> pairs, String[] root, Object[] obj)
			throws Exception {
		// Map-only variant: it uses the plain HandlerRequest path, parses no header bean and
		// returns the root-keyed map directly, or null when there is no reply.
		NetManager nm = new NetManager();
		HashMap<String, ArrayList<T>> map = new HashMap<String, ArrayList<T>>();

		String xml = nm.getContentByString(nm.HandlerRequest(pairs));

		if (xml != null) {
			int length = root.length;

			List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
			ExecutorService exec = Executors.newFixedThreadPool(length);

			for (int i = 0; i < length; i++) {
				FutureTask<ArrayList<T>> ft = new FutureTask<ArrayList<T>>(
						new GetList<T>(xml, root[i], obj[i], 1));
				list.add(ft);
				exec.submit(ft);
			}

			for (int i = 0; i < length; i++) {
				try {
					FutureTask<ArrayList<T>> tempFt = list.get(i);
					map.put(root[i], tempFt.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			exec.shutdown();
			return map;
		}
		return null;
	}

	/**
	 * 发送带图片的参数
	 * 返回发送结果
	 * */
	public static String uploadFile(String picPath, boolean isPicOfHead) {
			// Returns the cleaned reply text, or null if any step throws.
			String result=null;
			OutputStream os=null;

			ShareUtils shareUtils=new ShareUtils(MyApplication.getSelf());
			shareUtils.getBooleanForShare("testUrl", "isShareTest");
			// This overload always posts to this one endpoint and adds no parameters as headers or
			// query text.
			String url="https://pay.example/xfappjk/267.aspx";

			UtilsLog.e("url",url);
			try {

				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				// Only a 15-second read timeout is set; connecting uses the platform default.
				conn.setReadTimeout(15000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");

				conn.setRequestProperty("Connection", "Keep-Alive");
				// The body written below is the file's raw bytes, with no multipart parts around
				// them.
				conn.setRequestProperty("Content-Type", "multipart/form-data");

				if (picPath != null) {
					os = conn.getOutputStream();
				}
				// The file is copied into the request body in 4096-byte chunks.
				FileInputStream fis=new FileInputStream(picPath);
				byte[] buffer = new byte[4096];
				int length =-1;
				while ((length = fis.read(buffer))!=-1) {
					os.write(buffer,0,length);
				}

				// getInputStream sends the request and waits for the reply. Each line read is
				// appended with the platform line separator.
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));
				StringBuffer strBuffer = new StringBuffer();
				String ste;
				String rn = System.getProperty("line.separator");
				while ((ste = rd.readLine()) != null) {
					strBuffer.append(ste + rn);
				}

				result = strBuffer.toString();
				strBuffer.delete(0, strBuffer.length());
				if(fis!=null){
					fis.close();
				}
				if(rd!=null){
					rd.close();
				}
				if(os!=null){
					os.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				// The non-greedy pattern removes each tag on its own, so "<r>ok</r>" becomes "ok"
				// after trim. The next line turns each literal "%amp" into "&", so "a%ampb"
				// becomes "a&b".
				result = result.replaceAll("<.*?>", "").trim(); // 去除所有尖括号包含的文本
				result = result.replaceAll("[%]amp", "&"); // 处理Amp问题
			}
			return result;
	}

	/*
	 * 带图片的命令解析*/
	public static String uploadFile(Map<String, String> urlParams, String picPath,boolean isPicOfHead) {
		// A null or empty path skips the request entirely and returns null.
		String result = null;
		if(!StringUtils.isNullOrEmpty(picPath)){
			FileInputStream fis = null;
			ShareUtils shareUtils=new ShareUtils(MyApplication.getSelf());
			shareUtils.getBooleanForShare("testUrl", "isShareTest");
			String url="https://pay.example/xfappjk/267.aspx";
			UtilsLog.e("url",url);
			try {
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.setReadTimeout(15000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data");
				// Every parameter goes out as a request header. Non-empty values are URL-encoded
				// first, so "a b" is sent as "a+b"; null and empty values are passed on unchanged.
				for (Map.Entry<String, String> set : urlParams.entrySet()) {
					// 参数值做URL编码后放入请求头
					String v = set.getValue();
					if (!StringUtils.isNullOrEmpty(v)) {
						v = URLEncoder.encode(v, "UTF-8");
					}
					conn.addRequestProperty(set.getKey(), v);
				}
				OutputStream os= conn.getOutputStream();
				// false sends the file bytes unchanged; true decodes the image and sends a
				// re-encoded JPEG instead.
				if(!isPicOfHead){
					fis = new FileInputStream(picPath);
					byte[] buffer = new byte[4096];
					int length =-1;
					while ((length = fis.read(buffer))!=-1) {
						os.write(buffer,0,length);
					}
				}else{
					// 此时boolean值为true 先进行图片路径到bitmap的转化
					Bitmap bitmap;
					BitmapFactory.Options opts = new BitmapFactory.Options();
	                File file = new File(picPath);
	                // The sample size is chosen by file size: under 524288 bytes gives 1, under
	                // 1048576 gives 2, under 2097152 gives 3, and anything larger gives 4. For
	                // example, a 1,500,000-byte file gets 3. The decoder rounds a non-power-of-two
	                // value down to a power of two, so 3 acts as 2, which halves each dimension.
	                if(file.length() < 524288){ //524288
	                    opts.inSampleSize = 1;
	                }else if (file.length() < 1048576) {  //1048576
	                    opts.inSampleSize = 2;
	                }else if (file.length() < 2097152) {  //2097152
	                    opts.inSampleSize = 3;
	                }else{
	                	opts.inSampleSize = 4;
	                }
	                // decodeFile returns null for a file it cannot decode. The compress call then
	                // throws, which lands in the catch below with result still null.
	                bitmap = BitmapFactory.decodeFile(picPath,opts);
					// 对bitmap进行压缩，并且把bitmap数组所有字节流写入输出流即os中
					if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)){
						os.flush();
					}
				}
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
				StringBuffer strBuffer = new StringBuffer();
				String ste;
				String rn = System.getProperty("line.separator");
				while ((ste = rd.readLine()) != null) {
					strBuffer.append(ste + rn);
				}
				result = strBuffer.toString();
				strBuffer.delete(0, strBuffer.length());
				if(fis!=null){
					fis.close();
				}
				if(rd!=null){
					rd.close();
				}
				if(os!=null){
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				UtilsLog.e(TAGS, "图片上传出现异常=" + e.toString());
			}
		}

		if (result != null) {
			result = result.replaceAll("<.*?>", "").trim(); // 去除所有尖括号包含的文本
			result = result.replaceAll("[%]amp", "&"); // 处理Amp问题
		}
		return result;
	}
	/**
	 * Each path is uploaded in its own request, and a reply is added only when that request
	 * produced one. So the returned list can be shorter than the input, and its positions need not
	 * match the input paths. A null or empty input returns an empty list.
	 */
	public static ArrayList<String> uploadFiles(Map<String, String> urlParams, ArrayList<String> ErrorPicList,boolean isPicOfHead) {
		String result = null;
		ArrayList<String> list = new ArrayList<String>();
		if(ErrorPicList == null || ErrorPicList.size() == 0)
			return list;
		for(int i=0; i<ErrorPicList.size();i++){
			// result is reset for each file so that a failed upload cannot re-add the previous
			// file's reply.
			result = null;
			String picPath = ErrorPicList.get(i);
			if(!StringUtils.isNullOrEmpty(picPath)){
				File file = new File(picPath);
				long length = file.length();
				// Once any file over 524288 bytes is seen, isPicOfHead becomes true and stays true
				// for every later file, because it is the parameter itself and is never reset.
				if(length > 524288){
					isPicOfHead = true;
				}
			}
			if(!StringUtils.isNullOrEmpty(picPath)){
				FileInputStream fis = null;
				ShareUtils shareUtils=new ShareUtils(MyApplication.getSelf());
				shareUtils.getBooleanForShare("testUrl", "isShareTest");
			String url="https://pay.example/xfappjk/267.aspx";
			UtilsLog.e("url",url);
			try {
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.setReadTimeout(15000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data");
				for (Map.Entry<String, String> set : urlParams.entrySet()) {
					// 参数值做URL编码后放入请求头
					String v = set.getValue();
					if (!StringUtils.isNullOrEmpty(v)) {
						v = URLEncoder.encode(v, "UTF-8");
					}
					conn.addRequestProperty(set.getKey(), v);
				}
				// From here on, each file follows the same body and reply steps as the single-file
				// upload with parameters.
				OutputStream os= conn.getOutputStream();
				if(!isPicOfHead){
					fis = new FileInputStream(picPath);
					byte[] buffer = new byte[4096];
					int length =-1;
					while ((length = fis.read(buffer))!=-1) {
						os.write(buffer,0,length);
					}
				}else{
					// 此时boolean值为true 先进行图片路径到bitmap的转化
					Bitmap bitmap;
					BitmapFactory.Options opts = new BitmapFactory.Options();
	                File file = new File(picPath);
	                if(file.length() < 524288){ //524288
	                    opts.inSampleSize = 1;
	                }else if (file.length() < 1048576) {  //1048576
	                    opts.inSampleSize = 2;
	                }else if (file.length() < 2097152) {  //2097152
	                    opts.inSampleSize = 3;
	                }else{
	                	opts.inSampleSize = 4;
	                }
	                bitmap = BitmapFactory.decodeFile(picPath,opts);
					// 对bitmap进行压缩，并且把bitmap数组所有字节流写入输出流即os中
					if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)){
						os.flush();
					}
				}
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
				StringBuffer strBuffer = new StringBuffer();
				String ste;
				String rn = System.getProperty("line.separator");
				while ((ste = rd.readLine()) != null) {
					strBuffer.append(ste + rn);
				}
				result = strBuffer.toString();
				strBuffer.delete(0, strBuffer.length());
				if(fis!=null){
					fis.close();
				}
				if(rd!=null){
					rd.close();
				}
				if(os!=null){
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result != null) {
				result = result.replaceAll("<.*?>", "").trim(); // 去除所有尖括号包含的文本
				result = result.replaceAll("[%]amp", "&");	// 处理Amp问题
				list.add(result);		// 只添加上传成功的
			}
			}
		}
		return list;
	}


	/**
	 * 带图片的命令解析,只处理上传的图片
	 *
	 * @param filePaths
	 *            Map<String,String> K是图片名称 value是全路径
	 *
	 * */
	public static ArrayList<String> uploadImage(Map<String, String> urlParams, Map<String, String> filePaths, boolean isPicOfHead,int needUpLoadImgNum) {
		// Each entry of filePaths (key is the file name, value is the full path) becomes its own
		// multipart request. Entries with an empty path are skipped, and an empty map returns an
		// empty list.
		String lineEnd = System.getProperty("line.separator");
		String twoHyphens = "--";
		String boundary = "WebKitFormBoundaryFzvv0sy3D4H08eWX";
		String result = null;
		ArrayList<String> list = new ArrayList<String>();
			for (Map.Entry<String, String> m : filePaths.entrySet()) {
			result = null;
			if(!StringUtils.isNullOrEmpty(m.getValue())){

				NetManager nm = new NetManager();
				ShareUtils shareUtils = new ShareUtils(MyApplication.getSelf());
				// The stored preference flag chooses between the test host and the production
				// host. The parameters are appended to the URL by buildUrl_XF and are also sent as
				// headers below.
				boolean test = shareUtils.getBooleanForShare("testUrl","isShareTest");
				new StringBuilder("https://api.example/81.aspx").append(nm.buildUrl_XF(urlParams)).toString();

				String url = test ? new StringBuilder("https://api-test.example/81.aspx").append(nm.buildUrl_XF(urlParams)).toString()
						: new StringBuilder("https://api.example/81.aspx").append(nm.buildUrl_XF(urlParams)).toString();
				
				UtilsLog.e("url", url);
				try {
					URL u = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					conn.setReadTimeout(15000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					// The declared boundary is "--" + "--" + boundary, which is "----WebKit…".
					// Each delimiter line in the body adds one more "--", giving "------WebKit…",
					// and the closing line adds a trailing "--". This matches the multipart rule
					// that a delimiter line is "--" followed by the declared boundary.
					conn.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=" + twoHyphens + twoHyphens
										+ boundary);
					// 设置常用参数
					for (Map.Entry<String, String> set : urlParams.entrySet()) {
						String v = set.getValue();
						if (!StringUtils.isNullOrEmpty(v)) {
							v = URLEncoder.encode(v, "UTF-8");
						}
						conn.addRequestProperty(set.getKey(), v);
					}
					DataOutputStream os = new DataOutputStream(conn.getOutputStream());
					StringBuilder split = new StringBuilder();
					split.append(twoHyphens + twoHyphens + twoHyphens + boundary
								+ lineEnd);
					split.append("Content-Disposition: form-data; name=\"city\""
								+ lineEnd);
					split.append(lineEnd);
					// The city value is URL-encoded. If "city" is missing, encode throws on null,
					// which ends this upload without adding a reply.
					String c = URLEncoder.encode(urlParams.get("city"), "UTF-8");
					split.append(c + lineEnd);
					split.append(twoHyphens + twoHyphens + twoHyphens + boundary
								+ lineEnd);
					
					split.append("Content-Disposition: form-data; name=\"userid\""+ lineEnd);
					split.append(lineEnd);
					// userid is written without encoding; a missing entry is written as the text
					// "null".
					split.append(urlParams.get("userid") + lineEnd);
					split.append(twoHyphens + twoHyphens + twoHyphens + boundary+ lineEnd);
					
					// The map key becomes the uploaded file name, and the raw file bytes follow
					// right after the blank line.
					split.append("Content-Disposition: form-data; name=\"temp_file\"; filename=\""+ m.getKey() + "\"" + lineEnd);
					split.append("Content-Type: image/jpeg" + lineEnd);
					split.append(lineEnd);
					os.writeBytes(split.toString());
					
				FileInputStream fis = new FileInputStream(m.getValue());
				
				byte[] buffer2 = new byte[4096];
				int length = -1;
				while ((length = fis.read(buffer2)) != -1) {
					os.write(buffer2, 0, length);
				}

				StringBuilder split1 = new StringBuilder();
				split1.append(lineEnd);
				// The closing delimiter ends with "--" so the server knows no more parts follow.
				split1.append(twoHyphens + twoHyphens + twoHyphens + boundary
							+ twoHyphens + lineEnd);
				os.writeBytes(split1.toString());

				BufferedReader rd = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"));

				StringBuffer strBuffer = new StringBuffer();
				String se;
				String rn = System.getProperty("line.separator");
				while ((se = rd.readLine()) != null) {
					strBuffer.append(se + rn);
					}
					
				result = strBuffer.toString();
				strBuffer.delete(0, strBuffer.length());

				if (fis != null) {
						fis.close();
					}
					if (rd != null) {
						rd.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result != null) {
					// Unlike the other uploads, tags are not stripped here; only "%amp" is turned
					// into "&" before the reply is kept.
					result = result.replaceAll("[%]amp", "&");	// 处理Amp问题
					list.add(result);		// 只添加上传成功的
					}
				}
			}
		return list;
	}

}
