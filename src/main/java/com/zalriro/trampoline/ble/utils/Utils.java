/*
 * Byte helpers for hex text, big-endian packing, and framing commands with an 0xA8 header plus an
 * additive checksum, which sumCheckORD verifies on received frames.
 */
package com.zalriro.trampoline.ble.utils;

public class Utils {

	public static String byteArrayToHexStr(byte[] data) {
		if (data == null) {
			return null;
		}
		final char[] digits = "0123456789ABCDEF".toCharArray();
		char[] tmp = new char[data.length * 2];
		int idx;
		for (int i = 0; i < data.length; i++) {
			// 取出高位的数值
			idx = (data[i] & 0x000000ff) >>> 4;
			// 高位在偶数位
			tmp[i * 2] = digits[idx];
			// 取出低位的数值
			idx = data[i] & 0x0f;
			// 低位在奇数位
			tmp[i * 2 + 1] = digits[idx];
		}
		return new String(tmp);
	}

	/**
	 * 在发送数据前面加上一个字节的头(0xa8)，最后加上校验和
	 *
	 * @param commandContent
	 * @param contentLength
	 * @return
	 */
	public static byte[] getDataToSend(byte[] commandContent, int contentLength) {

		// contentLength must equal commandContent.length + 2, one header byte plus one checksum
		// byte. Example: {0x01, 0x02} with 4 gives {A8, 01, 02, AB}; a smaller value overflows
		// beforeSend, and a larger one pads zeros before the checksum.
		int commond_length = contentLength - 1;

		byte[] dataToSend = new byte[contentLength];

		/** 加头、不含校验位的数据 */
		byte beforeSend[] = new byte[commond_length];
		beforeSend[0] = (byte) 0xA8;

		int i = 0;
		for (byte temp : commandContent) {
			beforeSend[i + 1] = temp;
			i++;
		}
		for (int s = 0; s < commond_length; s++) {
			dataToSend[s] = beforeSend[s];
		}
		dataToSend[commond_length] = Utils.sumCheck(beforeSend); //加上头和校验和
		return dataToSend;
	}

	public static int getUnsignedByte(byte data){
		return data & 0xFF;
	}

	public static byte[] longtobyte(long ab)
	{
		// Keeps only the low 32 bits, high byte first: 0x12345678 gives {12, 34, 56, 78}.
		byte b[] = new byte[4];
		b[3] =(byte) (0xff & ab);//先取低8位
		b[2] =(byte) ((0xff00 &ab)>>8);
		b[1] =(byte) ((0xff0000&ab)>>16);
		b[0] =(byte) ((0xff000000&ab)>>24);//取高位
		return b;
	}

	/**
	 * 累加所有字节，取低8位作为校验和
	 *
	 * @return
	 */
	public static byte sumCheck(byte[] data) {
		int sumCommond = 0x00;
		for (int i = 0; i < data.length; i++) {
			sumCommond += (data[i]&0xFF);
		}
		// Masking keeps the sum to one byte: 0xFF + 0x02 = 0x101 becomes 0x01.
		sumCommond &=0xFF;
		return (byte)sumCommond;
	}

	/**
	 * 校验数据：除最后一个字节外累加取低8位，与最后一个字节比较
	 *
	 * @return
	 */
	public static boolean sumCheckORD(byte[] data) {
		int sumCommond = 0x00;
		for (int i = 0; i < data.length-1; i++) {
			sumCommond += (data[i]&0xFF);
		}
		sumCommond &=0xFF;
		// The byte cast lets the sum match a signed last element; {A8, 01, 02, AB} returns true.
		return (byte)sumCommond == data[data.length-1];
	}

}
