package stubserver;

import java.util.Map;

/**
 * 一个接口的处理:请求参数(查询串、表单体、上传文件的地址)-> XML 答复。
 * 返回 null 时服务器答 404(应用把它当作网络失败)。
 */
public interface Handler {
	String handle(Map<String, String> p) throws Exception;
}
