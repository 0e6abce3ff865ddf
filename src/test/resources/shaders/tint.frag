#version 120

// Unused uniforms are not active.
uniform vec3 unused;
uniform vec3 tint;

void main() { gl_FragColor = vec4( tint, 1.0 ); } // after code
