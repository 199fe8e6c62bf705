/*
 * A checked exception carrying the message of a failed EGL or GL step.
 */
package com.obnevex.vizmato.opengl;
public class GlException extends Exception {
public GlException(String m){super(m);}
}
