/*
 * Opens the main menu's entry 2, once with the stub news server serving stubs/news on the proxy
 * port and once with nothing listening there. Both tests share one emulator started before the
 * class, so each must leave the main menu on entry 2 for the other.
 */
package com.galnevex.j2me.cuadrobox;

import static com.galnevex.j2me.cuadrobox.Phone.field;
import static com.galnevex.j2me.cuadrobox.Phone.press;
import static com.galnevex.j2me.cuadrobox.Phone.waitFor;
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import news.NewsServer;

public class NewsTest
{
	static int port;

	@BeforeClass
	public static void startToMainMenu() throws Exception
	{
		// Points the JVM's proxy at this port, so requests for news.example reach whatever listens
		// on it.
		port = Phone.newsPort();
		Phone.startToMainMenu(-7);
		Phone.turnTo("cursor", 2);
	}

	@Test
	public void newsEntryOpensTheServedArticle() throws Exception
	{
		HttpServer server = NewsServer.start(port, new File("stubs/news"));
		try
		{
			press(Canvas.KEY_NUM5);
			waitFor("screen", "Read", 5000);
			waitFor("textPending", Boolean.FALSE, 2000);
			assertEquals("Новости дня", field("title"));
			assertEquals("Сегодня вышла новая версия CuadroBox.Теперь статьи можно читать прямо с сервера новостей.",
				String.join("", (String[]) field("lines")));
			// Key 6 steps to the next article; with only one served article the index stays at 1.
			press(Canvas.KEY_NUM6);
			waitFor("textPending", Boolean.FALSE, 2000);
			assertEquals("the one news article stays", 1, Phone.intField("itemIndex"));
			press(-7);
			assertEquals("MainMenu", field("screen"));
			assertEquals(2, Phone.intField("cursor"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void newsEntryWithoutServerLeavesMainMenu() throws Exception
	{
		press(Canvas.KEY_NUM5);
		waitFor("downloadPending", Boolean.FALSE, 5000);
		// Extra pause, so a late screen change after the failed download would still be seen.
		Thread.sleep(200);
		assertEquals("MainMenu", field("screen"));
		assertEquals(2, Phone.intField("cursor"));
	}
}
