/*
 * Answers the sound question with -6 so that music plays, then follows the streaming link in
 * article 4 of section 1. That link fetches a MIDI file from the stub news server through the
 * proxy port. The test checks that the stream's player replaces the music player and that the
 * canvas still runs a single render loop.
 */
package com.galnevex.j2me.cuadrobox;

import static com.galnevex.j2me.cuadrobox.Phone.field;
import static com.galnevex.j2me.cuadrobox.Phone.press;
import static com.galnevex.j2me.cuadrobox.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import news.NewsServer;

public class SoundTest
{
	@Test
	public void musicOnThenStreamingLinkPlaysFromTheNewsServer() throws Exception
	{
		int port = Phone.newsPort();
		HttpServer server = NewsServer.start(port, new File("stubs/news"));
		try
		{
			Phone.startToMainMenu(-6);
			Object music = field("player");
			assertNotNull("\"Да\" makes a player", music);
			assertEquals("MidiAudioPlayer", music.getClass().getSimpleName());

			Phone.openArticle(1, 4);
			assertEquals("Звук", field("title"));
			press(Canvas.KEY_NUM5);
			waitFor("linkKind", "StreamingLink", 5000);
			assertEquals("http://news.example/media/song.mid", field("linkUrl"));
			press(Canvas.KEY_NUM5);
			waitFor("streamPending", Boolean.FALSE, 5000);
			Object stream = field("player");
			assertNotNull("the stream makes a player", stream);
			assertNotSame(music, stream);
			assertEquals("MidiAudioPlayer", stream.getClass().getSimpleName());
			// Short pause, so a second loop started by the stream would show in the thread stacks.
			Thread.sleep(200);
			assertEquals("the stream starts no second render loop", 1, Phone.renderLoops());
		}
		finally
		{
			server.stop(0);
		}
	}
}
