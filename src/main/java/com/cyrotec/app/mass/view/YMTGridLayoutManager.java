package com.cyrotec.app.mass.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * GridLayoutManager that computes its own measured size from item sizes instead of relying only on
 * the parent spec.
 */
public class YMTGridLayoutManager extends GridLayoutManager {

    /**
     * Scratch buffer: [0] is width and [1] is height of the last measured item, both including
     * margins.
     */
    private int[] childSize = new int[2];

    /**
     * Creates a GridLayoutManager with specified number of columns
     *
     * @param context The current context that will be used to access resources.
     * @param spanCount The number of columns in the grid
     */
    public YMTGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public YMTGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // the recycler hands out only the positions the layout state holds (none before the
        // first layout)
        final int itemCount = state.getItemCount();
        final int spanCount = getSpanCount();

        // Each row or column is counted once. For example, vertical with spanCount 3 and 7 items
        // adds heights at i=0, 3, 6, giving three rows. Width sums the items of the first row.
        for(int i=0;i<itemCount;i++){
            measureItem(recycler,i,View.MeasureSpec.makeMeasureSpec(i,View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i,View.MeasureSpec.UNSPECIFIED),childSize);

            if(getOrientation()== HORIZONTAL){
                width = i % spanCount ==0? width+childSize[0]:width;
                height = i < spanCount? height+childSize[1]:height;
            }else{
                width = i < spanCount? width+childSize[0]:width;
                height = i%spanCount ==0?height+childSize[1]:height;
            }
        }

        // an exact spec overrides the measured size
        switch (widthMode){
            // EXACTLY falls through to break. AT_MOST and UNSPECIFIED keep the summed size even if
            // it exceeds the spec size.
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
            default:
                break;

        }

        switch (heightMode){
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
            default:
                break;

        }

        setMeasuredDimension(width,height);
    }

    private void measureItem(RecyclerView.Recycler recycler, int i, int widthSpec, int heightSpec, int[] childSize) {
        // For positions at or beyond the item count, childSize keeps its previous values.
        if(i<getItemCount()){
            try {
                // Position i is measured, so each row or column takes its own item's size.
                View view = recycler.getViewForPosition(i);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(), p.height);

                    view.measure(childWidthSpec, childHeightSpec);

                    childSize[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    childSize[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

                    // The measured view goes back to the recycler so layout can reuse it.
                    recycler.recycleView(view);
                }
            }catch (Exception e){
                // On failure childSize keeps its previous values, and measuring continues.
                e.printStackTrace();
            }
        }
    }
}
