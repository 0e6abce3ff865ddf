/*
 * Runs each case inside the first display of a new buffer through Window.inDisplay, where GL is
 * current. The cases build a program from a shader file and from a separately compiled shader,
 * then read the set uniforms back from GL. They also print a read shader's source, and check that
 * compile and link failures throw with GL's info log and leave the shader or program marked as
 * failed.
 */
package org.vellevia.glutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.vellevia.util.NotFoundException;

public class ProgramTest
{
	@Test
	public void programFromShaderFilesTakesUniforms() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			Program program = new Program( "test", buffer );
			Shader  tint    = new Shader( "tint", buffer, Shader.Type.FRAGMENT );

			program.addShader( "src/test/resources/shaders/move.vert", Shader.Type.VERTEX );
			tint.read( "shaders/tint.frag" );
			tint.compile();
			// A freed shader must compile again from the source it read before.
			tint.free();
			tint.compile();
			program.addShader( tint );
			// Before linking, an unknown location is -1 rather than an exception.
			assertEquals( -1, program.getUniformLocation( "tint" ) );

			program.link( true );
			program.use();
			program.setUniform( "offset", 0.5f, 0.25f );
			program.setUniform( "tint", 1f, 0.5f, 0.25f );

			float[] offset = new float[2], color = new float[3];

			buffer.getGl().glGetUniformfv( program.getId(), program.getUniformLocation( "offset" ), offset, 0 );
			buffer.getGl().glGetUniformfv( program.getId(), program.getUniformLocation( "tint" ), color, 0 );
			assertArrayEquals( new float[] { 0.5f, 0.25f }, offset, 0f );
			assertArrayEquals( new float[] { 1f, 0.5f, 0.25f }, color, 0f );
			// tint.frag declares unused, but main never reads it, so the linker gives it no
			// location and the lookup throws.
			assertThrows( NotFoundException.class, () -> program.getUniformLocation( "unused" ) );

			program.free();
			// After free and allocate, the program links again from the same shaders.
			program.allocate();
			program.link( false );
			assertTrue( program.getLinkStatus() );
		} );
	}

	@Test
	public void readSkipsBlankAndCommentLines() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			Shader                shader = new Shader( "tint", buffer, Shader.Type.FRAGMENT );
			ByteArrayOutputStream out    = new ByteArrayOutputStream();

			shader.read( "shaders/tint.frag" );
			shader.printSource( new PrintStream( out, true ) );
			// Each line prints as its three-digit number, its length in brackets and its text.
			// "#version 120" has 12 characters, hence [012]. A comment after code stays with its
			// line.
			assertEquals( String.format( "000 [012] #version 120%n001 [020] uniform vec3 unused;%n002 [018] uniform vec3 tint;%n"
				+"003 [063] void main() { gl_FragColor = vec4( tint, 1.0 ); } // after code%n" ), out.toString() );
		} );
	}

	@Test
	public void compileErrorsCarryTheLog() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			// The missing semicolon before the closing brace makes compilation fail.
			Shader shader = shader( buffer, "void main() { gl_FragColor = vec4( 1.0 ) }" );

			ShaderCompilationException e = assertThrows( ShaderCompilationException.class, shader::compile );

			assertTrue( e.getLog(), e.getLog().contains( "syntax error" ) && e.getLog().strip().endsWith( "No code generated." ) );
			assertFalse( shader.isCompiled() );
		} );
	}

	@Test
	public void linkErrorsCarryTheLog() throws Exception
	{
		Window.inDisplay( buffer ->
		{
			Program program = new Program( "test", buffer );
			Shader  shader  = shader( buffer, "uniform vec3 tint; vec3 color() { return tint; }" );

			program.addShader( shader );
			// Linking a shader that was never compiled throws with an empty log.
			ProgramLinkException e = assertThrows( ProgramLinkException.class, () -> program.link( false ) );
			assertEquals( "", e.getLog() );
			assertFalse( program.getLinkStatus() );

			shader.compile();
			e = assertThrows( ProgramLinkException.class, () -> program.link( true ) );
			// Once compiled, the shader has no main, so GL's link log reports the missing entry
			// point.
			assertTrue( e.getLog(), e.getLog().strip().endsWith( "Missing entry point: Each stage requires one entry point" ) );
			assertEquals( -1, program.getUniformLocation( "tint" ) );
		} );
	}

	/**
	 * The source is read into the shader before the temporary file is deleted, so later compiles
	 * do not need the file.
	 */
	private static Shader shader( Buffer buffer, String source ) throws IOException
	{
		Path   file   = Files.writeString( Files.createTempFile( "shader", ".frag" ), source );
		Shader shader = new Shader( "test", buffer, Shader.Type.FRAGMENT );

		shader.read( file.toString() );
		Files.delete( file );
		return shader;
	}
}
