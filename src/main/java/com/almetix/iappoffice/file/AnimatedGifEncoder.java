package com.almetix.iappoffice.file;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes bitmaps as a GIF89a file: start(path), addFrame(bitmap) for each frame, finish(). Each
 * frame carries its own 256-entry colour table: its exact colours when there are at most 255,
 * else a 6x6x6 colour cube. Pixels of the transparent colour (alpha left aside) get index 255,
 * marked transparent. Pixels are LZW-coded as the GIF format defines.
 */
public class AnimatedGifEncoder {

	private static final int TRANSPARENT_INDEX = 255;

	private Integer transparent;
	private OutputStream out;
	private boolean firstFrame;

	/** Pixels of this colour's RGB come out transparent. */
	public void setTransparent(int color) {
		transparent = color & 0xFFFFFF;
	}

	public boolean start(String file) {
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(new byte[] { 'G', 'I', 'F', '8', '9', 'a' });
			firstFrame = true;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			out = null;
			return false;
		}
	}

	public boolean addFrame(Bitmap bmp) {
		if (out == null || bmp == null) {
			return false;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		int[] palette = new int[256];
		byte[] pixels = index(argb, palette);
		try {
			if (firstFrame) {
				// logical screen: the first frame's size, no global colour table
				writeShort(w);
				writeShort(h);
				out.write(0x70);
				out.write(0);
				out.write(0);
				firstFrame = false;
			}
			// graphic control extension: no delay, transparency flag and index
			out.write(new byte[] { 0x21, (byte) 0xF9, 4, (byte) (transparent != null ? 1 : 0), 0, 0,
					(byte) TRANSPARENT_INDEX, 0 });
			// image descriptor at 0,0 with a local colour table of 2^(7+1) entries
			out.write(0x2C);
			writeShort(0);
			writeShort(0);
			writeShort(w);
			writeShort(h);
			out.write(0x87);
			for (int c : palette) {
				out.write(c >> 16 & 0xFF);
				out.write(c >> 8 & 0xFF);
				out.write(c & 0xFF);
			}
			writeLzw(pixels);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean finish() {
		if (out == null) {
			return false;
		}
		try {
			out.write(0x3B);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			out = null;
		}
	}

	/** Fills palette and returns each pixel's index in it. */
	private byte[] index(int[] argb, int[] palette) {
		byte[] pixels = new byte[argb.length];
		Map<Integer, Integer> exact = new HashMap<Integer, Integer>();
		for (int c : argb) {
			int rgb = c & 0xFFFFFF;
			if (isTransparent(rgb) || exact.containsKey(rgb)) {
				continue;
			}
			if (exact.size() == TRANSPARENT_INDEX) {
				exact = null;
				break;
			}
			palette[exact.size()] = rgb;
			exact.put(rgb, exact.size());
		}
		if (exact == null) {
			for (int i = 0; i < 216; i++) {
				palette[i] = (i / 36 * 51) << 16 | (i / 6 % 6 * 51) << 8 | (i % 6 * 51);
			}
		}
		for (int i = 0; i < argb.length; i++) {
			int rgb = argb[i] & 0xFFFFFF;
			int k;
			if (isTransparent(rgb)) {
				k = TRANSPARENT_INDEX;
			} else if (exact != null) {
				k = exact.get(rgb);
			} else {
				k = Math.round((rgb >> 16 & 0xFF) / 51f) * 36 + Math.round((rgb >> 8 & 0xFF) / 51f) * 6
						+ Math.round((rgb & 0xFF) / 51f);
			}
			pixels[i] = (byte) k;
		}
		return pixels;
	}

	private boolean isTransparent(int rgb) {
		return transparent != null && transparent == rgb;
	}

	/**
	 * LZW with 8-bit roots: clear code 256, end code 257, new strings from 258; codes grow from 9
	 * to 12 bits, and a full table (4096) is cleared.
	 */
	private void writeLzw(byte[] pixels) throws IOException {
		final int clear = 256;
		final int end = 257;
		out.write(8);
		Bits bits = new Bits();
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int size = 9;
		int next = end + 1;
		bits.put(clear, size);
		int prefix = pixels.length > 0 ? pixels[0] & 0xFF : -1;
		for (int i = 1; i < pixels.length; i++) {
			int k = pixels[i] & 0xFF;
			Integer code = table.get(prefix << 8 | k);
			if (code != null) {
				prefix = code;
				continue;
			}
			bits.put(prefix, size);
			if (next < 4096) {
				if (next == 1 << size) {
					size++;
				}
				table.put(prefix << 8 | k, next++);
			} else {
				bits.put(clear, size);
				table.clear();
				size = 9;
				next = end + 1;
			}
			prefix = k;
		}
		if (prefix >= 0) {
			bits.put(prefix, size);
		}
		bits.put(end, size);
		bits.flush();
		out.write(0);
	}

	/** Packs codes low bit first into data sub-blocks of up to 255 bytes. */
	private class Bits {
		private final byte[] block = new byte[255];
		private int count;
		private int acc;
		private int accBits;

		void put(int code, int size) throws IOException {
			acc |= code << accBits;
			accBits += size;
			while (accBits >= 8) {
				add(acc & 0xFF);
				acc >>>= 8;
				accBits -= 8;
			}
		}

		void flush() throws IOException {
			if (accBits > 0) {
				add(acc & 0xFF);
				acc = 0;
				accBits = 0;
			}
			if (count > 0) {
				out.write(count);
				out.write(block, 0, count);
				count = 0;
			}
		}

		private void add(int b) throws IOException {
			block[count++] = (byte) b;
			if (count == block.length) {
				out.write(count);
				out.write(block);
				count = 0;
			}
		}
	}

	private void writeShort(int v) throws IOException {
		out.write(v & 0xFF);
		out.write(v >> 8 & 0xFF);
	}
}
