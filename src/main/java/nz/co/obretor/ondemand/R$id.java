/*
 * Declares a table of named int constants, one per identifier, for use wherever code needs an
 * integer view or tag id. Nothing here runs: there are only static final int fields set from
 * hexadecimal literals and a private constructor, so there is no mutable state and no call order
 * to respect. Every value has the high half 0x7f0b, and the low half rises by one per field in
 * character-code order of the names, from 0x7f0b0000 for ALT to 0x7f0b0635 for zoom. Since the
 * fields are compile-time constants, javac copies their values into the classes that read them, so
 * changing a value here only reaches readers that are recompiled.
 */
package nz.co.obretor.ondemand;

/**
 * The class is final and has only a private constructor, so it can be neither subclassed nor
 * instantiated from outside; it acts purely as a namespace for its fields. The dollar sign is a
 * legal Java identifier character, so R$id is an ordinary class name as written. Because all
 * values are distinct literals, any set of these fields can serve as case labels in one switch
 * without a duplicate-label compile error.
 */
public final class R$id {
  /**
   * Holds the lowest value. Names are ordered by raw character code, and capitals (65 to 90) come
   * before lowercase letters (97 to 122), so the nineteen names starting with a capital fill low
   * halves 0x00 through 0x12 and ALT takes 0x0000. In decimal 0x7f0b0000 is 127 × 16777216 + 11 ×
   * 65536 = 2131427328, the base every other value here adds its position to.
   */
  public static final int ALT = 0x7f0b0000;

  /**
   * Position 1: BOTTOM_END precedes BOTTOM_START because at the eighth character 'E' (69) is below
   * 'S' (83). The run is gap-free and sorted, so a field inserted here while keeping that layout
   * pushes every later value up by one.
   */
  public static final int BOTTOM_END = 0x7f0b0001;

  public static final int BOTTOM_START = 0x7f0b0002;

  /**
   * CTRL at 0x03 comes before Content at 0x04. Both start with 'C', and uppercase 'T' (84) is
   * lower than lowercase 'o' (111), so a fully capitalised name sorts ahead of a mixed-case one
   * sharing its first letter.
   */
  public static final int CTRL = 0x7f0b0003;

  /**
   * Differs from the lowercase field content only by case. Java treats them as two unrelated
   * constants, 0x7f0b0004 here and 0x7f0b013a there, so using one in place of the other compiles
   * without complaint and gives a different id.
   */
  public static final int Content = 0x7f0b0004;

  /**
   * Position 5, so the value is 2131427328 + 5 = 2131427333. The literals are hexadecimal
   * throughout; reading a low half such as 0x10 as ten instead of sixteen puts every later
   * calculation off.
   */
  public static final int FUNCTION = 0x7f0b0005;

  /**
   * IconOnLeft and IconOnRight part at 'L' versus 'R', giving 0x06 and 0x07. ImageOnly follows at
   * 0x08 because the second letters compare 'c' (99) below 'm' (109).
   */
  public static final int IconOnLeft = 0x7f0b0006;

  public static final int IconOnRight = 0x7f0b0007;

  public static final int ImageOnly = 0x7f0b0008;

  /**
   * META sits at 0x09, the last position written with a decimal digit. The next field, NO_DEBUG,
   * moves to 0x0a, which is 10 in decimal, giving 2131427338.
   */
  public static final int META = 0x7f0b0009;

  public static final int NO_DEBUG = 0x7f0b000a;

  /**
   * SHIFT precedes the SHOW_ names because at the third character 'I' (73) is below 'O' (79); it
   * takes 0x0b.
   */
  public static final int SHIFT = 0x7f0b000b;

  /**
   * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS take 0x0c, 0x0d and 0x0e. After the shared "SHOW_"
   * prefix, 'A' beats 'P', and between the two 'P' names the second letters compare 'A' below 'R'.
   */
  public static final int SHOW_ALL = 0x7f0b000c;

  public static final int SHOW_PATH = 0x7f0b000d;

  public static final int SHOW_PROGRESS = 0x7f0b000e;

  /**
   * SYM comes after all SHOW_ names even though it is shorter, because the comparison stops at the
   * second character, where 'H' (72) is below 'Y' (89). It takes 0x0f, which is 15.
   */
  public static final int SYM = 0x7f0b000f;

  /**
   * TOP_END at 0x10 is the first value whose low half needs two hex digits; 0x10 is 16, so the
   * value is 2131427344.
   */
  public static final int TOP_END = 0x7f0b0010;

  public static final int TOP_START = 0x7f0b0011;

  /**
   * The last capitalised name, at 0x12. Its lowercase twin title is 0x7f0b05a2, far away in the
   * table, since the two sort in different blocks by the case of the first letter.
   */
  public static final int Title = 0x7f0b0012;

  /**
   * First lowercase name, at 0x13, which is 19: exactly the number of capitalised names before it,
   * as the zero-based position implies.
   */
  public static final int above = 0x7f0b0013;

  public static final int accelerate = 0x7f0b0014;

  /**
   * Precedes the accessibility_custom_action_ names because after the shared "accessibility_"
   * prefix 'a' (97) is below 'c' (99). Its value is 0x15, that is 21.
   */
  public static final int accessibility_action_clickable_span = 0x7f0b0015;

  /**
   * Suffixes sort as text, not as numbers: after _0 and _1 come _10 through _19, then _2, then _20
   * through _29, and so on. An id for action n can therefore not be had by adding n to this
   * field's 0x7f0b0016.
   */
  public static final int accessibility_custom_action_0 = 0x7f0b0016;

  public static final int accessibility_custom_action_1 = 0x7f0b0017;

  /**
   * _10 takes 0x18, immediately after _1 at 0x17, because "1" is a prefix of "10" and a prefix
   * sorts before any longer name beginning with it.
   */
  public static final int accessibility_custom_action_10 = 0x7f0b0018;

  public static final int accessibility_custom_action_11 = 0x7f0b0019;

  public static final int accessibility_custom_action_12 = 0x7f0b001a;

  public static final int accessibility_custom_action_13 = 0x7f0b001b;

  public static final int accessibility_custom_action_14 = 0x7f0b001c;

  public static final int accessibility_custom_action_15 = 0x7f0b001d;

  public static final int accessibility_custom_action_16 = 0x7f0b001e;

  public static final int accessibility_custom_action_17 = 0x7f0b001f;

  public static final int accessibility_custom_action_18 = 0x7f0b0020;

  public static final int accessibility_custom_action_19 = 0x7f0b0021;

  /**
   * Worked case of text ordering: _0 is 0x16 and _2 is 0x22, a gap of 12, not 2. The gap holds _1
   * plus the ten names _10 through _19 that sort between them.
   */
  public static final int accessibility_custom_action_2 = 0x7f0b0022;

  public static final int accessibility_custom_action_20 = 0x7f0b0023;

  public static final int accessibility_custom_action_21 = 0x7f0b0024;

  public static final int accessibility_custom_action_22 = 0x7f0b0025;

  public static final int accessibility_custom_action_23 = 0x7f0b0026;

  public static final int accessibility_custom_action_24 = 0x7f0b0027;

  public static final int accessibility_custom_action_25 = 0x7f0b0028;

  public static final int accessibility_custom_action_26 = 0x7f0b0029;

  public static final int accessibility_custom_action_27 = 0x7f0b002a;

  public static final int accessibility_custom_action_28 = 0x7f0b002b;

  public static final int accessibility_custom_action_29 = 0x7f0b002c;

  /**
   * _3 is 0x2d, and _30 and _31 follow at 0x2e and 0x2f before _4 appears at 0x30. The custom
   * action names span 0x16 to 0x35 inclusive, which is 0x35 − 0x16 + 1 = 32 fields.
   */
  public static final int accessibility_custom_action_3 = 0x7f0b002d;

  public static final int accessibility_custom_action_30 = 0x7f0b002e;

  public static final int accessibility_custom_action_31 = 0x7f0b002f;

  public static final int accessibility_custom_action_4 = 0x7f0b0030;

  public static final int accessibility_custom_action_5 = 0x7f0b0031;

  public static final int accessibility_custom_action_6 = 0x7f0b0032;

  public static final int accessibility_custom_action_7 = 0x7f0b0033;

  public static final int accessibility_custom_action_8 = 0x7f0b0034;

  /**
   * _9 is the last custom action name at 0x35, since no "_9x" name exists to follow it; action0
   * comes next at 0x36.
   */
  public static final int accessibility_custom_action_9 = 0x7f0b0035;

  /**
   * Digits (48 to 57) sort below capitals, underscore and lowercase letters, so action0 at 0x36
   * comes before actionDown at 0x37, and all camelCase "actionX" names come before action_bar.
   * Underscore (95) lies between capitals and lowercase letters.
   */
  public static final int action0 = 0x7f0b0036;

  public static final int actionDown = 0x7f0b0037;

  /**
   * actionDown 0x37 and actionDownUp 0x38 show the prefix rule: when one name is the start of
   * another, the shorter one sorts first and gets the lower value.
   */
  public static final int actionDownUp = 0x7f0b0038;

  public static final int actionIcon = 0x7f0b0039;

  public static final int actionPrimary = 0x7f0b003a;

  public static final int actionSecondary = 0x7f0b003b;

  public static final int actionUp = 0x7f0b003c;

  /**
   * Sorts after actionUp because '_' (95) is above 'U' (85). Its low half 0x3d is 61, giving
   * 2131427389.
   */
  public static final int action_bar = 0x7f0b003d;

  public static final int action_bar_activity_content = 0x7f0b003e;

  public static final int action_bar_container = 0x7f0b003f;

  public static final int action_bar_root = 0x7f0b0040;

  public static final int action_bar_spinner = 0x7f0b0041;

  public static final int action_bar_subtitle = 0x7f0b0042;

  public static final int action_bar_title = 0x7f0b0043;

  public static final int action_container = 0x7f0b0044;

  public static final int action_context_bar = 0x7f0b0045;

  public static final int action_divider = 0x7f0b0046;

  public static final int action_fragment = 0x7f0b0047;

  public static final int action_fragment_background = 0x7f0b0048;

  public static final int action_fragment_root = 0x7f0b0049;

  public static final int action_image = 0x7f0b004a;

  public static final int action_menu_divider = 0x7f0b004b;

  public static final int action_menu_presenter = 0x7f0b004c;

  public static final int action_mode_bar = 0x7f0b004d;

  public static final int action_mode_bar_stub = 0x7f0b004e;

  public static final int action_mode_close_button = 0x7f0b004f;

  public static final int action_text = 0x7f0b0050;

  /**
   * actions takes 0x51, after action_text at 0x50, because after "action" the compare is 's' (115)
   * against '_' (95), so every action_ name sorts before it.
   */
  public static final int actions = 0x7f0b0051;

  public static final int activated = 0x7f0b0052;

  public static final int activity_chooser_view_content = 0x7f0b0053;

  public static final int add = 0x7f0b0054;

  /**
   * addProfile_controller and addProfile_progress (0x55, 0x56) precede the add_profile_ names
   * (0x57 to 0x59) because 'P' (80) is below '_' (95). The two spellings are separate fields with
   * separate values.
   */
  public static final int addProfile_controller = 0x7f0b0055;

  public static final int addProfile_progress = 0x7f0b0056;

  public static final int add_profile_success_icon = 0x7f0b0057;

  public static final int add_profile_success_icon_background = 0x7f0b0058;

  /**
   * Third and last add_profile_ field; 0x59 is 89, giving 2131427417.
   */
  public static final int add_profile_success_text = 0x7f0b0059;

  public static final int adjust_height = 0x7f0b005a;

  public static final int adjust_width = 0x7f0b005b;

  public static final int alertTitle = 0x7f0b005c;

  public static final int aligned = 0x7f0b005d;

  public static final int all = 0x7f0b005e;

  public static final int allStates = 0x7f0b005f;

  /**
   * Value 0x7f0b0060; the low half 0x60 is 96, so the decimal value is 2131427424. Code that
   * compares such ids must use ==, not ordering, since position only reflects name sorting.
   */
  public static final int always = 0x7f0b0060;

  public static final int animateToEnd = 0x7f0b0061;

  public static final int animateToStart = 0x7f0b0062;

  public static final int antiClockwise = 0x7f0b0063;

  public static final int anticipate = 0x7f0b0064;

  public static final int arc = 0x7f0b0065;

  public static final int asConfigured = 0x7f0b0066;

  public static final int async = 0x7f0b0067;

  /**
   * audioTracksGroup 0x68 and audioTracksTitle 0x69 precede audio_tracks 0x6a because 'T' (84) is
   * below '_' (95) after the shared "audio". The camelCase and underscore names are distinct ids.
   */
  public static final int audioTracksGroup = 0x7f0b0068;

  public static final int audioTracksTitle = 0x7f0b0069;

  public static final int audio_tracks = 0x7f0b006a;

  public static final int auto = 0x7f0b006b;

  public static final int autoComplete = 0x7f0b006c;

  public static final int autoCompleteToEnd = 0x7f0b006d;

  public static final int autoCompleteToStart = 0x7f0b006e;

  public static final int automatic = 0x7f0b006f;

  public static final int availableSoon_cover = 0x7f0b0070;

  public static final int availableSoon_icon = 0x7f0b0071;

  public static final int availableSoon_title = 0x7f0b0072;

  public static final int axisRelative = 0x7f0b0073;

  public static final int backToTopContainer = 0x7f0b0074;

  public static final int back_to_top_image = 0x7f0b0075;

  public static final int back_to_top_selection_border = 0x7f0b0076;

  public static final int background = 0x7f0b0077;

  public static final int background_container = 0x7f0b0078;

  public static final int background_image = 0x7f0b0079;

  public static final int background_imagein = 0x7f0b007a;

  public static final int background_imageout = 0x7f0b007b;

  /**
   * bar1, bar2 and bar3 take 0x7c, 0x7d and 0x7e in step with their single-digit suffixes. barrier
   * follows at 0x7f because digits sort below 'r'.
   */
  public static final int bar1 = 0x7f0b007c;

  public static final int bar2 = 0x7f0b007d;

  public static final int bar3 = 0x7f0b007e;

  public static final int barrier = 0x7f0b007f;

  /**
   * The barrier names order as RequestSize 0x80, RequestTime 0x81, ResponseSize 0x82, ResponseTime
   * 0x83: "Req" beats "Res" since 'q' (113) is below 's' (115), then 'S' beats 'T' within each
   * pair.
   */
  public static final int barrierRequestSize = 0x7f0b0080;

  public static final int barrierRequestTime = 0x7f0b0081;

  public static final int barrierResponseSize = 0x7f0b0082;

  public static final int barrierResponseTime = 0x7f0b0083;

  /**
   * baseEditProfileField_ names at 0x84 and 0x85 precede baseline at 0x86 because after "base" the
   * compare is 'E' (69) against 'l' (108).
   */
  public static final int baseEditProfileField_confirmButton = 0x7f0b0084;

  public static final int baseEditProfileField_contentStub = 0x7f0b0085;

  public static final int baseline = 0x7f0b0086;

