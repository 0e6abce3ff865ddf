/*
 * Stand-in for the OpenGL driver behind JOGL 1.1, whose native libraries no package registry
 * serves. It overrides only the GL calls that the library, the example and JOGL's GLCanvas and
 * GLU make, keeps their state as GL does, hands GLSL to glslangValidator (Debian's
 * glslang-tools) to compile and link, and prints to standard output what each draw call would
 * draw. Any other GL call fails, as JOGL does when a function is not available.
 */
package org.vellevia.glstub;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.media.opengl.GLException;

import com.sun.opengl.impl.GLContextImpl;
import com.sun.opengl.impl.GLImpl;

/**
 * The GL of the stand-in renderer.
 */
public class StandInGL extends GLImpl
{
// Attribute

	protected int[] viewport = new int[4];

	protected double[] modelview = identity();

	protected double[] projection = identity();

	/**
	 * The matrix chosen by glMatrixMode.
	 */
	protected double[] matrix = modelview;

	/**
	 * Shaders and programs share one namespace, as in GL.
	 */
	protected HashMap<Integer,ShaderObject> shaders = new HashMap<Integer,ShaderObject>();

	protected HashMap<Integer,ProgramObject> programs = new HashMap<Integer,ProgramObject>();

	protected int lastName = 0;

	protected int currentProgram = 0;

	/**
	 * The store of each buffer object name held.
	 */
	protected HashMap<Integer,ByteBuffer> stores = new HashMap<Integer,ByteBuffer>();

	/**
	 * The buffer bound to each target.
	 */
	protected HashMap<Integer,Integer> bound = new HashMap<Integer,Integer>();

	protected HashSet<Integer> enabled = new HashSet<Integer>();

	protected Pointer vertexPointer, colorPointer;

	protected static final String[] MODES = { "GL_POINTS", "GL_LINES", "GL_LINE_LOOP", "GL_LINE_STRIP",
		"GL_TRIANGLES", "GL_TRIANGLE_STRIP", "GL_TRIANGLE_FAN", "GL_QUADS", "GL_QUAD_STRIP", "GL_POLYGON" };

// Construction

	public StandInGL( GLContextImpl context )
	{
		super( context );
	}

// Viewport and matrices

	public void glViewport( int x, int y, int width, int height )
	{
		viewport = new int[] { x, y, width, height };
	}

	public void glMatrixMode( int mode )
	{
		// Only GL_PROJECTION selects the projection matrix; any other mode, GL_TEXTURE included,
		// selects the modelview matrix, unlike GL, which keeps a separate texture matrix.
		matrix = ( mode == GL_PROJECTION ) ? projection : modelview;
	}

	public void glLoadIdentity()
	{
		System.arraycopy( identity(), 0, matrix, 0, 16 );
	}

	public void glMultMatrixd( DoubleBuffer m )
	{
		double[] n = new double[16];

		m.duplicate().get( n );
		multiply( n );
	}

	public void glOrtho( double left, double right, double bottom, double top, double near, double far )
	{
		multiply( new double[] { 2 / ( right - left ), 0, 0, 0,   0, 2 / ( top - bottom ), 0, 0,
			0, 0, -2 / ( far - near ), 0,
			-( right + left ) / ( right - left ), -( top + bottom ) / ( top - bottom ), -( far + near ) / ( far - near ), 1 } );
	}

	public void glTranslated( double x, double y, double z )
	{
		multiply( new double[] { 1, 0, 0, 0,   0, 1, 0, 0,   0, 0, 1, 0,   x, y, z, 1 } );
	}

	public void glGetDoublev( int pname, double[] params, int offset )
	{
		if( pname == GL_MODELVIEW_MATRIX )
			System.arraycopy( modelview, 0, params, offset, 16 );
		else if( pname == GL_PROJECTION_MATRIX )
			System.arraycopy( projection, 0, params, offset, 16 );
		else throw notKept( pname );
	}

