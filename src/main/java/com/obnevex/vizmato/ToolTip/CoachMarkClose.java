/*
 * Single-method callback through which closing a coach mark is requested.
 */
package com.obnevex.vizmato.ToolTip;

public interface CoachMarkClose {
    void closeMark();
}
