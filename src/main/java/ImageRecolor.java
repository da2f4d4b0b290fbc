import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * Loads a palette PNG with some colours swapped: every PLTE entry equal to from[i] (0xRRGGBB)
 * becomes to[i]. The PNG bytes are patched before decoding; an image without PLTE is unchanged.
 */
public class ImageRecolor {
	private static int[] crcTable;

	/** Loads the PNG at path (a full resource path such as "/res/actor/A8.png"); null on failure. */
	public static Image load(String path, int[] from, int[] to) {
		try {
			InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] png = out.toByteArray();

			// Chunks follow the 8-byte signature: length, type, data, CRC of type + data.
			int pos = 8;
			while (pos + 8 <= png.length) {
				int len = readInt(png, pos);
				int type = readInt(png, pos + 4);
				if (type == 0x504C5445) { // "PLTE"
					for (int p = pos + 8; p + 3 <= pos + 8 + len; p += 3) {
						int rgb = (png[p] & 0xff) << 16 | (png[p + 1] & 0xff) << 8 | (png[p + 2] & 0xff);
						for (int i = 0; i < from.length; i++) {
							if ((from[i] & 0xffffff) == rgb) {
								png[p] = (byte) (to[i] >> 16);
								png[p + 1] = (byte) (to[i] >> 8);
								png[p + 2] = (byte) to[i];
								break;
							}
						}
					}
					int crc = crc(png, pos + 4, len + 4);
					png[pos + 8 + len] = (byte) (crc >>> 24);
					png[pos + 9 + len] = (byte) (crc >>> 16);
					png[pos + 10 + len] = (byte) (crc >>> 8);
					png[pos + 11 + len] = (byte) crc;
					break;
				}
				pos += 12 + len;
			}
			return Image.createImage(png, 0, png.length);
		} catch (Exception e) {
			System.out.println("recolor image error = " + path + " " + e);
			return null;
		}
	}

	private static int readInt(byte[] b, int p) {
		return (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
	}

	/** PNG CRC-32 (polynomial 0xEDB88320) of len bytes from off. */
	private static int crc(byte[] b, int off, int len) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int i = 0; i < 256; i++) {
				int c = i;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[i] = c;
			}
		}
		int c = 0xffffffff;
		for (int i = off; i < off + len; i++) {
			c = crcTable[(c ^ b[i]) & 0xff] ^ (c >>> 8);
		}
		return c ^ 0xffffffff;
	}
}
