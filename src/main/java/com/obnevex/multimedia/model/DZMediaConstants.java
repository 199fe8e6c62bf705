/*
 * Groups the program's integer codes into nested constant interfaces, one for each kind of
 * setting: track types, actions, audio flavours, video, audio, text and cut effects, effect
 * categories, device angles, audio frame processing, flavours, flavour video effects and shader
 * program types. Several groups keep their own numeric block (video effects 0-67, audio effects
 * 100-118, text 200-201, cuts 300-301, flavours 400-411, flavour video effects 500-522), so a code
 * can often be told apart by its value alone. The small 0-based groups overlap one another. Every
 * field is implicitly public, static and final, whether or not it says so.
 */
package com.obnevex.multimedia.model;

public interface DZMediaConstants {

    /**
     * Two track codes, 0 and 1.
     */
    public interface TrackType {
        public static final int ORIGINAL_TRACK = 0;
        public static final int FLAVOUR_TRACK = 1;
    }

    /**
     * Like every field declared in an interface, this is implicitly public static final, so there
     * is one shared value for all users.
     */
    public int SAMPLE_SIZE = 2048;

    /**
     * Members without the public modifier are still public, because interface members always are.
     */
    public static interface Actions {

        /**
         * Action codes run from 0 to 3 and overlap the other 0-based groups, so the group has to
         * be known from context.
         */
        static final int THEMES = 0;
        static final int ORIGINAL = 1;
        static final int FILTERS = 2;
        static final int MUSIC = 3;
    }

    public static interface AudioFlavour {

        /**
         * Audio flavour codes run from 0 to 2.
         */
        public static final int MELODIES = 0;
        public static final int ORIGINAL_IPOD_MUSIC = 1;
        public static final int PITCH_CHANGE = 2;
    }

    // Video Effects
    public interface VideoEffects {


