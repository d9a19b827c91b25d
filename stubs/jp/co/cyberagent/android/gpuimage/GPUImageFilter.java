// Stand-in for the GPUImage filter library: GL does not run here, so filters work on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

	// Returns the filtered image; the plain filter leaves it unchanged.
	Bitmap apply(Bitmap image) {
		return image;
	}
}
