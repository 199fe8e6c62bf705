package com.obnevex.vizmato.utils;

public class AppFlags {
    public static boolean featureOne = true;
    public static boolean featureTwo = true;
}
