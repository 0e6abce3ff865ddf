package org.vellevia.glutil;

/**
 * Special keys.
 * 
 * <p>This interface defines symbolic names for some of the special non alphanumeric
 * keys. The names are rather OS independent, and are much simpler than the
 * real keys codes like <var>VK_LEFT</var> or <var>GLFW_KEY_LEFT_META</var>, so
 * they should be useful to write cross-platform code that needs to detect special keys.
 * These names are used in the key code of the {@link BufferListener#key(Buffer, int, char, boolean )}
 * and {@link BufferListener#keyTyped(Buffer, char, int)} events. When a key is
 * not among those defined here, it is zero. Otherwise it hold one of the codes defined
 * in this interface.</p>
 */
public interface Keys
{
	/**
	 * Zero means the key is not one of the special keys below. Listeners should compare against
	 * these names rather than platform key codes.
	 */
	public static final int KEY_UNDEFINED = 0;
	public static final int KEY_RETURN = 1;
	public static final int KEY_CONTROL = 2;
	public static final int KEY_ALT = 3;
	public static final int KEY_META = 4;
	public static final int KEY_SHIFT = 5;
	
	/**
	 * The codes are plain consecutive integers, not platform codes, so renumbering one breaks any
	 * code that stored or compared the old value.
	 */
	public static final int KEY_LEFT = 6;
	public static final int KEY_DOWN = 7;
	public static final int KEY_RIGHT = 8;
	public static final int KEY_UP = 9;
	public static final int KEY_PAGE_UP = 10;
	public static final int KEY_PAGE_DOWN = 11;
	public static final int KEY_HOME = 12;
	public static final int KEY_END = 13;
	
	public static final int KEY_PAUSE = 14;
	public static final int KEY_CAPS_LOCK = 15;
	public static final int KEY_ESCAPE = 16;
	public static final int KEY_BACK_SPACE = 17;
	public static final int KEY_DELETE = 18;
	public static final int KEY_NUM_LOCK = 19;
	public static final int KEY_SCROLL_LOCK = 20;
	public static final int KEY_PRINT_SCREEN = 21;
	public static final int KEY_INSERT = 22;
	public static final int KEY_HELP = 23;
	
	/**
	 * F1 to F32 run without gaps, so function key n is KEY_F1 + n - 1; for example, F10 is 24 + 9
	 * = 33.
	 */
	public static final int KEY_F1 = 24;
	public static final int KEY_F2 = 25;
	public static final int KEY_F3 = 26;
	public static final int KEY_F4 = 27;
	public static final int KEY_F5 = 28;
	public static final int KEY_F6 = 29;
	public static final int KEY_F7 = 30;
	public static final int KEY_F8 = 31;
	public static final int KEY_F9 = 32;
	public static final int KEY_F10 = 33;
	public static final int KEY_F11 = 34;
	public static final int KEY_F12 = 35;
	public static final int KEY_F13 = 36;
	public static final int KEY_F14 = 37;
	public static final int KEY_F15 = 38;
	public static final int KEY_F16 = 39;
	public static final int KEY_F17 = 40;
	public static final int KEY_F18 = 41;
	public static final int KEY_F19 = 42;
	public static final int KEY_F20 = 43;
	public static final int KEY_F21 = 44;
	public static final int KEY_F22 = 45;
	public static final int KEY_F23 = 46;
	public static final int KEY_F24 = 47;
	public static final int KEY_F25 = 48;
	public static final int KEY_F26 = 49;
	public static final int KEY_F27 = 50;
	public static final int KEY_F28 = 51;
	public static final int KEY_F29 = 52;
	public static final int KEY_F30 = 53;
	public static final int KEY_F31 = 54;
	public static final int KEY_F32 = 55;
}