        /**
         * Codes run from 0 to 67 with no gaps, one per effect.
         */
        public static final int VIDEO_FX_NONE = 0;
        public static final int VIDEO_FX_BLACK_WHITE = 1;
        public static final int VIDEO_FX_BLUR = 2;
        public static final int VIDEO_FX_SHARPEN = 3;
        public static final int VIDEO_FX_EDGE_DETECT = 4;
        public static final int VIDEO_FX_EMBOSS = 5;
        public static final int VIDEO_FX_COLOR_FLIKER = 6;
        public static final int VIDEO_FX_INVERT = 7;
        public static final int VIDEO_FX_RGB_SPLIT = 8;
        public static final int VIDEO_FX_SEPIA = 9;
        public static final int VIDEO_FX_JITTER = 10;
        public static final int VIDEO_FX_PULSE = 11;
        public static final int VIDEO_FX_BEAT = 12;
        public static final int VIDEO_FX_FLUIDIC = 13;
        public static final int VIDEO_FX_PIXELLATE = 14;
        public static final int VIDEO_FX_TRAILS = 15;
        public static final int VIDEO_FX_MIRROR = 16;
        public static final int VIDEO_FX_ZOOM = 17;
        public static final int VIDEO_FX_SHAKE = 18;
        public static final int VIDEO_FX_INSET = 19;
        public static final int VIDEO_FX_BOOM_EXPRESSION = 20;
        public static final int VIDEO_FX_HEART_EXPRESSION = 21;
        public static final int VIDEO_FX_SMILE_EXPRESSION = 22;
        public static final int VIDEO_FX_KISS_EXPRESSION = 23;
        public static final int VIDEO_FX_LENS = 24;
        public static final int VIDEO_FX_SPIN = 25;
        public static final int VIDEO_FX_HORROR_STROBE = 26;
        public static final int VIDEO_FX_GHOST_FLICKER = 27;
        public static final int VIDEO_FX_INVERT_STROBE = 28;
        public static final int VIDEO_FX_HARD_ZOOM = 29;
        public static final int VIDEO_FX_STRETCH_FADE = 30;
        public static final int VIDEO_FX_SHADOW = 31;
        public static final int VIDEO_FX_2_STEP_ZOOM = 32;
        public static final int VIDEO_FX_WHITE_FLICKER = 33;
        public static final int VIDEO_FX_LIGHT_LEAKS = 34;
        public static final int VIDEO_FX_LINE_ART = 35;
        public static final int VIDEO_FX_BLACK_STROBE = 36;
        public static final int VIDEO_FX_SHAPES_ACTION = 37;
        public static final int VIDEO_FX_PIXALLATE_STROBE = 38;
        public static final int VIDEO_FX_GLITCH = 39;
        public static final int VIDEO_FX_FLARE_STRIKE = 40;
        public static final int VIDEO_FX_LOVE_YOU_EXPRESSION = 41;
        public static final int VIDEO_FX_BE_MINE_EXPRESSION = 42;
        public static final int VIDEO_FX_POW_EXPRESSION = 43;
        public static final int VIDEO_FX_VALENTINE_DAY = 44;
        public static final int VIDEO_FX_VALENTINE_HEART = 45;
        public static final int VIDEO_FX_CHRISTAMAS_STARS = 46;
        public static final int VIDEO_FX_CHRISTAMAS_WISH = 47;
        public static final int VIDEO_FX_CHRISTAMAS_GIFT = 48;
        /**
         * These two sit in the video block as 49 and 50, while the FilterType constants with
         * similar names carry 200 and 201.
         */
        public static final int FAST_FORWARD = 49;
        public static final int SLOW_MOTION = 50;
        public static final int VIDEO_FX_RADIATE = 51;
        public static final int VIDEO_FX_FLAMES = 52;
        public static final int VIDEO_FX_FIRE_BALL = 53;
        public static final int VIDEO_FX_CONFETTI = 54;
        public static final int VIDEO_FX_CASHING = 55;
        public static final int VIDEO_FX_FALLING_PETALS = 56;
        public static final int VIDEO_FX_RIPPLE = 57;
        public static final int VIDEO_FX_COLOR_BOMB = 58;
        public static final int VIDEO_FX_HAPPYMOJI = 59;
        public static final int VIDEO_FX_FLUTTER = 60;
        public static final int VIDEO_FX_HALLOWEEN = 61;
        public static final int VIDEO_FX_SPLIT_SCREEN = 62;
        public static final int VIDEO_FX_BUBBLE = 63;
        public static final int VIDEO_FX_NIGHT_VISION = 64;
        public static final int VIDEO_FX_SPOT_LIGHT = 65;
        public static final int VIDEO_FX_INDIA_FLAG = 66;
        public static final int VIDEO_FX_USA_FLAG = 67;
        /**
         * This is one past the last code, 67, so it equals the number of codes and can size an
         * array indexed by them.
         */
        public static final int MAX_FILTERS = 68;
    }

    //    0-3 present rotations
    public static interface DeviceAngle {

        public static final int DEVICE_LANDSCAPE_UP = 0;
        public static final int DEVICE_LANDSCAPE_DOWN = 1;
        public static final int DEVICE_POTRAIT_UP = 2;
        public static final int DEVICE_POTRAIT_DOWN = 3;

    }

    // Audio Effects
    public static interface AudioEffects {
        /**
         * Audio codes start at 100, which keeps them clear of the video effect codes 0-67.
         */
        public static final int AUDIO_FX_NONE = 100;
        public static final int AUDIO_FX_CHIPMUNK = 101;
        public static final int AUDIO_FX_BABY_VOICE = 102;
        public static final int AUDIO_BACKGROUND_MUSIC = 103;
        /**
         * Declaration order differs from value order here: SCARY is 105 and ROBOT is 104.
         */
        public static final int AUDIO_FX_SCARY = 105;
        public static final int AUDIO_FX_ROBOT = 104;
        /**
         * From 106 the codes continue without gaps up to 118.
         */
        public static final int AUDIO_FX_ECHO = 106;
        public static final int AUDIO_FX_APPLAUSE = 107;
        public static final int AUDIO_FX_BOING = 108;
        public static final int AUDIO_FX_FAIL = 109;
        public static final int AUDIO_FX_CLAP = 110;
        public static final int AUDIO_FX_BOO = 111;
        public static final int AUDIO_FX_GIGGLE = 112;
        public static final int AUDIO_FX_LAUGH = 113;
        public static final int AUDIO_FX_TWANG = 114;
        public static final int AUDIO_FX_KISS = 115;
        public static final int AUDIO_FX_LOVE_YOU = 116;
        public static final int AUDIO_FX_CHRISTMAS_WISH = 117;
        public static final int AUDIO_FX_CHRISTMAS_SANTA = 118;
    }