	public void glGetIntegerv( int pname, int[] params, int offset )
	{
		if( pname == GL_VIEWPORT )
			System.arraycopy( viewport, 0, params, offset, 4 );
		else if( pname == GL_ARRAY_BUFFER_BINDING )
			params[offset] = bound( GL_ARRAY_BUFFER );
		else if( pname == GL_ELEMENT_ARRAY_BUFFER_BINDING )
			params[offset] = bound( GL_ELEMENT_ARRAY_BUFFER );
		else throw notKept( pname );
	}

	/**
	 * The error for a state query that the stand-in does not answer.
	 */
	protected static GLException notKept( int pname )
	{
		return new GLException( "the stand-in renderer does not keep 0x"+Integer.toHexString( pname ) );
	}

	protected static double[] identity()
	{
		return new double[] { 1, 0, 0, 0,   0, 1, 0, 0,   0, 0, 1, 0,   0, 0, 0, 1 };
	}

	/**
	 * Multiply the current matrix by n on the right, both in column-major order.
	 */
	protected void multiply( double[] n )
	{
		double[] m = matrix.clone();

		for( int row=0; row<4; ++row )
			for( int col=0; col<4; ++col )
			{
				double sum = 0;

				for( int k=0; k<4; ++k )
					sum += m[k*4+row] * n[col*4+k];

				matrix[col*4+row] = sum;
			}
	}

// Shaders and programs

	public int glCreateShader( int type )
	{
		shaders.put( ++lastName, new ShaderObject( type ) );
		return lastName;
	}

	public void glShaderSource( int shader, int count, String[] strings, int[] lengths, int offset )
	{
		StringBuilder source = new StringBuilder();

		// The strings are joined as given, each cut to its length when one is given.
		for( int i=0; i<count; ++i )
		{
			if( lengths == null || lengths[offset+i] < 0 )
			     source.append( strings[i] );
			else source.append( strings[i], 0, lengths[offset+i] );
		}

		shaders.get( shader ).source = source.toString();
	}

	public void glCompileShader( int shader )
	{
		ShaderObject object = shaders.get( shader );

		glslang( object, object.source, null, "--stdin", "-S", object.stage() );
	}

	public void glGetShaderiv( int shader, int pname, int[] params, int offset )
	{
		// Only the compile status is answered here; GL also answers GL_SHADER_TYPE,
		// GL_DELETE_STATUS, GL_INFO_LOG_LENGTH and GL_SHADER_SOURCE_LENGTH, which throw in this
		// stub.
		if( pname != GL_COMPILE_STATUS )
			throw notKept( pname );

		params[offset] = shaders.get( shader ).ok ? 1 : 0;
	}

	public void glGetShaderInfoLog( int shader, int bufSize, int[] length, int lengthOffset, byte[] infoLog, int infoLogOffset )
	{
		copyLog( shaders.get( shader ).log, bufSize, length, lengthOffset, infoLog, infoLogOffset );
	}

	public void glDeleteShader( int shader )
	{
		shaders.remove( shader );
	}

	public int glCreateProgram()
	{
		programs.put( ++lastName, new ProgramObject() );
		return lastName;
	}

	public void glAttachShader( int program, int shader )
	{
		ProgramObject object = programs.get( program );

		if( ! object.attached.contains( shaders.get( shader ) ) )
			object.attached.add( shaders.get( shader ) );
	}

