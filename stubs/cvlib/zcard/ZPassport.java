/*
 * Stand-in for the card finder library's preview-frame detector: a small working replacement that
 * turns an NV21 preview frame into ARGB and finds the card in it as zcardany does.
 */
package cvlib.zcard;

public class ZPassport extends zcardany {

	/** Returns 1 when a card is found in the NV21 frame of w x h pixels, else 0. */
	public int detectFrame(byte[] nv21, int w, int h) {
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = w * h + (y >> 1) * w + (x & ~1);
				int l = nv21[y * w + x] & 0xff, v = (nv21[i] & 0xff) - 128, u = (nv21[i + 1] & 0xff) - 128;
				argb[y * w + x] = 0xff000000 | clamp(l + 1.402f * v) << 16 | clamp(l - 0.344f * u - 0.714f * v) << 8
						| clamp(l + 1.772f * u);
			}
		}
		return detectBuffer(argb, w, h);
	}

	public int getCroppedWidth() {
		return getCropWidth();
	}

	public int getCroppedHeight() {
		return getCropHeight();
	}

	private static int clamp(float c) {
		return Math.max(0, Math.min(255, (int) c));
	}
}
