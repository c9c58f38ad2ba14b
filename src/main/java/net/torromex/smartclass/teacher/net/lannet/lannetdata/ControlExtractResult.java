/*
 * Holds a name, a head image url and a type that starts as an empty string rather than null.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlExtractResult {
    public String name;
    public String type="";
    public String headImageUrl;
}
