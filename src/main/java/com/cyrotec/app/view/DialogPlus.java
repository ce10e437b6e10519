package com.cyrotec.app.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.cyrotec.app.R;

/**
 * A dialog drawn as an overlay over the activity's content view: a full-size layer in the
 * background colour (it takes the touches meant for the page below) holding the content view at
 * the top, bottom or centre, shown and hidden with an animation.
 * <p>
 * Built with {@code new Builder(activity).c(colorRes).a(gravity).a(viewHolder).a()}; then
 * {@link #a()} shows it, {@link #b()} tells whether it shows and {@link #c()} dismisses it.
 */
public class DialogPlus {

    public enum Gravity {
        TOP, BOTTOM, CENTER
    }

    /**
     * Holds the content view of the dialog.
     */
    public static class ViewHolder {
        final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    public static class Builder {
        private final Activity activity;
        private int backgroundColorResId = android.R.color.transparent;
        private Gravity gravity = Gravity.BOTTOM;
        private ViewHolder holder;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The colour resource of the overlay layer.
         */
        public Builder c(int backgroundColorResId) {
            this.backgroundColorResId = backgroundColorResId;
            return this;
        }

        public Builder a(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder a(ViewHolder holder) {
            this.holder = holder;
            return this;
        }

        /**
         * Creates the dialog; it shows once {@link DialogPlus#a()} is called.
         */
        public DialogPlus a() {
            return new DialogPlus(this);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup decorView;
    private final ViewGroup rootView;
    private final ViewGroup contentContainer;
    private final Animation inAnimation;
    private final Animation outAnimation;
    private boolean dismissing;

    private final Runnable remover = new Runnable() {
        @Override
        public void run() {
            decorView.removeView(rootView);
            dismissing = false;
        }
    };

    private DialogPlus(Builder builder) {
        Activity activity = builder.activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = (ViewGroup) inflater.inflate(R.layout.view_dialog_plus, decorView, false);

        View outmost = rootView.findViewById(R.id.outmost_container);
        outmost.setBackgroundColor(activity.getResources().getColor(builder.backgroundColorResId));
        outmost.setClickable(true);

        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        FrameLayout.LayoutParams params;
        int inAnim;
        int outAnim;
        switch (builder.gravity) {
            case TOP:
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP);
                inAnim = R.anim.slide_in_top;
                outAnim = R.anim.slide_out_top;
                break;
            case CENTER:
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
                inAnim = R.anim.fade_in_center;
                outAnim = R.anim.fade_out_center;
                break;
            default:
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
                inAnim = R.anim.slide_in_bottom;
                outAnim = R.anim.slide_out_bottom;
                break;
        }
        contentContainer.setLayoutParams(params);
        inAnimation = AnimationUtils.loadAnimation(activity, inAnim);
        outAnimation = AnimationUtils.loadAnimation(activity, outAnim);

        View baseContainer = inflater.inflate(R.layout.view_dialog_plus_base_container, contentContainer, false);
        ViewGroup viewContainer = (ViewGroup) baseContainer.findViewById(R.id.view_container);
        if (builder.holder != null) {
            viewContainer.addView(builder.holder.view);
        }
        contentContainer.addView(baseContainer);
    }

    /**
     * Lays the dialog over the activity's content and returns it.
     */
    public DialogPlus a() {
        if (dismissing) {
            handler.removeCallbacks(remover);
            dismissing = false;
            contentContainer.startAnimation(inAnimation);
        } else if (rootView.getParent() == null) {
            decorView.addView(rootView);
            contentContainer.startAnimation(inAnimation);
        }
        return this;
    }

    /**
     * Whether the dialog shows (and is not being dismissed).
     */
    public boolean b() {
        return rootView.getParent() != null && !dismissing;
    }

    /**
     * Dismisses the dialog: the content animates out, then the overlay is removed.
     */
    public void c() {
        if (!b()) {
            return;
        }
        dismissing = true;
        contentContainer.startAnimation(outAnimation);
        handler.postDelayed(remover, outAnimation.getDuration());
    }
}
