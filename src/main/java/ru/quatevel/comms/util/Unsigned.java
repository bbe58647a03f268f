/*
 * Converts between Java's signed byte, short and int and their unsigned values held in a wider
 * type. The reverse methods throw IllegalArgumentException outside the unsigned range.
 */
package ru.quatevel.comms.util;

public final class Unsigned
{	
	public static int byteToUnsignedByte(byte value)
	{
		// A negative byte is offset by 256, so -1 becomes 255 and -128 becomes 128.
		return (value < 0) ? (256 + value) : (int)value;
	}
	
	public static byte unsignedByteToByte(int value)
		throws IllegalArgumentException
	{
		if (value < 0 || value > 255)
			throw new IllegalArgumentException();
		return (byte)value;
	}

	public static int shortToUnsignedShort(short value)
	{
		return (value < 0) ? (65536 + value) : (int)value;
	}
	
	public static short unsignedShortToShort(int value)
		throws IllegalArgumentException
	{
		if (value < 0 || value > 65535)
			throw new IllegalArgumentException();
		return (short)value;
	}
	
	public static long intToUnsignedInt(int value)
	{
		// The same offset idea applies with 2^32, so -1 becomes 4294967295.
		return (value < 0) ? (4294967296L + value) : (long)value;
	}
	
	public static int unsignedIntToInt(long value)
		throws IllegalArgumentException
	{
		if (value < 0 || value > 4294967295L)
			throw new IllegalArgumentException();
		// The cast wraps values above Integer.MAX_VALUE back to negative ints, which reverses
		// intToUnsignedInt.
		return (int)value;
	}
}
