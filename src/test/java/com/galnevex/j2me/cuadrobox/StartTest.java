package com.galnevex.j2me.cuadrobox;

import static com.galnevex.j2me.cuadrobox.Phone.field;
import static com.galnevex.j2me.cuadrobox.Phone.intField;
import static com.galnevex.j2me.cuadrobox.Phone.press;
import static com.galnevex.j2me.cuadrobox.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
	@Test
	public void splashSoundQuestionMainMenuWheelAndExit() throws Exception
	{
		Phone.start();
		assertEquals("Splash", field("screen"));
		Thread.sleep(4500);
		assertEquals("Splash", field("screen"));
		waitFor("screen", "Sound?", 3000);

		press(-7);
		assertEquals("MainMenu", field("screen"));
		assertNull("no music after \"Нет\"", field("player"));
		assertArrayEquals(new String[] {"Статьи", "Новости", "Помощь", "Клавиши", "О программе", "Выход"},
			(String[]) field("mainMenuItems"));
		assertEquals(4, intField("cursor"));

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
		press(-7);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
