/*
 * Parses the whole XML string with XmlPullParser into a small Node tree, then fills entities by
 * reflection. Leaf element names are matched to fields, and the element text is converted to the
 * field's type. Every public method first builds the tree with parse, which gives null for null,
 * malformed or unclosed input. List methods collect item elements with Node.find and fill one new
 * instance per item. Result methods fill the wrapper's own fields while skipping the item
 * elements. Fields are looked up on the class and its superclasses, whatever their visibility.
 */
package solrinor.app.xfb.manager;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryLaoKeResult;
import solrinor.app.xfb.entity.QueryNoMsgResult;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 服务端 xml 解析成实体:元素名对应实体的字段名,元素文本即字段值。
 * <ul>
 * <li>只有不含子元素的元素给字段赋值;同名元素出现多次时,层次最浅的(同层取最先出现的)生效。</li>
 * <li>列表:每个名为 root 的元素是一个条目,条目里的元素给条目实体赋值。例如
 * &lt;root&gt;&lt;result&gt;100&lt;/result&gt;&lt;one&gt;&lt;name&gt;a&lt;/name&gt;&lt;/one&gt;&lt;one&gt;...&lt;/one&gt;&lt;/root&gt;
 * 以 root = "one" 解析出两个条目。</li>
 * <li>QueryResult 等结果:条目放进 list,条目以外的元素给结果的字段赋值。</li>
 * </ul>
 * 字段可为 String、CharSequence、int、long、float、double、boolean(及其包装类),其他类型不赋值。
 * xml 为 null 或格式错误时返回 null。
 */
public class XmlParserManager {

	private static final String TAG = "XmlParserManager";

	/**
	 * 整个文档解析成一个实体
	 */
	public static <T> T getBean(String xml, Class<T> clazz) {
		Node doc = parse(xml);
		if (doc == null) {
			return null;
		}
		// newInstance needs a no-argument constructor it can reach; without one it logs the error
		// and returns null.
		T bean = newInstance(clazz);
		if (bean != null) {
			fill(bean, doc, null);
		}
		return bean;
	}

	/**
	 * 第一个名为 root 的元素解析成实体,没有时返回 null
	 */
	public static <T> T getBean(String xml, String root, Class<T> clazz) {
		Node doc = parse(xml);
		if (doc == null) {
			return null;
		}
		List<Node> items = new ArrayList<Node>();
		// Only the first match is used, taken depth-first in document order.
		doc.find(root, items);
		if (items.isEmpty()) {
			return null;
		}
		T bean = newInstance(clazz);
		if (bean != null) {
			fill(bean, items.get(0), null);
		}
		return bean;
	}

	/**
	 * 每个名为 root 的元素解析成一个实体
	 */
	public static <T> ArrayList<T> getBeanList(String xml, String root, Class<T> clazz) {
		Node doc = parse(xml);
		if (doc == null) {
			return null;
		}
		// After a successful parse the result is never null: with no matching element the list is
		// empty.
		return getList(doc, root, clazz);
	}

	/**
	 * 查询结果:root 元素为列表条目,其余元素为结果字段
	 */
	public static <T> QueryResult<T> getQueryResult(String xml, String root, Class<T> clazz) {
		Node doc = parse(xml);
		if (doc == null) {
			return null;
		}
		QueryResult<T> result = new QueryResult<T>();
		// Skipping root keeps item fields out of the result. For example, a <result> inside each
		// <one> cannot overwrite the top-level <result>.
		fill(result, doc, singleSet(root));
		result.setList(getList(doc, root, clazz));
		return result;
	}

	/**
	 * 打分组/积分等结果:root 元素为列表条目,其余元素为结果字段
	 */
	public static <T> QueryScoreResult<T> getQueryScoreResult(String xml, String root, Class<T> clazz) {
		Node doc = parse(xml);
		if (doc == null) {
			return null;
		}
		QueryScoreResult<T> result = new QueryScoreResult<T>();
		fill(result, doc, singleSet(root));
		result.setList(getList(doc, root, clazz));
		return result;
	}

