/*
 * Draws the frame with a glitch shader whose uniforms are changed at random by three FrameTimers,
 * at 4, 5 and 3 per second, started from startTime in prepare. On each draw, updateState advances
 * the random state, applyTransform builds the matrix, drawFrame draws the frame, applyUniforms
 * uploads the type, count, offsets and one palette colour, and drawElements draws the quad.
 * prepare must run first so that the uniform locations and timers are set.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class GlitchFilter extends AbstractFilter {
    /**
     * RGBA colours, one of which is uploaded as u_random_color. White fills 4 of the 10 slots, so
     * each random pick is white with probability 0.4.
     */
    private final float[][] palette = new float[][]{
            new float[]{1, 1, 1, 1},
            new float[]{1, 0, 0, 1},
            new float[]{0.04f, 1, 0, 1},
            new float[]{1, 1, 1, 1},
            new float[]{0, 0.23f, 1, 1},
            new float[]{1, 0.83f, 0, 1},
            new float[]{1, 1, 1, 1},
            new float[]{0, 1, 0.88f, 1},
            new float[]{0.84f, 0, 1, 1},
            new float[]{1, 1, 1, 1}
    };
    private final FrameTimer glitchCountTrigger = FrameTimer.fromFps(4);
    private final FrameTimer glitchTypeTrigger = FrameTimer.fromFps(5);
    private final FrameTimer offsetTrigger = FrameTimer.fromFps(3);
    /**
     * Up to four rectangles as x, y, x+width, y+height. Only the first glitchCount are rewritten;
     * the rest keep their earlier values and are uploaded anyway.
     */
    private float[] srcOffsets = new float[16];
    private int offsetSrcLocation;
    /**
     * Four x, y pairs, each value drawn from nextFloat in [0, 1).
     */
    private float[] destOffsets = new float[8];
    private int offsetDestLocation;
    private int randomColorLocation;
    private int colorCount;
    private int colorIndex;
    private int glitchCountLocation;
    private int glitchCount;
    private int glitchTypeLocation;
    private int glitchType;
    private Random random;

    GlitchFilter(GlHelper glHelper) {
        super(glHelper, 39, 28, OverlayType.PRE_DRAW);
        random = new Random();
        colorCount = palette.length;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, this.matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        applyUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean external) throws GlException {
        super.prepare(external);
        fetchUniformLocations();
        glitchCountTrigger.setStartTime(startTime);
        glitchTypeTrigger.setStartTime(startTime);
        offsetTrigger.setStartTime(startTime);
    }

    @Override
    protected void applyUniforms() throws GlException {
        // Types 0 to 5 get a count of 0; only types 6 and 7 receive glitchCount.
        if (glitchType < 6) {
            GlUtils.setUniformInt(glitchCountLocation, 0);
        } else {
            GlUtils.setUniformInt(glitchCountLocation, glitchCount);
        }
        GlUtils.setUniformInt(glitchTypeLocation, glitchType);
        GlUtils.setUniformVec4Array(offsetSrcLocation, 4, srcOffsets, 0);
        GlUtils.setUniformVec2Array(offsetDestLocation, 4, destOffsets, 0);
        // Uploads the single colour at colorIndex as one vec4.
        GlUtils.setUniformVec4Array(randomColorLocation, 1, palette[colorIndex], 0);
    }

    @Override
    protected void updateState() {
        // In a frame where the type timer advances, only glitchType changes, taking a value from 0
        // to 7; the count and offset timers are checked only in the other frames.
        if (glitchTypeTrigger.hasFrameAdvanced()) {
            glitchType = random.nextInt(8);
        } else {
            if (glitchCountTrigger.hasFrameAdvanced()) {
                // glitchCount ranges from 0 to 3, and the source rectangles are refilled to match
                // it.
                glitchCount = random.nextInt(4);
                colorIndex = random.nextInt(colorCount);
                fillSrcOffsets();
            }
            if (offsetTrigger.hasFrameAdvanced()) {
                colorIndex = random.nextInt(colorCount);
                fillDestOffsets();
            }
        }
    }

    protected void fetchUniformLocations() throws GlException {
        offsetSrcLocation = GlUtils.getUniformLocation(program.programHandle, "u_offset_src");
        offsetDestLocation = GlUtils.getUniformLocation(program.programHandle, "u_offset_dest");
        randomColorLocation = GlUtils.getUniformLocation(program.programHandle, "u_random_color");
        glitchCountLocation = GlUtils.getUniformLocation(program.programHandle, "uGlitchCount");
        glitchTypeLocation = GlUtils.getUniformLocation(program.programHandle, "uGlitchType");
    }

    private void fillDestOffsets() {
        int id = 0;
        for (int i = 0; i < 4; i++) {
            destOffsets[id++] = random.nextFloat();
            destOffsets[id++] = random.nextFloat();
        }
    }

    private void fillSrcOffsets() {
        // Each side is 0.3 to 1.1, divided by the count. Example: count 2 and nextFloat 0.5 give
        // (0.3 + 0.4) / 2 = 0.35. With count 0 the loop does not run, and x plus width can pass 1.
        float count = glitchCount * 1f;
        int id = 0;
        for (int i = 0; i < glitchCount; i++) {
            float x = random.nextFloat(), y = random.nextFloat();
            float width = (0.3f + (random.nextFloat() * 0.8f)) / count;
            float height = (0.3f + (random.nextFloat() * 0.8f)) / count;
            srcOffsets[id++] = x;
            srcOffsets[id++] = y;
            srcOffsets[id++] = x + width;
            srcOffsets[id++] = y + height;
        }
    }
}
