/*
 * Empty base class; any subclass is Serializable through it.
 */
package com.quamenix.info.libraryapi;

import java.io.Serializable;

public class BasePojo implements Serializable {
}
