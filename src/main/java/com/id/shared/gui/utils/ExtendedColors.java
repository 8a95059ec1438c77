/*
 * Names a large set of fixed RGB colors as enum constants, each holding three 0–255 components
 * that its constructor stores and its getters return. getColor turns those components into a
 * java.awt.Color on first request and keeps that object on the constant for later calls, so no
 * Color is built until a caller asks for one. The static getHTMLColorString works on any Color,
 * not only these constants, and formats its red, green and blue into a "#rrggbb" string while
 * dropping alpha. A typical path is a constant's getColor result passed straight into
 * getHTMLColorString.
 */
package com.id.shared.gui.utils;

import java.awt.Color;

/**
 * Constants are ordinary enum values, so several names can carry identical components (BLUE and
 * BLUE1 are both 0,0,255) and still be distinct constants: == and the enum's equals tell them
 * apart, while their getColor results compare equal under Color.equals. Declaration order fixes
 * ordinal(), the order of values() and compareTo, so inserting or moving a constant changes all
 * three for any code that relies on them.
 */
public enum ExtendedColors {

    /**
     * BLACK is declared first, so it has ordinal 0 and is the first element of values(); GRAY0 and
     * GREY0 further down hold the same 0,0,0 components.
     */
    BLACK( 0, 0, 0 ),

    ALICE_BLUE( 240, 248, 255 ),

    BLUE_VIOLET( 138, 43, 226 ),

    CADET_BLUE( 95, 158, 160 ),

    /**
     * In the numbered families the suffix-1 variant has its largest component at 255, and variants
     * 2, 3 and 4 scale it to roughly 238/255, 205/255 and 139/255. For example, CADET_BLUE1 green
     * 245 becomes 229, 197 and 134 (245 × 238 / 255 ≈ 228.7). The unnumbered base name need not
     * match variant 1, as CADET_BLUE shows.
     */
    CADET_BLUE1( 152, 245, 255 ),

    CADET_BLUE2( 142, 229, 238 ),

    CADET_BLUE3( 122, 197, 205 ),

    CADET_BLUE4( 83, 134, 139 ),

    CORNFLOWER_BLUE( 100, 149, 237 ),

    DARK_SLATE_BLUE( 72, 61, 139 ),

    DARK_TURQUOISE( 0, 206, 209 ),

    DEEP_SKY_BLUE( 0, 191, 255 ),

    DEEP_SKY_BLUE1( 0, 191, 255 ),

    DEEP_SKY_BLUE2( 0, 178, 238 ),

    DEEP_SKY_BLUE3( 0, 154, 205 ),

    DEEP_SKY_BLUE4( 0, 104, 139 ),

    DODGER_BLUE( 30, 144, 255 ),

    DODGER_BLUE1( 30, 144, 255 ),

    DODGER_BLUE2( 28, 134, 238 ),

    DODGER_BLUE3( 24, 116, 205 ),

    DODGER_BLUE4( 16, 78, 139 ),

    LIGHT_BLUE( 173, 216, 230 ),

    LIGHT_BLUE1( 191, 239, 255 ),

    LIGHT_BLUE2( 178, 223, 238 ),

    LIGHT_BLUE3( 154, 192, 205 ),

    LIGHT_BLUE4( 104, 131, 139 ),

    LIGHT_CYAN( 224, 255, 255 ),

    LIGHT_CYAN1( 224, 255, 255 ),

    LIGHT_CYAN2( 209, 238, 238 ),

    LIGHT_CYAN3( 180, 205, 205 ),

    LIGHT_CYAN4( 122, 139, 139 ),

    LIGHT_SKY_BLUE( 135, 206, 250 ),

    LIGHT_SKY_BLUE1( 176, 226, 255 ),

    LIGHT_SKY_BLUE2( 164, 211, 238 ),

    LIGHT_SKY_BLUE3( 141, 182, 205 ),

    LIGHT_SKY_BLUE4( 96, 123, 139 ),

    LIGHT_SLATE_BLUE( 132, 112, 255 ),

    LIGHT_STEEL_BLUE( 176, 196, 222 ),

    LIGHT_STEEL_BLUE1( 202, 225, 255 ),

    LIGHT_STEEL_BLUE2( 188, 210, 238 ),

    LIGHT_STEEL_BLUE3( 162, 181, 205 ),

    LIGHT_STEEL_BLUE4( 110, 123, 139 ),

    MEDIUM_AQUAMARINE( 102, 205, 170 ),

    MEDIUM_BLUE( 0, 0, 205 ),

    MEDIUM_SLATE_BLUE( 123, 104, 238 ),

    MEDIUM_TURQUOISE( 72, 209, 204 ),

    MIDNIGHT_BLUE( 25, 25, 112 ),

    NAVY_BLUE( 0, 0, 128 ),

    PALE_TURQUOISE( 175, 238, 238 ),

    PALE_TURQUOISE1( 187, 255, 255 ),

    PALE_TURQUOISE2( 174, 238, 238 ),

    PALE_TURQUOISE3( 150, 205, 205 ),

    PALE_TURQUOISE4( 102, 139, 139 ),

    POWDER_BLUE( 176, 224, 230 ),

    ROYAL_BLUE( 65, 105, 225 ),