	public void glLinkProgram( int program )
	{
		ProgramObject object = programs.get( program );

		object.uniforms.clear();
		object.values.clear();

		try
		{
			Path         folder    = Files.createTempDirectory( "standin" );
			List<String> arguments = new ArrayList<String>( List.of( "-l", "-q" ) );

			for( ShaderObject shader : object.attached )
			{
				String file = arguments.size()+"."+shader.stage();

				Files.writeString( folder.resolve( file ), shader.source );
				arguments.add( file );
			}

			glslang( object, null, folder, arguments.toArray( new String[0] ) );

			for( String file : arguments.subList( 2, arguments.size() ) )
				Files.delete( folder.resolve( file ) );
			Files.delete( folder );
		}
		catch( IOException e )
		{
			throw new GLException( e );
		}

		// The log is what comes before the reflection lists; each active uniform gets as location
		// its rank in the list, and built-in uniforms have none.
		int start = object.log.indexOf( "Uniform reflection:" );

		if( start >= 0 )
		{
			String[] lines = object.log.substring( start ).split( "\n" );

			object.log = object.log.substring( 0, start );

			for( int i=1; object.ok && i<lines.length && ! lines[i].isBlank(); ++i )
			{
				if( ! lines[i].startsWith( "gl_" ) )
					object.uniforms.add( lines[i].substring( 0, lines[i].indexOf( ':' ) ) );
			}
		}
	}

	public void glValidateProgram( int program )
	{
		ProgramObject object = programs.get( program );

		object.valid = object.ok;
	}

	public void glGetProgramiv( int program, int pname, int[] params, int offset )
	{
		ProgramObject object = programs.get( program );

		if( pname == GL_LINK_STATUS )
			params[offset] = object.ok ? 1 : 0;
		else if( pname == GL_VALIDATE_STATUS )
			params[offset] = object.valid ? 1 : 0;
		else throw notKept( pname );
	}

	public void glGetProgramInfoLog( int program, int bufSize, int[] length, int lengthOffset, byte[] infoLog, int infoLogOffset )
	{
		copyLog( programs.get( program ).log, bufSize, length, lengthOffset, infoLog, infoLogOffset );
	}

	public int glGetUniformLocation( int program, String name )
	{
		return programs.get( program ).uniforms.indexOf( name );
	}

	public void glUseProgram( int program )
	{
		currentProgram = program;
	}

	public void glUniform2f( int location, float a, float b )
	{
		setUniform( location, new float[] { a, b } );
	}

	public void glUniform3f( int location, float a, float b, float c )
	{
		setUniform( location, new float[] { a, b, c } );
	}

	public void glGetUniformfv( int program, int location, float[] params, int offset )
	{
		// A uniform not set since the last link writes nothing to params, unlike GL, where every
		// uniform holds zero after a link and reads back as zero.
		float[] values = programs.get( program ).values.get( location );

		if( values != null )
			System.arraycopy( values, 0, params, offset, values.length );
	}

	public void glDeleteProgram( int program )
	{
		// The program is dropped at once, even while in use, and later glUniform calls are then
		// ignored; GL only flags a program in use for deletion and keeps it until it stops being
		// current.
		programs.remove( program );
	}

	protected void setUniform( int location, float[] values )
	{
		ProgramObject object = programs.get( currentProgram );

		// A location of -1 is ignored here, as in GL. Unlike GL, which reports
		// GL_INVALID_OPERATION, this stub also ignores a location past the active uniforms or a
		// call made with no program in use, and it stores values whose count does not match the
		// uniform's type.
		if( object != null && location >= 0 && location < object.uniforms.size() )
			object.values.put( location, values );
	}

	/**
	 * Run glslangValidator, desktop GLSL 1.10 when the source names no version, and keep its
	 * status and output in the object.
	 */
	protected static void glslang( GLObject object, String input, Path folder, String... arguments )
	{
		List<String> command = new ArrayList<String>( List.of( "glslangValidator", "-d" ) );

		command.addAll( List.of( arguments ) );

		try
		{
			ProcessBuilder builder = new ProcessBuilder( command ).redirectErrorStream( true );
			Process        process = builder.directory( folder == null ? null : folder.toFile() ).start();

			try( OutputStream in = process.getOutputStream() )
			{
				if( input != null )
					in.write( input.getBytes( StandardCharsets.UTF_8 ) );
			}

			// The validator names each input on a line of its own, which a driver's log does not.
			object.log = new String( process.getInputStream().readAllBytes(), StandardCharsets.UTF_8 ).lines()
				.filter( line -> ! line.equals( "stdin" ) && ! command.contains( line ) ).collect( Collectors.joining( "\n" ) );
			object.ok  = process.waitFor() == 0;
		}
		catch( IOException | InterruptedException e )
		{
			throw new GLException( "cannot run glslangValidator", e );
		}
	}

