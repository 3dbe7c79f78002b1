/*
 * Draws strings with a bitmap font: each character's position in the charset picks a cell of a
 * sprite sheet ten glyphs wide, drawn through a one-glyph clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphFont
{
	/* Bitmap font drawn from a sprite sheet of glyphs laid out in rows */

	public int charWidth = 8;
	public int charHeight = 9;
	private int charsetLength;
	private char[] charset;
	private int columns = 10;

	public GlyphFont(int charWidth, int charHeight, int charScale,
		 String charSet)
	{
		this.charWidth = charWidth;
		this.charHeight = charHeight;
		charsetLength = charSet.length();
		charset = new char[charsetLength];
		
		for (int a = 0; a < charsetLength; a++)
		{
			this.charset[a] = charSet.charAt(a);
		}
	}

	public final void drawText(Graphics g, Image fontSprite, int x, int y,
		int clipWidth, int clipHeight, String writtenText)
	{
		for (int a = 0; a < writtenText.length(); a++)
		{
			char character = writtenText.charAt(a);
			if (character != ' ')
			{
				int id = -1;
				
				// There is no break, so if the charset repeats a character, its last position is
				// used.
				for (int b = 0; b < charsetLength; b++)
				{
					if (character == charset[b])
					{
						id = b;
					}
				}
				
				if (id != -1)
				{
					// With 8x9 glyphs, id 23 gives column 3 and row 2, so the sheet shifts left 24
					// and up 18 pixels into the clip.
					int column = id % columns;
					int row = id / columns;
					g.setClip(x + (a * charWidth), y, charWidth, charHeight);
					g.drawImage(fontSprite,x + (a * charWidth)
						- (column * charWidth), y - (row * charHeight),
							  Graphics.TOP | Graphics.LEFT);

				}
				
			}
		}
		
		g.setClip(0, 0, clipWidth, clipHeight);
	}
}
