// Stand-in for the GPUImage view: it shows its image with the filter applied, worked out on the
// CPU whenever the image or the filter changes.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

	private Bitmap image, filtered;

	private GPUImageFilter filter = new GPUImageFilter();

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
		render();
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
		render();
	}

	// The filtered image, or null before any image is set.
	public Bitmap capture() throws InterruptedException {
		// Returns at once, unlike the library, which waits for the GL thread to render first.
		return filtered;
	}

	private void render() {
		filtered = image == null ? null : filter.apply(image);
		setImageBitmap(filtered);
	}
}