	/**
	 * Copy a log as GL does: at most bufSize - 1 bytes and a terminating zero.
	 */
	protected static void copyLog( String log, int bufSize, int[] length, int lengthOffset, byte[] infoLog, int infoLogOffset )
	{
		byte[] bytes = log.getBytes( StandardCharsets.UTF_8 );
		int    n     = Math.max( 0, Math.min( bytes.length, bufSize - 1 ) );

		System.arraycopy( bytes, 0, infoLog, infoLogOffset, n );

		if( bufSize > 0 )
			infoLog[infoLogOffset+n] = 0;
		if( length != null )
			length[lengthOffset] = n;
	}

// Buffer objects

	public void glGenBuffers( int n, int[] buffers, int offset )
	{
		// Each new name is the lowest one not held.
		for( int i=0; i<n; ++i )
		{
			int name = 1;

			while( stores.containsKey( name ) )
				name++;

			stores.put( name, ByteBuffer.allocate( 0 ) );
			buffers[offset+i] = name;
		}
	}

	public void glDeleteBuffers( int n, int[] buffers, int offset )
	{
		for( int i=0; i<n; ++i )
		{
			Integer name = buffers[offset+i];

			stores.remove( name );
			bound.values().removeIf( name::equals );
		}
	}

	public boolean glIsBuffer( int buffer )
	{
		return stores.containsKey( buffer );
	}

	public void glBindBuffer( int target, int buffer )
	{
		bound.put( target, buffer );
	}

	public void glBufferData( int target, int size, Buffer data, int usage )
	{
		ByteBuffer store = ByteBuffer.allocate( size ).order( ByteOrder.nativeOrder() );

		if( data != null )
			copy( store, data, size, true );

		// With no buffer bound to the target, the store is kept under name 0, unlike GL, which
		// reports GL_INVALID_OPERATION.
		stores.put( bound( target ), store );
	}

	public void glGetBufferSubData( int target, int offset, int size, Buffer data )
	{
		ByteBuffer store = stores.get( bound( target ) ).duplicate().order( ByteOrder.nativeOrder() );

		store.position( offset );
		copy( store.slice().order( ByteOrder.nativeOrder() ), data, size, false );
	}

	protected int bound( int target )
	{
		return bound.getOrDefault( target, 0 );
	}

	/**
	 * Copy size bytes between a buffer store and a client buffer, from the client buffer's
	 * position and in its element type.
	 */
	protected static void copy( ByteBuffer store, Buffer client, int size, boolean toStore )
	{
		if( client instanceof FloatBuffer )
		{
			FloatBuffer from = ((FloatBuffer) client).duplicate(), to = store.asFloatBuffer();

			from.limit( from.position() + size / 4 );
			to.limit( size / 4 );
			if( toStore ) to.put( from ); else from.put( to );
		}
		else if( client instanceof IntBuffer )
		{
			IntBuffer from = ((IntBuffer) client).duplicate(), to = store.asIntBuffer();

			from.limit( from.position() + size / 4 );
			to.limit( size / 4 );
			if( toStore ) to.put( from ); else from.put( to );
		}
		else
		{
			ByteBuffer from = ((ByteBuffer) client).duplicate(), to = store.duplicate();

			from.limit( from.position() + size );
			to.limit( size );
			if( toStore ) to.put( from ); else from.put( to );
		}
	}

// Drawing

	public void glEnableClientState( int array )
	{
		enabled.add( array );
	}

	public void glDisableClientState( int array )
	{
		enabled.remove( array );
	}

	public void glVertexPointer( int size, int type, int stride, long offset )
	{
		vertexPointer = new Pointer( size, type, stride, offset, bound( GL_ARRAY_BUFFER ) );
	}

