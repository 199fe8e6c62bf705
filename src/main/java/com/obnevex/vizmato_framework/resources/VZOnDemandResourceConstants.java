/*
 * Declares a flat set of String constants, each a bare file name with an extension: .mp3 for the
 * sound entries, .png for almost every image, and one .jpeg. There are no methods and no mutable
 * state. Other code reads a name by referencing its field, either qualified with the interface
 * name or unqualified from any class that implements the interface. Many entries form numbered
 * runs whose values differ only in a counter, so a run can be rebuilt by formatting an index
 * instead of naming every field. Every field is a compile-time constant, so its value is copied
 * into each referring class when that class compiles, and changing a value means rebuilding those
 * classes.
 */
package com.obnevex.vizmato_framework.resources;

/**
 * Interface fields are implicitly public, static and final, so every entry here is a constant that
 * cannot be reassigned. The interface declares no methods, so implementing it only brings these
 * names into scope.
 */
public interface VZOnDemandResourceConstants {

	//AUDIO
	String APPLAUSE_AUDIO = "applause.mp3";
	/**
	 * The audio group declared from APPLAUSE_AUDIO to CHARLIE_CHAPLIN_FILTER_AUDIO holds twenty
	 * values, each ending in .mp3. None of them includes a directory part, and neither do the
	 * image values further down.
	 */
	String BOING_AUDIO = "boing.mp3";
	String BOO_AUDIO = "boo.mp3";
	String CLAP_AUDIO = "clap.mp3";
	String EIGHT_MM_AUDIO = "eight_mm.mp3";
	String FAIL_AUDIO = "fail.mp3";
	String GIGGLE_AUDIO = "giggle.mp3";
	String HOHOHO_AUDIO = "hohoho.mp3";
	String JINGLE_BELL_AUDIO = "jingle_bell.mp3";
	/**
	 * The stem kiss.mp3 shares with KISS (kiss.png) in the image group is the same, and only the
	 * extension tells them apart. Any code that strips extensions before matching would map both
	 * entries to one key.
	 */
	String KISS_AUDIO = "kiss.mp3";
	String LAUGH_AUDIO = "laugh.mp3";
	String LOVE_AUDIO = "love.mp3";
	String LOVEYOU_AUDIO = "loveyou.mp3";
	String SCIFI_AUDIO = "scifi.mp3";
	String TWANG_AUDIO = "twang.mp3";
	String XMAS_AUDIO = "xmas.mp3";
	String DAZZLE_HAUNTED_TRACK_AUDIO = "dazzle_haunted_track.mp3";
	String HIP_HOP_AUDIO = "hip_hop.mp3";
	/**
	 * The field name and the file stem differ here: the value is creep_theme_music.mp3, so a text
	 * search for the field name will not find the file name.
	 */
	String CREEP_AUDIO = "creep_theme_music.mp3";
	String CHARLIE_CHAPLIN_FILTER_AUDIO = "charlie_chaplin_filter.mp3";

