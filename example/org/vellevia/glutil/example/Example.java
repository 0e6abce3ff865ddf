package org.vellevia.glutil.example;

import org.vellevia.glutil.Buffer;
import org.vellevia.glutil.BufferListener;

/**
 * A caller of the library: opens a buffer and prints each event it gets.
 */
public class Example implements BufferListener
{
	/**
	 * Open the window.
	 * @param args Unused.
	 */
	public static void main( String[] args )
	{
		Buffer buffer = new Buffer( "glutil example", 400, 300 );

		buffer.addBufferListener( new Example() );
		buffer.setVisible( true );
	}

	public void init( Buffer buffer )
	{
		System.out.println( "init" );
	}

	public void display( Buffer buffer )
	{
		System.out.println( "display" );
	}

	public void reshape( Buffer buffer, int x, int y, int wid, int hei )
	{
		System.out.printf( "reshape %d %d %d %d%n", x, y, wid, hei );
	}

	public void close( Buffer buffer )
	{
		System.out.println( "close" );
	}

	public void mouse( Buffer buffer, int button, int x, int y )
	{
		System.out.printf( "mouse button %d at %d %d%n", button, x, y );
	}

	public void key( Buffer buffer, int key, char ch, boolean down )
	{
		System.out.printf( "key %d char '%c' down %b%n", key, ch, down );
	}

	public void keyTyped( Buffer buffer, char ch, int modmask )
	{
		System.out.printf( "keyTyped '%c' modifiers %d%n", ch, modmask );
	}
}
