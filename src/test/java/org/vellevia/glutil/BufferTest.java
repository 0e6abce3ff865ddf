/*
 * Opens a real buffer with a recording Window listener and waits for its first display. It then
 * dispatches mouse, key, typed and closing events on the AWT event thread and compares the
 * recorded lines. The list must start with init, reshape and display. The rest is checked from the
 * mouse line on, so extra display events in between do not matter.
 */
package org.vellevia.glutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import org.junit.Test;

public class BufferTest
{
	@Test
	public void windowEventsReachTheListener() throws Exception
	{
		Buffer buffer   = new Buffer( "test", 200, 100 );
		Window recorder = new Window();

		buffer.addBufferListener( recorder );
		buffer.setVisible( true );
		// waitFor gives up silently after about 30 seconds; the first assertion then reports the
		// missing events.
		recorder.waitFor( "display" );

		// invokeAndWait returns only after Buffer has forwarded every dispatched event, so the
		// list is complete when it is read.
		EventQueue.invokeAndWait( () ->
		{
			buffer.canvas.dispatchEvent( new MouseEvent( buffer.canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 12, 34, 1, false, MouseEvent.BUTTON1 ) );
			// CHAR_UNDEFINED is recorded as 65535, the char cast to int.
			key( buffer, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED );
			key( buffer, KeyEvent.VK_F13, KeyEvent.CHAR_UNDEFINED );
			key( buffer, KeyEvent.VK_A, 'a' );
			buffer.canvas.dispatchEvent( new KeyEvent( buffer.canvas, KeyEvent.KEY_TYPED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UNDEFINED, 'A' ) );
			buffer.frame.dispatchEvent( new WindowEvent( buffer.frame, WindowEvent.WINDOW_CLOSING ) );
		} );

		List<String> events = recorder.events;

		assertEquals( List.of( "init", "reshape 200 100", "display" ), events.subList( 0, 3 ) );
		assertEquals( List.of( "mouse 0 12 34",
			"key "+Keys.KEY_LEFT+" 65535 true", "key "+Keys.KEY_LEFT+" 65535 false",
			"key "+Keys.KEY_F13+" 65535 true", "key "+Keys.KEY_F13+" 65535 false",
			"key "+Keys.KEY_UNDEFINED+" 97 true", "key "+Keys.KEY_UNDEFINED+" 97 false",
			"typed A "+InputEvent.SHIFT_DOWN_MASK, "close" ), events.subList( events.indexOf( "mouse 0 12 34" ), events.size() ) );
		assertFalse( buffer.frame.isDisplayable() );
	}

	private static void key( Buffer buffer, int code, char ch )
	{
		buffer.canvas.dispatchEvent( new KeyEvent( buffer.canvas, KeyEvent.KEY_PRESSED, 0, 0, code, ch ) );
		buffer.canvas.dispatchEvent( new KeyEvent( buffer.canvas, KeyEvent.KEY_RELEASED, 0, 0, code, ch ) );
	}
}
