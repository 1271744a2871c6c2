package stubserver;

import java.util.Map;

/**
 * 上传区:267 上传文件。请求体就是文件,服务器已把它存好,地址在参数 file 里;
 * 答复 <url>地址</url>(应用去掉标签后得到地址)。没有文件时答 404。
 */
public class UploadArea {

	public void register(Server s) {
		s.on("267.aspx", this::upload);
	}

	String upload(Map<String, String> p) {
		String url = p.get(Server.FILE_PARAM);
		return url == null ? null : Xml.root().add("url", url).end();
	}
}
