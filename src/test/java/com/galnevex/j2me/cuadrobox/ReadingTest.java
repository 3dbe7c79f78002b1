/*
 * Drives the article reader on one emulator that is started once at the main menu. It covers the
 * section list, help, scrolling, wrap-around between articles, autoscroll, fonts and colours,
 * markup layout and linked images. After every test, backToMainMenu presses the right soft key
 * until the main menu shows. The cursor left by one test carries into the next, so each test first
 * turns the wheel to its entry. Assertions read private canvas fields by reflection, so renaming
 * those fields breaks these tests.
 */
package com.galnevex.j2me.cuadrobox;

import static com.galnevex.j2me.cuadrobox.Phone.field;
import static com.galnevex.j2me.cuadrobox.Phone.hold;
import static com.galnevex.j2me.cuadrobox.Phone.intField;
import static com.galnevex.j2me.cuadrobox.Phone.openArticle;
import static com.galnevex.j2me.cuadrobox.Phone.press;
import static com.galnevex.j2me.cuadrobox.Phone.turnTo;
import static com.galnevex.j2me.cuadrobox.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

import unnamed.ImageSlice;

public class ReadingTest
{
	@BeforeClass
	public static void startToMainMenu() throws Exception
	{
		Phone.startToMainMenu(-7);
	}

	@After
	public void backToMainMenu() throws Exception
	{
		Phone.backToMainMenu();
	}

	private static List<String> lines() throws Exception
	{
		return Arrays.asList((String[]) field("lines"));
	}

	private static int scroll() throws Exception
	{
		return intField("scrollOffset");
	}

	@Test
	public void sectionsListAndArticleAndBack() throws Exception
	{
		turnTo("cursor", 1);
		press(Canvas.KEY_NUM5);
		assertEquals("SecondaryMenu", field("screen"));
		// The secondary menu's wheel carries 4 icons, against 6 on the main menu, which is checked
		// on the way back.
		assertEquals(4, ((Image[]) field("flyingIcons")).length);
		turnTo("cursor", 1);
		press(Canvas.KEY_NUM5);
		assertEquals("List", field("screen"));
		assertEquals("Наука", field("title"));
		assertArrayEquals(new String[] {"Космос", "Атомы", "Свет", "Звук"}, (String[]) field("itemTitles"));
		// itemIndex counts from 1: the list opens on 4, the last of the four titles, and turning
		// to 3 picks the third title, which the reader then shows.
		assertEquals(4, intField("itemIndex"));
		turnTo("itemIndex", 3);
		press(-5);
		waitFor("textPending", Boolean.FALSE, 2000);
		assertEquals("Read", field("screen"));
		assertEquals("Свет", field("title"));
		assertEquals("Свет - это ", lines().get(0).substring(0, 11));

		// Each step back keeps its position: the list stays on item 3 and the secondary menu on
		// entry 1.
		press(-7);
		assertEquals("List", field("screen"));
		assertEquals(3, intField("itemIndex"));
		press(-7);
		assertEquals("SecondaryMenu", field("screen"));
		assertEquals(1, intField("cursor"));
		press(-7);
		assertEquals("MainMenu", field("screen"));
		assertEquals(6, ((Image[]) field("flyingIcons")).length);
	}

	@Test
	public void helpArticleFromMainMenuAndBack() throws Exception
	{
		turnTo("cursor", 4);
		press(Canvas.KEY_NUM5);
		waitFor("textPending", Boolean.FALSE, 2000);
		assertEquals("Read", field("screen"));
		assertEquals("Клавиши", field("title"));
		assertTrue(lines().contains("2 и 8 - прокрутка."));
		press(-7);
		assertEquals("MainMenu", field("screen"));
		assertEquals(4, intField("cursor"));
	}

