/*
 * Shows an image spinning about its centre on a borderless, see-through dialog. The back key
 * cannot close it on its own.
 */
package com.drarito.test.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/** A dialog on a transparent window that shows the given image turning. */
public class TransparentProgressDialog extends Dialog {
	private final ImageView image;

	public TransparentProgressDialog(Context context, int resourceIdOfImage) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Screens that want the back key to close it must add a key listener, as RegisterScreen
		// does.
		setCancelable(false);
		image = new ImageView(context);
		image.setImageResource(resourceIdOfImage);
		setContentView(image);
	}

	@Override
	public void show() {
		// The animation is restarted on every show, so the image turns again after the dialog has
		// been hidden and shown.
		super.show();
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		turn.setInterpolator(new LinearInterpolator());
		turn.setRepeatCount(Animation.INFINITE);
		// One full turn per second, at an even speed and without end.
		turn.setDuration(1000);
		image.startAnimation(turn);
	}
}
