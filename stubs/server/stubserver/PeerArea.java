package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 同行圈、问答、邀请区。
 * <ul>
 * <li>同行圈(表 peerposts、peerlikes、peerreplies、peerforbid):202 话题帖子列表、201 发帖、203 帖子详情(赞和回复)、
 * 204 回复、205 赞、206 取消赞、207 删帖、253 删回复、348 能否发言、208 新帖数(首页红点)。</li>
 * <li>问答(表 asks、answers):77 待解决、408 高额悬赏、75 我回答的、74 问题详情和回答、76 回答。</li>
 * <li>邀请:105 我的邀请码(第一次要时生成,存进表 invitecodes)、193 邀请网友的二维码(QrCode 生成图片)。</li>
 * </ul>
 */
public class PeerArea {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private Server server;
	private State state;
	private final Random random = new Random();

	public void register(Server s) {
		server = s;
		state = s.state;
		s.on("202.aspx", this::feed);
		s.on("201.aspx", this::post);
		s.on("203.aspx", this::detail);
		s.on("204.aspx", this::reply);
		s.on("205.aspx", this::like);
		s.on("206.aspx", this::unlike);
		s.on("207.aspx", this::delete);
		s.on("253.aspx", this::deleteReply);
		s.on("348.aspx", this::mayPost);
		s.on("208.aspx", this::newPosts);
		s.on("77.aspx", this::openQuestions);
		s.on("408.aspx", this::rewardQuestions);
		s.on("75.aspx", this::myAnswered);
		s.on("74.aspx", this::question);
		s.on("76.aspx", this::answer);
		s.on("105.aspx", this::inviteCode);
		s.on("193.aspx", this::inviteQrCode);
	}

	private static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	private static String v(String s) {
		return s == null ? "" : s.trim();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(v(s));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private int nextId(String table, String field) {
		int max = 0;
		for (Map<String, String> row : state.table(table)) {
			max = Math.max(max, num(row.get(field), 0));
		}
		return max + 1;
	}

	private List<Map<String, String>> rows(String table, String field, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : state.table(table)) {
			if (value != null && value.equals(row.get(field))) {
				found.add(row);
			}
		}
		return found;
	}

	private Map<String, String> account(String userid) {
		return state.find("accounts", "userid", userid);
	}

	private static String error(String message) {
		return Xml.root().add("result", "000").add("message", message).end();
	}

	// ---------------------------------------------------------------- 同行圈

	/** 帖子的一行(PeerInfo):作者资料、赞数、回复数、看的人是否赞过;匿名帖不带作者 */
	private Map<String, String> peerInfo(Map<String, String> post, String viewer) {
		boolean anonymous = "y".equals(post.get("anonymous"));
		Map<String, String> a = anonymous ? null : account(post.get("userid"));
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("tid", post.get("tid"));
		f.put("userid", a == null ? "0" : a.get("userid"));
		f.put("username", a == null ? "" : a.get("username"));
		f.put("realname", a == null ? "匿名" : a.get("realname"));
		f.put("license_url", a == null ? "" : v(a.get("license_url")));
		f.put("sex", a == null ? "" : a.get("sex"));
		f.put("newcode", a == null ? "" : a.get("newcode"));
		f.put("projname", a == null ? "" : a.get("projname"));
		f.put("xfbUserType", a == null ? "" : a.get("xfbUserType"));
		f.put("content", post.get("content"));
		f.put("agree_num", String.valueOf(rows("peerlikes", "tid", post.get("tid")).size()));
		f.put("reply_num", String.valueOf(rows("peerreplies", "tid", post.get("tid")).size()));
		f.put("my_agreed", liked(post.get("tid"), viewer) == null ? "0" : "1");
		f.put("is_top", "0");
		f.put("picurls", v(post.get("picurls")));
		f.put("create_time", post.get("create_time"));
		f.put("sharelinkurl", v(post.get("sharelinkurl")));
		f.put("anonymous", anonymous ? "y" : "n");
		f.put("cueusers", v(post.get("cueusers")));
		return f;
	}

