package com.quamenix.info.libraryapi;

/**
 * Base Request
 */
public abstract class BaseRequest {

}
