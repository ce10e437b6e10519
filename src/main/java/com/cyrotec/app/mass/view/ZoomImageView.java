/*
 * Lets an ImageView be dragged with one finger and pinch-zoomed with two by driving its image
 * matrix directly. onLayout fits the bitmap, centered, into baseMatrix. Each gesture starts from
 * savedMatrix, the matrix shown at touch-down or when the second finger goes down, and builds
 * drawMatrix from it by adding a translation or a scale around the fingers' midpoint. On every
 * move, updateBounds recomputes the shown image rectangle, the edge state and the scale; these
 * decide whether dragging is allowed and whether the parent may take over the touch. A
 * GestureDetector runs alongside to report single taps to the listener set through
 * setOnClickListener.
 */
package com.cyrotec.app.mass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.cyrotec.app.util.LogUtil;

/**
 * ImageView实现手势放大缩小功能
 *
 */
public class ZoomImageView extends ImageView {
    // ////////////////////////////////////////////////////////////
    // 单点触控操作类型为NONE：无；DRAG：点移动；ZOOM：多点缩放
    private enum MODE {
        NONE, DRAG, ZOOM
    }

    // 触控方式
    private MODE mode = MODE.NONE;

    // ////////////////////////////////////////////////////////////

    // ////////////////////////////////////////////////////////////
    // 当前拖动前的点
    private PointF lastPoint = new PointF();

    // 拖动前的已缩放的矩阵
    private Matrix savedMatrix = new Matrix();

    // 在使用时setImageMatrix
    private Matrix baseMatrix = new Matrix();

    /**
     * Working matrix: savedMatrix plus the current drag offset or pinch scale. getDisplayRect maps
     * bounds through the shown image matrix instead.
     */
    private Matrix drawMatrix = new Matrix();

    // ////////////////////////////////////////////////////////////

    // ////////////////////////////////////////////////////////////
    // 缩放中心点坐标
    private PointF midPoint;

    /**
     * Set from the drawable in onLayout; while it is null, the scale detector ignores all touches.
     */
    private Bitmap bitmap;

    // 缩放初始距离
    private float startDistance;

    /**
     * Shown image width divided by view width, set by updateBounds and reset to 1 by resetView.
     * After the first move, an image fitted by its height reads below 1 even when it is not
     * zoomed.
     */
    private float scale;

    /**
     * Reused by getDisplayRect, so each call overwrites the rectangle returned by the last one;
     * imageBounds refers to this same object.
     */
    private final RectF displayRect = new RectF();

    /**
     * Image rectangle in view coordinates from the last updateBounds. drag reads it, so every move
     * must call updateBounds first, as ACTION_MOVE does.
     */
    private RectF imageBounds;

    /**
     * EDGE_LEFT means the image's left edge is inside the view, and EDGE_RIGHT means its right
     * edge is. EDGE_DEFAULT is only the starting value before the first updateBounds.
     */
    static final int EDGE_NONE = -1;
    static final int EDGE_LEFT = 0;
    static final int EDGE_RIGHT = 1;
    static final int EDGE_DEFAULT = 2;


    // 边界状态（拖动到边界）
    private int edgeState = EDGE_DEFAULT;

    /**
     * Offset summed since the last touch-down and applied on top of savedMatrix; it is zeroed at
     * ACTION_DOWN.
     */
    private  float translateX;

    private float translateY;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        // Scale type MATRIX is needed for setImageMatrix to take effect.
        scale=1.0f;

