/*
 * Process-wide constants and mutable static state shared across screens. It holds the server base
 * addresses, the SharedPreferences keys, the login flag, the cached user profile and the coupon
 * selection data.
 */
package com.sysania.bearcarwash.config;

import com.sysania.bearcarwash.model.CouponsList;
import com.sysania.bearcarwash.model.UserInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置信息类
 */
public class ConfigValue {

    public static final String HTTP_IP =
            "http://www.service.example/app/";

    /**
     * 图片的URL
     */
    public final static String IMAGE_IP = "http://www.service.example";
    /**
     * 用户ID
     */
    public final static String UID = "uid";
    /**
     * 密码
     */
    public final static String ENCRYPTPASSWORD = "encryptpassword";

    public static boolean ISLOGIN = false;

    /**
     * Starts as null. MenuLeftFragment.result replaces it with each successful user-info response.
     */
    public static UserInfoModel.UserInfo userInfo = null;


    public static final String BROADCAST = "MainActivity";

    /**
     * 用来记录优惠券列表的选中状态
     */
    public static Map<CouponsList, Boolean> couponMap = new HashMap<>();

    public static List<CouponsList> couponsLists = new ArrayList<>();

    /**
     * 微信wxAppId
     */
    public static String WeChatAppId = "";

    public final static  String WARNCHECK = "warncheck";

}
