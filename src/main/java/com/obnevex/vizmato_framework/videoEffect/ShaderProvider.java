/*
 * Hands out shader programs built from one ShaderSource, whose sources are loaded once in the
 * private constructor. Each getter builds a new program object on every call, with no caching. A
 * getter can replace the GLSL sampler type samplerExternalOES with sampler2D, so the same fragment
 * source samples an ordinary 2D texture instead of an external one.
 */
package com.obnevex.vizmato_framework.videoEffect;

import com.obnevex.multimedia.glrenderer.ShaderSource;
import com.obnevex.vizmato_framework.opengl.ExtendedShaderProgram;
import com.obnevex.vizmato_framework.opengl.ShaderProgram;

public class ShaderProvider {

    private static ShaderProvider instance;
    private ShaderSource shaderSource;

    private ShaderProvider() {
        shaderSource = new ShaderSource();
        shaderSource.initSource();
    }

    private ShaderProgram buildProgramShader( int flavourID, boolean videoTexture, boolean convertToTexture2D ) {
        String vertexShader = shaderSource.vertexShaderForProgramType( flavourID );
        String fragmentShader = shaderSource.fragmentShaderForProgramType( flavourID );
        String fragment;

        // The sampler is replaced only for a non-video texture when conversion is requested; video
        // input keeps the external sampler.
        if( !videoTexture && convertToTexture2D )
            fragment = fragmentShader.replace( "samplerExternalOES", "sampler2D" );
        else
            fragment = fragmentShader;
        return new ShaderProgram( vertexShader, fragment );
    }

    private ExtendedShaderProgram buildVideoEffectShader( int videoEffectId, boolean offScreenSupport ) {
        String vertexShader = shaderSource.vertexShaderForFlavourVideoEffect( videoEffectId );
        String fragmentShader = shaderSource.fragmentShaderForFlavourVideoEffect( videoEffectId );

        String fragment;
        // Here the offscreen flag alone decides the replacement, whatever the input kind.
        if( offScreenSupport )
            fragment = fragmentShader.replace( "samplerExternalOES", "sampler2D" );
        else
            fragment = fragmentShader;
        return new ExtendedShaderProgram( vertexShader, fragment );
    }

    public static ShaderProvider getInstance() {
        // The instance is created on the first call and reused afterwards.
        if( instance == null )
            instance = new ShaderProvider();
        return instance;
    }

    public ShaderProgram getProgramShader( int flavourID, boolean videoTexture, boolean offscreenSupport ) {
        return buildProgramShader( flavourID, videoTexture, offscreenSupport );
    }

    public ExtendedShaderProgram getVideoEffectShader( int videoEffectId, boolean offScreenSupport ) {
        return buildVideoEffectShader( videoEffectId, offScreenSupport );
    }
}
