/*
 * Loads installed apps' launcher icons as Picasso bitmaps through "app-icon" URIs. getIconUri puts
 * the package name in the scheme-specific part, and canHandleRequest sends only that scheme to
 * this handler. load reads the name back, looks it up in the PackageManager taken at construction
 * and draws its icon into a bitmap; an unknown package makes load return null.
 */
package com.belvevo.powercleaner.booster.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class AppIconRequestHandler extends RequestHandler {
	private PackageManager packageManager;
	
	public AppIconRequestHandler(Context context) {
		packageManager = context.getPackageManager();
	}
	
	public static Uri getIconUri(String packageName) {
		// Example: "com.example" gives app-icon:com.example, which load reads back with
		// getSchemeSpecificPart.
		return Uri.fromParts("app-icon", packageName, null);
	}

	@Override
	public boolean canHandleRequest(Request data) {
		return "app-icon".equals(data.uri.getScheme());
	}

	@Override
	public RequestHandler.Result load(Request data, int networkPolicy) {
		String packageName = data.uri.getSchemeSpecificPart();
		
		Drawable app;
		try {
			app = packageManager.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		
		// Any drawable, an adaptive icon too, is drawn into a bitmap of its own size.
		Bitmap appIconBmp = Bitmap.createBitmap(app.getIntrinsicWidth(), app.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(appIconBmp);
		// Bounds must match the canvas, or the drawable would paint at whatever bounds it last
		// had.
		app.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		app.draw(canvas);
		
		// Reported as DISK because the icon comes from installed packages, not the network.
		return new RequestHandler.Result(appIconBmp, Picasso.LoadedFrom.DISK);
	}
}
