/*
 * Image with an optional link URL and a vertical span whose end is start plus length; start 40,
 * length 100 gives end 140.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSlice
{
	public Image image;

	public String linkUrl;

	public int start;

	public int end;

	public ImageSlice(Image sourceImage, int startY, int length)
	{
		image = sourceImage;
		start = startY;
		end = startY + length;
	}

	public ImageSlice(Image sourceImage, String linkUrl, int startY,
		int length)
	{
		image = sourceImage;
		start = startY;
		end = startY + length;
		this.linkUrl = linkUrl;
	}
}
