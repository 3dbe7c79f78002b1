/*
 * MIDlet that, on its first start, creates an ArticleReaderCanvas, runs it on its own thread,
 * loads settings and numbered menu and article resources into it, then shows it.
 */
package com.galnevex.j2me.cuadrobox;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ArticleReaderCanvas;

public class CuadroBox extends MIDlet
{
	private ArticleReaderCanvas canvas;

	public CuadroBox()
	{
	}

	/** Returns an instance display */
	public Display getDisplay()
	{
		return Display.getDisplay(this);
	}

	/** Start the MIDlet */

	public void startApp()
	{
		// Guard so a resume after pauseApp neither rebuilds the canvas nor reloads resources.
		if (canvas != null)
		{
			return;
		}
		canvas = new ArticleReaderCanvas(this);
		canvas.splashStart = System.currentTimeMillis();
		(new Thread(canvas)).start();
		
		canvas.loadSettings();
		
		for (int a = 1; a <= canvas.secondaryCount; a++)
		{
			canvas.loadMenu("/resources/hex/" + a + ".hex");
		}
			
		for (int a = 1; a <= canvas.folderCount; a++)
		{
			canvas.loadArticle("/resources/hex/helpHex/" + a + ".hex");
		}
		
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
