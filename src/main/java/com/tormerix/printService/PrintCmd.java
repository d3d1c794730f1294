/*
 * Builds framed printer command packets. Each packet is laid out as: a 0x02 start byte, a two-byte
 * big-endian length, the color byte, the command byte, the payload, a 0x03 end byte and an XOR
 * checksum. getCmd also inserts a count byte before the payload. getLRC computes the checksum over
 * everything from the length bytes through the end byte.
 */
package com.tormerix.printService;

public class PrintCmd {
	public static byte[] getCmdGray(byte cmd, byte[] data, byte color) {
		// Length counts the payload plus two more bytes. For a 4-byte payload it is 6 and the
		// packet is 11 bytes, with the end byte at index 9.
		int dataLen = data.length + 2;// cmd 1字节 数据长度+params 1字节
		byte[] dataBuf = new byte[1 + 2 + 1 + 1 + data.length + 1 + 1];
		dataBuf[0] = 2;// 0x02
		dataBuf[1] = (byte) (dataLen >> 8);
		dataBuf[2] = (byte) (dataLen);
		dataBuf[3] = color;
		dataBuf[4] = cmd;

		System.arraycopy(data, 0, dataBuf, 1 + 2 + 1 + 1, data.length);
		dataBuf[5 + data.length] = 3;
		// Checksum covers indices 1 to 5 + data.length inclusive. With 4 bytes of data that is
		// 1..9, and the result is stored at index 10.
		dataBuf[5 + data.length + 1] = getLRC(dataBuf, 1, 5 + data.length + 1 + 1 - 1);

		return dataBuf;
	}
	
	
	public static byte[] getCmd(byte cmd, byte[] data, byte color) {
		
		// Integer division, so 100 bytes gives 2. The value goes out with bit 7 set, so 2 becomes
		// 0x82.
		int pow = data.length / 48;
		
		int dataLen = data.length + 3;// cmd 1字节 数据长度+params 1字节
		byte[] dataBuf = new byte[1 + 2 + 1 + 1 + 1 + data.length + 1 + 1];
		dataBuf[0] = 2;// 0x02
		dataBuf[1] = (byte) (dataLen >> 8);
		dataBuf[2] = (byte) (dataLen);
		dataBuf[3] = color;
		dataBuf[4] = cmd;
		dataBuf[5] = (byte) (pow | 0x80);

		System.arraycopy(data, 0, dataBuf, 1 + 2 + 1 + 1 + 1, data.length);
		dataBuf[6 + data.length] = 3;
		dataBuf[6 + data.length + 1] = getLRC(dataBuf, 1, 6 + data.length + 1 + 1 - 1);

		return dataBuf;
	}
	
	/*
	 * 计算LRC值，本方法计算bytes数组中start位开始到end的LRC值，包括start和end处。例如methods (data, 1, 10)功能表示计算数据包data中第index1位到第index10位（包括第index1位和第index10位）的LRC值。
	 * 参数：bytes 需要计算LRC的数据包
	 * 参数：start 开始计算的位置
	 * 参数：end 需要结束的位置
	 * 
	 * @param bytes 需计算LRC值的数据包
	 * 
	 * @param start 计算的位置
	 * 
	 * @param end 结束的位置
	 * 
	 * @return 返回计算的LRC值，并自动转成字节类型，扩大或者缩小
	 */
	public static byte getLRC(byte[] bytes, int start, int end) {
		// Both ends are inclusive, so (bytes, 1, 3) XORs three bytes. For {1, 2, 3} the result is
		// 0.
		byte[] byte_buf = new byte[end - start + 1];
		byte LRC = 0;
		System.arraycopy(bytes, start, byte_buf, 0, byte_buf.length);
		for (int j = 0; j < byte_buf.length; j++) {
			LRC ^= byte_buf[j];
		}
		return LRC;
	}
}
