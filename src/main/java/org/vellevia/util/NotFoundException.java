/*
 * A checked exception that carries only a message naming the missing element; Program throws it
 * when a uniform name has no location.
 */
package org.vellevia.util;

/**
 * Exception raised when a named element cannot be found.
 */
public class NotFoundException extends Exception
{
// Attribute

	private static final long serialVersionUID = 2613749210873513309L;

// Construction

	/**
	 * New exception.
	 * @param message The exception message, naming what was not found.
	 */
	public NotFoundException( String message )
	{
		super( message );
	}
}
