/*
 * Pairs a float percentage with an int color in two public fields, with no range checks.
 */
package com.obnevex.vizmato.customui.customSeekBar;

public class ProgressItem {
    public float progressItemPercentage;
    public int color;
}
