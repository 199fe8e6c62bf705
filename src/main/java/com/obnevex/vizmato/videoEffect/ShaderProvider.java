/*
 * Lazily made single source of shader programs: it loads ShaderSource once, then builds a new
 * program object from its vertex and fragment text for each request. It can rewrite the fragment
 * to read an ordinary 2D texture instead of an external one.
 */
package com.obnevex.vizmato.videoEffect;

import com.obnevex.multimedia.glrenderer.ShaderSource;
import com.obnevex.vizmato.opengl.FlavourShaderProgram;
import com.obnevex.vizmato.opengl.ShaderProgram;

public class ShaderProvider {

    private static ShaderProvider instance;
    private ShaderSource shaderSource;

    private ShaderProvider() {
        shaderSource =  new ShaderSource();
        shaderSource.initSource();
    }

    private ShaderProgram buildProgram(int id, boolean externalTexture, boolean sampler2d) {
        String vertex = shaderSource.vertexShaderForProgramType(id);
        String fragment = shaderSource.fragmentShaderForProgramType(id);
        // externalTexture true keeps the source; otherwise sampler2d chooses the rewrite, so both
        // false also keeps it. String.replace changes every occurrence.
        fragment = externalTexture ? fragment : sampler2d ? fragment.replace("samplerExternalOES", "sampler2D") : fragment;
        return new ShaderProgram(vertex, fragment);
    }

    private FlavourShaderProgram buildFlavourProgram(int id, boolean sampler2d) {
        String vertex = shaderSource.vertexShaderForFlavourVideoEffect(id);
        String fragment = shaderSource.fragmentShaderForFlavourVideoEffect(id);
        fragment = sampler2d ? fragment.replace("samplerExternalOES", "sampler2D") : fragment;
        return new FlavourShaderProgram(vertex, fragment);
    }

    public static ShaderProvider getInstance() {
        if(instance == null)
            instance = new ShaderProvider();
        return instance;
    }

    /**
     * Reads the flavour effect source, not the program-type source, with the same rewrite when
     * is2D.
     */
    public String getFragmentShader(int id, boolean is2D) {
        String fragment = shaderSource.fragmentShaderForFlavourVideoEffect(id);
        return is2D ? fragment.replace("samplerExternalOES", "sampler2D") : fragment;
    }

    public ShaderProgram createProgram(int id, boolean externalTexture, boolean sampler2d) {
        return buildProgram(id, externalTexture, sampler2d);
    }

    public FlavourShaderProgram createFlavourProgram(int id, boolean sampler2d) {
        return buildFlavourProgram(id, sampler2d);
    }

    /**
     * Like getFragmentShader, this returns the flavour effect vertex text.
     */
    public String getVertexShader(int id) {
        return shaderSource.vertexShaderForFlavourVideoEffect(id);
    }

}
