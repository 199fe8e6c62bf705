/*
 * Describes numbered image sequences. Each constant holds a printf pattern and an inclusive frame
 * range, optionally with frames to skip, and getFileNames expands them into the ordered list of
 * frame file names. VZCalloutResource uses this list for animated callouts and loads its scale
 * from the first entry.
 */
package com.obnevex.vizmato_framework.resources;

import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Locale;

public enum VZSequenceResource
{
    /**
     * Ranges are inclusive and need not start at zero; GL_XMAS_GIFT yields 106 names, from
     * gl_xmas_gift010.png to gl_xmas_gift115.png.
     */
    GL_XMAS_GIFT("gl_xmas_gift%03d.png", 10, 115),
    GL_VHEARTS("gl_vhearts_00%03d.png", 1, 114),
    CHRISTAMAS_ANIM("christamas_anim_%03d.png", 120, 190),
    GL_VDAY("gl_vday_00%03d.png", 1, 99),
    GL_LOVE_LIGHT_LEAK("gl_love_light_leak_00%03d.png", 0, 81),
    CALLOUT_RAINBOW("rainbowanimation_0%03d.png", 1, 5),
    DREAMY("stop_motion_light_leak_%03d.jpg", 0, 124),
    FIRE_BALL_ANIMATION("blast_anim_%03d.png", 0, 35),
    FLAMES("flames_anim_%03d.png", 0, 19),
    CASHING_ANIMATION("raining_cash_%03d.png", 0, 90),
    CONFETTI("confetti_anim_%03d.png", 0, 168),
    FALLING_PETALS("falling_petals_%03d.png", 39, 311),
    JULY_4_THEME_BANNER_IN("july4_theme_banner_in_%03d.png", 22, 44),
    JULY_4_THEME_BANNER_LOOP("july4_theme_banner_loop_%03d.png", 22, 95),
    JULY_4_THEME_CONFETTI("july4_theme_confetti_%03d.png", 3, 152),
    JULY_4_THEME_PLANE("july4_theme_plane_fireworks_%03d.png", 15, 197),
    CREEP_THEME_SMOKE("creep_theme_smoke_%03d.jpg", 0, 149),
    CREEP_THEME_LIGHT_LEAK("creep_theme_ll_%03d.jpg", 110, 533),
    CREEP_THEME_FACE("creep_theme_face_%03d.jpg", 314, 357);

    private String filePattern;
    private int startFrame;
    private int endFrame;
    /**
     * Varargs gives an empty array when no extra arguments are passed, so none of the constants
     * here skips a frame.
     */
    private int[] skippedFrames;

    VZSequenceResource(String maker, int start, int end, int... excluding) {
        filePattern = maker;
        startFrame = start;
        endFrame = end;
        skippedFrames = excluding;
    }

    public ArrayList<String> getFileNames() {
        ArrayList<String> fileNames = new ArrayList();

        int i;
        // For CALLOUT_RAINBOW, frames 1 to 5 give five names, from rainbowanimation_0001.png to
        // rainbowanimation_0005.png.
        for (i = startFrame; i <= endFrame; ++i) {
            if (skippedFrames != null && Ints.contains(skippedFrames, i)) {
                continue;
            }
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale; %03d pads to three
            // digits, so 7 becomes 007, and numbers above 999 simply print wider.
            String filename = String.format(Locale.ENGLISH, filePattern, i);
            fileNames.add(filename);
        }

        return fileNames;
    }
}
