// Stand-in for the GPUImage Gaussian blur: three box-blur passes on the CPU, which approximate a
// Gaussian.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

	private float blurSize = 1f;

	public void setBlurSize(float blurSize) {
		this.blurSize = blurSize;
	}

	@Override
	Bitmap apply(Bitmap image) {
		int w = image.getWidth(), h = image.getHeight();
		// The radius is blurSize / 200 of the longer side: 15 px for a size of 3 on 1000 px.
		int r = Math.round(blurSize * Math.max(w, h) / 200f);
		if (r < 1)
			return image;
		int[] a = new int[w * h], b = new int[w * h];
		image.getPixels(a, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxRows(a, b, w, h, r);
			boxRows(b, a, h, w, r);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(a, 0, w, 0, 0, w, h);
		return out;
	}

	// Averages each row of src (w by h) over 2r+1 pixels, edges repeated, and writes the result
	// transposed into dst (h by w), so that two calls blur both ways.
	private static void boxRows(int[] src, int[] dst, int w, int h, int r) {
		int n = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int[] sum = new int[4];
			for (int i = -r; i <= r; i++)
				add(sum, src[row + Math.min(Math.max(i, 0), w - 1)], 1);
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = (sum[0] + r) / n << 24 | (sum[1] + r) / n << 16
						| (sum[2] + r) / n << 8 | (sum[3] + r) / n;
				add(sum, src[row + Math.min(x + r + 1, w - 1)], 1);
				add(sum, src[row + Math.max(x - r, 0)], -1);
			}
		}
	}

	private static void add(int[] sum, int c, int sign) {
		sum[0] += sign * (c >>> 24);
		sum[1] += sign * (c >> 16 & 255);
		sum[2] += sign * (c >> 8 & 255);
		sum[3] += sign * (c & 255);
	}
}