	//IMAGES
	String BLOCKBUSTER_OVERLAY = "blockbuster_overlay.png";
	/**
	 * The image entries begin here and all end in .png. Several stems come as sets that share a
	 * prefix, such as blockbuster_overlay with blockbuster_tmap, and scifi_overlay with
	 * scifi_tmap, scifi_wheel and scifi_hexagon.
	 */
	String BLOCKBUSTER_TMAP = "blockbuster_tmap.png";
	String EIGHTMM1_OVERLAY = "eightmm1_overlay.png";
	String EIGHTMM2_OVERLAY = "eightmm2_overlay.png";
	/**
	 * Here the prefix is eightmm, while EIGHT_MM_AUDIO uses eight_mm and the entries near the end
	 * use metal_8mm. These are distinct strings, so each must be spelled exactly as declared.
	 */
	String EIGHTMM_TMAP= "eightmm_tmap.png";
	String HAUNTED1_OVERLAY = "haunted1_overlay.png";
	String HAUNTED2_OVERLAY = "haunted2_overlay.png";
	String HAUNTED_TMAP = "haunted_tmap.png";
	String SCIFI_OVERLAY = "scifi_overlay.png";
	String SCIFI_TMAP= "scifi_tmap.png";
	String SCIFI_WHEEL = "scifi_wheel.png";
	String SCIFI_HEXAGON = "scifi_hexagon.png";
	/**
	 * From GHOST to XMAS_WISH, each value is a single image name with no numbered variants and no
	 * theme prefix.
	 */
	String GHOST= "ghost.png";
	String HORROR = "horror.png";
	String SHADOW = "shadow.png";
	String SMILEY = "smiley.png";
	String HEART = "heart.png";
	String KISS = "kiss.png";
	String SHAPES = "shapes.png";
	String POW = "pow.png";
	String BOOM = "boom.png";
	String FLARE = "flare.png";
	String LOVE_YOU = "love_you.png";
	String BE_MINE = "be_mine.png";
	String XMAS_WISH = "xmas_wish.png";
	/**
	 * This tmap value sits under the image heading rather than the texture-map heading. The
	 * headings are plain comments that the compiler ignores, so where an entry is placed changes
	 * nothing at run time.
	 */
	String NOIR_TMAP = "noir_tmap.png";
	/**
	 * A numbered run starts here and goes from 120 to 190 inclusive, which is 71 names. Every
	 * number in it has three digits, so the names need no padding, and text order matches numeric
	 * order. A name can be rebuilt as "christamas_anim_" + n + ".png"; for example, n = 135 gives
	 * christamas_anim_135.png, which equals CHRISTAMAS_ANIM_135.
	 */
	String CHRISTAMAS_ANIM_120 = "christamas_anim_120.png";
	String CHRISTAMAS_ANIM_121 = "christamas_anim_121.png";
	String CHRISTAMAS_ANIM_122 = "christamas_anim_122.png";
	String CHRISTAMAS_ANIM_123 = "christamas_anim_123.png";
	String CHRISTAMAS_ANIM_124 = "christamas_anim_124.png";
	String CHRISTAMAS_ANIM_125 = "christamas_anim_125.png";
	String CHRISTAMAS_ANIM_126 = "christamas_anim_126.png";
	String CHRISTAMAS_ANIM_127 = "christamas_anim_127.png";
	String CHRISTAMAS_ANIM_128 = "christamas_anim_128.png";
	String CHRISTAMAS_ANIM_129 = "christamas_anim_129.png";
	String CHRISTAMAS_ANIM_130 = "christamas_anim_130.png";
	String CHRISTAMAS_ANIM_131 = "christamas_anim_131.png";
	String CHRISTAMAS_ANIM_132 = "christamas_anim_132.png";
	String CHRISTAMAS_ANIM_133 = "christamas_anim_133.png";
	String CHRISTAMAS_ANIM_134 = "christamas_anim_134.png";
	String CHRISTAMAS_ANIM_135 = "christamas_anim_135.png";
	String CHRISTAMAS_ANIM_136 = "christamas_anim_136.png";
	String CHRISTAMAS_ANIM_137 = "christamas_anim_137.png";
	String CHRISTAMAS_ANIM_138 = "christamas_anim_138.png";
	String CHRISTAMAS_ANIM_139 = "christamas_anim_139.png";
	String CHRISTAMAS_ANIM_140 = "christamas_anim_140.png";
	String CHRISTAMAS_ANIM_141 = "christamas_anim_141.png";
	String CHRISTAMAS_ANIM_142 = "christamas_anim_142.png";
	String CHRISTAMAS_ANIM_143 = "christamas_anim_143.png";
	String CHRISTAMAS_ANIM_144 = "christamas_anim_144.png";
	String CHRISTAMAS_ANIM_145 = "christamas_anim_145.png";
	String CHRISTAMAS_ANIM_146 = "christamas_anim_146.png";
	String CHRISTAMAS_ANIM_147 = "christamas_anim_147.png";
	String CHRISTAMAS_ANIM_148 = "christamas_anim_148.png";
	String CHRISTAMAS_ANIM_149 = "christamas_anim_149.png";
	String CHRISTAMAS_ANIM_150 = "christamas_anim_150.png";
	String CHRISTAMAS_ANIM_151 = "christamas_anim_151.png";
	String CHRISTAMAS_ANIM_152 = "christamas_anim_152.png";
	String CHRISTAMAS_ANIM_153 = "christamas_anim_153.png";
	String CHRISTAMAS_ANIM_154 = "christamas_anim_154.png";
	String CHRISTAMAS_ANIM_155 = "christamas_anim_155.png";
	String CHRISTAMAS_ANIM_156 = "christamas_anim_156.png";
	String CHRISTAMAS_ANIM_157 = "christamas_anim_157.png";
	String CHRISTAMAS_ANIM_158 = "christamas_anim_158.png";
	String CHRISTAMAS_ANIM_159 = "christamas_anim_159.png";
	String CHRISTAMAS_ANIM_160 = "christamas_anim_160.png";
	String CHRISTAMAS_ANIM_161 = "christamas_anim_161.png";
	String CHRISTAMAS_ANIM_162 = "christamas_anim_162.png";
	String CHRISTAMAS_ANIM_163 = "christamas_anim_163.png";
	String CHRISTAMAS_ANIM_164 = "christamas_anim_164.png";
	String CHRISTAMAS_ANIM_165 = "christamas_anim_165.png";
	String CHRISTAMAS_ANIM_166 = "christamas_anim_166.png";
	String CHRISTAMAS_ANIM_167 = "christamas_anim_167.png";
	String CHRISTAMAS_ANIM_168 = "christamas_anim_168.png";
	String CHRISTAMAS_ANIM_169 = "christamas_anim_169.png";
	String CHRISTAMAS_ANIM_170 = "christamas_anim_170.png";
	String CHRISTAMAS_ANIM_171 = "christamas_anim_171.png";
	String CHRISTAMAS_ANIM_172 = "christamas_anim_172.png";
	String CHRISTAMAS_ANIM_173 = "christamas_anim_173.png";
	String CHRISTAMAS_ANIM_174 = "christamas_anim_174.png";
	String CHRISTAMAS_ANIM_175 = "christamas_anim_175.png";
	String CHRISTAMAS_ANIM_176 = "christamas_anim_176.png";
	String CHRISTAMAS_ANIM_177 = "christamas_anim_177.png";
	String CHRISTAMAS_ANIM_178 = "christamas_anim_178.png";
	String CHRISTAMAS_ANIM_179 = "christamas_anim_179.png";
	String CHRISTAMAS_ANIM_180 = "christamas_anim_180.png";
	String CHRISTAMAS_ANIM_181 = "christamas_anim_181.png";
	String CHRISTAMAS_ANIM_182 = "christamas_anim_182.png";
	String CHRISTAMAS_ANIM_183 = "christamas_anim_183.png";
	String CHRISTAMAS_ANIM_184 = "christamas_anim_184.png";
	String CHRISTAMAS_ANIM_185 = "christamas_anim_185.png";
	String CHRISTAMAS_ANIM_186 = "christamas_anim_186.png";
	String CHRISTAMAS_ANIM_187 = "christamas_anim_187.png";
	String CHRISTAMAS_ANIM_188 = "christamas_anim_188.png";
	String CHRISTAMAS_ANIM_189 = "christamas_anim_189.png";
	/**
	 * This is the last entry of the run. A loop that builds these names must stop at n = 190
	 * inclusive, because n = 191 produces a name that matches no field.
	 */
	String CHRISTAMAS_ANIM_190 = "christamas_anim_190.png";
	/**
	 * Three snowfall names are numbered 1 to 3 without padding, unlike the five-digit runs that
	 * follow.
	 */
	String GL_SNOWFALL1 = "gl_snowfall1.png";
	String GL_SNOWFALL2 = "gl_snowfall2.png";
	String GL_SNOWFALL3 = "gl_snowfall3.png";
	/**
	 * A run numbered 00000 to 00116 starts here, which is 117 names padded to five digits. The
	 * padding is part of each value: String.format("gl_vhearts_%05d.png", i) reproduces them, so i
	 * = 7 gives gl_vhearts_00007.png. Plain concatenation would instead give gl_vhearts_7.png,
	 * which matches no field. Because the width is fixed, text order equals numeric order, so
	 * gl_vhearts_00009 sorts before gl_vhearts_00010.
	 */
	String GL_VHEARTS_00000 = "gl_vhearts_00000.png";
	String GL_VHEARTS_00001 = "gl_vhearts_00001.png";
	String GL_VHEARTS_00002 = "gl_vhearts_00002.png";
	String GL_VHEARTS_00003 = "gl_vhearts_00003.png";
	String GL_VHEARTS_00004 = "gl_vhearts_00004.png";
	String GL_VHEARTS_00005 = "gl_vhearts_00005.png";
	String GL_VHEARTS_00006 = "gl_vhearts_00006.png";
	String GL_VHEARTS_00007 = "gl_vhearts_00007.png";
	String GL_VHEARTS_00008 = "gl_vhearts_00008.png";
	String GL_VHEARTS_00009 = "gl_vhearts_00009.png";
	String GL_VHEARTS_00010 = "gl_vhearts_00010.png";
	String GL_VHEARTS_00011 = "gl_vhearts_00011.png";
	String GL_VHEARTS_00012 = "gl_vhearts_00012.png";
	String GL_VHEARTS_00013 = "gl_vhearts_00013.png";
	String GL_VHEARTS_00014 = "gl_vhearts_00014.png";
	String GL_VHEARTS_00015 = "gl_vhearts_00015.png";
	String GL_VHEARTS_00016 = "gl_vhearts_00016.png";
	String GL_VHEARTS_00017 = "gl_vhearts_00017.png";
	String GL_VHEARTS_00018 = "gl_vhearts_00018.png";
	String GL_VHEARTS_00019 = "gl_vhearts_00019.png";
	String GL_VHEARTS_00020 = "gl_vhearts_00020.png";
	String GL_VHEARTS_00021 = "gl_vhearts_00021.png";
	String GL_VHEARTS_00022 = "gl_vhearts_00022.png";
	String GL_VHEARTS_00023 = "gl_vhearts_00023.png";
	String GL_VHEARTS_00024 = "gl_vhearts_00024.png";
	String GL_VHEARTS_00025 = "gl_vhearts_00025.png";
	String GL_VHEARTS_00026 = "gl_vhearts_00026.png";
	String GL_VHEARTS_00027 = "gl_vhearts_00027.png";
	String GL_VHEARTS_00028 = "gl_vhearts_00028.png";
	String GL_VHEARTS_00029 = "gl_vhearts_00029.png";
	String GL_VHEARTS_00030 = "gl_vhearts_00030.png";
	String GL_VHEARTS_00031 = "gl_vhearts_00031.png";
	String GL_VHEARTS_00032 = "gl_vhearts_00032.png";
	String GL_VHEARTS_00033 = "gl_vhearts_00033.png";
	String GL_VHEARTS_00034 = "gl_vhearts_00034.png";
	String GL_VHEARTS_00035 = "gl_vhearts_00035.png";
	String GL_VHEARTS_00036 = "gl_vhearts_00036.png";
	String GL_VHEARTS_00037 = "gl_vhearts_00037.png";
	String GL_VHEARTS_00038 = "gl_vhearts_00038.png";
	String GL_VHEARTS_00039 = "gl_vhearts_00039.png";
	String GL_VHEARTS_00040 = "gl_vhearts_00040.png";
	String GL_VHEARTS_00041 = "gl_vhearts_00041.png";
	String GL_VHEARTS_00042 = "gl_vhearts_00042.png";
	String GL_VHEARTS_00043 = "gl_vhearts_00043.png";
	String GL_VHEARTS_00044 = "gl_vhearts_00044.png";
	String GL_VHEARTS_00045 = "gl_vhearts_00045.png";
	String GL_VHEARTS_00046 = "gl_vhearts_00046.png";
	String GL_VHEARTS_00047 = "gl_vhearts_00047.png";
	String GL_VHEARTS_00048 = "gl_vhearts_00048.png";
	String GL_VHEARTS_00049 = "gl_vhearts_00049.png";
	String GL_VHEARTS_00050 = "gl_vhearts_00050.png";
	String GL_VHEARTS_00051 = "gl_vhearts_00051.png";
	String GL_VHEARTS_00052 = "gl_vhearts_00052.png";
	String GL_VHEARTS_00053 = "gl_vhearts_00053.png";
	String GL_VHEARTS_00054 = "gl_vhearts_00054.png";
	String GL_VHEARTS_00055 = "gl_vhearts_00055.png";
	String GL_VHEARTS_00056 = "gl_vhearts_00056.png";
	String GL_VHEARTS_00057 = "gl_vhearts_00057.png";
	String GL_VHEARTS_00058 = "gl_vhearts_00058.png";
	String GL_VHEARTS_00059 = "gl_vhearts_00059.png";
	String GL_VHEARTS_00060 = "gl_vhearts_00060.png";
	String GL_VHEARTS_00061 = "gl_vhearts_00061.png";
	String GL_VHEARTS_00062 = "gl_vhearts_00062.png";
	String GL_VHEARTS_00063 = "gl_vhearts_00063.png";
	String GL_VHEARTS_00064 = "gl_vhearts_00064.png";
	String GL_VHEARTS_00065 = "gl_vhearts_00065.png";
	String GL_VHEARTS_00066 = "gl_vhearts_00066.png";
	String GL_VHEARTS_00067 = "gl_vhearts_00067.png";
	String GL_VHEARTS_00068 = "gl_vhearts_00068.png";
	String GL_VHEARTS_00069 = "gl_vhearts_00069.png";
	String GL_VHEARTS_00070 = "gl_vhearts_00070.png";
	String GL_VHEARTS_00071 = "gl_vhearts_00071.png";
	String GL_VHEARTS_00072 = "gl_vhearts_00072.png";
	String GL_VHEARTS_00073 = "gl_vhearts_00073.png";
	String GL_VHEARTS_00074 = "gl_vhearts_00074.png";
	String GL_VHEARTS_00075 = "gl_vhearts_00075.png";
	String GL_VHEARTS_00076 = "gl_vhearts_00076.png";
	String GL_VHEARTS_00077 = "gl_vhearts_00077.png";
	String GL_VHEARTS_00078 = "gl_vhearts_00078.png";
	String GL_VHEARTS_00079 = "gl_vhearts_00079.png";
	String GL_VHEARTS_00080 = "gl_vhearts_00080.png";
	String GL_VHEARTS_00081 = "gl_vhearts_00081.png";
	String GL_VHEARTS_00082 = "gl_vhearts_00082.png";
	String GL_VHEARTS_00083 = "gl_vhearts_00083.png";
	String GL_VHEARTS_00084 = "gl_vhearts_00084.png";
	String GL_VHEARTS_00085 = "gl_vhearts_00085.png";
	String GL_VHEARTS_00086 = "gl_vhearts_00086.png";
	String GL_VHEARTS_00087 = "gl_vhearts_00087.png";
	String GL_VHEARTS_00088 = "gl_vhearts_00088.png";
	String GL_VHEARTS_00089 = "gl_vhearts_00089.png";
	String GL_VHEARTS_00090 = "gl_vhearts_00090.png";
	String GL_VHEARTS_00091 = "gl_vhearts_00091.png";
	String GL_VHEARTS_00092 = "gl_vhearts_00092.png";
	String GL_VHEARTS_00093 = "gl_vhearts_00093.png";
	String GL_VHEARTS_00094 = "gl_vhearts_00094.png";
	String GL_VHEARTS_00095 = "gl_vhearts_00095.png";
	String GL_VHEARTS_00096 = "gl_vhearts_00096.png";
	String GL_VHEARTS_00097 = "gl_vhearts_00097.png";
	String GL_VHEARTS_00098 = "gl_vhearts_00098.png";
	String GL_VHEARTS_00099 = "gl_vhearts_00099.png";
	String GL_VHEARTS_00100 = "gl_vhearts_00100.png";
	String GL_VHEARTS_00101 = "gl_vhearts_00101.png";
	String GL_VHEARTS_00102 = "gl_vhearts_00102.png";
	String GL_VHEARTS_00103 = "gl_vhearts_00103.png";
	String GL_VHEARTS_00104 = "gl_vhearts_00104.png";
	String GL_VHEARTS_00105 = "gl_vhearts_00105.png";
	String GL_VHEARTS_00106 = "gl_vhearts_00106.png";
	String GL_VHEARTS_00107 = "gl_vhearts_00107.png";
	String GL_VHEARTS_00108 = "gl_vhearts_00108.png";
	String GL_VHEARTS_00109 = "gl_vhearts_00109.png";
	String GL_VHEARTS_00110 = "gl_vhearts_00110.png";
	String GL_VHEARTS_00111 = "gl_vhearts_00111.png";
	String GL_VHEARTS_00112 = "gl_vhearts_00112.png";
	String GL_VHEARTS_00113 = "gl_vhearts_00113.png";
	String GL_VHEARTS_00114 = "gl_vhearts_00114.png";
	String GL_VHEARTS_00115 = "gl_vhearts_00115.png";
	/**
	 * This is the final entry of the run, at index 116, so the first name past the run would be
	 * gl_vhearts_00117.
	 */
	String GL_VHEARTS_00116 = "gl_vhearts_00116.png";
	/**
	 * This five-digit run goes from 00008 to 00099, which is 92 names. Its first eight names,
	 * 00000 to 00007, are declared further down under the texture-map heading. Together the fields
	 * cover 00000 to 00099, or 100 names, so code that walks the whole range must start at index 0
	 * and not at this field.
	 */
	String GL_VDAY_00008 = "gl_vday_00008.png";
	String GL_VDAY_00009 = "gl_vday_00009.png";
	String GL_VDAY_00010 = "gl_vday_00010.png";
	String GL_VDAY_00011 = "gl_vday_00011.png";
	String GL_VDAY_00012 = "gl_vday_00012.png";
	String GL_VDAY_00013 = "gl_vday_00013.png";
	String GL_VDAY_00014 = "gl_vday_00014.png";
	String GL_VDAY_00015 = "gl_vday_00015.png";
	String GL_VDAY_00016 = "gl_vday_00016.png";
	String GL_VDAY_00017 = "gl_vday_00017.png";
	String GL_VDAY_00018 = "gl_vday_00018.png";
	String GL_VDAY_00019 = "gl_vday_00019.png";
	String GL_VDAY_00020 = "gl_vday_00020.png";
	String GL_VDAY_00021 = "gl_vday_00021.png";
	String GL_VDAY_00022 = "gl_vday_00022.png";
	String GL_VDAY_00023 = "gl_vday_00023.png";
	String GL_VDAY_00024 = "gl_vday_00024.png";
	String GL_VDAY_00025 = "gl_vday_00025.png";
	String GL_VDAY_00026 = "gl_vday_00026.png";
	String GL_VDAY_00027 = "gl_vday_00027.png";
	String GL_VDAY_00028 = "gl_vday_00028.png";
	String GL_VDAY_00029 = "gl_vday_00029.png";
	String GL_VDAY_00030 = "gl_vday_00030.png";
	String GL_VDAY_00031 = "gl_vday_00031.png";
	String GL_VDAY_00032 = "gl_vday_00032.png";
	String GL_VDAY_00033 = "gl_vday_00033.png";
	String GL_VDAY_00034 = "gl_vday_00034.png";
	String GL_VDAY_00035 = "gl_vday_00035.png";
	String GL_VDAY_00036 = "gl_vday_00036.png";
	String GL_VDAY_00037 = "gl_vday_00037.png";
	String GL_VDAY_00038 = "gl_vday_00038.png";
	String GL_VDAY_00039 = "gl_vday_00039.png";
	String GL_VDAY_00040 = "gl_vday_00040.png";
	String GL_VDAY_00041 = "gl_vday_00041.png";
	String GL_VDAY_00042 = "gl_vday_00042.png";
	String GL_VDAY_00043 = "gl_vday_00043.png";
	String GL_VDAY_00044 = "gl_vday_00044.png";
	String GL_VDAY_00045 = "gl_vday_00045.png";
	String GL_VDAY_00046 = "gl_vday_00046.png";
	String GL_VDAY_00047 = "gl_vday_00047.png";
	String GL_VDAY_00048 = "gl_vday_00048.png";
	String GL_VDAY_00049 = "gl_vday_00049.png";
	String GL_VDAY_00050 = "gl_vday_00050.png";
	String GL_VDAY_00051 = "gl_vday_00051.png";
	String GL_VDAY_00052 = "gl_vday_00052.png";
	String GL_VDAY_00053 = "gl_vday_00053.png";
	String GL_VDAY_00054 = "gl_vday_00054.png";
	String GL_VDAY_00055 = "gl_vday_00055.png";
	String GL_VDAY_00056 = "gl_vday_00056.png";
	String GL_VDAY_00057 = "gl_vday_00057.png";
	String GL_VDAY_00058 = "gl_vday_00058.png";
	String GL_VDAY_00059 = "gl_vday_00059.png";
	String GL_VDAY_00060 = "gl_vday_00060.png";
	String GL_VDAY_00061 = "gl_vday_00061.png";
	String GL_VDAY_00062 = "gl_vday_00062.png";
	String GL_VDAY_00063 = "gl_vday_00063.png";
	String GL_VDAY_00064 = "gl_vday_00064.png";
	String GL_VDAY_00065 = "gl_vday_00065.png";
	String GL_VDAY_00066 = "gl_vday_00066.png";
	String GL_VDAY_00067 = "gl_vday_00067.png";
	String GL_VDAY_00068 = "gl_vday_00068.png";
	String GL_VDAY_00069 = "gl_vday_00069.png";
	String GL_VDAY_00070 = "gl_vday_00070.png";
	String GL_VDAY_00071 = "gl_vday_00071.png";
	String GL_VDAY_00072 = "gl_vday_00072.png";
	String GL_VDAY_00073 = "gl_vday_00073.png";
	String GL_VDAY_00074 = "gl_vday_00074.png";
	String GL_VDAY_00075 = "gl_vday_00075.png";
	String GL_VDAY_00076 = "gl_vday_00076.png";
	String GL_VDAY_00077 = "gl_vday_00077.png";
	String GL_VDAY_00078 = "gl_vday_00078.png";
	String GL_VDAY_00079 = "gl_vday_00079.png";
	String GL_VDAY_00080 = "gl_vday_00080.png";
	String GL_VDAY_00081 = "gl_vday_00081.png";
	String GL_VDAY_00082 = "gl_vday_00082.png";
	String GL_VDAY_00083 = "gl_vday_00083.png";
	String GL_VDAY_00084 = "gl_vday_00084.png";
	String GL_VDAY_00085 = "gl_vday_00085.png";
	String GL_VDAY_00086 = "gl_vday_00086.png";
	String GL_VDAY_00087 = "gl_vday_00087.png";
	String GL_VDAY_00088 = "gl_vday_00088.png";
	String GL_VDAY_00089 = "gl_vday_00089.png";
	String GL_VDAY_00090 = "gl_vday_00090.png";
	String GL_VDAY_00091 = "gl_vday_00091.png";
	String GL_VDAY_00092 = "gl_vday_00092.png";
	String GL_VDAY_00093 = "gl_vday_00093.png";
	String GL_VDAY_00094 = "gl_vday_00094.png";
	String GL_VDAY_00095 = "gl_vday_00095.png";
	String GL_VDAY_00096 = "gl_vday_00096.png";
	String GL_VDAY_00097 = "gl_vday_00097.png";
	String GL_VDAY_00098 = "gl_vday_00098.png";
	/**
	 * Index 99 is the highest in the run. The five-digit width still applies, so the value is
	 * gl_vday_00099 and not gl_vday_99.
	 */
	String GL_VDAY_00099 = "gl_vday_00099.png";
	/**
	 * A run from 010 to 115 starts here, which is 106 names. The numbers are padded to three
	 * digits and follow the stem with no underscore, so the format is "gl_xmas_gift%03d.png"; for
	 * example, i = 10 gives gl_xmas_gift010.png. The run starts at 010, so no fields exist for 000
	 * to 009, and a loop starting at 0 would produce ten unmatched names.
	 */
	String GL_XMAS_GIFT010 = "gl_xmas_gift010.png";
	String GL_XMAS_GIFT011 = "gl_xmas_gift011.png";
	String GL_XMAS_GIFT012 = "gl_xmas_gift012.png";
	String GL_XMAS_GIFT013 = "gl_xmas_gift013.png";
	String GL_XMAS_GIFT014 = "gl_xmas_gift014.png";
	String GL_XMAS_GIFT015 = "gl_xmas_gift015.png";
	String GL_XMAS_GIFT016 = "gl_xmas_gift016.png";
	String GL_XMAS_GIFT017 = "gl_xmas_gift017.png";
	String GL_XMAS_GIFT018 = "gl_xmas_gift018.png";
	String GL_XMAS_GIFT019 = "gl_xmas_gift019.png";
	String GL_XMAS_GIFT020 = "gl_xmas_gift020.png";
	String GL_XMAS_GIFT021 = "gl_xmas_gift021.png";
	String GL_XMAS_GIFT022 = "gl_xmas_gift022.png";
	String GL_XMAS_GIFT023 = "gl_xmas_gift023.png";
	String GL_XMAS_GIFT024 = "gl_xmas_gift024.png";
	String GL_XMAS_GIFT025 = "gl_xmas_gift025.png";
	String GL_XMAS_GIFT026 = "gl_xmas_gift026.png";
	String GL_XMAS_GIFT027 = "gl_xmas_gift027.png";
	String GL_XMAS_GIFT028 = "gl_xmas_gift028.png";
	String GL_XMAS_GIFT029 = "gl_xmas_gift029.png";
	String GL_XMAS_GIFT030 = "gl_xmas_gift030.png";
	String GL_XMAS_GIFT031 = "gl_xmas_gift031.png";
	String GL_XMAS_GIFT032 = "gl_xmas_gift032.png";
	String GL_XMAS_GIFT033 = "gl_xmas_gift033.png";
	String GL_XMAS_GIFT034 = "gl_xmas_gift034.png";
	String GL_XMAS_GIFT035 = "gl_xmas_gift035.png";
	String GL_XMAS_GIFT036 = "gl_xmas_gift036.png";
	String GL_XMAS_GIFT037 = "gl_xmas_gift037.png";
	String GL_XMAS_GIFT038 = "gl_xmas_gift038.png";
	String GL_XMAS_GIFT039 = "gl_xmas_gift039.png";
	String GL_XMAS_GIFT040 = "gl_xmas_gift040.png";
	String GL_XMAS_GIFT041 = "gl_xmas_gift041.png";
	String GL_XMAS_GIFT042 = "gl_xmas_gift042.png";
	String GL_XMAS_GIFT043 = "gl_xmas_gift043.png";
	String GL_XMAS_GIFT044 = "gl_xmas_gift044.png";
	String GL_XMAS_GIFT045 = "gl_xmas_gift045.png";
	String GL_XMAS_GIFT046 = "gl_xmas_gift046.png";
	String GL_XMAS_GIFT047 = "gl_xmas_gift047.png";
	String GL_XMAS_GIFT048 = "gl_xmas_gift048.png";
	String GL_XMAS_GIFT049 = "gl_xmas_gift049.png";
	String GL_XMAS_GIFT050 = "gl_xmas_gift050.png";
	String GL_XMAS_GIFT051 = "gl_xmas_gift051.png";
	String GL_XMAS_GIFT052 = "gl_xmas_gift052.png";
	String GL_XMAS_GIFT053 = "gl_xmas_gift053.png";
	String GL_XMAS_GIFT054 = "gl_xmas_gift054.png";
	String GL_XMAS_GIFT055 = "gl_xmas_gift055.png";
	String GL_XMAS_GIFT056 = "gl_xmas_gift056.png";
	String GL_XMAS_GIFT057 = "gl_xmas_gift057.png";
	String GL_XMAS_GIFT058 = "gl_xmas_gift058.png";
	String GL_XMAS_GIFT059 = "gl_xmas_gift059.png";
	String GL_XMAS_GIFT060 = "gl_xmas_gift060.png";
	String GL_XMAS_GIFT061 = "gl_xmas_gift061.png";
	String GL_XMAS_GIFT062 = "gl_xmas_gift062.png";
	String GL_XMAS_GIFT063 = "gl_xmas_gift063.png";
	String GL_XMAS_GIFT064 = "gl_xmas_gift064.png";
	String GL_XMAS_GIFT065 = "gl_xmas_gift065.png";
	String GL_XMAS_GIFT066 = "gl_xmas_gift066.png";
	String GL_XMAS_GIFT067 = "gl_xmas_gift067.png";
	String GL_XMAS_GIFT068 = "gl_xmas_gift068.png";
	String GL_XMAS_GIFT069 = "gl_xmas_gift069.png";
	String GL_XMAS_GIFT070 = "gl_xmas_gift070.png";
	String GL_XMAS_GIFT071 = "gl_xmas_gift071.png";
	String GL_XMAS_GIFT072 = "gl_xmas_gift072.png";
	String GL_XMAS_GIFT073 = "gl_xmas_gift073.png";
	String GL_XMAS_GIFT074 = "gl_xmas_gift074.png";
	String GL_XMAS_GIFT075 = "gl_xmas_gift075.png";
	String GL_XMAS_GIFT076 = "gl_xmas_gift076.png";
	String GL_XMAS_GIFT077 = "gl_xmas_gift077.png";
	String GL_XMAS_GIFT078 = "gl_xmas_gift078.png";
	String GL_XMAS_GIFT079 = "gl_xmas_gift079.png";
	String GL_XMAS_GIFT080 = "gl_xmas_gift080.png";
	String GL_XMAS_GIFT081 = "gl_xmas_gift081.png";
	String GL_XMAS_GIFT082 = "gl_xmas_gift082.png";
	String GL_XMAS_GIFT083 = "gl_xmas_gift083.png";
	String GL_XMAS_GIFT084 = "gl_xmas_gift084.png";
	String GL_XMAS_GIFT085 = "gl_xmas_gift085.png";
	String GL_XMAS_GIFT086 = "gl_xmas_gift086.png";
	String GL_XMAS_GIFT087 = "gl_xmas_gift087.png";
	String GL_XMAS_GIFT088 = "gl_xmas_gift088.png";
	String GL_XMAS_GIFT089 = "gl_xmas_gift089.png";
	String GL_XMAS_GIFT090 = "gl_xmas_gift090.png";
	String GL_XMAS_GIFT091 = "gl_xmas_gift091.png";
	String GL_XMAS_GIFT092 = "gl_xmas_gift092.png";
	String GL_XMAS_GIFT093 = "gl_xmas_gift093.png";
	String GL_XMAS_GIFT094 = "gl_xmas_gift094.png";
	String GL_XMAS_GIFT095 = "gl_xmas_gift095.png";
	String GL_XMAS_GIFT096 = "gl_xmas_gift096.png";
	String GL_XMAS_GIFT097 = "gl_xmas_gift097.png";
	String GL_XMAS_GIFT098 = "gl_xmas_gift098.png";
	String GL_XMAS_GIFT099 = "gl_xmas_gift099.png";
	String GL_XMAS_GIFT100 = "gl_xmas_gift100.png";
	String GL_XMAS_GIFT101 = "gl_xmas_gift101.png";
	String GL_XMAS_GIFT102 = "gl_xmas_gift102.png";
	String GL_XMAS_GIFT103 = "gl_xmas_gift103.png";
	String GL_XMAS_GIFT104 = "gl_xmas_gift104.png";
	String GL_XMAS_GIFT105 = "gl_xmas_gift105.png";
	String GL_XMAS_GIFT106 = "gl_xmas_gift106.png";
	String GL_XMAS_GIFT107 = "gl_xmas_gift107.png";
	String GL_XMAS_GIFT108 = "gl_xmas_gift108.png";
	String GL_XMAS_GIFT109 = "gl_xmas_gift109.png";
	String GL_XMAS_GIFT110 = "gl_xmas_gift110.png";
	String GL_XMAS_GIFT111 = "gl_xmas_gift111.png";
	String GL_XMAS_GIFT112 = "gl_xmas_gift112.png";
	String GL_XMAS_GIFT113 = "gl_xmas_gift113.png";
	String GL_XMAS_GIFT114 = "gl_xmas_gift114.png";
	/**
	 * This is the last entry of the run, at index 115.
	 */
	String GL_XMAS_GIFT115 = "gl_xmas_gift115.png";

