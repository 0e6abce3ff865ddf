package org.vellevia.glutil;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

/**
 * Project 3D coordinates to 2D coordinates in screen space.
 * 
 * <p>
 * In some cases, it is preferable to create a specialized project instead
 * of using the GLU provided one. The main point is optimisation. You can
 * make only one OpenGL call for all the projections you want to do. Another
 * reason is caching the only needed values.
 * </p>
 * 
 * <p>
 * To use the instance, use the <code>begin()</code> method to retrieve needed
 * data from OpenGL, then make call to the project method (multiple time if
 * needed), and once all projections are done, call the <code>end()</code>
 * to cleanup.
 * </p>
 * 
 * <p>
 * The projector is not thread-safe.
 * </p>
 */
public class Projector
{
	/**
	 * 16 values holding the 4x4 matrix in the column-major order GL returns.
	 */
	protected double[] modelViewMatrix  = new double[16];

	protected double[] projectionMatrix = new double[16];

	/**
	 * x, y, width and height of the viewport.
	 */
	protected int[] viewport = new int[4];

	/**
	 * This one array is returned by every project() call, so each call overwrites the previous
	 * result; copy it if it must be kept.
	 */
	protected double[] win = new double[3];

	protected GL gl;

	protected GLU glu;
	
	/**
	 * New projector.
	 * It needs GL and GLU interfaces to perform its duty.
	 * @param gl The OpenGL interface.
	 * @param glu The GLU interface.
	 */
	public Projector( GL gl, GLU glu )
	{
		this.gl = gl;
		this.glu = glu;
	}
	
	/**
	 * Collect needed data from OpenGL.
	 */
	public void begin()
	{
		// This snapshot is taken only here. Matrix or viewport changes made after begin() are not
		// seen by project() until begin() is called again.
		gl.glGetDoublev( GL.GL_MODELVIEW_MATRIX, modelViewMatrix, 0 );
		gl.glGetDoublev( GL.GL_PROJECTION_MATRIX, projectionMatrix, 0 );
		gl.glGetIntegerv( GL.GL_VIEWPORT, viewport, 0 );
	}
	
	/**
	 * Project (x,y,z) from mode specified in <code>begin()</code>,
	 * to the screen space. The <var>z</var> result indicates the depth and is
	 * comprised between 0 and 1. If the z component is greater than 1,
	 * then it means the projected point is farther than the far Z clipping
	 * distance.
	 * @param x The x coordinate in the current mode of the view (world,
	 *        object or eye space). 
	 * @param y The y coordinate in the current mode of the view (world,
	 *        object or eye space). 
	 * @param z The z coordinate in the current mode of the view (world,
	 *        object or eye space).
	 * @return The projected coordinate (x,y) in screen space, and (z) depth.
	 *        The z component is the z-buffer value.
	 */
	public double[] project( float x, float y, float z )
	{
		glu.gluProject( x, y, z, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, win, 0 );
		
		return win;
	}
	
	/**
	 * End the projections. Currently does nothing.
	 */
	public void end()
	{
	}
}
