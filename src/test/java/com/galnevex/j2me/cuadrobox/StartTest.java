/*
 * Follows a fresh start from the splash through the sound question to the main menu. It checks the
 * menu's entries, that the glyph font draws two similar letters differently, and the wheel's
 * wrap-around. It also checks that a pause and resume keeps one render loop, and that -7 on entry
 * 6 ends the MIDlet.
 */
package com.galnevex.j2me.cuadrobox;

import static com.galnevex.j2me.cuadrobox.Phone.field;
import static com.galnevex.j2me.cuadrobox.Phone.intField;
import static com.galnevex.j2me.cuadrobox.Phone.press;
import static com.galnevex.j2me.cuadrobox.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GlyphFont;

public class StartTest
{
	/** The pixels that the canvas's glyph font draws for one character. */
	private static int[] glyph(char character) throws Exception
	{
		// Draws one character at 0,0 in an 8 by 9 cell with the canvas's own glyph font and font
		// image, then reads it back as 72 pixels, row by row.
		Image cell = Image.createImage(8, 9);
		((GlyphFont) field("textRenderer")).drawText(cell.getGraphics(), (Image) field("fontImage"), 0, 0, 8, 9, String.valueOf(character));
		int[] pixels = new int[8 * 9];
		cell.getRGB(pixels, 0, 8, 0, 0, 8, 9);
		return pixels;
	}

	@Test
	public void splashSoundQuestionMainMenuWheelAndExit() throws Exception
	{
		Phone.start();
		assertEquals("Splash", field("screen"));
		// The splash must still show after 4.5 seconds and give way to the sound question within 3
		// more.
		Thread.sleep(4500);
		assertEquals("Splash", field("screen"));
		waitFor("screen", "Sound?", 3000);

		press(-7);
		assertEquals("MainMenu", field("screen"));
		assertNull("no music after \"Нет\"", field("player"));
		assertArrayEquals(new String[] {"Статьи", "Новости", "Помощь", "Клавиши", "О программе", "Выход"},
			(String[]) field("mainMenuItems"));
		// The wheel opens on entry 4. Presses of 8 go to 5, 6, then wrap to 1 and 2, and two
		// presses of 2 from 2 wrap back to 6.
		assertEquals(4, intField("cursor"));
		int[] hard = glyph('\u044a');
		assertFalse("ъ is drawn", Arrays.equals(hard, glyph(' ')));
		assertFalse("ъ is not ь", Arrays.equals(hard, glyph('\u044c')));

		int[] downs = {5, 6, 1, 2};
		for (int i = 0; i < downs.length; i++)
		{
			press(Canvas.KEY_NUM8);
			assertEquals(downs[i], intField("cursor"));
		}
		press(Canvas.KEY_NUM2);
		press(Canvas.KEY_NUM2);
		assertEquals(6, intField("cursor"));

		CuadroBox midlet = (CuadroBox) MIDletBridge.getCurrentMIDlet();
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertEquals("resume keeps the one canvas and its loop", 1, Phone.renderLoops());
		press(-7);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