    ROYAL_BLUE1( 72, 118, 255 ),

    ROYAL_BLUE2( 67, 110, 238 ),

    ROYAL_BLUE3( 58, 95, 205 ),

    ROYAL_BLUE4( 39, 64, 139 ),

    SKY_BLUE( 135, 206, 235 ),

    SKY_BLUE1( 135, 206, 255 ),

    SKY_BLUE2( 126, 192, 238 ),

    SKY_BLUE3( 108, 166, 205 ),

    SKY_BLUE4( 74, 112, 139 ),

    SLATE_BLUE( 106, 90, 205 ),

    SLATE_BLUE1( 131, 111, 255 ),

    SLATE_BLUE2( 122, 103, 238 ),

    SLATE_BLUE3( 105, 89, 205 ),

    SLATE_BLUE4( 71, 60, 139 ),

    STEEL_BLUE( 70, 130, 180 ),

    STEEL_BLUE1( 99, 184, 255 ),

    STEEL_BLUE2( 92, 172, 238 ),

    STEEL_BLUE3( 79, 148, 205 ),

    STEEL_BLUE4( 54, 100, 139 ),

    AQUAMARINE( 127, 255, 212 ),

    AQUAMARINE1( 127, 255, 212 ),

    AQUAMARINE2( 118, 238, 198 ),

    /**
     * AQUAMARINE3 has the same 102,205,170 as MEDIUM_AQUAMARINE, so equal components can appear
     * under names from unrelated families.
     */
    AQUAMARINE3( 102, 205, 170 ),

    AQUAMARINE4( 69, 139, 116 ),

    AZURE( 240, 255, 255 ),

    AZURE1( 240, 255, 255 ),

    AZURE2( 224, 238, 238 ),

    AZURE3( 193, 205, 205 ),

    AZURE4( 131, 139, 139 ),

    BLUE( 0, 0, 255 ),

    BLUE1( 0, 0, 255 ),

    BLUE2( 0, 0, 238 ),

    BLUE3( 0, 0, 205 ),

    BLUE4( 0, 0, 139 ),

    CYAN( 0, 255, 255 ),

    CYAN1( 0, 255, 255 ),

    CYAN2( 0, 238, 238 ),

    CYAN3( 0, 205, 205 ),

    CYAN4( 0, 139, 139 ),

    /**
     * NAVY repeats NAVY_BLUE's 0,0,128, and BLUE3 repeats MEDIUM_BLUE's 0,0,205, so mapping
     * components back to a name has more than one answer. valueOf only resolves an exact constant
     * name.
     */
    NAVY( 0, 0, 128 ),

    TURQUOISE( 64, 224, 208 ),

    TURQUOISE1( 0, 245, 255 ),

    TURQUOISE2( 0, 229, 238 ),

    TURQUOISE3( 0, 197, 205 ),

    TURQUOISE4( 0, 134, 139 ),

    ROSY_BROWN( 188, 143, 143 ),

    ROSY_BROWN1( 255, 193, 193 ),

    ROSY_BROWN2( 238, 180, 180 ),

    ROSY_BROWN3( 205, 155, 155 ),

    ROSY_BROWN4( 139, 105, 105 ),

    SADDLE_BROWN( 139, 69, 19 ),

    SANDY_BROWN( 244, 164, 96 ),

    BEIGE( 245, 245, 220 ),

    BROWN( 165, 42, 42 ),

    /**
     * Variant 1 can differ sharply from the base: BROWN is 165,42,42 but BROWN1 is 255,64,64, so
     * swapping one for the other is not a small shade change.
     */
    BROWN1( 255, 64, 64 ),

    BROWN2( 238, 59, 59 ),

    BROWN3( 205, 51, 51 ),

    BROWN4( 139, 35, 35 ),

    BURLYWOOD( 222, 184, 135 ),

    BURLYWOOD1( 255, 211, 155 ),

    BURLYWOOD2( 238, 197, 145 ),

    BURLYWOOD3( 205, 170, 125 ),

    BURLYWOOD4( 139, 115, 85 ),

    CHOCOLATE( 210, 105, 30 ),

    CHOCOLATE1( 255, 127, 36 ),

    CHOCOLATE2( 238, 118, 33 ),

    CHOCOLATE3( 205, 102, 29 ),

    /**
     * CHOCOLATE4 equals SADDLE_BROWN (139,69,19).
     */
    CHOCOLATE4( 139, 69, 19 ),

    PERU( 205, 133, 63 ),

    TAN( 210, 180, 140 ),

    TAN1( 255, 165, 79 ),

    TAN2( 238, 154, 73 ),

    /**
     * TAN3 equals PERU (205,133,63).
     */
    TAN3( 205, 133, 63 ),

    TAN4( 139, 90, 43 ),

    DARK_SLATE_GRAY( 47, 79, 79 ),

    DARK_SLATE_GRAY1( 151, 255, 255 ),

    DARK_SLATE_GRAY2( 141, 238, 238 ),

    DARK_SLATE_GRAY3( 121, 205, 205 ),

    DARK_SLATE_GRAY4( 82, 139, 139 ),

