/*
 * Both logging methods have empty bodies, so every call to them does nothing.
 */
package com.obnevex.vizmato_framework;

public class VZLogger {

    public static void log(Object object, String message){
    }

    public static void logw(Object object, String message){
    }
}
