/*
 * Stand-in for the card finder library's still-image cropper: a small working replacement that
 * finds a card lying on a plain background, crops it and scales it to the size asked.
 */
package cvlib.zcard;

public class zcardany {
	/** Smallest colour distance from the background that counts as card. */
	private static final int THRESHOLD = 48;

	private int[] pixels;
	private int width;
	private int[] box;
	private int cropWidth;
	private int cropHeight;

	public void create() {
	}

	/** Returns 1 when a card is found in the ARGB pixels (row stride w), else 0. */
	public int detectBuffer(int[] argb, int w, int h) {
		pixels = argb;
		width = w;
		box = findCard(argb, w, h);
		return box == null ? 0 : 1;
	}

	/** The card scaled to the given number of rows, keeping its proportions. */
	public int[] crop(int rows) {
		return crop(Math.round(rows * (float) (box[2] - box[0]) / (box[3] - box[1])), rows);
	}

	/** The card scaled (nearest pixel) to w x h; its own size when either is 0. */
	public int[] crop(int w, int h) {
		int bw = box[2] - box[0], bh = box[3] - box[1];
		if (w <= 0 || h <= 0) {
			w = bw;
			h = bh;
		}
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			int row = (box[1] + y * bh / h) * width + box[0];
			for (int x = 0; x < w; x++) {
				out[y * w + x] = pixels[row + x * bw / w];
			}
		}
		cropWidth = w;
		cropHeight = h;
		return out;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void release() {
		pixels = null;
		box = null;
	}

	/**
	 * The background is the per-channel median of the border pixels. A pixel differs when a channel
	 * is THRESHOLD away from it. Columns (rows) holding at least half as many differing pixels as the
	 * fullest one belong to the card; the longest run of them is its extent. Returns {left, top,
	 * right, bottom} (right and bottom exclusive), or null when fewer than an eighth of the image's
	 * height (width) differ in any column (row).
	 */
	private static int[] findCard(int[] argb, int w, int h) {
		int[][] hist = new int[3][256];
		int n = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x += (y == 0 || y == h - 1) ? 1 : w - 1) {
				int p = argb[y * w + x];
				hist[0][(p >> 16) & 0xff]++;
				hist[1][(p >> 8) & 0xff]++;
				hist[2][p & 0xff]++;
				n++;
			}
		}
		int[] bg = new int[3];
		for (int c = 0; c < 3; c++) {
			int s = 0;
			while ((s += hist[c][bg[c]]) <= n / 2) {
				bg[c]++;
			}
		}
		int[] cols = new int[w], rows = new int[h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = argb[y * w + x];
				if (Math.abs(((p >> 16) & 0xff) - bg[0]) >= THRESHOLD || Math.abs(((p >> 8) & 0xff) - bg[1]) >= THRESHOLD
						|| Math.abs((p & 0xff) - bg[2]) >= THRESHOLD) {
					cols[x]++;
					rows[y]++;
				}
			}
		}
		int[] xs = longestRun(cols, h / 8), ys = longestRun(rows, w / 8);
		return xs == null || ys == null ? null : new int[] { xs[0], ys[0], xs[1], ys[1] };
	}

	/** Longest run of counts of at least half the largest one; null when the largest is below min. */
	private static int[] longestRun(int[] counts, int min) {
		int max = 0;
		for (int c : counts) {
			max = Math.max(max, c);
		}
		if (max < min || max == 0) {
			return null;
		}
		int[] best = null;
		for (int i = 0, start = -1; i <= counts.length; i++) {
			if (i < counts.length && counts[i] * 2 >= max) {
				start = start < 0 ? i : start;
			} else if (start >= 0) {
				if (best == null || i - start > best[1] - best[0]) {
					best = new int[] { start, i };
				}
				start = -1;
			}
		}
		return best;
	}
}
