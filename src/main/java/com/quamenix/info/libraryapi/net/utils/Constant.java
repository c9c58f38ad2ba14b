/*
 * Holds "200", the HTTP success status code, as a string named OK.
 */
package com.quamenix.info.libraryapi.net.utils;

public final class Constant{

  public static final String OK = "200";
}
