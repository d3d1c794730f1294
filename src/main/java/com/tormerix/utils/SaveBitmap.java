/*
 * Three paths share the pixel test isDark. saveBmp and saveBmpOptimize encode the bitmap bottom-up
 * into a 24-bit or 1-bit pixel array and pass it to write, which adds the BMP headers and palette
 * and saves the file into signDir. bitmapToByteArray instead returns top-down 48-byte printer rows
 * in memory.
 */
package com.tormerix.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.tormerix.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps as BMP files into /sdcard/com.android.cuppos_aidl/sign/sign/ (the external storage),
 * where the printer picks them up by path, and turns a bitmap into the printer's raw dot rows.
 */
public class SaveBitmap {

	/** One printer row: 384 dots, 48 bytes. */
	private static final int ROW_BYTES = 48;

	public SaveBitmap() {
	}

	/** The folder the printer reads image files from (/sdcard/com.android.cuppos_aidl/sign/sign/). */
	private static File signDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "com.android.cuppos_aidl/sign/sign");
		dir.mkdirs();
		return dir;
	}

	/** Saves the bitmap as a 24-bit BMP under the given file name. */
	public static void saveBmp(Bitmap bitmap, String fileName) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// BMP rows are padded to a multiple of 4 bytes: width 10 needs 30 bytes, which round up to
		// 32.
		int rowSize = (w * 3 + 3) & ~3;
		byte[] image = new byte[rowSize * h];
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			// BMP rows run bottom-up, pixels in B, G, R order
			int base = (h - 1 - y) * rowSize;
			for (int x = 0; x < w; x++) {
				// Mostly transparent pixels (alpha below 128) are written as white.
				int c = Color.alpha(row[x]) < 128 ? Color.WHITE : row[x];
				image[base + x * 3] = (byte) Color.blue(c);
				image[base + x * 3 + 1] = (byte) Color.green(c);
				image[base + x * 3 + 2] = (byte) Color.red(c);
			}
		}
		write(fileName, w, h, 24, new byte[0], image);
	}

	/** Saves the bitmap as a 1-bit black-and-white BMP, the smallest form the printer reads. */
	public void saveBmpOptimize(Bitmap bitmap, String fileName) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// One bit per pixel, then padded to 4 bytes: width 10 needs 2 bytes, which round up to 4.
		int rowSize = ((w + 7) / 8 + 3) & ~3;
		byte[] image = new byte[rowSize * h];
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			int base = (h - 1 - y) * rowSize;
			for (int x = 0; x < w; x++) {
				// palette entry 1 is white
				if (!isDark(row[x], false)) {
					image[base + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		// Two BGRA palette entries, index 0 black and index 1 white; dark pixels keep bit 0 and so
		// come out black.
		byte[] palette = {0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0};
		write(fileName, w, h, 1, palette, image);
	}

	/**
	 * Printer dot rows of the bitmap: 48 bytes (384 dots) a row, most significant bit leftmost,
	 * 1 for a dot. Pixels right of 384 are cut off. With reverse the light pixels are printed.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap, boolean reverse) {
		if (bitmap == null) {
			return null;
		}
		// Width is capped at 384 pixels; for narrower images the rest of each 48-byte row stays 0.
		int w = Math.min(bitmap.getWidth(), ROW_BYTES * 8);
		int h = bitmap.getHeight();
		byte[] data = new byte[ROW_BYTES * h];
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				if (isDark(row[x], reverse)) {
					// Pixel x goes to byte x / 8 of its row with mask 0x80 >> (x % 8), so x = 10
					// sets 0x20 in byte 1.
					data[y * ROW_BYTES + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return data;
	}

	private static boolean isDark(int color, boolean reverse) {
		if (Color.alpha(color) < 128) {
			return reverse;
		}
		// Weighted brightness from 0 to 255: pure red (255, 0, 0) gives 76, which is below 128 and
		// so counts as dark.
		int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return (luminance < 128) != reverse;
	}

	private static void write(String fileName, int w, int h, int bits, byte[] palette, byte[] image) {
		// Pixel data starts after the 14-byte file header, the 40-byte info header and the
		// palette, which is 54 bytes for 24-bit files and 62 for 1-bit files.
		int offset = 14 + 40 + palette.length;
		byte[] header = new byte[offset];
		header[0] = 'B';
		header[1] = 'M';
		putInt(header, 2, offset + image.length);
		putInt(header, 10, offset);
		putInt(header, 14, 40);
		putInt(header, 18, w);
		// A positive height marks the rows as bottom-up, which matches how the save methods fill
		// them.
		putInt(header, 22, h);
		header[26] = 1;
		header[28] = (byte) bits;
		putInt(header, 34, image.length);
		putInt(header, 38, 2835);
		putInt(header, 42, 2835);
		if (palette.length > 0) {
			// Colours-used count, 2 for the 1-bit palette; 24-bit files leave it 0.
			putInt(header, 46, palette.length / 4);
		}
		System.arraycopy(palette, 0, header, 54, palette.length);
		File file = new File(signDir(), fileName);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(header);
			out.write(image);
		} catch (IOException e) {
			LogUtil.se(SaveBitmap.class, "save bitmap " + file + " failed: " + e.getMessage());
		}
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}
}
