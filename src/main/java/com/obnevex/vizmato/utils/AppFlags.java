/*
 * Holds two global, mutable switches, both on by default, shared app-wide.
 */
package com.obnevex.vizmato.utils;

public class AppFlags {
    public static boolean hiphopPremium = true;
    public static boolean storeEnabled = true;
}
