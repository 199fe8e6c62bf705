/*
 * Plain enum with no state; the declaration order fixes each ordinal, with VZNoSticker at 0 and
 * static stickers and animations mixed after it.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Stickers and animations drawn over a movie; VZNoSticker removes the current one.
 */
public enum VZSticker {
    VZNoSticker,
    VZHeartSticker,
    VZSmileySticker,
    VZKissSticker,
    VZLoveYouSticker,
    VZBeMineSticker,
    VZBoomSticker,
    VZValentineWishAnimation,
    VZValentineHeartAnimation,
    VZChristmasTreeAnimation,
    VZChristmasWishSticker,
    VZChristmasGiftsAnimation,
    VZFlameAnimation,
    VZFireBallAnimation,
    VZConfettiAnimation,
    VZCashingAnimation,
    VZFallingPetalAnimation
}