	private Map<String, String> liked(String tid, String userid) {
		for (Map<String, String> row : rows("peerlikes", "tid", tid)) {
			if (row.get("userid").equals(userid)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * 202 帖子列表(QueryScoreResult,列表根 one):userid、page、pagesize、search_keywords(话题,不带 #);
	 * 新的在前;成功 10400,count 为总数,max_tid 为最新帖子编号
	 */
	synchronized String feed(Map<String, String> p) {
		if (account(p.get("userid")) == null) {
			return error("用户不存在");
		}
		String topic = v(p.get("search_keywords"));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		int max = 0;
		for (Map<String, String> post : state.table("peerposts")) {
			max = Math.max(max, num(post.get("tid"), 0));
			if (topic.length() == 0 || post.get("content").contains("#" + topic + "#")) {
				found.add(0, post);
			}
		}
		int page = Math.max(1, num(p.get("page"), 1));
		int size = Math.max(1, num(p.get("pagesize"), 20));
		Xml x = Xml.root().add("result", "10400").add("message", "成功").add("count", found.size())
				.add("max_tid", max);
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			x.item("one", peerInfo(found.get(i), p.get("userid")));
		}
		return x.end();
	}

	/**
	 * 201 发帖(BidResult):userid、content、pics(逗号分隔的图片地址,没有时为 0)、cueusers、sharelinkurl、
	 * is_anonymous(y/n);被禁言的不能发;成功 10300,带 tid
	 */
	synchronized String post(Map<String, String> p) {
		String content = v(p.get("content"));
		String pics = "0".equals(v(p.get("pics"))) ? "" : v(p.get("pics"));
		if (account(p.get("userid")) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		Map<String, String> forbid = state.find("peerforbid", "userid", p.get("userid"));
		if (forbid != null) {
			return Xml.root().add("result", "10301").add("message", forbid.get("reason")).end();
		}
		if (content.length() == 0 && pics.length() == 0) {
			return Xml.root().add("result", "10302").add("message", "发言内容不能为空").end();
		}
		Map<String, String> post = new LinkedHashMap<String, String>();
		post.put("tid", String.valueOf(nextId("peerposts", "tid")));
		post.put("userid", p.get("userid"));
		post.put("content", content);
		post.put("picurls", pics);
		post.put("cueusers", v(p.get("cueusers")));
		post.put("sharelinkurl", v(p.get("sharelinkurl")));
		post.put("anonymous", "y".equals(p.get("is_anonymous")) ? "y" : "n");
		post.put("create_time", now());
		state.table("peerposts").add(post);
		return Xml.root().add("result", "10300").add("message", "发送成功").add("tid", post.get("tid")).end();
	}

	/**
	 * 203 帖子详情(ListBean;thread 为帖子,agree_one 为赞过的人,reply_one 为回复,按 page、pagesize 分页):
	 * userid(看的人)、tid;帖子不存在时 10503;成功 100,带 agree_count、reply_count
	 */
	synchronized String detail(Map<String, String> p) {
		Map<String, String> post = state.find("peerposts", "tid", p.get("tid"));
		if (post == null) {
			return Xml.root().add("result", "10503").add("message", "此贴不存在").end();
		}
		Map<String, String> info = peerInfo(post, p.get("userid"));
		Map<String, String> thread = new LinkedHashMap<String, String>();
		for (String k : new String[] { "userid", "username", "realname", "projname", "license_url", "xfbUserType",
				"content", "picurls", "create_time" }) {
			thread.put(k, info.get(k));
		}
		thread.put("del_button", post.get("userid").equals(p.get("userid")) ? "1" : "0");
		List<Map<String, String>> likes = rows("peerlikes", "tid", post.get("tid"));
		List<Map<String, String>> replies = rows("peerreplies", "tid", post.get("tid"));
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("agree_count", likes.size())
				.add("reply_count", replies.size()).item("thread", thread);
		for (int i = likes.size() - 1; i >= 0; i--) {
			Map<String, String> a = account(likes.get(i).get("userid"));
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("user_id", likes.get(i).get("userid"));
			f.put("license_url", a == null ? "" : v(a.get("license_url")));
			x.item("agree_one", f);
		}
		int page = Math.max(1, num(p.get("page"), 1));
		int size = Math.max(1, num(p.get("pagesize"), 20));
		for (int i = (page - 1) * size; i < Math.min(replies.size(), page * size); i++) {
			Map<String, String> r = replies.get(i);
			Map<String, String> a = account(r.get("user_id"));
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("dr_id", r.get("dr_id"));
			f.put("user_id", r.get("user_id"));
			f.put("realname", a == null ? "" : a.get("realname"));
			f.put("projname", a == null ? "" : a.get("projname"));
			f.put("license_url", a == null ? "" : v(a.get("license_url")));
			f.put("content", r.get("content"));
			f.put("create_time", r.get("create_time"));
			x.item("reply_one", f);
		}
		return x.end();
	}

	/** 204 回复:userid、tid、content;成功 10600 */
	synchronized String reply(Map<String, String> p) {
		if (account(p.get("userid")) == null || state.find("peerposts", "tid", p.get("tid")) == null) {
			return error("此贴不存在");
		}
		if (v(p.get("content")).length() == 0) {
			return Xml.root().add("result", "10601").add("message", "评论内容不能为空").end();
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("dr_id", String.valueOf(nextId("peerreplies", "dr_id")));
		r.put("tid", p.get("tid"));
		r.put("user_id", p.get("userid"));
		r.put("content", v(p.get("content")));
		r.put("create_time", now());
		state.table("peerreplies").add(r);
		return Xml.root().add("result", "10600").add("message", "评论成功").end();
	}

	/** 205 赞:userid、tid;成功 10700,赞过的再赞 10701 */
	synchronized String like(Map<String, String> p) {
		if (account(p.get("userid")) == null || state.find("peerposts", "tid", p.get("tid")) == null) {
			return error("此贴不存在");
		}
		if (liked(p.get("tid"), p.get("userid")) != null) {
			return Xml.root().add("result", "10701").add("message", "您已经赞过了").end();
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("tid", p.get("tid"));
		row.put("userid", p.get("userid"));
		row.put("create_time", now());
		state.table("peerlikes").add(row);
		return Xml.root().add("result", "10700").add("message", "赞成功").end();
	}

	/** 206 取消赞:userid、tid;成功 10800 */
	synchronized String unlike(Map<String, String> p) {
		Map<String, String> row = liked(p.get("tid"), p.get("userid"));
		if (row == null) {
			return Xml.root().add("result", "10801").add("message", "您还没有赞过").end();
		}
		state.table("peerlikes").remove(row);
		return Xml.root().add("result", "10800").add("message", "已取消").end();
	}

	/** 207 删帖(只能删自己的,连同赞和回复):userid、tid;成功 10900 */
	synchronized String delete(Map<String, String> p) {
		Map<String, String> post = state.find("peerposts", "tid", p.get("tid"));
		if (post == null || !post.get("userid").equals(p.get("userid"))) {
			return Xml.root().add("result", "10901").add("message", "只能删除自己的发言").end();
		}
		state.table("peerposts").remove(post);
		state.table("peerlikes").removeAll(rows("peerlikes", "tid", post.get("tid")));
		state.table("peerreplies").removeAll(rows("peerreplies", "tid", post.get("tid")));
		return Xml.root().add("result", "10900").add("message", "删除成功").end();
	}

	/** 253 删回复(自己的回复):userid、drid;成功 14200 */
	synchronized String deleteReply(Map<String, String> p) {
		Map<String, String> r = state.find("peerreplies", "dr_id", p.get("drid"));
		if (r == null || !r.get("user_id").equals(p.get("userid"))) {
			return Xml.root().add("result", "14201").add("message", "只能删除自己的回复").end();
		}
		state.table("peerreplies").remove(r);
		return Xml.root().add("result", "14200").add("message", "删除成功").end();
	}

	/** 348 能否发言(列表根 info):userid;能发 17301,被禁言 17300(message 为原因) */
	synchronized String mayPost(Map<String, String> p) {
		if (account(p.get("userid")) == null) {
			return error("用户不存在");
		}
		Map<String, String> forbid = state.find("peerforbid", "userid", p.get("userid"));
		if (forbid != null) {
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("reason", forbid.get("reason"));
			f.put("begintime", v(forbid.get("begintime")));
			f.put("endtime", v(forbid.get("endtime")));
			return Xml.root().add("result", "17300").add("message", forbid.get("reason")).item("info", f).end();
		}
		return Xml.root().add("result", "17301").add("message", "可以发言").end();
	}

	/** 208 新帖数(PeerInfoRed):userid、tid(看过的最新帖子编号,没看过时为空);别人发的更新的帖子数在 newcount;成功 11000 */
	synchronized String newPosts(Map<String, String> p) {
		if (account(p.get("userid")) == null) {
			return error("用户不存在");
		}
		int seen = num(p.get("tid"), 0);
		int count = 0;
		for (Map<String, String> post : state.table("peerposts")) {
			if (num(post.get("tid"), 0) > seen && !post.get("userid").equals(p.get("userid"))) {
				count++;
			}
		}
		return Xml.root().add("result", "11000").add("message", "成功").add("newcount", count).end();
	}

	// ---------------------------------------------------------------- 问答

	/** 问题的一项(UnsolvedQuestion),AnswerCount 为回答数 */
	private Map<String, String> ask(Map<String, String> q) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		String answers = String.valueOf(rows("answers", "askid", q.get("AskId")).size());
		f.put("AskId", q.get("AskId"));
		f.put("Title", q.get("Title"));
		f.put("AskTitle", q.get("Title"));
		f.put("Content", v(q.get("Content")));
		f.put("AskDate", q.get("AskDate"));
		f.put("AskUserName", q.get("AskUserName"));
		f.put("AskUser", q.get("AskUserName"));
		f.put("AskUserID", q.get("AskUserID"));
		f.put("Score", v(q.get("Score")));
		f.put("XuanShang", v(q.get("XuanShang")));
		f.put("xuanShang", v(q.get("XuanShang")));
		f.put("State", q.get("State"));
		f.put("ClassID", v(q.get("ClassID")));
		f.put("ClassName", v(q.get("ClassName")));
		f.put("CityName", q.get("CityName"));
		f.put("AnswerCount", answers);
		f.put("AskCount", answers);
		return f;
	}

	/** 城市里还在悬赏中(State 1)的问题,新的在前;reward 时只要有悬赏金额的,按金额从高到低 */
	private List<Map<String, String>> open(String city, boolean reward) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> q : state.table("asks")) {
			if ("1".equals(q.get("State")) && q.get("CityName").equals(v(city))
					&& (!reward || num(q.get("XuanShang"), 0) > 0)) {
				found.add(0, q);
			}
		}
		if (reward) {
			java.util.Collections.sort(found, new java.util.Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					return num(b.get("XuanShang"), 0) - num(a.get("XuanShang"), 0);
				}
			});
		}
		return found;
	}

	private Xml page(Xml x, List<Map<String, String>> items, int page, int size) {
		for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
			x.item("Ask", ask(items.get(i)));
		}
		return x;
	}

