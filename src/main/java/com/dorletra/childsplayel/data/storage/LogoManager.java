/*
 * Singleton that supplies a custom logo, first from a private app file and then from a download of
 * the logo URL. getCustomLogo can therefore call onSuccess twice: once synchronously with the
 * stored logo and again after a fresh download. If the download fails after a stored logo was
 * found, it calls onSuccess and then onFailure. A download that decodes overwrites the stored
 * file, and reset deletes it. Download callbacks are posted again to the main thread through the
 * shared Handler.
 */
package com.dorletra.childsplayel.data.storage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.http.ImageDownloadService;
import com.dorletra.childsplayel.util.Resources;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Handles requesting and storing a custom logo
 * Also provides a method for resetting logo to original
 *
 */
public enum LogoManager {
	INSTANCE;
	
	public interface OnCustomLogoResult {
		public void onSuccess(Drawable logo);
		public void onFailure();
	}

	/**
	 * Bound to the main looper, so each callback from the download reaches the listener on the UI
	 * thread.
	 */
	final Handler mainHandler = new Handler(Application.getContext().getMainLooper());

	private final String LOG_TAG = LogoManager.class.getSimpleName();

    private final String LOGO_URL = Application.decorateUrlWithAppId(
            "https://app.schoolapp.example/get-logo.php");

	private final String CUSTOM_LOGO_NAME = "custom-logo";
	
	public void getCustomLogo(final OnCustomLogoResult onCustomLogoResult) {
		Drawable logo = getCustomLogo();
		//immediately return any existing custom logo
		if(logo != null) {
			onCustomLogoResult.onSuccess(logo);
		}
		
		ImageDownloadService.downloadImage(LOGO_URL, new ImageDownloadService.OnImageDownloadResponse() {
			
			@Override
			public void onResponse(Response response, final byte[] bytes) {
		         mainHandler.post(new Runnable() {
		             @Override
		             public void run() {
		            	 Drawable logo = Resources.INSTANCE.bytesToDrawable(bytes);
		            	 BitmapDrawable bd = (BitmapDrawable) logo;
		            	 // Bytes are saved only when they decode to a bitmap, and the listener
		            	 // then gets a second, separately decoded Drawable.
		            	 if(bd.getBitmap() != null) {
		            		 saveCustomLogo(bytes);
				        	 onCustomLogoResult.onSuccess(Resources.INSTANCE.bytesToDrawable(bytes));		            		 
		            	 }
		            	 else {
				        	 onCustomLogoResult.onFailure();
		            	 }
		             }
		         });
			}
			
			@Override
			public void onFailure(final Request request, final IOException e) {
		         mainHandler.post(new Runnable() {
		             @Override
		             public void run() {
				        onCustomLogoResult.onFailure();		            	 
		             }
		         });
			}
		});
	}
	
	/**
	 * Deletes the stored logo file; returns false when there was none to delete.
	 */
	public boolean reset() {
		return Application.getContext().deleteFile(CUSTOM_LOGO_NAME);
	}
	
	private boolean saveCustomLogo(byte[] bytes) {
		BufferedOutputStream stream;
		try {
			// MODE_PRIVATE replaces any existing file instead of appending to it.
			stream = new BufferedOutputStream(Application.getContext().openFileOutput(CUSTOM_LOGO_NAME, Context.MODE_PRIVATE));
			try {
				stream.write(bytes);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			// Callers ignore the result, so a failed save only means no cached logo next time.
			return false;
		}	
		return true;
	}
	
	/**
	 * Returns null when no logo has been stored, since openFileInput then throws
	 * FileNotFoundException, which is an IOException.
	 */
	private Drawable getCustomLogo() {
		try {
			BufferedInputStream stream = 
				new BufferedInputStream(Application.getContext().openFileInput(CUSTOM_LOGO_NAME));
			Drawable logo = Resources.INSTANCE.streamToDrawable(stream);
			stream.close();
			return logo;
		} catch (IOException e) {
			return null;
		}
	}
	
	private Drawable getDefaultLogo() {
		return Application.getContext().getResources().getDrawable(R.drawable.dorletra_logo);
	}


}