    /**
     * Spelling variants exist only for some names. DARK_SLATE_GREY has no numbered counterparts,
     * so DARK_SLATE_GREY1 does not exist even though DARK_SLATE_GRAY1 does.
     */
    DARK_SLATE_GREY( 47, 79, 79 ),

    DIM_GRAY( 105, 105, 105 ),

    DIM_GREY( 105, 105, 105 ),

    LIGHT_GRAY( 211, 211, 211 ),

    LIGHT_GREY( 211, 211, 211 ),

    LIGHT_SLATE_GRAY( 119, 136, 153 ),

    LIGHT_SLATE_GREY( 119, 136, 153 ),

    SLATE_GRAY( 112, 128, 144 ),

    SLATE_GRAY1( 198, 226, 255 ),

    SLATE_GRAY2( 185, 211, 238 ),

    SLATE_GRAY3( 159, 182, 205 ),

    SLATE_GRAY4( 108, 123, 139 ),

    SLATE_GREY( 112, 128, 144 ),

    /**
     * GRAY and GREY (190,190,190) lie between GRAY74 (189) and GRAY75 (191) and equal none of the
     * numbered shades.
     */
    GRAY( 190, 190, 190 ),

    /**
     * GRAY0 through GRAY100 are neutral shades whose single level rises with the number, from 0 at
     * GRAY0 to 255 at GRAY100. For example, GRAY10 is 26 and GRAY50 is 127.
     */
    GRAY0( 0, 0, 0 ),

    GRAY1( 3, 3, 3 ),

    /**
     * Numbered grays are declared in text order, not numeric order: GRAY10 and GRAY100 follow
     * GRAY1 and come before GRAY2, so iterating values() does not walk the shades from dark to
     * light.
     */
    GRAY10( 26, 26, 26 ),

    GRAY100( 255, 255, 255 ),

    GRAY11( 28, 28, 28 ),

    GRAY12( 31, 31, 31 ),

    GRAY13( 33, 33, 33 ),

    GRAY14( 36, 36, 36 ),

    GRAY15( 38, 38, 38 ),

    GRAY16( 41, 41, 41 ),

    GRAY17( 43, 43, 43 ),

    GRAY18( 46, 46, 46 ),

    GRAY19( 48, 48, 48 ),

    GRAY2( 5, 5, 5 ),

    GRAY20( 51, 51, 51 ),

    GRAY21( 54, 54, 54 ),

    GRAY22( 56, 56, 56 ),

    GRAY23( 59, 59, 59 ),

    GRAY24( 61, 61, 61 ),

    GRAY25( 64, 64, 64 ),

    GRAY26( 66, 66, 66 ),

    GRAY27( 69, 69, 69 ),

    GRAY28( 71, 71, 71 ),

    GRAY29( 74, 74, 74 ),

    GRAY3( 8, 8, 8 ),

    GRAY30( 77, 77, 77 ),

    GRAY31( 79, 79, 79 ),

    GRAY32( 82, 82, 82 ),

    GRAY33( 84, 84, 84 ),

    GRAY34( 87, 87, 87 ),

    GRAY35( 89, 89, 89 ),

    GRAY36( 92, 92, 92 ),

    GRAY37( 94, 94, 94 ),

    GRAY38( 97, 97, 97 ),

    GRAY39( 99, 99, 99 ),

    GRAY4( 10, 10, 10 ),

    GRAY40( 102, 102, 102 ),

    GRAY41( 105, 105, 105 ),

    GRAY42( 107, 107, 107 ),

    GRAY43( 110, 110, 110 ),

    GRAY44( 112, 112, 112 ),

    GRAY45( 115, 115, 115 ),

    GRAY46( 117, 117, 117 ),

    GRAY47( 120, 120, 120 ),

    GRAY48( 122, 122, 122 ),

    GRAY49( 125, 125, 125 ),

    GRAY5( 13, 13, 13 ),

    GRAY50( 127, 127, 127 ),

    GRAY51( 130, 130, 130 ),

    GRAY52( 133, 133, 133 ),

    GRAY53( 135, 135, 135 ),

    GRAY54( 138, 138, 138 ),

    GRAY55( 140, 140, 140 ),

    GRAY56( 143, 143, 143 ),

    GRAY57( 145, 145, 145 ),

    GRAY58( 148, 148, 148 ),

    GRAY59( 150, 150, 150 ),

    GRAY6( 15, 15, 15 ),

    GRAY60( 153, 153, 153 ),

    GRAY61( 156, 156, 156 ),

    GRAY62( 158, 158, 158 ),

    GRAY63( 161, 161, 161 ),

    GRAY64( 163, 163, 163 ),

    GRAY65( 166, 166, 166 ),

    GRAY66( 168, 168, 168 ),

    GRAY67( 171, 171, 171 ),

    GRAY68( 173, 173, 173 ),

    GRAY69( 176, 176, 176 ),

    GRAY7( 18, 18, 18 ),

    GRAY70( 179, 179, 179 ),

    GRAY71( 181, 181, 181 ),

    GRAY72( 184, 184, 184 ),

    GRAY73( 186, 186, 186 ),

    GRAY74( 189, 189, 189 ),

    GRAY75( 191, 191, 191 ),

    GRAY76( 194, 194, 194 ),

