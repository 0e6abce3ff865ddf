/*
 * Collects integer vertex indices into an int buffer and uploads them to a GL element array
 * buffer. The order is begin, any number of index calls, then end. For drawing, beginDrawing binds
 * the element buffer, draw issues glDrawElements over every stored index, and endDrawing unbinds
 * it. Vertex arrays must already be set up, for example by the vertex buffer's beginDrawing.
 */
package org.vellevia.glutil.bo;

import com.sun.opengl.util.BufferUtil;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;

/**
 * The OpenGL Index Buffer Object.
 * 
 * The IBO is the index buffer containing indexes to vertices.
 */
public class IndexBufferObject
	extends BufferObject
{
// Attributes
	
	protected IntBuffer buffer;
	
	/**
	 * Counts indices, not bytes. It is converted to bytes with SIZEOF_INT at upload.
	 */
	protected int size;
	
// Constructors
	
	public IndexBufferObject( GL gl )
	{
		super( gl );
	}

// Accessors
	
	@Override
	public Buffer getData()
	{
		return buffer;
	}
	
	public IntBuffer getIntData()
	{
		return buffer;
	}
	
	public void enlargeIfNeeded( int nIndices )
	{
		// The capacity is counted in ints and only grows. A new buffer replaces the old one
		// without copying it, which is harmless because begin clears the buffer right after.
		if( buffer == null || nIndices > buffer.capacity() )
		{
			buffer = BufferUtil.newIntBuffer( nIndices );
		}
	}
	
// Command
	
	@Override
	public void begin( GL gl, int maxNumberOfIndices )
	{
		enlargeIfNeeded( maxNumberOfIndices );
		
		buffer.clear();
		
		size = 0;
	}
	
	public void index( int value )
	{
		buffer.put( value & 0xFFFFFFFF );
		size++;
	}

	@Override
	public void end( GL gl )
	{
		buffer.flip();

		gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER_ARB, id );
		// For example, 6 indices upload 24 bytes.
		gl.glBufferData( GL.GL_ELEMENT_ARRAY_BUFFER_ARB, size*BufferUtil.SIZEOF_INT, buffer, GL.GL_DYNAMIC_DRAW_ARB );
		gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER_ARB, 0 );
		
		for( int i=0; i<size; ++i )
			System.err.printf( "index %d %n", buffer.get(i) );
	}

	@Override
	public void beginDrawing( GL gl )
	{
		if( size > 0 )
		{
			gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER_ARB, id );
		}
	}

	public void draw( GL gl, int mode )
	{
		if( size > 0 )
		{
			// The final 0 is an offset into the element buffer bound by beginDrawing, so draw must
			// come between beginDrawing and endDrawing.
			gl.glDrawElements( mode,  size, GL.GL_UNSIGNED_INT, 0L );
		}
	}

	@Override
	public void endDrawing( GL gl )
	{
		if( size > 0 )
		{
			gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER_ARB, 0 );
		}
	}
}
