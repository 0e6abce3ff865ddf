/*
 * A mutable point whose three public floats are set by the constructor and read directly, as
 * Example does when projecting corners.
 */
package org.vellevia.util.geom;

/**
 * A point in 3D space.
 */
public class Point3
{
// Attribute

	/**
	 * The coordinates.
	 */
	public float x, y, z;

// Construction

	/**
	 * New point.
	 * @param x The X coordinate.
	 * @param y The Y coordinate.
	 * @param z The Z coordinate.
	 */
	public Point3( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