  public static final int beginOnFirstDraw = 0x7f0b0087;

  public static final int beginning = 0x7f0b0088;

  public static final int below = 0x7f0b0089;

  /**
   * The beltitem_ fields run contiguously from 0x8a to 0x9c, which is 19 fields; within them
   * beltitem_category_ names come before beltitem_epg_ because 'c' is below 'e'.
   */
  public static final int beltitem_badge = 0x7f0b008a;

  public static final int beltitem_category_circular_frame = 0x7f0b008b;

  public static final int beltitem_category_container = 0x7f0b008c;

  public static final int beltitem_category_image = 0x7f0b008d;

  public static final int beltitem_category_subtitle = 0x7f0b008e;

  public static final int beltitem_category_tint = 0x7f0b008f;

  public static final int beltitem_category_title = 0x7f0b0090;

  /**
   * beltitem_epg_left_badge 0x91 and beltitem_epg_right_badge 0x92 differ only at "left" versus
   * "right", and 'l' sorts below 'r'.
   */
  public static final int beltitem_epg_left_badge = 0x7f0b0091;

  public static final int beltitem_epg_right_badge = 0x7f0b0092;

  public static final int beltitem_icon_status = 0x7f0b0093;

  public static final int beltitem_icon_statusribbon = 0x7f0b0094;

  public static final int beltitem_image = 0x7f0b0095;

  public static final int beltitem_more_title = 0x7f0b0096;

  public static final int beltitem_selection_border = 0x7f0b0097;

  public static final int beltitem_show_title = 0x7f0b0098;

  public static final int beltitem_text_container = 0x7f0b0099;

  public static final int beltitem_text_line2 = 0x7f0b009a;

  public static final int beltitem_text_line3 = 0x7f0b009b;

  public static final int beltitem_text_title = 0x7f0b009c;

  public static final int bestChoice = 0x7f0b009d;

  public static final int binaryData = 0x7f0b009e;

  public static final int blocking = 0x7f0b009f;

  public static final int bodyLine = 0x7f0b00a0;

  /**
   * bottom at 0xa1 precedes bottomMargin at 0xa2 by the prefix rule, and bottomMargin precedes
   * bottom_guideline at 0xa3 because 'M' (77) is below '_' (95).
   */
  public static final int bottom = 0x7f0b00a1;

  public static final int bottomMargin = 0x7f0b00a2;

  public static final int bottom_guideline = 0x7f0b00a3;

  public static final int bottom_spacer = 0x7f0b00a4;

  public static final int bounce = 0x7f0b00a5;

  public static final int bounceBoth = 0x7f0b00a6;

  public static final int bounceEnd = 0x7f0b00a7;

  public static final int bounceStart = 0x7f0b00a8;

  public static final int brightcove_control_bar = 0x7f0b00a9;

  /**
   * The browse_ names (0xaa to 0xb2) sort before the browser_ names (0xb3 to 0xb7): after "browse"
   * the compare is '_' (95) against 'r' (114).
   */
  public static final int browse_container_dock = 0x7f0b00aa;

  public static final int browse_dummy = 0x7f0b00ab;

  public static final int browse_frame = 0x7f0b00ac;

  public static final int browse_grid = 0x7f0b00ad;

  public static final int browse_grid_dock = 0x7f0b00ae;

  public static final int browse_headers = 0x7f0b00af;

  public static final int browse_headers_dock = 0x7f0b00b0;

  public static final int browse_headers_root = 0x7f0b00b1;

  public static final int browse_title_group = 0x7f0b00b2;

  public static final int browser_actions_header_text = 0x7f0b00b3;

  public static final int browser_actions_menu_item_icon = 0x7f0b00b4;

  public static final int browser_actions_menu_item_text = 0x7f0b00b5;

  public static final int browser_actions_menu_items = 0x7f0b00b6;

  public static final int browser_actions_menu_view = 0x7f0b00b7;

  public static final int btn_confirm_timezone_not_matched = 0x7f0b00b8;

  public static final int bumper_player_view = 0x7f0b00b9;

  /**
   * button 0xba, buttonPanel 0xbb and button_start 0xbc follow the same three-step pattern: bare
   * name, then camelCase extension, then underscore extension.
   */
  public static final int button = 0x7f0b00ba;

  public static final int buttonPanel = 0x7f0b00bb;

  public static final int button_start = 0x7f0b00bc;

  public static final int bvod_beltitem_image_container = 0x7f0b00bd;

  /**
   * Low half 0xbe is 190, so the value is 2131427518.
   */
  public static final int cache_measures = 0x7f0b00be;

  public static final int callMeasure = 0x7f0b00bf;

  public static final int cancel_action = 0x7f0b00c0;

  public static final int cancel_button = 0x7f0b00c1;

  /**
   * caption_block 0xc2 and caption_prefs_frag 0xc3 come before captions 0xc4 and its captionsGroup
   * and captionsTitle, because after "caption" the compare is '_' (95) against 's' (115).
   */
  public static final int caption_block = 0x7f0b00c2;

  public static final int caption_prefs_frag = 0x7f0b00c3;

  public static final int captions = 0x7f0b00c4;

  public static final int captionsGroup = 0x7f0b00c5;

  public static final int captionsTitle = 0x7f0b00c6;

  public static final int carryVelocity = 0x7f0b00c7;

  /**
   * The categories_ fields run from 0xc8 here to categories_verticalGuideStart at 0xf6, which is
   * 0xf6 − 0xc8 + 1 = 47 contiguous fields.
   */
  public static final int categories_badgeView = 0x7f0b00c8;

  public static final int categories_brandLogo = 0x7f0b00c9;

  /**
   * categories_brandLogo 0xc9 sorts before categories_brandLogoOld 0xca and
   * categories_brandLogoSpacer 0xcb by the prefix rule; the latter two part at 'O' (79) versus 'S'
   * (83).
   */
  public static final int categories_brandLogoOld = 0x7f0b00ca;

  public static final int categories_brandLogoSpacer = 0x7f0b00cb;

  /**
   * Sorts after categories_brandLogoSpacer because the third character compares 'v' (118) above
   * 'r' (114); the bvod fields then take 0xcc to 0xce.
   */
  public static final int categories_bvod_badge = 0x7f0b00cc;

  public static final int categories_bvod_metadata = 0x7f0b00cd;

  public static final int categories_bvod_metadata_container = 0x7f0b00ce;

  public static final int categories_categoryNameView = 0x7f0b00cf;

  public static final int categories_container = 0x7f0b00d0;

  public static final int categories_contentDescriptionView = 0x7f0b00d1;

  public static final int categories_contentFade_sideView = 0x7f0b00d2;

  public static final int categories_contentFade_topView = 0x7f0b00d3;

  public static final int categories_contentGridView = 0x7f0b00d4;

  public static final int categories_contentTitleTopBarrier = 0x7f0b00d5;

  public static final int categories_contentTitleView = 0x7f0b00d6;

  public static final int categories_coverGradientView = 0x7f0b00d7;

  public static final int categories_coverView = 0x7f0b00d8;

  public static final int categories_empty_favourite_button = 0x7f0b00d9;

  public static final int categories_gradient_new = 0x7f0b00da;

  public static final int categories_gradient_when_menu_collapsed = 0x7f0b00db;

  public static final int categories_gradient_when_menu_expanded = 0x7f0b00dc;

  public static final int categories_gridTitle = 0x7f0b00dd;

  public static final int categories_grid_sponsor_logo = 0x7f0b00de;

  public static final int categories_grid_title = 0x7f0b00df;

  public static final int categories_grid_top_guideline = 0x7f0b00e0;

  public static final int categories_guideline_horizontal = 0x7f0b00e1;

  public static final int categories_hero_container = 0x7f0b00e2;

  public static final int categories_hero_rating = 0x7f0b00e3;

  public static final int categories_menu_grid_view = 0x7f0b00e4;

  public static final int categories_menu_icon_right = 0x7f0b00e5;

  public static final int categories_menu_item = 0x7f0b00e6;

  public static final int categories_menu_line_gradient = 0x7f0b00e7;

  public static final int categories_moods = 0x7f0b00e8;

  public static final int categories_my_favourites_title = 0x7f0b00e9;

  public static final int categories_navigateHintSelection = 0x7f0b00ea;

  public static final int categories_navigateHintView = 0x7f0b00eb;

  public static final int categories_noFavourites = 0x7f0b00ec;

  public static final int categories_noFavouritesIcon = 0x7f0b00ed;

  public static final int categories_noFavouritesLine1 = 0x7f0b00ee;

  public static final int categories_noFavouritesLine2End = 0x7f0b00ef;

  public static final int categories_noFavouritesLine2Start = 0x7f0b00f0;

  public static final int categories_noFavouritesTitle = 0x7f0b00f1;

  /**
   * One of four distinct side_navigation_collapsed_gradient fields: categories_ at 0xf2, news_ at
   * 0x39d, plain side_navigation_ at 0x4f4 and sports_ at 0x53b. Sharing a suffix does not share a
   * value.
   */
  public static final int categories_side_navigation_collapsed_gradient = 0x7f0b00f2;

  public static final int categories_subHubParentNameView = 0x7f0b00f3;

  public static final int categories_subHubTitleContainer = 0x7f0b00f4;

  public static final int categories_subhubNameView = 0x7f0b00f5;

  public static final int categories_verticalGuideStart = 0x7f0b00f6;

  /**
   * center 0xf7, centerCrop 0xf8, centerInside 0xf9, center_horizontal 0xfa, center_vertical 0xfb:
   * capitals after "center" come before the underscore forms, and 'C' is below 'I'.
   */
  public static final int center = 0x7f0b00f7;

  public static final int centerCrop = 0x7f0b00f8;

  public static final int centerInside = 0x7f0b00f9;

  public static final int center_horizontal = 0x7f0b00fa;

  public static final int center_vertical = 0x7f0b00fb;

  /**
   * chain 0xfc, chain2 0xfd and chains 0xfe: the digit '2' (50) sorts below 's' (115), so the
   * numbered name sits between the bare and plural forms.
   */
  public static final int chain = 0x7f0b00fc;

  public static final int chain2 = 0x7f0b00fd;

  public static final int chains = 0x7f0b00fe;

  public static final int channel_belt_bg_new = 0x7f0b00ff;

  /**
   * The low half crosses from 0xff to 0x100 here; 0x100 is 256, so the value is 2131427584. The
   * high half 0x7f0b is unchanged, since the low half has room up to 0xffff.
   */
  public static final int channel_belt_sponsor_logo = 0x7f0b0100;

  public static final int channel_caption = 0x7f0b0101;

  public static final int channel_image_container = 0x7f0b0102;

  public static final int channel_item_logo = 0x7f0b0103;

  public static final int channel_logo = 0x7f0b0104;

  public static final int channel_progress = 0x7f0b0105;

  public static final int channel_progress_background = 0x7f0b0106;

  public static final int channel_recycler_view = 0x7f0b0107;

  public static final int channel_selection_border = 0x7f0b0108;

  public static final int channel_tile_fallback = 0x7f0b0109;

  public static final int channel_tile_image = 0x7f0b010a;

  public static final int channel_title = 0x7f0b010b;

  /**
   * checkbox 0x10c precedes checked 0x10d because at the fifth character 'b' (98) is below 'e'
   * (101).
   */
  public static final int checkbox = 0x7f0b010c;

  public static final int checked = 0x7f0b010d;

  /**
   * chooseAgeItem_ names (0x10e to 0x110) sort before chooseAge_ names (0x111 to 0x113) because
   * after "chooseAge" the compare is 'I' (73) against '_' (95).
   */
  public static final int chooseAgeItem_image = 0x7f0b010e;

  public static final int chooseAgeItem_subtitle = 0x7f0b010f;

  public static final int chooseAgeItem_title = 0x7f0b0110;

  public static final int chooseAge_adult = 0x7f0b0111;

  public static final int chooseAge_kids = 0x7f0b0112;

  public static final int chooseAge_preschool = 0x7f0b0113;

  public static final int chooseContentRestriction_chooseAge = 0x7f0b0114;

  public static final int chooseContentRestriction_chooseAllowPgr = 0x7f0b0115;

  public static final int chooseGender_female = 0x7f0b0116;

  public static final int chooseGender_genderDiverse = 0x7f0b0117;

  public static final int chooseGender_male = 0x7f0b0118;

  public static final int chooseGender_title = 0x7f0b0119;

  public static final int choosePGR_negative = 0x7f0b011a;

  public static final int choosePGR_positive = 0x7f0b011b;

  public static final int chooseProfileIcon_list = 0x7f0b011c;

  public static final int chronometer = 0x7f0b011d;

  /**
   * cipherSuite 0x11e, cipherSuiteGroup 0x11f and cipherSuiteValue 0x120 follow the prefix rule,
   * with 'G' below 'V' for the two extended names.
   */
  public static final int cipherSuite = 0x7f0b011e;

  public static final int cipherSuiteGroup = 0x7f0b011f;

  public static final int cipherSuiteValue = 0x7f0b0120;

  public static final int circle_center = 0x7f0b0121;

  public static final int circular = 0x7f0b0122;

  public static final int clamp = 0x7f0b0123;

  public static final int clazz = 0x7f0b0124;

  public static final int clear = 0x7f0b0125;

  public static final int clear_text = 0x7f0b0126;

  public static final int clip_horizontal = 0x7f0b0127;

  public static final int clip_vertical = 0x7f0b0128;

  public static final int clockwise = 0x7f0b0129;

  public static final int close = 0x7f0b012a;

  public static final int close_button_spacer = 0x7f0b012b;

  public static final int closest = 0x7f0b012c;

  public static final int code = 0x7f0b012d;

  public static final int coil_request_manager = 0x7f0b012e;

  public static final int collapseActionView = 0x7f0b012f;

  public static final int color_preview = 0x7f0b0130;

  public static final int color_swatch = 0x7f0b0131;

  public static final int column = 0x7f0b0132;

  public static final int column_reverse = 0x7f0b0133;

  public static final int complete_video_view_spacer = 0x7f0b0134;

  public static final int compress = 0x7f0b0135;

  public static final int confirm_button = 0x7f0b0136;

  public static final int constraint = 0x7f0b0137;

  public static final int container = 0x7f0b0138;

  public static final int container_list = 0x7f0b0139;

  /**
   * Lowercase counterpart of Content; low half 0x13a is 314, giving 2131427642 against 2131427332
   * for Content.
   */
  public static final int content = 0x7f0b013a;

  public static final int contentPanel = 0x7f0b013b;

  public static final int content_container = 0x7f0b013c;

  public static final int content_fragment = 0x7f0b013d;

  public static final int content_frame = 0x7f0b013e;

  public static final int content_grid_recycler_view = 0x7f0b013f;

  public static final int content_grid_title_id = 0x7f0b0140;

  public static final int content_text = 0x7f0b0141;

  public static final int contiguous = 0x7f0b0142;

  public static final int continuous = 0x7f0b0143;

  public static final int continuousVelocity = 0x7f0b0144;

