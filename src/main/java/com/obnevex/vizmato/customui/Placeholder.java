/*
 * Declares an empty package-private class; it has no members at all.
 */
package com.obnevex.vizmato.customui;

class Placeholder {}
