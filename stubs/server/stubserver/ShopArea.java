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
 * 店铺:50 绑定的楼盘、235 店铺概况、328 保存基本信息、410 分享加分、237/238/240 店铺动态、236 店铺评价。
 * 表 shops(userid、saledhouse、experience、evaluation、kaidian)、shopposts(dtid、userid、newcode、title、content、pics、add_time)、
 * shopreviews(zygwid、username、user_id、content、addtime、is_good、zhenshi、manyi、zhuanye)、
 * 楼盘动态(另一版本的界面,按 messagename):bloglist、addblog、updateblog、delblog;
 * 表 blogs(blogid、userid、newcode、title、new_info、picurls、addtime、updatetime)。
 * 楼盘相册(另一版本的界面):pictype 各类图片数、piclist 一类的图片、81 上传图片并加入相册(messagename addpic)、editpic、delpic;
 * 表 pictypes(pictype、pictype_cn)、pics(picid、userid、newcode、pictype、url、title、picdescribe、room、hall、toilet、kitchen、
 * livingarea、buildingarea、addtime)。
 * 出售房源与店铺公告(另一版本的界面):houselist、houseinfo、addhouse、edithouse、delhouse、licenselist、getnotice、editnotice;
 * 表 houses(taoid、userid、newcode 及 TemplateInfo 的字段、is_template)、licenses(newcode、_id、content 预售证号、insert_time)、
 * shopnotices(userid、newcode、notice、updatetime)。
 * 户型:167 楼盘户型图、168 各居室户型数、138 添加、141 编辑、140 详情、143 上架/下架、142 我的户型(上线/下架)、144 刷新。
 * 表 projectplans(楼盘户型图:newcode、title、room、hall、toilet、kitchen、buildingarea、url)、
 * apartments(店铺户型:hid、userid、newcode、title、room、hall、kitchen、toilet、buildingarea、price_num、url、updatetime、state on/off 等)。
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
		s.on("50.aspx", this::userProjects);
		s.on("235.aspx", this::shop);
		s.on("328.aspx", this::saveShopInfo);
		s.on("410.aspx", this::shareScore);
		s.on("237.aspx", this::posts);
		s.on("240.aspx", this::publishPost);
		s.on("238.aspx", this::post);
		s.on("236.aspx", this::reviews);
		s.on("167.aspx", this::projectPlans);
		s.on("168.aspx", this::planRooms);
		s.on("138.aspx", this::addPlan);
		s.on("141.aspx", this::editPlan);
		s.on("140.aspx", this::plan);
		s.on("143.aspx", this::planOnOff);
		s.on("142.aspx", this::myPlans);
		s.on("144.aspx", this::refreshPlan);
		s.on("bloglist", this::blogs);
		s.on("addblog", this::addBlog);
		s.on("updateblog", this::updateBlog);
		s.on("delblog", this::deleteBlogs);
		s.on("pictype", this::picTypes);
		s.on("piclist", this::pics);
		s.on("81.aspx", this::uploadPic);
		s.on("editpic", this::editPic);
		s.on("delpic", this::deletePic);
		s.on("houselist", this::houses);
		s.on("houseinfo", this::house);
		s.on("addhouse", this::addHouse);
		s.on("edithouse", this::editHouse);
		s.on("delhouse", this::deleteHouses);
		s.on("licenselist", this::licenses);
		s.on("getnotice", this::notice);
		s.on("editnotice", this::saveNotice);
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

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 表里 field 等于 value 的全部记录,按 order 字段倒序(order 为 null 时保持原序) */
	private List<Map<String, String>> rows(String table, String field, String value, final String order) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : state.table(table)) {
			if (value != null && value.equals(r.get(field))) {
				list.add(r);
			}
		}
		if (order != null) {
			Collections.sort(list, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					return String.valueOf(b.get(order)).compareTo(String.valueOf(a.get(order)));
				}
			});
		}
		return list;
	}

	/** 下一个编号:表里 field 的最大值加一 */
	private String nextId(String table, String field, int first) {
		int max = first - 1;
		for (Map<String, String> r : state.table(table)) {
			max = Math.max(max, toInt(r.get(field), 0));
		}
		return String.valueOf(max + 1);
	}

	/** 只取记录的几个字段 */
	private static Map<String, String> pick(Map<String, String> r, String... fields) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		for (String f : fields) {
			item.put(f, r.get(f));
		}
		return item;
	}

	/** 经纪人的店铺记录,没有时建一条(开店时间为今天) */
	private Map<String, String> shopOf(String userid) {
		Map<String, String> shop = state.find("shops", "userid", userid);
		if (shop == null) {
			shop = new LinkedHashMap<String, String>();
			shop.put("userid", userid);
			shop.put("kaidian", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			state.table("shops").add(shop);
		}
		return shop;
	}

	/**
	 * 50 经纪人绑定的楼盘(userid):result 2500,条目 usernewcode;账户认证的楼盘(bindnewcode)is_zygw_house 为 1。
	 */
	String userProjects(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("userid"));
		if (account == null) {
			return Xml.root().add("result", "2501").add("message", "用户不存在").end();
		}
		Xml x = Xml.root().add("result", "2500").add("message", "成功");
		for (Map<String, String> r : rows("userprojects", "userid", p.get("userid"), null)) {
			Map<String, String> item = pick(r, "newcode", "projname");
			boolean approved = r.get("newcode").equals(account.get("bindnewcode"));
			item.put("is_zygw_house", approved ? "1" : "0");
			item.put("is_zygw_house_approve", approved ? "1" : "0");
			x.item("usernewcode", item);
		}
		return x.end();
	}

	/** 好评率、各项平均分 */
	private static String percent(int part, int all) {
		return all == 0 ? "0%" : Math.round(part * 100.0 / all) + "%";
	}

	private static String average(List<Map<String, String>> reviews, String field) {
		if (reviews.isEmpty()) {
			return "0.0";
		}
		double sum = 0;
		for (Map<String, String> r : reviews) {
			sum += toDouble(r.get(field));
		}
		return String.format("%.1f", sum / reviews.size());
	}

	/**
	 * 235 店铺概况(zygwid、newcode):result 12700;经纪人资料、基本信息、楼盘(区域、价格、图片)、
	 * 户型数/动态数/评价数与评分;条目 huxing(上线的户型,最多 3 个)、onedongtai(最新 2 条动态)、one_good(最新一条好评)。
	 */
	String shop(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("zygwid"));
		if (account == null) {
			return Xml.root().add("result", "12702").add("message", "店铺不存在").end();
		}
		String newcode = p.get("newcode");
		Map<String, String> shop = shopOf(account.get("userid"));
		Map<String, String> proj = state.find("onsales", "newcode", newcode);
		Map<String, String> named = state.find("projects", "newcode", newcode);
		List<Map<String, String>> plans = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows("apartments", "userid", account.get("userid"), "updatetime")) {
			if (r.get("newcode").equals(newcode) && "on".equals(r.get("state"))) {
				plans.add(r);
			}
		}
		List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows("shopposts", "userid", account.get("userid"), "add_time")) {
			if (r.get("newcode").equals(newcode)) {
				posts.add(r);
			}
		}
		List<Map<String, String>> reviews = rows("shopreviews", "zygwid", account.get("userid"), "addtime");
		List<Map<String, String>> good = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : reviews) {
			if ("1".equals(r.get("is_good"))) {
				good.add(r);
			}
		}
		String level = account.get("scorelevel_new");
		Xml x = Xml.root().add("result", "12700").add("message", "成功");
		for (String f : new String[] { "realname", "username", "city", "citysuo", "license_url", "scorelevel" }) {
			x.add(f, account.get(f));
		}
		x.add("scorelevel_new", empty(level) || level.startsWith("[") ? level : "[" + level + "]");
		x.add("tel400_prefix", account.get("tel400_prefix")).add("tel400", account.get("tel400"));
		x.add("newcode", newcode).add("projname", proj != null ? proj.get("projname") : named != null ? named.get("projname") : "");
		x.add("district", proj != null ? proj.get("dist") : named != null ? named.get("district") : "");
		x.add("projDistrict", proj != null ? proj.get("dist") : named != null ? named.get("district") : "");
		x.add("projPrice", proj != null ? proj.get("averageprice") : "");
		x.add("projPic", proj != null ? proj.get("picture") : "");
		x.add("kaidian", shop.get("kaidian")).add("saledhouse", shop.get("saledhouse"))
				.add("experience", shop.get("experience")).add("evaluation", shop.get("evaluation"));
		x.add("huxing_count", plans.size()).add("dongtai_count", posts.size()).add("comment_count", reviews.size());
		x.add("comment_good_per", percent(good.size(), reviews.size()));
		x.add("zhenshi_score", average(reviews, "zhenshi")).add("manyi_score", average(reviews, "manyi"))
				.add("zhuanye_score", average(reviews, "zhuanye"));
		for (Map<String, String> r : plans.subList(0, Math.min(3, plans.size()))) {
			x.item("huxing", pick(r, "hid", "title", "room", "hall", "kitchen", "toilet", "buildingarea", "price_num", "url", "updatetime"));
		}
		for (Map<String, String> r : posts.subList(0, Math.min(2, posts.size()))) {
			x.item("onedongtai", pick(r, "dtid", "title", "content", "pics", "add_time"));
		}
		if (!good.isEmpty()) {
			x.item("one_good", pick(good.get(0), "username", "content", "addtime"));
		}
		return x.end();
	}

	/**
	 * 328 保存店铺基本信息(userid、favourite_house 主售楼盘、experience 从业年数、evaluation 自我评价):
	 * 成功 17001;从业经验不是数字时 17002;用户不存在 17000。
	 */
	String saveShopInfo(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "17000").add("message", "用户不存在").end();
		}
		if (empty(p.get("experience")) || !p.get("experience").trim().matches("\\d{1,2}")) {
			return Xml.root().add("result", "17002").add("message", "从业经验请填写年数").end();
		}
		Map<String, String> shop = shopOf(p.get("userid"));
		if (p.containsKey("favourite_house")) {
			shop.put("saledhouse", p.get("favourite_house"));
		}
		shop.put("experience", p.get("experience").trim());
		shop.put("evaluation", p.get("evaluation"));
		return Xml.root().add("result", "17001").add("message", "提交成功").end();
	}

	/** 410 分享店铺后加分(action 2014tuijianscore、userid):每天第一次分享加 2 分,result 20401;当天再分享 20402 */
	String shareScore(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("userid"));
		if (account == null || !"2014tuijianscore".equals(p.get("action"))) {
			return Xml.root().add("result", "20400").add("message", "参数错误").end();
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (today.equals(account.get("sharescoredate"))) {
			return Xml.root().add("result", "20402").add("message", "今天已分享过,不再加分").end();
		}
		account.put("sharescoredate", today);
		account.put("score", String.valueOf(toInt(account.get("score"), 0) + 2));
		return Xml.root().add("result", "20401").add("message", "分享成功,积分+2").add("score", account.get("score")).end();
	}

	/** 237 店铺动态(userid、newcode、page、pagesize):result 12900,count 为总数,条目 one;没有动态时也是 12900、count 0 */
	String posts(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows("shopposts", "userid", p.get("userid"), "add_time")) {
			if (empty(p.get("newcode")) || r.get("newcode").equals(p.get("newcode"))) {
				list.add(r);
			}
		}
		Xml x = Xml.root().add("result", "12900").add("message", "成功").add("count", list.size())
				.add("page", p.get("page")).add("pagesize", p.get("pagesize"));
		for (Map<String, String> r : page(list, p.get("page"), p.get("pagesize"))) {
			x.item("one", pick(r, "dtid", "title", "content", "pics", "add_time"));
		}
		return x.end();
	}

	/** 238 一条店铺动态(userid、dtid):result 100 及 title、content、pics、add_time */
	String post(Map<String, String> p) {
		Map<String, String> post = state.find("shopposts", "dtid", p.get("dtid"));
		if (post == null || !post.get("userid").equals(p.get("userid"))) {
			return Xml.root().add("result", "101").add("message", "该动态不存在").end();
		}
		return Xml.root().add("result", "100").add("message", "成功").addAll(pick(post, "title", "content", "pics", "add_time")).end();
	}

	/** 240 发布店铺动态(userid、title、content、newcode、picsurl 逗号分隔或 "0"):result 13200 */
	String publishPost(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "13201").add("message", "用户不存在").end();
		}
		if (empty(p.get("title")) || empty(p.get("content"))) {
			return Xml.root().add("result", "13201").add("message", "标题和内容不能为空").end();
		}
		Map<String, String> post = new LinkedHashMap<String, String>();
		post.put("dtid", nextId("shopposts", "dtid", 1));
		post.put("userid", p.get("userid"));
		post.put("newcode", p.get("newcode"));
		post.put("title", p.get("title"));
		post.put("content", p.get("content"));
		post.put("pics", "0".equals(p.get("picsurl")) ? "" : p.get("picsurl"));
		post.put("add_time", now());
		state.table("shopposts").add(post);
		return Xml.root().add("result", "13200").add("message", "发布成功").add("dtid", post.get("dtid")).end();
	}

	/** 236 店铺评价(zygwid、page、pagesize、isgood 1 好评 0 差评,不带为全部):result 12800,good/bad 为好评差评总数,条目 one */
	String reviews(Map<String, String> p) {
		List<Map<String, String>> all = rows("shopreviews", "zygwid", p.get("zygwid"), "addtime");
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		int good = 0;
		for (Map<String, String> r : all) {
			good += "1".equals(r.get("is_good")) ? 1 : 0;
			if (empty(p.get("isgood")) || p.get("isgood").equals(r.get("is_good"))) {
				hits.add(r);
			}
		}
		Xml x = Xml.root().add("result", "12800").add("message", "成功").add("count", hits.size())
				.add("good", good).add("bad", all.size() - good).add("page", p.get("page")).add("pagesize", p.get("pagesize"));
		for (Map<String, String> r : page(hits, p.get("page"), p.get("pagesize"))) {
			x.item("one", pick(r, "username", "user_id", "addtime", "is_good", "content"));
		}
		return x.end();
	}

	/** 每天可刷新的户型条数 */
	private static final int REFRESH_PER_DAY = 5;
	private static final String[] ROOM_NAMES = { "", "一居", "二居", "三居", "四居", "五居", "六居" };
	private static final String[] PLAN_FIELDS = { "hid", "projname", "newcode", "url", "title", "price_num", "intro", "hall", "room",
			"toilet", "kitchen", "buildingarea", "addtime", "updatetime", "is_jingzhuang", "shuaxin_time", "youhui_desc",
			"showontime", "showofftime" };

	/** 经纪人在这个楼盘添加过这张户型图 */
	private boolean added(String userid, String newcode, String url) {
		for (Map<String, String> r : rows("apartments", "userid", userid, null)) {
			if (r.get("newcode").equals(newcode) && r.get("url").equals(url)) {
				return true;
			}
		}
		return false;
	}

	/** 167 楼盘的户型图(newcode、userid、room 为空时全部):result 8700,条目 one,added 为 1 表示已添加到店铺 */
	String projectPlans(Map<String, String> p) {
		Xml x = Xml.root().add("result", "8700").add("message", "成功");
		for (Map<String, String> r : rows("projectplans", "newcode", p.get("newcode"), null)) {
			if (empty(p.get("room")) || p.get("room").equals(r.get("room"))) {
				Map<String, String> item = pick(r, "newcode", "title", "room", "hall", "toilet", "kitchen", "buildingarea", "url");
				item.put("added", added(p.get("userid"), r.get("newcode"), r.get("url")) ? "1" : "0");
				x.item("one", item);
			}
		}
		return x.end();
	}

	/** 168 楼盘各居室的户型图数(userid、newcode):result 8600,条目 room(param_room、display、num、num_added);没有户型图时 8601 */
	String planRooms(Map<String, String> p) {
		Map<String, int[]> rooms = new java.util.TreeMap<String, int[]>();
		for (Map<String, String> r : rows("projectplans", "newcode", p.get("newcode"), null)) {
			int[] n = rooms.get(r.get("room"));
			if (n == null) {
				rooms.put(r.get("room"), n = new int[2]);
			}
			n[0]++;
			n[1] += added(p.get("userid"), r.get("newcode"), r.get("url")) ? 1 : 0;
		}
		if (rooms.isEmpty()) {
			return Xml.root().add("result", "8601").add("message", "本楼盘还没有户型图").end();
		}
		Xml x = Xml.root().add("result", "8600").add("message", "成功");
		for (Map.Entry<String, int[]> e : rooms.entrySet()) {
			int room = toInt(e.getKey(), 0);
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("param_room", e.getKey());
			item.put("display", room > 0 && room < ROOM_NAMES.length ? ROOM_NAMES[room] : e.getKey() + "居");
			item.put("num", String.valueOf(e.getValue()[0]));
			item.put("num_added", String.valueOf(e.getValue()[1]));
			x.item("room", item);
		}
		return x.end();
	}

	/** 户型的必填项:居室、面积、单价为数字 */
	private static String planError(Map<String, String> p) {
		if (!String.valueOf(p.get("room")).matches("\\d+")) {
			return "请选择居室";
		}
		if (toDouble(p.get("buildingarea")) <= 0 || !String.valueOf(p.get("buildingarea")).matches("[0-9.]+")) {
			return "请填写面积";
		}
		if (toDouble(p.get("price_num")) <= 0 || !String.valueOf(p.get("price_num")).matches("[0-9.]+")) {
			return "请填写单价";
		}
		return null;
	}

	private static void putPlan(Map<String, String> plan, Map<String, String> p) {
		for (String f : new String[] { "title", "room", "hall", "toilet", "kitchen", "buildingarea", "price_num", "intro", "url",
				"is_jingzhuang" }) {
			plan.put(f, p.get(f) == null ? "" : p.get(f));
		}
		plan.put("updatetime", now());
	}

	/** 138 添加店铺户型(userid、newcode、户型字段):上线,result 5700 */
	String addPlan(Map<String, String> p) {
		String error = state.find("accounts", "userid", p.get("userid")) == null ? "用户不存在" : planError(p);
		if (error != null) {
			return Xml.root().add("result", "5701").add("message", error).end();
		}
		Map<String, String> plan = new LinkedHashMap<String, String>();
		plan.put("hid", nextId("apartments", "hid", 1));
		plan.put("userid", p.get("userid"));
		plan.put("newcode", p.get("newcode"));
		Map<String, String> named = state.find("projects", "newcode", p.get("newcode"));
		plan.put("projname", named == null ? "" : named.get("projname"));
		putPlan(plan, p);
		plan.put("addtime", plan.get("updatetime"));
		plan.put("showontime", plan.get("updatetime"));
		plan.put("shuaxin_time", plan.get("updatetime"));
		plan.put("state", "on");
		state.table("apartments").add(plan);
		return Xml.root().add("result", "5700").add("message", "户型发布成功").add("hid", plan.get("hid")).end();
	}

	/** 经纪人自己的一个户型,没有时为 null */
	private Map<String, String> myPlan(Map<String, String> p) {
		Map<String, String> plan = state.find("apartments", "hid", p.get("hid"));
		return plan != null && plan.get("userid").equals(p.get("userid")) ? plan : null;
	}

	/** 141 编辑店铺户型(hid 及户型字段):result 6000 */
	String editPlan(Map<String, String> p) {
		Map<String, String> plan = myPlan(p);
		String error = plan == null ? "户型不存在" : planError(p);
		if (error != null) {
			return Xml.root().add("result", "6001").add("message", error).end();
		}
		putPlan(plan, p);
		return Xml.root().add("result", "6000").add("message", "户型修改成功").end();
	}

	/** 140 一个店铺户型(userid、hid):result 5900 及户型字段 */
	String plan(Map<String, String> p) {
		Map<String, String> plan = myPlan(p);
		if (plan == null) {
			return Xml.root().add("result", "5901").add("message", "户型不存在").end();
		}
		return Xml.root().add("result", "5900").add("message", "成功").addAll(pick(plan, PLAN_FIELDS)).end();
	}

	/** 143 户型上架/下架(userid、hid、do on/off):result 6200 */
	String planOnOff(Map<String, String> p) {
		Map<String, String> plan = myPlan(p);
		if (plan == null || !("on".equals(p.get("do")) || "off".equals(p.get("do")))) {
			return Xml.root().add("result", "6201").add("message", "户型不存在").end();
		}
		plan.put("state", p.get("do"));
		plan.put("on".equals(p.get("do")) ? "showontime" : "showofftime", now());
		return Xml.root().add("result", "6200").add("message", "on".equals(p.get("do")) ? "户型发布成功" : "户型下架成功").end();
	}

	/** 今天刷新过的户型数 */
	private int refreshedToday(String userid) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int n = 0;
		for (Map<String, String> r : rows("apartments", "userid", userid, null)) {
			n += String.valueOf(r.get("refreshdate")).equals(today) ? 1 : 0;
		}
		return n;
	}

	/** 142 我的户型(userid、type on/off、page、pagesize):result 6100,count、page、今日刷新数 shuaCount 与余数 shuaRest,条目 one */
	String myPlans(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows("apartments", "userid", p.get("userid"), "shuaxin_time")) {
			if (r.get("state").equals(p.get("type"))) {
				list.add(r);
			}
		}
		int done = refreshedToday(p.get("userid"));
		Xml x = Xml.root().add("result", "6100").add("message", "成功").add("count", list.size())
				.add("page", Math.max(1, toInt(p.get("page"), 1))).add("shuaCount", done)
				.add("shuaRest", Math.max(0, REFRESH_PER_DAY - done));
		for (Map<String, String> r : page(list, p.get("page"), p.get("pagesize"))) {
			x.item("one", pick(r, PLAN_FIELDS));
		}
		return x.end();
	}

	/** 144 刷新户型(userid、hid):排到最前,每天每个户型一次、总数有限;result 6300 */
	String refreshPlan(Map<String, String> p) {
		Map<String, String> plan = myPlan(p);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (plan == null) {
			return Xml.root().add("result", "6301").add("message", "户型不存在").end();
		}
		if (today.equals(plan.get("refreshdate"))) {
			return Xml.root().add("result", "6302").add("message", "该户型今天已刷新过").end();
		}
		if (refreshedToday(p.get("userid")) >= REFRESH_PER_DAY) {
			return Xml.root().add("result", "6302").add("message", "今天的刷新次数已用完").end();
		}
		plan.put("refreshdate", today);
		plan.put("shuaxin_time", now());
		return Xml.root().add("result", "6300").add("message", "刷新成功").end();
	}

	/** 经纪人在这个楼盘发的动态,新的在前 */
	private List<Map<String, String>> blogsOf(String userid, String newcode) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows("blogs", "userid", userid, "addtime")) {
			if (r.get("newcode").equals(newcode)) {
				list.add(r);
			}
		}
		return list;
	}

	/** bloglist 楼盘动态(userid、newcode、page、pagesize):result 900,count 总数,条目 list */
	String blogs(Map<String, String> p) {
		List<Map<String, String>> list = blogsOf(p.get("userid"), p.get("newcode"));
		Xml x = Xml.root().add("result", "900").add("message", "成功").add("count", list.size());
		for (Map<String, String> r : page(list, p.get("page"), p.get("pagesize"))) {
			x.item("list", pick(r, "blogid", "title", "new_info", "picurls", "addtime", "updatetime"));
		}
		return x.end();
	}

	/** 动态的标题和内容不能为空 */
	private String blogError(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return "用户不存在";
		}
		return empty(p.get("title")) || empty(p.get("new_info")) ? "标题和内容不能为空" : null;
	}

	/** addblog 发布楼盘动态(userid、newcode、title、new_info、picurls):result 1000,blogid */
	String addBlog(Map<String, String> p) {
		String error = blogError(p);
		if (error != null) {
			return Xml.root().add("result", "1001").add("message", error).end();
		}
		Map<String, String> blog = new LinkedHashMap<String, String>();
		blog.put("blogid", nextId("blogs", "blogid", 1));
		blog.put("userid", p.get("userid"));
		blog.put("newcode", p.get("newcode"));
		blog.put("title", p.get("title"));
		blog.put("new_info", p.get("new_info"));
		blog.put("picurls", p.get("picurls") == null ? "" : p.get("picurls"));
		blog.put("addtime", now());
		blog.put("updatetime", blog.get("addtime"));
		state.table("blogs").add(blog);
		return Xml.root().add("result", "1000").add("message", "发布成功").add("blogid", blog.get("blogid")).end();
	}

	/** updateblog 修改楼盘动态(blogid 及字段):result 1100 */
	String updateBlog(Map<String, String> p) {
		Map<String, String> blog = state.find("blogs", "blogid", p.get("blogid"));
		String error = blog == null || !blog.get("userid").equals(p.get("userid")) ? "动态不存在" : blogError(p);
		if (error != null) {
			return Xml.root().add("result", "1101").add("message", error).end();
		}
		blog.put("title", p.get("title"));
		blog.put("new_info", p.get("new_info"));
		blog.put("picurls", p.get("picurls") == null ? "" : p.get("picurls"));
		blog.put("updatetime", now());
		return Xml.root().add("result", "1100").add("message", "修改成功").end();
	}

	/** delblog 删除楼盘动态(userid、blogid,批量时逗号分隔):result 1200 */
	String deleteBlogs(Map<String, String> p) {
		if (empty(p.get("blogid"))) {
			return Xml.root().add("result", "1201").add("message", "请选择要删除的动态").end();
		}
		int n = 0;
		for (String id : p.get("blogid").split(",")) {
			Map<String, String> blog = state.find("blogs", "blogid", id.trim());
			if (blog != null && blog.get("userid").equals(p.get("userid"))) {
				state.table("blogs").remove(blog);
				n++;
			}
		}
		return n == 0 ? Xml.root().add("result", "1201").add("message", "动态不存在").end()
				: Xml.root().add("result", "1200").add("message", "删除成功").end();
	}

	/** 楼盘这一类的图片,新的在前 */
	private List<Map<String, String>> picsOf(String newcode, String pictype) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows("pics", "newcode", newcode, "addtime")) {
			if (r.get("pictype").equals(pictype)) {
				list.add(r);
			}
		}
		return list;
	}

	/** pictype 楼盘相册的图片类型(newcode):result 100,条目 list(pictype、pictype_cn、piccount、firstpic) */
	String picTypes(Map<String, String> p) {
		Xml x = Xml.root().add("result", "100").add("message", "成功");
		for (Map<String, String> t : state.table("pictypes")) {
			List<Map<String, String>> list = picsOf(p.get("newcode"), t.get("pictype"));
			Map<String, String> item = pick(t, "pictype", "pictype_cn");
			item.put("piccount", String.valueOf(list.size()));
			item.put("firstpic", list.isEmpty() ? "" : list.get(0).get("url"));
			x.item("list", item);
		}
		return x.end();
	}

	private static final String[] PIC_FIELDS = { "picid", "url", "title", "picdescribe", "room", "hall", "toilet", "kitchen",
			"livingarea", "buildingarea" };

	/** piclist 一类图片(newcode、pictype、page、pagesize):result 100,count,条目 list */
	String pics(Map<String, String> p) {
		List<Map<String, String>> list = picsOf(p.get("newcode"), p.get("pictype"));
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("count", list.size());
		for (Map<String, String> r : page(list, p.get("page"), p.get("pagesize"))) {
			x.item("list", pick(r, PIC_FIELDS));
		}
		return x.end();
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** multipart 请求体里文件部分(带 filename 的部分)的内容,没有时为 null */
	private static byte[] filePart(byte[] body) throws Exception {
		int at = indexOf(body, "filename=\"".getBytes("UTF-8"), 0);
		int start = at < 0 ? -1 : indexOf(body, "\n\n".getBytes("UTF-8"), at);
		int crlf = at < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes("UTF-8"), at);
		if (start < 0 && crlf < 0) {
			return null;
		}
		start = crlf >= 0 && (start < 0 || crlf < start) ? crlf + 4 : start + 2;
		int end = -1;
		for (int i = body.length - 3; i >= start; i--) {
			if (body[i] == '\n' && body[i + 1] == '-' && body[i + 2] == '-') {
				end = i > start && body[i - 1] == '\r' ? i - 1 : i;
				break;
			}
		}
		return end < start ? null : java.util.Arrays.copyOfRange(body, start, end);
	}

	/** 图片的字段取自请求,没有的为空 */
	private static void putPic(Map<String, String> pic, Map<String, String> p) {
		for (String f : new String[] { "title", "picdescribe", "room", "hall", "toilet", "kitchen", "livingarea", "buildingarea" }) {
			pic.put(f, p.get(f) == null ? "" : p.get(f));
		}
	}

	/**
	 * 81 上传一张楼盘图片(查询串:messagename addpic、userid、newcode、pictype、title 等;请求体 multipart,文件在 temp_file):
	 * 存下图片、加入相册,答复条目 item(result 600、imgurl、message)。
	 */
	String uploadPic(Map<String, String> p) throws Exception {
		String file = p.get(Server.FILE_PARAM);
		byte[] image = file == null ? null : filePart(state.file(Integer.parseInt(file.substring(file.lastIndexOf('/') + 1))));
		Map<String, String> item = new LinkedHashMap<String, String>();
		if (image == null || image.length == 0 || state.find("accounts", "userid", p.get("userid")) == null
				|| empty(p.get("pictype")) || !"addpic".equals(p.get("messagename"))) {
			item.put("result", "601");
			item.put("message", "上传失败");
			return Xml.root().item("item", item).end();
		}
		String url = file.substring(0, file.lastIndexOf('/') + 1) + state.putFile(image);
		Map<String, String> pic = new LinkedHashMap<String, String>();
		pic.put("picid", nextId("pics", "picid", 1));
		pic.put("userid", p.get("userid"));
		pic.put("newcode", p.get("newcode"));
		pic.put("pictype", p.get("pictype"));
		pic.put("url", url);
		putPic(pic, p);
		pic.put("addtime", now());
		state.table("pics").add(pic);
		item.put("result", "600");
		item.put("imgurl", url);
		item.put("picid", pic.get("picid"));
		item.put("message", "上传成功");
		return Xml.root().item("item", item).end();
	}

	/** editpic 修改图片信息(userid、picid 及字段,pictype 可改类):result 100 */
	String editPic(Map<String, String> p) {
		Map<String, String> pic = state.find("pics", "picid", p.get("picid"));
		if (pic == null || !pic.get("userid").equals(p.get("userid"))) {
			return Xml.root().add("result", "101").add("message", "图片不存在").end();
		}
		putPic(pic, p);
		if (!empty(p.get("pictype"))) {
			pic.put("pictype", p.get("pictype"));
		}
		return Xml.root().add("result", "100").add("message", "修改成功").add("picid", pic.get("picid")).end();
	}

	/** delpic 删除图片(userid、picid):result 100 */
	String deletePic(Map<String, String> p) {
		Map<String, String> pic = state.find("pics", "picid", p.get("picid"));
		if (pic == null || !pic.get("userid").equals(p.get("userid"))) {
			return Xml.root().add("result", "101").add("message", "图片不存在").end();
		}
		state.table("pics").remove(pic);
		return Xml.root().add("result", "100").add("message", "删除成功").end();
	}

	private static final String[] HOUSE_FIELDS = { "taoid", "projname", "dongname", "danyuan", "preselling", "louceng",
			"totlefloor", "fanghao", "room", "ting", "wei", "chu", "direction", "jianzhumianji", "shiyongmianji", "price_s",
			"price_t", "salestatus", "salestatus_cn", "fydesc", "url", "picture_hx", "picture_sj", "picture_zb", "picture_yb",
			"create_time", "updatetime" };

	/** houselist 出售房源(userid、newcode、page、pagesize;istpl 为 Y 时只列模板):result 1300,count,条目 list */
	String houses(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows("houses", "userid", p.get("userid"), "updatetime")) {
			if (r.get("newcode").equals(p.get("newcode")) && (!"Y".equals(p.get("istpl")) || "1".equals(r.get("is_template")))) {
				list.add(r);
			}
		}
		Xml x = Xml.root().add("result", "1300").add("message", "成功").add("count", list.size());
		for (Map<String, String> r : page(list, p.get("page"), p.get("pagesize"))) {
			x.item("list", pick(r, HOUSE_FIELDS));
		}
		return x.end();
	}

	private Map<String, String> myHouse(Map<String, String> p) {
		Map<String, String> house = state.find("houses", "taoid", p.get("houseid"));
		return house != null && house.get("userid").equals(p.get("userid")) ? house : null;
	}

	/** houseinfo 一套房源(userid、houseid):result 1400 及字段 */
	String house(Map<String, String> p) {
		Map<String, String> house = myHouse(p);
		if (house == null) {
			return Xml.root().add("result", "1401").add("message", "房源不存在").end();
		}
		return Xml.root().add("result", "1400").add("message", "成功").addAll(pick(house, HOUSE_FIELDS)).end();
	}

	/** 房源的必填项与数值 */
	private static String houseError(Map<String, String> p) {
		for (String f : new String[] { "buildname", "floor", "allfloor", "roomnum", "room", "hall", "toilet", "kitchen", "price",
				"buildingarea", "usablearea" }) {
			if (empty(p.get(f))) {
				return "请填写完整的房源信息";
			}
		}
		if (toInt(p.get("floor"), 0) < 1 || toInt(p.get("floor"), 0) > toInt(p.get("allfloor"), 0)) {
			return "楼层有误";
		}
		if (toDouble(p.get("price")) < 1000) {
			return "单价不能小于1000";
		}
		if (toDouble(p.get("usablearea")) > toDouble(p.get("buildingarea"))) {
			return "使用面积不能大于建筑面积";
		}
		return null;
	}

	/** 请求的房源字段写进记录;总价(万元)= 单价 × 建筑面积 / 10000 */
	private void putHouse(Map<String, String> house, Map<String, String> p) {
		Map<String, String> named = state.find("projects", "newcode", p.get("newcode"));
		house.put("newcode", p.get("newcode"));
		house.put("projname", named == null ? "" : named.get("projname"));
		house.put("dongname", p.get("buildname"));
		house.put("danyuan", p.get("buildcell") == null ? "" : p.get("buildcell"));
		house.put("preselling", p.get("preselling") == null ? "" : p.get("preselling"));
		house.put("louceng", p.get("floor"));
		house.put("totlefloor", p.get("allfloor"));
		house.put("fanghao", p.get("roomnum"));
		house.put("room", p.get("room"));
		house.put("ting", p.get("hall"));
		house.put("wei", p.get("toilet"));
		house.put("chu", p.get("kitchen"));
		house.put("direction", p.get("forward") == null ? "" : p.get("forward"));
		house.put("price_s", p.get("price"));
		house.put("jianzhumianji", p.get("buildingarea"));
		house.put("shiyongmianji", p.get("usablearea"));
		house.put("price_t", String.format("%.2f", toDouble(p.get("price")) * toDouble(p.get("buildingarea")) / 10000));
		String status = p.get("salestatus") == null ? "30" : p.get("salestatus");
		house.put("salestatus", status);
		house.put("salestatus_cn", "0".equals(status) ? "售完" : "10".equals(status) ? "在售" : "20".equals(status) ? "待售" : "其他");
		house.put("fydesc", p.get("content") == null ? "" : p.get("content"));
		house.put("is_template", "1".equals(p.get("is_template")) || "Y".equalsIgnoreCase(String.valueOf(p.get("is_template"))) ? "1" : "0");
		house.put("picture_hx", p.get("hx_picurl") == null ? "" : p.get("hx_picurl"));
		house.put("picture_sj", p.get("sj_picurl") == null ? "" : p.get("sj_picurl"));
		house.put("picture_zb", p.get("zb_picurl") == null ? "" : p.get("zb_picurl"));
		house.put("picture_yb", p.get("yb_picurl") == null ? "" : p.get("yb_picurl"));
		house.put("updatetime", now());
	}

	/** addhouse 录入出售房源:result 1500 */
	String addHouse(Map<String, String> p) {
		String error = state.find("accounts", "userid", p.get("userid")) == null ? "用户不存在" : houseError(p);
		if (error != null) {
			return Xml.root().add("result", "1501").add("message", error).end();
		}
		Map<String, String> house = new LinkedHashMap<String, String>();
		house.put("taoid", nextId("houses", "taoid", 1));
		house.put("userid", p.get("userid"));
		putHouse(house, p);
		house.put("create_time", house.get("updatetime"));
		house.put("url", "http://m.newhomes.example/house/" + house.get("taoid") + ".html");
		state.table("houses").add(house);
		return Xml.root().add("result", "1500").add("message", "发布成功").add("taoid", house.get("taoid")).end();
	}

	/** edithouse 修改房源(houseid):result 1600 */
	String editHouse(Map<String, String> p) {
		Map<String, String> house = myHouse(p);
		String error = house == null ? "房源不存在" : houseError(p);
		if (error != null) {
			return Xml.root().add("result", "1601").add("message", error).end();
		}
		putHouse(house, p);
		return Xml.root().add("result", "1600").add("message", "修改成功").end();
	}

	/** delhouse 删除房源(userid、houseid,批量逗号分隔):全部删除 2400,部分删除 2401 */
	String deleteHouses(Map<String, String> p) {
		String[] ids = empty(p.get("houseid")) ? new String[0] : p.get("houseid").split(",");
		int n = 0;
		for (String id : ids) {
			Map<String, String> q = new LinkedHashMap<String, String>(p);
			q.put("houseid", id.trim());
			Map<String, String> house = myHouse(q);
			if (house != null) {
				state.table("houses").remove(house);
				n++;
			}
		}
		if (n == 0) {
			return Xml.root().add("result", "2402").add("message", "房源不存在").end();
		}
		return n == ids.length ? Xml.root().add("result", "2400").add("message", "删除成功").end()
				: Xml.root().add("result", "2401").add("message", "部分房源删除成功").end();
	}

	/** licenselist 楼盘的预售证(newcode):result 2300,条目 list */
	String licenses(Map<String, String> p) {
		Map<String, String> named = state.find("projects", "newcode", p.get("newcode"));
		Xml x = Xml.root().add("result", "2300").add("message", "成功");
		for (Map<String, String> r : rows("licenses", "newcode", p.get("newcode"), null)) {
			Map<String, String> item = pick(r, "_id", "content", "insert_time");
			item.put("projname", named == null ? "" : named.get("projname"));
			x.item("list", item);
		}
		return x.end();
	}

	private Map<String, String> noticeOf(Map<String, String> p) {
		for (Map<String, String> r : rows("shopnotices", "userid", p.get("userid"), null)) {
			if (r.get("newcode").equals(p.get("newcode"))) {
				return r;
			}
		}
		return null;
	}

	/** getnotice 店铺公告(userid、newcode):result 1900,notice(没有时为空) */
	String notice(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "1901").add("message", "用户不存在").end();
		}
		Map<String, String> n = noticeOf(p);
		return Xml.root().add("result", "1900").add("message", "成功").add("notice", n == null ? "" : n.get("notice"))
				.add("updatetime", n == null ? "" : n.get("updatetime")).end();
	}

	/** editnotice 修改店铺公告(userid、newcode、notice,最多 200 字):result 2000 */
	String saveNotice(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null || p.get("notice") == null || p.get("notice").length() > 200) {
			return Xml.root().add("result", "2001").add("message", "公告不能超过200字").end();
		}
		Map<String, String> n = noticeOf(p);
		if (n == null) {
			n = new LinkedHashMap<String, String>();
			n.put("userid", p.get("userid"));
			n.put("newcode", p.get("newcode"));
			state.table("shopnotices").add(n);
		}
		n.put("notice", p.get("notice"));
		n.put("updatetime", now());
		return Xml.root().add("result", "2000").add("message", "店铺公告修改成功").end();
	}
}
