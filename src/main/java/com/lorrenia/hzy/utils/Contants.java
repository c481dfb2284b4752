/*
 * Central table of server URLs. HOST comes from the JVM system property hzy.host, with a local
 * address as fallback, and withSlash guarantees a trailing "/". Every endpoint below is therefore
 * HOST plus a path without a leading slash. HOST is declared before the other fields, so the
 * static initializer has it ready when each later URL is concatenated. The class also holds
 * mutable static fields, MyVersionName and count, which are shared across the whole process.
 */
package com.lorrenia.hzy.utils;

/**
 * 服务器地址与接口。HOST 取自系统属性 hzy.host，且总以 "/" 结尾，
 * 所以 HOST + "webapp/..." 与 HOST + "/share/..." 都是合法地址。
 */
public class Contants {

    public static final String HOST = withSlash(System.getProperty("hzy.host", "http://127.0.0.1:8080"));
    /** 图片、文件的相对路径直接接在其后 */
    public static final String IMAGE_HOST = HOST;

    /**
     * Not final, so any class can overwrite it. Like count, it lives only in memory and is back to
     * its initial value after a process restart.
     */
    public static String MyVersionName = "";
    /** 客服QQ轮换计数 */
    public static int count = 0;

    // 账号
    public static final String LOGIN = HOST + "api/user/login";
    public static final String PassportAuth = HOST + "api/user/passportAuth";
    public static final String REGISTER = HOST + "api/user/register";
    public static final String GET_CODE = HOST + "api/user/getCode";
    public static final String FORGET_PSW = HOST + "api/user/forgetPassword";
    public static final String SET_ROLE = HOST + "api/user/setRole";
    public static final String AUTH_INFO = HOST + "api/user/authInfo";
    public static final String feedback = HOST + "api/user/feedback";
    public static final String getUserFrontPrint = HOST + "api/user/footprint";
    public static final String MESSAGE_LIST = HOST + "api/message/list";
    public static final String DEL_MESSAGE = HOST + "api/message/delete";
    public static final String getToken = HOST + "api/rongyun/getToken";
    public static final String issue = HOST + "api/voucher/issue";
    public static final String issueNum = HOST + "api/voucher/issueNum";

    // 商城
    public static final String HOME_SHOPPING_MALL = HOST + "api/home/index";
    public static final String NEXT = HOST + "api/home/next";
    public static final String SHOPPING_MALL = HOST + "api/mall/index";
    public static final String SHOPPING_MALL_MORE = HOST + "api/mall/more";
    public static final String CLASSIFY_TWO_SEARCH_GOODS_LIST = HOST + "api/goods/classTwoList";
    public static final String CLASSIFY_ONE_GOOD_LIST = HOST + "api/goods/classOneList";
    public static final String SEARCH_GOODS_LIST1 = HOST + "api/goods/classGoodsList";
    public static final String SEARCH_GOODS_LIST = HOST + "api/goods/search";
    public static final String HOT_WORD = HOST + "api/goods/hotWord";
    public static final String GOOD_DETAIL = HOST + "api/goods/detail";
    public static final String GUESS_YOUR_FAVOURITE = HOST + "api/goods/guess";
    public static final String GET_SKU = HOST + "api/goods/sku";
    public static final String getClassList = HOST + "api/goods/classList";
    public static final String COLLECT = HOST + "api/collect/add";
    public static final String COLLECT_CANCLE = HOST + "api/collect/cancel";
    public static final String MY_COLLECT_LIST = HOST + "api/collect/list";
    public static final String START_NEW_GIFT_LIST = HOST + "api/gift/list";
    public static final String getMoreGoodsList = HOST + "api/gift/moreGoodsList";
    public static final String BIG_CUSTOM = HOST + "api/bigCustom/index";
    public static final String BIG_CUSTOM_MORE = HOST + "api/bigCustom/more";
    /**
     * Grouped with the mall entries but uses the api/custom prefix, the same one as the
     * micro-customization URLs in ConInterface.
     */
    public static final String uploadMakd = HOST + "api/custom/uploadMakd";

