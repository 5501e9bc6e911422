/*
 * Holds app-wide shared values: a server host with relative request paths for login, a report,
 * home-page reminders and two sync calls; user message texts; label tables for account type,
 * industry, company size and region; a preference key; and two mutable static fields. Each label
 * array is an indexed lookup table whose index 0 holds the unknown entry.
 */
package com.garvalor.sale.util;

public class Constants {
	/**
	 * Has no trailing slash while every SERVER_ path begins with one, so joining host and path by
	 * plain concatenation gives exactly one slash.
	 */
	public static final String HOST_UOP = "http://cop.service.example";

	// 登录
	public static final String SERVER_LOGIN = "/loginValidate.do";

	// 报表
	public static final String SERVER_REPORT_ONE = "/report/getAccountType.do";

	// 首页-今日提醒客户生日
	public static final String SERVER_INDEX_BIRTHDAY = "/account/getAlert.do";

	// 首页-今日提醒日程
	public static final String SERVER_INDEX_CALENDAR = "/calendar/loadEvent.do";

	// 同步
	public static final String SERVER_CALENDAR_SYNC = "/calendar/sync.do";
	public static final String SERVER_ACCOUNT_SYNC = "/account/sync.do";

	/**
	 * Not final, so any code may reassign it; it starts as "index" and is shared by all readers.
	 */
	public static String SELECTEDTAB = "index";

	/**
	 * User-facing message texts, kept together here so every screen reports the same wording.
	 */
	public static final String MSG_FIELD_COMPLETE = "请填写完整信息";
	public static final String MSG_SUCCESS = "操作成功";
	public static final String MSG_NETWORK_ERROR = "网络错误，请稍后重试";

	/* 用于存放客户类型 */
	public static final String ACCOUNT_TYPE[] = { "未知", "分析师", "竞争对手", "客户",
			"集成商", "投资商", "合作伙伴", "媒体", "潜在客户", "零售商", "冰冻客户", "试用客户",
			"网站线索客户", "高意向潜在客户", "付费客户", "竞争对手客户", "二次开发客户", "媒体客户", "其它" };

	/* 用于存放行业 */
	public static final String ACCOUNT_INDUSTRY[] = { "未知", "其它", "服装", "银行",
			"生物技术", "化学", "通讯", "建筑", "咨询", "教育", "电子", "能源", "工程", "娱乐",
			"环境", "金融", "政府", "食品与饮料", "酒店", "卫生保健", "机械", "保险", "媒体",
			"制造业", "医药", "非赢利机构", "零售", "休闲娱乐", "技术", "物流", "运输", "电信",
			"公共事业", "农业" };

	/* 用于存放公司人数 */
	public static final String ACCOUNT_COMPANY[] = { "未知", "1-10人", "11-20人",
			"21-50人", "51-100人", "101-200人", "201-500人", "500人以上" };

	/* 用于存放地区 */
	public static final String ACCOUNT_AREA[] = { "未知", "北京", "上海", "天津", "重庆",
			"河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "安徽", "福建",
			"江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州", "云南",
			"西藏", "陕西", "甘肃", "宁夏", "青海", "新疆", "香港", "澳门", "台湾" };

	// 首页今日提醒 sharePefer保存activityStartTime
	public static final String PREF_CALENDAR_UPDATETIME = "activityStartTime";

	// 网络状态
	public static boolean NETWORK_STATUS = false;
}
