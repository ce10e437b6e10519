/*
 * Draws a divider from the theme's listDivider drawable between the items of a RecyclerView,
 * either below each item in a vertical list or to the right of each item in a horizontal list. The
 * constructor loads the drawable and checks the orientation. getItemOffsets reserves space after
 * each item equal to the divider's intrinsic size, and onDraw then paints the divider into that
 * space for every child the parent currently holds.
 */
package com.cyrotec.app.mass.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds a single attribute, so the drawable is read from index 0 of the styled attributes.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray is recycled once the drawable is read; the drawable reference is kept in
        // the field.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only 0 or 1 is accepted and any other value throws, so the drawing and offset code only
        // ever sees these two orientations.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();// 获得间隔的左边位置=container的padding值
        final int right = parent.getWidth() - parent.getPaddingRight(); // 获得间隔的右边位置
        final int childCount = parent.getChildCount(); // 当前显示的item数量
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i); // 获得每一个item
            new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin; // 间隔的上方位置 = child视图的底部+margin值
            final int bottom = top + divider.getIntrinsicHeight(); // 间隔的底部位置=间隔的上方位置+分割线高
            // For example, a child bottom of 200, a bottomMargin of 8 and a divider height of 2
            // give bounds from 208 to 210, spanning the padded width.
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // This is the horizontal counterpart: the divider starts at the child's right edge
            // plus its right margin and spans the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());// 设置item的偏移
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