    // Text Effects
    public static interface TextEffects {
        /**
         * Text codes start at 200, apart from the audio and video blocks.
         */
        public static final int TEXT_FX_NONE = 200;
        public static final int TEXT_FX_BASIC = 201;
    }

    public static interface CutConstant {
        /**
         * Cut codes start at 300, apart from the text block.
         */
        public static final int CUT_NONE = 300;
        public static final int CUT_BASIC = 301;
    }

    //Effect categories
    public static interface FilterTypes {

        /**
         * These are category codes in 0-3. They share values with groups such as VideoEffects and
         * DeviceAngle, so the group has to be known from context.
         */
        public static final int AUDIO = 0;
        public static final int VIDEO = 1;
        public static final int AUDIO_VIDEO = 2;
        public static final int TEXT = 3;
    }

    //All effects
    public static interface FilterType {

        // Audio Effects

        public static final int AUDIO_FX_NONE = 100;
        /**
         * The audio entries match the AudioEffects constants of the same name value for value,
         * including ROBOT 104 declared after SCARY 105.
         */
        public static final int AUDIO_FX_CHIPMUNK = 101;
        public static final int AUDIO_FX_BABY_VOICE = 102;
        public static final int AUDIO_BACKGROUND_MUSIC = 103;
        public static final int AUDIO_FX_SCARY = 105;
        public static final int AUDIO_FX_ROBOT = 104;
        public static final int AUDIO_FX_ECHO = 106;

        //Video effects
        public static final int FAST_FORWARD = 200;
        /**
         * FAST_FORWARD 200 and SLOW_MOITON 201 use the same values as TEXT_FX_NONE and
         * TEXT_FX_BASIC. They differ from the VideoEffects FAST_FORWARD 49 and SLOW_MOTION 50.
         */
        public static final int SLOW_MOITON = 201;
    }

    public static interface ProcessAudioFrames {

        /**
         * Frame processing modes run from 0 to 2, with 0 meaning no processing.
         */
        public static final int NONE = 0;
        public static final int ROBOT = 1;
        public static final int HORROR = 2;
    }

    public static interface FlavourVideoEffect {

        /**
         * Codes run from 500 to 522 with no gaps.
         */
        public static final int FLAVOUR_VIDEO_EFFECT_NONE = 500;
        public static final int FLAVOUR_VIDEO_EFFECT_CHAPLIN = 501;
        public static final int FLAVOUR_VIDEO_EFFECT_HAUNTED = 502;
        public static final int FLAVOUR_VIDEO_EFFECT_NOSTALGIA = 503;
        public static final int FLAVOUR_VIDEO_EFFECT_8MM = 504;
        public static final int FLAVOUR_VIDEO_EFFECT_FUNNY_TALKS = 505;
        public static final int FLAVOUR_VIDEO_EFFECT_MEMORIES = 506;
        public static final int FLAVOUR_VIDEO_EFFECT_HIPHOP = 507;
        public static final int FLAVOUR_VIDEO_EFFECT_SCIFI = 508;
        public static final int FLAVOUR_VIDEO_EFFECT_NOIR = 509;
        public static final int FLAVOUR_VIDEO_EFFECT_BLOCKBUSTER = 510;
        public static final int FLAVOUR_VIDEO_EFFECT_EPIC = 511;
        public static final int FLAVOUR_VIDEO_EFFECT_OLDSCHOOL = 512;
        public static final int FLAVOUR_VIDEO_EFFECT_70S = 513;
        public static final int FLAVOUR_VIDEO_EFFECT_CINE = 514;
        public static final int FLAVOUR_VIDEO_EFFECT_BLACK_WHITE = 515;
        public static final int FLAVOUR_VIDEO_EFFECT_VINTAGE = 516;
        public static final int FLAVOUR_VIDEO_EFFECT_LOVESTRUCK = 517;
        public static final int FLAVOUR_VIDEO_EFFECT_CHRISTMAS = 518;
        public static final int FLAVOUR_VIDEO_EFFECT_DREAMY = 519;
        public static final int FLAVOUR_VIDEO_EFFECT_JULY_4 = 520;
        public static final int FLAVOUR_VIDEO_EFFECT_SPOOKY = 521;
        public static final int FLAVOUR_VIDEO_EFFECT_CREEP = 522;
    }