  /**
   * control_bar 0x145 sorts before controls_card 0x146 and its followers: after "control" the
   * compare is '_' (95) against 's' (115).
   */
  public static final int control_bar = 0x7f0b0145;

  public static final int controls_card = 0x7f0b0146;

  public static final int controls_card_right_panel = 0x7f0b0147;

  public static final int controls_container = 0x7f0b0148;

  public static final int controls_dock = 0x7f0b0149;

  public static final int coordinator = 0x7f0b014a;

  /**
   * cos at 0x14b and sin at 0x50c lie far apart because they sort by their own letters; their
   * values carry no pairing.
   */
  public static final int cos = 0x7f0b014b;

  public static final int counterclockwise = 0x7f0b014c;

  public static final int cradle = 0x7f0b014d;

  public static final int currentState = 0x7f0b014e;

  public static final int current_scene = 0x7f0b014f;

  public static final int current_time = 0x7f0b0150;

  public static final int custom = 0x7f0b0151;

  public static final int customPanel = 0x7f0b0152;

  public static final int cut = 0x7f0b0153;

  public static final int dark = 0x7f0b0154;

  public static final int date = 0x7f0b0155;

  public static final int date_picker_actions = 0x7f0b0156;

  public static final int decelerate = 0x7f0b0157;

  public static final int decelerateAndComplete = 0x7f0b0158;

  public static final int decommission_body = 0x7f0b0159;

  public static final int decommission_image = 0x7f0b015a;

  public static final int decommission_title = 0x7f0b015b;

  public static final int decor_content_parent = 0x7f0b015c;

  public static final int defaultLoader = 0x7f0b015d;

  public static final int default_activity_button = 0x7f0b015e;

  /**
   * The delete_profile_ fields span 0x15f to 0x165, seven in all, ordered cancel, delete,
   * description, icon, name, success, title by plain letter compare.
   */
  public static final int delete_profile_cancel = 0x7f0b015f;

  public static final int delete_profile_delete = 0x7f0b0160;

  public static final int delete_profile_description = 0x7f0b0161;

  public static final int delete_profile_icon = 0x7f0b0162;

  public static final int delete_profile_name = 0x7f0b0163;

  public static final int delete_profile_success = 0x7f0b0164;

  public static final int delete_profile_title = 0x7f0b0165;

  public static final int deltaRelative = 0x7f0b0166;

  public static final int dependency_ordering = 0x7f0b0167;

  public static final int description = 0x7f0b0168;

  public static final int description_dock = 0x7f0b0169;

  public static final int design_bottom_sheet = 0x7f0b016a;

  public static final int design_menu_item_action_area = 0x7f0b016b;

  public static final int design_menu_item_action_area_stub = 0x7f0b016c;

  public static final int design_menu_item_text = 0x7f0b016d;

  public static final int design_navigation_view = 0x7f0b016e;

  /**
   * The details_ fields run from 0x16f to 0x179, eleven in all; details_overview at 0x172 precedes
   * its five details_overview_ extensions by the prefix rule.
   */
  public static final int details_background_view = 0x7f0b016f;

  public static final int details_fragment_root = 0x7f0b0170;

  public static final int details_frame = 0x7f0b0171;

  public static final int details_overview = 0x7f0b0172;

  public static final int details_overview_actions = 0x7f0b0173;

  public static final int details_overview_actions_background = 0x7f0b0174;

  public static final int details_overview_description = 0x7f0b0175;

  public static final int details_overview_image = 0x7f0b0176;

  public static final int details_overview_right_panel = 0x7f0b0177;

  public static final int details_root = 0x7f0b0178;

  public static final int details_rows_dock = 0x7f0b0179;

  /**
   * dialogSingleChoiceItem_ names (0x17a to 0x17c) sort before dialogSingleChoice_ names (0x17d,
   * 0x17e) because 'I' (73) is below '_' (95). Both precede dialog_ names, since after "dialog"
   * 'S' (83) is below '_'.
   */
  public static final int dialogSingleChoiceItem_icon = 0x7f0b017a;

  public static final int dialogSingleChoiceItem_selection = 0x7f0b017b;

  public static final int dialogSingleChoiceItem_text = 0x7f0b017c;

  public static final int dialogSingleChoice_list = 0x7f0b017d;

  public static final int dialogSingleChoice_title = 0x7f0b017e;

  /**
   * Distinct from actionPrimary at 0x3a: the dialog_ prefix makes a separate field with its own
   * value 0x17f.
   */
  public static final int dialog_actionPrimary = 0x7f0b017f;

  public static final int dialog_actionSecondary = 0x7f0b0180;

  public static final int dialog_alert_bg = 0x7f0b0181;

  public static final int dialog_alert_body = 0x7f0b0182;

  public static final int dialog_alert_title = 0x7f0b0183;

  public static final int dialog_button = 0x7f0b0184;

  public static final int dimensions = 0x7f0b0185;

  public static final int direct = 0x7f0b0186;

  public static final int disableHome = 0x7f0b0187;

  public static final int disableIntraAutoTransition = 0x7f0b0188;

  public static final int disablePostScroll = 0x7f0b0189;

  public static final int disableScroll = 0x7f0b018a;

  public static final int disjoint = 0x7f0b018b;

  public static final int done = 0x7f0b018c;

  /**
   * The eight drag names take 0x18d to 0x194 in letter order, Anticlockwise, Clockwise, Down, End,
   * Left, Right, Start, Up, which has no link to direction.
   */
  public static final int dragAnticlockwise = 0x7f0b018d;

  public static final int dragClockwise = 0x7f0b018e;

  public static final int dragDown = 0x7f0b018f;

  public static final int dragEnd = 0x7f0b0190;

  public static final int dragLeft = 0x7f0b0191;

  public static final int dragRight = 0x7f0b0192;

  public static final int dragStart = 0x7f0b0193;

  public static final int dragUp = 0x7f0b0194;

  public static final int dropdown_menu = 0x7f0b0195;

  public static final int dummy = 0x7f0b0196;

  public static final int duration = 0x7f0b0197;

  public static final int easeIn = 0x7f0b0198;

  public static final int easeInOut = 0x7f0b0199;

  public static final int easeOut = 0x7f0b019a;

  public static final int east = 0x7f0b019b;

  public static final int edge = 0x7f0b019c;

  /**
   * editProfileItem_ names (0x19d to 0x19f) precede editProfile_ names (0x1a0 to 0x1ad) because
   * after "editProfile" 'I' (73) is below '_' (95).
   */
  public static final int editProfileItem_icon = 0x7f0b019d;

  public static final int editProfileItem_title = 0x7f0b019e;

  public static final int editProfileItem_value = 0x7f0b019f;

  public static final int editProfile_accountOwner = 0x7f0b01a0;

  public static final int editProfile_allowedShow = 0x7f0b01a1;

  public static final int editProfile_changePic = 0x7f0b01a2;

  public static final int editProfile_changePicText = 0x7f0b01a3;

  public static final int editProfile_controller = 0x7f0b01a4;

  public static final int editProfile_delete = 0x7f0b01a5;

  public static final int editProfile_details = 0x7f0b01a6;

  public static final int editProfile_done = 0x7f0b01a7;

  public static final int editProfile_firstName = 0x7f0b01a8;

  public static final int editProfile_gender = 0x7f0b01a9;

  public static final int editProfile_lastName = 0x7f0b01aa;

  public static final int editProfile_makeKidsProfile = 0x7f0b01ab;

  public static final int editProfile_title = 0x7f0b01ac;

  public static final int editProfile_yob = 0x7f0b01ad;

  public static final int edit_query = 0x7f0b01ae;

  public static final int edit_text_id = 0x7f0b01af;

  public static final int elastic = 0x7f0b01b0;

  public static final int email = 0x7f0b01b1;

  public static final int embed = 0x7f0b01b2;

  public static final int emptyPayloadImage = 0x7f0b01b3;

  public static final int emptyPayloadTextView = 0x7f0b01b4;

  public static final int emptyStateGroup = 0x7f0b01b5;

  public static final int encode_url = 0x7f0b01b6;

  public static final int end = 0x7f0b01b7;

  public static final int endToStart = 0x7f0b01b8;

  public static final int end_padder = 0x7f0b01b9;

  public static final int end_time = 0x7f0b01ba;

  public static final int enterAlways = 0x7f0b01bb;

  public static final int enterAlwaysCollapsed = 0x7f0b01bc;

  /**
   * enterName_ names (0x1bd to 0x1bf) come before enterYOB_ names (0x1c0 to 0x1c2) because 'N'
   * (78) is below 'Y' (89).
   */
  public static final int enterName_error = 0x7f0b01bd;

  public static final int enterName_input = 0x7f0b01be;

  public static final int enterName_keyboard = 0x7f0b01bf;

  public static final int enterYOB_error = 0x7f0b01c0;

  public static final int enterYOB_input = 0x7f0b01c1;

  public static final int enterYOB_keyboard = 0x7f0b01c2;

  /**
   * The episodeOrSimilar_ fields run from 0x1c3 to 0x1d9, which is 0x1d9 − 0x1c3 + 1 = 23
   * contiguous fields.
   */
  public static final int episodeOrSimilar_additionalBottomSpacing = 0x7f0b01c3;

  public static final int episodeOrSimilar_additionalSpacing = 0x7f0b01c4;

  public static final int episodeOrSimilar_availableSoon = 0x7f0b01c5;

  public static final int episodeOrSimilar_certificationBadge = 0x7f0b01c6;

  public static final int episodeOrSimilar_content = 0x7f0b01c7;

  public static final int episodeOrSimilar_contentContainer = 0x7f0b01c8;

  public static final int episodeOrSimilar_cover = 0x7f0b01c9;

  public static final int episodeOrSimilar_coverGradient = 0x7f0b01ca;

  public static final int episodeOrSimilar_description = 0x7f0b01cb;

  public static final int episodeOrSimilar_duration = 0x7f0b01cc;

  public static final int episodeOrSimilar_episodeBadge = 0x7f0b01cd;

  public static final int episodeOrSimilar_metadata = 0x7f0b01ce;

  public static final int episodeOrSimilar_metadataBarrier = 0x7f0b01cf;

  public static final int episodeOrSimilar_playButton = 0x7f0b01d0;

  public static final int episodeOrSimilar_spacing = 0x7f0b01d1;

  public static final int episodeOrSimilar_spacingWarning = 0x7f0b01d2;

  public static final int episodeOrSimilar_tileBorder = 0x7f0b01d3;

  public static final int episodeOrSimilar_title = 0x7f0b01d4;

  public static final int episodeOrSimilar_titleSpacer = 0x7f0b01d5;

  public static final int episodeOrSimilar_verticalGuideStart = 0x7f0b01d6;

  public static final int episodeOrSimilar_warning = 0x7f0b01d7;

  public static final int episodeOrSimilar_watchedProgressBar = 0x7f0b01d8;

  public static final int episodeOrSimilar_watchedTick = 0x7f0b01d9;

  /**
   * episodes_ names come after all episodeOrSimilar_ names: after "episode" the compare is 's'
   * (115) against 'O' (79).
   */
  public static final int episodes_contentContainer = 0x7f0b01da;

  public static final int episodes_episodeCards = 0x7f0b01db;

  public static final int episodes_itemSelectionView = 0x7f0b01dc;

  public static final int episodes_seasonTextMeasure = 0x7f0b01dd;

  public static final int episodes_seasons = 0x7f0b01de;

  public static final int episodes_titleView = 0x7f0b01df;

  public static final int episodes_verticalGuideStart = 0x7f0b01e0;

  /**
   * errorsRecyclerView at 0x1e7 sorts after every error_ name because after "error" 's' (115) is
   * above '_' (95).
   */
  public static final int error_frame = 0x7f0b01e1;

  public static final int error_message_back_button = 0x7f0b01e2;

  public static final int error_message_description_view = 0x7f0b01e3;

  public static final int error_message_icon = 0x7f0b01e4;

  public static final int error_message_layout = 0x7f0b01e5;

  public static final int error_message_title_view = 0x7f0b01e6;

  public static final int errorsRecyclerView = 0x7f0b01e7;

  public static final int escape = 0x7f0b01e8;

  public static final int exitUntilCollapsed = 0x7f0b01e9;

  /**
   * The exo_ fields run from 0x1ea to exo_vr at 0x21a, which is 0x21a − 0x1ea + 1 = 49 contiguous
   * fields.
   */
  public static final int exo_ad_overlay = 0x7f0b01ea;

  public static final int exo_artwork = 0x7f0b01eb;

  public static final int exo_audio_track = 0x7f0b01ec;

  public static final int exo_basic_controls = 0x7f0b01ed;

  public static final int exo_bottom_bar = 0x7f0b01ee;

  public static final int exo_buffering = 0x7f0b01ef;

  public static final int exo_center_controls = 0x7f0b01f0;

  public static final int exo_check = 0x7f0b01f1;

  public static final int exo_content_frame = 0x7f0b01f2;

  public static final int exo_controller = 0x7f0b01f3;

  public static final int exo_controller_placeholder = 0x7f0b01f4;

  public static final int exo_controls_background = 0x7f0b01f5;

  public static final int exo_duration = 0x7f0b01f6;

  public static final int exo_error_message = 0x7f0b01f7;

  public static final int exo_extra_controls = 0x7f0b01f8;

  public static final int exo_extra_controls_scroll_view = 0x7f0b01f9;

  /**
   * exo_ffwd 0x1fa and exo_ffwd_with_amount 0x1fb are separate constants; the longer name follows
   * by the prefix rule.
   */
  public static final int exo_ffwd = 0x7f0b01fa;

  public static final int exo_ffwd_with_amount = 0x7f0b01fb;

  public static final int exo_fullscreen = 0x7f0b01fc;

  public static final int exo_icon = 0x7f0b01fd;

  public static final int exo_main_text = 0x7f0b01fe;

  public static final int exo_minimal_controls = 0x7f0b01ff;

  public static final int exo_minimal_fullscreen = 0x7f0b0200;

  public static final int exo_next = 0x7f0b0201;

  public static final int exo_overflow_hide = 0x7f0b0202;

  public static final int exo_overflow_show = 0x7f0b0203;

  public static final int exo_overlay = 0x7f0b0204;

  /**
   * exo_pause 0x205, exo_play 0x206, exo_play_pause 0x207, exo_playback_speed 0x208: after
   * "exo_play" the underscore (95) sorts below 'b' (98).
   */
  public static final int exo_pause = 0x7f0b0205;

  public static final int exo_play = 0x7f0b0206;

  public static final int exo_play_pause = 0x7f0b0207;

  public static final int exo_playback_speed = 0x7f0b0208;

  public static final int exo_position = 0x7f0b0209;

  public static final int exo_prev = 0x7f0b020a;

  public static final int exo_progress = 0x7f0b020b;

  public static final int exo_progress_placeholder = 0x7f0b020c;

  public static final int exo_repeat_toggle = 0x7f0b020d;

  public static final int exo_rew = 0x7f0b020e;

  public static final int exo_rew_with_amount = 0x7f0b020f;

