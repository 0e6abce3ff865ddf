package org.vellevia.glutil;

/**
 * Interface of objects that wish to be notified of a buffers events.
 * 
 * <p>Such listener will receive events on method called by the GLDrawable
 * where it is installed, so the listener should not draw in callbacks and
 * callbacks should end quickly.</p>
 */
public interface BufferListener
{
	/**
	 * A display event.
	 * @param buffer The buffer emiting the event.
	 */
	void display( Buffer buffer );

	/**
	 * The OpenGL context has been initialised.
	 * @param buffer The buffer emiting the event.
	 */
	void init( Buffer buffer );

	/**
	 * Reshaping event.
	 * @param buffer The buffer emiting the event.
	 * @param x The new x of the buffer origin.
	 * @param y The new y of the buffer origin.
	 * @param wid The new buffer width.
	 * @param hei The new buffer height.
	 */
	void reshape( Buffer buffer, int x, int y, int wid, int hei );

	/**
	 * Close event.
	 * @param buffer The buffer emiting the event.
	 */
	void close( Buffer buffer );

	/**
	 * Mouse button pushed or released. 
	 * @param buffer The buffer emiting the event.
	 * @param button The button that was reported to change through its index (0-N).
	 * @param x The x position of the mouse pointer in window coordinates.
	 * @param y The y position of the mouse pointer in window coordinates.
	 */
	void mouse( Buffer buffer, int button, int x, int y );

	/**
	 * Keyboard action.  
	 * @param buffer The buffer emiting the event.
	 * @param key The key code (see {@link Keys}).
	 * @param ch The character code of the key.
	 * @param down True for a key down event, false for a key up event.
	 */
	void key( Buffer buffer, int key, char ch, boolean down );

	/**
	 * Keyboard typing event.
	 * @param buffer The buffer emiting the event.
	 * @param ch The character typed.
	 * @param modmask The modifiers mask.
	 */
	void keyTyped( Buffer buffer, char ch, int modmask );
}
