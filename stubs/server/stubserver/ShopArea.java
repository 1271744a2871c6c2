package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 楼盘与店铺区:在售项目(329 列表、330 详情、331 楼盘动态、333 区域)。
 * 表 onsales(在售项目,字段同 OnsaleInfo/OnSaleDetails)、onsalenews(楼盘动态:newcode、activecontent、lastupdatetime)、
 * userprojects(经纪人绑定的楼盘:userid、newcode、projname)。
 */
public class ShopArea {

	/** 在售项目列表的类型筛选按位置发来,位置 0 为不限 */
	private static final String[] TYPES = { "", "刚需住宅", "改善住宅", "公寓", "写字楼/商铺", "旅游地产" };

	private State state;

	public void register(Server s) {
		state = s.state;
		s.on("329.aspx", this::onsaleList);
		s.on("330.aspx", this::onsaleDetail);
		s.on("331.aspx", this::onsaleNews);
		s.on("333.aspx", this::dists);
	}

	/** 经纪人是否绑定了这个楼盘 */
	private boolean bound(String userid, String newcode) {
		for (Map<String, String> r : state.table("userprojects")) {
			if (r.get("userid").equals(userid) && r.get("newcode").equals(newcode)) {
				return true;
			}
		}
		return false;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	/** 分页:pageindex 从 1 起 */
	private static <T> List<T> page(List<T> all, String pageindex, String pagecount) {
		int size = Math.max(1, toInt(pagecount, 20));
		int from = (Math.max(1, toInt(pageindex, 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	/**
	 * 329 在售项目:City、Dist(区域名)、PropertyType(类型位置)、ProjName(名称包含)、AdviserId(标出 mybind);
	 * Sort 1 价格高到低、2 低到高、3 发布时间正序、4 倒序;地图另带 mybind(1 我的项目、2 其他项目,此时不排序)。
	 * 答复 outcode 100,条目 mallprojinfo。
	 */
	String onsaleList(Map<String, String> p) {
		String type = TYPES[Math.min(TYPES.length - 1, Math.max(0, toInt(p.get("PropertyType"), 0)))];
		String mine = p.get("mybind");
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : state.table("onsales")) {
			boolean my = bound(p.get("AdviserId"), r.get("newcode"));
			if ((!empty(p.get("City")) && !p.get("City").equals(r.get("city")))
					|| (!empty(p.get("Dist")) && !p.get("Dist").equals(r.get("dist")))
					|| (!empty(type) && !type.equals(r.get("propertytype")))
					|| (!empty(p.get("ProjName")) && !r.get("projname").contains(p.get("ProjName").trim()))
					|| ("1".equals(mine) && !my) || ("2".equals(mine) && my)) {
				continue;
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			for (String f : new String[] { "mid", "projname", "picture", "discountbtime", "discountetime", "roominfo",
					"coord_x", "coord_y", "averageprice", "dist", "propertytype", "newcode" }) {
				item.put(f, r.get(f));
			}
			item.put("mybind", my ? "1" : "0");
			hits.add(item);
		}
		final int sort = mine == null ? toInt(p.get("Sort"), 0) : 0;
		if (sort > 0) {
			Collections.sort(hits, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					int c = sort <= 2 ? Double.compare(toDouble(a.get("averageprice")), toDouble(b.get("averageprice")))
							: a.get("discountbtime").compareTo(b.get("discountbtime"));
					return sort == 1 || sort == 4 ? -c : c;
				}
			});
		}
		Xml x = Xml.root().add("outcode", "100").add("outmessage", "成功").add("count", hits.size());
		for (Map<String, String> r : page(hits, p.get("pageindex"), p.get("pagecount"))) {
			x.item("mallprojinfo", r);
		}
		return x.end();
	}

	/** 一个楼盘的动态,新的在前 */
	private List<Map<String, String>> news(String newcode) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : state.table("onsalenews")) {
			if (r.get("newcode").equals(newcode)) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("lastupdatetime").compareTo(a.get("lastupdatetime"));
			}
		});
		return list;
	}

	/**
	 * 330 在售项目详情(id 即 mid):项目字段,countdown 为到优惠结束还剩的天数,activecontent/lastupdatetime 取最新一条动态。
	 */
	String onsaleDetail(Map<String, String> p) throws Exception {
		Map<String, String> r = state.find("onsales", "mid", p.get("id"));
		if (r == null) {
			return Xml.root().add("outcode", "000").add("outmessage", "该项目不存在").end();
		}
		Xml x = Xml.root().add("outcode", "100").add("outmessage", "成功").add("id", r.get("mid"));
		for (String f : new String[] { "projname", "newcode", "dist", "address", "propertytype", "favourableinfo",
				"subsidizeinfo", "sure", "staypeople", "remarks" }) {
			x.add(f, r.get(f));
		}
		x.add("pictrue", r.get("picture"));
		Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.get("discountetime"));
		x.add("countdown", Math.max(0, (end.getTime() - System.currentTimeMillis()) / 86400000L));
		List<Map<String, String>> news = news(r.get("newcode"));
		if (!news.isEmpty()) {
			x.add("activecontent", news.get(0).get("activecontent"));
			x.add("lastupdatetime", news.get(0).get("lastupdatetime"));
		}
		return x.end();
	}

	/** 331 楼盘动态(newcode):条目 loupandongtai */
	String onsaleNews(Map<String, String> p) {
		Xml x = Xml.root().add("outcode", "100").add("outmessage", "成功");
		for (Map<String, String> r : news(p.get("newcode"))) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("activecontent", r.get("activecontent"));
			item.put("lastupdatetime", r.get("lastupdatetime"));
			x.item("loupandongtai", item);
		}
		return x.end();
	}

	/** 333 城市(city)里有在售项目的区域:条目 one,字段 title */
	String dists(Map<String, String> p) {
		Set<String> names = new LinkedHashSet<String>();
		for (Map<String, String> r : state.table("onsales")) {
			if (r.get("city").equals(p.get("city"))) {
				names.add(r.get("dist"));
			}
		}
		Xml x = Xml.root().add("result", "100");
		for (String n : names) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("title", n);
			x.item("one", item);
		}
		return x.end();
	}
}
