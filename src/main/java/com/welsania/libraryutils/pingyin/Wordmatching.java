package com.welsania.libraryutils.pingyin;

import java.io.Serializable;

/**
 * Base of items that are matched by name (net.lannet.ScreenInfo); it adds no members.
 */
public class Wordmatching implements Serializable {
}
