/*
 * Plain data holder with public fields describing a secondary-screen display item.
 */
package net.torromex.smartclass.teacher.classcontrol;

public class SecondaryShowInfo {
    public String url;
    public boolean show;
    public String screenId;
    public String name;
}
