package com.drarito.test.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Pictures of a question for sharing, at most 100 a day. */
public class SocialShare {
	private static final int SHARES_A_DAY = 100;

	// Counts this share against today's limit; false once the limit is reached
	public static boolean checkSharedPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("mobileexam", Context.MODE_PRIVATE);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int count = today.equals(prefs.getString("sharedate", "")) ? prefs.getInt("sharecount", 0) : 0;
		if (count >= SHARES_A_DAY)
			return false;
		prefs.edit().putString("sharedate", today).putInt("sharecount", count + 1).commit();
		return true;
	}

	// The view drawn on white, as images are shown
	public static Bitmap getBitmapFromView(View view) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return b;
	}

	// The view drawn over its own background
	public static Bitmap getBitmapFromViewAsItIs(View view) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// top above bottom
	public static Bitmap mergeImage(Bitmap top, Bitmap bottom) {
		Bitmap b = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
				top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(top, 0, 0, null);
		canvas.drawBitmap(bottom, 0, top.getHeight(), null);
		return b;
	}

	// Saves the picture as a PNG for sharing and returns its path
	public static String saveImageForShare(Bitmap bitmap, long name) throws IOException {
		File dir = new File(BasePaths.base + "share/");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return f.getAbsolutePath();
	}
}
