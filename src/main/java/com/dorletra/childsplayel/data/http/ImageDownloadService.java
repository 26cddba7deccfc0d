/*
 * Fetches a URL asynchronously with the shared OkHttp client and hands the response body, as
 * bytes, to a callback on the main thread. Both the OkHttp success and failure paths post to a
 * Handler bound to the main looper, so listeners may touch the UI. A response whose body cannot be
 * read or is empty goes to onFailure instead of onResponse.
 */
package com.dorletra.childsplayel.data.http;

import android.os.Handler;

import com.dorletra.childsplayel.Application;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Requests an image from a URL and returns a byte array
 *
 */
public class ImageDownloadService {
	
	private static String LOG_TAG = ImageDownloadService.class.getSimpleName();

	public static void downloadImage(final String imageUrl, final OnImageDownloadResponse onImageDownloadResponse) {
		// Created on the calling thread but bound to the main looper, so posted runnables run on
		// the UI thread whatever thread OkHttp calls back on.
		final Handler mainHandler = new Handler(Application.getContext().getMainLooper());
        OkHttpClient client = Application.getOkHttpClient();
		final Request request = new Request.Builder()
			.url(imageUrl)
			.build();
		client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(final Response response) throws IOException {
				byte[] bytes = null;
                IOException ioException = null;
				try {
					bytes = response.body().bytes();
				} catch (IOException e) {
                    ioException = e;
					e.printStackTrace();
				}
                final byte[] finalBytes = bytes;
                final IOException finalIoException = ioException;
		         mainHandler.post(new Runnable() {
		             @Override
		             public void run() {
		            	 // An empty or unreadable body counts as failure; the exception passed on
		            	 // is null when the body was read but empty.
		            	 if(finalBytes != null && finalBytes.length > 0) {
			            	 onImageDownloadResponse.onResponse(response, finalBytes);
		            	 }
		            	 else {
			            	 onImageDownloadResponse.onFailure(request, finalIoException);		            		 
		            	 }		            	 
		             }
		         });
			}
			
			@Override
			public void onFailure(final Request request, final IOException e) {
		         mainHandler.post(new Runnable() {
		             @Override
		             public void run() {
		            	 onImageDownloadResponse.onFailure(request, e);		            	 
		             }
		         });
			}
		});
	}
	
	public interface OnImageDownloadResponse {
		 void onResponse(Response response, byte[] bytes);
		 void onFailure(Request request, IOException e);
	}
}
