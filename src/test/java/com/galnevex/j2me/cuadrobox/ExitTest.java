/*
 * Checks that key 5 on main-menu entry 6 ends CuadroBox, seen as the emulator's current MIDlet no
 * longer being the same object.
 */
package com.galnevex.j2me.cuadrobox;

import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void lastMainMenuEntryExits() throws Exception
	{
		Phone.startToMainMenu(-7);
		Phone.turnTo("cursor", 6);
		CuadroBox midlet = (CuadroBox) MIDletBridge.getCurrentMIDlet();
		Phone.press(Canvas.KEY_NUM5);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