  public static final int exo_settings = 0x7f0b0210;

  public static final int exo_settings_listview = 0x7f0b0211;

  public static final int exo_shuffle = 0x7f0b0212;

  public static final int exo_shutter = 0x7f0b0213;

  public static final int exo_sub_text = 0x7f0b0214;

  /**
   * exo_subtitle 0x215 and exo_subtitles 0x216 differ by one trailing letter and one in value;
   * mixing them compiles silently.
   */
  public static final int exo_subtitle = 0x7f0b0215;

  public static final int exo_subtitles = 0x7f0b0216;

  public static final int exo_text = 0x7f0b0217;

  public static final int exo_time = 0x7f0b0218;

  public static final int exo_track_selection_view = 0x7f0b0219;

  public static final int exo_vr = 0x7f0b021a;

  public static final int expand_activities_button = 0x7f0b021b;

  public static final int expanded_menu = 0x7f0b021c;

  public static final int export = 0x7f0b021d;

  public static final int extra = 0x7f0b021e;

  public static final int extra_badge = 0x7f0b021f;

  /**
   * fade at 0x220 is followed by fade_in, fade_in_out, fade_out and fade_out_edge up to 0x224.
   */
  public static final int fade = 0x7f0b0220;

  public static final int fade_in = 0x7f0b0221;

  public static final int fade_in_out = 0x7f0b0222;

  public static final int fade_out = 0x7f0b0223;

  public static final int fade_out_edge = 0x7f0b0224;

  /**
   * Sorts after the whole fade_ group because at the fourth character 'i' (105) is above 'e'
   * (101); it takes 0x225.
   */
  public static final int fading_edge_layout = 0x7f0b0225;

  public static final int fallbackImage = 0x7f0b0226;

  public static final int fast_forward = 0x7f0b0227;

  public static final int favourite = 0x7f0b0228;

  public static final int favourite_dark = 0x7f0b0229;

  public static final int fill = 0x7f0b022a;

  public static final int fill_horizontal = 0x7f0b022b;

  public static final int fill_vertical = 0x7f0b022c;

  public static final int filled = 0x7f0b022d;

  /**
   * fit 0x22e, then fitCenter, fitEnd, fitStart, fitToContents and fitXY up to 0x233, ordered by
   * their capital letter; fixed follows at 0x234 because 't' (116) is below 'x' (120).
   */
  public static final int fit = 0x7f0b022e;

  public static final int fitCenter = 0x7f0b022f;

  public static final int fitEnd = 0x7f0b0230;

  public static final int fitStart = 0x7f0b0231;

  public static final int fitToContents = 0x7f0b0232;

  public static final int fitXY = 0x7f0b0233;

  public static final int fixed = 0x7f0b0234;

  /**
   * fixed 0x234, fixed_height 0x235 and fixed_width 0x236: bare name first, then the underscore
   * forms by 'h' below 'w'.
   */
  public static final int fixed_height = 0x7f0b0235;

  public static final int fixed_width = 0x7f0b0236;

  public static final int flex_end = 0x7f0b0237;

  public static final int flex_start = 0x7f0b0238;

  public static final int flip = 0x7f0b0239;

  public static final int floating = 0x7f0b023a;

  public static final int foreground_container = 0x7f0b023b;

  public static final int forever = 0x7f0b023c;

  public static final int fragment_container_view_tag = 0x7f0b023d;

  public static final int frost = 0x7f0b023e;

  public static final int full_screen = 0x7f0b023f;

  public static final int fullscreen_header = 0x7f0b0240;

  public static final int geoLocationLink = 0x7f0b0241;

  public static final int geoLocationText = 0x7f0b0242;

  public static final int ghost_view = 0x7f0b0243;

  public static final int ghost_view_holder = 0x7f0b0244;

  public static final int glide_custom_view_target_tag = 0x7f0b0245;

  public static final int gone = 0x7f0b0246;

  public static final int graph = 0x7f0b0247;

  public static final int graph_wrap = 0x7f0b0248;

  public static final int grid_frame = 0x7f0b0249;

  public static final int group_divider = 0x7f0b024a;

  public static final int group_layouttransition_backup = 0x7f0b024b;

  public static final int grouping = 0x7f0b024c;

  public static final int groups = 0x7f0b024d;

  public static final int guidance_breadcrumb = 0x7f0b024e;

  public static final int guidance_container = 0x7f0b024f;

  public static final int guidance_description = 0x7f0b0250;

  public static final int guidance_icon = 0x7f0b0251;

  public static final int guidance_title = 0x7f0b0252;

  /**
   * The guidedactions_ names run from 0x253 to 0x263; all sort before guidedstep_ names (0x264 to
   * 0x266) because after "guided" 'a' is below 's'.
   */
  public static final int guidedactions_activator_item = 0x7f0b0253;

  public static final int guidedactions_content = 0x7f0b0254;

  /**
   * guidedactions_content2 at 0x255 directly follows guidedactions_content at 0x254 by the prefix
   * rule, ahead of guidedactions_item_ names.
   */
  public static final int guidedactions_content2 = 0x7f0b0255;

  public static final int guidedactions_item_checkmark = 0x7f0b0256;

  public static final int guidedactions_item_chevron = 0x7f0b0257;

  public static final int guidedactions_item_content = 0x7f0b0258;

  public static final int guidedactions_item_description = 0x7f0b0259;

  public static final int guidedactions_item_icon = 0x7f0b025a;

  public static final int guidedactions_item_title = 0x7f0b025b;

  public static final int guidedactions_list = 0x7f0b025c;

  public static final int guidedactions_list2 = 0x7f0b025d;

  public static final int guidedactions_list_background = 0x7f0b025e;

  public static final int guidedactions_list_background2 = 0x7f0b025f;

  public static final int guidedactions_root = 0x7f0b0260;

  public static final int guidedactions_root2 = 0x7f0b0261;

  public static final int guidedactions_sub_list = 0x7f0b0262;

  public static final int guidedactions_sub_list_background = 0x7f0b0263;

  public static final int guidedstep_background = 0x7f0b0264;

  public static final int guidedstep_background_view_root = 0x7f0b0265;

  public static final int guidedstep_root = 0x7f0b0266;

  public static final int guideline = 0x7f0b0267;

  public static final int hardware = 0x7f0b0268;

  public static final int header_title = 0x7f0b0269;

  public static final int hide_ime_id = 0x7f0b026a;

  public static final int hideable = 0x7f0b026b;

  public static final int home = 0x7f0b026c;

  public static final int homeAsUp = 0x7f0b026d;

  /**
   * The home_ fields run from 0x26e to 0x282, 21 in all; home_hero_ names fill most of that span.
   */
  public static final int home_covergradient_vg1 = 0x7f0b026e;

  public static final int home_fullscreen_belt_bg = 0x7f0b026f;

  public static final int home_hero_background = 0x7f0b0270;

  public static final int home_hero_background_fade_in = 0x7f0b0271;

  public static final int home_hero_badge = 0x7f0b0272;

  public static final int home_hero_belt_container = 0x7f0b0273;

  public static final int home_hero_belt_title = 0x7f0b0274;

  public static final int home_hero_current = 0x7f0b0275;

  public static final int home_hero_description = 0x7f0b0276;

  public static final int home_hero_gradient_new = 0x7f0b0277;

  /**
   * home_hero_gradient_new 0x277 and home_hero_gradient_old 0x278 are separate ids; 'n' sorts
   * below 'o'.
   */
  public static final int home_hero_gradient_old = 0x7f0b0278;

  public static final int home_hero_metadata = 0x7f0b0279;

  public static final int home_hero_metadata_container = 0x7f0b027a;

  public static final int home_hero_moods = 0x7f0b027b;

  public static final int home_hero_next = 0x7f0b027c;

  public static final int home_hero_rating = 0x7f0b027d;

  public static final int home_hero_recycler_view = 0x7f0b027e;

  public static final int home_hero_root = 0x7f0b027f;

  public static final int home_hero_title = 0x7f0b0280;

  public static final int home_hero_verticalGuideStart = 0x7f0b0281;

  public static final int home_vertical_grid = 0x7f0b0282;

  public static final int honorRequest = 0x7f0b0283;

  public static final int horizontal = 0x7f0b0284;

  public static final int horizontal_only = 0x7f0b0285;

  public static final int host = 0x7f0b0286;

  public static final int hovercard_panel = 0x7f0b0287;

  /**
   * icon takes 0x288, ahead of icon_frame, icon_group and icon_only; the capitalised IconOnLeft
   * and IconOnRight sit in the low block at 0x06 and 0x07.
   */
  public static final int icon = 0x7f0b0288;

  public static final int icon_frame = 0x7f0b0289;

  public static final int icon_group = 0x7f0b028a;

  public static final int icon_only = 0x7f0b028b;

  public static final int ifRoom = 0x7f0b028c;

  public static final int ignore = 0x7f0b028d;

  public static final int ignoreRequest = 0x7f0b028e;

  public static final int image = 0x7f0b028f;

  public static final int immediateStop = 0x7f0b0290;

  public static final int included = 0x7f0b0291;

  public static final int indeterminate = 0x7f0b0292;

  public static final int info = 0x7f0b0293;

  public static final int infoOver = 0x7f0b0294;

  public static final int infoUnder = 0x7f0b0295;

  public static final int infoUnderWithExtra = 0x7f0b0296;

  public static final int info_field = 0x7f0b0297;

  public static final int initial = 0x7f0b0298;

  public static final int invalid_account_primary = 0x7f0b0299;

  public static final int invalid_account_title = 0x7f0b029a;

  public static final int invalid_profile_primary = 0x7f0b029b;

  public static final int invalid_profile_title = 0x7f0b029c;

  public static final int invisible = 0x7f0b029d;

  public static final int inward = 0x7f0b029e;

  /**
   * Separate from pooling_container_listener_holder_tag at 0x427; similar words in a name do not
   * tie two values together.
   */
  public static final int is_pooling_container_tag = 0x7f0b029f;

  public static final int italic = 0x7f0b02a0;

  public static final int item_touch_helper_previous_elevation = 0x7f0b02a1;

  public static final int jumpToEnd = 0x7f0b02a2;

  public static final int jumpToStart = 0x7f0b02a3;

  public static final int label = 0x7f0b02a4;

  public static final int labeled = 0x7f0b02a5;

  public static final int large_belt_item_playing_label = 0x7f0b02a6;

  public static final int large_belt_item_playing_overlay = 0x7f0b02a7;

  public static final int layout = 0x7f0b02a8;

  /**
   * The lb_ fields run from 0x2a9 to 0x2c8, which is 0x2c8 − 0x2a9 + 1 = 32 fields; lb_control_
   * names fill 0x2aa to 0x2b6.
   */
  public static final int lb_action_button = 0x7f0b02a9;

  public static final int lb_control_closed_captioning = 0x7f0b02aa;

  public static final int lb_control_fast_forward = 0x7f0b02ab;

  public static final int lb_control_fast_rewind = 0x7f0b02ac;

  public static final int lb_control_high_quality = 0x7f0b02ad;

  public static final int lb_control_more_actions = 0x7f0b02ae;

  public static final int lb_control_picture_in_picture = 0x7f0b02af;

  public static final int lb_control_play_pause = 0x7f0b02b0;

  public static final int lb_control_repeat = 0x7f0b02b1;

  public static final int lb_control_shuffle = 0x7f0b02b2;

  public static final int lb_control_skip_next = 0x7f0b02b3;

  public static final int lb_control_skip_previous = 0x7f0b02b4;

  public static final int lb_control_thumbs_down = 0x7f0b02b5;

  public static final int lb_control_thumbs_up = 0x7f0b02b6;

  public static final int lb_details_description_body = 0x7f0b02b7;

  public static final int lb_details_description_subtitle = 0x7f0b02b8;

  public static final int lb_details_description_title = 0x7f0b02b9;

  public static final int lb_focus_animator = 0x7f0b02ba;

  public static final int lb_guidedstep_background = 0x7f0b02bb;

  public static final int lb_parallax_source = 0x7f0b02bc;

  public static final int lb_results_frame = 0x7f0b02bd;

  public static final int lb_row_container_header_dock = 0x7f0b02be;

  public static final int lb_search_bar = 0x7f0b02bf;

  public static final int lb_search_bar_badge = 0x7f0b02c0;

  public static final int lb_search_bar_items = 0x7f0b02c1;

  public static final int lb_search_bar_speech_orb = 0x7f0b02c2;

  public static final int lb_search_frame = 0x7f0b02c3;

  public static final int lb_search_text_editor = 0x7f0b02c4;

  public static final int lb_shadow_focused = 0x7f0b02c5;

  public static final int lb_shadow_impl = 0x7f0b02c6;

  public static final int lb_shadow_normal = 0x7f0b02c7;

  public static final int lb_slide_transition_value = 0x7f0b02c8;

  public static final int left = 0x7f0b02c9;

  public static final int leftMargin = 0x7f0b02ca;

  public static final int leftToRight = 0x7f0b02cb;

  public static final int legacy = 0x7f0b02cc;

  public static final int light = 0x7f0b02cd;

  /**
   * line1 0x2ce and line3 0x2cf are consecutive although their suffixes are two apart, because
   * values follow list position and no name sorts between them.
   */
  public static final int line1 = 0x7f0b02ce;

  public static final int line3 = 0x7f0b02cf;

  public static final int linear = 0x7f0b02d0;

  public static final int listMode = 0x7f0b02d1;

  public static final int list_item = 0x7f0b02d2;

  /**
   * live at 0x2d3 precedes the live_ names by the prefix rule; the live_ names end at
   * live_video_view 0x2e0.
   */
  public static final int live = 0x7f0b02d3;

  public static final int live_channel_programme_view = 0x7f0b02d4;

  public static final int live_channel_vertical_grid_view = 0x7f0b02d5;

  public static final int live_down_chevron = 0x7f0b02d6;

  public static final int live_empty_focus = 0x7f0b02d7;

  public static final int live_episode_cover_image = 0x7f0b02d8;

  public static final int live_episode_title = 0x7f0b02d9;

  public static final int live_episode_watch_from_start = 0x7f0b02da;

  public static final int live_episode_watch_live = 0x7f0b02db;

  public static final int live_hint_panel = 0x7f0b02dc;

  public static final int live_horizontal_guideline = 0x7f0b02dd;

  public static final int live_schedule_container = 0x7f0b02de;

  public static final int live_up_chevron = 0x7f0b02df;

  public static final int live_video_view = 0x7f0b02e0;

  public static final int loader_animationView = 0x7f0b02e1;

  public static final int loadingProgress = 0x7f0b02e2;

  public static final int logo = 0x7f0b02e3;

  public static final int lottie_layer_name = 0x7f0b02e4;

  /**
   * The digit '3' (51) sorts below 'a' (97), so m3_side_sheet at 0x2e5 precedes main at 0x2e6.
   */
  public static final int m3_side_sheet = 0x7f0b02e5;

  public static final int main = 0x7f0b02e6;

  public static final int mainOnly = 0x7f0b02e7;

