/*
 * Declares an empty public class with no fields or methods.
 */
package com.obnevex.multimedia;

public class Observer {
}
