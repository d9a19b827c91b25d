// Stand-in for the MaskableFrameLayout library (not served by these registries): a FrameLayout
// whose children show only where the mask, stretched to the layout's size, is opaque.
package com.christophesmet.android.views.maskableframelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaskableFrameLayout extends FrameLayout {

	private final Paint dstIn = new Paint();

	private Drawable mask;

	public MaskableFrameLayout(Context context, AttributeSet attrs) {
		// Mask attributes set in XML are not read here, unlike the library; only setMask sets a
		// mask.
		super(context, attrs);
		dstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setMask(Drawable drawable) {
		mask = drawable;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children go into a layer; the mask, drawn in a second layer, keeps them where it is
		// opaque when that layer is composited with DST_IN.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.dispatchDraw(canvas);
		if (mask != null) {
			canvas.saveLayer(0, 0, getWidth(), getHeight(), dstIn);
			mask.setBounds(0, 0, getWidth(), getHeight());
			mask.draw(canvas);
		}
		canvas.restoreToCount(count);
	}
}
