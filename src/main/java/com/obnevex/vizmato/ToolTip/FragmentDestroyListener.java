/*
 * Single-method callback that passes one identifier string to fragmentDestroyed.
 */
package com.obnevex.vizmato.ToolTip;

public interface FragmentDestroyListener {
    void fragmentDestroyed(String identifier);
}