    GRAY77( 196, 196, 196 ),

    GRAY78( 199, 199, 199 ),

    GRAY79( 201, 201, 201 ),

    GRAY8( 20, 20, 20 ),

    GRAY80( 204, 204, 204 ),

    GRAY81( 207, 207, 207 ),

    GRAY82( 209, 209, 209 ),

    GRAY83( 212, 212, 212 ),

    GRAY84( 214, 214, 214 ),

    GRAY85( 217, 217, 217 ),

    GRAY86( 219, 219, 219 ),

    GRAY87( 222, 222, 222 ),

    GRAY88( 224, 224, 224 ),

    GRAY89( 227, 227, 227 ),

    GRAY9( 23, 23, 23 ),

    GRAY90( 229, 229, 229 ),

    GRAY91( 232, 232, 232 ),

    GRAY92( 235, 235, 235 ),

    GRAY93( 237, 237, 237 ),

    GRAY94( 240, 240, 240 ),

    GRAY95( 242, 242, 242 ),

    GRAY96( 245, 245, 245 ),

    GRAY97( 247, 247, 247 ),

    GRAY98( 250, 250, 250 ),

    GRAY99( 252, 252, 252 ),

    /**
     * The GREY block repeats the GRAY block entry for entry, with the same components and the same
     * text ordering, so GREYn and GRAYn yield equal Colors.
     */
    GREY( 190, 190, 190 ),

    GREY0( 0, 0, 0 ),

    GREY1( 3, 3, 3 ),

    GREY10( 26, 26, 26 ),

    GREY100( 255, 255, 255 ),

    GREY11( 28, 28, 28 ),

    GREY12( 31, 31, 31 ),

    GREY13( 33, 33, 33 ),

    GREY14( 36, 36, 36 ),

    GREY15( 38, 38, 38 ),

    GREY16( 41, 41, 41 ),

    GREY17( 43, 43, 43 ),

    GREY18( 46, 46, 46 ),

    GREY19( 48, 48, 48 ),

    GREY2( 5, 5, 5 ),

    GREY20( 51, 51, 51 ),

    GREY21( 54, 54, 54 ),

    GREY22( 56, 56, 56 ),

    GREY23( 59, 59, 59 ),

    GREY24( 61, 61, 61 ),

    GREY25( 64, 64, 64 ),

    GREY26( 66, 66, 66 ),

    GREY27( 69, 69, 69 ),

    GREY28( 71, 71, 71 ),

    GREY29( 74, 74, 74 ),

    GREY3( 8, 8, 8 ),

    GREY30( 77, 77, 77 ),

    GREY31( 79, 79, 79 ),

    GREY32( 82, 82, 82 ),

    GREY33( 84, 84, 84 ),

    GREY34( 87, 87, 87 ),

    GREY35( 89, 89, 89 ),

    GREY36( 92, 92, 92 ),

    GREY37( 94, 94, 94 ),

    GREY38( 97, 97, 97 ),

    GREY39( 99, 99, 99 ),

    GREY4( 10, 10, 10 ),

    GREY40( 102, 102, 102 ),

    GREY41( 105, 105, 105 ),

    GREY42( 107, 107, 107 ),

    GREY43( 110, 110, 110 ),

    GREY44( 112, 112, 112 ),

    GREY45( 115, 115, 115 ),

    GREY46( 117, 117, 117 ),

    GREY47( 120, 120, 120 ),

    GREY48( 122, 122, 122 ),

    GREY49( 125, 125, 125 ),

    GREY5( 13, 13, 13 ),

    GREY50( 127, 127, 127 ),

    GREY51( 130, 130, 130 ),

    GREY52( 133, 133, 133 ),

    GREY53( 135, 135, 135 ),

    GREY54( 138, 138, 138 ),

    GREY55( 140, 140, 140 ),

    GREY56( 143, 143, 143 ),

    GREY57( 145, 145, 145 ),

    GREY58( 148, 148, 148 ),

    GREY59( 150, 150, 150 ),

    GREY6( 15, 15, 15 ),

    GREY60( 153, 153, 153 ),

    GREY61( 156, 156, 156 ),

    GREY62( 158, 158, 158 ),

    GREY63( 161, 161, 161 ),

    GREY64( 163, 163, 163 ),

    GREY65( 166, 166, 166 ),

    GREY66( 168, 168, 168 ),

    GREY67( 171, 171, 171 ),

    GREY68( 173, 173, 173 ),

    GREY69( 176, 176, 176 ),

    GREY7( 18, 18, 18 ),

    GREY70( 179, 179, 179 ),

    GREY71( 181, 181, 181 ),

    GREY72( 184, 184, 184 ),

    GREY73( 186, 186, 186 ),

    GREY74( 189, 189, 189 ),

    GREY75( 191, 191, 191 ),

    GREY76( 194, 194, 194 ),

    GREY77( 196, 196, 196 ),

    GREY78( 199, 199, 199 ),

    GREY79( 201, 201, 201 ),

    GREY8( 20, 20, 20 ),

    GREY80( 204, 204, 204 ),

    GREY81( 207, 207, 207 ),

    GREY82( 209, 209, 209 ),

    GREY83( 212, 212, 212 ),

    GREY84( 214, 214, 214 ),

