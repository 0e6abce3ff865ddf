/*
 * Contract for objects that draw through a GL context and release their resources.
 */
package org.vellevia.glutil.geom;

import javax.media.opengl.GL;

public interface Geometry
{
	public void display( GL gl );
	
	public void delete( GL gl );
}