	@Test
	public void scrollPageTopAndEnd() throws Exception
	{
		openArticle(1, 1);
		// Offsets are zero or negative, with 0 at the top; holding 2 at the top leaves it there.
		hold(Canvas.KEY_NUM2, 200);
		assertEquals("up stops at the top", 0, scroll());
		hold(Canvas.KEY_NUM8, 200);
		int down = scroll();
		// Held scrolling moves in 8-pixel steps, so the offset is a negative multiple of 8.
		assertTrue(down < 0 && down % 8 == 0);
		hold(Canvas.KEY_NUM2, 600);
		assertEquals(0, scroll());

		int lineHeight = ((Font) field("font")).getHeight() + 2;
		press(Canvas.KEY_NUM9);
		// Key 9 pages down by the whole lines that fit in contentHeight, less one. For example,
		// contentHeight 200 and lineHeight 16 give 200/16 = 12, minus 1 = 11 lines, so the offset
		// becomes -176.
		assertEquals(-(intField("contentHeight") / lineHeight - 1) * lineHeight, scroll());
		press(Canvas.KEY_NUM3);
		assertEquals(0, scroll());

		// Key 7 jumps to the end, which for this article lies more than 20 lines down; key 1 later
		// returns to the top.
		press(Canvas.KEY_NUM7);
		int end = scroll();
		assertTrue(end < -20 * lineHeight);
		hold(Canvas.KEY_NUM8, 500);
		int stop = scroll();
		// Holding 8 at the end may move it by fewer than four 8-pixel steps, and never up; a
		// further hold must not move it at all.
		assertTrue(stop <= end && stop > end - 4 * 8);
		hold(Canvas.KEY_NUM8, 300);
		assertEquals("down stops at the end", stop, scroll());
		press(Canvas.KEY_NUM1);
		assertEquals(0, scroll());
	}

	@Test
	public void previousAndNextArticleWrapAround() throws Exception
	{
		openArticle(1, 1);
		// Scrolls off the top first, so the reset to 0 after each article change can be seen.
		hold(Canvas.KEY_NUM8, 200);
		// Starting from article 1, key 6 goes to 2 and key 4 back to 1. Then -3 wraps back to the
		// last article, 4, and -4 wraps forward to 1.
		String[] titles = {"Атомы", "Космос", "Звук", "Космос"};
		int[] keys = {Canvas.KEY_NUM6, Canvas.KEY_NUM4, -3, -4};
		for (int i = 0; i < keys.length; i++)
		{
			press(keys[i]);
			waitFor("textPending", Boolean.FALSE, 2000);
			assertEquals(titles[i], field("title"));
			assertEquals(0, scroll());
		}
	}

	@Test
	public void autoscrollItsSpeedAndFastScroll() throws Exception
	{
		openArticle(1, 1);
		// In the reader, key 5 starts autoscroll.
		press(Canvas.KEY_NUM5);
		assertTrue((Boolean) field("autoScroll"));
		Thread.sleep(300);
		assertTrue(scroll() < 0);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM8);
		// While autoscroll runs, three presses of 8 bring the label to 1X and six presses of 2
		// bring it to 0.1X.
		assertEquals("1X", ((String[]) field("speedLabels"))[intField("scrollSpeed")]);
		for (int i = 0; i < 6; i++)
			press(Canvas.KEY_NUM2);
		assertEquals("0.1X", ((String[]) field("speedLabels"))[intField("scrollSpeed")]);
		// -5 stops autoscroll, after which the offset holds still.
		press(-5);
		assertFalse((Boolean) field("autoScroll"));
		int stopped = scroll();
		Thread.sleep(300);
		assertEquals(stopped, scroll());

