/*
 * Builds requests for one content service whose base address comes from a system property and
 * returns each raw response string from HttpUtils without parsing it. Most methods fill a
 * Parameters object with an "action" name plus fields. They then either pass it with CIS_URL to
 * HttpUtils.requestGet through requestGet, or post it with sendFormData for account operations.
 * The other methods append "&key=value" pairs to URLs that already name their action. Paged calls
 * take the current page and page size from a Page, so that Page must not be null.
 */
package com.torvevo.pandapartner.api;

import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.util.Base64Coder;
import com.torvevo.pandapartner.util.HttpUtils;
import com.torvevo.pandapartner.util.Parameters;
import com.torvevo.pandapartner.util.Rein;

public class CisApi {

	/**
	 * Read once, when the class is initialised, so setting the property after CisApi is first used
	 * changes nothing; every URL below is derived from this value.
	 */
	public static final String CIS_URL = System.getProperty("pandapartner.cis.url", "http://content-api.example:60080/api/mobileservices.php");
	/**
	 * Each of these already ends in "?action=...", so callers extend them with "&" rather than
	 * "?".
	 */
	public static final String CONTENT_DETAIL = CIS_URL+ "?action=content_detail";
	public static final String RELATED_CONTENT_LIST = CIS_URL+ "?action=related_content_list";
	public static final String SECTION_DETAIL = CIS_URL+ "?action=section_detail";
	public static final String COMMENT_LIST = CIS_URL + "?action=get_commentlist";
	public static final String COMMENT_ADD = CIS_URL + "?action=add_comment";
	public static final String CONTENT_UPLOAD = CIS_URL + "?action=upload_photo";
	public static final String STATISTICS_HIT = CIS_URL + "?action=statistics_hit";
	public static final String ACTIVITIES_URL = CIS_URL + "?action=games_list";
	/**
	 * These four are not final: assigning a new value redirects only the methods that read them,
	 * and their initial values are fixed from CIS_URL at class load.
	 */
	public static String PRAISE_URL = CIS_URL + "?action=statistics_praise";
	public static String REMOVE_PRAISE_URL = CIS_URL + "?action=un_praise";

	public static String NOTICE_LIST_URL = CIS_URL + "?action=message_list";
	public static String NOTICE_DETAIL_URL = CIS_URL + "?action=message_detail";

	/**
	 * Parameter key that carries the operation name in every Parameters-based request in this
	 * class.
	 */
	public final static String ACTION = "action";

