/*
 * Adds no fields; only BaseBean's message and success are carried.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CheckRespondInfo extends BaseBean{

}
