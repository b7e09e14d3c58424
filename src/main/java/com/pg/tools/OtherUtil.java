/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.pg.tools;

public class OtherUtil {

}
