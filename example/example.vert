#version 120

// Moves each vertex by the offset and passes its colour on.
uniform vec2 offset;

void main()
{
	gl_FrontColor = gl_Color;
	gl_Position   = gl_ModelViewProjectionMatrix * ( gl_Vertex + vec4( offset, 0.0, 0.0 ) ); // moved
}
