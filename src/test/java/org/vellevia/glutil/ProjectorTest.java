/*
 * Checks that Projector maps points with the matrices captured by its latest begin call. It uses a
 * 0..20 by 0..10 orthographic view in the 200 by 100 window, so x is scaled by 10 and y by 10, and
 * z = 0 gives depth 0.5.
 */
package org.vellevia.glutil;

import static org.junit.Assert.assertArrayEquals;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import org.junit.Test;

public class ProjectorTest
{
	@Test
	public void projectsWithTheMatricesOfBegin() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			GL        gl        = buffer.getGl();
			GLU       glu       = new GLU();
			Projector projector = new Projector( gl, glu );

			gl.glMatrixMode( GL.GL_PROJECTION );
			gl.glLoadIdentity();
			glu.gluOrtho2D( 0, 20, 0, 10 );
			gl.glMatrixMode( GL.GL_MODELVIEW );
			gl.glLoadIdentity();

			projector.begin();
			assertArrayEquals( new double[] { 50, 25, 0.5 }, projector.project( 5, 2.5f, 0 ), 1e-9 );
			gl.glTranslated( 10, 0, 0 );
			// The translation is ignored here: (20, 10) maps as if untranslated, to 200 and 100.
			// After begin runs again, (5, 2.5) moves to x = 150.
			assertArrayEquals( new double[] { 200, 100, 0.5 }, projector.project( 20, 10, 0 ), 1e-9 );
			projector.begin();
			assertArrayEquals( new double[] { 150, 25, 0.5 }, projector.project( 5, 2.5f, 0 ), 1e-9 );
			projector.end();
		} );
	}
}
