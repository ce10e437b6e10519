/*
 * Shows a full-screen dialog with one image loaded from a URL and a close button. The constructor
 * stretches the window over the whole screen. onCreate then sets the height to wrap content,
 * inflates the layout and starts an asynchronous load through Universal Image Loader with memory
 * and disk caching. If loading fails, the dialog dismisses itself. If it completes, the image view
 * is resized so that, at full screen width, its height keeps the bitmap's aspect ratio. Taps on
 * the image go to the caller's listener when one was given.
 */
package com.cyrotec.app.mass.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.util.DisplayUtil;

public class PopupViewImage extends BaseDialog {
	private Context context;
	private String imageUrl;
	DialogInterface.OnClickListener clickListener;
	public PopupViewImage(Context context, String imageUrl,DialogInterface.OnClickListener clickListener) {
		super(context, R.style.ymt_dialog_fullscreen);
		this.context = context;
		this.imageUrl=imageUrl;
		this.clickListener=clickListener;

		// The current window attributes are copied first, so only gravity and size change.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = this.getWindow();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the constructor's height: the width stays full and the height wraps the
		// content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(View.inflate(BaseYMTApp.getApp(),
				R.layout.popup_view_image, null));

		final ImageView imageView = (ImageView)findViewById(R.id.iv_popup_view);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// The listener gets this dialog and the tapped view's id as the which argument,
				// and it decides whether to dismiss. With no listener, a tap only makes the dialog
				// cancelable, so the back key can close it afterwards.
				if(clickListener!=null){
					clickListener.onClick(PopupViewImage.this,view.getId());
				}else{
					setCancelable(true);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		ImageLoader.getInstance().displayImage(imageUrl, imageView,
				options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // A failed load leaves nothing to show, so the dialog closes.
                        PopupViewImage.this.dismiss();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        // Height is screen width times bitmap height divided by bitmap width, in
                        // integer math. For example, a 1080 px wide screen and an 800×600 bitmap
                        // give 1080*600/800 = 810 px.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DisplayUtil.getScreenWidth()	* loadedImage.getHeight() / loadedImage.getWidth());
                        lp.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(lp);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View view) {
                    }

                });
        ((ImageView)findViewById(R.id.iv_close_image_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // The close button always dismisses, whether or not a click listener was given.
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
	}
}