    GREY85( 217, 217, 217 ),

    GREY86( 219, 219, 219 ),

    GREY87( 222, 222, 222 ),

    GREY88( 224, 224, 224 ),

    GREY89( 227, 227, 227 ),

    GREY9( 23, 23, 23 ),

    GREY90( 229, 229, 229 ),

    GREY91( 232, 232, 232 ),

    GREY92( 235, 235, 235 ),

    GREY93( 237, 237, 237 ),

    GREY94( 240, 240, 240 ),

    GREY95( 242, 242, 242 ),

    GREY96( 245, 245, 245 ),

    GREY97( 247, 247, 247 ),

    GREY98( 250, 250, 250 ),

    GREY99( 252, 252, 252 ),

    DARK_GREEN( 0, 100, 0 ),

    DARK_KHAKI( 189, 183, 107 ),

    DARK_OLIVE_GREEN( 85, 107, 47 ),

    DARK_OLIVE_GREEN1( 202, 255, 112 ),

    DARK_OLIVE_GREEN2( 188, 238, 104 ),

    DARK_OLIVE_GREEN3( 162, 205, 90 ),

    DARK_OLIVE_GREEN4( 110, 139, 61 ),

    DARK_SEA_GREEN( 143, 188, 143 ),

    DARK_SEA_GREEN1( 193, 255, 193 ),

    DARK_SEA_GREEN2( 180, 238, 180 ),

    DARK_SEA_GREEN3( 155, 205, 155 ),

    DARK_SEA_GREEN4( 105, 139, 105 ),

    FOREST_GREEN( 34, 139, 34 ),

    GREEN_YELLOW( 173, 255, 47 ),

    LAWN_GREEN( 124, 252, 0 ),

    LIGHT_SEA_GREEN( 32, 178, 170 ),

    LIME_GREEN( 50, 205, 50 ),

    MEDIUM_SEA_GREEN( 60, 179, 113 ),

    MEDIUM_SPRING_GREEN( 0, 250, 154 ),

    MINT_CREAM( 245, 255, 250 ),

    OLIVE_DRAB( 107, 142, 35 ),

    OLIVE_DRAB1( 192, 255, 62 ),

    OLIVE_DRAB2( 179, 238, 58 ),

    OLIVE_DRAB3( 154, 205, 50 ),

    OLIVE_DRAB4( 105, 139, 34 ),

    PALE_GREEN( 152, 251, 152 ),

    PALE_GREEN1( 154, 255, 154 ),

    PALE_GREEN2( 144, 238, 144 ),

    PALE_GREEN3( 124, 205, 124 ),

    PALE_GREEN4( 84, 139, 84 ),

    SEA_GREEN( 46, 139, 87 ),

    SEA_GREEN1( 84, 255, 159 ),

    SEA_GREEN2( 78, 238, 148 ),

    SEA_GREEN3( 67, 205, 128 ),

    /**
     * Here the base color equals variant 4 rather than variant 1: SEA_GREEN and SEA_GREEN4 are
     * both 46,139,87.
     */
    SEA_GREEN4( 46, 139, 87 ),

    SPRING_GREEN( 0, 255, 127 ),

    SPRING_GREEN1( 0, 255, 127 ),

    SPRING_GREEN2( 0, 238, 118 ),

    SPRING_GREEN3( 0, 205, 102 ),

    SPRING_GREEN4( 0, 139, 69 ),

    YELLOW_GREEN( 154, 205, 50 ),

    CHARTREUSE( 127, 255, 0 ),

    CHARTREUSE1( 127, 255, 0 ),

    CHARTREUSE2( 118, 238, 0 ),

    CHARTREUSE3( 102, 205, 0 ),

    CHARTREUSE4( 69, 139, 0 ),

    GREEN( 0, 255, 0 ),

    GREEN1( 0, 255, 0 ),

    GREEN2( 0, 238, 0 ),

    GREEN3( 0, 205, 0 ),

    GREEN4( 0, 139, 0 ),

    KHAKI( 240, 230, 140 ),

    KHAKI1( 255, 246, 143 ),

    KHAKI2( 238, 230, 133 ),

    KHAKI3( 205, 198, 115 ),

    KHAKI4( 139, 134, 78 ),

    DARK_ORANGE( 255, 140, 0 ),

    DARK_ORANGE1( 255, 127, 0 ),

    DARK_ORANGE2( 238, 118, 0 ),

    DARK_ORANGE3( 205, 102, 0 ),

    DARK_ORANGE4( 139, 69, 0 ),

    DARK_SALMON( 233, 150, 122 ),

    LIGHT_CORAL( 240, 128, 128 ),

    LIGHT_SALMON( 255, 160, 122 ),

    LIGHT_SALMON1( 255, 160, 122 ),

    LIGHT_SALMON2( 238, 149, 114 ),

    LIGHT_SALMON3( 205, 129, 98 ),

    LIGHT_SALMON4( 139, 87, 66 ),

    PEACH_PUFF( 255, 218, 185 ),

    PEACH_PUFF1( 255, 218, 185 ),

    PEACH_PUFF2( 238, 203, 173 ),

    PEACH_PUFF3( 205, 175, 149 ),