        gestureDetector = new GestureDetector(context, gestureListener);
        // A null listener is passed because the subclass overrides onTouchEvent with its own
        // handling and never calls super.
        scaleDetector = new MyScaleGestureDetector(context, null);

    }

    public void resetView(){
        setImageMatrix(baseMatrix);
        scale=1.0f;
    }

    /**
     * Drag动作
     *
     * @param event
     */
    private void drag(MotionEvent event) {

        if(mode == MODE.DRAG){
            // An image no larger than the view is not dragged, and since the parent is not told to
            // stay out, it may intercept.
            if(scale <= 1.0f){
                return;
            }
            float dx = event.getX() - lastPoint.x;// 得到x轴的移动距离
            float dy = event.getY() - lastPoint.y;//得到y轴的移动距离

            // 交换拖动结束点坐标和拖动开始点坐标
            lastPoint.set(event.getX(),event.getY());
            //已达到边界时再继续特定方向移动时，让父类控件处理该移动动作
            if (edgeState == EDGE_LEFT && dx >= 1.0f) {
                // Example: with edgeState LEFT, dx = 3 lets a parent such as a pager take the
                // gesture. dx = 0.5 is below the threshold, so the touch stays here.
                getParent().requestDisallowInterceptTouchEvent(false);
            } else if (edgeState == EDGE_RIGHT && dx <= -1.0f) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                // 多点触控通知外层View不要拦截该触控操作（以免启用ViewPager后在缩放时出现移动页的现象）
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Vertical movement that would widen a gap is dropped. With the top edge below the
            // view's top, a downward dy is zeroed; with the bottom edge above the view's bottom,
            // an upward dy is zeroed.
            if((imageBounds.top > 0 && dy > 0 )||(imageBounds.bottom < getHeight() && dy < 0) ){
                dy = 0;
            }
            // The same rule applies horizontally, so on that axis the image can only move back
            // toward filling the view.
            if((imageBounds.left > 0 && dx > 0)||(imageBounds.right < getWidth() && dx < 0)){
                dx = 0;
            }
            translateX += dx;
            translateY += dy;

            // Rebuilding from savedMatrix with the total offset keeps the result independent of
            // how many move events arrive.
            drawMatrix.set(savedMatrix);
            drawMatrix.postTranslate(translateX,translateY);
            setImageMatrix(drawMatrix);
        }

    }

    /*获取两个指点之间的距离，用于判断是否为缩放动作*/
    private float spacing(MotionEvent event) {

        float fx = 0;
        float fy = 0;
        float distance = 0;

        try {
            fx = event.getX(1) - event.getX(0);
            fy = event.getY(1) - event.getY(0);
            // Euclidean distance. For example, fingers 30 px apart in x and 40 px apart in y give
            // 50.
            distance = FloatMath.sqrt(fx * fx + fy * fy);

        } catch (IllegalArgumentException exception) {
            // 少于两个触点时距离为0
        }

        return distance;
    }

    /*缩放动作*/
    private void scale(MotionEvent event) {
        float dis = spacing(event);

        // Spacings of 10 px or less are skipped, so fingers that close together leave the shown
        // matrix unchanged.
        if (dis > 10f) {
            drawMatrix.set(savedMatrix);

            // The factor is the current spacing over the spacing when the second finger went down,
            // applied around the saved midpoint. For example, 200 px now against 100 px at the
            // start doubles the saved matrix.
            drawMatrix.postScale(dis / startDistance, dis / startDistance,
                    midPoint.x, midPoint.y);

            setImageMatrix(drawMatrix);// 必须有
        }
    }

    /*操作结束后*/
    private void pointerUp(){

        LogUtil.s("pointerUp");

        // Uses the scale from the last move: if the image ended up narrower than the view, it
        // snaps back to the fitted matrix, and larger zooms are kept.
        if(scale < 1.0f) {
            setImageMatrix(baseMatrix);
        }

    }

    /*获取两个指点之间的中点位置，用于实现缩放时以两指间点为中心进行缩放*/
    private PointF midPoint(MotionEvent event) {

        // Midpoint of the first two pointers; for example, (100,200) and (300,400) give (200,300).
        float x = (event.getX(1) + event.getX(0)) / 2f;
        float y = (event.getY(1) + event.getY(0)) / 2f;

        PointF point = new PointF(x, y);
        return point;
    }

    private void updateBounds(){

        imageBounds = getDisplayRect();

        // The left edge is checked first, so an image narrower than the view on both sides counts
        // as EDGE_LEFT.
        if (imageBounds.left > 0){
            edgeState = EDGE_LEFT;
        }else if (imageBounds.right < getWidth()){
            edgeState = EDGE_RIGHT;
        }else{
            edgeState = EDGE_NONE;
        }

        // Example: a 720 px wide view showing the image 1440 px wide gives a scale of 2.
        scale = (imageBounds.right - imageBounds.left) / getWidth();
    }

    /*图片在当前绘制矩阵下的显示区域，无图片时为null*/
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        RectF rect;
        if (drawable != null) {
            displayRect.set(0.0f, 0.0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Maps the drawable's intrinsic bounds through the matrix shown now, so the result
            // reflects the last setImageMatrix call.
            getImageMatrix().mapRect(displayRect);
            rect = displayRect;
        } else {
            rect = null;
        }
        return rect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass refits the image and replaces any zoom with the fitted matrix.
        if (getDrawable() != null) {
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            LogUtil.s("onLayout--" + bitmap);
            fitCenter(bitmap, baseMatrix);
            setImageMatrix(baseMatrix);
        }
    }

    /*将图片等比缩放并居中显示在控件内*/
    private void fitCenter(Bitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        matrix.reset();
        // The smaller ratio makes the whole bitmap fit. For example, a 1000×500 bitmap in a
        // 500×500 view gives 0.5; the result is 500×250 and is moved down 125 px to center it.
        float minScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        matrix.postScale(minScale, minScale);
        matrix.postTranslate((viewWidth - bitmapWidth * minScale) / 2.0f, (viewHeight - bitmapHeight * minScale) / 2.0f);
    }

    // ////////////////////////////////////////////////////////////
    // 用于识别图片单击操作的类
    private OnClickListener clickListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private Boolean handled;

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to report taps.
            return true;
        }

        /**
         * 判断是否是单击操作
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            LogUtil.s("----onSingleTapConfirmed-----");

            // onSingleTapConfirmed fires only once a double tap is ruled out, so the listener gets
            // the tap after a short delay.
            if (clickListener != null) {
                clickListener.onClick(ZoomImageView.this);
            }

            return true;
        }

    };

    /**
     * 重写setOnClickListener方法，设置图片单击事件，这样可以互相不干扰
     */
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored rather than passed to super, so taps reach it only through the
        // gesture detector.
        clickListener = l;
    }
    // ////////////////////////////////////////////////////////////

    /**
     * 修改对点操作的处理逻辑
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; the scale detector subclass handles drag and zoom
        // itself.
        if (scaleDetector != null) {
            if (scaleDetector.onTouchEvent(event))
                handled = true;
        }

        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(event))
                handled = true;
        }
        // handled is set to true and never reset, so once one event has been handled, every later
        // call returns true.
        return handled;
    }

    class MyScaleGestureDetector extends ScaleGestureDetector {

        public MyScaleGestureDetector(final Context context,
                                      final OnScaleGestureListener listener) {
            super(context, listener);
        }

        public boolean onTouchEvent(final MotionEvent ev) {

            // No touches are handled until onLayout has taken the bitmap.
            if (bitmap == null)
                return false;

            // Masking removes the pointer index, so a second finger arrives as
            // ACTION_POINTER_DOWN.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE.DRAG;
                    // Each gesture starts from the matrix shown now, so drag offsets are applied
                    // on top of any earlier zoom or drag.
                    savedMatrix.set(ZoomImageView.this.getImageMatrix());
                    translateX = 0f;
                    translateY = 0f;
                    lastPoint.set(ev.getX(), ev.getY());
                    //设置拖动的时候外层ViewPager不处理该触控操作
                    if (scale > 1) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Any finger lifting ends the gesture, and the remaining finger does not drag
                // until a new down.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = MODE.NONE;
                    pointerUp();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    LogUtil.s("--ACTION_POINTER_DOWN---");

                    mode = MODE.ZOOM;
                    startDistance = spacing(ev);// 获得缩放初始距离
                    // If the spacing is 10 px or less, savedMatrix and midPoint keep their
                    // previous values.
                    if (startDistance > 10f) {
                        midPoint = midPoint(ev);// 获取中点
                        savedMatrix.set(getImageMatrix());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Bounds, edge state and scale are refreshed from the matrix shown after the
                    // previous move, before drag or scale reads them.
                    updateBounds();
                    if (mode == MODE.DRAG) {
                        drag(ev);
                    } else if (mode == MODE.ZOOM) {
                        scale(ev);
                    }
                    break;
            }
            return true;

        }

    }

}
