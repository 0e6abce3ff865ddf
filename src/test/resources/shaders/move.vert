uniform vec2 offset;

void main()
{
	gl_Position = gl_Vertex + vec4( offset, 0.0, 0.0 );
}