    PEACH_PUFF4( 139, 119, 101 ),

    BISQUE( 255, 228, 196 ),

    BISQUE1( 255, 228, 196 ),

    BISQUE2( 238, 213, 183 ),

    BISQUE3( 205, 183, 158 ),

    BISQUE4( 139, 125, 107 ),

    CORAL( 255, 127, 80 ),

    CORAL1( 255, 114, 86 ),

    CORAL2( 238, 106, 80 ),

    CORAL3( 205, 91, 69 ),

    CORAL4( 139, 62, 47 ),

    HONEYDEW( 240, 255, 240 ),

    HONEYDEW1( 240, 255, 240 ),

    HONEYDEW2( 224, 238, 224 ),

    HONEYDEW3( 193, 205, 193 ),

    HONEYDEW4( 131, 139, 131 ),

    ORANGE( 255, 165, 0 ),

    ORANGE1( 255, 165, 0 ),

    ORANGE2( 238, 154, 0 ),

    ORANGE3( 205, 133, 0 ),

    ORANGE4( 139, 90, 0 ),

    SALMON( 250, 128, 114 ),

    SALMON1( 255, 140, 105 ),

    SALMON2( 238, 130, 98 ),

    SALMON3( 205, 112, 84 ),

    SALMON4( 139, 76, 57 ),

    SIENNA( 160, 82, 45 ),

    SIENNA1( 255, 130, 71 ),

    SIENNA2( 238, 121, 66 ),

    SIENNA3( 205, 104, 57 ),

    SIENNA4( 139, 71, 38 ),

    DEEP_PINK( 255, 20, 147 ),

    DEEP_PINK1( 255, 20, 147 ),

    DEEP_PINK2( 238, 18, 137 ),

    DEEP_PINK3( 205, 16, 118 ),

    DEEP_PINK4( 139, 10, 80 ),

    HOT_PINK( 255, 105, 180 ),

    HOT_PINK1( 255, 110, 180 ),

    HOT_PINK2( 238, 106, 167 ),

    HOT_PINK3( 205, 96, 144 ),

    HOT_PINK4( 139, 58, 98 ),

    INDIAN_RED( 205, 92, 92 ),

    INDIAN_RED1( 255, 106, 106 ),

    INDIAN_RED2( 238, 99, 99 ),

    INDIAN_RED3( 205, 85, 85 ),

    INDIAN_RED4( 139, 58, 58 ),

    LIGHT_PINK( 255, 182, 193 ),

    LIGHT_PINK1( 255, 174, 185 ),

    LIGHT_PINK2( 238, 162, 173 ),

    LIGHT_PINK3( 205, 140, 149 ),

    LIGHT_PINK4( 139, 95, 101 ),

    MEDIUM_VIOLET_RED( 199, 21, 133 ),

    MISTY_ROSE( 255, 228, 225 ),

    MISTY_ROSE1( 255, 228, 225 ),

    MISTY_ROSE2( 238, 213, 210 ),

    MISTY_ROSE3( 205, 183, 181 ),

    MISTY_ROSE4( 139, 125, 123 ),

    ORANGE_RED( 255, 69, 0 ),

    ORANGE_RED1( 255, 69, 0 ),

    ORANGE_RED2( 238, 64, 0 ),

    ORANGE_RED3( 205, 55, 0 ),

    ORANGE_RED4( 139, 37, 0 ),

    PALE_VIOLET_RED( 219, 112, 147 ),

    PALE_VIOLET_RED1( 255, 130, 171 ),

    PALE_VIOLET_RED2( 238, 121, 159 ),

    PALE_VIOLET_RED3( 205, 104, 137 ),

    PALE_VIOLET_RED4( 139, 71, 93 ),

    VIOLET_RED( 208, 32, 144 ),

    VIOLET_RED1( 255, 62, 150 ),

    VIOLET_RED2( 238, 58, 140 ),

    VIOLET_RED3( 205, 50, 120 ),

    VIOLET_RED4( 139, 34, 82 ),

    FIREBRICK( 178, 34, 34 ),

    FIREBRICK1( 255, 48, 48 ),

    FIREBRICK2( 238, 44, 44 ),

    FIREBRICK3( 205, 38, 38 ),

    FIREBRICK4( 139, 26, 26 ),

    PINK( 255, 192, 203 ),

    PINK1( 255, 181, 197 ),

    PINK2( 238, 169, 184 ),

    PINK3( 205, 145, 158 ),

    PINK4( 139, 99, 108 ),

    /**
     * RED and RED1 share 255,0,0. RED2 to RED4 keep green and blue at 0 and scale red to 238, 205
     * and 139.
     */
    RED( 255, 0, 0 ),

    RED1( 255, 0, 0 ),

    RED2( 238, 0, 0 ),

    RED3( 205, 0, 0 ),

    RED4( 139, 0, 0 ),

    TOMATO( 255, 99, 71 ),

    TOMATO1( 255, 99, 71 ),

    TOMATO2( 238, 92, 66 ),

    TOMATO3( 205, 79, 57 ),

    TOMATO4( 139, 54, 38 ),

    DARK_ORCHID( 153, 50, 204 ),

    DARK_ORCHID1( 191, 62, 255 ),

