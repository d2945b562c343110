/*
 * Carries the settings for one image download: context, target view, cache package name, fallback
 * file name or URI, alpha and draw position. It is built with newLoadImageInfo and then chained
 * through with() overloads, which Java picks by argument type.
 */
package org.codechimp.apprater.request;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public class LoadImageInfo {
	private Uri defautlImgUri;
	private String defautlFileName;
	private Context context;
	private View view;
	private String packageName;
	/**
	 * 255 is fully opaque.
	 */
	private int alpha = 255;
	/**
	 * Background is the default. The other values place the image as a TextView compound drawable.
	 */
	private DRAWTYPE drawType = DRAWTYPE.BACKGROUD;

	private LoadImageInfo(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	public static LoadImageInfo newLoadImageInfo(Context context, View view) {
		return new LoadImageInfo(context, view);
	}

	public LoadImageInfo with(Uri defautlImgUri) {
		this.defautlImgUri = defautlImgUri;
		return this;
	}

	public LoadImageInfo with(String defautlFileName) {
		this.defautlFileName = defautlFileName;
		return this;
	}

	public LoadImageInfo with(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public LoadImageInfo with(DRAWTYPE drawType) {
		// Only a TextView accepts a draw type. Any other view throws, even for BACKGROUD.
		if (view instanceof TextView) {
			this.drawType = drawType;
		} else {
			throw new UnsupportedOperationException("Can not support for " + view.getClass().getName());
		}
		return this;
	}

	public View getView() {
		return view;
	}

	public Uri getDefautlImgUri() {
		return defautlImgUri;
	}

	public String getDefautlFileName() {
		return defautlFileName;
	}

	public String getPackageName() {
		return packageName;
	}

	public LoadImageInfo packageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

	public Context getContext() {
		return context;
	}

	public static enum DRAWTYPE {
		BACKGROUD, DRTOP, DRLEFT, DRRIGHT, DRBOTTOM
	}

	public int getAlpha() {
		return alpha;
	}

	public DRAWTYPE getDrawType() {
		return drawType;
	}

}
