// Stand-in for the editor engine's packed images: a GIF file packed four bytes an int, big-endian, each byte xor 0x80.
package welmefen.symfonts;

import java.awt.Image;
import java.awt.Toolkit;

public class GIFData
{
	private byte[] bytes = new byte[0];

	public void setInts(int[] data, int numBytes)
	{
		bytes = new byte[numBytes];
		for (int i = 0; i < numBytes; i++)
			bytes[i] = (byte) ((data[i / 4] >>> (24 - 8 * (i % 4))) ^ 0x80);
	}

	public Image getImage()
	{
		return Toolkit.getDefaultToolkit().createImage(bytes);
	}
}