		// With fast scroll on, the held step reaches 16; once it is off, the step is back to 8.
		press(Canvas.KEY_NUM0);
		assertTrue((Boolean) field("fastScroll"));
		canvasHoldUntil(Canvas.KEY_NUM8, "scrollStep", 16);
		press(Canvas.KEY_NUM0);
		assertFalse((Boolean) field("fastScroll"));
		hold(Canvas.KEY_NUM8, 100);
		assertEquals(8, intField("scrollStep"));
	}

	/**
	 * Holds the key down until the field equals value or a second passes, then releases it even if
	 * the wait fails, so no key stays down for later tests.
	 */
	private static void canvasHoldUntil(int key, String name, int value) throws Exception
	{
		Phone.canvas.keyPressed(key);
		try
		{
			waitFor(name, Integer.valueOf(value), 1000);
		}
		finally
		{
			Phone.canvas.keyReleased(key);
		}
	}

	@Test
	public void fontsAndColoursCycle() throws Exception
	{
		openArticle(1, 1);
		// Baseline line count: after four presses of #, the font is bstFont again, and it must lay
		// out fewer lines than this.
		int bigLines = intField("lineCount");
		String[] fonts = {"bstFont", "bigboldFont", "stFont", "bstFont"};
		for (int i = 0; i < fonts.length; i++)
		{
			press(Canvas.KEY_POUND);
			waitFor("textPending", Boolean.FALSE, 2000);
			// fontIndex counts from 1 into fontNames, hence the minus one. The text is laid out
			// again, so the test waits on textPending.
			assertEquals(fonts[i], ((String[]) field("fontNames"))[intField("fontIndex") - 1]);
		}
		assertTrue("the bold font lays out fewer lines", intField("lineCount") < bigLines);

		String[] colours = {"purple", "maroon", "yellow", "pink"};
		// Red, green and blue for each colour name, in the order that * cycles them; colorIndex
		// also counts from 1.
		int[][] parts = {{128, 0, 128}, {128, 0, 0}, {255, 255, 0}, {252, 164, 155}};
		for (int i = 0; i < colours.length; i++)
		{
			press(Canvas.KEY_STAR);
			assertEquals(colours[i], ((String[]) field("colorNames"))[intField("colorIndex") - 1]);
			assertArrayEquals(parts[i], (int[]) field("fontColor"));
		}
		assertEquals("Read", field("screen"));
	}

	/**
	 * Index of the first line ending with end, or -1 when no line does.
	 */
	private static int lineEndingWith(List<String> lines, String end)
	{
		for (int i = 0; i < lines.size(); i++)
			if (lines.get(i).endsWith(end))
				return i;
		return -1;
	}

	@Test
	public void markupBreaksImagesAndHotKeys() throws Exception
	{
		openArticle(1, 1);
		List<String> lines = lines();
		for (String line : lines)
			assertFalse(line, line.indexOf('<') >= 0 || line.indexOf('~') >= 0 || line.indexOf('>') >= 0);
		assertTrue(lines.get(lineEndingWith(lines, "землёй.") + 1).startsWith("Там нет"));

		int image = lineEndingWith(lines, "распространяется.");
		ImageSlice[] images = (ImageSlice[]) field("imageItems");
		assertEquals(1, images.length);
		int lineHeight = ((Font) field("font")).getHeight() + 2;
		// The image starts at the top of the line after its anchor line. For example, anchor index
		// 9 with lineHeight 16 puts the start at 160.
		assertEquals((image + 1) * lineHeight, images[0].start);
		// The image is given height / lineHeight + 1 blank lines. For example, a 40-pixel image
		// with lineHeight 16 gets 3.
		int blanks = images[0].image.getHeight() / lineHeight + 1;
		for (int blank = 1; blank <= blanks; blank++)
			assertEquals("", lines.get(image + blank));
		assertTrue(lines.get(image + blanks + 1).startsWith("Галактика"));

		press(Canvas.KEY_NUM6);
		waitFor("textPending", Boolean.FALSE, 2000);
		// The next article's image slot holds a 40 by 30 image in place of its own.
		ImageSlice missing = ((ImageSlice[]) field("imageItems"))[0];
		assertEquals("no.png stands in", 40, missing.image.getWidth());
		assertEquals(30, missing.image.getHeight());

		Phone.backToMainMenu();
		openArticle(2, 2);
		// Article 2 of section 2 carries a hot key: hotKeys and hotKeyLabels pair key 1 with its
		// label.
		assertEquals("Справка:  нажмите 1.", String.join("", lines()));
		assertArrayEquals(new String[] {"1"}, (String[]) field("hotKeys"));
		assertArrayEquals(new String[] {"Позвонить"}, (String[]) field("hotKeyLabels"));
	}

	@Test
	public void linkedImageOpensItsUrl() throws Exception
	{
		final Vector<String> messages = new Vector<String>();
		// Collects MicroEmulator's messages, where a request to open a URL is reported.
		Message.addListener((int level, String title, String text, Throwable e) -> messages.addElement(text));
		openArticle(2, 1);
		assertEquals("news.example/phones", ((ImageSlice[]) field("linkItems"))[0].linkUrl);
		// The first 5 starts autoscroll, which halts at the link and sets linkType; the second 5
		// follows the link.
		press(Canvas.KEY_NUM5);
		waitFor("linkType", "LinkedImage", 5000);
		assertFalse("autoscroll stops at the link", (Boolean) field("autoScroll"));
		press(Canvas.KEY_NUM5);
		long end = System.currentTimeMillis() + 2000;
		while (messages.isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals("MIDlet requests that the device handle the following URL: http://news.example/phones",
			messages.firstElement());
	}
}
