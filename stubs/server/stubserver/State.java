package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务器的内存状态,启动时从数据文件(stubs/server-data.xml)读入。
 * 数据文件的根下每个分组元素(cities、projects、banks、accounts…)是一张表,
 * 分组里每个子元素是一条记录,记录的属性就是字段(字段名和应用实体的字段同名)。
 * 各区读写这些表:一个界面保存的,另一个界面列出来。上传的文件也放在这里。
 * HTTP 和长连接两个线程读写前都先在本对象上同步(synchronized (state));table 和 find 也在本对象上同步,
 * 测试在服务器处理请求时读表,不会撞上正在进行的增删。
 */
public class State {

	/** 默认数据文件,相对于工程根目录 */
	public static final String DATA_FILE = "stubs/server-data.xml";

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final List<byte[]> files = new ArrayList<byte[]>();

	public State(File data) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
		for (Node group = root.getFirstChild(); group != null; group = group.getNextSibling()) {
			if (group.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			List<Map<String, String>> rows = table(group.getNodeName());
			NodeList items = group.getChildNodes();
			for (int i = 0; i < items.getLength(); i++) {
				if (items.item(i).getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				NamedNodeMap attrs = items.item(i).getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					row.put(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
				}
				rows.add(row);
			}
		}
	}

	/** 一张表(没有时建一张空表),可以直接增删 */
	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** 表里 field 等于 value 的第一条记录,没有时为 null */
	public synchronized Map<String, String> find(String table, String field, String value) {
		if (value == null) {
			return null;
		}
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(field))) {
				return row;
			}
		}
		return null;
	}

	/** 保存一个上传的文件,返回它的编号 */
	public int putFile(byte[] data) {
		files.add(data);
		return files.size() - 1;
	}

	/** 编号对应的文件,没有时为 null */
	public byte[] file(int id) {
		return id >= 0 && id < files.size() ? files.get(id) : null;
	}
}