	/**
	 * 通知通告结果:root 元素为列表条目,其余元素为结果字段
	 */
	public static <T> QueryNoMsgResult<T> getQueryNoMsgResult(String xml, String root, Class<T> clazz) {
		Node doc = parse(xml);
		if (doc == null) {
			return null;
		}
		QueryNoMsgResult<T> result = new QueryNoMsgResult<T>();
		fill(result, doc, singleSet(root));
		result.setList(getList(doc, root, clazz));
		return result;
	}

	/**
	 * 老客结果:root 元素为列表条目,其余元素为结果字段
	 */
	public static <T> QueryLaoKeResult<T> getQueryLaoKeResult(String xml, String root, Class<T> clazz) {
		Node doc = parse(xml);
		if (doc == null) {
			return null;
		}
		QueryLaoKeResult<T> result = new QueryLaoKeResult<T>();
		fill(result, doc, singleSet(root));
		result.setList(getList(doc, root, clazz));
		return result;
	}

	/**
	 * 我的客户结果:root 元素为列表条目,其余元素为客户字段
	 */
	public static <T> MyCustomerInfo<T> getMyCustomerInfoResult(String xml, String root, Class<T> clazz) {
		Node doc = parse(xml);
		if (doc == null) {
			return null;
		}
		MyCustomerInfo<T> result = new MyCustomerInfo<T>();
		fill(result, doc, singleSet(root));
		result.setList(getList(doc, root, clazz));
		return result;
	}

	/**
	 * 复杂列表:实体 clazz 带多个列表字段。
	 * @param nodeMap 列表字段名 → 条目元素名
	 * @param classMap 列表字段名 → 条目实体类
	 * 条目元素以外的元素给 clazz 的其他字段赋值。
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> T getComplexListXml(Class<T> clazz, String xml, Map<String, String> nodeMap,
			Map<String, Class> classMap) {
		Node doc = parse(xml);
		if (doc == null) {
			return null;
		}
		T bean = newInstance(clazz);
		if (bean == null) {
			return null;
		}
		// All item element names are skipped together, so the items of one list cannot set fields
		// on the outer bean.
		Set<String> itemNames = new HashSet<String>(nodeMap.values());
		fill(bean, doc, itemNames);
		for (Map.Entry<String, String> entry : nodeMap.entrySet()) {
			Class itemClass = classMap.get(entry.getKey());
			// The list field must accept an ArrayList. Otherwise field.set throws, the error is
			// logged, and the field keeps whatever the constructor gave it.
			Field field = findField(clazz, entry.getKey());
			if (itemClass == null || field == null) {
				continue;
			}
			try {
				field.set(bean, getList(doc, entry.getValue(), itemClass));
			} catch (Exception e) {
				UtilsLog.e(TAG, "complex list " + entry.getKey() + ": " + e);
			}
		}
		return bean;
	}

	/* ---------------- 内部实现 ---------------- */

	/** 解析后的元素 */
	private static class Node {
		String name;
		/**
		 * Joins every text event directly inside this element, including the whitespace between
		 * child tags; fill trims the result.
		 */
		StringBuilder text = new StringBuilder();
		List<Node> children = new ArrayList<Node>();

		/** 收集名为 name 的元素(不进入已命中元素的内部) */
		void find(String name, List<Node> out) {
			for (Node child : children) {
				if (child.name.equals(name)) {
					out.add(child);
				} else {
					child.find(name, out);
				}
			}
		}
	}

