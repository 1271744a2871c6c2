package solrinor.app.xfb.entity;

public class UnsolvedQuestion{
	private static final long serialVersionUID =7331345103672976813L;
	/**
	 * State is text, so compare it against "1" to "4" as strings.
	 */
	public String State; // 问题状态1悬赏中，2解决方案评选中，3提问者确认，4已关闭
    public String AskCount; // 该问题提交解决方案数
	public String Title; // 提问问题标题（整理后）
	public String Tags; // 标签
	public String Score; // 提问者发帖增送积分
	public String AskId; // id
	public String AskDate; // 提问时间
	public String AskUserName; // 提问者昵称
	public String AnswerCount; // 回答数
	/**
	 * xuanShang and XuanShang differ only by case and are two separate fields.
	 */
	public String xuanShang; // 现在的悬赏金额
	public String XuanShang; // 最初的悬赏金额
	public String Content; // 摘要（整理后）
	public String AskTitle; // 问题标题（未经整理）
	public String AskUser; // 提问者id
	/**
	 * AskUserID is a separate field from AskUser, and nothing here keeps the two equal.
	 */
	public String AskUserID;
	public String ClassID;
	public String ClassName; // 标签类型
	public String CityName;

}
