package stubserver;

import java.util.Map;

/**
 * XML 答复:<?xml ...?><root>元素...</root>。应用按元素名把值放进实体字段,列表在各自的根元素下。
 * 例:Xml.root().add("result", "100").add("message", "成功").end()
 */
public class Xml {

	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");

	public static Xml root() {
		return new Xml();
	}

	/** 一个元素,值为 null 时写空元素 */
	public Xml add(String name, Object value) {
		sb.append('<').append(name).append('>');
		if (value != null) {
			sb.append(escape(String.valueOf(value)));
		}
		sb.append("</").append(name).append('>');
		return this;
	}

	/** 记录的每个字段各成一个元素 */
	public Xml addAll(Map<String, String> record) {
		for (Map.Entry<String, String> e : record.entrySet()) {
			add(e.getKey(), e.getValue());
		}
		return this;
	}

	/** 一个列表项:<name>字段元素...</name> */
	public Xml item(String name, Map<String, String> record) {
		sb.append('<').append(name).append('>');
		addAll(record);
		sb.append("</").append(name).append('>');
		return this;
	}

	public String end() {
		return sb.toString() + "</root>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
