package org.vellevia.glutil;

/**
 * Exception when a shader compilation error occurs.
 */
public class ShaderCompilationException extends Exception
{
// Attribute

	private static final long serialVersionUID = 678315563680865021L;

	/**
	 * The faulty shader name.
	 */
	protected String shaderName;

	/**
	 * The error log.
	 */
	protected String log;

// Construction

	/**
	 * New exception with the faulty shader name and the compilation log.
	 * @param message The exception message associated (this message does not
	 * include the log, but just a reason).
	 * @param shaderName The name of the shader that cause the compilation
	 * failure.
	 * @param log The shader compilation log.
	 */
	public ShaderCompilationException( String message, String shaderName, String log )
	{
		// The message holds only a short reason. The compiler output is kept apart in log, which
		// Shader.compile fills from the shader info log.
		super( message );
		this.log        = log;
		this.shaderName = shaderName;
	}
	
// Access
	
	/**
	 * The shader name that causes the compilation exception.
	 * @return The shader name.
	 */
	public String getShaderName()
	{
		return shaderName;
	}
	
	/**
	 * The shader error log.
	 * @return The error log.
	 */
	public String getLog()
	{
		return log;
	}
}
