/*
 * Serves tests in two ways. As a BufferListener, it adds one line per event to a synchronized
 * list, which the test thread reads while AWT and GL threads write. Through inDisplay, it runs
 * test code in the first display call of a new buffer, when GL is current. inDisplay then rethrows
 * what that code threw, unwrapped, and always disposes the window.
 */
package org.vellevia.glutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * A test listener that records the events of a buffer, one line each, and runs test code in
 * the display callback of a new buffer, where GL is current.
 */
public class Window implements BufferListener
{
	/**
	 * Test code run with GL current.
	 */
	public interface Task
	{
		void run( Buffer buffer ) throws Exception;
	}

	public List<String> events = Collections.synchronizedList( new ArrayList<String>() );

	/**
	 * Open a buffer, run the task in its first display event, close the buffer and throw what
	 * the task threw.
	 */
	public static void inDisplay( Task task ) throws Exception
	{
		CompletableFuture<Void> done   = new CompletableFuture<Void>();
		Buffer                  buffer = new Buffer( "test", 200, 100 );

		buffer.addBufferListener( new Window()
		{
			@Override
			public void display( Buffer buffer )
			{
				try
				{
					// Only the first display runs the task; later ones complete a future that is
					// already done, which changes nothing.
					if( ! done.isDone() )
						task.run( buffer );
					done.complete( null );
				}
				catch( Throwable t )
				{
					done.completeExceptionally( t );
				}
			}
		} );
		buffer.setVisible( true );

		try
		{
			// A buffer that never displays makes get throw TimeoutException after 30 seconds.
			done.get( 30, TimeUnit.SECONDS );
		}
		catch( ExecutionException e )
		{
			// Errors, such as failed assertions, are rethrown as they are rather than wrapped.
			if( e.getCause() instanceof Error )
				throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
		finally
		{
			buffer.frame.dispose();
		}
	}

	/**
	 * Wait until an event was recorded.
	 */
	public void waitFor( String event ) throws InterruptedException
	{
		// Polls every 100 ms for at most 300 rounds, about 30 seconds, and returns silently if the
		// event never comes.
		for( int i=0; i<300 && ! events.contains( event ); ++i )
			Thread.sleep( 100 );
	}

	public void init( Buffer buffer ) { events.add( "init" ); }

	public void display( Buffer buffer ) { events.add( "display" ); }

	public void reshape( Buffer buffer, int x, int y, int wid, int hei ) { events.add( "reshape "+wid+" "+hei ); }

	public void close( Buffer buffer ) { events.add( "close" ); }

	public void mouse( Buffer buffer, int button, int x, int y ) { events.add( "mouse "+button+" "+x+" "+y ); }

	public void key( Buffer buffer, int key, char ch, boolean down ) { events.add( "key "+key+" "+(int) ch+" "+down ); }

	public void keyTyped( Buffer buffer, char ch, int modmask ) { events.add( "typed "+ch+" "+modmask ); }
}
