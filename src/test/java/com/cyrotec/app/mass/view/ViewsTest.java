/*
 * Checks ZoomImageView and the grid list by building views in a Robolectric activity and driving
 * them with hand-made touch events and explicit measure and layout passes. The zoom test fits a
 * bitmap into a square, pinches out and then in with synthetic two-finger touches, and reads the
 * scale from the image matrix. The grid test lays out seven fixed-height cells in three columns
 * with a divider and checks the list height and cell positions.
 */
package com.cyrotec.app.mass.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrotec.app.mass.adapter.DividerItemDecoration;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * The zoomable image and the grid list.
 */
public class ViewsTest extends AppTestBase {

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, one per pointer, so four values make two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are zero, with no meta or button state, precision 1 on both axes,
        // and device id, edge flags, source and flags all zero.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Two fingers come down `from` pixels apart around the centre, move twice to `to`, and lift.
     */
    private static void pinch(View view, float from, float to) {
        // Pointer index 1 shifted into the action's pointer-index bits, so POINTER_DOWN and
        // POINTER_UP refer to the second finger.
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers sit at y 200, symmetric around x 200, so their spread goes from `from` to
        // `to`. With 100 and 200 the spread doubles, and the test expects the scale to double from
        // 2 to 4.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200 - from / 2, 200));
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | pointer, 200 - from / 2, 200, 200 + from / 2, 200));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 - to / 2, 200, 200 + to / 2, 200));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 - to / 2, 200, 200 + to / 2, 200));
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | pointer, 200 - to / 2, 200, 200 + to / 2, 200));
    }

    private static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // The horizontal scale factor, taken from the matrix's nine values.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void zoomImageScalesOnAPinchAndSnapsBackBelowItsFit() {
        YMTActivity activity = Robolectric.buildActivity(YMTActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ZoomImageView image = new ZoomImageView(activity);
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // A 400 by 400 box for a 200 by 100 bitmap: the width limits the fit, 400 / 200 = 2.
        parent.addView(image, 400, 400);
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);
        // fitted: 200 x 100 at twice its size
        assertEquals(2f, scaleOf(image.getImageMatrix()), 0.001f);

        pinch(image, 100, 200);
        assertEquals(4f, scaleOf(image.getImageMatrix()), 0.001f);

        image.resetView();
        // After resetView, pinching from 200 to 100 halves the spread, 2 × 0.5 = 1, which is below
        // the fitted scale, so the view snaps back to 2.
        pinch(image, 200, 100);
        assertEquals(2f, scaleOf(image.getImageMatrix()), 0.001f);
    }

    @Test
    public void gridListLaysOutRowsWithDividers() {
        YMTActivity activity = Robolectric.buildActivity(YMTActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new YMTGridLayoutManager(activity, 3));
        DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL_LIST);
        list.addItemDecoration(divider);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Seven items in three columns make rows of 3, 3 and 1.
                return 7;
            }
        });
        // each row: a 50 px cell and the theme's list divider (1 px) below it
        int row = 51;

        // AT_MOST 1000 lets the list take only the height its rows need.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 300, list.getMeasuredHeight());

        assertEquals(7, list.getChildCount());
        // Three rows of 51 px: 153.
        assertEquals(3 * row, list.getMeasuredHeight());
        // Item 6 opens the third row at left 0 and top 2 × 51 = 102. Item 5 is last in the second
        // row, at left 2 × (300 / 3) = 200 and top 51.
        assertEquals(0, list.getChildAt(6).getLeft());
        assertEquals(2 * row, list.getChildAt(6).getTop());
        assertEquals(200, list.getChildAt(5).getLeft());
        assertEquals(row, list.getChildAt(5).getTop());
    }
}