  public static final int main_icon = 0x7f0b02e8;

  public static final int main_image = 0x7f0b02e9;

  public static final int marquee = 0x7f0b02ea;

  public static final int masked = 0x7f0b02eb;

  public static final int match_constraint = 0x7f0b02ec;

  public static final int match_parent = 0x7f0b02ed;

  /**
   * The material_ names run from 0x2ee to 0x301; material_clock_ names lead because 'c' is below
   * 'h', 'l', 'm', 't' and 'v'.
   */
  public static final int material_clock_display = 0x7f0b02ee;

  public static final int material_clock_display_and_toggle = 0x7f0b02ef;

  public static final int material_clock_face = 0x7f0b02f0;

  public static final int material_clock_hand = 0x7f0b02f1;

  public static final int material_clock_level = 0x7f0b02f2;

  public static final int material_clock_period_am_button = 0x7f0b02f3;

  public static final int material_clock_period_pm_button = 0x7f0b02f4;

  public static final int material_clock_period_toggle = 0x7f0b02f5;

  public static final int material_hour_text_input = 0x7f0b02f6;

  public static final int material_hour_tv = 0x7f0b02f7;

  public static final int material_label = 0x7f0b02f8;

  public static final int material_minute_text_input = 0x7f0b02f9;

  public static final int material_minute_tv = 0x7f0b02fa;

  public static final int material_textinput_timepicker = 0x7f0b02fb;

  public static final int material_timepicker_cancel_button = 0x7f0b02fc;

  public static final int material_timepicker_container = 0x7f0b02fd;

  public static final int material_timepicker_mode_button = 0x7f0b02fe;

  public static final int material_timepicker_ok_button = 0x7f0b02ff;

  public static final int material_timepicker_view = 0x7f0b0300;

  public static final int material_value_index = 0x7f0b0301;

  /**
   * matrix 0x302 precedes max 0x303 because at the third character 't' (116) is below 'x' (120).
   */
  public static final int matrix = 0x7f0b0302;

  public static final int max = 0x7f0b0303;

  public static final int maxLines = 0x7f0b0304;

  /**
   * mediaItem names (0x305 to 0x30a) precede mediaListHeader, mediaRowSelector and
   * mediaRowSeparator, and all camelCase media names precede media_actions at 0x30e because
   * capitals sort below '_'.
   */
  public static final int mediaItemActionsContainer = 0x7f0b0305;

  public static final int mediaItemDetails = 0x7f0b0306;

  public static final int mediaItemDuration = 0x7f0b0307;

  public static final int mediaItemName = 0x7f0b0308;

  public static final int mediaItemNumberViewFlipper = 0x7f0b0309;

  public static final int mediaItemRow = 0x7f0b030a;

  public static final int mediaListHeader = 0x7f0b030b;

  public static final int mediaRowSelector = 0x7f0b030c;

  public static final int mediaRowSeparator = 0x7f0b030d;

  public static final int media_actions = 0x7f0b030e;

  public static final int media_controller_compat_view_tag = 0x7f0b030f;

  public static final int menu_guideline = 0x7f0b0310;

  public static final int message = 0x7f0b0311;

  public static final int method = 0x7f0b0312;

  public static final int middle = 0x7f0b0313;

  public static final int min = 0x7f0b0314;

  public static final int min_max = 0x7f0b0315;

  public static final int mini = 0x7f0b0316;

  public static final int mirror = 0x7f0b0317;

  public static final int mode_in = 0x7f0b0318;

  public static final int mode_out = 0x7f0b0319;

  public static final int module_empty_view = 0x7f0b031a;

  public static final int module_no_fav_hint = 0x7f0b031b;

  public static final int module_no_fav_icon = 0x7f0b031c;

  public static final int module_recycler_view = 0x7f0b031d;

  public static final int module_sponsor_logo = 0x7f0b031e;

  public static final int module_title = 0x7f0b031f;

  public static final int month_grid = 0x7f0b0320;

  public static final int month_navigation_bar = 0x7f0b0321;

  public static final int month_navigation_fragment_toggle = 0x7f0b0322;

  public static final int month_navigation_next = 0x7f0b0323;

  public static final int month_navigation_previous = 0x7f0b0324;

  public static final int month_title = 0x7f0b0325;

  public static final int more_actions_dock = 0x7f0b0326;

  public static final int more_link_container = 0x7f0b0327;

  public static final int more_link_description = 0x7f0b0328;

  public static final int motion_base = 0x7f0b0329;

  /**
   * The mr_ fields run from 0x32a to 0x366, which is 0x366 − 0x32a + 1 = 61 contiguous fields.
   */
  public static final int mr_art = 0x7f0b032a;

  public static final int mr_cast_checkbox = 0x7f0b032b;

  public static final int mr_cast_close_button = 0x7f0b032c;

  public static final int mr_cast_divider = 0x7f0b032d;

  public static final int mr_cast_group_icon = 0x7f0b032e;

  public static final int mr_cast_group_name = 0x7f0b032f;

  public static final int mr_cast_group_progress_bar = 0x7f0b0330;

  public static final int mr_cast_header_name = 0x7f0b0331;

  public static final int mr_cast_list = 0x7f0b0332;

  public static final int mr_cast_meta_art = 0x7f0b0333;

  public static final int mr_cast_meta_background = 0x7f0b0334;

  public static final int mr_cast_meta_black_scrim = 0x7f0b0335;

  public static final int mr_cast_meta_subtitle = 0x7f0b0336;

  public static final int mr_cast_meta_title = 0x7f0b0337;

  public static final int mr_cast_mute_button = 0x7f0b0338;

  public static final int mr_cast_route_icon = 0x7f0b0339;

  public static final int mr_cast_route_name = 0x7f0b033a;

  public static final int mr_cast_route_progress_bar = 0x7f0b033b;

  public static final int mr_cast_stop_button = 0x7f0b033c;

  public static final int mr_cast_volume_layout = 0x7f0b033d;

  public static final int mr_cast_volume_slider = 0x7f0b033e;

  public static final int mr_chooser_list = 0x7f0b033f;

  public static final int mr_chooser_ok_button = 0x7f0b0340;

  public static final int mr_chooser_ok_button_container = 0x7f0b0341;

  public static final int mr_chooser_route_desc = 0x7f0b0342;

  public static final int mr_chooser_route_icon = 0x7f0b0343;

  public static final int mr_chooser_route_name = 0x7f0b0344;

  public static final int mr_chooser_route_progress_bar = 0x7f0b0345;

  public static final int mr_chooser_search_progress_bar = 0x7f0b0346;

  public static final int mr_chooser_searching = 0x7f0b0347;

  public static final int mr_chooser_title = 0x7f0b0348;

  public static final int mr_chooser_wifi_learn_more = 0x7f0b0349;

  public static final int mr_chooser_wifi_warning = 0x7f0b034a;

  public static final int mr_chooser_wifi_warning_container = 0x7f0b034b;

  public static final int mr_chooser_wifi_warning_description = 0x7f0b034c;

  public static final int mr_close = 0x7f0b034d;

  public static final int mr_control_divider = 0x7f0b034e;

  public static final int mr_control_playback_ctrl = 0x7f0b034f;

  public static final int mr_control_subtitle = 0x7f0b0350;

  public static final int mr_control_title = 0x7f0b0351;

  public static final int mr_control_title_container = 0x7f0b0352;

  public static final int mr_custom_control = 0x7f0b0353;

  public static final int mr_default_control = 0x7f0b0354;

  public static final int mr_dialog_area = 0x7f0b0355;

  public static final int mr_expandable_area = 0x7f0b0356;

  public static final int mr_group_expand_collapse = 0x7f0b0357;

  public static final int mr_group_volume_route_name = 0x7f0b0358;

  public static final int mr_media_main_control = 0x7f0b0359;

  public static final int mr_name = 0x7f0b035a;

  public static final int mr_picker_close_button = 0x7f0b035b;

  public static final int mr_picker_header_name = 0x7f0b035c;

  public static final int mr_picker_list = 0x7f0b035d;

  public static final int mr_picker_route_icon = 0x7f0b035e;

  public static final int mr_picker_route_name = 0x7f0b035f;

  public static final int mr_picker_route_progress_bar = 0x7f0b0360;

  public static final int mr_playback_control = 0x7f0b0361;

  public static final int mr_title_bar = 0x7f0b0362;

  public static final int mr_volume_control = 0x7f0b0363;

  public static final int mr_volume_group_list = 0x7f0b0364;

  public static final int mr_volume_item_icon = 0x7f0b0365;

  public static final int mr_volume_slider = 0x7f0b0366;

  /**
   * The mtrl_ fields run from 0x367 to 0x37d, 23 in all, directly after the mr_ block since 'r'
   * (114) is below 't' (116).
   */
  public static final int mtrl_anchor_parent = 0x7f0b0367;

  public static final int mtrl_calendar_day_selector_frame = 0x7f0b0368;

  public static final int mtrl_calendar_days_of_week = 0x7f0b0369;

  public static final int mtrl_calendar_frame = 0x7f0b036a;

  public static final int mtrl_calendar_main_pane = 0x7f0b036b;

  public static final int mtrl_calendar_months = 0x7f0b036c;

  public static final int mtrl_calendar_selection_frame = 0x7f0b036d;

  public static final int mtrl_calendar_text_input_frame = 0x7f0b036e;

  public static final int mtrl_calendar_year_selector_frame = 0x7f0b036f;

  public static final int mtrl_card_checked_layer_id = 0x7f0b0370;

  public static final int mtrl_child_content_container = 0x7f0b0371;

  public static final int mtrl_internal_children_alpha_tag = 0x7f0b0372;

  public static final int mtrl_motion_snapshot_view = 0x7f0b0373;

  public static final int mtrl_picker_fullscreen = 0x7f0b0374;

  public static final int mtrl_picker_header = 0x7f0b0375;

  public static final int mtrl_picker_header_selection_text = 0x7f0b0376;

  public static final int mtrl_picker_header_title_and_selection = 0x7f0b0377;

  public static final int mtrl_picker_header_toggle = 0x7f0b0378;

  public static final int mtrl_picker_text_input_date = 0x7f0b0379;

  public static final int mtrl_picker_text_input_range_end = 0x7f0b037a;

  public static final int mtrl_picker_text_input_range_start = 0x7f0b037b;

  public static final int mtrl_picker_title_text = 0x7f0b037c;

  public static final int mtrl_view_tag_bottom_padding = 0x7f0b037d;

  public static final int multiply = 0x7f0b037e;

  /**
   * The six navigation_bar_item_ names (0x37f to 0x384) come before navigation_categories because
   * 'b' is below 'c'.
   */
  public static final int navigation_bar_item_active_indicator_view = 0x7f0b037f;

  public static final int navigation_bar_item_icon_container = 0x7f0b0380;

  public static final int navigation_bar_item_icon_view = 0x7f0b0381;

  public static final int navigation_bar_item_labels_group = 0x7f0b0382;

  public static final int navigation_bar_item_large_label_view = 0x7f0b0383;

  public static final int navigation_bar_item_small_label_view = 0x7f0b0384;

  public static final int navigation_categories = 0x7f0b0385;

  public static final int navigation_header_container = 0x7f0b0386;

  public static final int navigation_heihei = 0x7f0b0387;

  public static final int navigation_home = 0x7f0b0388;

  public static final int navigation_live_tv = 0x7f0b0389;

  public static final int navigation_movies = 0x7f0b038a;

  public static final int navigation_my_favourites = 0x7f0b038b;

  public static final int navigation_my_list = 0x7f0b038c;

  public static final int navigation_news = 0x7f0b038d;

  public static final int navigation_search = 0x7f0b038e;

  public static final int navigation_settings = 0x7f0b038f;

  /**
   * navigation_settings 0x38f, navigation_settings_spacing 0x390 and
   * navigation_settings_with_greeting 0x391 are three distinct ids ordered by the prefix rule.
   */
  public static final int navigation_settings_spacing = 0x7f0b0390;

  public static final int navigation_settings_with_greeting = 0x7f0b0391;

  public static final int navigation_sports = 0x7f0b0392;

  public static final int navigation_switch_profile = 0x7f0b0393;

  public static final int navigation_tv = 0x7f0b0394;

  public static final int navigator_container = 0x7f0b0395;

  public static final int never = 0x7f0b0396;

  public static final int neverCompleteToEnd = 0x7f0b0397;

  public static final int neverCompleteToStart = 0x7f0b0398;

  public static final int news_fullscreen_background = 0x7f0b0399;

  public static final int news_hubTitleView = 0x7f0b039a;

  public static final int news_navigateHintSelection = 0x7f0b039b;

  public static final int news_navigateHintView = 0x7f0b039c;

  public static final int news_side_navigation_collapsed_gradient = 0x7f0b039d;

  public static final int news_standaloneSportTitle = 0x7f0b039e;

  public static final int news_verticalGuideStart = 0x7f0b039f;

  public static final int news_vertical_grid = 0x7f0b03a0;

  /**
   * next at 0x3a1 precedes the six next_episode_ names (0x3a2 to 0x3a7) by the prefix rule.
   */
  public static final int next = 0x7f0b03a1;

  public static final int next_episode_badge = 0x7f0b03a2;

  public static final int next_episode_container = 0x7f0b03a3;

  public static final int next_episode_divider = 0x7f0b03a4;

  public static final int next_episode_header = 0x7f0b03a5;

  public static final int next_episode_synopsis = 0x7f0b03a6;

  public static final int next_episode_title = 0x7f0b03a7;

  public static final int noScroll = 0x7f0b03a8;

  public static final int noState = 0x7f0b03a9;

  public static final int no_fav_text_end = 0x7f0b03aa;

  public static final int no_fav_text_start = 0x7f0b03ab;

  /**
   * none 0x3ac, normal 0x3ad, north 0x3ae: at the third character 'n' (110) is below 'r' (114),
   * and between normal and north 'm' (109) is below 't' (116).
   */
  public static final int none = 0x7f0b03ac;

  public static final int normal = 0x7f0b03ad;

  public static final int north = 0x7f0b03ae;

  public static final int notification_background = 0x7f0b03af;

  public static final int notification_main_column = 0x7f0b03b0;

  public static final int notification_main_column_container = 0x7f0b03b1;

  public static final int nowrap = 0x7f0b03b2;

  public static final int number = 0x7f0b03b3;

  /**
   * off at 0x3b4 precedes the three offline_dialog_ names by the prefix rule.
   */
  public static final int off = 0x7f0b03b4;

  public static final int offline_dialog_advertiser_name = 0x7f0b03b5;

  public static final int offline_dialog_image = 0x7f0b03b6;

  public static final int offline_dialog_text = 0x7f0b03b7;

  public static final int oldHouseRulesLink = 0x7f0b03b8;

  public static final int oldHouseRulesText = 0x7f0b03b9;

  /**
   * on takes 0x3ba after the oldHouseRules names because the second letters compare 'l' (108)
   * below 'n' (110).
   */
  public static final int on = 0x7f0b03ba;

  public static final int onInterceptTouchReturnSwipe = 0x7f0b03bb;

