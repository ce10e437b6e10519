package com.cyrotec.app.wuliu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.apiEntity.VideoPicPreviewEntity;
import com.cyrotec.app.mass.database.dao.interfaces.IFriendDao;
import com.cyrotec.app.mass.manager.NativePageJumpManager;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.mass.pluginConnector.SimpleEventCallback;
import com.cyrotec.app.mass.pluginConnector.interfaces.IEventCallback;
import com.cyrotec.app.mass.pluginConnector.interfaces.IJumpCommand;
import com.cyrotec.app.mass.util.JsonHelper;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.ToastUtil;

import java.net.URLEncoder;
import java.util.List;

/**
 * Holds only static members and constants; nothing here keeps state between calls.
 */
public class PluginWorkHelper {

    /**
     * Request code that writeUserInfo passes to startActivityForResult, so the current activity
     * can recognise the reply from the user-info page by this value.
     */
    public static final int userInfoRequestCode = 1111;
    public static final String showUserCardAction = "com.cyrotec.app.mass.shop.show_user_card";
    public static final String showUserAuthAction = "com.cyrotec.app.mass.shop.show_user_auth";
    /**
     * The phone-book Intents below carry their extras under these keys, so any code reading those
     * extras must use the same strings.
     */
    public static final String customerIdKey = "customer_id";
    public static final String ymtIdKey = "ymt_id";
    public static final String userNameKey = "user_name";//用户名key

    //聊天关系部分
    public static final String checkInPhoneBookAction = "com.cyrotec.app.mass.phone_book_" + "CHECK_IN_PHONE_BOOK";
    /**
     * These action strings, like the relationship and web ones further down, become the action of
     * an Intent that is posted as the event through EventsManager; removePhoneBookAction is used
     * with either a customer_id or a ymt_id extra.
     */
    public static final String checkInSysConstantAction = "com.cyrotec.app.mass.phone_book_" + "CHECK_IN_SYS_CONSTANT";
    public static final String callPhoneAction = "com.cyrotec.app.mass.phone_book_" + "CALL_PHONE";
    public static final String removePhoneBookAction = "com.cyrotec.app.mass.phone_book_" + "REMOVE_PHONE_BOOK";
    public static final String addPhoneBookAction = "com.cyrotec.app.mass.phone_book_" + "ADD_PHONE_BOOK";

    public static final String marketType = "market";//货源市场
    /**
     * Complete page URL, used unchanged by openEditProfileInfo with no query added.
     */
    public static final String editProfileInfoUrl = "ymtpage://com.cyrotec.app.mass/user_auth/edit_profile_info";//修改用户信息

    /*通用搜索*/
    public static final String searchTypeGoSupply = "search_type_go_supply";    //搜索
    /**
     * Values for the search_type parameter in the common_search URL built by openCommonSearch;
     * selectProduct(int) also passes the text search_type_for_result literally as its source.
     */
    public static final String searchTypeGoMarket = "search_type_go_market";    //求购
    public static final String searchTypeGoCustomer = "search_type_go_customer";    //查卖家
    public static final String searchTypeForResult = "search_type_for_result";    //列表
    /**
     * The helpers for these messaging and web-cache actions expect the reply as a String and parse
     * it, while the phone-book helpers expect a Boolean object.
     */
    public static final String fetchNewMessagesAction = "com.cyrotec.app.mass.relationship.fetchNewMessages";    // 获取新消息
    public static final String registMessageCallBackAction = "com.cyrotec.app.mass.relationship.registMessageCallBack";    // 注册回调
    public static final String getUnreadMsgIntAction = "com.cyrotec.app.mass.relationship.getUnreadMsgInt";    // 获取未读消息未读条数
    public static final String initDialogAndSequenceAction = "com.cyrotec.app.mass.relationship.initDialogAndSequence";    // 预加载数据库
    public static final String onLogoutAction = "com.cyrotec.app.mass.relationship.onLogout";
    public static final String onLoginAction = "com.cyrotec.app.mass.relationship.onLogin";
    public static final String updateWebViewResourceCacheAction = "com.cyrotec.app.mass.web.updateWebViewResourceCache";
    public static final String updateWebDnsCacheAction = "com.cyrotec.app.mass.web.updateWebDnsCache";


    /**
     * Uses the name of the foreground activity as the source parameter, so the source reflects
     * whichever page is in front at call time.
     */
    public static void showUserCard(long sellerId) {
        showUserCardFrom(sellerId, BaseYMTApp.getApp().getCurrentActivityName());
    }