	/**
	 * 
	 * @param type
	 *            0表示获得一级节目分类
	 * @param id
	 *            type等于0时，该参数为空；type等于1时，该参数为分类ID
	 */
	public static String category_list(int type, int id, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "category_list");
		params.add("type", type);
		// id is added whatever type is, so a request for top-level categories still sends a
		// number, for example 0.
		params.add("id", id);
		return requestGet(params, rein);
	}

	/**
	 * 
	 * @param recommend_num
	 *            推荐个数num
	 * @param new_content_num
	 *            新品个数
	 * @param ids
	 *            分类ID（用逗号分隔，为空时表示不对推荐内容进行分类过滤）
	 */
	public static String home_page_contents(int recommend_num,
			int new_content_num, String ids, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "home_page_contents");
		params.add("recommend_num", recommend_num);
		params.add("new_content_num", new_content_num);
		// The comma-separated ids go under the key "id", not "ids".
		params.add("id", ids);
		return requestGet(params, rein);
	}

	/**
	 * 热点列表
	 */
	public static String hot_content_list(Page page, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "hot_content_list");
		setPageParams(params, page);
		return requestGet(params, rein);
	}

	/**
	 * 获得子分类节目列表
	 * 
	 * @param id
	 *            :分类ID
	 */
	public static String contents_list(int id, Page page, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "contents_list");
		params.add("id", id);
		setPageParams(params, page);
		return requestGet(params, rein);
	}

	/**
	 * 
	 * @param id
	 *            节目ID
	 */
	public static String content_detail(int id, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "content_detail");
		params.add("id", id);
		return requestGet(params, rein);
	}

	public static String related_content_list(int id, Page page, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "related_content_list");
		params.add("id", id);
		setPageParams(params, page);
		return requestGet(params, rein);
	}

	/**
	 * 专辑节目列表
	 * 
	 * @param id
	 *            专辑ID
	 */
	public static String section_list(int id, Page page, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "section_list");
		params.add("id", id);
		setPageParams(params, page);
		return requestGet(params, rein);
	}

	/**
	 * 获得专辑的具体信息
	 */
	public static String section_detail(int id, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "section_detail");
		params.add("id", id);
		return requestGet(params, rein);
	}

	/**
	 * 搜索内容的列表
	 * 
	 * @param searchWords
	 *            搜索的关键词
	 */
	public static String search_list(String searchWords, Page page, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "search_list");
		params.add("key_word", searchWords);
		setPageParams(params, page);

		return requestGet(params, rein);
	}

	public static String search_word_list(Rein rein, int word_num) {
		Parameters params = new Parameters();
		params.add(ACTION, "search_word_list");
		params.add("word_num", word_num);
		return requestGet(params, rein);
	}

	// 注册
	public static String register(String user_name, String password,
			String phone_num, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "register");
		params.add("user_name", user_name);
		params.add("password", password);
		params.add("phone_num", phone_num);
		// The URL has no query string here, so the operation name travels among the form fields
		// together with the credentials.
		return HttpUtils.sendFormData(CIS_URL, params, rein);
	}

	// 登录
	public static String login(String user_name, String password, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "login");
		params.add("user_name", user_name);
		params.add("password", password);
		return HttpUtils.sendFormData(CIS_URL, params, rein);
	}

	// 修改密码
	public static String change_password(int user_id, String old_password,
			String new_password, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "change_password");
		params.add("user_id", user_id);
		params.add("old_password", old_password);
		params.add("new_password", new_password);
		return HttpUtils.sendFormData(CIS_URL, params, rein);
	}

	// 修改用户头像
	public static String update_user_photo(int user_id, String userPhoto) {
		Parameters params = new Parameters();
		params.add(ACTION, "upload_photo");
		params.add("user_id", user_id);
		// The extra true argument sets this field apart from the plain fields in the same request;
		// it is sent through the two-argument sendFormData, which takes no Rein.
		params.add("user_photo", userPhoto, true);
		return HttpUtils.sendFormData(CIS_URL, params);
	}

	// 消息列表
	public static String message_list(int user_id, String created, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "message_list");
		params.add("user_id", user_id);
		params.add("created", created);
		// created is passed through as given; no format is checked here.
		return requestGet(params, rein);
	}

	// 消息详情
	public static String message_detail(int id, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "message_detail");
		params.add("id", id);
		return requestGet(params, rein);
	}

	// 内容页面版本方案-免流提示及引导参数接口 /api/mobileservices.php?action=getVerifyset
	public static String getVerifyset(Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "getVerifyset");
		return requestGet(params, rein);
	}

	// 内容页面版本方案-免流手机验证及反馈接口
	public static String validationVerify(String code, Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "validationVerify");
		params.add("code", code);
		return requestGet(params, rein);
	}

	/**
	 * Dereferences page directly; the keys "page" and "per_page" match those written by hand in
	 * getCommentList, getActivities and getNoticeList.
	 */
	private static void setPageParams(Parameters params, Page page) {
		params.add("page", page.getCurrentPage());
		params.add("per_page", page.getPerPage());
	}

	// 首页信息获取
	public static String get_MobileHomePage(Rein rein) {
		Parameters params = new Parameters();
		params.add(ACTION, "get_MobileHomePage");
		return requestGet(params, rein);
	}

	/**
	 * Every Parameters-based GET in this class goes to the bare CIS_URL, and the action name comes
	 * from the parameters.
	 */
	private static String requestGet(Parameters params, Rein rein) {
		return HttpUtils.requestGet(CIS_URL, params, rein);
	}

	public static String getContentDetail(int id, Rein rein) {
		// Same service action as content_detail, but the query is concatenated by hand: id 42
		// yields CONTENT_DETAIL followed by "&id=42".
		String url = CONTENT_DETAIL + "&id=" + id;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getRelatedContentList(int id, int page, int perPage,
			Rein rein) {
		String url = RELATED_CONTENT_LIST + "&id=" + id + "&page=" + page
				+ "&per_page=" + perPage;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getSectionDetail(int id, int page, int perPage,
			Rein rein) {
		String url = SECTION_DETAIL + "&id=" + id + "&page=" + page
				+ "&per_page=" + perPage;
		return HttpUtils.requestGet(url, rein);
	}

	/**
	 * Base64编码转化url
	 * 
	 * @param text
	 * @return String
	 */
	public static String baseChange(String text) {
		// Purely local encoding with no network call; the result depends only on Base64Coder.
		return Base64Coder.encodeString(text);
	}

	/**
	 * 统计点击量
	 */
	public static String doStatisticsHit(int id, Rein rein) {
		String url = STATISTICS_HIT + "&id=" + id;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getCommentList(int id, Page page, Rein rein) {
		// The content id goes under "cid" here, whereas the other content calls use "id".
		String url = COMMENT_LIST + "&cid=" + id + "&page="
				+ page.getCurrentPage() + "&per_page=" + page.getPerPage();
		return HttpUtils.requestGet(url, rein);
	}

	public static String addComment(int cid, int uid, String comment, Rein rein) {
		// cid and uid travel in the query string, while the comment text travels as a form field,
		// so both parts reach the service.
		String url = COMMENT_ADD + "&cid=" + cid + "&uid=" + uid;
		Parameters param = new Parameters();
		param.add("comment", comment);
		return HttpUtils.sendFormData(url, param, rein);
	}

	public static String getActivities(Page page, Rein rein) {
		String url = ACTIVITIES_URL + "&page=" + page.getCurrentPage()
				+ "&per_page=" + page.getPerPage();
		return HttpUtils.requestGet(url, rein);
	}

	public static String Praise(int id, Rein rein) {
		String url = PRAISE_URL + "&id=" + id;
		return HttpUtils.requestGet(url, rein);
	}

	public static String removePraise(int id, Rein rein) {
		String url = REMOVE_PRAISE_URL + "&id=" + id;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getNoticeList(Rein rein, Page page) {
		// Unlike message_list, no user id is sent; only paging values are appended.
		String url = NOTICE_LIST_URL + "&page=" + page.getCurrentPage()
				+ "&per_page=" + page.getPerPage();
		return HttpUtils.requestGet(url, rein);
	}

	public static String getNoticeDetail(Rein rein, int id) {
		String url = NOTICE_DETAIL_URL + "&id=" + id;
		return HttpUtils.requestGet(url, rein);
	}

}