    DARK_ORCHID2( 178, 58, 238 ),

    DARK_ORCHID3( 154, 50, 205 ),

    DARK_ORCHID4( 104, 34, 139 ),

    DARK_VIOLET( 148, 0, 211 ),

    LAVENDER_BLUSH( 255, 240, 245 ),

    LAVENDER_BLUSH1( 255, 240, 245 ),

    LAVENDER_BLUSH2( 238, 224, 229 ),

    LAVENDER_BLUSH3( 205, 193, 197 ),

    LAVENDER_BLUSH4( 139, 131, 134 ),

    MEDIUM_ORCHID( 186, 85, 211 ),

    MEDIUM_ORCHID1( 224, 102, 255 ),

    MEDIUM_ORCHID2( 209, 95, 238 ),

    MEDIUM_ORCHID3( 180, 82, 205 ),

    MEDIUM_ORCHID4( 122, 55, 139 ),

    MEDIUM_PURPLE( 147, 112, 219 ),

    MEDIUM_PURPLE1( 171, 130, 255 ),

    MEDIUM_PURPLE2( 159, 121, 238 ),

    MEDIUM_PURPLE3( 137, 104, 205 ),

    MEDIUM_PURPLE4( 93, 71, 139 ),

    LAVENDER( 230, 230, 250 ),

    MAGENTA( 255, 0, 255 ),

    MAGENTA1( 255, 0, 255 ),

    MAGENTA2( 238, 0, 238 ),

    MAGENTA3( 205, 0, 205 ),

    MAGENTA4( 139, 0, 139 ),

    MAROON( 176, 48, 96 ),

    MAROON1( 255, 52, 179 ),

    MAROON2( 238, 48, 167 ),

    MAROON3( 205, 41, 144 ),

    MAROON4( 139, 28, 98 ),

    ORCHID( 218, 112, 214 ),

    ORCHID1( 255, 131, 250 ),

    ORCHID2( 238, 122, 233 ),

    ORCHID3( 205, 105, 201 ),

    ORCHID4( 139, 71, 137 ),

    PLUM( 221, 160, 221 ),

    PLUM1( 255, 187, 255 ),

    PLUM2( 238, 174, 238 ),

    PLUM3( 205, 150, 205 ),

    PLUM4( 139, 102, 139 ),

    PURPLE( 160, 32, 240 ),

    PURPLE1( 155, 48, 255 ),

    PURPLE2( 145, 44, 238 ),

    PURPLE3( 125, 38, 205 ),

    PURPLE4( 85, 26, 139 ),

    THISTLE( 216, 191, 216 ),

    THISTLE1( 255, 225, 255 ),

    THISTLE2( 238, 210, 238 ),

    THISTLE3( 205, 181, 205 ),

    THISTLE4( 139, 123, 139 ),

    VIOLET( 238, 130, 238 ),

    ANTIQUE_WHITE( 250, 235, 215 ),

    ANTIQUE_WHITE1( 255, 239, 219 ),

    ANTIQUE_WHITE2( 238, 223, 204 ),

    ANTIQUE_WHITE3( 205, 192, 176 ),

    ANTIQUE_WHITE4( 139, 131, 120 ),

    FLORAL_WHITE( 255, 250, 240 ),

    GHOST_WHITE( 248, 248, 255 ),

    NAVAJO_WHITE( 255, 222, 173 ),

    NAVAJO_WHITE1( 255, 222, 173 ),

    NAVAJO_WHITE2( 238, 207, 161 ),

    NAVAJO_WHITE3( 205, 179, 139 ),

    NAVAJO_WHITE4( 139, 121, 94 ),

    OLD_LACE( 253, 245, 230 ),

    WHITE_SMOKE( 245, 245, 245 ),

    GAINSBORO( 220, 220, 220 ),

    IVORY( 255, 255, 240 ),

    IVORY1( 255, 255, 240 ),

    IVORY2( 238, 238, 224 ),

    IVORY3( 205, 205, 193 ),

    IVORY4( 139, 139, 131 ),

    LINEN( 250, 240, 230 ),

    SEASHELL( 255, 245, 238 ),

    SEASHELL1( 255, 245, 238 ),

    SEASHELL2( 238, 229, 222 ),

    SEASHELL3( 205, 197, 191 ),

    SEASHELL4( 139, 134, 130 ),

    SNOW( 255, 250, 250 ),

    SNOW1( 255, 250, 250 ),

    SNOW2( 238, 233, 233 ),

    SNOW3( 205, 201, 201 ),

    SNOW4( 139, 137, 137 ),

    WHEAT( 245, 222, 179 ),

    WHEAT1( 255, 231, 186 ),

    WHEAT2( 238, 216, 174 ),

    WHEAT3( 205, 186, 150 ),

    WHEAT4( 139, 126, 102 ),

    /**
     * WHITE equals GRAY100 and GREY100 (255,255,255), just as BLACK equals GRAY0.
     */
    WHITE( 255, 255, 255 ),

    BLANCHED_ALMOND( 255, 235, 205 ),

    DARK_GOLDENROD( 184, 134, 11 ),

    DARK_GOLDENROD1( 255, 185, 15 ),

    DARK_GOLDENROD2( 238, 173, 14 ),

