/*
 * Image downloader for the image loader library that skips network fetches when the app's network
 * state is 0 and otherwise defers to the base downloader.
 */
package com.cyrotec.app.fetchers.network;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.NetUtil;

import java.io.IOException;
import java.io.InputStream;

public class YMTImageDownloader extends BaseImageDownloader{
	public YMTImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra)
			throws IOException {
		// No network: skip the download
		if(NetUtil.getNetworkState(BaseYMTApp.getContext())==0)
		{
			// The image loader gets a null stream rather than an exception.
			return null;
		}
		else
		{
			return super.getStreamFromNetwork(imageUri, extra);
		}
	}
}
