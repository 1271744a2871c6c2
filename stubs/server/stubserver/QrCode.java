package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 二维码图片(账户区"我的二维码"用):把一段文字(UTF-8,最多 78 字节)编成版本 4、纠错等级 L 的二维码,
 * 字节模式、掩码 0,画成 PNG(每个模块 8 像素,四周留 4 个模块的白边)。
 */
public class QrCode {

	private static final int VERSION = 4;
	private static final int SIZE = VERSION * 4 + 17;
	/** 版本 4-L:共 100 个码字,其中 80 个数据码字、20 个纠错码字,一个块 */
	private static final int DATA_CODEWORDS = 80;
	private static final int EC_CODEWORDS = 20;
	private static final int SCALE = 8;
	private static final int BORDER = 4;

	private final boolean[][] modules = new boolean[SIZE][SIZE];
	private final boolean[][] function = new boolean[SIZE][SIZE];

	/** text 的二维码 PNG */
	public static byte[] png(String text) throws IOException {
		QrCode qr = new QrCode(text.getBytes("UTF-8"));
		int px = (SIZE + BORDER * 2) * SCALE;
		BufferedImage img = new BufferedImage(px, px, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < px; y++) {
			for (int x = 0; x < px; x++) {
				int row = y / SCALE - BORDER, col = x / SCALE - BORDER;
				boolean dark = row >= 0 && row < SIZE && col >= 0 && col < SIZE && qr.modules[row][col];
				img.setRGB(x, y, dark ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 模块矩阵 [行][列],true 为黑 */
	public static boolean[][] matrix(String text) throws IOException {
		return new QrCode(text.getBytes("UTF-8")).modules;
	}

	private QrCode(byte[] data) {
		if (data.length > DATA_CODEWORDS - 2) {
			throw new IllegalArgumentException("二维码内容太长: " + data.length + " 字节");
		}
		drawFunctionPatterns();
		byte[] codewords = codewords(data);
		drawCodewords(codewords);
		// 掩码 0:(行 + 列) 为偶数的数据模块取反
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				if (!function[y][x] && (x + y) % 2 == 0) {
					modules[y][x] = !modules[y][x];
				}
			}
		}
		drawFormatBits(0);
	}

	private void set(int x, int y, boolean dark) {
		modules[y][x] = dark;
		function[y][x] = true;
	}

	private void drawFunctionPatterns() {
		// 定时图形
		for (int i = 0; i < SIZE; i++) {
			set(6, i, i % 2 == 0);
			set(i, 6, i % 2 == 0);
		}
		// 三个位置探测图形(连同分隔符)
		drawFinder(3, 3);
		drawFinder(SIZE - 4, 3);
		drawFinder(3, SIZE - 4);
		// 版本 4 的校正图形只有右下一个
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				set(SIZE - 7 + dx, SIZE - 7 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
			}
		}
		// 先占住格式信息的位置
		drawFormatBits(0);
	}

	private void drawFinder(int cx, int cy) {
		for (int dy = -4; dy <= 4; dy++) {
			for (int dx = -4; dx <= 4; dx++) {
				int x = cx + dx, y = cy + dy;
				int dist = Math.max(Math.abs(dx), Math.abs(dy));
				if (x >= 0 && x < SIZE && y >= 0 && y < SIZE) {
					set(x, y, dist != 2 && dist != 4);
				}
			}
		}
	}

	/** 格式信息:纠错等级 L(01)和掩码号,BCH(15,5) 校验后异或 0x5412,画两份 */
	private void drawFormatBits(int mask) {
		int data = 1 << 3 | mask;
		int rem = data;
		for (int i = 0; i < 10; i++) {
			rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
		}
		int bits = (data << 10 | rem) ^ 0x5412;
		for (int i = 0; i <= 5; i++) {
			set(8, i, bit(bits, i));
		}
		set(8, 7, bit(bits, 6));
		set(8, 8, bit(bits, 7));
		set(7, 8, bit(bits, 8));
		for (int i = 9; i < 15; i++) {
			set(14 - i, 8, bit(bits, i));
		}
		for (int i = 0; i < 8; i++) {
			set(SIZE - 1 - i, 8, bit(bits, i));
		}
		for (int i = 8; i < 15; i++) {
			set(8, SIZE - 15 + i, bit(bits, i));
		}
		// 固定的黑模块
		set(8, SIZE - 8, true);
	}

	private static boolean bit(int x, int i) {
		return ((x >>> i) & 1) != 0;
	}

	/** 字节模式的数据码字(模式 0100、8 位长度、数据、终止符、补齐 0xEC/0x11),后接里德-所罗门纠错码字 */
	private static byte[] codewords(byte[] data) {
		byte[] all = new byte[DATA_CODEWORDS + EC_CODEWORDS];
		int bitLen = 0;
		bitLen = append(all, bitLen, 0x4, 4);
		bitLen = append(all, bitLen, data.length, 8);
		for (byte b : data) {
			bitLen = append(all, bitLen, b & 0xFF, 8);
		}
		bitLen = append(all, bitLen, 0, Math.min(4, DATA_CODEWORDS * 8 - bitLen));
		bitLen = (bitLen + 7) / 8 * 8;
		for (int pad = 0xEC; bitLen < DATA_CODEWORDS * 8; pad ^= 0xEC ^ 0x11) {
			bitLen = append(all, bitLen, pad, 8);
		}
		byte[] ec = remainder(all, DATA_CODEWORDS, divisor(EC_CODEWORDS));
		System.arraycopy(ec, 0, all, DATA_CODEWORDS, EC_CODEWORDS);
		return all;
	}

	private static int append(byte[] buf, int bitLen, int value, int len) {
		for (int i = len - 1; i >= 0; i--, bitLen++) {
			if (((value >>> i) & 1) != 0) {
				buf[bitLen >>> 3] |= 0x80 >>> (bitLen & 7);
			}
		}
		return bitLen;
	}

	/** 生成多项式 (x - α^0)(x - α^1)…(x - α^(degree-1)) 除最高项外的系数 */
	private static byte[] divisor(int degree) {
		byte[] result = new byte[degree];
		result[degree - 1] = 1;
		int root = 1;
		for (int i = 0; i < degree; i++) {
			for (int j = 0; j < result.length; j++) {
				result[j] = (byte) multiply(result[j] & 0xFF, root);
				if (j + 1 < result.length) {
					result[j] ^= result[j + 1];
				}
			}
			root = multiply(root, 0x02);
		}
		return result;
	}

	private static byte[] remainder(byte[] data, int len, byte[] divisor) {
		byte[] result = new byte[divisor.length];
		for (int k = 0; k < len; k++) {
			int factor = (data[k] ^ result[0]) & 0xFF;
			System.arraycopy(result, 1, result, 0, result.length - 1);
			result[result.length - 1] = 0;
			for (int i = 0; i < result.length; i++) {
				result[i] ^= multiply(divisor[i] & 0xFF, factor);
			}
		}
		return result;
	}

	/** GF(2^8) 乘法,模 x^8 + x^4 + x^3 + x^2 + 1 */
	private static int multiply(int x, int y) {
		int z = 0;
		for (int i = 7; i >= 0; i--) {
			z = (z << 1) ^ ((z >>> 7) * 0x11D);
			z ^= ((y >>> i) & 1) * x;
		}
		return z;
	}

	/** 码字按之字形从右下往上、两列一组放进非功能模块 */
	private void drawCodewords(byte[] data) {
		int i = 0;
		for (int right = SIZE - 1; right >= 1; right -= 2) {
			if (right == 6) {
				right = 5;
			}
			for (int vert = 0; vert < SIZE; vert++) {
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					boolean upward = ((right + 1) & 2) == 0;
					int y = upward ? SIZE - 1 - vert : vert;
					if (!function[y][x] && i < data.length * 8) {
						modules[y][x] = bit(data[i >>> 3], 7 - (i & 7));
						i++;
					}
				}
			}
		}
	}
}
