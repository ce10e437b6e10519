/*
 * Screen and view geometry helpers. Densities come from the application's DisplayMetrics, and
 * dp/px/sp conversions round by adding 0.5 before truncating. Some methods measure views
 * offscreen, either to render them into bitmaps or to size a ListView from its items. Others read
 * on-screen positions. An atomic counter hands out view ids.
 */
package com.cyrotec.app.mass.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.pluginConnector.PluginApp;
import com.cyrotec.app.util.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class DisplayUtil {

    /**
     * Holds the next id to return; it starts at 1, so 0 is never issued.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);
    /**
     * 获取屏幕的宽度像素
     */
    public static int getScreenWidth() {
        DisplayMetrics dm = BaseYMTApp.getContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     *
     * 得到当前Activity显示页面的高度。
     */
    public static int getScreenShowHeight(Activity activity){
        Rect outRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        DisplayMetrics dm= BaseYMTApp.getContext().getResources().getDisplayMetrics();
        // The top of the visible frame is taken as the status bar height and subtracted from the
        // full screen height.
        return dm.heightPixels - outRect.top;
    }

    /**
     * 获取屏幕的高度像素
     */
    public static int getScreenHeight() {
        DisplayMetrics dm = BaseYMTApp.getContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取状态栏高度(状态栏隐藏获取高度为0)
     */
    public static int getStautsHeight(Activity activity) {
        Rect frame = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * dip转化成px
     */
    public static int dip2px(float dip) {
        float f = BaseYMTApp.getContext().getResources().getDisplayMetrics().density;
        // Truncating after adding 0.5 rounds halves up for positive input; for example, 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dip * f + 0.5F);
    }

    /**
     * px转化成dip
     */
    public static int px2dip(float px) {
        float f = BaseYMTApp.getContext().getResources().getDisplayMetrics().density;
        // At density 1.5, 5 px gives 3.33 + 0.5 = 3.83, which truncates to 3 dip.
        return (int) (px / f + 0.5F);
    }

    /**
     * px转化成sp
     */
    public static int px2sp(float px) {
        float scale = BaseYMTApp.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scale + 0.5f);
    }

    /**
     * 获取尺寸资源对应的sp值
     */
    public static int getFontSize(int dimensionId) {
        int size;
        try {
            // If the host resources lack the id, the plugin's resources are tried instead; the
            // pixel size is returned in sp.
            size = px2sp(BaseYMTApp.getContext().getResources().getDimensionPixelSize(dimensionId));
        } catch (Resources.NotFoundException e) {
            size = px2sp(PluginApp.getInstance().getResources().getDimensionPixelSize(dimensionId));
        }
        return size;
    }

    /**
     * sp转换成px
     */
    public static int sp2px(float sp) {
        float scale = BaseYMTApp.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (scale * sp + 0.5f);
    }

    /**
     * 测量视图view
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // Views without layout params are measured as MATCH_PARENT wide and WRAP_CONTENT high.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With an unspecified parent spec of size 0, a fixed width becomes EXACTLY that width,
        // while MATCH_PARENT and WRAP_CONTENT leave the width unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is enforced; 0, WRAP_CONTENT and MATCH_PARENT let the view
        // pick its own height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 视图转换成bitmap
     */
    public static Bitmap convertViewToBitmap(View view) {
        // Measuring with no constraints gives the view its natural size; a view that measures 0
        // wide or high makes createBitmap throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static boolean isXhdpi() {
        // A density of 2.0 or more means xhdpi or a denser screen.
        return BaseYMTApp.getContext().getResources().getDisplayMetrics().density >= 2.0;
    }

    /**
     * 根据所有子项的高度设置ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = getListViewHeight(listView);
        LogUtil.s("---height---" + params.height);
        listView.setLayoutParams(params);
    }

    /**
     * 计算ListView的高度
     */
    public static int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // no adapter, do nothing
            return 0;
        }
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each row is inflated fresh with no convertView and measured with 0 specs, which
            // means unconstrained, so rows are not limited by the list's width.
            View temp = adapter.getView(i, null, listView);
            temp.measure(0, 0);
            totalHeight += temp.getMeasuredHeight();
        }
        // Dividers appear only between rows; for example, 3 rows of 40 px with 2 px dividers give
        // 120 + 4 = 124, and Math.max keeps an empty adapter at 0.
        totalHeight += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        return totalHeight;
    }

    /**
     * 获取指定的View距离屏幕顶部的距离
     */
    public static int getViewTop2ScreenHeight(View curView) {
        // A null view counts as being at the top; getViewLeft2ScreenWidth likewise returns 0 for
        // null.
        if (curView == null) {
            return 0;
        }
        int[] location = new int[2];
        curView.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * 获取指定的View距离屏幕左侧的距离
     */
    public static int getViewLeft2ScreenWidth(View curView) {
        int left = 0;
        if (curView != null) {
            int[] location = new int[2];
            curView.getLocationOnScreen(location);
            left = location[0];
        }
        return left;
    }

    /**
     * 获取指定的View底部距离屏幕顶部的距离
     */
    public static int getView2ScreenHeight(View curView) {
        int top = getViewTop2ScreenHeight(curView);
        // An unmeasured view is measured offscreen first, so its bottom edge is not reported equal
        // to its top.
        if (curView.getMeasuredHeight() == 0) {
            DisplayUtil.measureView(curView);
        }
        int height = curView.getMeasuredHeight();
        top = top + height;
        return top;
    }

    /**
     * 生成View的id
     * 合法的Id始终大于0，并且Id不超过24位
     */
    public static int generateViewId() {
        // The compare-and-set loop retries when another thread changes the counter. The value read
        // before the step is returned, and the counter wraps back to 1 after 0xFFFFFF, so ids stay
        // in 1..0xFFFFFF. For example, a counter at 0xFFFFFF returns 0xFFFFFF and resets to 1.
        int clamped = 1;
        int current, next;
        do {
            current = viewIdCounter.get();
            next = current + 1;
            if (next > 0xFFFFFF) {
                next = clamped;
            }
        } while (!viewIdCounter.compareAndSet(current, next));

        return current;
    }
}