	public void glColorPointer( int size, int type, int stride, long offset )
	{
		colorPointer = new Pointer( size, type, stride, offset, bound( GL_ARRAY_BUFFER ) );
	}

	public void glDrawArrays( int mode, int first, int count )
	{
		System.out.printf( "draw %s: %d vertices, program %d%n", MODES[mode], count, currentProgram );

		for( int i=first; i<first+count; ++i )
			drawVertex( i );
	}

	public void glDrawElements( int mode, int count, int type, long offset )
	{
		// Indices come only from the bound element buffer, as unsigned ints. GL also takes
		// GL_UNSIGNED_BYTE and GL_UNSIGNED_SHORT indices, and when no element buffer is bound it
		// reads them from client memory.
		if( type != GL_UNSIGNED_INT )
			throw new GLException( "the stand-in renderer draws unsigned int indices only" );

		ByteBuffer indices = stores.get( bound( GL_ELEMENT_ARRAY_BUFFER ) ).order( ByteOrder.nativeOrder() );

		System.out.printf( "draw %s: %d indices, program %d%n", MODES[mode], count, currentProgram );

		for( int i=0; i<count; ++i )
			drawVertex( indices.getInt( (int) offset + 4*i ) );
	}

	/**
	 * Print a vertex as read through the enabled arrays.
	 */
	protected void drawVertex( int index )
	{
		StringBuilder line = new StringBuilder( "  vertex "+index );

		if( enabled.contains( GL_VERTEX_ARRAY ) )
			line.append( " position" ).append( vertexPointer.read( index ) );
		if( enabled.contains( GL_COLOR_ARRAY ) )
			line.append( " colour" ).append( colorPointer.read( index ) );

		System.out.println( line );
	}

// Nested classes

	/**
	 * What glslangValidator said of a shader or program.
	 */
	protected static class GLObject
	{
		protected boolean ok;

		protected String log = "";
	}

	protected static class ShaderObject extends GLObject
	{
		protected int type;

		protected String source = "";

		ShaderObject( int type )
		{
			this.type = type;
		}

		protected String stage()
		{
			return ( type == GL_VERTEX_SHADER ) ? "vert" : "frag";
		}
	}

	protected static class ProgramObject extends GLObject
	{
		protected boolean valid;

		protected List<ShaderObject> attached = new ArrayList<ShaderObject>();

		/**
		 * The active uniforms, each at its location.
		 */
		protected List<String> uniforms = new ArrayList<String>();

		protected HashMap<Integer,float[]> values = new HashMap<Integer,float[]>();
	}

	/**
	 * A vertex attribute array, in the buffer bound when it was given.
	 */
	protected class Pointer
	{
		protected int size, type, stride, buffer;

		protected long offset;

		Pointer( int size, int type, int stride, long offset, int buffer )
		{
			this.size   = size;
			this.type   = type;
			this.stride = stride;
			this.offset = offset;
			this.buffer = buffer;
		}

		/**
		 * The components of a vertex, unsigned bytes normalised to 0..1 as GL does.
		 */
		protected String read( int index )
		{
			ByteBuffer    store    = stores.get( buffer ).order( ByteOrder.nativeOrder() );
			// Every type except GL_FLOAT is read as normalised unsigned bytes, unlike GL, which
			// also takes short, int and double arrays and reads them as their own types.
			int           itemSize = ( type == GL_FLOAT ) ? 4 : 1;
			int           start    = (int) offset + index * ( stride == 0 ? size*itemSize : stride );
			StringBuilder text     = new StringBuilder( " (" );

			for( int i=0; i<size; ++i )
			{
				float value = ( type == GL_FLOAT ) ? store.getFloat( start + 4*i ) : ( store.get( start + i ) & 0xFF ) / 255f;

				text.append( i > 0 ? ", " : "" ).append( String.format( "%.3f", value ) );
			}

			return text.append( ")" ).toString();
		}
	}
}