	private static Node parse(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			String text = xml.trim();
			// The text is trimmed and a leading byte order mark removed first, so nothing comes
			// before the XML declaration or the root element.
			if (text.startsWith("\uFEFF")) {
				text = text.substring(1);
			}
			parser.setInput(new StringReader(text));
			Node doc = new Node();
			doc.name = "";
			// Stack of open elements. Its bottom is the document node, so text outside any element
			// goes to doc.
			List<Node> stack = new ArrayList<Node>();
			stack.add(doc);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				Node top = stack.get(stack.size() - 1);
				if (event == XmlPullParser.START_TAG) {
					Node node = new Node();
					node.name = parser.getName();
					top.children.add(node);
					stack.add(node);
				} else if (event == XmlPullParser.END_TAG) {
					// END_TAG pops the element it closes. In a well-formed document every end
					// matches a start, so doc is never popped.
					stack.remove(stack.size() - 1);
				} else if (event == XmlPullParser.TEXT) {
					top.text.append(parser.getText());
				}
				event = parser.next();
			}
			if (stack.size() != 1) {
				// 元素没有闭合:返回不完整
				UtilsLog.e(TAG, "xml 不完整");
				return null;
			}
			return doc;
		} catch (Exception e) {
			UtilsLog.e(TAG, "xml 解析失败: " + e);
			return null;
		}
	}

	private static <T> ArrayList<T> getList(Node doc, String root, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		List<Node> items = new ArrayList<Node>();
		doc.find(root, items);
		for (Node item : items) {
			T bean = newInstance(clazz);
			// A class that cannot be instantiated fails on the first item, so the list comes back
			// empty rather than holding nulls.
			if (bean == null) {
				break;
			}
			fill(bean, item, null);
			list.add(bean);
		}
		return list;
	}

	/**
	 * 用 node 下的叶子元素给 bean 赋值,skip 中的元素(列表条目)整个跳过
	 */
	private static void fill(Object bean, Node node, Set<String> skip) {
		// setDepth records, for each element name, the shallowest depth at which a field was set.
		// It is shared by the whole recursive walk, so duplicates anywhere in the subtree are
		// compared with each other.
		Map<String, Integer> setDepth = new HashMap<String, Integer>();
		fill(bean, node, skip, 0, setDepth);
	}

	private static void fill(Object bean, Node node, Set<String> skip, int depth,
			Map<String, Integer> setDepth) {
		for (Node child : node.children) {
			if (skip != null && skip.contains(child.name)) {
				continue;
			}
			// Elements with children never set a field themselves, even when they also hold text.
			if (child.children.isEmpty()) {
				Integer old = setDepth.get(child.name);
				// Only a strictly shallower element replaces an earlier value. For example, with
				// <a><name>x</name></a><name>y</name>, name is set to x at depth 1, then y at
				// depth 0 replaces it. A later <name> at the same depth as the first is ignored.
				if (old == null || depth < old) {
					// The depth is recorded only when the field was really set, so if a value
					// fails to convert, a later element of the same name can still set the field.
					if (setField(bean, child.name, child.text.toString().trim())) {
						setDepth.put(child.name, depth);
					}
				}
			} else {
				fill(bean, child, skip, depth + 1, setDepth);
			}
		}
	}

	private static boolean setField(Object bean, String name, String value) {
		Field field = findField(bean.getClass(), name);
		if (field == null) {
			return false;
		}
		Class<?> type = field.getType();
		try {
			if (type == String.class || type == CharSequence.class) {
				field.set(bean, value);
			} else if (type == int.class || type == Integer.class) {
				field.set(bean, Integer.valueOf(value));
			} else if (type == long.class || type == Long.class) {
				field.set(bean, Long.valueOf(value));
			} else if (type == double.class || type == Double.class) {
				field.set(bean, Double.valueOf(value));
			} else if (type == float.class || type == Float.class) {
				field.set(bean, Float.valueOf(value));
			} else if (type == boolean.class || type == Boolean.class) {
				// Only "1" or "true" in any case gives true; every other text, such as "yes" or
				// "0", gives false.
				field.set(bean, Boolean.valueOf("1".equals(value) || "true".equalsIgnoreCase(value)));
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			// 数字格式不对时不赋值
			return false;
		}
	}

	private static Field findField(Class<?> clazz, String name) {
		// The walk goes from clazz up through its superclasses, so a subclass field hides a field
		// of the same name higher up.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				int mod = field.getModifiers();
				// A static or final field with this name ends the search with null; superclasses
				// are not searched after it.
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					return null;
				}
				// Makes private and protected fields writable as well.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			UtilsLog.e(TAG, "无法创建 " + clazz + ": " + e);
			return null;
		}
	}

	private static Set<String> singleSet(String name) {
		Set<String> set = new HashSet<String>();
		set.add(name);
		return set;
	}
}