  public static final int onboarding_fragment_root = 0x7f0b03bc;

  public static final int one = 0x7f0b03bd;

  public static final int one_line_spacer = 0x7f0b03be;

  /**
   * The open_search_ names run from 0x3bf to 0x3cc, 14 in all.
   */
  public static final int open_search_bar_text_view = 0x7f0b03bf;

  public static final int open_search_view_background = 0x7f0b03c0;

  public static final int open_search_view_clear_button = 0x7f0b03c1;

  public static final int open_search_view_content_container = 0x7f0b03c2;

  public static final int open_search_view_divider = 0x7f0b03c3;

  public static final int open_search_view_dummy_toolbar = 0x7f0b03c4;

  public static final int open_search_view_edit_text = 0x7f0b03c5;

  public static final int open_search_view_header_container = 0x7f0b03c6;

  public static final int open_search_view_root = 0x7f0b03c7;

  public static final int open_search_view_scrim = 0x7f0b03c8;

  public static final int open_search_view_search_prefix = 0x7f0b03c9;

  public static final int open_search_view_status_bar_spacer = 0x7f0b03ca;

  public static final int open_search_view_toolbar = 0x7f0b03cb;

  public static final int open_search_view_toolbar_container = 0x7f0b03cc;

  public static final int outline = 0x7f0b03cd;

  public static final int outward = 0x7f0b03ce;

  public static final int overlay_layout_params_backup = 0x7f0b03cf;

  public static final int overlay_view = 0x7f0b03d0;

  public static final int overshoot = 0x7f0b03d1;

  public static final int overviewGuideline = 0x7f0b03d2;

  public static final int packed = 0x7f0b03d3;

  public static final int page_container = 0x7f0b03d4;

  public static final int page_indicator = 0x7f0b03d5;

  public static final int page_recycler_view = 0x7f0b03d6;

  public static final int parallax = 0x7f0b03d7;

  /**
   * parent 0x3d8, parentMatrix 0x3d9 and parent_matrix 0x3dc are three separate ids; the camelCase
   * and underscore spellings are three apart because parentPanel and parentRelative sort between
   * them.
   */
  public static final int parent = 0x7f0b03d8;

  public static final int parentMatrix = 0x7f0b03d9;

  public static final int parentPanel = 0x7f0b03da;

  public static final int parentRelative = 0x7f0b03db;

  public static final int parent_matrix = 0x7f0b03dc;

  public static final int password = 0x7f0b03dd;

  public static final int password_toggle = 0x7f0b03de;

  public static final int path = 0x7f0b03df;

  public static final int pathRelative = 0x7f0b03e0;

  public static final int paused = 0x7f0b03e1;

  public static final int payloadRecyclerView = 0x7f0b03e2;

  public static final int peekHeight = 0x7f0b03e3;

  public static final int percent = 0x7f0b03e4;

  public static final int picker = 0x7f0b03e5;

  public static final int picture_in_picture = 0x7f0b03e6;

  public static final int pin = 0x7f0b03e7;

  public static final int play = 0x7f0b03e8;

  public static final int playback_controls_dock = 0x7f0b03e9;

  public static final int playback_fragment_background = 0x7f0b03ea;

  public static final int playback_fragment_root = 0x7f0b03eb;

  public static final int playback_progress = 0x7f0b03ec;

  /**
   * The playerController_ fields run from 0x3ed to 0x417, which is 0x417 − 0x3ed + 1 = 43
   * contiguous fields.
   */
  public static final int playerController_backButton = 0x7f0b03ed;

  public static final int playerController_backButtonLabel = 0x7f0b03ee;

  public static final int playerController_beltPreviewSpacing = 0x7f0b03ef;

  public static final int playerController_bottomGradient = 0x7f0b03f0;

  public static final int playerController_bottomGuideline = 0x7f0b03f1;

  public static final int playerController_closeAdButton = 0x7f0b03f2;

  public static final int playerController_closedCaptionsButton = 0x7f0b03f3;

  public static final int playerController_closedCaptionsButtonLabel = 0x7f0b03f4;

  public static final int playerController_currentPositionView = 0x7f0b03f5;

  public static final int playerController_episodeTitleOrWarning = 0x7f0b03f6;

  public static final int playerController_goToLiveButton = 0x7f0b03f7;

  public static final int playerController_gradientsGroup = 0x7f0b03f8;

  public static final int playerController_leftGuideline = 0x7f0b03f9;

  public static final int playerController_liveIndicator = 0x7f0b03fa;

  public static final int playerController_pauseButton = 0x7f0b03fb;

  public static final int playerController_playButton = 0x7f0b03fc;

  public static final int playerController_rating = 0x7f0b03fd;

  public static final int playerController_relatedVideos = 0x7f0b03fe;

  public static final int playerController_rightGuideline = 0x7f0b03ff;

  public static final int playerController_scrubForwardGroup = 0x7f0b0400;

  public static final int playerController_scrubForwardIcon = 0x7f0b0401;

  public static final int playerController_scrubLabelSpacer = 0x7f0b0402;

  public static final int playerController_scrubPosition = 0x7f0b0403;

  public static final int playerController_scrubRewindGroup = 0x7f0b0404;

  public static final int playerController_scrubRewindIcon = 0x7f0b0405;

  public static final int playerController_scrubSpeedForward = 0x7f0b0406;

  public static final int playerController_scrubSpeedRewind = 0x7f0b0407;

  public static final int playerController_seekBar = 0x7f0b0408;

  public static final int playerController_showTitle = 0x7f0b0409;

  public static final int playerController_thumbnail = 0x7f0b040a;

  /**
   * Thumbnail neighbours order as After1 0x40b, After2 0x40c, Before1 0x40d, Before2 0x40e: letter
   * order puts "After" ahead of "Before".
   */
  public static final int playerController_thumbnailAfter1 = 0x7f0b040b;

  public static final int playerController_thumbnailAfter2 = 0x7f0b040c;

  public static final int playerController_thumbnailBefore1 = 0x7f0b040d;

  public static final int playerController_thumbnailBefore2 = 0x7f0b040e;

  public static final int playerController_thumbnailFastForwardIcon = 0x7f0b040f;

  public static final int playerController_thumbnailGroup = 0x7f0b0410;

  public static final int playerController_thumbnailRewindIcon = 0x7f0b0411;

  public static final int playerController_thumbnailSelection = 0x7f0b0412;

  public static final int playerController_thumbnailSpeed = 0x7f0b0413;

  public static final int playerController_titlesGroup = 0x7f0b0414;

  public static final int playerController_topGradient = 0x7f0b0415;

  public static final int playerController_videoLengthView = 0x7f0b0416;

  public static final int playerController_warningIndicator = 0x7f0b0417;

  public static final int playerItemGroup = 0x7f0b0418;

  public static final int playerItemTitle = 0x7f0b0419;

  /**
   * playerOptions 0x41a and player_options 0x421 differ only in spelling style, yet are distinct
   * ids seven apart.
   */
  public static final int playerOptions = 0x7f0b041a;

  public static final int player_ad_background = 0x7f0b041b;

  public static final int player_ad_container = 0x7f0b041c;

  public static final int player_ad_web_view = 0x7f0b041d;

  public static final int player_control = 0x7f0b041e;

  public static final int player_debugMessage = 0x7f0b041f;

  public static final int player_fullscreen_overlay = 0x7f0b0420;

  public static final int player_options = 0x7f0b0421;

  public static final int player_post_play = 0x7f0b0422;

  public static final int player_sponsored_content_title = 0x7f0b0423;

  public static final int player_video_view = 0x7f0b0424;

  public static final int player_view = 0x7f0b0425;

  public static final int playing = 0x7f0b0426;

  public static final int pooling_container_listener_holder_tag = 0x7f0b0427;

  public static final int portrait_tile_image_container = 0x7f0b0428;

  public static final int portrait_tile_metadata = 0x7f0b0429;

  public static final int portrait_tile_metadata_barrier = 0x7f0b042a;

  public static final int portrait_tile_moods = 0x7f0b042b;

  public static final int portrait_tile_rating = 0x7f0b042c;

  public static final int portrait_tile_spacer = 0x7f0b042d;

  public static final int portrait_tile_title = 0x7f0b042e;

  public static final int position = 0x7f0b042f;

  public static final int postLayout = 0x7f0b0430;

  /**
   * The post_play_ fields run from 0x431 to 0x44b, 27 in all, and all precede the postplay_ names
   * (0x44c to 0x44e) because '_' (95) is below 'p' (112).
   */
  public static final int post_play_backButton = 0x7f0b0431;

  public static final int post_play_background = 0x7f0b0432;

  public static final int post_play_countdown = 0x7f0b0433;

  public static final int post_play_description = 0x7f0b0434;

  public static final int post_play_duration = 0x7f0b0435;

  public static final int post_play_episode_title = 0x7f0b0436;

  public static final int post_play_hd = 0x7f0b0437;

  public static final int post_play_height_spacer = 0x7f0b0438;

  public static final int post_play_image = 0x7f0b0439;

  public static final int post_play_image_gradient = 0x7f0b043a;

  public static final int post_play_image_title = 0x7f0b043b;

  public static final int post_play_label_next = 0x7f0b043c;

  public static final int post_play_label_next_count = 0x7f0b043d;

  public static final int post_play_metadata = 0x7f0b043e;

  public static final int post_play_play_button = 0x7f0b043f;

  public static final int post_play_progress = 0x7f0b0440;

  public static final int post_play_progress_bar = 0x7f0b0441;

  public static final int post_play_rating = 0x7f0b0442;

  public static final int post_play_root = 0x7f0b0443;

  public static final int post_play_selection_border = 0x7f0b0444;

  public static final int post_play_synopsis = 0x7f0b0445;

  public static final int post_play_tile_image_container = 0x7f0b0446;

  public static final int post_play_title = 0x7f0b0447;

  public static final int post_play_top_spacer = 0x7f0b0448;

  public static final int post_play_vertical_guideline = 0x7f0b0449;

  public static final int post_play_videos = 0x7f0b044a;

  public static final int post_play_warning = 0x7f0b044b;

  public static final int postplay_left_container = 0x7f0b044c;

  public static final int postplay_watch_credits = 0x7f0b044d;

  public static final int postplay_watch_next = 0x7f0b044e;

  public static final int preroll_ad_countdown = 0x7f0b044f;

  public static final int pressed = 0x7f0b0450;

  public static final int preview = 0x7f0b0451;

  public static final int previewFrameLayout = 0x7f0b0452;

  public static final int preview_text = 0x7f0b0453;

  public static final int preview_viewport = 0x7f0b0454;

  /**
   * The profileItem_ fields take 0x455 to 0x458, ordered edit, image, name, watch_live_tv.
   */
  public static final int profileItem_edit = 0x7f0b0455;

  public static final int profileItem_image = 0x7f0b0456;

  public static final int profileItem_name = 0x7f0b0457;

  public static final int profileItem_watch_live_tv = 0x7f0b0458;

  public static final int programme_ad = 0x7f0b0459;

  public static final int programme_background = 0x7f0b045a;

  public static final int programme_badge = 0x7f0b045b;

  public static final int programme_cc = 0x7f0b045c;

  public static final int programme_container = 0x7f0b045d;

  public static final int programme_hd = 0x7f0b045e;

  public static final int programme_metadata = 0x7f0b045f;

  public static final int programme_not_available = 0x7f0b0460;

  public static final int programme_progress = 0x7f0b0461;

  public static final int programme_selection_border = 0x7f0b0462;

  public static final int programme_synopsis = 0x7f0b0463;

  public static final int programme_time = 0x7f0b0464;

  public static final int programme_title = 0x7f0b0465;

  public static final int progress_circular = 0x7f0b0466;

  public static final int progress_horizontal = 0x7f0b0467;

  public static final int properties_fragment = 0x7f0b0468;

  public static final int protocol = 0x7f0b0469;

  public static final int question_bodyView = 0x7f0b046a;

  public static final int question_titleView = 0x7f0b046b;

  public static final int radio = 0x7f0b046c;

  public static final int ratio = 0x7f0b046d;

  public static final int rectangles = 0x7f0b046e;

  public static final int recycler_view = 0x7f0b046f;

  public static final int repeat = 0x7f0b0470;

  public static final int report_drawn = 0x7f0b0471;

  /**
   * requestSize 0x472, requestSizeLabel 0x473, requestTime 0x474, requestTimeLabel 0x475: each
   * Label name follows its base name by the prefix rule.
   */
  public static final int requestSize = 0x7f0b0472;

  public static final int requestSizeLabel = 0x7f0b0473;

  public static final int requestTime = 0x7f0b0474;

  public static final int requestTimeLabel = 0x7f0b0475;

  /**
   * response at 0x476 precedes responseHeaders, responseSize and responseTime, since the bare name
   * is a prefix of each.
   */
  public static final int response = 0x7f0b0476;

  public static final int responseHeaders = 0x7f0b0477;

  public static final int responseSize = 0x7f0b0478;

  public static final int responseSizeLabel = 0x7f0b0479;

  public static final int responseTime = 0x7f0b047a;

  public static final int responseTimeLabel = 0x7f0b047b;

  public static final int restart = 0x7f0b047c;

  public static final int reverse = 0x7f0b047d;

  public static final int reverseSawtooth = 0x7f0b047e;

  public static final int rewind = 0x7f0b047f;

  public static final int right = 0x7f0b0480;

  public static final int rightMargin = 0x7f0b0481;

  public static final int rightToLeft = 0x7f0b0482;

  public static final int right_icon = 0x7f0b0483;

  public static final int right_side = 0x7f0b0484;

  public static final int rounded = 0x7f0b0485;

  public static final int row = 0x7f0b0486;

  public static final int row_content = 0x7f0b0487;

  public static final int row_header = 0x7f0b0488;

  public static final int row_header_description = 0x7f0b0489;

  public static final int row_index_key = 0x7f0b048a;

  public static final int row_reverse = 0x7f0b048b;

  public static final int runningTransitions = 0x7f0b048c;

  public static final int save_body = 0x7f0b048d;

  public static final int save_non_transition_alpha = 0x7f0b048e;

  public static final int save_overlay_view = 0x7f0b048f;

  public static final int sawtooth = 0x7f0b0490;

  public static final int scale = 0x7f0b0491;

  public static final int scale_frame = 0x7f0b0492;

  public static final int scene_layoutid_cache = 0x7f0b0493;

  public static final int screen = 0x7f0b0494;

  public static final int scroll = 0x7f0b0495;

  public static final int scrollIndicatorDown = 0x7f0b0496;

  public static final int scrollIndicatorUp = 0x7f0b0497;

  public static final int scrollView = 0x7f0b0498;

  public static final int scrollable = 0x7f0b0499;

  /**
   * search at 0x49a precedes the search_ names; within them search_filterAll through
   * search_filterSport (0x4a1 to 0x4a6) precede search_filter_background (0x4a7) because capitals
   * sort below '_'.
   */
  public static final int search = 0x7f0b049a;

