/*
 * Declares an empty marker interface with no methods to implement.
 */
package net.torromex.smartclass.teacher.screenshot.graffiti;

public interface Undoable {
}