	/** 77 待解决(QueryResult,列表根 Ask):city、userid、page、pagesize;成功 100,allcount 为总数 */
	synchronized String openQuestions(Map<String, String> p) {
		if (account(p.get("userid")) == null) {
			return error("用户不存在");
		}
		List<Map<String, String>> found = open(p.get("city"), false);
		Xml x = Xml.root().add("result", "100").add("message", found.isEmpty() ? "暂时没有问题" : "成功")
				.add("allcount", found.size());
		return page(x, found, Math.max(1, num(p.get("page"), 1)), Math.max(1, num(p.get("pagesize"), 20))).end();
	}

	/** 408 高额悬赏(Common 带 AskCount 总数,列表根 Ask):cityname、page,每页 top 条(默认 20) */
	synchronized String rewardQuestions(Map<String, String> p) {
		List<Map<String, String>> found = open(p.get("cityname"), true);
		Map<String, String> common = new LinkedHashMap<String, String>();
		common.put("AskCount", String.valueOf(found.size()));
		Xml x = Xml.root().add("result", "100").add("message", "成功").item("Common", common);
		int top = num(p.get("top"), 20);
		return page(x, found, Math.max(1, num(p.get("page"), 1)), top > 0 ? top : 20).end();
	}

	/** 75 我回答的问题(QueryResult,列表根 Ask):userid、PageIndex、PageSize;成功 100,AskCount 为总数 */
	synchronized String myAnswered(Map<String, String> p) {
		if (account(p.get("userid")) == null) {
			return error("用户不存在");
		}
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> q : state.table("asks")) {
			for (Map<String, String> a : rows("answers", "askid", q.get("AskId"))) {
				if (a.get("UserId").equals(p.get("userid"))) {
					found.add(0, q);
					break;
				}
			}
		}
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("AskCount", found.size());
		return page(x, found, Math.max(1, num(p.get("PageIndex"), 1)), Math.max(1, num(p.get("PageSize"), 20)))
				.end();
	}

	private Map<String, String> answerInfo(Map<String, String> a) {
		Map<String, String> acc = account(a.get("UserId"));
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("Id", a.get("Id"));
		f.put("UserId", a.get("UserId"));
		f.put("UserName", acc == null ? "" : acc.get("realname"));
		f.put("AgentName", acc == null ? "" : acc.get("realname"));
		f.put("ComName", acc == null ? "" : v(acc.get("projname")));
		f.put("PhotoUrl", acc == null ? "" : v(acc.get("license_url")));
		f.put("Content", a.get("Content"));
		f.put("Date", a.get("Date"));
		return f;
	}

	/**
	 * 74 问题详情(ListBean;Ask 为问题,BestAnswer 为最佳答案,Answer 为其余回答,按 p、size 分页):id、userid;
	 * 成功 100,AnswerCount 为其余回答数,IsAnswer 为 1 时这个用户已回答过
	 */
	synchronized String question(Map<String, String> p) {
		Map<String, String> q = state.find("asks", "AskId", p.get("id"));
		if (q == null) {
			return error("问题不存在");
		}
		List<Map<String, String>> best = new ArrayList<Map<String, String>>();
		List<Map<String, String>> others = new ArrayList<Map<String, String>>();
		boolean answered = false;
		for (Map<String, String> a : rows("answers", "askid", q.get("AskId"))) {
			answered |= a.get("UserId").equals(p.get("userid"));
			("y".equals(a.get("best")) ? best : others).add(a);
		}
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("AnswerCount", others.size())
				.add("IsAnswer", answered ? "1" : "0").item("Ask", ask(q));
		for (Map<String, String> a : best) {
			x.item("BestAnswer", answerInfo(a));
		}
		int page = Math.max(1, num(p.get("p"), 1));
		int size = Math.max(1, num(p.get("size"), 20));
		for (int i = (page - 1) * size; i < Math.min(others.size(), page * size); i++) {
			x.item("Answer", answerInfo(others.get(i)));
		}
		return x.end();
	}

	/** 76 回答(Result,code):askid、answeruserid、content;问题要还在悬赏中,每人一次;成功 100 */
	synchronized String answer(Map<String, String> p) {
		Map<String, String> q = state.find("asks", "AskId", p.get("askid"));
		String content = v(p.get("content"));
		if (q == null || account(p.get("answeruserid")) == null) {
			return Xml.root().add("code", "000").add("message", "问题不存在").end();
		}
		if (!"1".equals(q.get("State"))) {
			return Xml.root().add("code", "101").add("message", "问题已关闭").end();
		}
		if (content.length() == 0) {
			return Xml.root().add("code", "102").add("message", "回答内容不能为空").end();
		}
		if (p.get("answeruserid").equals(q.get("AskUserID"))) {
			return Xml.root().add("code", "103").add("message", "不能回答自己的问题").end();
		}
		for (Map<String, String> a : rows("answers", "askid", q.get("AskId"))) {
			if (a.get("UserId").equals(p.get("answeruserid"))) {
				return Xml.root().add("code", "104").add("message", "您已经回答过这个问题").end();
			}
		}
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("Id", String.valueOf(nextId("answers", "Id")));
		a.put("askid", q.get("AskId"));
		a.put("UserId", p.get("answeruserid"));
		a.put("Content", content);
		a.put("Date", now());
		a.put("best", "n");
		state.table("answers").add(a);
		return Xml.root().add("code", "100").add("message", "回答成功").end();
	}

	// ---------------------------------------------------------------- 邀请

	/** 一个用户的邀请码:第一次要时生成 6 位(不重复)并记下 */
	private String code(String userid) {
		Map<String, String> row = state.find("invitecodes", "userid", userid);
		if (row == null) {
			String code;
			do {
				code = String.valueOf(100000 + random.nextInt(900000));
			} while (state.find("invitecodes", "invite_code", code) != null);
			row = new LinkedHashMap<String, String>();
			row.put("userid", userid);
			row.put("invite_code", code);
			state.table("invitecodes").add(row);
		}
		return row.get("invite_code");
	}

	/** 105 我的邀请码(InviteCodeInfo):userid;成功 5000 */
	synchronized String inviteCode(Map<String, String> p) {
		if (account(p.get("userid")) == null) {
			return error("用户不存在");
		}
		return Xml.root().add("result", "5000").add("message", "成功").add("invite_code", code(p.get("userid"))).end();
	}

	/** 193 邀请网友(NetScanningInfo):userid;invite_url 为带邀请码的下载页,invite_qrcode_url 为它的二维码图片;成功 9600 */
	synchronized String inviteQrCode(Map<String, String> p) throws Exception {
		if (account(p.get("userid")) == null) {
			return error("用户不存在");
		}
		String url = "http://invite.example/invite.php?code=" + code(p.get("userid"));
		Map<String, String> row = state.find("invitecodes", "userid", p.get("userid"));
		if (row.get("qrcode") == null) {
			row.put("qrcode", String.valueOf(state.putFile(QrCode.png(url))));
		}
		return Xml.root().add("result", "9600").add("message", "成功").add("invite_url", url)
				.add("invite_qrcode_url", server.address() + Server.FILES + row.get("qrcode")).end();
	}
}