  public static final int search_badge = 0x7f0b049b;

  public static final int search_bar = 0x7f0b049c;

  public static final int search_button = 0x7f0b049d;

  public static final int search_close_btn = 0x7f0b049e;

  public static final int search_currentQueryTitleView = 0x7f0b049f;

  public static final int search_edit_frame = 0x7f0b04a0;

  public static final int search_filterAll = 0x7f0b04a1;

  public static final int search_filterContainer = 0x7f0b04a2;

  public static final int search_filterMovies = 0x7f0b04a3;

  public static final int search_filterNews = 0x7f0b04a4;

  public static final int search_filterShows = 0x7f0b04a5;

  public static final int search_filterSport = 0x7f0b04a6;

  public static final int search_filter_background = 0x7f0b04a7;

  public static final int search_filter_count = 0x7f0b04a8;

  public static final int search_filter_label = 0x7f0b04a9;

  public static final int search_go_btn = 0x7f0b04aa;

  public static final int search_inputView = 0x7f0b04ab;

  public static final int search_keyboard = 0x7f0b04ac;

  public static final int search_mag_icon = 0x7f0b04ad;

  public static final int search_noResultsMessage = 0x7f0b04ae;

  public static final int search_noResultsTitle = 0x7f0b04af;

  public static final int search_orb = 0x7f0b04b0;

  public static final int search_plate = 0x7f0b04b1;

  public static final int search_resultsGrid = 0x7f0b04b2;

  public static final int search_search_label = 0x7f0b04b3;

  public static final int search_src_text = 0x7f0b04b4;

  public static final int search_voice_btn = 0x7f0b04b5;

  public static final int secondary_controls_dock = 0x7f0b04b6;

  /**
   * seek_bar 0x4b7 and seekbar 0x4b8 differ by one underscore; '_' (95) is below 'b' (98), so the
   * underscore spelling comes first.
   */
  public static final int seek_bar = 0x7f0b04b7;

  public static final int seekbar = 0x7f0b04b8;

  public static final int seekbar_value = 0x7f0b04b9;

  public static final int select_dialog_listview = 0x7f0b04ba;

  public static final int selected = 0x7f0b04bb;

  public static final int selection_type = 0x7f0b04bc;

  public static final int separate_time = 0x7f0b04bd;

  public static final int separator = 0x7f0b04be;

  public static final int sequential = 0x7f0b04bf;

  public static final int share_curl = 0x7f0b04c0;

  public static final int share_file = 0x7f0b04c1;

  public static final int share_text = 0x7f0b04c2;

  public static final int sharedValueSet = 0x7f0b04c3;

  public static final int sharedValueUnset = 0x7f0b04c4;

  public static final int shortcut = 0x7f0b04c5;

  public static final int showCustom = 0x7f0b04c6;

  public static final int showHome = 0x7f0b04c7;

  /**
   * The showPageNew_ fields run from 0x4c8 to 0x4ed, which is 0x4ed − 0x4c8 + 1 = 38 contiguous
   * fields.
   */
  public static final int showPageNew_actionButtonRightBarrier = 0x7f0b04c8;

  public static final int showPageNew_actionsSpacer = 0x7f0b04c9;

  public static final int showPageNew_availability = 0x7f0b04ca;

  public static final int showPageNew_availabilityMetadataSpacer = 0x7f0b04cb;

  public static final int showPageNew_badgeView = 0x7f0b04cc;

  /**
   * showPageNew_bottomClosedCaptionsBadge 0x4cd and showPageNew_topClosedCaptionsBadge 0x4e9 are
   * independent ids with the same suffix.
   */
  public static final int showPageNew_bottomClosedCaptionsBadge = 0x7f0b04cd;

  public static final int showPageNew_buttonEpisodes = 0x7f0b04ce;

  public static final int showPageNew_buttonFavourites = 0x7f0b04cf;

  public static final int showPageNew_buttonFavouritesIcon = 0x7f0b04d0;

  public static final int showPageNew_buttonSelectionView = 0x7f0b04d1;

  public static final int showPageNew_buttonSimilar = 0x7f0b04d2;

  public static final int showPageNew_buttonSmartWatch = 0x7f0b04d3;

  public static final int showPageNew_captionSeparator = 0x7f0b04d4;

  public static final int showPageNew_captionsGroup = 0x7f0b04d5;

  public static final int showPageNew_certificationBadge = 0x7f0b04d6;

  public static final int showPageNew_contentContainer = 0x7f0b04d7;

  public static final int showPageNew_coverGradientView = 0x7f0b04d8;

  public static final int showPageNew_coverView = 0x7f0b04d9;

  public static final int showPageNew_distroBottomView = 0x7f0b04da;

  public static final int showPageNew_distroTopView = 0x7f0b04db;

  public static final int showPageNew_episodeMetadata = 0x7f0b04dc;

  public static final int showPageNew_episodeMetadataBarrier = 0x7f0b04dd;

  public static final int showPageNew_episodeTitle = 0x7f0b04de;

  public static final int showPageNew_message = 0x7f0b04df;

  public static final int showPageNew_metadataBarrier = 0x7f0b04e0;

  public static final int showPageNew_moods = 0x7f0b04e1;

  public static final int showPageNew_movieCertificationBadge = 0x7f0b04e2;

  public static final int showPageNew_showBadgeEpisodeTitleBarrier = 0x7f0b04e3;

  public static final int showPageNew_showMetadata = 0x7f0b04e4;

  public static final int showPageNew_sponsorImageView = 0x7f0b04e5;

  public static final int showPageNew_sponsorIntroView = 0x7f0b04e6;

  public static final int showPageNew_synopsisView = 0x7f0b04e7;

  public static final int showPageNew_titleView = 0x7f0b04e8;

  public static final int showPageNew_topClosedCaptionsBadge = 0x7f0b04e9;

  public static final int showPageNew_verticalGuideStart = 0x7f0b04ea;

  public static final int showPageNew_warning = 0x7f0b04eb;

  public static final int showPageNew_watchedIcon = 0x7f0b04ec;

  public static final int showPageNew_watchedProgressBar = 0x7f0b04ed;

  public static final int showSeason_title = 0x7f0b04ee;

  /**
   * Bare showTitle at 0x4ef is distinct from playerController_showTitle at 0x409.
   */
  public static final int showTitle = 0x7f0b04ef;

  public static final int side_drawer_base_layout = 0x7f0b04f0;

  public static final int side_drawer_frame_layout = 0x7f0b04f1;

  public static final int side_drawer_vertical_guideline = 0x7f0b04f2;

  /**
   * The side_navigation_ fields run from 0x4f3 to 0x50b, 25 in all, after the side_drawer_ names
   * because 'd' sorts below 'n'.
   */
  public static final int side_navigation_api_icon = 0x7f0b04f3;

  public static final int side_navigation_collapsed_gradient = 0x7f0b04f4;

  public static final int side_navigation_contentBackground = 0x7f0b04f5;

  public static final int side_navigation_contentContainer = 0x7f0b04f6;

  public static final int side_navigation_deeplink_overlay = 0x7f0b04f7;

  public static final int side_navigation_dismiss_overlay = 0x7f0b04f8;

  public static final int side_navigation_expanded_gradient = 0x7f0b04f9;

  public static final int side_navigation_expanded_menu_logo = 0x7f0b04fa;

  public static final int side_navigation_expanded_menu_logo_background = 0x7f0b04fb;

  public static final int side_navigation_menu_container = 0x7f0b04fc;

  public static final int side_navigation_menu_item_icon = 0x7f0b04fd;

  public static final int side_navigation_menu_item_indicator = 0x7f0b04fe;

  public static final int side_navigation_menu_item_title = 0x7f0b04ff;

  public static final int side_navigation_overlay = 0x7f0b0500;

  public static final int side_navigation_overlay_arrow = 0x7f0b0501;

  public static final int side_navigation_overlay_background = 0x7f0b0502;

  public static final int side_navigation_overlay_container = 0x7f0b0503;

  public static final int side_navigation_overlay_description = 0x7f0b0504;

  public static final int side_navigation_overlay_title = 0x7f0b0505;

  public static final int side_navigation_profile = 0x7f0b0506;

  public static final int side_navigation_profile_border = 0x7f0b0507;

  public static final int side_navigation_profile_icon = 0x7f0b0508;

  public static final int side_navigation_profile_name = 0x7f0b0509;

  public static final int side_navigation_settings_container = 0x7f0b050a;

  public static final int side_navigation_top_logo = 0x7f0b050b;

  public static final int sin = 0x7f0b050c;

  public static final int size = 0x7f0b050d;

  public static final int skipCollapsed = 0x7f0b050e;

  public static final int skipped = 0x7f0b050f;

  public static final int slide = 0x7f0b0510;

  public static final int snackbar_action = 0x7f0b0511;

  public static final int snackbar_text = 0x7f0b0512;

  public static final int snap = 0x7f0b0513;

  public static final int snapMargins = 0x7f0b0514;

  public static final int software = 0x7f0b0515;

  public static final int south = 0x7f0b0516;

  public static final int space_around = 0x7f0b0517;

  public static final int space_between = 0x7f0b0518;

  public static final int space_evenly = 0x7f0b0519;

  public static final int spacer = 0x7f0b051a;

  public static final int special_effects_controller_view_tag = 0x7f0b051b;

  public static final int spherical_gl_surface_view = 0x7f0b051c;

  public static final int spinner = 0x7f0b051d;

  public static final int splash_videoView = 0x7f0b051e;

  public static final int spline = 0x7f0b051f;

  public static final int split_action_bar = 0x7f0b0520;

  /**
   * The sport_video_ names (0x521 to 0x528) sort before all sports_ names because after "sport"
   * '_' (95) is below 's' (115).
   */
  public static final int sport_video_image_gradient = 0x7f0b0521;

  public static final int sport_video_image_title = 0x7f0b0522;

  public static final int sport_video_tile_duration = 0x7f0b0523;

  public static final int sport_video_tile_image_container = 0x7f0b0524;

  public static final int sport_video_tile_metadata = 0x7f0b0525;

  public static final int sport_video_tile_play_icon = 0x7f0b0526;

  public static final int sport_video_tile_subtitle = 0x7f0b0527;

  public static final int sport_video_tile_title = 0x7f0b0528;

  public static final int sports_fullscreen_background = 0x7f0b0529;

  public static final int sports_hero_background = 0x7f0b052a;

  public static final int sports_hero_bottom_spacer = 0x7f0b052b;

  public static final int sports_hero_buttons = 0x7f0b052c;

  public static final int sports_hero_description = 0x7f0b052d;

  public static final int sports_hero_metadata = 0x7f0b052e;

  public static final int sports_hero_progress_bar = 0x7f0b052f;

  public static final int sports_hero_rating = 0x7f0b0530;

  public static final int sports_hero_subtitle = 0x7f0b0531;

  public static final int sports_hero_title = 0x7f0b0532;

  public static final int sports_hero_top_badge = 0x7f0b0533;

  public static final int sports_hero_top_spacer = 0x7f0b0534;

  public static final int sports_hero_warning = 0x7f0b0535;

  public static final int sports_hero_watch = 0x7f0b0536;

  public static final int sports_hero_watch_live = 0x7f0b0537;

  public static final int sports_hubTitleView = 0x7f0b0538;

  public static final int sports_navigateHintSelection = 0x7f0b0539;

  public static final int sports_navigateHintView = 0x7f0b053a;

  public static final int sports_side_navigation_collapsed_gradient = 0x7f0b053b;

  public static final int sports_standaloneSportTitle = 0x7f0b053c;

  public static final int sports_verticalGuideStart = 0x7f0b053d;

  public static final int sports_vertical_grid = 0x7f0b053e;

  public static final int sports_video_progress_bar = 0x7f0b053f;

  public static final int sports_video_progress_bar_spacer = 0x7f0b0540;

  public static final int spread = 0x7f0b0541;

  public static final int spread_inside = 0x7f0b0542;

  public static final int spring = 0x7f0b0543;

  public static final int square = 0x7f0b0544;

  public static final int src_atop = 0x7f0b0545;

  public static final int src_in = 0x7f0b0546;

  public static final int src_over = 0x7f0b0547;

  /**
   * ssl 0x548, sslGroup 0x549 and sslValue 0x54a follow the prefix rule with 'G' below 'V'.
   */
  public static final int ssl = 0x7f0b0548;

  public static final int sslGroup = 0x7f0b0549;

  public static final int sslValue = 0x7f0b054a;

  public static final int standard = 0x7f0b054b;

  public static final int start = 0x7f0b054c;

  public static final int startHorizontal = 0x7f0b054d;

  public static final int startToEnd = 0x7f0b054e;

  public static final int startVertical = 0x7f0b054f;

  public static final int staticLayout = 0x7f0b0550;

  public static final int staticPostLayout = 0x7f0b0551;

  public static final int status = 0x7f0b0552;

  public static final int status_bar_latest_event_content = 0x7f0b0553;

  public static final int stop = 0x7f0b0554;

  public static final int stretch = 0x7f0b0555;

  public static final int submenuarrow = 0x7f0b0556;

  public static final int submit_area = 0x7f0b0557;

  public static final int summary = 0x7f0b0558;

  public static final int supportScrollUp = 0x7f0b0559;

  public static final int surface_view = 0x7f0b055a;

  /**
   * The survey_answer_ names order by spelled word, not number: eight 0x55b, five, focus_anchor,
   * four, guideline, one 0x560, seven, six, three, two 0x564. The id for answer n cannot be
   * derived from its number.
   */
  public static final int survey_answer_eight = 0x7f0b055b;

  public static final int survey_answer_five = 0x7f0b055c;

  public static final int survey_answer_focus_anchor = 0x7f0b055d;

  public static final int survey_answer_four = 0x7f0b055e;

  public static final int survey_answer_guideline = 0x7f0b055f;

  public static final int survey_answer_one = 0x7f0b0560;

  public static final int survey_answer_seven = 0x7f0b0561;

  public static final int survey_answer_six = 0x7f0b0562;

  public static final int survey_answer_three = 0x7f0b0563;

  public static final int survey_answer_two = 0x7f0b0564;

  public static final int survey_cover_image = 0x7f0b0565;

  public static final int survey_disclaimer = 0x7f0b0566;

  public static final int survey_disclaimer_timer = 0x7f0b0567;

  public static final int survey_logo = 0x7f0b0568;

  public static final int survey_question = 0x7f0b0569;

  public static final int survey_skip = 0x7f0b056a;

  public static final int survey_skip_disclaimer = 0x7f0b056b;

  /**
   * switchProfile_list 0x56c and switchProfile_title 0x56d precede switchWidget at 0x56e because
   * 'P' (80) is below 'W' (87).
   */
  public static final int switchProfile_list = 0x7f0b056c;

  public static final int switchProfile_title = 0x7f0b056d;

  public static final int switchWidget = 0x7f0b056e;

  public static final int tabLayout = 0x7f0b056f;

  public static final int tabMode = 0x7f0b0570;

  public static final int tabNavDefault_text = 0x7f0b0571;