    public static interface Flavours {

        /**
         * FLAVOUR_NONE is 0 rather than 400, so the no-flavour code falls outside the 400-411
         * block, which starts with FLAVOUR_CUSTOM.
         */
        public static final int FLAVOUR_NONE = 0;
        public static final int FLAVOUR_CUSTOM = 400;
        /**
         * Flavour and flavour video effect numbers do not line up. CHAPLIN is 401 here and 501
         * there, but FLAVOUR_8MM is 403 against FLAVOUR_VIDEO_EFFECT_8MM 504, so adding 100 does
         * not map one to the other.
         */
        public static final int FLAVOUR_CHAPLIN = 401;
        public static final int FLAVOUR_HAUNTED = 402;
        public static final int FLAVOUR_8MM = 403;
        public static final int FLAVOUR_FUNNY_TALKS = 404;
        public static final int FLAVOUR_HIP_HOP = 405;
        public static final int FLAVOUR_SCIFI = 406;
        public static final int FLAVOUR_LOVESTRUCK = 407;
        public static final int FLAVOUR_CHRISTMAS = 408;
        public static final int FLAVOUR_DREAMY = 409;
        public static final int FLAVOUR_JULY_4 = 410;
        public static final int FLAVOUR_CREEP = 411;
    }

    public static interface ProgramType {
        // Filters
        public static final int TEXTURE_2D = 0;
        /**
         * Program codes run from 0 to 36 without gaps and are numbered apart from VideoEffects.
         * TEXTURE_SEPIA is 7 while VIDEO_FX_SEPIA is 9, so one code cannot stand in for the other.
         */
        public static final int TEXTURE_EXT = 1;
        public static final int TEXTURE_EXT_BW = 2;
        public static final int TEXTURE_EXT_FILT = 3;
        public static final int TEXTURE_COLOR_FLIKER = 4;
        public static final int TEXTURE_INVERT = 5;
        public static final int TEXTURE_RGB_SLIPT = 6;
        public static final int TEXTURE_SEPIA = 7;
        public static final int TEXTURE_JITTER = 8;
        public static final int TEXTURE_PULSE = 9;
        public static final int TEXTURE_BEAT = 10;
        public static final int TEXTURE_FLUIDIC = 11;
        public static final int TEXTURE_PIXELLATE = 12;
        public static final int TEXTURE_TRAILS = 13;
        public static final int TEXTURE_MIRROR = 14;
        public static final int TEXTURE_ZOOM = 15;
        public static final int TEXTURE_SHAKE = 16;
        public static final int TEXTURE_INSET = 17;
        public static final int TEXTURE_IMAGE_OVERLAY = 18;
        public static final int TEXTURE_SPIN = 19;
        public static final int TEXTURE_INVERT_STROBE = 20;
        public static final int TEXTURE_STRETCH_FADE = 21;
        public static final int TEXTURE_WHITE_FLICKER = 22;
        public static final int TEXTURE_LIGHT_LEAKS = 23;
        public static final int TEXTURE_LINE_ART = 24;
        public static final int TEXTURE_BLACK_STROBE = 25;
        public static final int TEXTURE_SHAPES_ACTION = 26;
        public static final int TEXTURE_PIXALLATE_STROBE = 27;
        public static final int TEXTURE_GLITCH = 28;
        public static final int TEXTURE_FLARE_STRIKE = 29;
        public static final int TEXTURE_RADIATE = 30;
        public static final int TEXTURE_INVERTED_IMAGE_OVERLAY = 31;
        public static final int TEXTURE_RIPPLE = 32;
        public static final int TEXTURE_PARTICLE_WITH_HUE = 33;
        public static final int TEXTURE_SPLIT_SCREEN = 34;
        public static final int TEXTURE_SPOT_LIGHT = 35;
        public static final int TEXTURE_NIGHT_VISION = 36;

    }
}
