/*
 * Result callback: onGranted carries no data, and onDenied receives the denied permission names.
 */
package net.torromex.smartclass.teacher.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();
    void onDenied(List<String> permissions);
}