  public static final int tabNavSettingsWithGreetings_text = 0x7f0b0572;

  public static final int tabNav_switchProfile_icon = 0x7f0b0573;

  public static final int tabNav_switchProfile_name = 0x7f0b0574;

  /**
   * tag at 0x575 precedes the tag_ names up to tag_window_insets_animation_callback at 0x582.
   */
  public static final int tag = 0x7f0b0575;

  public static final int tag_accessibility_actions = 0x7f0b0576;

  public static final int tag_accessibility_clickable_spans = 0x7f0b0577;

  public static final int tag_accessibility_heading = 0x7f0b0578;

  public static final int tag_accessibility_pane_title = 0x7f0b0579;

  public static final int tag_on_apply_window_listener = 0x7f0b057a;

  public static final int tag_on_receive_content_listener = 0x7f0b057b;

  public static final int tag_on_receive_content_mime_types = 0x7f0b057c;

  public static final int tag_screen_reader_focusable = 0x7f0b057d;

  public static final int tag_state_description = 0x7f0b057e;

  public static final int tag_transition_group = 0x7f0b057f;

  public static final int tag_unhandled_key_event_manager = 0x7f0b0580;

  public static final int tag_unhandled_key_listeners = 0x7f0b0581;

  public static final int tag_window_insets_animation_callback = 0x7f0b0582;

  /**
   * text 0x583 and text2 0x584 are adjacent; textEnd, the textSpacer names, textStart and textTop
   * follow, then the text_ad_ names from 0x58a.
   */
  public static final int text = 0x7f0b0583;

  public static final int text2 = 0x7f0b0584;

  public static final int textEnd = 0x7f0b0585;

  public static final int textSpacerNoButtons = 0x7f0b0586;

  public static final int textSpacerNoTitle = 0x7f0b0587;

  public static final int textStart = 0x7f0b0588;

  public static final int textTop = 0x7f0b0589;

  public static final int text_ad_countdown = 0x7f0b058a;

  public static final int text_ad_learn_more = 0x7f0b058b;

  public static final int text_ad_number_countdown = 0x7f0b058c;

  public static final int text_ad_skip = 0x7f0b058d;

  public static final int text_input_end_icon = 0x7f0b058e;

  public static final int text_input_error_icon = 0x7f0b058f;

  public static final int text_input_start_icon = 0x7f0b0590;

  public static final int text_single_ad_duration_countdown = 0x7f0b0591;

  public static final int textinput_counter = 0x7f0b0592;

  public static final int textinput_error = 0x7f0b0593;

  public static final int textinput_helper_text = 0x7f0b0594;

  public static final int textinput_placeholder = 0x7f0b0595;

  public static final int textinput_prefix_text = 0x7f0b0596;

  public static final int textinput_suffix_text = 0x7f0b0597;

  public static final int texture_view = 0x7f0b0598;

  public static final int throwableItem = 0x7f0b0599;

  public static final int throwableStacktrace = 0x7f0b059a;

  public static final int thumbnail_image_view = 0x7f0b059b;

  public static final int thumbnail_position_time = 0x7f0b059c;

  public static final int thumbs_row = 0x7f0b059d;

  public static final int tile_image_container = 0x7f0b059e;

  public static final int time = 0x7f0b059f;

  public static final int timeStart = 0x7f0b05a0;

  public static final int time_separator = 0x7f0b05a1;

  /**
   * Lowercase twin of Title; low half 0x5a2 is 1442, giving 2131428770 against 2131427346 for
   * Title.
   */
  public static final int title = 0x7f0b05a2;

  public static final int titleDividerNoCustom = 0x7f0b05a3;

  public static final int title_badge = 0x7f0b05a4;

  public static final int title_orb = 0x7f0b05a5;

  public static final int title_template = 0x7f0b05a6;

  public static final int title_text = 0x7f0b05a7;

  /**
   * tlsGroup 0x5a8, tlsVersion 0x5a9, tlsVersionValue 0x5aa: 'G' (71) below 'V' (86), then the
   * prefix rule.
   */
  public static final int tlsGroup = 0x7f0b05a8;

  public static final int tlsVersion = 0x7f0b05a9;

  public static final int tlsVersionValue = 0x7f0b05aa;

  public static final int together = 0x7f0b05ab;

  public static final int toggle = 0x7f0b05ac;

  public static final int toolbar = 0x7f0b05ad;

  public static final int toolbarTitle = 0x7f0b05ae;

  /**
   * top 0x5af, topMargin 0x5b0, topPanel 0x5b1: bare name first, then 'M' below 'P'.
   */
  public static final int top = 0x7f0b05af;

  public static final int topMargin = 0x7f0b05b0;

  public static final int topPanel = 0x7f0b05b1;

  public static final int totalSize = 0x7f0b05b2;

  public static final int total_time = 0x7f0b05b3;

  public static final int touch_outside = 0x7f0b05b4;

  public static final int transactionsRecyclerView = 0x7f0b05b5;

  /**
   * The camelCase transition names (0x5b6 to 0x5bb) precede the transition_ names (0x5bc to
   * 0x5c3), so transitionPosition 0x5b8 and transition_position 0x5c1 are distinct ids nine apart.
   */
  public static final int transitionAlpha = 0x7f0b05b6;

  public static final int transitionName = 0x7f0b05b7;

  public static final int transitionPosition = 0x7f0b05b8;

  public static final int transitionToEnd = 0x7f0b05b9;

  public static final int transitionToStart = 0x7f0b05ba;

  public static final int transitionTransform = 0x7f0b05bb;

  public static final int transition_clip = 0x7f0b05bc;

  public static final int transition_current_scene = 0x7f0b05bd;

  public static final int transition_image_transform = 0x7f0b05be;

  public static final int transition_layout_save = 0x7f0b05bf;

  public static final int transition_pause_alpha = 0x7f0b05c0;

  public static final int transition_position = 0x7f0b05c1;

  public static final int transition_scene_layoutid_cache = 0x7f0b05c2;

  public static final int transition_transform = 0x7f0b05c3;

  public static final int transport_row = 0x7f0b05c4;

  public static final int triangle = 0x7f0b05c5;

  public static final int tutorialLink = 0x7f0b05c6;

  public static final int tutorialView = 0x7f0b05c7;

  /**
   * Sorts first among tv names because 'C' is below 'H', 'L', 'M' and 'S'; the tvHome_, tvLogin_,
   * tvMainActivity_ and tvSettings_ blocks follow, then tv_progress_bar.
   */
  public static final int tvContactVersion = 0x7f0b05c8;

  public static final int tvHome_apiIconView = 0x7f0b05c9;

  public static final int tvHome_contentContainer = 0x7f0b05ca;

  public static final int tvHome_gradientOverlay = 0x7f0b05cb;

  public static final int tvHome_iconView = 0x7f0b05cc;

  public static final int tvHome_tabBar = 0x7f0b05cd;

  public static final int tvHome_tabLayout = 0x7f0b05ce;

  public static final int tvLogin_accountView = 0x7f0b05cf;

  public static final int tvLogin_actionPasswordView = 0x7f0b05d0;

  public static final int tvLogin_actionPrimaryView = 0x7f0b05d1;

  public static final int tvLogin_actionSecondaryView = 0x7f0b05d2;

  public static final int tvLogin_contentBg = 0x7f0b05d3;

  public static final int tvLogin_drawerBg = 0x7f0b05d4;

  public static final int tvLogin_emailView = 0x7f0b05d5;

  public static final int tvLogin_form = 0x7f0b05d6;

  public static final int tvLogin_iconView = 0x7f0b05d7;

  public static final int tvLogin_keyboard = 0x7f0b05d8;

  public static final int tvLogin_keyboard_centerLine = 0x7f0b05d9;

  public static final int tvLogin_passwordView = 0x7f0b05da;

  public static final int tvLogin_titleView = 0x7f0b05db;

  public static final int tvMainActivity_container = 0x7f0b05dc;

  /**
   * The tvSettings_ fields run from 0x5dd to 0x606, which is 0x606 − 0x5dd + 1 = 42 contiguous
   * fields.
   */
  public static final int tvSettings_account = 0x7f0b05dd;

  public static final int tvSettings_accountContainer = 0x7f0b05de;

  public static final int tvSettings_accountEmail = 0x7f0b05df;

  public static final int tvSettings_bgView = 0x7f0b05e0;

  public static final int tvSettings_connection = 0x7f0b05e1;

  public static final int tvSettings_connectionButton = 0x7f0b05e2;

  public static final int tvSettings_connectionContainer = 0x7f0b05e3;

  public static final int tvSettings_connectionDescription = 0x7f0b05e4;

  public static final int tvSettings_connectionSpeedCount = 0x7f0b05e5;

  public static final int tvSettings_connectionSpeedIcon = 0x7f0b05e6;

  public static final int tvSettings_connectionSpeedLabel = 0x7f0b05e7;

  public static final int tvSettings_connectionSpeedMbps = 0x7f0b05e8;

  public static final int tvSettings_connectionTitle = 0x7f0b05e9;

  public static final int tvSettings_connection_progressContainer = 0x7f0b05ea;

  public static final int tvSettings_connection_speedContainer = 0x7f0b05eb;

  public static final int tvSettings_connection_testsContainer = 0x7f0b05ec;

  public static final int tvSettings_contactUs = 0x7f0b05ed;

  public static final int tvSettings_contactUsLink = 0x7f0b05ee;

  public static final int tvSettings_contactUsTitle = 0x7f0b05ef;

  public static final int tvSettings_contactView = 0x7f0b05f0;

  public static final int tvSettings_faq = 0x7f0b05f1;

  public static final int tvSettings_faqGridView = 0x7f0b05f2;

  public static final int tvSettings_help = 0x7f0b05f3;

  public static final int tvSettings_helpContainer = 0x7f0b05f4;

  public static final int tvSettings_legal = 0x7f0b05f5;

  public static final int tvSettings_legalContainer = 0x7f0b05f6;

  public static final int tvSettings_logout = 0x7f0b05f7;

  public static final int tvSettings_privacyPolicyLink = 0x7f0b05f8;

  public static final int tvSettings_privacyPolicyTitle = 0x7f0b05f9;

  public static final int tvSettings_progressBar = 0x7f0b05fa;

  public static final int tvSettings_progressCount = 0x7f0b05fb;

  public static final int tvSettings_progressStatus = 0x7f0b05fc;

  public static final int tvSettings_sub_menu = 0x7f0b05fd;

  /**
   * The test names order as Four 0x5fe, One 0x600, Three 0x602, Two 0x604, each followed by its
   * Icon name: ordering follows the spelled word, not the count.
   */
  public static final int tvSettings_testFour = 0x7f0b05fe;

  public static final int tvSettings_testFourIcon = 0x7f0b05ff;

  public static final int tvSettings_testOne = 0x7f0b0600;

  public static final int tvSettings_testOneIcon = 0x7f0b0601;

  public static final int tvSettings_testThree = 0x7f0b0602;

  public static final int tvSettings_testThreeIcon = 0x7f0b0603;

  public static final int tvSettings_testTwo = 0x7f0b0604;

  public static final int tvSettings_testTwoIcon = 0x7f0b0605;

  public static final int tvSettings_version = 0x7f0b0606;

  /**
   * Follows tvSettings_version because after "tv" '_' (95) is above 'S' (83) but below lowercase
   * letters.
   */
  public static final int tv_progress_bar = 0x7f0b0607;

  public static final int tv_progress_text = 0x7f0b0608;

  public static final int two_line_spacer = 0x7f0b0609;

  public static final int unchecked = 0x7f0b060a;

  public static final int uniform = 0x7f0b060b;

  public static final int unlabeled = 0x7f0b060c;

  public static final int up = 0x7f0b060d;

  public static final int url = 0x7f0b060e;

  public static final int useLogo = 0x7f0b060f;

  public static final int vertical = 0x7f0b0610;

  public static final int vertical_only = 0x7f0b0611;

  public static final int video_decoder_gl_surface_view = 0x7f0b0612;

  public static final int video_surface = 0x7f0b0613;

  public static final int video_surface_container = 0x7f0b0614;

  public static final int viewPager = 0x7f0b0615;

  /**
   * viewTag_ names (0x616, 0x617) and viewType_ names (0x618, 0x619) precede view_holder_tag
   * (0x61a) because capitals sort below '_'.
   */
  public static final int viewTag_textObservable = 0x7f0b0616;

  public static final int viewTag_visibilityAnim = 0x7f0b0617;

  public static final int viewType_button_primary = 0x7f0b0618;

  public static final int viewType_button_secondary = 0x7f0b0619;

  public static final int view_holder_tag = 0x7f0b061a;

  public static final int view_offset_helper = 0x7f0b061b;

  public static final int view_transition = 0x7f0b061c;

  /**
   * The four view_tree_ fields take 0x61d to 0x620, ordered lifecycle, on_back, saved, view by
   * first letter after the prefix.
   */
  public static final int view_tree_lifecycle_owner = 0x7f0b061d;

  public static final int view_tree_on_back_pressed_dispatcher_owner = 0x7f0b061e;

  public static final int view_tree_saved_state_registry_owner = 0x7f0b061f;

  public static final int view_tree_view_model_store_owner = 0x7f0b0620;

  public static final int visible = 0x7f0b0621;

  public static final int visible_removing_fragment_view_tag = 0x7f0b0622;

  public static final int volume_item_container = 0x7f0b0623;

  public static final int vr_mode = 0x7f0b0624;

  public static final int watch = 0x7f0b0625;

  public static final int west = 0x7f0b0626;

  public static final int when_playing = 0x7f0b0627;

  public static final int why_this_ad_back_button = 0x7f0b0628;

  public static final int why_this_ad_layout = 0x7f0b0629;

  public static final int wide = 0x7f0b062a;

  public static final int withText = 0x7f0b062b;

  public static final int with_icon = 0x7f0b062c;

  public static final int withinBounds = 0x7f0b062d;

  /**
   * wrap 0x62e, wrap_content 0x62f, wrap_content_constrained 0x630, wrap_reverse 0x631: prefix
   * rule first, then 'c' below 'r'.
   */
  public static final int wrap = 0x7f0b062e;

  public static final int wrap_content = 0x7f0b062f;

  public static final int wrap_content_constrained = 0x7f0b0630;

  public static final int wrap_reverse = 0x7f0b0631;

  public static final int wta_image_view = 0x7f0b0632;

  /**
   * x_left 0x633 and x_right 0x634 are adjacent because 'l' is below 'r' and no name sorts between
   * them.
   */
  public static final int x_left = 0x7f0b0633;

  public static final int x_right = 0x7f0b0634;

  /**
   * Highest value: low half 0x635 is 1589, so the decimal value is 2131427328 + 1589 = 2131428917.
   * That leaves 2147483647 − 2131428917 = 16054730 below Integer.MAX_VALUE, so every value here is
   * a positive int.
   */
  public static final int zoom = 0x7f0b0635;

  /**
   * Private and empty, so no instance can be made from outside and the class body never makes one;
   * all access goes through the static fields.
   */
  private R$id() {}
}
