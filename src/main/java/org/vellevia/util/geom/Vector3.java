/*
 * Keeps its three components in one float array of length three, with x at index 0, y at 1 and z
 * at 2, set by the constructor.
 */
package org.vellevia.util.geom;

/**
 * A vector in 3D space.
 */
public class Vector3
{
// Attribute

	/**
	 * The three components, x, y and z.
	 */
	public float[] data = new float[3];

// Construction

	/**
	 * New vector.
	 * @param x The X component.
	 * @param y The Y component.
	 * @param z The Z component.
	 */
	public Vector3( float x, float y, float z )
	{
		data[0] = x;
		data[1] = y;
		data[2] = z;
	}
}
