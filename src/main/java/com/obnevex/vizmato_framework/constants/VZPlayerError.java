/*
 * Plain enum; VZNoError is ordinal 0, and the three failure kinds follow it.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Outcome reported by a player, export, conversion or reverse session; VZNoError means success.
 */
public enum VZPlayerError {
    VZNoError,
    VZUnknownError,
    VZCancelledOperation,
    VZUnsupportedFileError
}
