/*
 * Static settings shared across the app: a client type code, guide ids, video type and bind type
 * codes, and service endpoint URLs. Most endpoints are built at class initialization by appending
 * a path to the private URL_ROOT. The fields are public and non-final, so any code can reassign
 * them at run time.
 */
package com.tv189.gplz.ott.config;

public class SystemConfig {
	/**
	 * Passed as the client type argument to the auth and subscribe calls in
	 * BillingInterceptorImpl.
	 */
	public static String CLIENTTYPE = "1";
	
	//导读的id
	public static String GUIDEID_GSBK = "gsbk";
	public static String GUIDEID_DPFX = "dpfx";
	public static String GUIDEID_GGFX = "gufx";
	public static String GUIDEID_JGKS = "jgks";
	public static String GUIDEID_LZQAA = "lzqaa";
	
	//视频类型
	public static int TYPE_LIVE = 20;//直播
	public static int TYPE_RECOMMEND = 1;//为你推荐
	public static int TYPE_MORE = 0;//更多分类
	
	public static String BINDTYPE_PHONE = "9";//手机
	public static String BINDTYPE_EMAIL = "7";//邮箱

	/**
	 * Must be declared before the URL fields below, because static initializers run in textual
	 * order and those fields read it.
	 */
	private static String URL_ROOT = "https://mobileapi.vendor.example:8082";// 域名根路径

	/**
	 * Each URL is concatenated once when the class loads. Reassigning a field later changes only
	 * that field.
	 */
	public static String URL_DEVICELOGIN = URL_ROOT + "/tysx/api/v2/tv/devicelogin";// 注册登录
	public static String URL_GETLIVE = URL_ROOT +"/tysx/api/v2/tv/live";// 获取直播列表
	public static String URL_GETVIDEOLIST=URL_ROOT + "/tysx/api/v2/tv/gsbdpd";// 根据guideId获取视频列表
	public static String URL_GETMOREVIDEOLIST=URL_ROOT + "/tysx/api/v2/tv/gsbdpdmore";// 更多列表
	public static String URL_GETVIDEOPLAYURL=URL_ROOT + "/tysx/api/v2/tv/contentdetail";// 获取视频地址
	public static String URL_GUESTLIST=URL_ROOT + "/tysx/api/v1/tysx/guestlist";// 重磅嘉宾列表
	
	// 点证理财首页接口
	public static String URL_HOMEPAGERECOMMENDS = URL_ROOT + "/tysx/api/v2/tv/indexreco";// 推荐
	
	public static String URL_AUTHTOKENLOGIN = URL_ROOT + "/tysx/api/v2/tv/authtokenlogin";// 令牌登录
	public static String URL_USERBIND = URL_ROOT + "/tysx/api/v2/tv/userbind";// 用户绑定
	public static String URL_SENDMSG = URL_ROOT + "/tysx/api/v2/tv/sendmsg";// 发送手机验证码
	public static String URL_AUTH = URL_ROOT + "/tysx/api/v2/tv/auth";// 权限验证
	public static String URL_SUBSCRIBE = URL_ROOT + "/tysx/api/v2/tv/subscribe";// 订阅
	public static String URL_USERSUBSCRIPTION = URL_ROOT + "/tysx/api/v2/tv/usersubscription";// 用户订阅
	public static String URL_UNSUBSCRIBE = URL_ROOT + "/tysx/api/v2/tv/unsubscribe";// 取消订阅
	
	// 多空排行数据地址 
	public static String URL_RMGPLIST=URL_ROOT + "/tysx/api/v1/stock/hotstocks";// 多空排行
	// 获取股票信息描述
	public static String URL_GETSTOCKINFODESC=URL_ROOT + "/tysx/api/v1/stock/getchartdata";// 实时行情
	// 获取股票信息
	public static String URL_GETSTOCKINFO = "http://hq.sinajs.cn/list=";//新浪行情数据接口
	public static String URL_SEARCHSTOCK=URL_ROOT + "/tysx/api/v1/tysx/searchstock";// 获取股票搜索列表
	
	public static String DZ_VERSION_UPDATE=URL_ROOT + "/tysx/api/v2/dzlc/appversionott";// 版本更新

}
