/*
 * Opens a 400 by 300 window and answers its events. Init tries to build a shader program from two
 * files and keeps it only if every step succeeds. It then sets a perspective view from z = 5,
 * fills vertex, colour and index buffer objects for a square of two triangles, and makes a
 * projector. Display uses the program when there is one, draws the square by its indices and
 * prints where each corner lands in the window. Display relies on init having run first, since it
 * uses the objects that init creates.
 */
package org.vellevia.glutil.example;

import java.awt.Color;
import java.io.IOException;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import org.vellevia.glutil.Buffer;
import org.vellevia.glutil.BufferListener;
import org.vellevia.glutil.Program;
import org.vellevia.glutil.ProgramLinkException;
import org.vellevia.glutil.Projector;
import org.vellevia.glutil.Shader;
import org.vellevia.glutil.ShaderCompilationException;
import org.vellevia.glutil.bo.ColorBufferObject;
import org.vellevia.glutil.bo.IndexBufferObject;
import org.vellevia.glutil.bo.VertexBufferObject;
import org.vellevia.util.NotFoundException;
import org.vellevia.util.geom.Point3;

/**
 * A caller of the library: opens a buffer and prints each event it gets, builds a program from
 * two shader files, draws a coloured square of two triangles and projects its corners.
 */
public class Example implements BufferListener
{
// Attribute

	/**
	 * The program of the example's shaders, null while they do not build.
	 */
	protected Program program;

	/**
	 * Holds the four corners, filled once in init and bound first when drawing.
	 */
	protected VertexBufferObject vertices;

	protected ColorBufferObject colors;

	/**
	 * Holds six indices, 0 1 2 and 0 2 3: two triangles that share the diagonal from corner 0 to
	 * corner 2.
	 */
	protected IndexBufferObject indices;

	/**
	 * Made at the end of init, after the matrices are set.
	 */
	protected Projector projector;

	/**
	 * The corners of the square.
	 */
	protected Point3[] corners = { new Point3( -1, -1, 0 ), new Point3( 1, -1, 0 ), new Point3( 1, 1, 0 ), new Point3( -1, 1, 0 ) };

// Commands

	/**
	 * Open the window.
	 * @param args Unused.
	 */
	public static void main( String[] args )
	{
		Buffer buffer = new Buffer( "glutil example", 400, 300 );

		// Added before the window shows, so this listener gets the first init event.
		buffer.addBufferListener( new Example() );
		buffer.setVisible( true );
	}

	public void init( Buffer buffer )
	{
		GL  gl  = buffer.getGl();
		GLU glu = new GLU();

		System.out.println( "init" );

		try
		{
			// Stays a local until stored. If a shader fails to read or compile, the link fails or
			// a uniform is not found, the field stays null and display draws without a program.
			Program program = new Program( "example", buffer );

			program.addShader( "example/example.vert", Shader.Type.VERTEX );
			program.addShader( "example/example.frag", Shader.Type.FRAGMENT );
			program.link( true );
			System.out.printf( "program linked: uniform offset at %d, tint at %d%n",
				program.getUniformLocation( "offset" ), program.getUniformLocation( "tint" ) );
			this.program = program;
		}
		catch( ShaderCompilationException e )
		{
			System.out.println( e.getMessage()+" ("+e.getShaderName()+"):\n"+e.getLog() );
		}
		catch( ProgramLinkException e )
		{
			System.out.println( e.getMessage()+" ("+e.getProgramName()+"):\n"+e.getLog() );
		}
		catch( IOException | NotFoundException e )
		{
			System.out.println( e );
		}

		gl.glMatrixMode( GL.GL_PROJECTION );
		gl.glLoadIdentity();
		// A 45 degree field of view with the 4/3 aspect of the 400 by 300 window, near plane 1 and
		// far plane 100. The square, 5 units from the camera, lies between the planes.
		glu.gluPerspective( 45, 4 / 3.0, 1, 100 );
		gl.glMatrixMode( GL.GL_MODELVIEW );
		gl.glLoadIdentity();
		glu.gluLookAt( 0, 0, 5, 0, 0, 0, 0, 1, 0 );

		vertices = new VertexBufferObject( gl );
		// True keeps four bytes per colour, so the half alpha of the last corner is stored.
		colors   = new ColorBufferObject( gl, true );
		indices  = new IndexBufferObject( gl );

		vertices.begin( gl, 4 );
		for( Point3 corner : corners )
			vertices.vertex( corner );
		vertices.end( gl );

		colors.begin( gl, 4 );
		colors.color( Color.RED );
		colors.color( Color.GREEN );
		colors.color( 0f, 0f, 1f );
		colors.color( 1f, 1f, 1f, 0.5f );
		colors.end( gl );

		indices.begin( gl, 6 );
		for( int index : new int[] { 0, 1, 2, 0, 2, 3 } )
			indices.index( index );
		indices.end( gl );

		projector = new Projector( gl, glu );
	}

	public void display( Buffer buffer )
	{
		GL gl = buffer.getGl();

		System.out.println( "display" );

		if( program != null )
		{
			program.use();
			try
			{
				program.setUniform( "tint", 1f, 0.5f, 0.5f );
			}
			catch( NotFoundException e )
			{
				System.out.println( e );
			}
		}

		vertices.beginDrawing( gl );
		colors.beginDrawing( gl );
		indices.beginDrawing( gl );
		indices.draw( gl, GL.GL_TRIANGLES );
		indices.endDrawing( gl );
		colors.endDrawing( gl );
		vertices.endDrawing( gl );
		// Called whether or not a program was used, so no program stays in use after drawing.
		Program.noProgram( gl );

		// begin reads the current matrices. project then maps each corner with them to window x,
		// window y and a depth.
		projector.begin();
		for( Point3 corner : corners )
		{
			double[] win = projector.project( corner.x, corner.y, corner.z );

			System.out.printf( "corner (%.1f, %.1f, %.1f) at window (%.1f, %.1f) depth %.3f%n", corner.x, corner.y, corner.z, win[0], win[1], win[2] );
		}
		projector.end();
	}

	public void reshape( Buffer buffer, int x, int y, int wid, int hei )
	{
		// Only prints, so the projection set in init keeps its 4/3 aspect after a resize.
		System.out.printf( "reshape %d %d %d %d%n", x, y, wid, hei );
	}

	public void close( Buffer buffer )
	{
		System.out.println( "close" );
	}

	public void mouse( Buffer buffer, int button, int x, int y )
	{
		// button counts from 0, because Buffer subtracts 1 from the AWT number.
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
