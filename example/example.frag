#version 120

// Tints the colour of each fragment.
uniform vec3 tint;

void main()
{
	gl_FragColor = vec4( gl_Color.rgb * tint, gl_Color.a );
}
