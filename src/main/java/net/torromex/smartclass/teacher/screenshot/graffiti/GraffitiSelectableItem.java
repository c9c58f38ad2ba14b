package net.torromex.smartclass.teacher.screenshot.graffiti;

/**
 * An item placed on the graffiti that can be selected and moved as a whole (text or a picture),
 * unlike a hand-drawn stroke. The hand pen of GraffitiView creates none.
 */
public interface GraffitiSelectableItem extends Undoable {
}
