/*
 * More endpoint URLs, each formed by appending a relative path without a leading slash to
 * Contants.HOST, which always ends in "/". Interface fields are implicitly public static final, so
 * each string is fixed when the interface is first initialized. Each one reflects the hzy.host
 * property as Contants read it at that moment. The constants carry only the address.
 */
package com.lorrenia.hzy.utils;

/**
 * 接口地址（续），与 Contants 同一个 HOST。
 */
public interface ConInterface {

    // 启动、版本
    String BootAd = Contants.HOST + "api/app/bootAd";
    /**
     * Reading any of these fields first triggers Contants initialization, because HOST is computed
     * at run time and is not a compile-time constant.
     */
    String GetVersion = Contants.HOST + "api/app/version";

    // 账号
    String AuthUser = Contants.HOST + "api/user/auth";
    String EditUserInfo = Contants.HOST + "api/user/edit";
    String Upload_Avatar = Contants.HOST + "api/user/avatar";

    // 收益
    String RevenueManagementIndex = Contants.HOST + "api/earning/index";
    String UserDesignerRecordList = Contants.HOST + "api/earning/recordList";
    /**
     * Points at the earning/withdraw path.
     */
    String SaveUserDesignerRecord = Contants.HOST + "api/earning/withdraw";

    // 设计师、作品
    String DesignerList = Contants.HOST + "api/designer/list";
    String DesignerDetail = Contants.HOST + "api/designer/detail";
    String MyDesignerList = Contants.HOST + "api/designer/works";
    String DesignWorksList = Contants.HOST + "api/works/list";
    /**
     * Different from Contants.getDesignWorksDetail, which uses api/works/detail rather than
     * designDetail.
     */
    String DesignWorksDetail = Contants.HOST + "api/works/designDetail";

    // 微定制
    String ShopGoodsTwoList = Contants.HOST + "api/custom/goodsTwoList";
    String ShopGoodsOneList = Contants.HOST + "api/custom/goodsOneList";
    String CreateWdzOrder = Contants.HOST + "api/custom/createWdzOrder";
    String CreateDzOrder = Contants.HOST + "api/custom/createDzOrder";

    // 定制需求、投标、项目
    String ShopCustomOrderList = Contants.HOST + "api/customOrder/list";
    String ShopCustomOrderDetail = Contants.HOST + "api/customOrder/detail";
    String ShopCustomOrderPage = Contants.HOST + "api/customOrder/bidList";
    String ConfirmShopCustomOrder = Contants.HOST + "api/customOrder/confirm";
    String SaveShopCustomOrder = Contants.HOST + "api/customOrder/save";
    String UpdateShopCustomOrder = Contants.HOST + "api/customOrder/update";
    String DeleteCustomAttach = Contants.HOST + "api/customOrder/deleteAttach";
    String ShopClassList = Contants.HOST + "api/customOrder/classList";
    String MyShopCustomBidList = Contants.HOST + "api/customOrder/myBids";
    String NOTICE_PAY = Contants.HOST + "api/customOrder/noticePay";
    String GetMyShopCustomOrderList = Contants.HOST + "api/customOrder/mine";
    String ShopCustomOrderByUserId = Contants.HOST + "api/customOrder/byUser";
    String Affirm_Pay = Contants.HOST + "api/customOrder/affirmPay";

    // 订单
    String OrderList = Contants.HOST + "api/order/list";
    String OrderDetail = Contants.HOST + "api/order/detail";
    String CancleOrder = Contants.HOST + "api/order/cancel";
    String DeleteOrder = Contants.HOST + "api/order/delete";
    String ReceiveOrder = Contants.HOST + "api/order/receive";
    String OrderEvals = Contants.HOST + "api/order/evaluate";

    // 优惠券、电子卡
    String Mine_Coupon = Contants.HOST + "api/coupon/list";
    String Mine_Electronic_Coupon = Contants.HOST + "api/ecard/list";
    String Mine_Electronic_Coupon_Add = Contants.HOST + "api/ecard/add";
}
