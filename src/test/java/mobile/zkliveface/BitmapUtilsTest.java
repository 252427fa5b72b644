/*
 * Exercises the static helpers of BitmapUtils under Robolectric, which supplies working Bitmap,
 * BitmapFactory and Log classes on the JVM. Each test draws a small bitmap with filled and marks a
 * pixel or two. It then checks the sizes, pixel positions and byte layouts produced by JPEG
 * compression, pixel extraction, even cropping, YUV conversion both ways and rotation, plus the
 * blank-string check and the debug-gated log.
 */
package mobile.zkliveface;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
	/**
	 * Every test bitmap is ARGB_8888, so setPixel and getPixel round-trip exact colours such as
	 * 0xFF123456.
	 */
	private static Bitmap filled(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void compressToJpegGivesDecodableJpegAndRecyclesOnlyWhenAsked() {
		Bitmap bitmap = filled(6, 4, Color.BLUE);
		byte[] jpeg = BitmapUtils.compressToJpeg(bitmap, false);
		assertFalse(bitmap.isRecycled());
		// 0xFF 0xD8 is the JPEG start-of-image marker; decoding the bytes back then shows the 6x4
		// size survives.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(6, decoded.getWidth());
		assertEquals(4, decoded.getHeight());

		BitmapUtils.compressToJpeg(bitmap, true);
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void toPixelsIsRowByRowArgb() {
		Bitmap bitmap = filled(5, 3, Color.BLACK);
		bitmap.setPixel(3, 2, 0xFF123456);
		int[] pixels = BitmapUtils.toPixels(bitmap);
		assertEquals(15, pixels.length);
		// Row-major index is y * width + x, so (3, 2) in a 5-wide image sits at 2 * 5 + 3 = 13.
		assertEquals(0xFF123456, pixels[2 * 5 + 3]);
		// where a column-major layout would put pixel (3, 2)
		assertEquals(Color.BLACK, pixels[3 * 3 + 2]);
	}

	@Test
	public void cropToEvenThenToYuv420WritesLumaOnly() {
		Bitmap even = filled(4, 2, Color.BLACK);
		assertSame(even, BitmapUtils.cropToEven(even));

		Bitmap odd = filled(5, 3, Color.BLACK);
		odd.setPixel(3, 1, Color.WHITE);
		// From 5x3 the crop keeps the top-left 4x2, so the white pixel at (3, 1) stays inside and
		// reaches the YUV check below.
		Bitmap cropped = BitmapUtils.cropToEven(odd);
		assertEquals(4, cropped.getWidth());
		assertEquals(2, cropped.getHeight());

		byte[] yuv = BitmapUtils.toYuv420(cropped);
		// A 4x2 frame needs 4 * 2 * 3 / 2 = 12 bytes: 8 luma, then 4 chroma. Black gives luma 16,
		// the white pixel at row 1, column 3 gives 235 at index 1 * 4 + 3 = 7, and the chroma
		// bytes stay 0.
		byte[] expected = { 16, 16, 16, 16, 16, 16, 16, (byte) 235, 0, 0, 0, 0 };
		assertArrayEquals(expected, yuv);
	}

	@Test
	public void yuv420spToRgbReadsVuPairsPerTwoRows() {
		// 2x4 frame, all luma 128; rows 0-1 share V=200 U=128, rows 2-3 share V=128 U=128.
		byte[] nv21 = { (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128,
				(byte) 128, (byte) 128, (byte) 200, (byte) 128, (byte) 128, (byte) 128 };
		byte[] rgb = new byte[2 * 4 * 3];
		BitmapUtils.yuv420spToRgb(rgb, nv21, 2, 4);
		for (int p = 0; p < 8; p++) {
			// Pixels 0-3 are rows 0-1 of the 2-wide frame. Worked for luma 128 and V 200: R =
			// 1.164 * (128 - 16) + 1.596 * (200 - 128) ≈ 245, G ≈ 130 - 0.813 * 72 ≈ 71, B ≈ 130.
			// The neutral pair for rows 2-3 gives grey 130.
			int[] want = p < 4 ? new int[] { 245, 71, 130 } : new int[] { 130, 130, 130 };
			for (int c = 0; c < 3; c++) {
				assertEquals("pixel " + p + " channel " + c, want[c], rgb[p * 3 + c] & 0xff);
			}
		}
	}

	@Test
	public void yuv420spToRgbChecksArgumentsBeforeWriting() {
		// For 2x2 the RGB buffer needs 2 * 2 * 3 = 12 bytes and NV21 needs 2 * 2 * 3 / 2 = 6.
		// Filling rgb with 7 exposes any write made before a check throws.
		byte[] rgb = new byte[12];
		Arrays.fill(rgb, (byte) 7);
		byte[] nv21 = new byte[6];
		assertThrows(NullPointerException.class, () -> BitmapUtils.yuv420spToRgb(null, nv21, 2, 2));
		byte[] shortRgb = new byte[11];
		assertThrows(IllegalArgumentException.class, () -> BitmapUtils.yuv420spToRgb(shortRgb, nv21, 2, 2));
		// The short buffer must still be all zero, which shows the size check runs before any byte
		// is written.
		assertArrayEquals(new byte[11], shortRgb);
		assertThrows(NullPointerException.class, () -> BitmapUtils.yuv420spToRgb(rgb, null, 2, 2));
		assertThrows(IllegalArgumentException.class, () -> BitmapUtils.yuv420spToRgb(rgb, new byte[5], 2, 2));
		byte[] untouched = new byte[12];
		Arrays.fill(untouched, (byte) 7);
		assertArrayEquals(untouched, rgb);
	}

	@Test
	public void rotateBy90SwapsSidesAndMovesPixels() {
		Bitmap bitmap = filled(4, 2, Color.BLACK);
		bitmap.setPixel(0, 0, Color.RED);
		Bitmap rotated = BitmapUtils.rotate(bitmap, 90);
		assertEquals(2, rotated.getWidth());
		assertEquals(4, rotated.getHeight());
		// The 90-degree turn is clockwise: the red top-left pixel ends at the top-right of the 2x4
		// result.
		assertEquals(Color.RED, rotated.getPixel(1, 0));
		assertEquals(Color.BLACK, rotated.getPixel(0, 0));
	}

	@Test
	public void isBlankForNullAndWhiteSpaceOnly() {
		assertTrue(BitmapUtils.isBlank(null));
		assertTrue(BitmapUtils.isBlank(" \t "));
		assertFalse(BitmapUtils.isBlank(" a "));
	}

	@Test
	public void logWritesInfoTaggedDLogOnlyWhileDebugIsOn() {
		BitmapUtils.setDebug(false);
		BitmapUtils.log("hidden");
		// ShadowLog captures the android.util.Log calls made under Robolectric, read back here by
		// tag.
		assertTrue(ShadowLog.getLogsForTag("DLog").isEmpty());

		BitmapUtils.setDebug(true);
		BitmapUtils.log("shown");
		// The flag is static, so it is switched back off at once rather than leaking into later
		// tests.
		BitmapUtils.setDebug(false);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DLog");
		assertEquals(1, logs.size());
		assertEquals(Log.INFO, logs.get(0).type);
		assertEquals("shown", logs.get(0).msg);
	}
}
