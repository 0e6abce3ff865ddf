package org.vellevia.glutil;

import java.io.IOException;
import java.util.ArrayList;

import javax.media.opengl.GL;

import org.vellevia.util.NotFoundException;

/**
 * An OpenGL program is made of a set of shaders that will run on the GPU to produce
 * the final colors of the image. On one hand, OpenGL programs reference everything
 * needed by the rendering, like shaders and uniform variables, textures and
 * communication texture interfaces. On the other hand, programs are also the
 * OpenGL objects that must be switched to handle rendering of different objects
 * or entities in the scene.
 * 
 * <p>
 * Each uniform variable in a program has a constant location that can be resolved
 * once the program is linked. OpenGL uses several namespaces for each object type
 * used. For example, programs can be used in several objects, and each uniform
 * variable defined in the vertex and fragment shaders has a location inside the
 * program.
 * </p>
 * 
 * <p>
 * Programs are made of shaders. A shader is a small portion of code that will run
 * on the GPU once linked to a program then used. At least programs should be made
 * of two shaders, one for the vertices and another one for the colours. Other
 * shaders can also be used to improve the use of specialized computing units of
 * the GPU.
 * </p>
 * 
 * <p>
 * Creation of the program is done for you, but you must explicitly detroy it.
 * </p>
 * 
 * @see Shader
 */
public class Program
{
// Attribute

	/**
	 * The program human understandable name.
	 */
	protected String name;
	
	/**
	 * The OpenGL reference of this program inside OpenGL.
	 */
	protected int programId = 0;

	/**
	 * The buffer that handles this program.
	 */
	protected Buffer buffer;
	
	/**
	 * The list of shaders.
	 */
	protected ArrayList<Shader> shaders = new ArrayList<Shader>();

	/**
	 * Has the program been successfully linked.
	 */
	protected boolean linked = false;


// Construction

	/**
	 * Construct a new program and allocate it.
	 * @param name The human understandable program name.
	 * @param buffer The host buffer (one is needed to acces OpenGL and a shader
	 * exists only inside one OpenGL context).
	 */
	public Program( String name, Buffer buffer )
	{
		this.buffer = buffer;
		this.name   = name;
		
		// Both fields must be set first, because allocate() reads buffer to reach the GL context.
		allocate();
	}

	/**
	 * Destroy this program.
	 */
	public void free()
	{
		// An id of 0 marks a program with no GL object, so calling free() twice does nothing. The
		// shader list is kept, and allocate() can create a new object later.
		if( programId != 0 )
		{
			GL gl = buffer.getGl();
			
			gl.glDeleteProgram( programId );
			programId = 0;
			linked    = false;
		}
	}

	/**
	 * Allocate the program, create a new identifier for it in OpenGL.
	 */
	public void allocate()
	{
		// This does nothing while an id is held, so calling it again never leaks a second GL
		// program.
		if( programId == 0 )
		{
			GL gl     = buffer.getGl();
			programId = gl.glCreateProgram();
			linked    = false;
		}
	}

// Access

	/**
	 * Get the human readable shader name.
	 * @return The name.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Return the local program index.
	 * @return The program identifier.
	 */
	public int getId()
	{
		return programId;
	}
	
	/**
	 * The number of shaders in the program.
	 * @return The number of shaders attached to this program.
	 */
	public int getShaderCount()
	{
		return shaders.size();
	}

	/**
	 * The <code>index</code>-th shader.
	 * @param index The index of the shader to retreive.
	 * @return The shader.
	 */
	public Shader getShader( int index )
	{
		return shaders.get( index );
	}
	
	/**
	 * Access to the link status of this program.
	 * @return The program link status, true if the program is usable.
	 */
	public boolean getLinkStatus()
	{
		GL  gl      = buffer.getGl();
		int params[] = new int[1];
		
		gl.glGetProgramiv( programId, GL.GL_LINK_STATUS, params, 0 );

		// Only a status of exactly 1 counts as linked; any other value is a failure.
		if( params[0] == 1 )
			 return true;
		else return false;
	}

	/**
	 * Acces to the info log of the program.
	 * @return The link log, or null if the program is not allocated.
	 */
	public String getLinkLog()
	{
		if( programId == 0 )
			 return null;
		else
		{
			// The log is read into a fixed buffer of 256 * 256 = 65536 bytes, and a longer log is
			// cut to fit. The bytes are decoded with the platform default charset.
			int GL_INFO_LOG_LENGTH = (256 * 256);
			GL  gl                 = buffer.getGl();
			int realLen[]          = new int[1];
			byte[] infoLog         = new byte[GL_INFO_LOG_LENGTH];
		
			gl.glGetProgramInfoLog( programId, infoLog.length, realLen, 0, infoLog, 0 );

			return new String( infoLog, 0, realLen[0] );
		}
	}

	/**
	 * Get the location of a given uniform variable in the program. If the program
	 * is not yet linked, returns -1. If the named variable is not found, fails.
	 * @param name The uniform variable name to seek.
	 * @return The uniform location.
	 * @throws NotFoundException If the named uniform is not found.
	 */
	public int getUniformLocation( String name ) throws NotFoundException
	{
		// Before a successful link this returns -1 without throwing. setUniform(int, ...) ignores
		// negative locations, so setting a uniform by name on an unlinked program does nothing.
		if( ! linked )
		{
			return -1;
		}
		else
		{
			GL gl     = buffer.getGl();
			int loc   = gl.glGetUniformLocation( programId, name );

			// GL also returns -1 for a uniform that the compiler removed as unused, so such a name
			// throws as well.
			if( loc == -1 )
				throw new NotFoundException( "no such uniform named '"+name+"'" );

			return loc;
		}
	}

// Commands

