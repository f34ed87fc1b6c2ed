/*
 * Rebuilds PNG images that are packed into one resource file. The first byte is the image count.
 * For each image, chunks of length, type, and data plus CRC are read up to an IDAT chunk. A fixed
 * signature, those chunks and a fixed closing sequence are then joined for Image.createImage. Any
 * exception is only printed, and the array is returned anyway, possibly with null entries or null
 * itself.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader {
	public Image[] CreatPng(String fileName) {
		Image[] img = null;
		try {
			byte[] tempArr = new byte[1];
			DataInputStream is = new DataInputStream(this.getClass()
					.getResourceAsStream(fileName));
			is.readFully(tempArr, 0, tempArr.length);

			// A count byte above 127 reads as negative and throws here, so null is returned.
			img = new Image[tempArr[0]];

			for (int n = 0; n < img.length; n++) {

				// 表示PNG格式的文件头字节
				byte[] head = { (byte) 0x89, (byte) 0x50, (byte) 0x4e,
						(byte) 0x47, (byte) 0x0d, (byte) 0x0a, (byte) 0x1a,
						(byte) 0x0a };

				// 表示PNG格式的文件结束字节
				byte[] head_end = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
						(byte) 0x00, (byte) 0x49, (byte) 0x45, (byte) 0x4e,
						(byte) 0x44, (byte) 0xae, (byte) 0x42, (byte) 0x60,
						(byte) 0x82 };

				int len = 0;
				int currenLength = 0;

				// There is room for four chunks; a fifth chunk before IDAT indexes past these
				// arrays and ends loading through the catch.
				byte[][] lenth = new byte[4][4]; // SizeByte

				byte[][] PNGChunkTypes = new byte[4][4];
				byte[][] alldata = new byte[4][4];// 每段data，前面的长度和后面的crc
													// 是在后面加进去的

				// 逐段读取，直到遇到IDAT段为止
				chunks: for (int k = 0; ; k++) {

					// 长度字节
					lenth[k] = new byte[4];

					// 读取文件为每段数据分配空间，共读四次,组成最后图片数据，由于在初始化时已经给空间
					// alldata的大小随着循环在后面加上是不影响前面数据的。
					is.readFully(lenth[k], 0, lenth[k].length);
					// Only the low two length bytes are read, so sizes up to 65535 fit.
					int dataSize = getInt(2, lenth[k]);
					// 读取PNG图片信息
					PNGChunkTypes[k] = new byte[4];
					is.readFully(PNGChunkTypes[k], 0, 4);

					alldata[k] = new byte[dataSize + 4];
					is.readFully(alldata[k], 0, alldata[k].length);
					// Each chunk adds 12 bytes plus its data. With chunks of 13 and 1000 data
					// bytes, len is 1037 and the buffer holds 8 + 1037 + 12 = 1057.
					len += 12 + dataSize;

					if (new String(PNGChunkTypes[k], 0, PNGChunkTypes.length)
							.equals("IDAT")) {

						// 记录所读的四次数据的大小+8（是上面PNG文件头的大小）+12（是上面的PNG文件结束的大小）

						byte[] arry = new byte[head.length + len + 12];

						// 填充PNG文件头到数组
						for (int i = 0; i < head.length; i++) {
							arry[currenLength] = head[i];
							currenLength++;
						}

						// 填充文件头标识为后的四段数据（最后一个为IDAT数据区）
						for (int i = 0; i <= k; i++) {

							// 长度字节
							for (int j = 0; j < lenth[i].length; j++) {
								arry[currenLength] = lenth[i][j];
								currenLength++;
							}

							// 文件类型字节
							for (int j = 0; j < PNGChunkTypes[i].length; j++) {
								arry[currenLength] = PNGChunkTypes[i][j];
								currenLength++;
							}

							// 数据区
							for (int j = 0; j < alldata[i].length; j++) {
								arry[currenLength] = alldata[i][j];
								currenLength++;
							}

							// 填充PNG文件信息为的最后的部分
							if (new String(PNGChunkTypes[i], 0,
									PNGChunkTypes.length).equals("IDAT")) {

								for (int ii = 0; ii < head_end.length; ii++) {
									arry[currenLength] = head_end[ii];
									currenLength++;
								}

								img[n] = Image.createImage(arry, 0,
										currenLength);
								arry = null;
								alldata = null;
								PNGChunkTypes = null;

								System.gc();
								break chunks;
							}
						}
					}
				}
				currenLength = 0;
			}
			is.close();

		} catch (Exception e) {
			System.out.println("CreatPng error = " + e);

		}
		return img;
	}

	private int getInt(int offset, byte[] bary) {
		// Unsigned big-endian pair; for example, 0x01, 0x2C gives 300.
		return (bary[0 + offset] & 0xff) << 8 | (bary[1 + offset] & 0xff);
	}
}
