package org.vellevia.glutil;

/**
 * Exception for program link failed.
 */
public class ProgramLinkException extends Exception
{
// Attribute

	private static final long serialVersionUID = 8483720729622557951L;
	
	/**
	 * The program name.
	 */
	protected String programName;
	
	/**
	 * The error log.
	 */
	protected String log;

// Construction

	/**
	 * New exception.
	 * @param message The exception message.
	 * @param programName The name of the program.
	 * @param log The program error log.
	 */
	public ProgramLinkException( String message, String programName, String log )
	{
		// Program.link passes an empty log when a shader is not compiled, and the program info log
		// when linking or validation fails.
		super( message );
		this.programName = programName;
		this.log         = log;
	}

// Access
	
	/**
	 * The name of the program that caused the link exception.
	 * @return The program name.
	 */
	public String getProgramName()
	{
		return programName;
	}
	
	/**
	 * The program error log.
	 * @return The error log.
	 */
	public String getLog()
	{
		return log;
	}
}