    // 购物车、订单、地址
    public static final String SHOPPING_CAR_COUNT = HOST + "api/cart/count";
    public static final String SHOPPING_CAR_LIST = HOST + "api/cart/list";
    public static final String SHOPPING_CAR_UPDATE = HOST + "api/cart/update";
    public static final String SHOPPING_CAR_DEL = HOST + "api/cart/delete";
    public static final String SHOPPING_CAR_ADD = HOST + "api/cart/add";
    public static final String SUBMIT_BUY = HOST + "api/order/submitBuy";
    public static final String CREATE_ORDER = HOST + "api/order/create";
    public static final String PAY = HOST + "api/order/pay";
    /**
     * QUERY_LOGISTIC, next, ends in "?" rather than a path segment, so only a query string may be
     * appended to it.
     */
    public static final String BUY_AGAIN = HOST + "api/order/buyAgain";
    /** GET，调用方直接接上 "type=..&postid=.." */
    public static final String QUERY_LOGISTIC = HOST + "api/order/logistic?";
    public static final String MY_ADDRESS = HOST + "api/address/list";
    public static final String ADD_ADDRESS = HOST + "api/address/add";
    public static final String UPDATE_ADDRESS = HOST + "api/address/update";
    public static final String DEL_ADDRESS = HOST + "api/address/delete";
    public static final String SET_DEFAULT_ADDRESS = HOST + "api/address/setDefault";
    public static final String GET_DEFAULT_ADDRESS = HOST + "api/address/default";

    // 电子卡、积分
    public static final String RECHANGE_GIFT = HOST + "api/ecard/rechangeGift";
    public static final String RECHANGE_GIFT_SURE = HOST + "api/ecard/rechangeGiftSure";
    public static final String RECHANGE_ECARD_RECODE = HOST + "api/ecard/record";
    /** 网页前缀，调用方接上 skuId + ".cs" */
    public static final String RECHANGE_ECARD_DETAIL = HOST + "webapp/ecard/goods/";
    public static final String MY_POINTS = HOST + "api/points/mine";
    public static final String RECORD = HOST + "api/points/record";
    public static final String deleteRecordList = HOST + "api/points/deleteRecord";

    // 设计师、作品、他说、讲堂
    public static final String DESIGN_CLASS = HOST + "api/designer/classList";
    public static final String design_follow = HOST + "api/designer/follow";
    public static final String getDesignFans = HOST + "api/designer/fans";
    public static final String getDesignFollowed = HOST + "api/designer/followed";
    public static final String getDiscoverIndex = HOST + "api/discover/index";
    /**
     * Different from ConInterface.DesignWorksDetail, which uses api/works/designDetail. Likewise
     * getShopCustomOrderPage further down uses api/customOrder/bidders, while
     * ConInterface.ShopCustomOrderPage uses bidList.
     */
    public static final String getDesignWorksDetail = HOST + "api/works/detail";
    public static final String getDesignWorksCommentList = HOST + "api/works/commentList";
    public static final String getDesignWorksPraiseList = HOST + "api/works/praiseList";
    public static final String worksPaise = HOST + "api/works/praise";
    public static final String publish_work_comment = HOST + "api/works/comment";
    public static final String MyWorksList = HOST + "api/works/mine";
    public static final String DelMyWork = HOST + "api/works/delete";
    public static final String saveWorks = HOST + "api/works/save";
    public static final String saveDesignWorks = HOST + "api/works/saveDesignWorks";
    public static final String getDesignHesaid = HOST + "api/hesaid/detail";
    public static final String getDesignHesaidCommentList = HOST + "api/hesaid/commentList";
    public static final String getDesignHesaidPraiseList = HOST + "api/hesaid/praiseList";
    public static final String hesaid_prise = HOST + "api/hesaid/praise";
    public static final String publish_comment = HOST + "api/hesaid/comment";
    public static final String getDesignhesaidList = HOST + "api/hesaid/list";
    public static final String getDesignhesaidListByUserID = HOST + "api/hesaid/listByUser";
    public static final String getSsList = HOST + "api/hesaid/mine";
    public static final String deleteShuoShuo = HOST + "api/hesaid/delete";
    public static final String publishSay = HOST + "api/hesaid/publish";
    public static final String publish_report = HOST + "api/hesaid/report";
    public static final String getDesignLectureList = HOST + "api/lecture/list";
    public static final String getDesignLecture = HOST + "api/lecture/detail";
    public static final String getDesignLectureCommentList = HOST + "api/lecture/commentList";
    public static final String getDesignLecturePraiseList = HOST + "api/lecture/praiseList";
    public static final String lecture_prise = HOST + "api/lecture/praise";
    public static final String publishComment = HOST + "api/lecture/comment";

    // 定制需求
    public static final String getShopCustomOrderPage = HOST + "api/customOrder/bidders";

    private static String withSlash(String host) {
        return host.endsWith("/") ? host : host + "/";
    }
}
