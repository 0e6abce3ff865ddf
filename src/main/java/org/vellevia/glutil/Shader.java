package org.vellevia.glutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.media.opengl.GL;

/**
 * A shader is a piece of code describing a transformation that is applied massively
 * via the GPU hardware. Two main types of shaders exist, one type to transform
 * the vertices data of objects to render, and the other type to transform the
 * colors of each point of the vertices of interest.
 * 
 * <p>
 * Shaders reference every data needed to transform name, colours or textures
 * variables before rendering the object described by this program.
 * </p>
 * 
 * <p>Creation of the shader is done for you, but you must explicitly detroy it.</p>
 */
public class Shader
{
	// Nested classes

	public enum Type {	VERTEX, FRAGMENT }


	// Attributes

	/**
	 * The shader name. Just for human identification.
	 */
	public String name;
	
	/**
	 * The shader type (used to create a shader).
	 */
	protected Type type;

	/**
	 * The shader buffer.
	 */
	protected Buffer buffer;

	/**
	 * The OpenGL shader identifier.
	 */
	protected int shaderId = -1;

	/**
	 * The shader sources lines.
	 */
	protected ArrayList<String> source = new ArrayList<String>();
	
	/**
	 * The length of the shader source lines.
	 */
	protected ArrayList<Integer> lengths = new ArrayList<Integer>();
	
	/**
	 * Is this shader compiled.
	 */
	protected boolean compiled = false;

	
	// Construction

	/**
	 * New shader with a given and type attached to a buffer context.
	 * @param name The human understandable shader name.
	 * @param buffer The host buffer (a shader exists only inside one OpenGL context).
	 * @param type The new shader type.
	 */
	public Shader( String name, Buffer buffer, Type type )
	{
		// Type and buffer must be set before allocate(), which reads both.
		this.name   = name;
		this.type   = type;
		this.buffer = buffer;

		allocate();

		if( shaderId < 0 )
		{
			System.err.printf( "Shader %d < 0 !!!! It's possible !!! (%s)%n", shaderId, name );
		}
	}

	/**
	 * Get the human readable shader name.
	 * @return The name.
	 */
	public String getName() { return name; }

	/**
	 * Local identifier of this shader.
	 * @return The identifier.
	 */
	public int getId() { return shaderId; }

	/**
	 * Shortcut to know if this is a fragment shader.
	 * @return True if this shader is a fragment shader.
	 */
	public boolean isFragmentShader()
	{
		if( type == Type.FRAGMENT )
		     return true;
		else return false;
	}

	/**
	 * Shortcut to know if this is a vertex shader.
	 * @return True if the shader is a vertex shader.
	 */
	public boolean isVertexShader()
	{
		if( type == Type.VERTEX )
		     return true;
		else return false;
	}

	/**
	 * Type of the shader.
	 * @return The shader type.
	 */
	public Type getType()
	{
		return type;
	}
	
	/**
	 * Has the shader been compiled.
	 * @return True if the shader is compiled.
	 */
	public boolean isCompiled()
	{
		return compiled;
	}
	
	/**
	 * Access to the compilation status of this shader.
	 * @return The shader compilation status, true if the shader is usable.
	 */
	public boolean getCompilationStatus()
	{
		// An unallocated shader reports failure without any GL call.
		if( shaderId < 0 )
			 return false;
		else
		{
			GL   gl               = buffer.getGl();
			int  params[]         = new int[1];
			
			gl.glGetShaderiv( shaderId, GL.GL_COMPILE_STATUS, params, 0 );
			
			// Only a status of exactly 1 counts as compiled.
			if( params[0] == 1 )
			     return true;
			else return false;
		}
	}

	/**
	 * Acces to compilation log of the shader.
	 * @return The compilation log, or null if the shader is not allocated.
	 */
	public String getCompilationLog()
	{
		if( shaderId < 0 )
			 return null;
		else
		{
			// Same fixed 65536-byte buffer as the program log, so a longer log is cut to fit.
			int GL_INFO_LOG_LENGTH = (256 * 256);
			GL  gl                 = buffer.getGl();
			int realLen[]          = new int[1];
			byte[] infoLog         = new byte[ GL_INFO_LOG_LENGTH ];

			gl.glGetShaderInfoLog( shaderId, infoLog.length, realLen, 0, infoLog, 0 );
			
			return new String( infoLog, 0, realLen[0] );
		}
	}

