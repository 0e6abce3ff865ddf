/*
 * Runs each case in the first display of a new buffer and checks the buffer objects in two ways.
 * It reads uploaded bytes back with glGetBufferSubData, and it captures what the GL prints to
 * System.out while drawing. The cases cover vertices, colours with and without alpha, indexed
 * drawing, empty objects, and clearing a buffer twice.
 */
package org.vellevia.glutil.bo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.media.opengl.GL;

import org.junit.Test;
import org.vellevia.glutil.Window;
import org.vellevia.util.geom.Point3;
import org.vellevia.util.geom.Vector3;

public class BufferObjectTest
{
	@Test
	public void verticesUploadAndDraw() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			GL                 gl  = buffer.getGl();
			VertexBufferObject vbo = new VertexBufferObject( gl );
			FloatBuffer        up  = FloatBuffer.allocate( 9 );

			// Room is made for 10 vertices but only three are added; draw reports three vertices,
			// so only the added ones count.
			vbo.begin( gl, 10 );
			// vertex returns the new vertex's index, whether it is given a Point3, a Vector3 or
			// three floats.
			assertEquals( 0, vbo.vertex( new Point3( 1, 2, 3 ) ) );
			assertEquals( 1, vbo.vertex( new Vector3( 4, 5, 6 ) ) );
			assertEquals( 2, vbo.vertex( 7, 8, 9 ) );
			vbo.end( gl );

