package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSlice
{
	public Image image;

	public String label;

	public int start;

	public int end;

	public ImageSlice(Image sourceImage, int startX, int length)
	{
		image = sourceImage;
		start = startX;
		end = startX + length;
	}

	public ImageSlice(Image sourceImage, String sourceIcon, int startX,
		int length)
	{
		image = sourceImage;
		start = startX;
		end = startX + length;
		label = sourceIcon;
	}
}
