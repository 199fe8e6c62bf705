package com.obnevex.vizmato.InApp.store;

/**
 * Only STATE_INVALID changes isPurchased; every other state leaves it to mIsPurchased.
 */
public enum ValidationState {
    /**
     * State can't be determined
     */
    STATE_UNKNOWN,
    /**
     * Waiting for validation.
     */
    STATE_PENDING,
    /**
     * Item is invalid
     */
    STATE_INVALID,
    /**
     * Product validated
     */
    STATE_VALID
}
