package com.galnevex.j2me.cuadrobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.ArticleReaderCanvas;

/** CuadroBox on MicroEmulator's headless device, started as the emulator starts it; keys pressed as a user presses them. */
final class Phone
{
	/**
	 * Set by start; every helper reads fields from this canvas and sends keys to it.
	 */
	static ArticleReaderCanvas canvas;

	/** Starts the MIDlet and returns once its canvas is on the display. */
	static void start() throws Exception
	{
		Thread emulator = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", CuadroBox.class.getName()}));
		// A daemon thread, so the emulator does not keep the JVM alive after the tests.
		emulator.setDaemon(true);
		emulator.start();
		long end = System.currentTimeMillis() + 20000;
		// The loop runs only while canvas is null, so a canvas kept from an earlier start in this
		// JVM ends the wait at once. After 20 s canvas may still be null.
		while (canvas == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
			// The cast assumes that, once CuadroBox is current, its current displayable is the
			// canvas.
			if (MIDletBridge.getCurrentMIDlet() instanceof CuadroBox)
				canvas = (ArticleReaderCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
	}

	/** Starts the MIDlet, waits out the splash and answers the sound question with a soft key. */
	static void startToMainMenu(int soundKey) throws Exception
	{
		start();
		waitFor("screen", "Sound?", 10000);
		press(soundKey);
		waitFor("screen", "MainMenu", 2000);
	}

	/** A free port on this machine, where the JVM's proxy setting sends news.example. */
	static int newsPort() throws Exception
	{
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// These are JVM-wide, so every HTTP connection the MIDlet opens after this, news.example
		// included, goes to this local port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return port;
	}

	/** Presses a key and holds it for a few frames; returns once the menu wheel has stopped. */
	static void press(int key) throws Exception
	{
		hold(key, 100);
		waitFor("flyingActive", Boolean.FALSE, 2000);
	}

	static void hold(int key, long millis) throws Exception
	{
		canvas.keyPressed(key);
		Thread.sleep(millis);
		canvas.keyReleased(key);
		// A short pause after release lets the canvas handle it before the next key.
		Thread.sleep(50);
	}

	/** Threads that run the canvas's render loop. */
	static int renderLoops()
	{
		int loops = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(ArticleReaderCanvas.class.getName()) && frame.getMethodName().equals("run"))
					loops++;
		return loops;
	}

	static Object field(String name) throws Exception
	{
		// getDeclaredField finds only fields declared on the canvas's own class, not inherited
		// ones.
		Field field = canvas.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	static int intField(String name) throws Exception
	{
		return ((Integer) field(name)).intValue();
	}

	static void waitFor(String name, Object value, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		// value must not be null. Boxed Boolean or Integer values compare equal to the field's
		// boxed value.
		while (!value.equals(field(name)))
		{
			if (System.currentTimeMillis() > end)
				assertEquals(name, value, field(name));
			Thread.sleep(10);
		}
	}

	/** Turns the wheel down to the main menu's or a menu's entry. */
	static void turnTo(String indexField, int entry) throws Exception
	{
		for (int turns = 0; intField(indexField) != entry; turns++)
		{
			// Fails after 13 presses, when the wheel never shows the entry.
			if (turns > 12)
				fail(indexField + " never reached " + entry);
			press(Canvas.KEY_NUM8);
		}
	}

	/** From the main menu, opens article a of section s. */
	static void openArticle(int s, int a) throws Exception
	{
		// Entry 1 of the main menu is "Статьи". Sections and articles are 1-based.
		turnTo("cursor", 1);
		press(Canvas.KEY_NUM5);
		turnTo("cursor", s);
		press(Canvas.KEY_NUM5);
		turnTo("itemIndex", a);
		press(Canvas.KEY_NUM5);
		waitFor("textPending", Boolean.FALSE, 2000);
	}

	/** Goes back with the right soft key to the main menu. */
	static void backToMainMenu() throws Exception
	{
		// Up to five presses of -7: Read goes back to List, List to SecondaryMenu, then MainMenu.
		for (int presses = 0; !"MainMenu".equals(field("screen")); presses++)
		{
			if (presses > 4)
				fail("back never reached the main menu");
			press(-7);
		}
	}
}