	/**
	 * Destroy and deallocate the shader.
	 */
	public void free()
	{
		// In this class -1, not 0, marks a shader with no GL object. Resetting to it lets
		// allocate() or compile() create a new one.
		if( shaderId >= 0 )
		{
			GL gl      = buffer.getGl();
			gl.glDeleteShader( shaderId );
			shaderId   = -1;
			compiled   = false;
		}
	}
	
	protected void allocate()
	{
		if( shaderId < 0 )
		{
			GL gl      = buffer.getGl();

			// Any type other than VERTEX creates a fragment shader.
			if( type == Type.VERTEX )
  	              shaderId = gl.glCreateShader( GL.GL_VERTEX_SHADER );
			else  shaderId = gl.glCreateShader( GL.GL_FRAGMENT_SHADER );

			compiled = false;
		}
	}

	/**
	 * Read the shader source from the given file. Each non empty line that
	 * do not start with the sequence "//" is stored.
	 * @param fileName The shader source file name. Can also be a URL. Can also be
	 * the name of a resource if no such file exists. The resource name is resolved
	 * from the class path root: toto/res.ext rather than org/vellevia/glutil/toto/res.ext.
	 * @exception IOException If the file cannot be read or parsed. 
	 */
	public void read( String fileName )
		throws IOException
	{
		// Get an URL, this can be an URL to a local file. If it
		// is not an URL, then maybe it is the name of a resource, so we
		// try with the getSystemResource method.

		URL url = ClassLoader.getSystemResource( fileName );

		// A classpath resource wins over a file with the same name. Otherwise the name is a path,
		// and "shaders/a.vert" becomes "file:shaders/a.vert".
		if( url == null )
		{
			// Not a resource or packaged file, try as a true URL.
			
			if( ! fileName.startsWith( "file:" ) )
				fileName = "file:"+fileName;
			url = new URL( fileName );
		}

		// Open a stream on the URL. 
		
		URLConnection           conn = url.openConnection();
		// The reader decodes with the platform default charset.
		LineNumberReader        sbr  = new LineNumberReader( new BufferedReader( new InputStreamReader( conn.getInputStream() ) ) );
		String                  line = null;

		// Now read the file.

		source.clear();
		lengths.clear();

		// The previous source is already cleared here, so a read error partway leaves only the
		// lines read so far.
		// The reader, and the stream under it, is closed once the file is read or fails.
		try
		{
			do
			{
				line = sbr.readLine();
		
				if( line != null )
				{
					// Only whole lines starting with "//" are dropped; a comment after code on the
					// same line is kept.
					line = line.trim();

					if( line.length() > 0 && ! line.startsWith( "//" ) )
					{
						source.add( line );
						// lengths stays parallel to source, with entry i always equal to the length of
						// line i.
						lengths.add( line.length() );
					}
				}
			}
			while( line != null );
		}
		finally
		{
			sbr.close();
		}
		
		// New source makes the shader uncompiled until compile() runs, so Program.link will refuse
		// it.
		compiled = false;
	}

	/**
	 * Compile the shader source code. If compilation fails, {@link ShaderCompilationException} is
	 * thrown and the {@link #compiled} state is set to false.
	 * @throws ShaderCompilationException If the compilation fail.
	 */
	public void compile()
		throws ShaderCompilationException
	{
		// This recreates the GL object after free(), so a freed shader can be compiled again.
		if( shaderId < 0 )
			allocate();
		
		GL gl = buffer.getGl();
		String[] src = new String[source.size()];
		int[] len = new int[source.size()];
			
		for( int i=0; i<source.size(); ++i )
		{
			// Each line goes to GL with its line end, which read() took off.
			src[i] = source.get( i ) + "\n";
			len[i] = lengths.get( i ) + 1;
		}
		
		gl.glShaderSource( shaderId, source.size(), src, len, 0 );
		gl.glCompileShader( shaderId );
		
		if( ! getCompilationStatus() )
		{
			compiled = false;
			throw new ShaderCompilationException( "shader compilation failed", name, getCompilationLog() ); 
		}
		else compiled = true;
	}
	
	/**
	 * Print the shader source to a given stream.
	 * @param out Where to print.
	 */
	public void printSource( PrintStream out )
	{
		// For example, line 5 with 12 characters prints as "005 [012] ...".
		for( int i=0; i<source.size(); ++i )
			out.printf( "%03d [%03d] %s%n", i, lengths.get( i ), source.get( i ) );
	}
}