			gl.glBindBuffer( GL.GL_ARRAY_BUFFER, vbo.getBufferId() );
			// The 36 bytes are the nine floats of three vertices, four bytes each.
			gl.glGetBufferSubData( GL.GL_ARRAY_BUFFER, 0, 36, up );
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER, 0 );
			assertArrayEquals( new float[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, up.array(), 0f );

			String drawn = drawn( () ->
			{
				vbo.beginDrawing( gl );
				vbo.draw( gl, GL.GL_TRIANGLES );
				vbo.endDrawing( gl );
			} );
			assertTrue( drawn, drawn.startsWith( "draw GL_TRIANGLES: 3 vertices" ) );
			assertTrue( drawn, drawn.contains( "vertex 2 position (7.000, 8.000, 9.000)\n" ) );
		} );
	}

	@Test
	public void colorsUploadTheirBytes() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			GL                gl   = buffer.getGl();
			ColorBufferObject rgb  = new ColorBufferObject( gl );
			ColorBufferObject rgba = new ColorBufferObject( gl, true );

			rgb.begin( gl, 2 );
			rgb.color( new Color( 10, 20, 30 ) );
			rgb.color( 0.5f, 1f, 0f, 0.5f );
			rgb.end( gl );
			rgba.begin( gl, 3 );
			rgba.color( new Color( 1, 2, 3, 4 ) );
			rgba.color( 0.5f, 0.5f, 0.5f );
			rgba.color( 0f, 0f, 1f, 0.5f );
			rgba.end( gl );

			// Without alpha, each colour takes three bytes and the alpha is dropped. 0.5 gives
			// 127, not 128, and 1 gives 255, which is stored as the byte -1.
			assertArrayEquals( new byte[] { 10, 20, 30, 127, -1, 0 }, uploaded( gl, rgb, 6 ) );
			// With alpha, each colour takes four bytes. A colour given without alpha gets 255,
			// shown as -1, and Color(1, 2, 3, 4) keeps its alpha of 4.
			assertArrayEquals( new byte[] { 1, 2, 3, 4, 127, 127, 127, -1, 0, 0, -1, 127 }, uploaded( gl, rgba, 12 ) );
		} );
	}

	@Test
	public void indexedDrawDrawsEachIndexWithItsColor() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			GL                 gl      = buffer.getGl();
			VertexBufferObject vbo     = new VertexBufferObject( gl );
			ColorBufferObject  cbo     = new ColorBufferObject( gl );
			IndexBufferObject  ibo     = new IndexBufferObject( gl );

			vbo.begin( gl, 3 );
			cbo.begin( gl, 3 );
			for( int i=0; i<3; ++i )
			{
				vbo.vertex( i, 0, 0 );
				// Sets blues of 0, 0.5 and 1. The 0.5 is stored as byte 127 and reads back as 127
				// / 255 = 0.498.
				cbo.color( 0f, 0f, i / 2f );
			}
			vbo.end( gl );
			cbo.end( gl );
			ibo.begin( gl, 4 );
			for( int index : new int[] { 2, 0, 1, 2 } )
				ibo.index( index );
			ibo.end( gl );

			String drawn = drawn( () ->
			{
				vbo.beginDrawing( gl );
				cbo.beginDrawing( gl );
				ibo.beginDrawing( gl );
				ibo.draw( gl, GL.GL_LINE_STRIP );
				ibo.endDrawing( gl );
				cbo.endDrawing( gl );
				vbo.endDrawing( gl );
			} );
			// The indices 2, 0, 1, 2 are drawn in that order, each with its own vertex's colour;
			// program 0 means no program was in use.
			assertEquals( String.format( "draw GL_LINE_STRIP: 4 indices, program 0%n"
				+"  vertex 2 position (2.000, 0.000, 0.000) colour (0.000, 0.000, 1.000)%n"
				+"  vertex 0 position (0.000, 0.000, 0.000) colour (0.000, 0.000, 0.000)%n"
				+"  vertex 1 position (1.000, 0.000, 0.000) colour (0.000, 0.000, 0.498)%n"
				+"  vertex 2 position (2.000, 0.000, 0.000) colour (0.000, 0.000, 1.000)%n" ), drawn );
		} );
	}

	@Test
	public void emptyBufferObjectsBindAndDrawNothing() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			GL                 gl      = buffer.getGl();
			VertexBufferObject vbo     = new VertexBufferObject( gl );
			IndexBufferObject  ibo     = new IndexBufferObject( gl );
			int[]              binding = new int[2];

			// begin and end are called with nothing added in between.
			vbo.begin( gl, 3 );
			vbo.end( gl );
			ibo.begin( gl, 3 );
			ibo.end( gl );

			String drawn = drawn( () ->
			{
				vbo.beginDrawing( gl );
				ibo.beginDrawing( gl );
				gl.glGetIntegerv( GL.GL_ARRAY_BUFFER_BINDING, binding, 0 );
				gl.glGetIntegerv( GL.GL_ELEMENT_ARRAY_BUFFER_BINDING, binding, 1 );
				vbo.draw( gl, GL.GL_POINTS );
				ibo.draw( gl, GL.GL_POINTS );
			} );
			assertEquals( "", drawn );
			// Empty objects leave both buffer bindings at 0, and their draws print nothing.
			assertArrayEquals( new int[] { 0, 0 }, binding );
		} );
	}

	@Test
	public void clearDeletesTheBufferOnce() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			GL                 gl    = buffer.getGl();
			VertexBufferObject first = new VertexBufferObject( gl );
			int                id    = first.getBufferId();

			first.clear( gl );
			assertFalse( gl.glIsBuffer( id ) );

			VertexBufferObject second = new VertexBufferObject( gl );

			// This second clear must not delete the id, which GL has handed to the second object.
			first.clear( gl );
			assertEquals( id, second.getBufferId() );
			assertTrue( gl.glIsBuffer( id ) );
		} );
	}

	private static byte[] uploaded( GL gl, ColorBufferObject cbo, int size )
	{
		ByteBuffer up = ByteBuffer.allocate( size );

		gl.glBindBuffer( GL.GL_ARRAY_BUFFER, cbo.getBufferId() );
		// Reads the first size bytes, which are 3 or 4 per colour.
		gl.glGetBufferSubData( GL.GL_ARRAY_BUFFER, 0, size, up );
		return up.array();
	}

	/**
	 * What the renderer stand-in printed that it drew.
	 */
	private static String drawn( Runnable drawing )
	{
		PrintStream           out   = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// Autoflush makes every printed line reach the bytes. System.out is restored even if
		// drawing throws.
		System.setOut( new PrintStream( bytes, true ) );
		try
		{
			drawing.run();
		}
		finally
		{
			System.setOut( out );
		}
		return bytes.toString();
	}
}
