/*
 * Maps asset names to int handles for the app's effects. Each handle is either an Android resource
 * id from the app's generated R class (an R.drawable image or an R.raw sound) or the value -1,
 * which has no resource behind it. The interface holds only constants: no methods, no state, and
 * no rule about the order of calls. The values fall into four groups: tmap drawables, overlay and
 * decoration drawables, audio, and long numbered series. Every member of the numbered series is
 * -1. Any consumer therefore has to test a handle against -1 before using it as a resource id, and
 * cannot tell two -1 handles apart by their value.
 */
package com.obnevex.vizmato_framework.resources;

import com.obnevex.vizmato.R;

/**
 * Every field declared in an interface is implicitly public, static and final, so the modifiers
 * written on each line add nothing. A class can implement this interface to use the names without
 * qualification, or callers can write VZLocalResourceConstants.NAME.
 */
public interface VZLocalResourceConstants {

    /**
     * Resource-backed values come from the R class of com.obnevex.vizmato, not from this framework
     * package. Renaming or deleting the drawable file changes or removes that R field, and this
     * line then stops compiling. The first block, which ends with METAL_CHAPLIN_TMAP, has 16
     * constants: 14 point at R.drawable ids and 2 hold -1.
     */
    public static final int SEPIA_TMAP = R.drawable.sepia_tmap;
    public static final int OLDSCHOOL_TMAP = R.drawable.oldschool_tmap;
    public static final int NOIR_TMAP = R.drawable.noir_tmap;
    public static final int EPIC_TMAP = R.drawable.epic_tmap;
    public static final int CINE_TMAP = R.drawable.cine_tmap;
    public static final int HAUNTED_TMAP = R.drawable.haunted_tmap;
    public static final int HIPHOP_TMAP = R.drawable.hiphop_tmap;
    public static final int FUNNYTALKS_TMAP = R.drawable.funnytalks_tmap;
    public static final int NOSTALGIA_TMAP = R.drawable.nostalgia_tmap;
    public static final int SCIFI_TMAP = R.drawable.scifi_tmap;
    /**
     * Holds -1 instead of an R.drawable id, so a resource lookup such as Resources.getDrawable
     * would fail with Resources.NotFoundException if given this value. Check for -1 before loading
     * it.
     */
    public static final int GL_CHRISTMAS_TMAP = -1;
    public static final int EIGHTMM_TMAP = R.drawable.eightmm_tmap;
    /**
     * Also -1, so GL_CHRISTMAS_TMAP == GL_LOVESTRUCK_TMAP is true. Code that compares handle
     * values cannot tell these two apart, and a switch cannot use both as case labels, because
     * duplicate case labels do not compile.
     */
    public static final int GL_LOVESTRUCK_TMAP = -1;
    /**
     * The constant name puts 70S after TMAP, unlike the other names in this block, but the field
     * it reads is R.drawable.tmap_70s. Renaming the constant has no effect on which file it refers
     * to.
     */
    public static final int TMAP_70S = R.drawable.tmap_70s;
    public static final int BLOCKBUSTER_TMAP = R.drawable.blockbuster_tmap;
    public static final int METAL_CHAPLIN_TMAP = R.drawable.metal_chaplin_tmap;

