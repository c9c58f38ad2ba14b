package net.ixvaza.streaming;

/**
 * The size and density of the captured screen. MirrorActivity sets them from the chosen quality
 * and orientation before each session; DesktopStream encodes and captures at them.
 */
public class Common {
    public static int DEFAULT_SCREEN_WIDTH = 1280;
    public static int DEFAULT_SCREEN_HEIGHT = 720;
    public static int DEFAULT_SCREEN_DPI = 320;
}
