package com.id.shared.print.matrix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import com.id.shared.print.PageFormat;

import org.junit.jupiter.api.Test;

class EscPConverterTest
{
	private static final byte ESC = 27;

	private static byte[] bytes(int... values)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int v : values) {
			out.write(v);
		}
		return out.toByteArray();
	}

	private static void assertEndsWith(byte[] expected, byte[] actual)
	{
		assertArrayEquals(expected, Arrays.copyOfRange(actual, actual.length - expected.length, actual.length), Arrays.toString(actual));
	}

	@Test
	void textBecomesEscPBytes()
	{
		byte[] escp = new EscPConverter().println("Größe §").finish().getBytes();
		assertArrayEquals(bytes(ESC, '@'), Arrays.copyOf(escp, 2));
		// Cp437 for the umlauts; § is printed from the German charset, then USA again;
		// each line ends with CR LF and the left margin, the job with a reset
		assertEndsWith(bytes('G', 'r', 0x94, 0xE1, 'e', ' ', ESC, 'R', 2, '@', ESC, 'R', 0, 13, 10, ESC, '\\', 0, 0, ESC, '@'), escp);

		byte[] escp2 = new EscP2Converter(EscPVersion.V2).print("Größe").formFeed().finish().getBytes();
		assertArrayEquals(bytes(ESC, '@'), Arrays.copyOf(escp2, 2));
		// ESC/P2 prints Latin-1 from its character table 1
		assertEndsWith(bytes('G', 'r', 0xF6, 0xDF, 'e', 12, ESC, '@'), escp2);

		// a line spacing of more than 255/360 inch does not fit the command
		assertThrows(IllegalArgumentException.class, () -> new EscPConverter(PageFormat.A6_LANDSCAPE, 0, 0.5, 0.8));
		assertThrows(IllegalArgumentException.class, () -> new EscPConverter(PageFormat.A6_LANDSCAPE, 0, 1.5, 0.15));
	}

	@Test
	void lengthsCarryIntoTheHighByteAndMoveLeftAsTwosComplement()
	{
		// ESC/P2 sets its unit with ESC ( U right after the reset
		assertArrayEquals(bytes(ESC, '(', 'U', 1, 0, 10), Arrays.copyOfRange(new EscP2Converter(EscPVersion.V2).getBytes(), 2, 8));
		// 255.6 units round to 256, which is {0, 1}; one unit to the left is -1, which is {0xFF, 0xFF}
		assertEndsWith(bytes(ESC, '\\', 0, 1), new EscPConverter().setRelativeHorizontalPosition(255.6 / 180).getBytes());
		assertEndsWith(bytes(ESC, '\\', 0xFF, 0xFF), new EscPConverter().setRelativeHorizontalPosition(-1.0 / 180).getBytes());
		assertEndsWith(bytes(ESC, '\\', 0xFF, 0xFF), new EscP2Converter(EscPVersion.V2).setRelativeHorizontalPosition(-1.0 / 360).getBytes());
	}
}