    /**
     * From here the drawables have names without the TMAP suffix. Each value is a distinct
     * R.drawable id except where two constants read the same R field, as CHAPLIN1_OVERLAY and
     * METAL_CHAPLIN_OVERLAY1 do further down.
     */
    public static final int CINE_OVERLAY = R.drawable.cine_overlay;
    public static final int FLARE = R.drawable.flare;
    public static final int SHADOW = R.drawable.shadow;
    public static final int HEART = R.drawable.heart;
    public static final int SMILEY = R.drawable.smiley;
    public static final int KISS = R.drawable.kiss;
    public static final int HORROR = R.drawable.horror;
    public static final int GHOST = R.drawable.ghost;
    public static final int SHAPES = R.drawable.shapes;
    public static final int SEPIA_OVERLAY = R.drawable.sepia_overlay;
    public static final int NOSTALGIA_OVERLAY = R.drawable.nostalgia_overlay;
    /**
     * EIGHTMM1_OVERLAY and EIGHTMM2_OVERLAY read R.drawable.eightmm1_overlay and eightmm2_overlay.
     * These are different fields from the metal_8mm_overlay ones near the end, so the two sets
     * hold different ids.
     */
    public static final int EIGHTMM1_OVERLAY = R.drawable.eightmm1_overlay;
    public static final int EIGHTMM2_OVERLAY = R.drawable.eightmm2_overlay;
    /**
     * LEAK_ADD_BLEND is backed by a real drawable, unlike the GL_LOVE_LIGHT_LEAK series below,
     * whose members are all -1.
     */
    public static final int LEAK_ADD_BLEND = R.drawable.leak_add_blend;
    public static final int HAUNTED1_OVERLAY = R.drawable.haunted1_overlay;
    public static final int HAUNTED2_OVERLAY = R.drawable.haunted2_overlay;
    /**
     * This run has seventy-one constants, CHRISTAMAS_ANIM_120 through CHRISTAMAS_ANIM_190 with no
     * gaps, and every one is -1. Because the values are equal, a map keyed by them keeps a single
     * entry, and at most one of them can appear as a switch case. Code that needs a particular
     * member must pick it by name or by its position in a list it builds. For example, position 0
     * is suffix 120 and position 70 is suffix 190.
     */
    public static final int CHRISTAMAS_ANIM_120 = -1;
    public static final int CHRISTAMAS_ANIM_121 = -1;
    public static final int CHRISTAMAS_ANIM_122 = -1;
    public static final int CHRISTAMAS_ANIM_123 = -1;
    public static final int CHRISTAMAS_ANIM_124 = -1;
    public static final int CHRISTAMAS_ANIM_125 = -1;
    public static final int CHRISTAMAS_ANIM_126 = -1;
    public static final int CHRISTAMAS_ANIM_127 = -1;
    public static final int CHRISTAMAS_ANIM_128 = -1;
    public static final int CHRISTAMAS_ANIM_129 = -1;
    public static final int CHRISTAMAS_ANIM_130 = -1;
    public static final int CHRISTAMAS_ANIM_131 = -1;
    public static final int CHRISTAMAS_ANIM_132 = -1;
    public static final int CHRISTAMAS_ANIM_133 = -1;
    public static final int CHRISTAMAS_ANIM_134 = -1;
    public static final int CHRISTAMAS_ANIM_135 = -1;
    public static final int CHRISTAMAS_ANIM_136 = -1;
    public static final int CHRISTAMAS_ANIM_137 = -1;
    public static final int CHRISTAMAS_ANIM_138 = -1;
    public static final int CHRISTAMAS_ANIM_139 = -1;
    public static final int CHRISTAMAS_ANIM_140 = -1;
    public static final int CHRISTAMAS_ANIM_141 = -1;
    public static final int CHRISTAMAS_ANIM_142 = -1;
    public static final int CHRISTAMAS_ANIM_143 = -1;
    public static final int CHRISTAMAS_ANIM_144 = -1;
    public static final int CHRISTAMAS_ANIM_145 = -1;
    public static final int CHRISTAMAS_ANIM_146 = -1;
    public static final int CHRISTAMAS_ANIM_147 = -1;
    public static final int CHRISTAMAS_ANIM_148 = -1;
    public static final int CHRISTAMAS_ANIM_149 = -1;
    public static final int CHRISTAMAS_ANIM_150 = -1;
    public static final int CHRISTAMAS_ANIM_151 = -1;
    public static final int CHRISTAMAS_ANIM_152 = -1;
    public static final int CHRISTAMAS_ANIM_153 = -1;
    public static final int CHRISTAMAS_ANIM_154 = -1;
    public static final int CHRISTAMAS_ANIM_155 = -1;
    public static final int CHRISTAMAS_ANIM_156 = -1;
    public static final int CHRISTAMAS_ANIM_157 = -1;
    public static final int CHRISTAMAS_ANIM_158 = -1;
    public static final int CHRISTAMAS_ANIM_159 = -1;
    public static final int CHRISTAMAS_ANIM_160 = -1;
    public static final int CHRISTAMAS_ANIM_161 = -1;
    public static final int CHRISTAMAS_ANIM_162 = -1;
    public static final int CHRISTAMAS_ANIM_163 = -1;
    public static final int CHRISTAMAS_ANIM_164 = -1;
    public static final int CHRISTAMAS_ANIM_165 = -1;
    public static final int CHRISTAMAS_ANIM_166 = -1;
    public static final int CHRISTAMAS_ANIM_167 = -1;
    public static final int CHRISTAMAS_ANIM_168 = -1;
    public static final int CHRISTAMAS_ANIM_169 = -1;
    public static final int CHRISTAMAS_ANIM_170 = -1;
    public static final int CHRISTAMAS_ANIM_171 = -1;
    public static final int CHRISTAMAS_ANIM_172 = -1;
    public static final int CHRISTAMAS_ANIM_173 = -1;
    public static final int CHRISTAMAS_ANIM_174 = -1;
    public static final int CHRISTAMAS_ANIM_175 = -1;
    public static final int CHRISTAMAS_ANIM_176 = -1;
    public static final int CHRISTAMAS_ANIM_177 = -1;
    public static final int CHRISTAMAS_ANIM_178 = -1;
    public static final int CHRISTAMAS_ANIM_179 = -1;
    public static final int CHRISTAMAS_ANIM_180 = -1;
    public static final int CHRISTAMAS_ANIM_181 = -1;
    public static final int CHRISTAMAS_ANIM_182 = -1;
    public static final int CHRISTAMAS_ANIM_183 = -1;
    public static final int CHRISTAMAS_ANIM_184 = -1;
    public static final int CHRISTAMAS_ANIM_185 = -1;
    public static final int CHRISTAMAS_ANIM_186 = -1;
    public static final int CHRISTAMAS_ANIM_187 = -1;
    public static final int CHRISTAMAS_ANIM_188 = -1;
    public static final int CHRISTAMAS_ANIM_189 = -1;
    public static final int CHRISTAMAS_ANIM_190 = -1;
    /**
     * After the run of -1 values, the handles point at real drawables again.
     */
    public static final int EPIC_OVERLAY = R.drawable.epic_overlay;
    /**
     * CHAPLIN1_OVERLAY reads the same field, R.drawable.metal_chaplin_overlay1, as
     * METAL_CHAPLIN_OVERLAY1 near the end, so the two ints are always equal. CHAPLIN2_OVERLAY and
     * METAL_CHAPLIN_OVERLAY2 are likewise equal. Changing one of these constants to another
     * resource splits the pair, and every comparison that relied on them being equal changes with
     * it.
     */
    public static final int CHAPLIN1_OVERLAY = R.drawable.metal_chaplin_overlay1;
    public static final int CHAPLIN2_OVERLAY = R.drawable.metal_chaplin_overlay2;
    /**
     * The audio handles mix -1 with R.raw ids. Only an R.raw id can be opened as a raw resource
     * stream, so each audio constant needs the same -1 test as the drawables before anything tries
     * to play it. BOO_AUDIO through FAIL_AUDIO, seven constants in a row, are all -1.
     */
    public static final int BOO_AUDIO = -1;
    public static final int CLAP_AUDIO = -1;
    public static final int HOHOHO_AUDIO = -1;
    public static final int LOVEYOU_AUDIO = -1;
    public static final int KISS_AUDIO = -1;
    public static final int GIGGLE_AUDIO = -1;
    public static final int FAIL_AUDIO = -1;
    /**
     * LAUGH_AUDIO is the first audio constant with a real R.raw id. Android's generated ids encode
     * the resource type, so a raw id here cannot equal any drawable id in this interface.
     */
    public static final int LAUGH_AUDIO = R.raw.laugh;
    public static final int HIP_HOP_AUDIO = R.raw.hip_hop;
    /**
     * LOVE_AUDIO and CREEP_AUDIO are -1 again, between raw-backed entries. Order of declaration
     * carries no meaning, and the audio values are not contiguous or sorted.
     */
    public static final int LOVE_AUDIO = -1;
    public static final int CREEP_AUDIO = -1;
    /**
     * BOING_AUDIO, TWANG_AUDIO and SCIFI_AUDIO read R.raw fields, so they compile only while raw
     * files with those names exist in the app module.
     */
    public static final int BOING_AUDIO = R.raw.boing;
    public static final int TWANG_AUDIO = R.raw.twang;
    public static final int SCIFI_AUDIO = R.raw.scifi;
    /**
     * These three sci-fi drawables are separate from SCIFI_TMAP in the first block. Each reads its
     * own R.drawable field, so none of them shares an id with it.
     */
    public static final int SCIFI_OVERLAY = R.drawable.scifi_overlay;
    public static final int SCIFI_HEXAGON = R.drawable.scifi_hexagon;
    public static final int SCIFI_WHEEL = R.drawable.scifi_wheel;
    /**
     * BOOM and POW are plain R.drawable handles with no -1 counterpart or alias in this interface.
     */
    public static final int BOOM = R.drawable.boom;
    public static final int POW = R.drawable.pow;
    /**
     * GL_HIP_HOP_SHAPES is the only GL_-prefixed constant that holds a real R id; every other GL_
     * name here is -1. The prefix alone therefore does not show whether a handle can be loaded.
     */
    public static final int GL_HIP_HOP_SHAPES = R.drawable.gl_hip_hop_shapes;
    /**
     * This series has 116 constants, GL_VHEARTS_00001 through GL_VHEARTS_00116, with five-digit
     * zero-padded suffixes, and all of them are -1. Numbering starts at 1, whereas
     * GL_LOVE_LIGHT_LEAK and GL_VDAY start at 00000, so code that maps a zero-based index to a
     * name must add one here. For example, index 9 is GL_VHEARTS_00010 but GL_VDAY_00009.
     */
    public static final int GL_VHEARTS_00001 = -1;
    public static final int GL_VHEARTS_00002 = -1;
    public static final int GL_VHEARTS_00003 = -1;
    public static final int GL_VHEARTS_00004 = -1;
    public static final int GL_VHEARTS_00005 = -1;
    public static final int GL_VHEARTS_00006 = -1;
    public static final int GL_VHEARTS_00007 = -1;
    public static final int GL_VHEARTS_00008 = -1;
    public static final int GL_VHEARTS_00009 = -1;
    public static final int GL_VHEARTS_00010 = -1;
    public static final int GL_VHEARTS_00011 = -1;
    public static final int GL_VHEARTS_00012 = -1;
    public static final int GL_VHEARTS_00013 = -1;
    public static final int GL_VHEARTS_00014 = -1;
    public static final int GL_VHEARTS_00015 = -1;
    public static final int GL_VHEARTS_00016 = -1;
    public static final int GL_VHEARTS_00017 = -1;
    public static final int GL_VHEARTS_00018 = -1;
    public static final int GL_VHEARTS_00019 = -1;
    public static final int GL_VHEARTS_00020 = -1;
    public static final int GL_VHEARTS_00021 = -1;
    public static final int GL_VHEARTS_00022 = -1;
    public static final int GL_VHEARTS_00023 = -1;
    public static final int GL_VHEARTS_00024 = -1;
    public static final int GL_VHEARTS_00025 = -1;
    public static final int GL_VHEARTS_00026 = -1;
    public static final int GL_VHEARTS_00027 = -1;
    public static final int GL_VHEARTS_00028 = -1;
    public static final int GL_VHEARTS_00029 = -1;
    public static final int GL_VHEARTS_00030 = -1;
    public static final int GL_VHEARTS_00031 = -1;
    public static final int GL_VHEARTS_00032 = -1;
    public static final int GL_VHEARTS_00033 = -1;
    public static final int GL_VHEARTS_00034 = -1;
    public static final int GL_VHEARTS_00035 = -1;
    public static final int GL_VHEARTS_00036 = -1;
    public static final int GL_VHEARTS_00037 = -1;
    public static final int GL_VHEARTS_00038 = -1;
    public static final int GL_VHEARTS_00039 = -1;
    public static final int GL_VHEARTS_00040 = -1;
    public static final int GL_VHEARTS_00041 = -1;
    public static final int GL_VHEARTS_00042 = -1;
    public static final int GL_VHEARTS_00043 = -1;
    public static final int GL_VHEARTS_00044 = -1;
    public static final int GL_VHEARTS_00045 = -1;
    public static final int GL_VHEARTS_00046 = -1;
    public static final int GL_VHEARTS_00047 = -1;
    public static final int GL_VHEARTS_00048 = -1;
    public static final int GL_VHEARTS_00049 = -1;
    public static final int GL_VHEARTS_00050 = -1;
    public static final int GL_VHEARTS_00051 = -1;
    public static final int GL_VHEARTS_00052 = -1;
    public static final int GL_VHEARTS_00053 = -1;
    public static final int GL_VHEARTS_00054 = -1;
    public static final int GL_VHEARTS_00055 = -1;
    public static final int GL_VHEARTS_00056 = -1;
    public static final int GL_VHEARTS_00057 = -1;
    public static final int GL_VHEARTS_00058 = -1;
    public static final int GL_VHEARTS_00059 = -1;
    public static final int GL_VHEARTS_00060 = -1;
    public static final int GL_VHEARTS_00061 = -1;
    public static final int GL_VHEARTS_00062 = -1;
    public static final int GL_VHEARTS_00063 = -1;
    public static final int GL_VHEARTS_00064 = -1;
    public static final int GL_VHEARTS_00065 = -1;
    public static final int GL_VHEARTS_00066 = -1;
    public static final int GL_VHEARTS_00067 = -1;
    public static final int GL_VHEARTS_00068 = -1;
    public static final int GL_VHEARTS_00069 = -1;
    public static final int GL_VHEARTS_00070 = -1;
    public static final int GL_VHEARTS_00071 = -1;
    public static final int GL_VHEARTS_00072 = -1;
    public static final int GL_VHEARTS_00073 = -1;
    public static final int GL_VHEARTS_00074 = -1;
    public static final int GL_VHEARTS_00075 = -1;
    public static final int GL_VHEARTS_00076 = -1;
    public static final int GL_VHEARTS_00077 = -1;
    public static final int GL_VHEARTS_00078 = -1;
    public static final int GL_VHEARTS_00079 = -1;
    public static final int GL_VHEARTS_00080 = -1;
    public static final int GL_VHEARTS_00081 = -1;
    public static final int GL_VHEARTS_00082 = -1;
    public static final int GL_VHEARTS_00083 = -1;
    public static final int GL_VHEARTS_00084 = -1;
    public static final int GL_VHEARTS_00085 = -1;
    public static final int GL_VHEARTS_00086 = -1;
    public static final int GL_VHEARTS_00087 = -1;
    public static final int GL_VHEARTS_00088 = -1;
    public static final int GL_VHEARTS_00089 = -1;
    public static final int GL_VHEARTS_00090 = -1;
    public static final int GL_VHEARTS_00091 = -1;
    public static final int GL_VHEARTS_00092 = -1;
    public static final int GL_VHEARTS_00093 = -1;
    public static final int GL_VHEARTS_00094 = -1;
    public static final int GL_VHEARTS_00095 = -1;
    public static final int GL_VHEARTS_00096 = -1;
    public static final int GL_VHEARTS_00097 = -1;
    public static final int GL_VHEARTS_00098 = -1;
    public static final int GL_VHEARTS_00099 = -1;
    public static final int GL_VHEARTS_00100 = -1;
    public static final int GL_VHEARTS_00101 = -1;
    public static final int GL_VHEARTS_00102 = -1;
    public static final int GL_VHEARTS_00103 = -1;
    public static final int GL_VHEARTS_00104 = -1;
    public static final int GL_VHEARTS_00105 = -1;
    public static final int GL_VHEARTS_00106 = -1;
    public static final int GL_VHEARTS_00107 = -1;
    public static final int GL_VHEARTS_00108 = -1;
    public static final int GL_VHEARTS_00109 = -1;
    public static final int GL_VHEARTS_00110 = -1;
    public static final int GL_VHEARTS_00111 = -1;
    public static final int GL_VHEARTS_00112 = -1;
    public static final int GL_VHEARTS_00113 = -1;
    public static final int GL_VHEARTS_00114 = -1;
    public static final int GL_VHEARTS_00115 = -1;
    public static final int GL_VHEARTS_00116 = -1;
    /**
     * XMAS_AUDIO sits between drawable series but names an audio handle, and it is -1 like the
     * series around it.
     */
    public static final int XMAS_AUDIO = -1;
    /**
     * This series has 106 constants, GL_XMAS_GIFT010 through GL_XMAS_GIFT115, and all are -1. The
     * suffixes have three digits rather than the five used by the other series, and they start at
     * 010. A zero-based index k therefore maps to suffix 10 + k: k = 0 gives 010, and k = 105
     * gives 115, the last one.
     */
    public static final int GL_XMAS_GIFT010 = -1;
    public static final int GL_XMAS_GIFT011 = -1;
    public static final int GL_XMAS_GIFT012 = -1;
    public static final int GL_XMAS_GIFT013 = -1;
    public static final int GL_XMAS_GIFT014 = -1;
    public static final int GL_XMAS_GIFT015 = -1;
    public static final int GL_XMAS_GIFT016 = -1;
    public static final int GL_XMAS_GIFT017 = -1;
    public static final int GL_XMAS_GIFT018 = -1;
    public static final int GL_XMAS_GIFT019 = -1;
    public static final int GL_XMAS_GIFT020 = -1;
    public static final int GL_XMAS_GIFT021 = -1;
    public static final int GL_XMAS_GIFT022 = -1;
    public static final int GL_XMAS_GIFT023 = -1;
    public static final int GL_XMAS_GIFT024 = -1;
    public static final int GL_XMAS_GIFT025 = -1;
    public static final int GL_XMAS_GIFT026 = -1;
    public static final int GL_XMAS_GIFT027 = -1;
    public static final int GL_XMAS_GIFT028 = -1;
    public static final int GL_XMAS_GIFT029 = -1;
    public static final int GL_XMAS_GIFT030 = -1;
    public static final int GL_XMAS_GIFT031 = -1;
    public static final int GL_XMAS_GIFT032 = -1;
    public static final int GL_XMAS_GIFT033 = -1;
    public static final int GL_XMAS_GIFT034 = -1;
    public static final int GL_XMAS_GIFT035 = -1;
    public static final int GL_XMAS_GIFT036 = -1;
    public static final int GL_XMAS_GIFT037 = -1;
    public static final int GL_XMAS_GIFT038 = -1;
    public static final int GL_XMAS_GIFT039 = -1;
    public static final int GL_XMAS_GIFT040 = -1;
    public static final int GL_XMAS_GIFT041 = -1;
    public static final int GL_XMAS_GIFT042 = -1;
    public static final int GL_XMAS_GIFT043 = -1;
    public static final int GL_XMAS_GIFT044 = -1;
    public static final int GL_XMAS_GIFT045 = -1;
    public static final int GL_XMAS_GIFT046 = -1;
    public static final int GL_XMAS_GIFT047 = -1;
    public static final int GL_XMAS_GIFT048 = -1;
    public static final int GL_XMAS_GIFT049 = -1;
    public static final int GL_XMAS_GIFT050 = -1;
    public static final int GL_XMAS_GIFT051 = -1;
    public static final int GL_XMAS_GIFT052 = -1;
    public static final int GL_XMAS_GIFT053 = -1;
    public static final int GL_XMAS_GIFT054 = -1;
    public static final int GL_XMAS_GIFT055 = -1;
    public static final int GL_XMAS_GIFT056 = -1;
    public static final int GL_XMAS_GIFT057 = -1;
    public static final int GL_XMAS_GIFT058 = -1;
    public static final int GL_XMAS_GIFT059 = -1;
    public static final int GL_XMAS_GIFT060 = -1;
    public static final int GL_XMAS_GIFT061 = -1;
    public static final int GL_XMAS_GIFT062 = -1;
    public static final int GL_XMAS_GIFT063 = -1;
    public static final int GL_XMAS_GIFT064 = -1;
    public static final int GL_XMAS_GIFT065 = -1;
    public static final int GL_XMAS_GIFT066 = -1;
    public static final int GL_XMAS_GIFT067 = -1;
    public static final int GL_XMAS_GIFT068 = -1;
    public static final int GL_XMAS_GIFT069 = -1;
    public static final int GL_XMAS_GIFT070 = -1;
    public static final int GL_XMAS_GIFT071 = -1;
    public static final int GL_XMAS_GIFT072 = -1;
    public static final int GL_XMAS_GIFT073 = -1;
    public static final int GL_XMAS_GIFT074 = -1;
    public static final int GL_XMAS_GIFT075 = -1;
    public static final int GL_XMAS_GIFT076 = -1;
    public static final int GL_XMAS_GIFT077 = -1;
    public static final int GL_XMAS_GIFT078 = -1;
    public static final int GL_XMAS_GIFT079 = -1;
    public static final int GL_XMAS_GIFT080 = -1;
    public static final int GL_XMAS_GIFT081 = -1;
    public static final int GL_XMAS_GIFT082 = -1;
    public static final int GL_XMAS_GIFT083 = -1;
    public static final int GL_XMAS_GIFT084 = -1;
    public static final int GL_XMAS_GIFT085 = -1;
    public static final int GL_XMAS_GIFT086 = -1;
    public static final int GL_XMAS_GIFT087 = -1;
    public static final int GL_XMAS_GIFT088 = -1;
    public static final int GL_XMAS_GIFT089 = -1;
    public static final int GL_XMAS_GIFT090 = -1;
    public static final int GL_XMAS_GIFT091 = -1;
    public static final int GL_XMAS_GIFT092 = -1;
    public static final int GL_XMAS_GIFT093 = -1;
    public static final int GL_XMAS_GIFT094 = -1;
    public static final int GL_XMAS_GIFT095 = -1;
    public static final int GL_XMAS_GIFT096 = -1;
    public static final int GL_XMAS_GIFT097 = -1;
    public static final int GL_XMAS_GIFT098 = -1;
    public static final int GL_XMAS_GIFT099 = -1;
    public static final int GL_XMAS_GIFT100 = -1;
    public static final int GL_XMAS_GIFT101 = -1;
    public static final int GL_XMAS_GIFT102 = -1;
    public static final int GL_XMAS_GIFT103 = -1;
    public static final int GL_XMAS_GIFT104 = -1;
    public static final int GL_XMAS_GIFT105 = -1;
    public static final int GL_XMAS_GIFT106 = -1;
    public static final int GL_XMAS_GIFT107 = -1;
    public static final int GL_XMAS_GIFT108 = -1;
    public static final int GL_XMAS_GIFT109 = -1;
    public static final int GL_XMAS_GIFT110 = -1;
    public static final int GL_XMAS_GIFT111 = -1;
    public static final int GL_XMAS_GIFT112 = -1;
    public static final int GL_XMAS_GIFT113 = -1;
    public static final int GL_XMAS_GIFT114 = -1;
    public static final int GL_XMAS_GIFT115 = -1;
    /**
     * This series has 82 constants, GL_LOVE_LIGHT_LEAK_00000 through GL_LOVE_LIGHT_LEAK_00081, and
     * all are -1. A zero-based index maps straight to the suffix, so the last valid index is 81,
     * not 82.
     */
    public static final int GL_LOVE_LIGHT_LEAK_00000 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00001 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00002 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00003 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00004 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00005 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00006 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00007 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00008 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00009 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00010 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00011 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00012 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00013 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00014 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00015 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00016 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00017 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00018 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00019 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00020 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00021 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00022 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00023 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00024 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00025 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00026 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00027 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00028 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00029 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00030 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00031 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00032 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00033 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00034 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00035 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00036 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00037 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00038 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00039 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00040 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00041 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00042 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00043 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00044 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00045 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00046 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00047 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00048 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00049 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00050 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00051 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00052 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00053 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00054 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00055 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00056 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00057 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00058 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00059 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00060 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00061 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00062 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00063 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00064 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00065 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00066 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00067 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00068 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00069 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00070 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00071 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00072 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00073 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00074 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00075 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00076 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00077 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00078 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00079 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00080 = -1;
    public static final int GL_LOVE_LIGHT_LEAK_00081 = -1;
    /**
     * Three constants with unpadded suffixes 1 to 3, all -1. They follow no padding scheme shared
     * with any other series, so a name-building routine written for the padded series would not
     * produce these names.
     */
    public static final int GL_SNOWFALL1 = -1;
    public static final int GL_SNOWFALL2 = -1;
    public static final int GL_SNOWFALL3 = -1;
    /**
     * This series has 100 constants, GL_VDAY_00000 through GL_VDAY_00099, and all are -1. Index i
     * maps to suffix i with five-digit padding: i = 7 gives GL_VDAY_00007.
     */
    public static final int GL_VDAY_00000 = -1;
    public static final int GL_VDAY_00001 = -1;
    public static final int GL_VDAY_00002 = -1;
    public static final int GL_VDAY_00003 = -1;
    public static final int GL_VDAY_00004 = -1;
    public static final int GL_VDAY_00005 = -1;
    public static final int GL_VDAY_00006 = -1;
    public static final int GL_VDAY_00007 = -1;
    public static final int GL_VDAY_00008 = -1;
    public static final int GL_VDAY_00009 = -1;
    public static final int GL_VDAY_00010 = -1;
    public static final int GL_VDAY_00011 = -1;
    public static final int GL_VDAY_00012 = -1;
    public static final int GL_VDAY_00013 = -1;
    public static final int GL_VDAY_00014 = -1;
    public static final int GL_VDAY_00015 = -1;
    public static final int GL_VDAY_00016 = -1;
    public static final int GL_VDAY_00017 = -1;
    public static final int GL_VDAY_00018 = -1;
    public static final int GL_VDAY_00019 = -1;
    public static final int GL_VDAY_00020 = -1;
    public static final int GL_VDAY_00021 = -1;
    public static final int GL_VDAY_00022 = -1;
    public static final int GL_VDAY_00023 = -1;
    public static final int GL_VDAY_00024 = -1;
    public static final int GL_VDAY_00025 = -1;
    public static final int GL_VDAY_00026 = -1;
    public static final int GL_VDAY_00027 = -1;
    public static final int GL_VDAY_00028 = -1;
    public static final int GL_VDAY_00029 = -1;
    public static final int GL_VDAY_00030 = -1;
    public static final int GL_VDAY_00031 = -1;
    public static final int GL_VDAY_00032 = -1;
    public static final int GL_VDAY_00033 = -1;
    public static final int GL_VDAY_00034 = -1;
    public static final int GL_VDAY_00035 = -1;
    public static final int GL_VDAY_00036 = -1;
    public static final int GL_VDAY_00037 = -1;
    public static final int GL_VDAY_00038 = -1;
    public static final int GL_VDAY_00039 = -1;
    public static final int GL_VDAY_00040 = -1;
    public static final int GL_VDAY_00041 = -1;
    public static final int GL_VDAY_00042 = -1;
    public static final int GL_VDAY_00043 = -1;
    public static final int GL_VDAY_00044 = -1;
    public static final int GL_VDAY_00045 = -1;
    public static final int GL_VDAY_00046 = -1;
    public static final int GL_VDAY_00047 = -1;
    public static final int GL_VDAY_00048 = -1;
    public static final int GL_VDAY_00049 = -1;
    public static final int GL_VDAY_00050 = -1;
    public static final int GL_VDAY_00051 = -1;
    public static final int GL_VDAY_00052 = -1;
    public static final int GL_VDAY_00053 = -1;
    public static final int GL_VDAY_00054 = -1;
    public static final int GL_VDAY_00055 = -1;
    public static final int GL_VDAY_00056 = -1;
    public static final int GL_VDAY_00057 = -1;
    public static final int GL_VDAY_00058 = -1;
    public static final int GL_VDAY_00059 = -1;
    public static final int GL_VDAY_00060 = -1;
    public static final int GL_VDAY_00061 = -1;
    public static final int GL_VDAY_00062 = -1;
    public static final int GL_VDAY_00063 = -1;
    public static final int GL_VDAY_00064 = -1;
    public static final int GL_VDAY_00065 = -1;
    public static final int GL_VDAY_00066 = -1;
    public static final int GL_VDAY_00067 = -1;
    public static final int GL_VDAY_00068 = -1;
    public static final int GL_VDAY_00069 = -1;
    public static final int GL_VDAY_00070 = -1;
    public static final int GL_VDAY_00071 = -1;
    public static final int GL_VDAY_00072 = -1;
    public static final int GL_VDAY_00073 = -1;
    public static final int GL_VDAY_00074 = -1;
    public static final int GL_VDAY_00075 = -1;
    public static final int GL_VDAY_00076 = -1;
    public static final int GL_VDAY_00077 = -1;
    public static final int GL_VDAY_00078 = -1;
    public static final int GL_VDAY_00079 = -1;
    public static final int GL_VDAY_00080 = -1;
    public static final int GL_VDAY_00081 = -1;
    public static final int GL_VDAY_00082 = -1;
    public static final int GL_VDAY_00083 = -1;
    public static final int GL_VDAY_00084 = -1;
    public static final int GL_VDAY_00085 = -1;
    public static final int GL_VDAY_00086 = -1;
    public static final int GL_VDAY_00087 = -1;
    public static final int GL_VDAY_00088 = -1;
    public static final int GL_VDAY_00089 = -1;
    public static final int GL_VDAY_00090 = -1;
    public static final int GL_VDAY_00091 = -1;
    public static final int GL_VDAY_00092 = -1;
    public static final int GL_VDAY_00093 = -1;
    public static final int GL_VDAY_00094 = -1;
    public static final int GL_VDAY_00095 = -1;
    public static final int GL_VDAY_00096 = -1;
    public static final int GL_VDAY_00097 = -1;
    public static final int GL_VDAY_00098 = -1;
    public static final int GL_VDAY_00099 = -1;
    /**
     * XMAS_WISH, BE_MINE, JINGLE_BELL_AUDIO and LOVE_YOU are all -1. LOVE_YOU is a different
     * constant from LOVEYOU_AUDIO in the audio block, but both hold -1, so their values compare
     * equal.
     */
    public static final int XMAS_WISH = -1;
    public static final int BE_MINE = -1;
    public static final int JINGLE_BELL_AUDIO = -1;
    public static final int LOVE_YOU = -1;
    /**
     * CHARLIE_CHAPLIN_FILTER_AUDIO reads an R.raw field. From this line to the end of the
     * interface, every constant is backed by a real R id.
     */
    public static final int CHARLIE_CHAPLIN_FILTER_AUDIO = R.raw.charlie_chaplin_filter;
    /**
     * METAL_CHAPLIN_OVERLAY1 and METAL_CHAPLIN_OVERLAY2 equal CHAPLIN1_OVERLAY and
     * CHAPLIN2_OVERLAY, since each pair reads the same R.drawable field. METAL_CHAPLIN_OVERLAY3
     * and METAL_CHAPLIN_NOISE have no alias.
     */
    public static final int METAL_CHAPLIN_OVERLAY1 = R.drawable.metal_chaplin_overlay1;
    public static final int METAL_CHAPLIN_OVERLAY2 = R.drawable.metal_chaplin_overlay2;
    public static final int METAL_CHAPLIN_OVERLAY3 = R.drawable.metal_chaplin_overlay3;
    public static final int METAL_CHAPLIN_NOISE = R.drawable.metal_chaplin_noise;
    /**
     * BLOCKBUSTER_OVERLAY reads a different R field from BLOCKBUSTER_TMAP in the first block, so
     * the two ids differ.
     */
    public static final int BLOCKBUSTER_OVERLAY = R.drawable.blockbuster_overlay;
    /**
     * The three METAL_8MM overlays read metal_8mm_overlay fields, which are not the
     * eightmm1_overlay and eightmm2_overlay fields behind EIGHTMM1_OVERLAY and EIGHTMM2_OVERLAY.
     * Unlike the Chaplin overlays, these handles are never equal to their similarly named
     * counterparts.
     */
    public static final int METAL_8MM_OVERLAY1 = R.drawable.metal_8mm_overlay1;
    public static final int METAL_8MM_OVERLAY2 = R.drawable.metal_8mm_overlay2;
    public static final int METAL_8MM_OVERLAY3 = R.drawable.metal_8mm_overlay3;
    /**
     * METAL_8MM_VIGNETTE is a separate R.drawable handle and shares its value with no other
     * constant here.
     */
    public static final int METAL_8MM_VIGNETTE = R.drawable.metal_8mm_vignette;
    /**
     * APPLAUSE_AUDIO has a real R.raw id, while CLAP_AUDIO in the audio block above is -1. Which
     * handle a caller picks decides whether any sound can be loaded.
     */
    public static final int APPLAUSE_AUDIO = R.raw.applause;
    /**
     * DAZZLE_HAUNTED_TRACK_AUDIO is an R.raw handle. The haunted drawables above are separate
     * R.drawable ids, so this handle is never equal to any of them.
     */
    public static final int DAZZLE_HAUNTED_TRACK_AUDIO = R.raw.dazzle_haunted_track;
    /**
     * EIGHT_MM_AUDIO reads R.raw.eight_mm. Like every R-backed line, it compiles only while that
     * raw file exists in the app module.
     */
    public static final int EIGHT_MM_AUDIO = R.raw.eight_mm;
}
