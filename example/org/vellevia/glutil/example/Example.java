package org.vellevia.glutil.example;

import java.io.IOException;

import org.vellevia.glutil.Buffer;
import org.vellevia.glutil.BufferListener;
import org.vellevia.glutil.Program;
import org.vellevia.glutil.ProgramLinkException;
import org.vellevia.glutil.Shader;
import org.vellevia.glutil.ShaderCompilationException;
import org.vellevia.util.NotFoundException;

/**
 * A caller of the library: opens a buffer and prints each event it gets.
 */
public class Example implements BufferListener
{
	/**
	 * The program of the example's shaders, null while they do not build.
	 */
	protected Program program;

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

		try
		{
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
	}

	public void display( Buffer buffer )
	{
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