    public static void showUserCardFrom(long sellerId, String from) {
        // Both values are appended without encoding; for example, sellerId 42 and from "Main" give
        // user_card?customer_id=42&source=Main.
        openPage("ymtpage://com.cyrotec.app.mass/user_card?customer_id=" + sellerId + "&source=" + from);
    }

    public static void showUserCardDetails(String name, String adress, String phone, String ymtId) {
        // Name and address go through encodeParam, while phone and ymtId are appended raw; a null
        // name appears as the text null, because encodeParam returns null and string concatenation
        // prints it that way.
        openPage("ymtpage://com.cyrotec.app.mass/user_card?name=" + encodeParam(name) + "&adress=" + encodeParam(adress) + "&phone=" + phone + "&ymt_id=" + ymtId);
    }

    public static void showUserReceivedComments(long sellerId) {
        openPage("ymtpage://com.cyrotec.app.mass/user_received_comments?customer_id=" + sellerId);
    }

    /**
     * Posts an Intent with the customer id as a String extra; EventsManager takes the Intent from
     * getEvent and later calls onCallback with the reply. That reply must be a Boolean or null,
     * and null is reported as false; a reply of another type would make the cast throw
     * ClassCastException inside onCallback.
     */
    public static void callPhone(long customerId, final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(callPhoneAction);
        // The id is stored as text through "" + customerId, so 42 becomes "42" rather than a long
        // extra.
        intent.putExtra(customerIdKey, "" + customerId);

        // The anonymous callback captures the local intent, which Java allows because it is
        // effectively final; getEvent returns that same Intent object on every call.
        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                // A null eventCallback still posts the event; only the reply is dropped.
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : (Boolean) object);
                }
            }
        });
    }

    /**
     * Same post-and-reply shape as callPhone but with the check-in-phone-book action;
     * eventCallback receives the Boolean reply, or false when there is none.
     */
    public static void checkInPhoneBook(long customerId, final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(checkInPhoneBookAction);
        intent.putExtra(customerIdKey, "" + customerId);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : (Boolean) object);
                }
            }
        });
    }

    /**
     * Same as checkInPhoneBook but with the system-constant action; a null reply reaches the
     * caller as false.
     */
    public static void checkInSysConstant(long customerId, final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(checkInSysConstantAction);
        intent.putExtra(customerIdKey, "" + customerId);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : (Boolean) object);
                }
            }
        });
    }

    /**
     * Removes by customer id; removePhoneBookByYmtId posts the same action, and the two Intents
     * differ only in which extra they carry.
     */
    public static void removePhoneBook(long customerId, final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(removePhoneBookAction);
        intent.putExtra(customerIdKey, "" + customerId);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : (Boolean) object);
                }
            }
        });
    }

    /**
     * ymtId is put as given, including null, and no customer_id extra is added.
     */
    public static void removePhoneBookByYmtId(String ymtId, final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(removePhoneBookAction);
        intent.putExtra(ymtIdKey, ymtId);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : (Boolean) object);
                }
            }
        });
    }

    /**
     * Customer id and user name both travel as String extras, under customerIdKey and userNameKey.
     */
    public static void addPhoneBook(long customerId, String userName, final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(addPhoneBookAction);
        intent.putExtra(customerIdKey, "" + customerId);
        intent.putExtra(userNameKey, userName);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : (Boolean) object);
                }
            }
        });
    }

    /**
     * Uses the foreground activity as context and marks the page as not opened from outside.
     */
    public static void showIdVerifyResult() {

        showIdVerifyResult(BaseYMTApp.getApp().getCurrentActivity(), false);
    }

    public static void showIdVerifyResult(Context context) {

        showIdVerifyResult(context, false);
    }

    /**
     * isFromOutSide becomes is_direct_auth=1 or 0 in the URL; navigation goes through openPage,
     * which starts the page from the current activity.
     */
    public static void showIdVerifyResult(Context context, boolean isFromOutSide) {
        openPage("ymtpage://com.cyrotec.app.mass/id_verify_result?is_direct_auth=" + (isFromOutSide ? 1 : 0));
    }

    private static void showSellerShopPage(String customerId) {
        openPage("ymtpage://com.cyrotec.app.mass/shop/seller_shop?customer_id=" + customerId);
    }

    /**
     * customer_id is appended as a decimal long, so 7 gives auth_info?customer_id=7.
     */
    public static void showAuthInfo(long customer_id) {
        openPage("ymtpage://com.cyrotec.app.mass/auth_info?customer_id=" + customer_id);
    }

    public static void showUserDynamic(long customer_id) {
        openPage("ymtpage://com.cyrotec.app.mass/user_auth/user_dymanic?customer_id=" + customer_id);
    }
    /**
     * Builds the remark-and-group URL, resolves it with NativePageJumpManager and starts it from
     * the given context. index2GroupButton maps to anchor_to_group 1 or 0, and only the peer name
     * is encoded. Only NullReturnException is caught and printed, so any other exception, such as
     * one from a null context, reaches the caller.
     */
    public static void openRemarkAndGroup(Context context, String dialog_id, int dialog_type, String dialog_name, boolean index2GroupButton) {
        try {
            context.startActivity(NativePageJumpManager.getInstance()
                    .getTargetIntent(context, "ymtpage://com.cyrotec.app.mass/remark_and_group?customer_id=" + dialog_id + "&anchor_to_group=" + (index2GroupButton ? "1" : "0") + "&peer_name=" + encodeParam(dialog_name) + "&peer_type=" + dialog_type));
        } catch (IJumpCommand.NullReturnException e) {
            e.printStackTrace();
        }
    }
    /**
     * Long overload: turns the id into text and always uses dialog type 0.
     */
    public static void openRemarkAndGroup(Context context, long dialog_id, String dialog_name, boolean index2GroupButton) {
        openRemarkAndGroup(context, dialog_id + "", 0, dialog_name, index2GroupButton);
    }
    /**
     * Waits for a result, so context has to be an Activity; any other context makes the cast throw
     * ClassCastException, which is caught and printed, and nothing opens. Example:
     * index2GroupButton true and dialog_type 2 give anchor_to_group=1 and peer_type=2 in the
     * query.
     */
    public static void openRemarkAndGroupForResult(Context context, String customer_id, int dialog_type, String dialog_name, boolean index2GroupButton, int requestCode) {
        try {
            ((Activity) context).startActivityForResult(NativePageJumpManager.getInstance()
                    .getTargetIntent(context, "ymtpage://com.cyrotec.app.mass/remark_and_group?customer_id=" + customer_id + "&anchor_to_group=" + (index2GroupButton ? "1" : "0") + "&peer_name=" + encodeParam(dialog_name) + "&peer_type=" + dialog_type), requestCode);

        } catch (ClassCastException  | IJumpCommand.NullReturnException e) {
            e.printStackTrace();
        }
    }

    /**
     * Long overload with dialog type 0, like the version that expects no result.
     */
    public static void openRemarkAndGroupForResult(Context context, long customer_id, String dialog_name, boolean index2GroupButton, int requestCode) {
        openRemarkAndGroupForResult(context, customer_id + "", 0, dialog_name, index2GroupButton, requestCode);
    }

    /**
     * isFromRegister becomes isFinish=true or false; the result returns to the current activity
     * under userInfoRequestCode 1111. The Intent is resolved against the application object, not
     * against an activity.
     */
    public static void writeUserInfo(boolean isFromRegister) {
        try {
            BaseYMTApp.getApp().getCurrentActivity().startActivityForResult(NativePageJumpManager.getInstance()
                    .getTargetIntent(BaseYMTApp.getApp(), "ymtpage://com.cyrotec.app.mass/write_user_info?isFinish=" + isFromRegister), userInfoRequestCode);
        } catch (NativePageJumpManager.NullReturnException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the launcher page through openPage, using a fixed URL with no parameters.
     */
    public static void openQupaiLauncher(){

        openPage("ymtpage://com.cyrotec.app.mass/qupai/qupai_launcher");
    }

    /**
     * The file path or URL and the preview image URL are encoded so that their slashes and query
     * characters stay inside one parameter, while videoFileType and pageFrom are appended raw. The
     * Intent is resolved with the given context but started from the app's current activity.
     */
    public static void playVideo(Context context, String filePathOrUrl,String videoFileType,String videoPreviewImgUrl, String pageFrom) {
        try {
            BaseYMTApp.getApp().getCurrentActivity().startActivity(NativePageJumpManager.getInstance()
                    .getTargetIntent(context, "ymtpage://com.cyrotec.app.mass/video_play?filePathOrUrl="+encodeParam(filePathOrUrl)+"&videoFileType="+videoFileType+"&videoPreviewImgUrl="+encodeParam(videoPreviewImgUrl)+"&page_from="+ pageFrom));
        } catch (ClassCastException | IJumpCommand.NullReturnException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the seller_shop URL from a long id and opens it through openPage.
     */
    public static void showSellerShop(long customer_id) {
        openPage("ymtpage://com.cyrotec.app.mass/shop/seller_shop?customer_id=" + customer_id);
    }

    /**
     * fromPage is appended without encoding.
     */
    public static void openWalletFastRealName(String fromPage) {
        openPage("ymtpage://com.cyrotec.app.mass/wallet_fast_real_name?from_page=" + fromPage);
    }

    public static void openEditProfileInfo() {
        openPage(editProfileInfoUrl);
    }

    /**
     * keyword is encoded, so a keyword such as "red apple" is sent as red+apple.
     */
    public static void showSupplyHall(String keyword) {
        openPage("ymtpage://com.cyrotec.app.mass/supply_hall?keyword=" + encodeParam(keyword));
    }

    /**
     * Form-encodes a query value with URLEncoder's one-argument encode, which uses the platform
     * default charset; spaces become + and reserved characters become %XX, so "a b&c" turns into
     * "a+b%26c". A null value returns null, which callers then concatenate as the text null.
     */
    private static String encodeParam(String value) {
        return value == null ? null : URLEncoder.encode(value);
    }

    /**
     * Passes request code 0 to openPageForResult; since that code is not negative, even a plain
     * open starts the page for a result.
     */
    public static void openPage(String url) {
        openPageForResult(url, 0);
    }

    /**
     * Shared router for many helpers here. An empty or null url does nothing, a url starting with
     * http is wrapped by openWebPageForResult into the webpage page, and any other url is resolved
     * by NativePageJumpManager against the application and started from the current activity.
     * Every exception, including one from a null current activity or an unknown page, is caught
     * and only printed, so callers get no failure signal.
     */
    public static void openPageForResult(String url, int requestCode) {
        if(!TextUtils.isEmpty(url)) {
            try {
                Activity currentActivity = BaseYMTApp.getApp().getCurrentActivity();
                // The prefix test is case-sensitive and also matches https, so https urls go to
                // the web wrapper while a url starting with HTTP is treated as native.
                if (url.startsWith("http")) {
                    openWebPageForResult(url, requestCode);
                } else {
                    currentActivity.startActivityForResult(NativePageJumpManager.getInstance()
                            .getTargetIntent(BaseYMTApp.getApp(), url), requestCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 搜索栏   请求查卖家
     */
    public static void openCommonSearchCustomer() {
        // Shortcut that fixes search_type to search_type_go_customer.
        openCommonSearch(searchTypeGoCustomer);
    }

    /**
     * 搜索栏   请求查求购
     */
    public static void openCommonSearchMarket() {
        // Shortcut that fixes search_type to search_type_go_market.
        openCommonSearch(searchTypeGoMarket);
    }

    /**
     * 搜索栏   请求查搜索
     */
    public static void openCommonSearchSupply() {
        // Shortcut that fixes search_type to search_type_go_supply.
        openCommonSearch(searchTypeGoSupply);
    }

    /**
     * 搜索栏   请求列表
     */
    public static void openCommonSearchForResult() {
        // Shortcut that fixes search_type to search_type_for_result.
        openCommonSearch(searchTypeForResult);
    }

    /**
     * 搜索栏  来源类别
     *
     * @param type 分为:
     *             Supply---搜索
     *             Market---求购
     *             Customer---查卖家
     */
    public static void openCommonSearch(String type) {
        // type is appended without encoding; the four searchType constants are plain identifiers
        // and need none. Example: searchTypeGoMarket gives
        // common_search?search_type=search_type_go_market.
        openPage("ymtpage://com.cyrotec.app.mass/common_search?search_type=" + type);
    }

    /**
     * @param keyword 市场关键词
     */
    public static void openMarketList(String keyword) {
        // The keyword is encoded, and a null keyword becomes keyword=null.
        openPage("ymtpage://com.cyrotec.app.mass/market_list?keyword=" + encodeParam(keyword));
    }

    /**
     * 选择三级 商品
     *
     * @param requestCode
     */
    public static void selectProduct(int requestCode) {
        // Defaults are category -1, is_only_three false and source search_type_for_result, the
        // same text as searchTypeForResult. The URL becomes
        // common_select_product?category_id=-1&is_only_three=false&source=search_type_for_result
        // and is started for the given requestCode.
        selectProduct(-1, false, "search_type_for_result", requestCode);
    }

    /**
     * 选择产品
     * @param category_id
     * @param is_only_three
     * @param source
     * @param requestCode
     */
    public static void selectProduct(long category_id, boolean is_only_three, String source, int requestCode) {
        // The long and boolean values are printed by string concatenation, so is_only_three
        // appears as true or false; source is not encoded.
        PluginWorkHelper.openPageForResult("ymtpage://com.cyrotec.app.mass/common_select_product?category_id=" + category_id + "&is_only_three=" + is_only_three + "&source=" + source,requestCode);
    }


    /**
     * Started for a result from the current activity; only NullReturnException is caught, so a
     * null current activity reaches the caller as NullPointerException.
     */
    public static void openWalletBankForResult(int from_page, int requestCode) {
        try {
            BaseYMTApp.getApp().getCurrentActivity().startActivityForResult(NativePageJumpManager.getInstance()
                    .getTargetIntent(BaseYMTApp.getApp(), "ymtpage://com.cyrotec.app.mass/wallet_bank?from_page=" + from_page), requestCode);
        } catch (NativePageJumpManager.NullReturnException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开银行支持页面
     */
    public static void openWalletBank(int from_page) {
        // Same URL as openWalletBankForResult, but no result is expected.
        try {
            BaseYMTApp.getApp().getCurrentActivity().startActivity(NativePageJumpManager.getInstance()
                    .getTargetIntent(BaseYMTApp.getApp(), "ymtpage://com.cyrotec.app.mass/wallet_bank?from_page=" + from_page));
        } catch (NativePageJumpManager.NullReturnException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and returns before building any URL when orderId is empty or money is zero or negative.
     * Title and description are encoded, while orderId, tradeType and backPage are appended raw
     * and the partner value is fixed. Any failure in lookup or start shows a centered toast
     * instead of a stack trace. Example: orderId "A1", money 100 and tradeType "t" give
     * order_id=A1, amt=100 and trans_category=t in the query.
     */
    public static void payOrder(String orderId, long money, String title, String desc, String tradeType, String backPage) {
        //ymtpage://com.cyrotec.app.mass/wallet_pay?order_id=00000001&amt=1&order_name=标题&order_info=详情&partner=merchant_8612345&trans_category=tradeType&back_page=backPage
        String url = null;
        if (TextUtils.isEmpty(orderId) || money <= 0) {
            LogUtil.ld("支付请求的参数错误 is null");
            return;
        }

        try {
            url = "ymtpage://com.cyrotec.app.mass/wallet_pay?" +
                    "order_id=" + orderId +
                    "&amt=" + money +
                    "&order_name=" + encodeParam(title) +
                    "&order_info=" + encodeParam(desc) +
                    "&partner=merchant_8612345" +
                    "&trans_category=" + tradeType +
                    "&back_page=" + backPage;
            // Here the Intent is resolved against the current activity, while the order helpers
            // resolve against the application.
            Intent intent = NativePageJumpManager.getInstance().getTargetIntent(BaseYMTApp.getApp().getCurrentActivity(), url);
            BaseYMTApp.getApp().getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showInCenter("跳转失败");
        }

    }

    /**
     * 启动聊天页面
     *
     * @param customerId
     * @param customerName
     * @param serviceSource 像 一对一服务 广告的 source
     */
    public static void openChatDialog(long customerId, String customerName, String serviceSource) {

        // The activity is read first, and if it is null the final startActivity throws; nothing in
        // this method catches that.
        Activity activity = BaseYMTApp.getApp().getCurrentActivity();
        // The long id is narrowed with an int cast, which keeps only its low 32 bits, so
        // 4294967297 becomes 1. Dialog type 0 is passed, and the returned dialog id is turned into
        // text for the chatting URL.
        String dialog_id = ImplFactory.getImpl(IFriendDao.class).createDialog((int) customerId, 0) + "";
        // The icon URL is left empty and customerId becomes object_id; buildChattingIntent returns
        // null if the lookup fails.
        Intent intent2 = buildChattingIntent(dialog_id, customerName, "", serviceSource, customerId + "");
        activity.startActivity(intent2);
    }

    /**
     * 进入订单列表页面
     */
    public static void openOrderList() {
        // Resolves a fixed URL against the application and starts it from the current activity;
        // every exception is caught and printed.
        try {
            BaseYMTApp app = BaseYMTApp.getApp();
            Intent intent = NativePageJumpManager.getInstance()
                    .getTargetIntent(app, "ymtpage://com.cyrotec.app.mass/order_list");
            BaseYMTApp.getApp().getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入订单详情页面
     */
    public static void openOrderDetail(long orderId) {
        // orderId is appended as a decimal long, so 5 gives order_detail?order_id=5.
        try {
            BaseYMTApp app = BaseYMTApp.getApp();
            Intent intent = NativePageJumpManager.getInstance()
                    .getTargetIntent(app, "ymtpage://com.cyrotec.app.mass/order_detail?order_id=" + orderId);
            BaseYMTApp.getApp().getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开订单里程碑页面
     *
     * @param orderID:     订单ID
     * @param CUSTOMER_ID： 用户ID
     */
    public static void openOrderMileStone(long orderID, long CUSTOMER_ID) {
        // The query keys are upper case here, ORDER_ID and CUSTOMER_ID; only NullReturnException
        // is caught.
        try {
            BaseYMTApp.getApp().getCurrentActivity().startActivity(NativePageJumpManager.getInstance()
                    .getTargetIntent(BaseYMTApp.getApp(), "ymtpage://com.cyrotec.app.mass/order_mile_stone?ORDER_ID=" + orderID + "&CUSTOMER_ID=" + CUSTOMER_ID));
        } catch (NativePageJumpManager.NullReturnException e) {
            e.printStackTrace();
        }
    }

    public static void openBusinessCircle() {
        openPage("ymtpage://com.cyrotec.app.mass/user_auth/business_circle");
    }

    /**
     * 查看大图动作
     *
     * @param pages        必填
     * @param content      文字图片内容
     * @param location     位置信息
     * @param check_time   查看时间
     * @param customerName 卖家名称
     * @param isAutoPlay   播放方式
     * @param currentPage  当前页面第几个开始点
     * @param fromPage     源信息类型
     */
    public static void openPhotoAlbum(List<VideoPicPreviewEntity> pages, String content, String location, String check_time, String customerName, boolean isAutoPlay, int currentPage, String fromPage) {
        // JsonHelper turns the page list into JSON, which is encoded so that its brackets, quotes
        // and commas stay inside the pages value. content, location and customerName are encoded
        // too, while check_time, isAutoPlay, fromPage and currentPage are appended raw. Every pair
        // except the last ends with &, and currentPage closes the query.
        String url = new StringBuffer().append("ymtpage://com.cyrotec.app.mass/common_library/photo_album?").append("pages=" + encodeParam(JsonHelper.obj2json(pages)) + "&").append("content=" + encodeParam(content) + "&").
                append("location=" + encodeParam(location) + "&").append("check_time=" + check_time + "&").append("customer_name=" + encodeParam(customerName) + "&").append("isAutoPlay=" + isAutoPlay + "&").append("from_page=" + fromPage + "&").append("currentPage=" + currentPage).toString();
        // Goes through openPage, so the photo album is started with request code 0 from the
        // current activity.
        PluginWorkHelper.openPage(url);

    }

    /**
     * 查看webpage
     */
    public static void openWebPage(String httpUrl, String titleText) {
        // The whole http URL is encoded once and put in httpUrl, so its own query does not mix
        // with the outer one; for example, "a?b=1&c=2" becomes "a%3Fb%3D1%26c%3D2". An empty URL
        // does nothing, and any exception is printed.
        if (!TextUtils.isEmpty(httpUrl)) {
            String nativeUrl = URLEncoder.encode(httpUrl);
            try {
                BaseYMTApp app = BaseYMTApp.getApp();
                Intent intent = NativePageJumpManager.getInstance()
                        .getTargetIntent(app,
                                "ymtpage://com.cyrotec.app.mass/webpage?httpUrl=" + nativeUrl + "&titleText=" + encodeParam(titleText));
                BaseYMTApp.getApp().getCurrentActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查看webpage
     */
    public static void openWebPage(String httpUrl, String titleText, boolean goToMainActivity, int dialog_id) {
        // Besides the encoded URL and title, adds the flag named by
        // BaseAppConstants.GO2MAINACTIVITY as true or false, plus the dialog id.
        if (!TextUtils.isEmpty(httpUrl)) {
            String nativeUrl = URLEncoder.encode(httpUrl);
            try {
                BaseYMTApp app = BaseYMTApp.getApp();
                Intent intent = NativePageJumpManager.getInstance()
                        .getTargetIntent(app,
                                "ymtpage://com.cyrotec.app.mass/webpage?httpUrl="
                                        + nativeUrl + "&titleText=" + encodeParam(titleText) + "&" + BaseAppConstants.GO2MAINACTIVITY + "=" + goToMainActivity + "&dialog_id=" + dialog_id
                        );
                BaseYMTApp.getApp().getCurrentActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the same webpage Intent as the four-argument openWebPage without starting it. Returns
     * null when httpUrl is empty or the lookup throws, so callers must check for null.
     */
    public static Intent buildWebPageIntent(String httpUrl, String titleText, boolean goToMainActivity, int dialog_id) {
        Intent intent = null;
        if (!TextUtils.isEmpty(httpUrl)) {
            String nativeUrl = URLEncoder.encode(httpUrl);
            try {
                BaseYMTApp app = BaseYMTApp.getApp();
                intent = NativePageJumpManager.getInstance()
                        .getTargetIntent(app,
                                "ymtpage://com.cyrotec.app.mass/webpage?httpUrl="
                                        + nativeUrl + "&titleText=" + encodeParam(titleText) + "&" + BaseAppConstants.GO2MAINACTIVITY + "=" + goToMainActivity + "&dialog_id=" + dialog_id
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return intent;
    }

    /**
     * Started for a result with the given code; the query carries the encoded URL, the
     * main-activity flag and the dialog id.
     */
    public static void openWebPageForResult(String httpUrl, String titleText, boolean goToMainActivity, int dialog_id, int requestCode) {
        if (!TextUtils.isEmpty(httpUrl)) {
            String nativeUrl = URLEncoder.encode(httpUrl);
            try {
                BaseYMTApp app = BaseYMTApp.getApp();
                Intent intent = NativePageJumpManager.getInstance()
                        .getTargetIntent(app,
                                "ymtpage://com.cyrotec.app.mass/webpage?httpUrl="
                                        + nativeUrl + "&" + BaseAppConstants.GO2MAINACTIVITY + "=" + goToMainActivity + "&dialog_id=" + dialog_id);
                BaseYMTApp.getApp().getCurrentActivity().startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * openPageForResult calls this for http urls, so the request code chosen there comes back from
     * the webpage page; only the encoded URL is passed.
     */
    public static void openWebPageForResult(String httpUrl, int requestCode) {
        if (!TextUtils.isEmpty(httpUrl)) {
            String nativeUrl = URLEncoder.encode(httpUrl);
            try {
                BaseYMTApp app = BaseYMTApp.getApp();
                Intent intent = NativePageJumpManager.getInstance()
                        .getTargetIntent(app,
                                "ymtpage://com.cyrotec.app.mass/webpage?httpUrl="
                                        + nativeUrl);
                BaseYMTApp.getApp().getCurrentActivity().startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain start with only the encoded URL, with no title and no flags.
     */
    public static void openWebPageUrl(String httpUrl) {
        if (!TextUtils.isEmpty(httpUrl)) {
            String nativeUrl = URLEncoder.encode(httpUrl);
            try {
                BaseYMTApp app = BaseYMTApp.getApp();
                Intent intent = NativePageJumpManager.getInstance()
                        .getTargetIntent(app,
                                "ymtpage://com.cyrotec.app.mass/webpage?httpUrl="
                                        + nativeUrl);
                BaseYMTApp.getApp().getCurrentActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 查看物流webpage
     * @param httpUrl
     */
    public static void openWulliuWebPage(String httpUrl) {
        // Same as openWebPageUrl but targets the wulliu_webpage page.
        if (!TextUtils.isEmpty(httpUrl)) {
            String nativeUrl = URLEncoder.encode(httpUrl);
            try {
                BaseYMTApp app = BaseYMTApp.getApp();
                Intent intent = NativePageJumpManager.getInstance()
                        .getTargetIntent(app,
                                "ymtpage://com.cyrotec.app.mass/wulliu_webpage?httpUrl="
                                        + nativeUrl);
                BaseYMTApp.getApp().getCurrentActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 查看webpage
     */
    public static void openMessageWebPage(String httpUrl, boolean goToMainActivity) {
        // Targets message_webpage and passes only the encoded URL and the main-activity flag.
        if (!TextUtils.isEmpty(httpUrl)) {
            String nativeUrl = URLEncoder.encode(httpUrl);
            try {
                BaseYMTApp app = BaseYMTApp.getApp();
                Intent intent = NativePageJumpManager.getInstance()
                        .getTargetIntent(app,
                                "ymtpage://com.cyrotec.app.mass/message_webpage?httpUrl="
                                        + nativeUrl + "&" + BaseAppConstants.GO2MAINACTIVITY + "=" + goToMainActivity
                        );
                BaseYMTApp.getApp().getCurrentActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查看localWebPage
     */
    public static void openLocalWebPage(String localUrl, String httpUrl, String titleText) {
        // Each URL is encoded only when it is non-empty, so an empty one stays empty and a null
        // one prints as null in the query. Unlike the other web helpers, this one opens the page
        // even when both URLs are empty.
        if (!TextUtils.isEmpty(localUrl)) {
            localUrl = URLEncoder.encode(localUrl);
        }
        if (!TextUtils.isEmpty(httpUrl)) {
            httpUrl = URLEncoder.encode(httpUrl);
        }
        try {
            BaseYMTApp app = BaseYMTApp.getApp();
            Intent intent = NativePageJumpManager.getInstance()
                    .getTargetIntent(app,
                            "ymtpage://com.cyrotec.app.mass/local_webpage?localUrl=" + localUrl +
                                    "&httpUrl=" + httpUrl + "&titleText=" + encodeParam(titleText));
            BaseYMTApp.getApp().getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the resolved chatting Intent without starting it, or null when the lookup throws.
     * Name and icon URL are encoded, while dialogId, source and customer_id are appended raw.
     */
    public static Intent buildChattingIntent(String dialogId, String dialog_name, String dialog_icon_url, String source, String customer_id) {

        Intent intent = null;
        String jsonString = "ymtpage://com.cyrotec.app.mass/chatting_page?dialog_id=" + dialogId +
                "&peer_name=" + encodeParam(dialog_name) + "&peer_icon_url=" + encodeParam(dialog_icon_url) +
                "&service_source=" + source + "&object_id=" + customer_id;

        try {
            intent = NativePageJumpManager.getInstance().getTargetIntent(BaseYMTApp.getApp(), jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Same as buildChattingIntent but names the peer by peer_uid and peer_type instead of a dialog
     * id; both are appended raw.
     */
    public static Intent buildChattingIntentByUid(String peer_uid, String peer_type, String dialog_name, String dialog_icon_url, String source, String customer_id) {

        Intent intent = null;
        String jsonString = "ymtpage://com.cyrotec.app.mass/chatting_page?peer_uid=" + peer_uid +
                "&peer_type=" + peer_type + "&peer_name=" + encodeParam(dialog_name) + "&peer_icon_url=" + encodeParam(dialog_icon_url) +
                "&service_source=" + source + "&object_id=" + customer_id;

        try {
            intent = NativePageJumpManager.getInstance().getTargetIntent(BaseYMTApp.getApp(), jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static void openWuliuChat() {
        openPage("ymtpage://com.cyrotec.app.mass/wuliu_chat");
    }

    /**
     * The reply is expected as a String and parsed with Boolean.valueOf, so only "true" in any
     * letter case gives true, and null gives false. A reply of another type would make the cast
     * throw ClassCastException inside onCallback.
     */
    public static void fetchNewMessages(final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(fetchNewMessagesAction);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : Boolean.valueOf((String) object));
                }
            }
        });
    }

    /**
     * Posts the register action with no extras and handles the reply the same way as
     * fetchNewMessages.
     */
    public static void registMessageCallBack(final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(registMessageCallBackAction);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : Boolean.valueOf((String) object));
                }
            }
        });
    }

    /**
     * Parses the reply as an Integer from a String, and null gives 0; for example, reply "3"
     * delivers 3. Non-numeric text makes Integer.valueOf throw NumberFormatException inside
     * onCallback.
     */
    public static void getUnreadMsgInt(final SimpleEventCallback<Integer> eventCallback) {
        Intent intent = new Intent(getUnreadMsgIntAction);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? 0 : Integer.valueOf((String) object));
                }
            }
        });
    }

    /**
     * Posts with no extras and parses the reply like fetchNewMessages.
     */
    public static void initDialogAndSequence(final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(initDialogAndSequenceAction);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : Boolean.valueOf((String) object));
                }
            }
        });
    }

    /**
     * Posts the logout action with no extras; the reply is the parsed String, or false when null.
     */
    public static void onLogout(final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(onLogoutAction);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : Boolean.valueOf((String) object));
                }
            }
        });
    }

    /**
     * Posts onLoginAction and handles the reply the same way as onLogout.
     */
    public static void onUserLogin(final SimpleEventCallback<Boolean> eventCallback) {
        Intent intent = new Intent(onLoginAction);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? false : Boolean.valueOf((String) object));
                }
            }
        });
    }

    /**
     * local_version travels as a String extra. The reply String is passed on unchanged, and a null
     * reply becomes the empty string, so a non-null eventCallback never receives null.
     */
    public static void updateWebViewResourceCache(String local_version,final SimpleEventCallback<String> eventCallback) {
        Intent intent = new Intent(updateWebViewResourceCacheAction);
        intent.putExtra("local_version",local_version);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    if (object != null) {
                        eventCallback.onCallback(((String) object).toString());
                    } else {
                        eventCallback.onCallback("");
                    }
                }
            }
        });
    }

    /**
     * Both versions travel as long extras, but the reply is expected as a String and parsed with
     * Long.valueOf. Null gives 0, reply "12" delivers 12L, and non-numeric text throws
     * NumberFormatException inside onCallback.
     */
    public static void updateWebDnsCache(long local_version,long server_version,final SimpleEventCallback<Long> eventCallback) {
        Intent intent = new Intent(updateWebDnsCacheAction);
        intent.putExtra("local_version",local_version);
        intent.putExtra("server_version",server_version);

        EventsManager.getInstance().post(new IEventCallback() {
            @Override
            public Object getEvent() {
                return intent;
            }

            @Override
            public void onCallback(Object object) {
                if (eventCallback != null) {
                    eventCallback.onCallback(object == null ? 0L : Long.valueOf((String) object));
                }
            }
        });
    }
}
