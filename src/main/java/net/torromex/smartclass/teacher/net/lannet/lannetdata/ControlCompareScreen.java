/*
 * Wraps a list of ControlApplicationScreen entries; the list is null until assigned.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

import java.util.List;

public class ControlCompareScreen {
    public List<ControlApplicationScreen> urllist;
}
