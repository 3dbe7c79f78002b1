/*
 * Stand-in for the phone's MMAPI media manager, in place of MicroEmulator's own
 * Manager, which matches content types by case and makes no player from a locator.
 * Only the two calls that CuadroBox makes; the players are MicroEmulator's own.
 * It stands before MicroEmulator's jar on the class path; the MIDlet jar does not carry it.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.microemu.MIDletBridge;

public final class Manager
{
	public static Player createPlayer(InputStream stream, String type)
		throws IOException, MediaException
	{
		Player player;
		// MIME types are case-free: "audio/Midi" is "audio/midi"
		if (type.equalsIgnoreCase("audio/midi"))
		{
			MidiAudioPlayer midi = new MidiAudioPlayer();
			midi.open(stream, type);
			player = midi;
		}
		else
		{
			SampledAudioPlayer sampled = new SampledAudioPlayer();
			sampled.open(stream, type);
			player = sampled;
		}
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	public static Player createPlayer(String locator)
		throws IOException, MediaException
	{
		// java.net, so that the JVM's proxy setting reaches the news server
		InputStream stream = new URL(locator).openStream();
		return createPlayer(stream, locator.toLowerCase().endsWith(".mid") ? "audio/midi" : "audio/x-wav");
	}
}