	/**
	 * Append a given shader to the program.
	 * @param shader The shader to add to the program.
	 */
	public void addShader( Shader shader )
	{
		shaders.add( shader );
		linked = false;	// We added a shader, we must link the program again
	}

	/**
	 * Read a shader from a file or URL, with a given name and given type.
	 * This methods create a shader, compile it, and add it to the program.
	 * @param fileName The file path or URL.
	 * @param type The shader type.
	 * @throws IOException If the file cannot be found or read.
	 * @throws ShaderCompilationException If the shader compilation failed.
	 */
	public void addShader( String fileName, Shader.Type type )
		throws IOException, ShaderCompilationException
	{
		// The shader is named after the path it was read from.
		Shader shader = new Shader( fileName, buffer, type );
		
		shader.read( fileName );
		shader.compile();
		addShader( shader );
	}

	/**
	 * Try to link the aggregated shaders in the program.
	 * By specifying true to <code>validate</code>, a {@link ProgramLinkException}
	 * will be thrown if the program cannot be placed inside the GPU.
	 * @throws ProgramLinkException If the program link failed.
	 * @param validate After the link, also try to validate the program inside
	 * the GPU.
	 */
	public void link( boolean validate ) throws ProgramLinkException
	{
		// An unallocated program returns without linking. An already linked one is not linked
		// again until addShader clears the flag.
		if( programId == 0 )
			 return;
		else if( linked )
			 return;
		else
		{
			GL gl = buffer.getGl();
			
			// The first uncompiled shader aborts the link before glLinkProgram. Shaders earlier in
			// the list stay attached.
			for( Shader shader : shaders )
			{
				if( ! shader.isCompiled() )
				     throw new ProgramLinkException( "shader "+shader.getId()+" is not compiled yet, cannot link", name, "" );
				else gl.glAttachShader( programId, shader.getId() );
			}

			gl.glLinkProgram( programId );
			
			if( ! getLinkStatus() )
			{
				linked = false;
				throw new ProgramLinkException( "program link failed", name, getLinkLog() );
			}
			else
			{
				linked = true;
				
				// A validation failure clears linked even though the link succeeded, so use() will
				// refuse the program. The program info log also holds validation messages.
				if( validate )
				{
					int[] params = new int[1];
					gl.glValidateProgram( programId );
					gl.glGetProgramiv( programId, GL.GL_VALIDATE_STATUS, params, 0 );
					if( params[0] != 1 )
					{
						linked = false;
						throw new ProgramLinkException( "Cannot validate program", name, getLinkLog() );
					}
				}
			}
		}
	}
	
	/**
	 * Use this program.
	 */
	public void use()
	{
		// Misuse is only reported on stderr, and the GL current program is left as it was.
		if( programId == 0 || ! linked )
     	{
     		System.err.printf( "cannot use programe %d/%s (linked=%b)%n", programId, name, linked );
     	}
		else
		{
			GL gl     = buffer.getGl();
			gl.glUseProgram( programId );
		}
	}

	/**
	 * Stop using any program.
	 */
	public void noProgram()
	{
		// This unbinds whatever program is current in the context, not just this one.
		GL gl     = buffer.getGl();
		gl.glUseProgram( 0 );
	}

	/**
	 * Stop using any program.
	 * @param gl The OpenGL context.
	 */
	public static void noProgram( GL gl )
	{
		gl.glUseProgram( 0 );
	}

	/**
	 * Set a 2-tuple of floats uniform variable value, given a uniform name. If
	 * the specified uniform does not exist, this method fails.
	 * @param name The name of the uniform to find.
	 * @param a The A value.
	 * @param b The B value.
	 * @throws NotFoundException If the uniform does not exist.
	 */
	public void setUniform( String name, float a, float b )
		throws NotFoundException
	{
		setUniform( getUniformLocation( name ), a, b );
	}
	
	/**
	 * Set a 2-tuple of floats uniform variable value, given a uniform location.
	 * @param location The location for this uniform.
	 * @param a The A value.
	 * @param b The B value.
	 */
	public void setUniform( int location, float a, float b )
	{
		// glUniform acts on the program currently in use, so use() must come first or another
		// program receives the value.
		if( location >= 0 )
		{
			GL gl = buffer.getGl();
			gl.glUniform2f( location, a, b );
		}
	}
	
	/**
	 * Set a 3-tuple of floats uniform variable value, given a uniform name. If
	 * the specified uniform does not exist, this method fails.
	 * @param name The name of the uniform to find.
	 * @param a The A value.
	 * @param b The B value.
	 * @param c The C value.
	 * @throws NotFoundException If the uniform does not exist.
	 */
	public void setUniform( String name, float a, float b, float c )
		throws NotFoundException
	{
		setUniform( getUniformLocation( name ), a, b, c );
	}

	/**
	 * Set a 3-tuple of floats uniform variable value, given a uniform location.
	 * @param location The location for this uniform.
	 * @param a The A value.
	 * @param b The B value.
	 * @param c The C value.
	 */
	public void setUniform( int location, float a, float b, float c )
	{
		if( location >= 0 )
		{
			GL gl = buffer.getGl();
			gl.glUniform3f( location, a, b, c );
		}
	}
}