    DARK_GOLDENROD3( 205, 149, 12 ),

    DARK_GOLDENROD4( 139, 101, 8 ),

    LEMON_CHIFFON( 255, 250, 205 ),

    LEMON_CHIFFON1( 255, 250, 205 ),

    LEMON_CHIFFON2( 238, 233, 191 ),

    LEMON_CHIFFON3( 205, 201, 165 ),

    LEMON_CHIFFON4( 139, 137, 112 ),

    /**
     * LIGHT_GOLDENROD (238,221,130) and LIGHT_GOLDENROD2 (238,220,130) differ by one green step,
     * so they are close but not interchangeable if exact component values are compared.
     */
    LIGHT_GOLDENROD( 238, 221, 130 ),

    LIGHT_GOLDENROD1( 255, 236, 139 ),

    LIGHT_GOLDENROD2( 238, 220, 130 ),

    LIGHT_GOLDENROD3( 205, 190, 112 ),

    LIGHT_GOLDENROD4( 139, 129, 76 ),

    LIGHT_GOLDENROD_YELLOW( 250, 250, 210 ),

    LIGHT_YELLOW( 255, 255, 224 ),

    LIGHT_YELLOW1( 255, 255, 224 ),

    LIGHT_YELLOW2( 238, 238, 209 ),

    LIGHT_YELLOW3( 205, 205, 180 ),

    LIGHT_YELLOW4( 139, 139, 122 ),

    PALE_GOLDENROD( 238, 232, 170 ),

    PAPAYA_WHIP( 255, 239, 213 ),

    CORNSILK( 255, 248, 220 ),

    CORNSILK1( 255, 248, 220 ),

    CORNSILK2( 238, 232, 205 ),

    CORNSILK3( 205, 200, 177 ),

    CORNSILK4( 139, 136, 120 ),

    GOLD( 255, 215, 0 ),

    GOLD1( 255, 215, 0 ),

    GOLD2( 238, 201, 0 ),

    GOLD3( 205, 173, 0 ),

    GOLD4( 139, 117, 0 ),

    GOLDENROD( 218, 165, 32 ),

    GOLDENROD1( 255, 193, 37 ),

    GOLDENROD2( 238, 180, 34 ),

    GOLDENROD3( 205, 155, 29 ),

    GOLDENROD4( 139, 105, 20 ),

    MOCCASIN( 255, 228, 181 ),

    YELLOW( 255, 255, 0 ),

    YELLOW1( 255, 255, 0 ),

    YELLOW2( 238, 238, 0 ),

    YELLOW3( 205, 205, 0 ),

    /**
     * YELLOW4 ends the constant list with the semicolon Java requires before fields and
     * constructors, so new constants go before it.
     */
    YELLOW4( 139, 139, 0 );

    /**
     * The components are assigned only in the constructor and read by the getters and getColor.
     * Nothing shown changes them afterward, which keeps the cached Color consistent with them.
     */
    private int red;

    private int green;

    private int blue;

    /**
     * Holds the Color built by getColor and stays null until the first call. Each enum constant is
     * a single instance, so this one cache per constant serves every caller.
     */
    private Color color;

    /**
     * Stores the components without range checks. A value outside 0–255 would not fail when the
     * enum loads; the error would appear only at the first getColor call, where the java.awt.Color
     * constructor throws IllegalArgumentException.
     */
    private ExtendedColors( int red, int green, int blue )
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * The component getters return the raw stored ints and never touch the cached Color, so they
     * work whether or not getColor has been called.
     */
    public int getBlue()
    {
        return blue;
    }

    public int getGreen()
    {
        return green;
    }

    public int getRed()
    {
        return red;
    }

    public Color getColor()
    {
        // The null check makes creation lazy. The first call builds the Color from the stored
        // components, and later calls return that same object; for example, TOMATO yields
        // Color(255, 99, 71) once and then reuses it.
        if ( color == null )
        {
            color = new Color( red, green, blue );
        }

        return color;
    }

    /**
     * Accepts any Color, including ones not taken from this enum; a null argument fails with
     * NullPointerException at color.getRed(). Alpha is not written, so a half-transparent color
     * formats the same as its opaque version. Worked example: DODGER_BLUE (30,144,255) gives
     * "#1e90ff", since 30 is 0x1e, 144 is 0x90 and 255 is 0xff, and the %x conversion produces
     * lowercase hex letters.
     */
    public static String getHTMLColorString( Color color )
    {
        // The buffer is local to the call, so each call builds its own string. Color components
        // are 0–255, so each one takes exactly two digits and the result is seven characters long.
        StringBuffer buffer = new StringBuffer();
        buffer.append( "#" );
        // each component as two hex digits so the result is always #rrggbb
        buffer.append( String.format( "%02x", color.getRed() ) );
        // Red is written first, then green, then blue. Swapping these appends would still produce
        // a valid-looking string but a different color, for example #ff901e instead of #1e90ff for
        // DODGER_BLUE.
        buffer.append( String.format( "%02x", color.getGreen() ) );
        buffer.append( String.format( "%02x", color.getBlue() ) );

        // The returned string is built fresh on each call and does not depend on any state of the
        // enum constants.
        return buffer.toString();
    }

}