	//TEXTURE MAPS

	String FUNNYTALKS_TMAP = "funnytalks_tmap.png";
	/**
	 * Under the texture-map heading, this value puts tmap first (tmap_70s.png), whereas most other
	 * entries end their stem in _tmap.
	 */
	String TMAP_70S = "tmap_70s.png";
	String NOSTALGIA_TMAP = "nostalgia_tmap.png";
	/**
	 * This overlay value sits under the texture-map heading. As with NOIR_TMAP above, the
	 * placement only matters to readers.
	 */
	String NOSTALGIA_OVERLAY = "nostalgia_overlay.png";
	String HIPHOP_TMAP = "hiphop_tmap.png";

	/**
	 * The cine and epic stems each have a tmap value and an overlay value, declared next to each
	 * other.
	 */
	String CINE_TMAP = "cine_tmap.png";
	String EPIC_TMAP = "epic_tmap.png";
	String CINE_OVERLAY = "cine_overlay.png";
	String EPIC_OVERLAY = "epic_overlay.png";

	/**
	 * This value has no numeric suffix and is separate from the numbered light-leak run that
	 * follows.
	 */
	String LEAK_ADD_BLEND = "leak_add_blend.png";
	/**
	 * A run from 00000 to 00081 starts here, which is 82 names padded to five digits like
	 * gl_vhearts. The format "gl_love_light_leak_%05d.png" with i = 42 gives
	 * gl_love_light_leak_00042.png.
	 */
	String GL_LOVE_LIGHT_LEAK_00000 = "gl_love_light_leak_00000.png";
	String GL_LOVE_LIGHT_LEAK_00001 = "gl_love_light_leak_00001.png";
	String GL_LOVE_LIGHT_LEAK_00002 = "gl_love_light_leak_00002.png";
	String GL_LOVE_LIGHT_LEAK_00003 = "gl_love_light_leak_00003.png";
	String GL_LOVE_LIGHT_LEAK_00004 = "gl_love_light_leak_00004.png";
	String GL_LOVE_LIGHT_LEAK_00005 = "gl_love_light_leak_00005.png";
	String GL_LOVE_LIGHT_LEAK_00006 = "gl_love_light_leak_00006.png";
	String GL_LOVE_LIGHT_LEAK_00007 = "gl_love_light_leak_00007.png";
	String GL_LOVE_LIGHT_LEAK_00008 = "gl_love_light_leak_00008.png";
	String GL_LOVE_LIGHT_LEAK_00009 = "gl_love_light_leak_00009.png";
	String GL_LOVE_LIGHT_LEAK_00010 = "gl_love_light_leak_00010.png";
	String GL_LOVE_LIGHT_LEAK_00011 = "gl_love_light_leak_00011.png";
	String GL_LOVE_LIGHT_LEAK_00012 = "gl_love_light_leak_00012.png";
	String GL_LOVE_LIGHT_LEAK_00013 = "gl_love_light_leak_00013.png";
	String GL_LOVE_LIGHT_LEAK_00014 = "gl_love_light_leak_00014.png";
	String GL_LOVE_LIGHT_LEAK_00015 = "gl_love_light_leak_00015.png";
	String GL_LOVE_LIGHT_LEAK_00016 = "gl_love_light_leak_00016.png";
	String GL_LOVE_LIGHT_LEAK_00017 = "gl_love_light_leak_00017.png";
	String GL_LOVE_LIGHT_LEAK_00018 = "gl_love_light_leak_00018.png";
	String GL_LOVE_LIGHT_LEAK_00019 = "gl_love_light_leak_00019.png";
	String GL_LOVE_LIGHT_LEAK_00020 = "gl_love_light_leak_00020.png";
	String GL_LOVE_LIGHT_LEAK_00021 = "gl_love_light_leak_00021.png";
	String GL_LOVE_LIGHT_LEAK_00022 = "gl_love_light_leak_00022.png";
	String GL_LOVE_LIGHT_LEAK_00023 = "gl_love_light_leak_00023.png";
	String GL_LOVE_LIGHT_LEAK_00024 = "gl_love_light_leak_00024.png";
	String GL_LOVE_LIGHT_LEAK_00025 = "gl_love_light_leak_00025.png";
	String GL_LOVE_LIGHT_LEAK_00026 = "gl_love_light_leak_00026.png";
	String GL_LOVE_LIGHT_LEAK_00027 = "gl_love_light_leak_00027.png";
	String GL_LOVE_LIGHT_LEAK_00028 = "gl_love_light_leak_00028.png";
	String GL_LOVE_LIGHT_LEAK_00029 = "gl_love_light_leak_00029.png";
	String GL_LOVE_LIGHT_LEAK_00030 = "gl_love_light_leak_00030.png";
	String GL_LOVE_LIGHT_LEAK_00031 = "gl_love_light_leak_00031.png";
	String GL_LOVE_LIGHT_LEAK_00032 = "gl_love_light_leak_00032.png";
	String GL_LOVE_LIGHT_LEAK_00033 = "gl_love_light_leak_00033.png";
	String GL_LOVE_LIGHT_LEAK_00034 = "gl_love_light_leak_00034.png";
	String GL_LOVE_LIGHT_LEAK_00035 = "gl_love_light_leak_00035.png";
	String GL_LOVE_LIGHT_LEAK_00036 = "gl_love_light_leak_00036.png";
	String GL_LOVE_LIGHT_LEAK_00037 = "gl_love_light_leak_00037.png";
	String GL_LOVE_LIGHT_LEAK_00038 = "gl_love_light_leak_00038.png";
	String GL_LOVE_LIGHT_LEAK_00039 = "gl_love_light_leak_00039.png";
	String GL_LOVE_LIGHT_LEAK_00040 = "gl_love_light_leak_00040.png";
	String GL_LOVE_LIGHT_LEAK_00041 = "gl_love_light_leak_00041.png";
	String GL_LOVE_LIGHT_LEAK_00042 = "gl_love_light_leak_00042.png";
	String GL_LOVE_LIGHT_LEAK_00043 = "gl_love_light_leak_00043.png";
	String GL_LOVE_LIGHT_LEAK_00044 = "gl_love_light_leak_00044.png";
	String GL_LOVE_LIGHT_LEAK_00045 = "gl_love_light_leak_00045.png";
	String GL_LOVE_LIGHT_LEAK_00046 = "gl_love_light_leak_00046.png";
	String GL_LOVE_LIGHT_LEAK_00047 = "gl_love_light_leak_00047.png";
	String GL_LOVE_LIGHT_LEAK_00048 = "gl_love_light_leak_00048.png";
	String GL_LOVE_LIGHT_LEAK_00049 = "gl_love_light_leak_00049.png";
	String GL_LOVE_LIGHT_LEAK_00050 = "gl_love_light_leak_00050.png";
	String GL_LOVE_LIGHT_LEAK_00051 = "gl_love_light_leak_00051.png";
	String GL_LOVE_LIGHT_LEAK_00052 = "gl_love_light_leak_00052.png";
	String GL_LOVE_LIGHT_LEAK_00053 = "gl_love_light_leak_00053.png";
	String GL_LOVE_LIGHT_LEAK_00054 = "gl_love_light_leak_00054.png";
	String GL_LOVE_LIGHT_LEAK_00055 = "gl_love_light_leak_00055.png";
	String GL_LOVE_LIGHT_LEAK_00056 = "gl_love_light_leak_00056.png";
	String GL_LOVE_LIGHT_LEAK_00057 = "gl_love_light_leak_00057.png";
	String GL_LOVE_LIGHT_LEAK_00058 = "gl_love_light_leak_00058.png";
	String GL_LOVE_LIGHT_LEAK_00059 = "gl_love_light_leak_00059.png";
	String GL_LOVE_LIGHT_LEAK_00060 = "gl_love_light_leak_00060.png";
	String GL_LOVE_LIGHT_LEAK_00061 = "gl_love_light_leak_00061.png";
	String GL_LOVE_LIGHT_LEAK_00062 = "gl_love_light_leak_00062.png";
	String GL_LOVE_LIGHT_LEAK_00063 = "gl_love_light_leak_00063.png";
	String GL_LOVE_LIGHT_LEAK_00064 = "gl_love_light_leak_00064.png";
	String GL_LOVE_LIGHT_LEAK_00065 = "gl_love_light_leak_00065.png";
	String GL_LOVE_LIGHT_LEAK_00066 = "gl_love_light_leak_00066.png";
	String GL_LOVE_LIGHT_LEAK_00067 = "gl_love_light_leak_00067.png";
	String GL_LOVE_LIGHT_LEAK_00068 = "gl_love_light_leak_00068.png";
	String GL_LOVE_LIGHT_LEAK_00069 = "gl_love_light_leak_00069.png";
	String GL_LOVE_LIGHT_LEAK_00070 = "gl_love_light_leak_00070.png";
	String GL_LOVE_LIGHT_LEAK_00071 = "gl_love_light_leak_00071.png";
	String GL_LOVE_LIGHT_LEAK_00072 = "gl_love_light_leak_00072.png";
	String GL_LOVE_LIGHT_LEAK_00073 = "gl_love_light_leak_00073.png";
	String GL_LOVE_LIGHT_LEAK_00074 = "gl_love_light_leak_00074.png";
	String GL_LOVE_LIGHT_LEAK_00075 = "gl_love_light_leak_00075.png";
	String GL_LOVE_LIGHT_LEAK_00076 = "gl_love_light_leak_00076.png";
	String GL_LOVE_LIGHT_LEAK_00077 = "gl_love_light_leak_00077.png";
	String GL_LOVE_LIGHT_LEAK_00078 = "gl_love_light_leak_00078.png";
	String GL_LOVE_LIGHT_LEAK_00079 = "gl_love_light_leak_00079.png";
	String GL_LOVE_LIGHT_LEAK_00080 = "gl_love_light_leak_00080.png";
	/**
	 * This is the last entry of the run, at index 81, so a loop over the run must stop at 81
	 * inclusive.
	 */
	String GL_LOVE_LIGHT_LEAK_00081 = "gl_love_light_leak_00081.png";
	/**
	 * This is a single tmap value for the gl_christmas stem, unrelated to the gl_xmas_gift run
	 * despite the similar theme prefix.
	 */
	String GL_CHRISTMAS_TMAP = "gl_christmas_tmap.png";
	/**
	 * The first eight gl_vday names, 00000 to 00007, are declared here rather than with 00008 to
	 * 00099 above. They are ordinary constants, so the split does not affect their values, only
	 * where a reader finds them.
	 */
	String GL_VDAY_00000 = "gl_vday_00000.png";
	String GL_VDAY_00001 = "gl_vday_00001.png";
	String GL_VDAY_00002 = "gl_vday_00002.png";
	String GL_VDAY_00003 = "gl_vday_00003.png";
	String GL_VDAY_00004 = "gl_vday_00004.png";
	String GL_VDAY_00005 = "gl_vday_00005.png";
	String GL_VDAY_00006 = "gl_vday_00006.png";
	String GL_VDAY_00007 = "gl_vday_00007.png";
	/**
	 * This is a single tmap value. Its gl_lovestruck stem shares no prefix with the
	 * gl_love_light_leak run above.
	 */
	String GL_LOVESTRUCK_TMAP = "gl_lovestruck_tmap.png";
	String OLDSCHOOL_TMAP = "oldschool_tmap.png";
	/**
	 * The sepia stem has a tmap and an overlay pair, laid out the same way as cine and epic.
	 */
	String SEPIA_TMAP = "sepia_tmap.png";
	String SEPIA_OVERLAY = "sepia_overlay.png";
	/**
	 * The metal_chaplin entries are one tmap, three overlays numbered 1 to 3 with no padding, and
	 * a noise image declared after two further fields.
	 */
	String METAL_CHAPLIN_TMAP = "metal_chaplin_tmap.png";
	String METAL_CHAPLIN_OVERLAY1 = "metal_chaplin_overlay1.png";
	String METAL_CHAPLIN_OVERLAY2 = "metal_chaplin_overlay2.png";
	String METAL_CHAPLIN_OVERLAY3 = "metal_chaplin_overlay3.png";
	/**
	 * CHAPLIN1_OVERLAY holds the same text as METAL_CHAPLIN_OVERLAY1. Both are compile-time
	 * constants, so they resolve to the same interned String, and both == and equals return true
	 * between them. Editing only one of the pair would make the two names refer to different
	 * files.
	 */
	String CHAPLIN1_OVERLAY = "metal_chaplin_overlay1.png";
	/**
	 * This field has the same relation to METAL_CHAPLIN_OVERLAY2. No field of this shorter form
	 * exists for METAL_CHAPLIN_OVERLAY3.
	 */
	String CHAPLIN2_OVERLAY = "metal_chaplin_overlay2.png";
	/**
	 * This is the only .jpeg value in the interface; every other image value ends in .png. Code
	 * that assumes .png when building or matching these names would miss this one.
	 */
	String METAL_CHAPLIN_NOISE = "metal_chaplin_noise.jpeg";
	/**
	 * The metal_8mm stem has three overlays numbered 1 to 3 without padding, followed by a single
	 * vignette value.
	 */
	String METAL_8MM_OVERLAY1 = "metal_8mm_overlay1.png";
	String METAL_8MM_OVERLAY2 = "metal_8mm_overlay2.png";
	String METAL_8MM_OVERLAY3 = "metal_8mm_overlay3.png";
	String METAL_8MM_VIGNETTE = "metal_8mm_vignette.png";
	/**
	 * This is the last constant. Its stem gl_hip_hop_shapes differs from both SHAPES (shapes.png)
	 * and HIPHOP_TMAP (hiphop_tmap.png), so each names a distinct file.
	 */
	String GL_HIP_HOP_SHAPES = "gl_hip_hop_shapes.png";
}
