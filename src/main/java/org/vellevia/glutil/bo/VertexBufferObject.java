/*
 * Collects vertex positions as floats, vertexDim per vertex, and uploads them to a GL array
 * buffer. Call begin, push vertices (each push returns that vertex's sequence number), then call
 * end. Drawing then runs beginDrawing, draw and endDrawing, which enable the vertex array, point
 * it at the upload, draw the vertices in order, and undo the setup.
 */
package org.vellevia.glutil.bo;

import com.sun.opengl.util.BufferUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.media.opengl.GL;

import org.vellevia.util.geom.Point3;
import org.vellevia.util.geom.Vector3;

/**
 * The OpenGL Vertex Buffer Object.
 * 
 * The VBO contains a series of vertices, one vertex being composed of
 * vertexDim float values.
 */
public class VertexBufferObject
	extends BufferObject
{
// Attributes
	
	/**
	 * The buffer itself.
	 */
	protected FloatBuffer buffer;
	
	/**
	 * Current size.
	 */
	protected int size;
	
	/**
	 * OpenGL optimisation hint on how the object is modified.
	 */
	protected int mode = GL.GL_DYNAMIC_DRAW_ARB;

	/**
	 * Size of a vertex.
	 */
	protected int vertexDim = 3;
	
	/**
	 * Used for the index in case of sequential vertex pushes.
	 */
	protected int currentIndex;
	
// Constructors
	
	public VertexBufferObject( GL gl )
	{
		super( gl );
	}

// Accessors
	
	@Override
	public Buffer getData()
	{
		return buffer;
	}

	public FloatBuffer getFloatData()
	{
		return buffer;
	}

	public int getVertexDimension()
	{
		return vertexDim;
	}
	
	protected void enlargeIfNeeded( int nVertices )
	{
		// The capacity is counted in floats: 100 vertices need 300. The buffer only grows, and a
		// smaller request keeps the larger buffer.
		if( buffer == null || nVertices*vertexDim > buffer.capacity() )
		{
			buffer = BufferUtil.newFloatBuffer( nVertices*vertexDim );
		}
	}

// Command
	
	@Override
	public void begin( GL gl, int maxNumberOfVertices )
	{
		enlargeIfNeeded( maxNumberOfVertices );
		
		buffer.clear();

		// Both counters reset together, so the sequence numbers returned by vertex restart at 0
		// for each fill.
		currentIndex = 0;
		size = 0;
	}
	
	public int vertex( Point3 vertex )
	{
		int index = currentIndex;
		
		buffer.put( vertex.x );
		buffer.put( vertex.y );
		buffer.put( vertex.z );
		
		currentIndex += vertexDim;
		size += vertexDim;
		
		// This returns the vertex's position in the sequence: the third vertex starts at float 6,
		// so it returns 2. That number is the value an index buffer refers to this vertex by.
		return index/3;
	}

	public int vertex( Vector3 vertex )
	{
		int index = currentIndex;
		
		buffer.put( vertex.data[0] );
		buffer.put( vertex.data[1] );
		buffer.put( vertex.data[2] );
		
		currentIndex += vertexDim;
		size += vertexDim;
		
		return index/3;
	}

	public int vertex( float x, float y, float z )
	{
		int index = currentIndex;
		
		buffer.put( x );
		buffer.put( y );
		buffer.put( z );
		
		currentIndex += vertexDim;
		size += vertexDim;
		
		return index/3;
	}

	@Override
	public void end( GL gl )
	{
		buffer.flip();
		
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER_ARB, id );
		// size counts floats, so 4 vertices upload 12 × 4 = 48 bytes.
		gl.glBufferData( GL.GL_ARRAY_BUFFER_ARB, size*BufferUtil.SIZEOF_FLOAT, buffer, mode );
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER_ARB, 0 );
	}
	
	@Override
	public void beginDrawing( GL gl )
	{
		if( size > 0 )
		{
			gl.glEnableClientState ( GL.GL_VERTEX_ARRAY );
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER_ARB, id );
			// Vertices are tightly packed from offset 0 of the bound buffer, vertexDim floats
			// each.
			gl.glVertexPointer( vertexDim, GL.GL_FLOAT, 0, 0L );
		}
	}
	
	public void draw( GL gl, int mode )
	{
		if( size > 0 )
		{
			// This draws every uploaded vertex in order: 12 floats with vertexDim 3 give 4
			// vertices. The pointer set in beginDrawing must still be active.
			gl.glDrawArrays( mode, 0, size/vertexDim );
		}
	}
	
	@Override
	public void endDrawing( GL gl )
	{
		if( size > 0 )
		{
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER_ARB, 0 );
			gl.glDisableClientState( GL.GL_VERTEX_ARRAY );
		}
	}
}
