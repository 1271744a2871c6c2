package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 工具区:房贷计算器的利率表(78)、税费计算器的税率(messagename loanrate)。
 * <ul>
 * <li>表 loanrates:利率表的各期(字段同 LoanRateInfo:calculatename、commercefirst 1 年商贷、commercesecond 1-3 年、
 * commerceone 3-5 年、commerceten 5 年以上、fundone 5 年以下公积金、fundten 5 年以上公积金,都是小数;
 * isshow 为 1 的才列出,按 sort 排;defaultshow 为 1 的是计算器默认用的一期)。</li>
 * <li>表 taxrates:税率一条(字段同 Tax:YinHua 印花税、BigQiShui 单价超过 9432 的契税、littleQiShui 其余的契税、
 * GongZheng 公证费)。</li>
 * </ul>
 */
public class ToolArea {

	private State state;

	public void register(Server s) {
		state = s.state;
		s.on("78.aspx", this::loanRates);
		s.on("loanrate", this::taxRates);
	}

	/** 78 利率表:列表项在 item 下 */
	String loanRates(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : state.table("loanrates")) {
			if ("1".equals(row.get("isshow"))) {
				rows.add(row);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Integer.compare(Integer.parseInt(a.get("sort")), Integer.parseInt(b.get("sort")));
			}
		});
		Xml x = Xml.root();
		for (Map<String, String> row : rows) {
			x.item("item", row);
		}
		return x.end();
	}

	/** loanrate 税率:没有税率表时答 404(界面保留缓存或默认税率) */
	String taxRates(Map<String, String> p) {
		List<Map<String, String>> rows = state.table("taxrates");
		return rows.isEmpty() ? null : Xml.root().addAll(rows.get(0)).end();
	}
}
