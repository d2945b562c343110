package org.codechimp.apprater.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.codechimp.apprater.RateUtils;
import org.codechimp.apprater.request.LoadImageInfo.DRAWTYPE;

/**
 * Loads one image into a view, reading a file cache first and downloading only when online and the
 * URL starts with "http".
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private static final String DIR_IMAGE = "images";
	private LoadImageInfo dlImageInfo;
	private static String TAG = DownloadImageTask.class.getSimpleName();

	public static DownloadImageTask newDownloadImageTask(LoadImageInfo model) {
		return new DownloadImageTask(model);
	}

	private DownloadImageTask(LoadImageInfo model) {
		this.dlImageInfo = model;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		Bitmap bitmapImg = null;
		try {
			// The cache file name is the text after the last slash, so two URLs ending in the same
			// name share one cache file.
			String fileName = urldisplay.substring(urldisplay.lastIndexOf("/") + 1);
			File cache = fileImage(dlImageInfo.getContext(), fileName);
			if (cache.exists()) {
				bitmapImg = getBitmapFromLocalPath(cache.getPath());
			} else if (RateUtils.isNetworkConnected(dlImageInfo.getContext()) && urldisplay.indexOf("http") == 0) {
				try (InputStream in = new URL(urldisplay).openStream()) {
					bitmapImg = BitmapFactory.decodeStream(in);
				}
				CompressFormat format = CompressFormat.JPEG;
				// Only an extension found after position 0 counts; PNGs keep alpha, everything
				// else is recompressed as JPEG.
				if (urldisplay.indexOf(".png") > 0) {
					format = CompressFormat.PNG;
					// decodeStream can return null for undecodable data, which makes this call
					// throw and skips caching.
					bitmapImg.setHasAlpha(true);
				}
				// The file is created before writing; if the bitmap is missing or compression fails
				// it is deleted again, so later reads do not decode an empty file.
				cache.createNewFile();
				if (!saveBitmap(bitmapImg, format, cache.getPath())) {
					cache.delete();
				}
			}
		} catch (Exception e) {
			// Any failure falls through with a null bitmap, so onPostExecute shows the default
			// image instead.
			Log.e("Error 1", e.getMessage(), e);
		}
		return bitmapImg;
	}

	/**
	 * Applies the default URI image; an ImageView takes the URI directly, other views get a
	 * Drawable decoded from the content resolver.
	 */
	private void setByUri() {
		if (dlImageInfo.getDefautlImgUri() != null) {
			if (dlImageInfo.getView() instanceof ImageView) {
				((ImageView) dlImageInfo.getView()).setImageURI(dlImageInfo.getDefautlImgUri());
			} else {
				try (InputStream inputStream = dlImageInfo.getContext().getContentResolver()
						.openInputStream(dlImageInfo.getDefautlImgUri())) {
					Drawable drawable = Drawable
							.createFromStream(inputStream, dlImageInfo.getDefautlImgUri().toString());
					setDrawableToView(drawable);
				} catch (Exception ex) {
					Log.e("SetDefault Error 1", ex.getMessage(), ex);
				}
			}
		}
	}

	private void setDrawableToView(Drawable drawable) {
		// Only BACKGROUD works on any view; the other types cast the view to TextView, which
		// LoadImageInfo enforces when the type is set.
		if (dlImageInfo.getDrawType() == DRAWTYPE.BACKGROUD) {
			dlImageInfo.getView().setBackground(drawable);
			dlImageInfo.getView().getBackground().setAlpha(dlImageInfo.getAlpha());
		} else {
			TextView textView = (TextView) dlImageInfo.getView();
			if (dlImageInfo.getDrawType() == DRAWTYPE.DRLEFT) {
				textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else if (dlImageInfo.getDrawType() == DRAWTYPE.DRTOP) {
				textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			} else if (dlImageInfo.getDrawType() == DRAWTYPE.DRRIGHT) {
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
			}
		}
	}

	private void setDefault() {
		try {
			if (isEmpty(dlImageInfo.getDefautlFileName())) {
				setByUri();
			} else {
				File cache = fileImage(dlImageInfo.getContext(), dlImageInfo.getDefautlFileName());
				Bitmap bitmap = cache.exists() ? getBitmapFromLocalPath(cache.getPath()) : null;
				// Reuses the normal display path; a default file that does not decode falls back to
				// the URI.
				if (bitmap != null) {
					onPostExecute(bitmap);
				} else {
					setByUri();
				}
			}
		} catch (Exception e) {
			Log.e("SetDefault Error 2", e.getMessage(), e);
		}
	}

	private boolean isEmpty(String str) {
		return str == null || str.trim().isEmpty();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result == null) {
			setDefault();
		} else {
			BitmapDrawable drawable = new BitmapDrawable(dlImageInfo.getContext().getResources(), result);
			if (dlImageInfo.getView() instanceof ImageView) {
				((ImageView) dlImageInfo.getView()).setImageDrawable(drawable);
			} else {
				setDrawableToView(drawable);
			}
		}
	}

	/**
	 * Save bitmap to a specified location.
	 * 
	 * @param original
	 *            Defines the bitmap that should be saved.
	 * @param format
	 *            Specifies the format that the editor should save the image in.
	 * @param outputLocation
	 *            Defines the location where the image should be saved.
	 * @return Returns <code>true</code> if the image was saved without any
	 *         problems; <code>false</code> otherwise.
	 */
	public static boolean saveBitmap(Bitmap original, CompressFormat format, String outputLocation) {
		boolean saved = false;
		if (original != null) {
			try (FileOutputStream outputStream = new FileOutputStream(outputLocation)) {
				saved = saveBitmap(original, format, outputStream);
			} catch (IOException e) {
				Log.e(TAG, "saveBitmap Error", e);
			}
		}
		return saved;
	}

	/**
	 * Save bitmap to a given output stream.
	 * 
	 * @param original
	 *            Defines the bitmap that should be saved.
	 * @param format
	 *            Specifies the format that the editor should save the image in.
	 * @param outputStream
	 *            Defines the stream the image should be written to.
	 * @return Returns <code>true</code> if the image was saved without any
	 *         problems; <code>false</code> otherwise.
	 */
	public static boolean saveBitmap(Bitmap original, CompressFormat format, FileOutputStream outputStream) {
		boolean saved = false;
		if (original != null) {
			// Callers may pass null; JPEG is the fallback.
			if (format == null) { // Set default format if none was set
				format = CompressFormat.JPEG;
			}
			try {
				// Quality 100 is the maximum; PNG ignores this value because it is lossless.
				saved = original.compress(format, 100, outputStream);
			} catch (Exception e) {
				Log.e(TAG, "saveBitmap Error", e);
			}
		}
		return saved;
	}

	public static Bitmap getBitmapFromLocalPath(String localPath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution with no downscaling.
			options.inSampleSize = 1;
			bitmap = BitmapFactory.decodeFile(localPath, options);
		} catch (Exception e) {
			Log.e(TAG, "saveBitmap Error", e);
		}
		return bitmap;
	}

	public File fileImage(Context context, String fileName) {
		// Images are cached per package name under an "images" subfolder chosen by
		// RateUtils.dirCache.
		return new File(RateUtils.dirCache(context, DIR_IMAGE, dlImageInfo.getPackageName()), fileName);
	}
}
