/*
 * Shared base of the OpenGL buffer wrappers. Each instance reserves one buffer name from the GL
 * context when it is built. Subclasses fill and upload that buffer in begin and end, and bind it
 * around drawing in beginDrawing and endDrawing. clear frees the name.
 */
package org.vellevia.glutil.bo;

import java.nio.Buffer;

import javax.media.opengl.GL;

/**
 * Base class for buffer objects.
 */
public abstract class BufferObject
{
// Attribute

	protected int id;
	
// Constructor
	
	public BufferObject( GL gl )
	{
		int tab[] = new int[1];
		
		gl.glGenBuffers( 1, tab, 0 );
		
		id = tab[0];
	}

	public int getBufferId()
	{
		return id;
	}
	
	public abstract Buffer getData();
	
	public abstract void begin( GL gl, int maxNumberOfElements );
	
	public abstract void end( GL gl );
	
	public abstract void beginDrawing( GL gl );
	
	public abstract void endDrawing( GL gl );
	
	public void clear( GL gl )
	{
		if( id > 0 )
		{
			int tab[] = new int[1];
			
			tab[0] = id;
			gl.glDeleteBuffers( 1, tab, 0 );
			
			// Setting the id to -1 makes any later clear call skip the delete.
			id = -1;
		}
	}
}
