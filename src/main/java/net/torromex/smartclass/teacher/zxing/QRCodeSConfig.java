package net.torromex.smartclass.teacher.zxing;

/**
 * These public statics act as process-wide settings; any change affects every later reader.
 */
public class QRCodeSConfig {
    /** set screen orentation
     * 0 stand for set sensor orentation
     * 1 stand for set horizontal orentation
     * 2 stand for set portrait orentation
     * */
    public static int SCREEN_ORENTATION = 2;

    /** set camera display orentation
     * @see #SCREEN_ORIENTATION_SENSOR
    * */
    public static int DISPLAY_ORIENTATION = 90;

    public static final boolean SCREEN_ORIENTATION_SENSOR = true;

    public static final int CAMERA_USE = 0;//usb 1，general 0
}
