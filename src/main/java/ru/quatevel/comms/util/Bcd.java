/*
 * Converts integers 0 to 99 to and from packed BCD bytes, with one decimal digit in each nibble.
 */
package ru.quatevel.comms.util;

public final class Bcd
{	
	public static int byteToBcdByte(int value)
		throws IllegalArgumentException
	{
		if (value < 0 || value > 99)
			throw new IllegalArgumentException();
		// For example, 42 gives (4 << 4) | 2 = 0x42.
		return ((value / 10) << 4) | (value % 10);
	}
	
	public static int bcdByteToByte(int bcd)
		throws IllegalArgumentException
	{
		// Rejects any nibble above 9, such as 0x4A.
		if ((bcd >> 4) > 9 || (bcd & 0xF) > 9)
			throw new IllegalArgumentException();
		return (bcd >> 4) * 10 + (bcd & 0xF);
	}
}
