/*
 * Maps image names to fixed int identifiers, one public static final int per name, so other code
 * can name an image by a checked field instead of a string or a literal number. The class holds no
 * state and no methods, and has no call order. Every value shares the high half 0x7f0f. The low
 * half starts at 0 and rises by one from each declaration to the next, so the textual order of the
 * declarations fixes each number. Apart from the welnenor_ block, the names run in character
 * order, with digits before '_' and '_' before lowercase letters.
 */
package fenvaro.app.effect.camera;

/**
 * Declared final with only a private constructor, so it can be neither subclassed nor instantiated
 * and serves purely as a namespace for the constants below. Each field is a constant variable
 * under Java rules, so other classes get the number copied into their own bytecode at compile
 * time; after changing a value here, they must be recompiled or they keep the old number.
 */
public final class R$mipmap {
    /**
     * Private and empty so that no instance can be created from outside; the class carries nothing
     * but static constants.
     */
    private R$mipmap() {
    }

    /**
     * First entry, with low half 0. As a decimal int, 0x7f0f0000 is 2131689472, which is positive
     * because the top byte 0x7f is below 0x80, so these values never turn negative in int
     * comparisons or arithmetic.
     */
    public static final int album_btn02_next = 0x7f0f0000;
    public static final int album_ic_deleted = 0x7f0f0001;
    public static final int album_ic_else = 0x7f0f0002;
    public static final int album_ic_favourite = 0x7f0f0003;
    public static final int album_ic_favourite2 = 0x7f0f0004;
    public static final int album_ic_next = 0x7f0f0005;
    public static final int album_ic_other = 0x7f0f0006;
    public static final int album_ic_privacy = 0x7f0f0007;
    public static final int album_ic_recently = 0x7f0f0008;
    /**
     * art_original has low half 0x09, which makes it the tenth declaration. Any entry's position
     * can be read the same way: its low 16 bits count how many declarations come before it.
     */
    public static final int art_original = 0x7f0f0009;
    public static final int bottom_semicircle = 0x7f0f000a;
    public static final int brush = 0x7f0f000b;
    public static final int btn14_settings_back = 0x7f0f000c;
    /**
     * The three button01_N groups each run base, _on, _translucent in that order, so within a
     * group _on is base plus 1 and _translucent is base plus 2. For example, button01_1 is 0x0d,
     * its _on form is 0x0e and its _translucent form is 0x0f.
     */
    public static final int button01_1 = 0x7f0f000d;
    public static final int button01_1_on = 0x7f0f000e;
    public static final int button01_1_translucent = 0x7f0f000f;
    public static final int button01_2 = 0x7f0f0010;
    public static final int button01_2_on = 0x7f0f0011;
    public static final int button01_2_translucent = 0x7f0f0012;
    public static final int button01_3 = 0x7f0f0013;
    public static final int button01_3_on = 0x7f0f0014;
    public static final int button01_3_translucent = 0x7f0f0015;
    /**
     * button02 and button02_on are adjacent (0x16, 0x17), but the top-icon names that follow sort
     * after "on", because 'o' comes before 't'. The plus-one pairing therefore holds here only
     * because nothing sorts between the two names.
     */
    public static final int button02 = 0x7f0f0016;
    public static final int button02_on = 0x7f0f0017;
    public static final int button02_top_icon4 = 0x7f0f0018;
    public static final int button02_top_icon6_off = 0x7f0f0019;
    public static final int button02_top_icon6_on = 0x7f0f001a;
    public static final int button03 = 0x7f0f001b;
    public static final int button03_on = 0x7f0f001c;
    public static final int button03_translucent = 0x7f0f001d;
    public static final int button04 = 0x7f0f001e;
    /**
     * The timer variants _3s_on, _6s_on and _9s_on sort between button04 and button04_on, because
     * a digit sorts before 'o'. That pushes button04_on to 0x22, four above button04 at 0x1e, so
     * no fixed offset links a base name to its _on form.
     */
    public static final int button04_3s_on = 0x7f0f001f;
    public static final int button04_6s_on = 0x7f0f0020;
    public static final int button04_9s_on = 0x7f0f0021;
    public static final int button04_on = 0x7f0f0022;
    public static final int button04_translucent = 0x7f0f0023;
    /**
     * The button05 icons show how suffix order works: "icon2" and its variants come before
     * "icon_on" because '2' sorts before '_'. So button05_bottom_icon_on (0x28) lands four places
     * after button05_bottom_icon (0x24).
     */
    public static final int button05_bottom_icon = 0x7f0f0024;
    public static final int button05_bottom_icon2 = 0x7f0f0025;
    public static final int button05_bottom_icon2_on = 0x7f0f0026;
    public static final int button05_bottom_icon2_stop = 0x7f0f0027;
    public static final int button05_bottom_icon_on = 0x7f0f0028;
    public static final int button09_regulate_icon3 = 0x7f0f0029;
    /**
     * The button101 block sits before button10_ because the fourth character compared, '1', sorts
     * before '_'. So button10_icon01 (0x36) follows button101_icon06_on (0x35) rather than
     * preceding the whole button101 group.
     */
    public static final int button101_icon01 = 0x7f0f002a;
    public static final int button101_icon01_on = 0x7f0f002b;
    public static final int button101_icon02 = 0x7f0f002c;
    public static final int button101_icon02_on = 0x7f0f002d;
    public static final int button101_icon03 = 0x7f0f002e;
    public static final int button101_icon03_on = 0x7f0f002f;
    public static final int button101_icon04 = 0x7f0f0030;
    public static final int button101_icon04_on = 0x7f0f0031;
    public static final int button101_icon05 = 0x7f0f0032;
    public static final int button101_icon05_on = 0x7f0f0033;
    public static final int button101_icon06 = 0x7f0f0034;
    public static final int button101_icon06_on = 0x7f0f0035;
    /**
     * The button10_icon01 to icon05 entries are consecutive at 0x36 to 0x3a. Here the number in
     * the name matches the offset (icon N equals 0x36 plus N minus 1), but only because the
     * suffixes are two-digit and padded.
     */
    public static final int button10_icon01 = 0x7f0f0036;
    public static final int button10_icon02 = 0x7f0f0037;
    public static final int button10_icon03 = 0x7f0f0038;
    public static final int button10_icon04 = 0x7f0f0039;
    public static final int button10_icon05 = 0x7f0f003a;
    public static final int button10_regulate_bg = 0x7f0f003b;
    public static final int button10_regulate_bg_on = 0x7f0f003c;
    /**
     * The seven exposure icons are numbered 0 to 6 with single digits, so icon k equals 0x3d plus
     * k. For example, icon3 is 0x40. A tenth icon named with two digits would sort after icon1 and
     * break that arithmetic.
     */
    public static final int button11_exposure_icon0 = 0x7f0f003d;
    public static final int button11_exposure_icon1 = 0x7f0f003e;
    public static final int button11_exposure_icon2 = 0x7f0f003f;
    public static final int button11_exposure_icon3 = 0x7f0f0040;
    public static final int button11_exposure_icon4 = 0x7f0f0041;
    public static final int button11_exposure_icon5 = 0x7f0f0042;
    public static final int button11_exposure_icon6 = 0x7f0f0043;
    /**
     * The scene icons alternate between plain and _off, because "_off" extends the plain name.
     * Icon k therefore sits at 0x44 plus 2(k minus 1) and its _off form one higher; for k = 4 that
     * gives 0x4a and 0x4b.
     */
    public static final int button12_sce_icon1 = 0x7f0f0044;
    public static final int button12_sce_icon1_off = 0x7f0f0045;
    public static final int button12_sce_icon2 = 0x7f0f0046;
    public static final int button12_sce_icon2_off = 0x7f0f0047;
    public static final int button12_sce_icon3 = 0x7f0f0048;
    public static final int button12_sce_icon3_off = 0x7f0f0049;
    public static final int button12_sce_icon4 = 0x7f0f004a;
    public static final int button12_sce_icon4_off = 0x7f0f004b;
    public static final int button12_sce_icon5 = 0x7f0f004c;
    public static final int button12_sce_icon5_off = 0x7f0f004d;
    public static final int button12_sce_icon6 = 0x7f0f004e;
    public static final int button12_sce_icon6_off = 0x7f0f004f;
    /**
     * The white-balance icons 1 to 5 and the size icons 1 to 5 below are each a plain run of five
     * consecutive values, 0x50 to 0x54 and 0x55 to 0x59.
     */
    public static final int button13_wb_icon1 = 0x7f0f0050;
    public static final int button13_wb_icon2 = 0x7f0f0051;
    public static final int button13_wb_icon3 = 0x7f0f0052;
    public static final int button13_wb_icon4 = 0x7f0f0053;
    public static final int button13_wb_icon5 = 0x7f0f0054;
    public static final int button14_size_icon1 = 0x7f0f0055;
    public static final int button14_size_icon2 = 0x7f0f0056;
    public static final int button14_size_icon3 = 0x7f0f0057;
    public static final int button14_size_icon4 = 0x7f0f0058;
    public static final int button14_size_icon5 = 0x7f0f0059;
    /**
     * The ISO icons 1 to 6 occupy 0x5a to 0x5f. This group is separate from the button41 ISO-value
     * names further down, which are ordered by their text, not their numeric meaning.
     */
    public static final int button15_iso_icon1 = 0x7f0f005a;
    public static final int button15_iso_icon2 = 0x7f0f005b;
    public static final int button15_iso_icon3 = 0x7f0f005c;
    public static final int button15_iso_icon4 = 0x7f0f005d;
    public static final int button15_iso_icon5 = 0x7f0f005e;
    public static final int button15_iso_icon6 = 0x7f0f005f;
    /**
     * button17 appears only in its _on and _translucent forms. No plain button17 field exists, so
     * code referring to that name would not compile.
     */
    public static final int button17_on = 0x7f0f0060;
    public static final int button17_translucent = 0x7f0f0061;
    public static final int button21 = 0x7f0f0062;
    public static final int button21_on = 0x7f0f0063;
    public static final int button26 = 0x7f0f0064;
    public static final int button26_on = 0x7f0f0065;
    public static final int button29_bg = 0x7f0f0066;
    public static final int button32 = 0x7f0f0067;
    /**
     * button32_0n (0x68) and button32_on (0x69) are separate identifiers with their own values,
     * differing in the zero versus the letter 'o'. Picking one or the other selects a different
     * image, and button32_on ends up two above button32 rather than one.
     */
    public static final int button32_0n = 0x7f0f0068;
    public static final int button32_on = 0x7f0f0069;
    public static final int button33 = 0x7f0f006a;
    public static final int button33_on = 0x7f0f006b;
    public static final int button33_progress_bar = 0x7f0f006c;
    public static final int button34 = 0x7f0f006d;
    public static final int button34_on = 0x7f0f006e;
    /**
     * The aspect-ratio names sort by characters, not by ratio: "16_9" before "18_9" before "1_1"
     * because '6' and '8' come before '_'. So 16:9 is 0x6f while 1:1 is 0x71.
     */
    public static final int button34_ratio_16_9 = 0x7f0f006f;
    public static final int button34_ratio_18_9 = 0x7f0f0070;
    public static final int button34_ratio_1_1 = 0x7f0f0071;
    public static final int button34_ratio_3_2 = 0x7f0f0072;
    public static final int button34_ratio_4_3 = 0x7f0f0073;
    /**
     * The two unkwn variants close the button34 group at 0x74 and 0x75, after every digit-named
     * ratio, because 'u' sorts after the digits.
     */
    public static final int button34_ratio_unkwn = 0x7f0f0074;
    public static final int button34_ratio_unkwn_2 = 0x7f0f0075;
    public static final int button40 = 0x7f0f0076;
    public static final int button40_bg = 0x7f0f0077;
    public static final int button40_bg_on = 0x7f0f0078;
    public static final int button40_on = 0x7f0f0079;
    /**
     * The ISO-value icons fall in text order: 100, 1600, 200, 400, 800, auto. 1600 (0x7b)
     * therefore precedes 200 (0x7c), so the values cannot be used to order ISO settings
     * numerically.
     */
    public static final int button41_100_icon = 0x7f0f007a;
    public static final int button41_1600_icon = 0x7f0f007b;
    public static final int button41_200_icon = 0x7f0f007c;
    public static final int button41_400_icon = 0x7f0f007d;
    public static final int button41_800_icon = 0x7f0f007e;
    public static final int button41_auto_icon = 0x7f0f007f;
    /**
     * The resolution icons follow the same rule: 1080, 2160, 480, 720, then cif and qvga. 2160
     * (0x81) comes before 480 (0x82), since '2' sorts before '4'.
     */
    public static final int button42_1080_icon = 0x7f0f0080;
    public static final int button42_2160_icon = 0x7f0f0081;
    public static final int button42_480_icon = 0x7f0f0082;
    public static final int button42_720_icon = 0x7f0f0083;
    public static final int button42_cif_icon = 0x7f0f0084;
    public static final int button42_qvga_icon = 0x7f0f0085;
    /**
     * button43_on has no plain button43 counterpart, and button44 appears only as an icon and
     * top-icon variants. Only the forms listed here can be referenced.
     */
    public static final int button43_on = 0x7f0f0086;
    public static final int button44_icon = 0x7f0f0087;
    public static final int button44_top_icon2_2_translucent = 0x7f0f0088;
    public static final int button44_top_icon2_on = 0x7f0f0089;
    public static final int button45 = 0x7f0f008a;
    public static final int button45_on = 0x7f0f008b;
    /**
     * The bw family shows the text order of multi-digit suffixes: bw_1 is 0x8c, bw_10 is 0x8d,
     * bw_11 is 0x8e and bw_2 is 0x8f. Computing bw_1 plus (k minus 1) to reach bw_k is correct
     * only for k equal to 1.
     */
    public static final int bw_1 = 0x7f0f008c;
    public static final int bw_10 = 0x7f0f008d;
    public static final int bw_11 = 0x7f0f008e;
    public static final int bw_2 = 0x7f0f008f;
    public static final int bw_3 = 0x7f0f0090;
    public static final int bw_4 = 0x7f0f0091;
    public static final int bw_5 = 0x7f0f0092;
    public static final int bw_6 = 0x7f0f0093;
    public static final int bw_7 = 0x7f0f0094;
    public static final int bw_8 = 0x7f0f0095;
    public static final int bw_9 = 0x7f0f0096;
    /**
     * bw_original comes after bw_9, because 'o' sorts after every digit. Each numbered filter
     * family here ends with its _original entry for the same reason.
     */
    public static final int bw_original = 0x7f0f0097;
    public static final int camera_crop = 0x7f0f0098;
    /**
     * The welnenor_ block sits between camera_crop and checkbox_select, which breaks the otherwise
     * character-ordered sequence. Its values still continue the count without a gap, from 0x99 to
     * 0xa2.
     */
    public static final int welnenor_ic_preview = 0x7f0f0099;
    public static final int welnenor_select_black_drop_down = 0x7f0f009a;
    public static final int welnenor_select_black_drop_down_selected = 0x7f0f009b;
    public static final int welnenor_select_close_black = 0x7f0f009c;
    public static final int welnenor_select_close_white = 0x7f0f009d;
    public static final int welnenor_select_drop_down_white = 0x7f0f009e;
    public static final int welnenor_select_drop_down_white_selected = 0x7f0f009f;
    public static final int welnenor_select_drop_up_white_selected = 0x7f0f00a0;
    public static final int welnenor_select_ic_pick = 0x7f0f00a1;
    public static final int welnenor_select_pop_up_white_selected = 0x7f0f00a2;
    /**
     * After the welnenor_ block, the character order resumes with checkbox_select at 0xa3, one
     * past the last welnenor_ value.
     */
    public static final int checkbox_select = 0x7f0f00a3;
    public static final int checkbox_select_black = 0x7f0f00a4;
    public static final int checkbox_selected = 0x7f0f00a5;
    public static final int common_btn_back_black = 0x7f0f00a6;
    public static final int common_btn_back_white = 0x7f0f00a7;
    public static final int delete_icon = 0x7f0f00a8;
    public static final int details_icon01 = 0x7f0f00a9;
    public static final int details_icon02 = 0x7f0f00aa;
    public static final int details_icon03 = 0x7f0f00ab;
    /**
     * editor_art_1 to editor_art_5 are consecutive at 0xac to 0xb0, with editor_art_original
     * immediately after at 0xb1, again because 'o' follows the digits.
     */
    public static final int editor_art_1 = 0x7f0f00ac;
    public static final int editor_art_2 = 0x7f0f00ad;
    public static final int editor_art_3 = 0x7f0f00ae;
    public static final int editor_art_4 = 0x7f0f00af;
    public static final int editor_art_5 = 0x7f0f00b0;
    public static final int editor_art_original = 0x7f0f00b1;
    public static final int editor_ic_2 = 0x7f0f00b2;
    public static final int editor_ic_back = 0x7f0f00b3;
    public static final int editor_ic_bottom_layer = 0x7f0f00b4;
    public static final int editor_ic_top_layer = 0x7f0f00b5;
    /**
     * The filter image names carry the numbers 25 and 28 to 36, skipping 26 and 27, yet their
     * values run without a gap from 0xb6 to 0xbf. The number inside a name is therefore not an
     * offset into these values.
     */
    public static final int filter_img25_original = 0x7f0f00b6;
    public static final int filter_img28_vintage = 0x7f0f00b7;
    public static final int filter_img29_instant = 0x7f0f00b8;
    public static final int filter_img30_bleach = 0x7f0f00b9;
    public static final int filter_img31_blue = 0x7f0f00ba;
    public static final int filter_img32_b_w = 0x7f0f00bb;
    public static final int filter_img33_punch = 0x7f0f00bc;
    public static final int filter_img34_xprocess = 0x7f0f00bd;
    public static final int filter_img35_latte = 0x7f0f00be;
    public static final int filter_img36_litho = 0x7f0f00bf;
    public static final int focus01 = 0x7f0f00c0;
    public static final int focus02 = 0x7f0f00c1;
    public static final int folder_button02 = 0x7f0f00c2;
    /**
     * The food family runs 1, 10, 11, 12, 2 to 9, then food_origina. food_2 is at 0xc7, four
     * places after food_1 at 0xc3.
     */
    public static final int food_1 = 0x7f0f00c3;
    public static final int food_10 = 0x7f0f00c4;
    public static final int food_11 = 0x7f0f00c5;
    public static final int food_12 = 0x7f0f00c6;
    public static final int food_2 = 0x7f0f00c7;
    public static final int food_3 = 0x7f0f00c8;
    public static final int food_4 = 0x7f0f00c9;
    public static final int food_5 = 0x7f0f00ca;
    public static final int food_6 = 0x7f0f00cb;
    public static final int food_7 = 0x7f0f00cc;
    public static final int food_8 = 0x7f0f00cd;
    public static final int food_9 = 0x7f0f00ce;
    /**
     * The name is food_origina as written, not food_original. Code written by analogy with the
     * other families' _original names would not compile against it.
     */
    public static final int food_origina = 0x7f0f00cf;
    public static final int fx_default = 0x7f0f00d0;
    public static final int home_btn03_photo_select = 0x7f0f00d1;
    public static final int home_btn04_album_select = 0x7f0f00d2;
    public static final int home_btn06_more = 0x7f0f00d3;
    /**
     * ic_1 (0xd4) is followed by ic_16_9, ic_1_1 and ic_1_2, because '6' sorts before '_'. ic_2
     * follows only at 0xdb, after all the ic_1 ratio names and their _on forms.
     */
    public static final int ic_1 = 0x7f0f00d4;
    public static final int ic_16_9 = 0x7f0f00d5;
    public static final int ic_16_9_on = 0x7f0f00d6;
    public static final int ic_1_1 = 0x7f0f00d7;
    public static final int ic_1_1_on = 0x7f0f00d8;
    public static final int ic_1_2 = 0x7f0f00d9;
    public static final int ic_1_2_on = 0x7f0f00da;
    public static final int ic_2 = 0x7f0f00db;
    public static final int ic_2_1 = 0x7f0f00dc;
    public static final int ic_2_1_on = 0x7f0f00dd;
    public static final int ic_2_3 = 0x7f0f00de;
    public static final int ic_2_3_on = 0x7f0f00df;
    /**
     * Each ic_ ratio below appears as a plain and _on pair, so for these ratios _on is the plain
     * value plus 1. For example, ic_3_2 is 0xe0 and ic_3_2_on is 0xe1.
     */
    public static final int ic_3_2 = 0x7f0f00e0;
    public static final int ic_3_2_on = 0x7f0f00e1;
    public static final int ic_3_4 = 0x7f0f00e2;
    public static final int ic_3_4_on = 0x7f0f00e3;
    public static final int ic_4_3 = 0x7f0f00e4;
    public static final int ic_4_3_on = 0x7f0f00e5;
    public static final int ic_9_16 = 0x7f0f00e6;
    public static final int ic_9_16_on = 0x7f0f00e7;
    public static final int ic_ad = 0x7f0f00e8;
    public static final int ic_adjust = 0x7f0f00e9;
    public static final int ic_all_delete = 0x7f0f00ea;
    /**
     * Only the form ic_amplify_0n, with a zero, exists. No ic_amplify field is declared.
     */
    public static final int ic_amplify_0n = 0x7f0f00eb;
    public static final int ic_auto_wb = 0x7f0f00ec;
    /**
     * ic_back1 and ic_back2 each come in four forms in the fixed order plain, _no, _no_white,
     * _white. So the same form sits four apart between the two, e.g. ic_back1_white 0xf0 and
     * ic_back2_white 0xf4.
     */
    public static final int ic_back1 = 0x7f0f00ed;
    public static final int ic_back1_no = 0x7f0f00ee;
    public static final int ic_back1_no_white = 0x7f0f00ef;
    public static final int ic_back1_white = 0x7f0f00f0;
    public static final int ic_back2 = 0x7f0f00f1;
    public static final int ic_back2_no = 0x7f0f00f2;
    public static final int ic_back2_no_white = 0x7f0f00f3;
    public static final int ic_back2_white = 0x7f0f00f4;
    public static final int ic_beauty = 0x7f0f00f5;
    public static final int ic_beauty_skin = 0x7f0f00f6;
    public static final int ic_bg = 0x7f0f00f7;
    public static final int ic_bg_on = 0x7f0f00f8;
    public static final int ic_blurry = 0x7f0f00f9;
    /**
     * ic_borde_on (0xfa) sorts before ic_border (0xfb), because "borde_" is compared against
     * "border" and '_' comes before 'r'.
     */
    public static final int ic_borde_on = 0x7f0f00fa;
    public static final int ic_border = 0x7f0f00fb;
    /**
     * The brush shape names mostly pair plain and _on in adjacent slots, e.g. ic_brush_circle 0xff
     * and ic_brush_circle_on 0x100. ic_brush_color and ic_brush_size have no _on partner.
     */
    public static final int ic_brush = 0x7f0f00fc;
    public static final int ic_brush_arrowhead = 0x7f0f00fd;
    public static final int ic_brush_arrowhead_on = 0x7f0f00fe;
    public static final int ic_brush_circle = 0x7f0f00ff;
    public static final int ic_brush_circle_on = 0x7f0f0100;
    public static final int ic_brush_color = 0x7f0f0101;
    public static final int ic_brush_curve = 0x7f0f0102;
    public static final int ic_brush_curve_on = 0x7f0f0103;
    public static final int ic_brush_draw = 0x7f0f0104;
    public static final int ic_brush_draw_on = 0x7f0f0105;
    public static final int ic_brush_eraser = 0x7f0f0106;
    public static final int ic_brush_eraser_on = 0x7f0f0107;
    public static final int ic_brush_size = 0x7f0f0108;
    /**
     * The brush sizes interleave plain and _on, so size N is at 0x109 plus 2(N minus 1). For
     * example, size3 is 0x10d and size3_on is 0x10e. ic_brush_size, without a digit, comes first
     * at 0x108.
     */
    public static final int ic_brush_size1 = 0x7f0f0109;
    public static final int ic_brush_size1_on = 0x7f0f010a;
    public static final int ic_brush_size2 = 0x7f0f010b;
    public static final int ic_brush_size2_on = 0x7f0f010c;
    public static final int ic_brush_size3 = 0x7f0f010d;
    public static final int ic_brush_size3_on = 0x7f0f010e;
    public static final int ic_brush_size4 = 0x7f0f010f;
    public static final int ic_brush_size4_on = 0x7f0f0110;
    public static final int ic_brush_size5 = 0x7f0f0111;
    public static final int ic_brush_size5_on = 0x7f0f0112;
    public static final int ic_brush_square = 0x7f0f0113;
    public static final int ic_brush_square_on = 0x7f0f0114;
    public static final int ic_brush_straight_line = 0x7f0f0115;
    public static final int ic_brush_straight_line_on = 0x7f0f0116;
    public static final int ic_btn_shutter_retake = 0x7f0f0117;
    public static final int ic_choose_collage = 0x7f0f0118;
    public static final int ic_choose_free = 0x7f0f0119;
    public static final int ic_choose_poster = 0x7f0f011a;
    public static final int ic_choose_splicing = 0x7f0f011b;
    public static final int ic_clean_all = 0x7f0f011c;
    public static final int ic_clip = 0x7f0f011d;
    public static final int ic_close = 0x7f0f011e;
    public static final int ic_close_on = 0x7f0f011f;
    public static final int ic_collage_icon = 0x7f0f0120;
    public static final int ic_color_disable = 0x7f0f0121;
    public static final int ic_color_label = 0x7f0f0122;
    public static final int ic_color_label_on = 0x7f0f0123;
    public static final int ic_color_shadow = 0x7f0f0124;
    public static final int ic_color_shadow_on = 0x7f0f0125;
    public static final int ic_color_stroke = 0x7f0f0126;
    public static final int ic_color_stroke_on = 0x7f0f0127;
    public static final int ic_color_temperature = 0x7f0f0128;
    public static final int ic_color_temperature_on = 0x7f0f0129;
    public static final int ic_color_text = 0x7f0f012a;
    public static final int ic_color_text_on = 0x7f0f012b;
    public static final int ic_contrast = 0x7f0f012c;
    public static final int ic_contrast_white = 0x7f0f012d;
    /**
     * The crop-ratio names are spelled ic_corp_ and pair plain with _on, except 4:3, which appears
     * only as ic_corp_4_3_on (0x136). The named variants din, flip, free, landscape and origin
     * come after all the digit-led names.
     */
    public static final int ic_corp_16_9 = 0x7f0f012e;
    public static final int ic_corp_16_9_on = 0x7f0f012f;
    public static final int ic_corp_2_3 = 0x7f0f0130;
    public static final int ic_corp_2_3_on = 0x7f0f0131;
    public static final int ic_corp_3_2 = 0x7f0f0132;
    public static final int ic_corp_3_2_on = 0x7f0f0133;
    public static final int ic_corp_3_4 = 0x7f0f0134;
    public static final int ic_corp_3_4_on = 0x7f0f0135;
    public static final int ic_corp_4_3_on = 0x7f0f0136;
    public static final int ic_corp_4_5 = 0x7f0f0137;
    public static final int ic_corp_4_5_on = 0x7f0f0138;
    public static final int ic_corp_5_4 = 0x7f0f0139;
    public static final int ic_corp_5_4_on = 0x7f0f013a;
    public static final int ic_corp_7_5 = 0x7f0f013b;
    public static final int ic_corp_7_5_on = 0x7f0f013c;
    public static final int ic_corp_9_16 = 0x7f0f013d;
    public static final int ic_corp_9_16_on = 0x7f0f013e;
    public static final int ic_corp_din = 0x7f0f013f;
    public static final int ic_corp_flip = 0x7f0f0140;
    public static final int ic_corp_free = 0x7f0f0141;
    public static final int ic_corp_landscape = 0x7f0f0142;
    public static final int ic_corp_origin = 0x7f0f0143;
    public static final int ic_corp_proportion = 0x7f0f0144;
    public static final int ic_corp_proportion_on = 0x7f0f0145;
    public static final int ic_corp_squre = 0x7f0f0146;
    public static final int ic_corp_squre_on = 0x7f0f0147;
    /**
     * ic_crop_correct and ic_crop_spin use the spelling "crop" and therefore sort after the whole
     * ic_corp_ group, because 'o' comes before 'r' in the third letter after "ic_c".
     */
    public static final int ic_crop_correct = 0x7f0f0148;
    public static final int ic_crop_correct_on = 0x7f0f0149;
    public static final int ic_crop_spin = 0x7f0f014a;
    public static final int ic_crop_spin_on = 0x7f0f014b;
    /**
     * The curve channel icons run blue, green, red, rgb, each followed by its _on form. A
     * channel's pair starts at 0x14d plus twice its position in that list, e.g. red at 0x151.
     */
    public static final int ic_curve = 0x7f0f014c;
    public static final int ic_curve_blue = 0x7f0f014d;
    public static final int ic_curve_blue_on = 0x7f0f014e;
    public static final int ic_curve_green = 0x7f0f014f;
    public static final int ic_curve_green_on = 0x7f0f0150;
    public static final int ic_curve_red = 0x7f0f0151;
    public static final int ic_curve_red_on = 0x7f0f0152;
    public static final int ic_curve_rgb = 0x7f0f0153;
    public static final int ic_curve_rgb_on = 0x7f0f0154;
    public static final int ic_delete = 0x7f0f0155;
    public static final int ic_double_exposure = 0x7f0f0156;
    public static final int ic_double_exposure_on = 0x7f0f0157;
    public static final int ic_down = 0x7f0f0158;
    public static final int ic_down_white = 0x7f0f0159;
    public static final int ic_drag_horizonal_img = 0x7f0f015a;
    public static final int ic_drag_vertical_img = 0x7f0f015b;
    public static final int ic_edit = 0x7f0f015c;
    public static final int ic_exposure_adjust = 0x7f0f015d;
    public static final int ic_exposure_adjust_on = 0x7f0f015e;
    public static final int ic_filter = 0x7f0f015f;
    public static final int ic_finish = 0x7f0f0160;
    public static final int ic_focus = 0x7f0f0161;
    public static final int ic_focus_rectangle = 0x7f0f0162;
    public static final int ic_focus_rectangle_on = 0x7f0f0163;
    public static final int ic_focus_round = 0x7f0f0164;
    public static final int ic_focus_round_on = 0x7f0f0165;
    public static final int ic_folder_icon = 0x7f0f0166;
    public static final int ic_free = 0x7f0f0167;
    public static final int ic_free_on = 0x7f0f0168;
    public static final int ic_gallery_discard = 0x7f0f0169;
    public static final int ic_home = 0x7f0f016a;
    /**
     * ic_label_1 to ic_label_5 alternate plain and _on, so label N is 0x16b plus 2(N minus 1);
     * label 4 is 0x171 and its _on form 0x172.
     */
    public static final int ic_label_1 = 0x7f0f016b;
    public static final int ic_label_1_on = 0x7f0f016c;
    public static final int ic_label_2 = 0x7f0f016d;
    public static final int ic_label_2_on = 0x7f0f016e;
    public static final int ic_label_3 = 0x7f0f016f;
    public static final int ic_label_3_on = 0x7f0f0170;
    public static final int ic_label_4 = 0x7f0f0171;
    public static final int ic_label_4_on = 0x7f0f0172;
    public static final int ic_label_5 = 0x7f0f0173;
    public static final int ic_label_5_on = 0x7f0f0174;
    public static final int ic_launcher = 0x7f0f0175;
    public static final int ic_launcher_round = 0x7f0f0176;
    public static final int ic_layouts = 0x7f0f0177;
    public static final int ic_layouts_on = 0x7f0f0178;
    /**
     * The magic family follows text order (1, 10, 11, 12, 2 to 9): ic_magic_2 is 0x17d while
     * ic_magic_10 is 0x17a. Then come the named variants color, pen and text, after the digits.
     */
    public static final int ic_magic_1 = 0x7f0f0179;
    public static final int ic_magic_10 = 0x7f0f017a;
    public static final int ic_magic_11 = 0x7f0f017b;
    public static final int ic_magic_12 = 0x7f0f017c;
    public static final int ic_magic_2 = 0x7f0f017d;
    public static final int ic_magic_3 = 0x7f0f017e;
    public static final int ic_magic_4 = 0x7f0f017f;
    public static final int ic_magic_5 = 0x7f0f0180;
    public static final int ic_magic_6 = 0x7f0f0181;
    public static final int ic_magic_7 = 0x7f0f0182;
    public static final int ic_magic_8 = 0x7f0f0183;
    public static final int ic_magic_9 = 0x7f0f0184;
    public static final int ic_magic_color = 0x7f0f0185;
    public static final int ic_magic_pen = 0x7f0f0186;
    public static final int ic_magic_text = 0x7f0f0187;
    public static final int ic_menu_cancel_holo_light = 0x7f0f0188;
    public static final int ic_menu_done_holo_light = 0x7f0f0189;
    public static final int ic_more = 0x7f0f018a;
    public static final int ic_no_date = 0x7f0f018b;
    public static final int ic_origin = 0x7f0f018c;
    public static final int ic_pan_progression_xlarge_bottom = 0x7f0f018d;
    public static final int ic_pan_progression_xlarge_up = 0x7f0f018e;
    /**
     * ic_photo6 (0x18f) precedes ic_photo_details (0x190), because '6' sorts before '_'.
     */
    public static final int ic_photo6 = 0x7f0f018f;
    public static final int ic_photo_details = 0x7f0f0190;
    public static final int ic_play3 = 0x7f0f0191;
    public static final int ic_poster_theme = 0x7f0f0192;
    public static final int ic_poster_theme_on = 0x7f0f0193;
    public static final int ic_ratio = 0x7f0f0194;
    public static final int ic_ratio_on = 0x7f0f0195;
    public static final int ic_replace_picture = 0x7f0f0196;
    public static final int ic_save = 0x7f0f0197;
    public static final int ic_save_no = 0x7f0f0198;
    public static final int ic_separate = 0x7f0f0199;
    public static final int ic_setting = 0x7f0f019a;
    public static final int ic_single_flip = 0x7f0f019b;
    public static final int ic_single_replace = 0x7f0f019c;
    public static final int ic_single_rotate = 0x7f0f019d;
    public static final int ic_single_rotate_2 = 0x7f0f019e;
    public static final int ic_single_swap = 0x7f0f019f;
    public static final int ic_single_up = 0x7f0f01a0;
    /**
     * The zoom icons pair each direction with a _no form, e.g. ic_single_zoom_in 0x1a1 and
     * ic_single_zoom_in_no 0x1a2. The _no forms sort directly after their plain names.
     */
    public static final int ic_single_zoom_in = 0x7f0f01a1;
    public static final int ic_single_zoom_in_no = 0x7f0f01a2;
    public static final int ic_single_zoom_out = 0x7f0f01a3;
    public static final int ic_single_zoom_out_no = 0x7f0f01a4;
    public static final int ic_splicing_theme = 0x7f0f01a5;
    public static final int ic_splicing_theme_on = 0x7f0f01a6;
    public static final int ic_stacking = 0x7f0f01a7;
    public static final int ic_stacking_on = 0x7f0f01a8;
    public static final int ic_sticker = 0x7f0f01a9;
    public static final int ic_sticker_amplify = 0x7f0f01aa;
    public static final int ic_sticker_close = 0x7f0f01ab;
    public static final int ic_style_default_filter_back = 0x7f0f01ac;
    public static final int ic_style_default_filter_back_white = 0x7f0f01ad;
    public static final int ic_text = 0x7f0f01ae;
    /**
     * The text tool names pair plain with _no (adjust, color, word) or with _on (horizontal, left,
     * middle, right, vertical), depending on the name. Which suffix exists must be checked per
     * name.
     */
    public static final int ic_text_adjust = 0x7f0f01af;
    public static final int ic_text_adjust_no = 0x7f0f01b0;
    public static final int ic_text_color = 0x7f0f01b1;
    public static final int ic_text_color_no = 0x7f0f01b2;
    public static final int ic_text_horizontal = 0x7f0f01b3;
    public static final int ic_text_horizontal_on = 0x7f0f01b4;
    public static final int ic_text_left = 0x7f0f01b5;
    public static final int ic_text_left_on = 0x7f0f01b6;
    public static final int ic_text_middle = 0x7f0f01b7;
    public static final int ic_text_middle_on = 0x7f0f01b8;
    public static final int ic_text_right = 0x7f0f01b9;
    public static final int ic_text_right_on = 0x7f0f01ba;
    public static final int ic_text_vertical = 0x7f0f01bb;
    public static final int ic_text_vertical_on = 0x7f0f01bc;
    public static final int ic_text_word = 0x7f0f01bd;
    public static final int ic_text_word_no = 0x7f0f01be;
    public static final int ic_text_write = 0x7f0f01bf;
    /**
     * ic_textcopy (0x1c0) sits after ic_text_write, because '_' sorts before 'c'. Names that
     * extend "ic_text" without an underscore come last in that stretch.
     */
    public static final int ic_textcopy = 0x7f0f01c0;
    public static final int ic_tune = 0x7f0f01c1;
    public static final int ic_tune_bw = 0x7f0f01c2;
    public static final int ic_tune_contrast = 0x7f0f01c3;
    public static final int ic_tune_exposure = 0x7f0f01c4;
    public static final int ic_tune_hue = 0x7f0f01c5;
    public static final int ic_tune_saturated = 0x7f0f01c6;
    public static final int ic_tune_shadows = 0x7f0f01c7;
    public static final int ic_tune_sharpen = 0x7f0f01c8;
    public static final int ic_tune_temp = 0x7f0f01c9;
    /**
     * ic_tunehighlight comes after every ic_tune_ name, at 0x1ca, because 'h' sorts after '_'. The
     * nine underscored tune names run 0x1c1 to 0x1c9 ahead of it.
     */
    public static final int ic_tunehighlight = 0x7f0f01ca;
    public static final int ic_up = 0x7f0f01cb;
    public static final int ic_up_white = 0x7f0f01cc;
    public static final int ic_video = 0x7f0f01cd;
    public static final int ic_vignette = 0x7f0f01ce;
    public static final int ic_wb = 0x7f0f01cf;
    public static final int ic_x = 0x7f0f01d0;
    public static final int ic_y = 0x7f0f01d1;
    public static final int ic_zoom_in_picture = 0x7f0f01d2;
    /**
     * After ic_zoom_in_picture, the name icon begins a new stretch at 0x1d3. "ic_" sorts before
     * "ico" because '_' comes before 'o'.
     */
    public static final int icon = 0x7f0f01d3;
    public static final int icon01 = 0x7f0f01d4;
    public static final int icon04 = 0x7f0f01d5;
    public static final int icon05 = 0x7f0f01d6;
    public static final int icon06 = 0x7f0f01d7;
    /**
     * icon13_sce_snow follows icon06, and icon3 (0x1db) follows icon17_wb_shade. Digits are
     * compared one character at a time, so "3" sorts after "17" because '3' is greater than '1'.
     */
    public static final int icon13_sce_snow = 0x7f0f01d8;
    public static final int icon15_wb_flourescent_lamp = 0x7f0f01d9;
    public static final int icon17_wb_shade = 0x7f0f01da;
    public static final int icon3 = 0x7f0f01db;
    /**
     * icon_border_1 to icon_border_3 follow icon3, because '_' sorts after the digits. The icon_
     * names then continue in character order.
     */
    public static final int icon_border_1 = 0x7f0f01dc;
    public static final int icon_border_2 = 0x7f0f01dd;
    public static final int icon_border_3 = 0x7f0f01de;
    public static final int icon_parameter = 0x7f0f01df;
    public static final int icon_parameter_on = 0x7f0f01e0;
    public static final int icon_parameter_select = 0x7f0f01e1;
    public static final int icon_parameter_selected = 0x7f0f01e2;
    public static final int icon_photo2 = 0x7f0f01e3;
    public static final int icon_photo6 = 0x7f0f01e4;
    public static final int icon_separate01 = 0x7f0f01e5;
    public static final int icon_setting = 0x7f0f01e6;
    public static final int icon_setting_on = 0x7f0f01e7;
    /**
     * The timer icons pair each duration with its _on form in adjacent slots: 3s at 0x1e8 and
     * 0x1e9, 6s at 0x1ea and 0x1eb, 9s at 0x1ec and 0x1ed.
     */
    public static final int icon_time_3s = 0x7f0f01e8;
    public static final int icon_time_3s_on = 0x7f0f01e9;
    public static final int icon_time_6s = 0x7f0f01ea;
    public static final int icon_time_6s_on = 0x7f0f01eb;
    public static final int icon_time_9s = 0x7f0f01ec;
    public static final int icon_time_9s_on = 0x7f0f01ed;
    /**
     * landscape_1 to landscape_8 are single-digit and so consecutive (0x1ee to 0x1f5). Here
     * landscape_N is 0x1ee plus N minus 1, and landscape_original follows at 0x1f6.
     */
    public static final int landscape_1 = 0x7f0f01ee;
    public static final int landscape_2 = 0x7f0f01ef;
    public static final int landscape_3 = 0x7f0f01f0;
    public static final int landscape_4 = 0x7f0f01f1;
    public static final int landscape_5 = 0x7f0f01f2;
    public static final int landscape_6 = 0x7f0f01f3;
    public static final int landscape_7 = 0x7f0f01f4;
    public static final int landscape_8 = 0x7f0f01f5;
    public static final int landscape_original = 0x7f0f01f6;
    /**
     * lomo_1 to lomo_9 are likewise single-digit and consecutive from 0x1f7, with lomo_original at
     * 0x200 closing the family.
     */
    public static final int lomo_1 = 0x7f0f01f7;
    public static final int lomo_2 = 0x7f0f01f8;
    public static final int lomo_3 = 0x7f0f01f9;
    public static final int lomo_4 = 0x7f0f01fa;
    public static final int lomo_5 = 0x7f0f01fb;
    public static final int lomo_6 = 0x7f0f01fc;
    public static final int lomo_7 = 0x7f0f01fd;
    public static final int lomo_8 = 0x7f0f01fe;
    public static final int lomo_9 = 0x7f0f01ff;
    public static final int lomo_original = 0x7f0f0200;
    /**
     * The love family uses no underscore and follows text order: love1, love10 to love12, then
     * love2 to love9 (0x205 to 0x20c). The love_flare names come after every loveN, because '_'
     * sorts after the digits.
     */
    public static final int love1 = 0x7f0f0201;
    public static final int love10 = 0x7f0f0202;
    public static final int love11 = 0x7f0f0203;
    public static final int love12 = 0x7f0f0204;
    public static final int love2 = 0x7f0f0205;
    public static final int love3 = 0x7f0f0206;
    public static final int love4 = 0x7f0f0207;
    public static final int love5 = 0x7f0f0208;
    public static final int love6 = 0x7f0f0209;
    public static final int love7 = 0x7f0f020a;
    public static final int love8 = 0x7f0f020b;
    public static final int love9 = 0x7f0f020c;
    public static final int love_flare1 = 0x7f0f020d;
    public static final int love_flare2 = 0x7f0f020e;
    public static final int love_flare3 = 0x7f0f020f;
    public static final int love_flare4 = 0x7f0f0210;
    public static final int love_flare5 = 0x7f0f0211;
    public static final int love_flare6 = 0x7f0f0212;
    public static final int love_flare7 = 0x7f0f0213;
    public static final int love_flare8 = 0x7f0f0214;
    public static final int love_flare9 = 0x7f0f0215;
    public static final int more_button02 = 0x7f0f0216;
    public static final int more_button02_on = 0x7f0f0217;
    public static final int more_button04 = 0x7f0f0218;
    public static final int more_button04_on = 0x7f0f0219;
    public static final int more_button05 = 0x7f0f021a;
    public static final int more_button05_on = 0x7f0f021b;
    /**
     * movie_1 to movie_13 follow text order, so movie_2 (0x221) comes five places after movie_1
     * (0x21c), with movie_10 to movie_13 in between.
     */
    public static final int movie_1 = 0x7f0f021c;
    public static final int movie_10 = 0x7f0f021d;
    public static final int movie_11 = 0x7f0f021e;
    public static final int movie_12 = 0x7f0f021f;
    public static final int movie_13 = 0x7f0f0220;
    public static final int movie_2 = 0x7f0f0221;
    public static final int movie_3 = 0x7f0f0222;
    public static final int movie_4 = 0x7f0f0223;
    public static final int movie_5 = 0x7f0f0224;
    public static final int movie_6 = 0x7f0f0225;
    public static final int movie_7 = 0x7f0f0226;
    public static final int movie_8 = 0x7f0f0227;
    public static final int movie_9 = 0x7f0f0228;
    public static final int movie_original = 0x7f0f0229;
    public static final int none_image = 0x7f0f022a;
    public static final int original = 0x7f0f022b;
    public static final int pano_toleft01 = 0x7f0f022c;
    public static final int pano_toright01 = 0x7f0f022d;
    public static final int photo_progress_bar = 0x7f0f022e;
    public static final int picker_room_button_default = 0x7f0f022f;
    public static final int picker_room_button_on = 0x7f0f0230;
    /**
     * portrait_1 to portrait_22 run 1, 10 to 19, 2, 20 to 22, 3 to 9. For example, portrait_2 is
     * 0x23c, right after portrait_19, and portrait_original ends the family at 0x247.
     */
    public static final int portrait_1 = 0x7f0f0231;
    public static final int portrait_10 = 0x7f0f0232;
    public static final int portrait_11 = 0x7f0f0233;
    public static final int portrait_12 = 0x7f0f0234;
    public static final int portrait_13 = 0x7f0f0235;
    public static final int portrait_14 = 0x7f0f0236;
    public static final int portrait_15 = 0x7f0f0237;
    public static final int portrait_16 = 0x7f0f0238;
    public static final int portrait_17 = 0x7f0f0239;
    public static final int portrait_18 = 0x7f0f023a;
    public static final int portrait_19 = 0x7f0f023b;
    public static final int portrait_2 = 0x7f0f023c;
    public static final int portrait_20 = 0x7f0f023d;
    public static final int portrait_21 = 0x7f0f023e;
    public static final int portrait_22 = 0x7f0f023f;
    public static final int portrait_3 = 0x7f0f0240;
    public static final int portrait_4 = 0x7f0f0241;
    public static final int portrait_5 = 0x7f0f0242;
    public static final int portrait_6 = 0x7f0f0243;
    public static final int portrait_7 = 0x7f0f0244;
    public static final int portrait_8 = 0x7f0f0245;
    public static final int portrait_9 = 0x7f0f0246;
    public static final int portrait_original = 0x7f0f0247;
    public static final int red_lips1 = 0x7f0f0248;
    public static final int red_lips2 = 0x7f0f0249;
    public static final int red_lips3 = 0x7f0f024a;
    public static final int select_but02_default = 0x7f0f024b;
    public static final int select_but02_select = 0x7f0f024c;
    /**
     * set_button01 sorts before the setting_ic_ names, because '_' comes before 't'. Its _on form
     * follows directly at 0x24e.
     */
    public static final int set_button01 = 0x7f0f024d;
    public static final int set_button01_on = 0x7f0f024e;
    /**
     * The setting icons put 10, 11 and 12 before 1, because '0', '1' and '2' sort before '_'. So
     * setting_ic_10_hd_preview is 0x24f while setting_ic_1_save is 0x252, and the name-led entries
     * app_recommend, back and rate_for_us come last.
     */
    public static final int setting_ic_10_hd_preview = 0x7f0f024f;
    public static final int setting_ic_11_no_ad = 0x7f0f0250;
    public static final int setting_ic_12_privacy_policy = 0x7f0f0251;
    public static final int setting_ic_1_save = 0x7f0f0252;
    public static final int setting_ic_2_size = 0x7f0f0253;
    public static final int setting_ic_2_size2 = 0x7f0f0254;
    public static final int setting_ic_3_hdr = 0x7f0f0255;
    public static final int setting_ic_4_auxiliary_line = 0x7f0f0256;
    public static final int setting_ic_5_position = 0x7f0f0257;
    public static final int setting_ic_6_camera_sound = 0x7f0f0258;
    public static final int setting_ic_7_sound = 0x7f0f0259;
    public static final int setting_ic_8_volume = 0x7f0f025a;
    public static final int setting_ic_9_focus_sound = 0x7f0f025b;
    public static final int setting_ic_app_recommend = 0x7f0f025c;
    public static final int setting_ic_back = 0x7f0f025d;
    public static final int setting_ic_rate_for_us = 0x7f0f025e;
    /**
     * setup_icon05_list1_on sits between list1 and list2 at 0x261, so list2 is two above list1
     * rather than one.
     */
    public static final int setup_icon05_list0 = 0x7f0f025f;
    public static final int setup_icon05_list1 = 0x7f0f0260;
    public static final int setup_icon05_list1_on = 0x7f0f0261;
    public static final int setup_icon05_list2 = 0x7f0f0262;
    public static final int sketch_paper = 0x7f0f0263;
    public static final int sketch_texture = 0x7f0f0264;
    /**
     * sky_1 to sky_6 occupy 0x265 to 0x26a in name order, with sky_original at 0x26b.
     */
    public static final int sky_1 = 0x7f0f0265;
    public static final int sky_2 = 0x7f0f0266;
    public static final int sky_3 = 0x7f0f0267;
    public static final int sky_4 = 0x7f0f0268;
    public static final int sky_5 = 0x7f0f0269;
    public static final int sky_6 = 0x7f0f026a;
    public static final int sky_original = 0x7f0f026b;
    public static final int sola_color_icon = 0x7f0f026c;
    /**
     * start (0x26d) comes before start1 to start4, because a shorter name that is a prefix of a
     * longer one sorts first.
     */
    public static final int start = 0x7f0f026d;
    public static final int start1 = 0x7f0f026e;
    public static final int start2 = 0x7f0f026f;
    public static final int start3 = 0x7f0f0270;
    public static final int start4 = 0x7f0f0271;
    /**
     * sticker_ic_1 (0x272) comes before the named sticker icons, because '1' sorts before every
     * letter. The named ones then follow alphabetically up to sticker_ic_shop at 0x27c.
     */
    public static final int sticker_ic_1 = 0x7f0f0272;
    public static final int sticker_ic_back_black = 0x7f0f0273;
    public static final int sticker_ic_back_white = 0x7f0f0274;
    public static final int sticker_ic_close = 0x7f0f0275;
    public static final int sticker_ic_close_black = 0x7f0f0276;
    public static final int sticker_ic_close_white = 0x7f0f0277;
    public static final int sticker_ic_finish = 0x7f0f0278;
    public static final int sticker_ic_free_download = 0x7f0f0279;
    public static final int sticker_ic_free_download_bg = 0x7f0f027a;
    public static final int sticker_ic_origin = 0x7f0f027b;
    public static final int sticker_ic_shop = 0x7f0f027c;
    public static final int travel_1 = 0x7f0f027d;
    public static final int travel_2 = 0x7f0f027e;
    public static final int travel_3 = 0x7f0f027f;
    public static final int travel_4 = 0x7f0f0280;
    public static final int travel_5 = 0x7f0f0281;
    public static final int travel_6 = 0x7f0f0282;
    public static final int travel_7 = 0x7f0f0283;
    public static final int travel_original = 0x7f0f0284;
    /**
     * The view_btn entries keep their number-first naming. Disabled forms follow their plain
     * partners, e.g. view_btn13_play 0x288 and view_btn13_play_disable 0x289.
     */
    public static final int view_btn11_volume = 0x7f0f0285;
    public static final int view_btn12_volume_off = 0x7f0f0286;
    public static final int view_btn12_volume_off_disable = 0x7f0f0287;
    public static final int view_btn13_play = 0x7f0f0288;
    public static final int view_btn13_play_disable = 0x7f0f0289;
    public static final int view_ic_detail = 0x7f0f028a;
    public static final int view_ic_detail_on = 0x7f0f028b;
    /**
     * The vintage family runs 1, 10, then 2 to 9, so vintage_2 is 0x28e, two above vintage_1.
     * vintage_original closes it at 0x296.
     */
    public static final int vintage_1 = 0x7f0f028c;
    public static final int vintage_10 = 0x7f0f028d;
    public static final int vintage_2 = 0x7f0f028e;
    public static final int vintage_3 = 0x7f0f028f;
    public static final int vintage_4 = 0x7f0f0290;
    public static final int vintage_5 = 0x7f0f0291;
    public static final int vintage_6 = 0x7f0f0292;
    public static final int vintage_7 = 0x7f0f0293;
    public static final int vintage_8 = 0x7f0f0294;
    public static final int vintage_9 = 0x7f0f0295;
    public static final int vintage_original = 0x7f0f0296;
    public static final int watercolor_love1 = 0x7f0f0297;
    public static final int watercolor_love2 = 0x7f0f0298;
    public static final int watercolor_love3 = 0x7f0f0299;
    public static final int watercolor_love4 = 0x7f0f029a;
    /**
     * Last entry, with low half 0x29b = 667, so the class declares 668 constants from 0x7f0f0000
     * to 0x7f0f029b. A name inserted before this one in character order would shift every later
     * value by one.
     */
    public static final int watercolor_love5 = 0x7f0f029b;
}
