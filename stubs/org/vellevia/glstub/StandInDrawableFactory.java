/*
 * Stand-in for the native OpenGL renderer of JOGL 1.1, whose native libraries no package
 * registry serves. JOGL picks this factory through its system property
 * opengl.factory.class.name; its drawables and contexts hand out a StandInGL, which keeps the
 * GL state that the library uses and prints what it would draw. Tests and the example only.
 */
package org.vellevia.glstub;

import java.awt.Component;
import java.nio.ByteBuffer;

import javax.media.opengl.AbstractGraphicsConfiguration;
import javax.media.opengl.AbstractGraphicsDevice;
import javax.media.opengl.GL;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLCapabilitiesChooser;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLException;
import javax.media.opengl.GLPbuffer;

import com.sun.opengl.impl.GLContextImpl;
import com.sun.opengl.impl.GLDrawableImpl;

/**
 * The drawable factory of the stand-in renderer: drawables for AWT components only.
 */
public class StandInDrawableFactory extends GLDrawableFactory
{
	/**
	 * No GL-specific visual: AWT's default configuration is used.
	 */
	public AbstractGraphicsConfiguration chooseGraphicsConfiguration( GLCapabilities capabilities,
		GLCapabilitiesChooser chooser, AbstractGraphicsDevice device )
	{
		return null;
	}

	/**
	 * A drawable for an AWT component, such as a GLCanvas.
	 */
	public GLDrawable getGLDrawable( Object target, GLCapabilities capabilities, GLCapabilitiesChooser chooser )
	{
		Drawable drawable = new Drawable( (Component) target );

		drawable.setChosenGLCapabilities( capabilities );
		return drawable;
	}

	public boolean canCreateGLPbuffer()
	{
		// Always false here, while JOGL's own factories report whether the platform can make
		// pbuffers.
		return false;
	}

	public GLPbuffer createGLPbuffer( GLCapabilities capabilities, GLCapabilitiesChooser chooser,
		int width, int height, GLContext share )
	{
		throw new GLException( "the stand-in renderer has no pbuffers" );
	}

	public GLContext createExternalGLContext()
	{
		throw new GLException( "the stand-in renderer has no external contexts" );
	}

	public boolean canCreateExternalGLDrawable()
	{
		return false;
	}

	public GLDrawable createExternalGLDrawable()
	{
		throw new GLException( "the stand-in renderer has no external drawables" );
	}

	/**
	 * The drawable of a component: its size is the component's.
	 */
	static class Drawable extends GLDrawableImpl
	{
		protected Component component;

		protected boolean realized;

		Drawable( Component component )
		{
			this.component = component;
		}

		public GLContext createContext( GLContext share )
		{
			return new Context( this, share );
		}

		public void setRealized( boolean realized )
		{
			this.realized = realized;
		}

		public void setSize( int width, int height )
		{
			component.setSize( width, height );
		}

		public int getWidth()
		{
			return component.getWidth();
		}

		public int getHeight()
		{
			return component.getHeight();
		}

		/**
		 * Does nothing here, unlike a JOGL drawable, which swaps the front and back buffers.
		 */
		public void swapBuffers()
		{
		}

		public void destroy()
		{
		}
	}

	/**
	 * The context: new on its first making current, so that JOGL sends the init event.
	 */
	static class Context extends GLContextImpl
	{
		protected Drawable drawable;

		protected boolean created;

		Context( Drawable drawable, GLContext share )
		{
			super( share );
			this.drawable = drawable;
		}

		protected GL createGL()
		{
			return new StandInGL( this );
		}

		protected int makeCurrentImpl()
		{
			if( ! drawable.realized )
				return CONTEXT_NOT_CURRENT;
			if( created )
				return CONTEXT_CURRENT;

			created = true;
			return CONTEXT_CURRENT_NEW;
		}

		protected void releaseImpl()
		{
		}

		protected void destroyImpl()
		{
			// Only clears the flag here, so the next makeCurrentImpl reports a new context again;
			// JOGL destroys the native context.
			created = false;
		}

		public boolean isCreated()
		{
			return created;
		}

		public GLDrawable getGLDrawable()
		{
			return drawable;
		}

		public void copy( GLContext source, int mask )
		{
			throw new GLException( "the stand-in renderer does not copy contexts" );
		}

		public Object getPlatformGLExtensions()
		{
			return null;
		}

		public String getPlatformExtensionsString()
		{
			return "";
		}

		public void bindPbufferToTexture()
		{
			throw new GLException( "the stand-in renderer has no pbuffers" );
		}

		public void releasePbufferFromTexture()
		{
			throw new GLException( "the stand-in renderer has no pbuffers" );
		}

		public ByteBuffer glAllocateMemoryNV( int size, float readFrequency, float writeFrequency, float priority )
		{
			throw new GLException( "the stand-in renderer has no NV memory" );
		}

		protected String mapToRealGLFunctionName( String name )
		{
			return name;
		}

		protected String mapToRealGLExtensionName( String name )
		{
			return name;
		}

		public boolean offscreenImageNeedsVerticalFlip()
		{
			return false;
		}

		public int getOffscreenContextPixelDataType()
		{
			return 0;
		}
	}
}
