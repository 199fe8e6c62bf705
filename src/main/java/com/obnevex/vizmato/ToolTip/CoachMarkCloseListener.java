/*
 * Single-method callback interface whose one method, closeMark, takes no arguments and returns
 * nothing.
 */
package com.obnevex.vizmato.ToolTip;

public interface CoachMarkCloseListener {
	void closeMark();
}
