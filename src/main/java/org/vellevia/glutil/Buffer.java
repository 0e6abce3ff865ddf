/*
 * Puts a GLCanvas of the asked size in an AWT Frame. As the canvas's GL, key and mouse listener,
 * it forwards every event to each registered BufferListener in the order of registration. Key
 * codes are translated to Keys codes, with the character passed alongside, and mouse buttons are
 * renumbered from 0. Closing the window notifies the listeners before the frame is disposed. The
 * GL from getGl is meant for use inside the init, display and reshape calls, when JOGL has made
 * the canvas's context current.
 */
package org.vellevia.glutil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;

/**
 * A window holding an OpenGL drawable.
 * 
 * <p>The buffer is a {@link GLCanvas} inside an AWT window. Every event of the
 * canvas and of the window is sent to the registered {@link BufferListener}s:
 * the OpenGL init, display and reshape events, the mouse buttons, the keys
 * (translated to the {@link Keys} codes) and the closing of the window. The
 * window shows only once {@link #setVisible(boolean)} is called, so listeners
 * registered before receive the first init event.</p>
 */
public class Buffer
	implements GLEventListener, KeyListener, MouseListener
{
// Attribute

	/**
	 * The window.
	 */
	protected Frame frame;

	/**
	 * The OpenGL drawable.
	 */
	protected GLCanvas canvas;

	/**
	 * The listeners to notify of events.
	 */
	protected ArrayList<BufferListener> listeners = new ArrayList<BufferListener>();

// Construction

	/**
	 * New buffer in a new, not yet visible, window.
	 * @param title The window title.
	 * @param width The drawable width.
	 * @param height The drawable height.
	 */
	public Buffer( String title, int width, int height )
	{
		frame  = new Frame( title );
		canvas = new GLCanvas();

		canvas.setPreferredSize( new Dimension( width, height ) );
		canvas.addGLEventListener( this );
		canvas.addKeyListener( this );
		canvas.addMouseListener( this );
		frame.add( canvas );
		// pack sizes the frame around the canvas's preferred size, so the drawable, not the
		// window, gets width by height; BufferTest sees reshape 200 100.
		frame.pack();
		frame.addWindowListener( new WindowAdapter()
		{
			@Override
			public void windowClosing( WindowEvent e )
			{
				for( BufferListener listener : listeners )
					listener.close( Buffer.this );

				// Disposed only after the close calls, so listeners still see a live buffer;
				// afterwards the frame is no longer displayable.
				frame.dispose();
			}
		} );
	}

// Access

	/**
	 * The OpenGL interface of the drawable.
	 * @return The GL.
	 */
	public GL getGl()
	{
		return canvas.getGL();
	}

// Command

	/**
	 * Register a listener that will receive all the events of this buffer.
	 * @param listener The listener to add.
	 */
	public void addBufferListener( BufferListener listener )
	{
		// Nothing checks for duplicates, so a listener added twice gets every event twice.
		listeners.add( listener );
	}

	/**
	 * Show or hide the window.
	 * @param visible True to show the window.
	 */
	public void setVisible( boolean visible )
	{
		frame.setVisible( visible );
		// Keys are listened for on the canvas, not on the frame, so the canvas takes focus to
		// receive them.
		canvas.requestFocus();
	}

	/**
	 * Translate an AWT key code into one of the {@link Keys} codes.
	 * @param keyCode The AWT key code.
	 * @return The key code, {@link Keys#KEY_UNDEFINED} if the key is not a special key.
	 */
	protected static int translateKey( int keyCode )
	{
		// AWT numbers F1 to F12 and F13 to F24 in two separate runs.
		if( keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12 )
			return Keys.KEY_F1 + keyCode - KeyEvent.VK_F1;
		// Each run maps by offset: VK_F3 gives KEY_F1 + 2, and VK_F14 gives KEY_F13 + 1.
		if( keyCode >= KeyEvent.VK_F13 && keyCode <= KeyEvent.VK_F24 )
			return Keys.KEY_F13 + keyCode - KeyEvent.VK_F13;

		// Letters, digits and other character keys fall to the default and come out as
		// KEY_UNDEFINED. Their character still reaches the listeners as the key char.
		switch( keyCode )
		{
			case KeyEvent.VK_ENTER:       return Keys.KEY_RETURN;
			case KeyEvent.VK_CONTROL:     return Keys.KEY_CONTROL;
			case KeyEvent.VK_ALT:         return Keys.KEY_ALT;
			case KeyEvent.VK_META:        return Keys.KEY_META;
			case KeyEvent.VK_SHIFT:       return Keys.KEY_SHIFT;
			case KeyEvent.VK_LEFT:        return Keys.KEY_LEFT;
			case KeyEvent.VK_DOWN:        return Keys.KEY_DOWN;
			case KeyEvent.VK_RIGHT:       return Keys.KEY_RIGHT;
			case KeyEvent.VK_UP:          return Keys.KEY_UP;
			case KeyEvent.VK_PAGE_UP:     return Keys.KEY_PAGE_UP;
			case KeyEvent.VK_PAGE_DOWN:   return Keys.KEY_PAGE_DOWN;
			case KeyEvent.VK_HOME:        return Keys.KEY_HOME;
			case KeyEvent.VK_END:         return Keys.KEY_END;
			case KeyEvent.VK_PAUSE:       return Keys.KEY_PAUSE;
			case KeyEvent.VK_CAPS_LOCK:   return Keys.KEY_CAPS_LOCK;
			case KeyEvent.VK_ESCAPE:      return Keys.KEY_ESCAPE;
			case KeyEvent.VK_BACK_SPACE:  return Keys.KEY_BACK_SPACE;
			case KeyEvent.VK_DELETE:      return Keys.KEY_DELETE;
			case KeyEvent.VK_NUM_LOCK:    return Keys.KEY_NUM_LOCK;
			case KeyEvent.VK_SCROLL_LOCK: return Keys.KEY_SCROLL_LOCK;
			case KeyEvent.VK_PRINTSCREEN: return Keys.KEY_PRINT_SCREEN;
			case KeyEvent.VK_INSERT:      return Keys.KEY_INSERT;
			case KeyEvent.VK_HELP:        return Keys.KEY_HELP;
			default:                      return Keys.KEY_UNDEFINED;
		}
	}

// GLEventListener

	/**
	 * Sends the init event to the listeners.
	 * @param drawable The canvas.
	 */
	public void init( GLAutoDrawable drawable )
	{
		// JOGL calls this when the canvas's context is new, before the first display, so a
		// listener added later misses it.
		for( BufferListener listener : listeners )
			listener.init( this );
	}

	/**
	 * Sends the display event to the listeners.
	 * @param drawable The canvas.
	 */
	public void display( GLAutoDrawable drawable )
	{
		for( BufferListener listener : listeners )
			listener.display( this );
	}

	/**
	 * Sends the reshape event to the listeners.
	 * @param drawable The canvas.
	 * @param x The new x of the origin.
	 * @param y The new y of the origin.
	 * @param width The new width.
	 * @param height The new height.
	 */
	public void reshape( GLAutoDrawable drawable, int x, int y, int width, int height )
	{
		for( BufferListener listener : listeners )
			listener.reshape( this, x, y, width, height );
	}

	/**
	 * Display mode or device changes are not reported.
	 * @param drawable The canvas.
	 * @param modeChanged Unused.
	 * @param deviceChanged Unused.
	 */
	public void displayChanged( GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged )
	{
	}

// KeyListener

	/**
	 * Sends a key down event to the listeners.
	 * @param e The AWT event.
	 */
	public void keyPressed( KeyEvent e )
	{
		// Keys without a character carry KeyEvent.CHAR_UNDEFINED, 65535 as an int, as their char.
		for( BufferListener listener : listeners )
			listener.key( this, translateKey( e.getKeyCode() ), e.getKeyChar(), true );
	}

	/**
	 * Sends a key up event to the listeners.
	 * @param e The AWT event.
	 */
	public void keyReleased( KeyEvent e )
	{
		for( BufferListener listener : listeners )
			listener.key( this, translateKey( e.getKeyCode() ), e.getKeyChar(), false );
	}

	/**
	 * Sends a typed character to the listeners.
	 * @param e The AWT event.
	 */
	public void keyTyped( KeyEvent e )
	{
		// getModifiersEx gives the extended masks, such as SHIFT_DOWN_MASK, not the older
		// SHIFT_MASK.
		for( BufferListener listener : listeners )
			listener.keyTyped( this, e.getKeyChar(), e.getModifiersEx() );
	}

// MouseListener

	/**
	 * Sends a button press to the listeners.
	 * @param e The AWT event.
	 */
	public void mousePressed( MouseEvent e )
	{
		// AWT numbers buttons from 1, so BUTTON1 arrives as 0 and NOBUTTON as -1.
		for( BufferListener listener : listeners )
			listener.mouse( this, e.getButton() - 1, e.getX(), e.getY() );
	}

	/**
	 * Sends a button release to the listeners.
	 * @param e The AWT event.
	 */
	public void mouseReleased( MouseEvent e )
	{
		// A release reaches the listeners exactly like a press, with no flag to tell them apart.
		mousePressed( e );
	}

	/**
	 * Clicks are reported as a press and a release.
	 * @param e The AWT event.
	 */
	public void mouseClicked( MouseEvent e )
	{
	}

	/**
	 * Not reported.
	 * @param e The AWT event.
	 */
	public void mouseEntered( MouseEvent e )
	{
	}

	/**
	 * Not reported.
	 * @param e The AWT event.
	 */
	public void mouseExited( MouseEvent e )
	{
	}
}
