package com.torravia.util;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

public class GPUImageFilterTools {

	/**
	 * Sets a filter's strength from a percentage; only the Gaussian blur is handed here, and its
	 * blur size is the percentage over 100 (300 gives 3).
	 */
	public static class FilterAdjuster {

		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		public void adjust(int percentage) {
			// Any other filter is left unchanged.
			if (filter instanceof GPUImageGaussianBlurFilter)
				((GPUImageGaussianBlurFilter) filter).setBlurSize(percentage / 100f);
		}
	}
}
