/*
 * Holds a name, a url and a copy flag that is false until set.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlViceInfo {
    public String name;
    public String url;
    public boolean copy;

}
