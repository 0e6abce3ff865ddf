/*
 * Collects per-vertex colors as unsigned bytes, three (RGB) or four (RGBA) per color, into a
 * CPU-side byte buffer, then uploads them to a GL array buffer. Call begin with the maximum color
 * count, push colors, then call end to upload. Around a draw call, beginDrawing enables the color
 * array and points it at the uploaded data, and endDrawing undoes that.
 */
package org.vellevia.glutil.bo;

import com.sun.opengl.util.BufferUtil;

import java.awt.Color;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;

/**
 * The OpenGL Color Buffer Object.
 * 
 * A CBO associates a color with each vertex.
 */
public class ColorBufferObject
	extends BufferObject
{
// Attributes
	
	/**
	 * The buffer.
	 */
	protected ByteBuffer buffer;
	
	/**
	 * Current size.
	 */
	protected int size;
	
	/**
	 * Optimization usage.
	 */
	protected int mode = GL.GL_DYNAMIC_DRAW_ARB;

	/**
	 * Number of bytes per color.
	 */
	protected int colorDim = 3;
	
// Constructors
	
	public ColorBufferObject( GL gl )
	{
		this( gl, false );
	}

	public ColorBufferObject( GL gl, boolean useAlpha )
	{
		super( gl );
		
		// Fixed for the object's lifetime: it sets how many bytes each color call writes and the
		// component count given to glColorPointer.
		colorDim = useAlpha ? 4 : 3;
	}

// Accessors
	
	@Override
	public Buffer getData()
	{
		return buffer;
	}
	
	public ByteBuffer getByteData()
	{
		return buffer;
	}

	public int getColorDimension()
	{
		return colorDim;
	}
	
	protected void enlargeIfNeeded( int nColors )
	{
		// The buffer only grows, never shrinks. With colorDim 3, a first request for 10 colors
		// allocates 30 bytes. A later request for 8 colors reuses those 30 bytes, while a request
		// for 12 colors replaces them with 36. Pushing more colors than begin asked for makes the
		// buffer's put throw a BufferOverflowException.
		if( buffer == null || nColors*colorDim > buffer.capacity() )
		{
			buffer = BufferUtil.newByteBuffer( nColors*colorDim );
		}
	}

// Command
	
	@Override
	public void begin( GL gl, int maxNumberOfColors )
	{
		enlargeIfNeeded( maxNumberOfColors );
		
		buffer.clear();
		
		size = 0;
	}
	
	public void color( Color color )
	{
		if( colorDim == 3 )
		{
			buffer.put( (byte) ( color.getRed()   & 0xFF ));
			buffer.put( (byte) ( color.getGreen() & 0xFF ));
			buffer.put( (byte) ( color.getBlue()  & 0xFF ));
		}
		else
		{
			buffer.put( (byte) ( color.getRed()   & 0xFF ));
			buffer.put( (byte) ( color.getGreen() & 0xFF ));
			buffer.put( (byte) ( color.getBlue()  & 0xFF ));
			buffer.put( (byte) ( color.getAlpha() & 0xFF ));
		}
		
		size += colorDim;
	}
	
	public void color( float red, float green, float blue )
	{
		// Each component is scaled to 0..255 and truncated: 0.5 gives 127. The mask keeps only the
		// low 8 bits, so values outside 0..1 are not clamped: 1.2 gives 306, which is stored as
		// 50.
		buffer.put( (byte) ((int) ( red * 255 )   & 0xFF ));
		buffer.put( (byte) ((int) ( green * 255 ) & 0xFF ));
		buffer.put( (byte) ((int) ( blue * 255 )  & 0xFF ));
		// In RGBA mode the alpha is fully opaque (255), so the bytes per color stay equal to
		// colorDim.
		if( colorDim == 4 )
			buffer.put( (byte)( 255 & 0xFF ));
		size += colorDim;
	}
	
	public void color( float red, float green, float blue, float alpha )
	{
		buffer.put( (byte) ((int) ( red * 255 )   & 0xFF ));
		buffer.put( (byte) ((int) ( green * 255 ) & 0xFF ));
		buffer.put( (byte) ((int) ( blue * 255 )  & 0xFF ));
		// In RGB mode the alpha argument is dropped.
		if( colorDim == 4 )
			buffer.put( (byte) ((int) ( alpha * 255 ) & 0xFF ));
		size += colorDim;
	}
	
	@Override
	public void end( GL gl )
	{
		// flip moves the position back to 0 so the upload reads from the first color written, not
		// from the end of the data.
		buffer.flip();
		
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER_ARB, id );
		// size already counts bytes, for example 5 RGBA colors give 20. The buffer is unbound
		// afterwards so later array-buffer calls do not change it.
		gl.glBufferData( GL.GL_ARRAY_BUFFER_ARB, size*BufferUtil.SIZEOF_BYTE, buffer, mode );
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER_ARB, 0 );
	}
	
	@Override
	public void beginDrawing( GL gl )
	{
		if( size > 0 )
		{
			gl.glEnableClientState( GL.GL_COLOR_ARRAY );
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER_ARB, id );
			// While a buffer is bound, the last argument is a byte offset into it, so colors are
			// read from its start. The stride of 0 means the colors are tightly packed.
			gl.glColorPointer( colorDim, GL.GL_UNSIGNED_BYTE, 0, 0L );
		}
	}
	
	@Override
	public void endDrawing( GL gl )
	{
		// This uses the same test as beginDrawing, so the unbind and disable happen only if the
		// enable happened, as long as size does not change between the two calls.
		if( size > 0 )
		{
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER_ARB, 0 );
			gl.glDisableClientState( GL.GL_COLOR_ARRAY );
		}
	}
}
