package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.mass.pluginConnector.interfaces.IJumpCommand;

/**
 * Page router for "ymtpage://" links. A link is routed by its path only (the authority may be
 * any package name): "ymtpage://com.cyrotec.app.mass/shop/seller_shop?customer_id=1" goes to the
 * page "shop/seller_shop". The page's component comes from the "packages" map of the plugin set's
 * site.json (PluginManager.getPluginPackage), e.g. "shop/seller_shop":
 * "com.cyrotec.app.mass.shop/.SellerShopActivity" (a flattened ComponentName). Every query
 * parameter becomes a String extra. An http(s) link goes to the web page route with the link as
 * its "httpUrl" extra.
 */
public class NativePageJumpManager implements IJumpCommand {

    public static final String WEB_PAGE = "webpage";
    public static final String HTTP_URL_KEY = "httpUrl";
    public static final String TITLE_TEXT_KEY = "titleText";

    private static NativePageJumpManager instance;

    private NativePageJumpManager() {
    }

    public static synchronized NativePageJumpManager getInstance() {
        if (instance == null) {
            instance = new NativePageJumpManager();
        }
        return instance;
    }

    /**
     * Push actions 12 and 13 carry a page link in arg1.
     */
    @Override
    public boolean matchNativePageAction(int action, String url) {
        return action == BaseAppConstants.PUSH_COMMON_MESSAGE
                || action == BaseAppConstants.PUSH_BUSINESS_MESSAGE_NO_MESSAGE_CENTER;
    }

    /**
     * @return the intent of the page the link names, never null
     * @throws NullReturnException when the link is empty or names no known page
     */
    @Override
    public Intent getTargetIntent(Context context, String url) throws NullReturnException {
        if (TextUtils.isEmpty(url)) {
            throw new NullReturnException("empty url");
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String page;
        boolean isWeb = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        if (isWeb) {
            page = WEB_PAGE;
        } else if (url.trim().startsWith(BaseAppConstants.CALL_NATIVE_URL_HEADER)) {
            page = uri.getPath();
            if (page != null) {
                page = page.replaceAll("^/+|/+$", "");
            }
        } else {
            throw new NullReturnException("not a page link: " + url);
        }
        if (TextUtils.isEmpty(page)) {
            throw new NullReturnException("no page in " + url);
        }

        String componentString;
        try {
            componentString = PluginManager.getInstance().getPluginPackage(page);
        } catch (Exception e) {
            throw new NullReturnException(e);
        }
        ComponentName component = TextUtils.isEmpty(componentString) ? null : ComponentName.unflattenFromString(componentString);
        if (component == null) {
            throw new NullReturnException("no page for " + url);
        }

        Intent intent = new Intent();
        intent.setComponent(component);
        if (isWeb) {
            intent.putExtra(HTTP_URL_KEY, url);
        } else {
            for (String name : uri.getQueryParameterNames()) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
        }
        return intent;
    }

    /**
     * Opens the page a link names, or the web page for an http(s) link.
     *
     * @param title the web page's title; may be null or empty
     */
    public static void jumpNativePageOrWebview(Context context, String url, String title) {
        try {
            Intent intent = getInstance().getTargetIntent(context, url);
            if (!TextUtils.isEmpty(title) && !intent.hasExtra(TITLE_TEXT_KEY)) {
                intent.putExtra(TITLE_TEXT_KEY, title);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (NullReturnException e) {
            e.printStackTrace();
        }
    }
}
