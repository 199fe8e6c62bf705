/*
 * Wraps the built program's handles in a FlavourProgram for ThemeFilterDisplay, and passes
 * FilterDrawable's viewport changes to the inherited setSize.
 */
package com.obnevex.vizmato.opengl;

/**
 * A ThemeFilterDisplay over a built FlavourShaderProgram: draws one camera frame with one
 * flavour or theme's overlays into its viewport.
 */
public class FlavourRenderer extends ThemeFilterDisplay {

    public FlavourRenderer(FlavourShaderProgram program) {
        super(new FlavourProgram(program));
    }

    void setViewport(int x, int y, int width, int height) {
        setSize(x, y, width, height);
    }
}
