/*
 * Holds the server addresses the app calls: each URL is the host followed by a script path and
 * sometimes a fixed query such as method or act. The host comes from the host_path system property
 * when set, with a fixed default otherwise. It is read once when the class loads, so changing the
 * property later has no effect on these constants.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

public class Path {
	
	// 域名（可由系统属性 host_path 指向别的服务器）
	public static final String HOST_PATH = System.getProperty("host_path", "http://203.0.113.10:8080");
	// IP
	public static final String IMAGE_PATH = HOST_PATH;
	// 商户注册
	public static final String REGISTER_PATH = HOST_PATH + "/merchantapi/register.php";
	// 获取数据字典(商铺状态)
	public static final String STORE_STATUS_PATH = HOST_PATH + "/merchantapi/status.php";
	// 商户登录
	public static final String LOGIN_PATH = HOST_PATH + "/merchantapi/login.php";
	// 添加商户信息
	public static final String MERCHANT_PATH = HOST_PATH + "/merchantapi/merchant.php";
	// 店主重置密码时获取验证码
	public static final String UPDATE_PASSWORD_GET_CODE_PATH = HOST_PATH + "/userapi/user.php";
	// 店主重置密码--提交新密码
	public static final String UPDATE_PASSWORD_COMMIT_PATH = HOST_PATH + "/userapi/user.php?method=change_password";
	// 店主忘记密码--提交新密码
	public static final String FORGET_PASSWORD_COMMIT_PATH = HOST_PATH + "/userapi/findpsw.php";
	// 店主首页
	public static final String HOME_PATH = HOST_PATH + "/merchantapi/index.php";
	// 店主编辑设置
	public static final String SHOW_EDIT_MERCHANT_PATH = HOST_PATH + "/userapi/user_dp.php?act=edit";
	//提现
	public static final String Tixian = HOST_PATH + "/merchantapi/withdraw_cash.php";
	//添加商户信息
	public static final String MERCHANT_ADD_INFORMATION = HOST_PATH + "/userapi/user_dp.php?act=edit_action";

	// 提交编辑信息
	public static final String UPDATE_EDIT_MERCHANT_PATH = HOST_PATH + "/merchantapi/user_dp.php?act=edit_action";
	// 商品列表的首页
	public static final String MERCHANT_LIST_PATH = HOST_PATH + "/merchantapi/goods_manage.php";
	// 商品列表的操作
	public static final String OPERATE_PATH = HOST_PATH + "/merchantapi/goods_manage.php";
	// 返回商品品牌列表
	public static final String MERCHANT_BRAND_LIST_PATH = HOST_PATH + "/merchantapi/relpro.php";
	// 商铺分类
	public static final String STORE_CLASSIFICATION_PATH = HOST_PATH + "/merchantapi/category.php?method=get";
	// 预约订单
	public static final String ORDER_PATH = HOST_PATH + "/merchantapi/order.php";
	//这是统计消费的path
	public static final String CONSUMPTION_STATICS_PATH = HOST_PATH + "/merchantapi/statis.php?method=complete";
	//这是统计预约的path
	public static final String RESERVATION_STATICS_PATH = HOST_PATH + "/merchantapi/statis.php?method=order";
	//显示商品详情
	public static final String COMMODITY_DETAILS = HOST_PATH + "/clientapi/product.php";
	//显示商品
	public static final String SHOW_COMMODITY = HOST_PATH + "/merchantapi/relpro.php?method=enter";
	//添加商品
	public static final String ADD_MERCHANT = HOST_PATH + "/merchantapi/relpro.php?method=modify";
	//更新商品
	public static final String UPDATE_COMMODITY = HOST_PATH + "/merchantapi/relpro.php?method=modify";
	//资金明细
	public static final String zhijin = HOST_PATH + "/merchantapi/withdraw_cash.php?method=money_detail";
}
