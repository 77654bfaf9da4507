/*
 * Maps drawable resource names to fixed int identifiers, one public static final int per resource,
 * so other code can name a drawable instead of writing a bare number. The 928 values run without a
 * gap from 2_131_230_797 to 2_131_231_724, each one higher than the field before it in declaration
 * order. Nothing is computed, stored or changed at run time: every field is a compile-time
 * constant, the class is final, and its only constructor is private, so the type acts purely as a
 * namespace. Callers just read the fields, so there is no shared mutable state and no required
 * call order.
 */
package nz.co.obretor.ondemand;

/**
 * The $ is an ordinary Java identifier character, so R$drawable is the class's real simple name,
 * and code refers to it by that exact spelling. Being final only blocks subclassing. All members
 * are static, so a subclass could add nothing that callers of these fields would see.
 */
public final class R$drawable {

    /**
     * Starts the abc_ run, which ends at abc_vector_test: 2_131_230_797 through 2_131_230_875, or
     * 79 entries. Each field is static final with a constant initializer, so javac copies the
     * number itself into every class that reads it. A caller compiled against an earlier value
     * keeps that value until the caller is recompiled, so any change to a number here needs a
     * rebuild of every class that uses it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2_131_230_797;

    public static final int abc_action_bar_item_background_material = 2_131_230_798;

    public static final int abc_btn_borderless_material = 2_131_230_799;

    public static final int abc_btn_check_material = 2_131_230_800;

    public static final int abc_btn_check_material_anim = 2_131_230_801;

    /**
     * The 000 and 015 endings are only part of the name. The two values are 2_131_230_802 and
     * 2_131_230_803, one apart, so the ending cannot serve as an offset from the first frame. The
     * same holds for the radio pair at 808/809, the switch pair ending 00001/00012 at 810/811, and
     * the scrubber pair ending 000/005 at 851/852.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2_131_230_802;

    public static final int abc_btn_check_to_on_mtrl_015 = 2_131_230_803;

    public static final int abc_btn_colored_material = 2_131_230_804;

    public static final int abc_btn_default_mtrl_shape = 2_131_230_805;

    public static final int abc_btn_radio_material = 2_131_230_806;

    public static final int abc_btn_radio_material_anim = 2_131_230_807;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2_131_230_808;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2_131_230_809;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2_131_230_810;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2_131_230_811;

    public static final int abc_cab_background_internal_bg = 2_131_230_812;

    public static final int abc_cab_background_top_material = 2_131_230_813;

    public static final int abc_cab_background_top_mtrl_alpha = 2_131_230_814;

    public static final int abc_control_background_material = 2_131_230_815;

    public static final int abc_dialog_material_background = 2_131_230_816;

    public static final int abc_edit_text_material = 2_131_230_817;

    public static final int abc_ic_ab_back_material = 2_131_230_818;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2_131_230_819;

    public static final int abc_ic_clear_material = 2_131_230_820;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2_131_230_821;

    public static final int abc_ic_go_search_api_material = 2_131_230_822;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2_131_230_823;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2_131_230_824;

    public static final int abc_ic_menu_overflow_material = 2_131_230_825;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2_131_230_826;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2_131_230_827;

    public static final int abc_ic_menu_share_mtrl_alpha = 2_131_230_828;

    public static final int abc_ic_search_api_material = 2_131_230_829;

    public static final int abc_ic_voice_search_api_material = 2_131_230_830;

    /**
     * In each _holo_dark/_holo_light pair of this run, the light value is the dark value plus one,
     * for example 2_131_230_831 and 2_131_230_832, and likewise 837/838, 839/840, 841/842 and
     * 843/844. abc_list_focused_holo (835) and abc_list_longpressed_holo (836) have no partner. A
     * "light = dark + 1" shortcut therefore fits only the pairs as written, not the whole prefix.
     */
    public static final int abc_item_background_holo_dark = 2_131_230_831;

    public static final int abc_item_background_holo_light = 2_131_230_832;

    public static final int abc_list_divider_material = 2_131_230_833;

    public static final int abc_list_divider_mtrl_alpha = 2_131_230_834;

    public static final int abc_list_focused_holo = 2_131_230_835;

    public static final int abc_list_longpressed_holo = 2_131_230_836;

    public static final int abc_list_pressed_holo_dark = 2_131_230_837;

    public static final int abc_list_pressed_holo_light = 2_131_230_838;

    public static final int abc_list_selector_background_transition_holo_dark = 2_131_230_839;

    public static final int abc_list_selector_background_transition_holo_light = 2_131_230_840;

    public static final int abc_list_selector_disabled_holo_dark = 2_131_230_841;

    public static final int abc_list_selector_disabled_holo_light = 2_131_230_842;

    public static final int abc_list_selector_holo_dark = 2_131_230_843;

    public static final int abc_list_selector_holo_light = 2_131_230_844;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2_131_230_845;

    public static final int abc_popup_background_mtrl_mult = 2_131_230_846;

    public static final int abc_ratingbar_indicator_material = 2_131_230_847;

    public static final int abc_ratingbar_material = 2_131_230_848;

    public static final int abc_ratingbar_small_material = 2_131_230_849;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2_131_230_850;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2_131_230_851;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2_131_230_852;

    public static final int abc_scrubber_primary_mtrl_alpha = 2_131_230_853;

    public static final int abc_scrubber_track_mtrl_alpha = 2_131_230_854;

    public static final int abc_seekbar_thumb_material = 2_131_230_855;

    public static final int abc_seekbar_tick_mark_material = 2_131_230_856;

    public static final int abc_seekbar_track_material = 2_131_230_857;

    public static final int abc_spinner_mtrl_am_alpha = 2_131_230_858;

    public static final int abc_spinner_textfield_background_material = 2_131_230_859;

    /**
     * The full and half star entries sit at 2_131_230_860 and 2_131_230_861. The three ratingbar
     * entries just above use 847 to 849. Together they show that related names need not be next to
     * each other, because other entries such as the scrubber and seekbar ones fall in between.
     */
    public static final int abc_star_black_48dp = 2_131_230_860;

    public static final int abc_star_half_black_48dp = 2_131_230_861;

    public static final int abc_switch_thumb_material = 2_131_230_862;

    public static final int abc_switch_track_mtrl_alpha = 2_131_230_863;

    public static final int abc_tab_indicator_material = 2_131_230_864;

    public static final int abc_tab_indicator_mtrl_alpha = 2_131_230_865;

    public static final int abc_text_cursor_material = 2_131_230_866;

    public static final int abc_text_select_handle_left_mtrl = 2_131_230_867;

    public static final int abc_text_select_handle_middle_mtrl = 2_131_230_868;

    public static final int abc_text_select_handle_right_mtrl = 2_131_230_869;

    public static final int abc_textfield_activated_mtrl_alpha = 2_131_230_870;

    public static final int abc_textfield_default_mtrl_alpha = 2_131_230_871;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2_131_230_872;

    public static final int abc_textfield_search_default_mtrl_alpha = 2_131_230_873;

    public static final int abc_textfield_search_material = 2_131_230_874;

    public static final int abc_vector_test = 2_131_230_875;

    /**
     * abc_vector_test ends at 2_131_230_875 and this admob_ entry follows at 2_131_230_876, so the
     * number has no gap or jump where one prefix ends and the next begins. Only the name prefix
     * marks a group, and code cannot find where a group starts or ends by looking for breaks in
     * the numbering.
     */
    public static final int admob_close_button_black_circle_white_cross = 2_131_230_876;

    public static final int admob_close_button_white_circle_black_cross = 2_131_230_877;

    public static final int admob_close_button_white_cross = 2_131_230_878;

    /**
     * Names that look alike under different prefixes are separate resources with separate ids.
     * avd_hide_password is 2_131_230_879, while m3_avd_hide_password further down is
     * 2_131_231_571, 692 higher. Both are plain ints, so using one in place of the other compiles
     * without complaint and simply selects a different drawable.
     */
    public static final int avd_hide_password = 2_131_230_879;

    public static final int avd_show_password = 2_131_230_880;

    /**
     * The badge_ run covers 2_131_230_881 to 2_131_230_892, twelve entries. Every constant is a
     * bare int, so the compiler cannot tell a drawable id from any other int. Passing one where
     * some other kind of id or an ordinary count is expected compiles, and any mismatch shows only
     * at run time.
     */
    public static final int badge_background_blue = 2_131_230_881;

    public static final int badge_background_blue_and_white = 2_131_230_882;

    public static final int badge_background_dark = 2_131_230_883;

    public static final int badge_background_dark_with_border = 2_131_230_884;

    public static final int badge_background_grey = 2_131_230_885;

    public static final int badge_background_grey_dark = 2_131_230_886;

    public static final int badge_background_grey_light = 2_131_230_887;

    public static final int badge_background_grey_transparent = 2_131_230_888;

    public static final int badge_background_pink = 2_131_230_889;

    public static final int badge_background_red = 2_131_230_890;

    public static final int badge_background_red_and_white = 2_131_230_891;

    public static final int badge_background_teal = 2_131_230_892;

    public static final int banner_light = 2_131_230_893;

    /**
     * Starts the bg_ run, which ends at bg_white_field: 2_131_230_894 to 2_131_230_998, or 105
     * entries, the second largest prefix group after ic_. Every value in the class is positive.
     * The largest, 2_131_231_724, is 16_251_923 below Integer.MAX_VALUE (2_147_483_647), so no
     * field overflows int. A zero or negative int can never equal any field here, which lets such
     * values act as "no drawable" markers in callers without clashing.
     */
    public static final int bg_action_outline_bold = 2_131_230_894;

    public static final int bg_action_outline_default = 2_131_230_895;

    public static final int bg_action_primary_active = 2_131_230_896;

    public static final int bg_action_primary_default = 2_131_230_897;

    public static final int bg_action_primary_disabled = 2_131_230_898;

    public static final int bg_action_primary_enabled = 2_131_230_899;

    public static final int bg_action_profile_default = 2_131_230_900;

    public static final int bg_action_secondary_active = 2_131_230_901;

    public static final int bg_action_secondary_enabled = 2_131_230_902;

    public static final int bg_add_profile_progress = 2_131_230_903;

    public static final int bg_add_profile_success_icon = 2_131_230_904;

    public static final int bg_belt_tile = 2_131_230_905;

    public static final int bg_belt_tile_portrait = 2_131_230_906;

    public static final int bg_belt_tile_shadow = 2_131_230_907;

    public static final int bg_belt_tile_white_overlay = 2_131_230_908;

    public static final int bg_black_rounded_corners = 2_131_230_909;

    /**
     * The bg_button_delete base name and its _default and _focused variants take three adjacent
     * values, 2_131_230_911 to 913. Nothing in this class links them beyond the shared prefix.
     * Which variant a caller gets depends only on which field it names, since the class holds no
     * lookup or state logic.
     */
    public static final int bg_button_alert = 2_131_230_910;

    public static final int bg_button_delete = 2_131_230_911;

    public static final int bg_button_delete_default = 2_131_230_912;

    public static final int bg_button_delete_focused = 2_131_230_913;

    public static final int bg_button_live_episode = 2_131_230_914;

    public static final int bg_button_primary = 2_131_230_915;

    public static final int bg_button_profile = 2_131_230_916;

    public static final int bg_button_profile_pgr = 2_131_230_917;

    public static final int bg_button_search_filter = 2_131_230_918;

    public static final int bg_button_survey_answer = 2_131_230_919;

    public static final int bg_bvod_tv_belt_gradient = 2_131_230_920;

    public static final int bg_categories_sub_menu_gradient = 2_131_230_921;

    public static final int bg_category_circular_focused = 2_131_230_922;

    public static final int bg_category_circular_focused_new = 2_131_230_923;

    public static final int bg_category_divider = 2_131_230_924;

    public static final int bg_category_name = 2_131_230_925;

    public static final int bg_choose_age_item = 2_131_230_926;

    public static final int bg_circle_blue = 2_131_230_927;

    public static final int bg_circle_white = 2_131_230_928;

    public static final int bg_dark_grey_top_round_corners = 2_131_230_929;

    public static final int bg_divider_dark = 2_131_230_930;

    public static final int bg_divider_episode = 2_131_230_931;

    public static final int bg_divider_light = 2_131_230_932;

    public static final int bg_divider_white = 2_131_230_933;

    /**
     * All of these are constant expressions, so any of them can be a case label in a switch over
     * an int id. No two fields in this class share a value, so a switch may list any mix of them
     * without a duplicate-label compile error. The same does not hold if ids from other resource
     * classes are mixed in, since this class alone cannot vouch for those.
     */
    public static final int bg_input_field = 2_131_230_934;

    public static final int bg_input_field_default = 2_131_230_935;

    public static final int bg_input_field_focused = 2_131_230_936;

    public static final int bg_keyboard_action_secondary = 2_131_230_937;

    public static final int bg_keyboard_key = 2_131_230_938;

    public static final int bg_keyboard_key_action = 2_131_230_939;

    public static final int bg_keyboard_key_action_default = 2_131_230_940;

    public static final int bg_keyboard_key_action_focused = 2_131_230_941;

    public static final int bg_keyboard_key_default = 2_131_230_942;

    public static final int bg_keyboard_key_focused = 2_131_230_943;

    public static final int bg_live_progress = 2_131_230_944;

    public static final int bg_menu_option = 2_131_230_945;

    public static final int bg_menu_option_default = 2_131_230_946;

    public static final int bg_menu_option_focused = 2_131_230_947;

    public static final int bg_portrait_placeholder = 2_131_230_948;

    public static final int bg_preroll_countdown = 2_131_230_949;

    public static final int bg_primary = 2_131_230_950;

    public static final int bg_primary_light = 2_131_230_951;

    public static final int bg_ribbon = 2_131_230_952;

    public static final int bg_search_filter_active = 2_131_230_953;

    public static final int bg_search_filter_default = 2_131_230_954;

    public static final int bg_search_filter_focused = 2_131_230_955;

    public static final int bg_selected_dialog_item = 2_131_230_956;

    public static final int bg_settings_menubg_focus = 2_131_230_957;

    public static final int bg_side_sub_menu_option = 2_131_230_958;

    public static final int bg_side_sub_menu_option_focused = 2_131_230_959;

    public static final int bg_subhub_name = 2_131_230_960;

    public static final int bg_tile_default = 2_131_230_961;

    /**
     * bg_tv1_progress and bg_tv2_progress are neighbours at 2_131_230_962 and 963, while
     * bg_tvduke_progress is at 995 and bg_live_progress at 944. The digits in these names do not
     * index anything, so code that needs a particular one of them must name that field rather than
     * add an offset to another.
     */
    public static final int bg_tv1_progress = 2_131_230_962;

    public static final int bg_tv2_progress = 2_131_230_963;

    public static final int bg_tv_action_button_login = 2_131_230_964;

    public static final int bg_tv_action_button_login_secondary = 2_131_230_965;

    public static final int bg_tv_action_button_profile = 2_131_230_966;

    public static final int bg_tv_action_profile_secondary_active = 2_131_230_967;

    public static final int bg_tv_ad_countdown_background = 2_131_230_968;

    public static final int bg_tv_back_to_top = 2_131_230_969;

    public static final int bg_tv_button_transparent = 2_131_230_970;

    public static final int bg_tv_category_background = 2_131_230_971;

    public static final int bg_tv_category_background_grey = 2_131_230_972;

    public static final int bg_tv_category_horizontal_gradient = 2_131_230_973;

    public static final int bg_tv_category_vertical_gradient1 = 2_131_230_974;

    public static final int bg_tv_category_vertical_gradient2 = 2_131_230_975;

    public static final int bg_tv_channel_tile_selection = 2_131_230_976;

    public static final int bg_tv_dark_gradients = 2_131_230_977;

    public static final int bg_tv_field_default = 2_131_230_978;

    public static final int bg_tv_navigation_gradient = 2_131_230_979;

    public static final int bg_tv_player_text_button = 2_131_230_980;

    public static final int bg_tv_player_text_button_focused = 2_131_230_981;

    public static final int bg_tv_player_text_button_selector = 2_131_230_982;

    public static final int bg_tv_programme_selection = 2_131_230_983;

    public static final int bg_tv_seek_thumbnail_background = 2_131_230_984;

    public static final int bg_tv_seek_thumbnail_selection = 2_131_230_985;

    public static final int bg_tv_show_action_item = 2_131_230_986;

    public static final int bg_tv_show_background = 2_131_230_987;

    public static final int bg_tv_sports_tile_bottom_gradient = 2_131_230_988;

    public static final int bg_tv_sports_vertical_gradient1 = 2_131_230_989;

    public static final int bg_tv_tile_available_soon = 2_131_230_990;

    public static final int bg_tv_tile_background = 2_131_230_991;

    public static final int bg_tv_tile_selection = 2_131_230_992;

    public static final int bg_tv_tile_selection_large = 2_131_230_993;

    public static final int bg_tv_top_logo = 2_131_230_994;

    public static final int bg_tvduke_progress = 2_131_230_995;

    public static final int bg_watched_progress = 2_131_230_996;

    public static final int bg_watched_progress_white = 2_131_230_997;

    public static final int bg_white_field = 2_131_230_998;

    /**
     * The btn_ run covers 2_131_230_999 to 2_131_231_011, thirteen entries, and crosses from
     * 2_131_230_999 to 2_131_231_000 at the next field. The underscores are only Java digit
     * separators with no effect on the value, so the change in grouping is still a step of exactly
     * one.
     */
    public static final int btn_checkbox_checked_mtrl = 2_131_230_999;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2_131_231_000;

    public static final int btn_checkbox_unchecked_mtrl = 2_131_231_001;

    /**
     * Each checkbox and radio state sits next to its animation entry. Checked is 2_131_230_999
     * with checked_to_unchecked at 2_131_231_000, unchecked is 001 with unchecked_to_checked at
     * 002, radio off is 008 with off_to_on at 009, and radio on is 010 with on_to_off at 011. The
     * five btn_primary entries, 003 to 007, sit between the two families.
     */
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2_131_231_002;

    public static final int btn_primary = 2_131_231_003;

    public static final int btn_primary_disabled = 2_131_231_004;

    public static final int btn_primary_focused = 2_131_231_005;

    public static final int btn_primary_normal = 2_131_231_006;

    public static final int btn_primary_pressed = 2_131_231_007;

    public static final int btn_radio_off_mtrl = 2_131_231_008;

    public static final int btn_radio_off_to_on_mtrl_animation = 2_131_231_009;

    public static final int btn_radio_on_mtrl = 2_131_231_010;

    public static final int btn_radio_on_to_off_mtrl_animation = 2_131_231_011;

    public static final int caption_background = 2_131_231_012;

    public static final int categories_hero_image_when_menu_expanded_gradient = 2_131_231_013;

    public static final int channel_belt_bg = 2_131_231_014;

    public static final int channel_category_gradient = 2_131_231_015;

    public static final int channel_progress_gradient = 2_131_231_016;

    public static final int chevron_down = 2_131_231_017;

    /**
     * The chucker_ run covers 2_131_231_018 to 2_131_231_028, eleven entries, named as they stand.
     * Like every field here, their presence says nothing about whether any other code reads them.
     * A field that no caller names still exists as a number and costs nothing at run time, because
     * nothing in this class touches it.
     */
    public static final int chucker_empty_payload = 2_131_231_018;

    public static final int chucker_ic_decoded_url_white = 2_131_231_019;

    public static final int chucker_ic_delete_white = 2_131_231_020;

    public static final int chucker_ic_encoded_url_white = 2_131_231_021;

    public static final int chucker_ic_error_notifications = 2_131_231_022;

    public static final int chucker_ic_http = 2_131_231_023;

    public static final int chucker_ic_https = 2_131_231_024;

    public static final int chucker_ic_save_white = 2_131_231_025;

    public static final int chucker_ic_search_white = 2_131_231_026;

    public static final int chucker_ic_share_white = 2_131_231_027;

    public static final int chucker_ic_transaction_notification = 2_131_231_028;

    public static final int color_menu_indicator = 2_131_231_029;

    /**
     * The common_ run covers 2_131_231_030 to 2_131_231_048, nineteen entries. After the single
     * full_open_on_phone entry come nine icon variants (031 to 039) and then nine text variants
     * (040 to 048) in the same order. Each text id is therefore its icon counterpart plus nine;
     * for example icon_dark_focused 2_131_231_032 matches text_dark_focused 2_131_231_041. This
     * holds only for the values as written.
     */
    public static final int common_full_open_on_phone = 2_131_231_030;

    public static final int common_google_signin_btn_icon_dark = 2_131_231_031;

    public static final int common_google_signin_btn_icon_dark_focused = 2_131_231_032;

    public static final int common_google_signin_btn_icon_dark_normal = 2_131_231_033;

    public static final int common_google_signin_btn_icon_dark_normal_background = 2_131_231_034;

    public static final int common_google_signin_btn_icon_disabled = 2_131_231_035;

    public static final int common_google_signin_btn_icon_light = 2_131_231_036;

    public static final int common_google_signin_btn_icon_light_focused = 2_131_231_037;

    public static final int common_google_signin_btn_icon_light_normal = 2_131_231_038;

    public static final int common_google_signin_btn_icon_light_normal_background = 2_131_231_039;

    public static final int common_google_signin_btn_text_dark = 2_131_231_040;

    public static final int common_google_signin_btn_text_dark_focused = 2_131_231_041;

    public static final int common_google_signin_btn_text_dark_normal = 2_131_231_042;

    public static final int common_google_signin_btn_text_dark_normal_background = 2_131_231_043;

    public static final int common_google_signin_btn_text_disabled = 2_131_231_044;

    public static final int common_google_signin_btn_text_light = 2_131_231_045;

    public static final int common_google_signin_btn_text_light_focused = 2_131_231_046;

    public static final int common_google_signin_btn_text_light_normal = 2_131_231_047;

    public static final int common_google_signin_btn_text_light_normal_background = 2_131_231_048;

    /**
     * The default_scrubber run covers five entries, 2_131_231_049 to 053: primary,
     * progress_horizontal, secondary, thumb and track. The scrubber entry and tvnz_scrubber_red
     * near the end of the class are unrelated numbers (2_131_231_697 and 2_131_231_724), so
     * similar wording across prefixes does not mean nearby values.
     */
    public static final int default_scrubber_primary = 2_131_231_049;

    public static final int default_scrubber_progress_horizontal = 2_131_231_050;

    public static final int default_scrubber_secondary = 2_131_231_051;

    public static final int default_scrubber_thumb = 2_131_231_052;

    public static final int default_scrubber_track = 2_131_231_053;

    public static final int default_video_still = 2_131_231_054;

    /**
     * The design_ run covers five entries, 2_131_231_055 to 059. The password eye resources appear
     * twice in the class, as design_password_eye here at 058 and m3_password_eye at 2_131_231_574.
     * They are separate ids, and choosing between them is up to the caller.
     */
    public static final int design_fab_background = 2_131_231_055;

    public static final int design_ic_visibility = 2_131_231_056;

    public static final int design_ic_visibility_off = 2_131_231_057;

    public static final int design_password_eye = 2_131_231_058;

    public static final int design_snackbar_background = 2_131_231_059;

    public static final int duke_white = 2_131_231_060;

    public static final int duration_background = 2_131_231_061;

    public static final int episode_tile_gradient = 2_131_231_062;

    public static final int error_message_icon = 2_131_231_063;

    /**
     * Starts the exo_ run, which ends at exo_styled_controls_vr: 2_131_231_064 to 2_131_231_145,
     * or 82 entries. In order it holds exo_controls_ (14, 064 to 077), exo_edit_mode_logo (078),
     * exo_ic_ (17, 079 to 095), exo_icon_ (16, 096 to 111), exo_media_action_ (3),
     * exo_notification_ (8, 115 to 122), exo_rounded_rectangle (123) and exo_styled_controls_ (22,
     * 124 to 145).
     */
    public static final int exo_controls_fastforward = 2_131_231_064;

    public static final int exo_controls_fullscreen_enter = 2_131_231_065;

    public static final int exo_controls_fullscreen_exit = 2_131_231_066;

    public static final int exo_controls_next = 2_131_231_067;

    public static final int exo_controls_pause = 2_131_231_068;

    /**
     * Four play entries in the exo_ run have unrelated values: exo_controls_play 2_131_231_069,
     * exo_icon_play 102, exo_notification_play 118 and exo_styled_controls_play 133. The gaps of
     * 33, 16 and 15 follow no fixed stride. A caller moving from one subgroup to another must
     * rename each field it uses instead of shifting every id by one constant.
     */
    public static final int exo_controls_play = 2_131_231_069;

    public static final int exo_controls_previous = 2_131_231_070;

    public static final int exo_controls_repeat_all = 2_131_231_071;

    public static final int exo_controls_repeat_off = 2_131_231_072;

    public static final int exo_controls_repeat_one = 2_131_231_073;

    public static final int exo_controls_rewind = 2_131_231_074;

    public static final int exo_controls_shuffle_off = 2_131_231_075;

    public static final int exo_controls_shuffle_on = 2_131_231_076;

    public static final int exo_controls_vr = 2_131_231_077;

    public static final int exo_edit_mode_logo = 2_131_231_078;

    public static final int exo_ic_audiotrack = 2_131_231_079;

    public static final int exo_ic_check = 2_131_231_080;

    public static final int exo_ic_chevron_left = 2_131_231_081;

    public static final int exo_ic_chevron_right = 2_131_231_082;

    public static final int exo_ic_default_album_image = 2_131_231_083;

    public static final int exo_ic_forward = 2_131_231_084;

    public static final int exo_ic_fullscreen_enter = 2_131_231_085;

    public static final int exo_ic_fullscreen_exit = 2_131_231_086;

    public static final int exo_ic_pause_circle_filled = 2_131_231_087;

    public static final int exo_ic_play_circle_filled = 2_131_231_088;

    public static final int exo_ic_rewind = 2_131_231_089;

    public static final int exo_ic_settings = 2_131_231_090;

    public static final int exo_ic_skip_next = 2_131_231_091;

    public static final int exo_ic_skip_previous = 2_131_231_092;

    public static final int exo_ic_speed = 2_131_231_093;

    public static final int exo_ic_subtitle_off = 2_131_231_094;

    public static final int exo_ic_subtitle_on = 2_131_231_095;

    public static final int exo_icon_circular_play = 2_131_231_096;

    public static final int exo_icon_fastforward = 2_131_231_097;

    public static final int exo_icon_fullscreen_enter = 2_131_231_098;

    public static final int exo_icon_fullscreen_exit = 2_131_231_099;

    public static final int exo_icon_next = 2_131_231_100;

    public static final int exo_icon_pause = 2_131_231_101;

    public static final int exo_icon_play = 2_131_231_102;

    public static final int exo_icon_previous = 2_131_231_103;

    public static final int exo_icon_repeat_all = 2_131_231_104;

    public static final int exo_icon_repeat_off = 2_131_231_105;

    public static final int exo_icon_repeat_one = 2_131_231_106;

    public static final int exo_icon_rewind = 2_131_231_107;

    public static final int exo_icon_shuffle_off = 2_131_231_108;

    public static final int exo_icon_shuffle_on = 2_131_231_109;

    public static final int exo_icon_stop = 2_131_231_110;

    public static final int exo_icon_vr = 2_131_231_111;

    public static final int exo_media_action_repeat_all = 2_131_231_112;

    public static final int exo_media_action_repeat_off = 2_131_231_113;

    public static final int exo_media_action_repeat_one = 2_131_231_114;

    public static final int exo_notification_fastforward = 2_131_231_115;

    public static final int exo_notification_next = 2_131_231_116;

    public static final int exo_notification_pause = 2_131_231_117;

    public static final int exo_notification_play = 2_131_231_118;

    public static final int exo_notification_previous = 2_131_231_119;

    public static final int exo_notification_rewind = 2_131_231_120;

    public static final int exo_notification_small_icon = 2_131_231_121;

    public static final int exo_notification_stop = 2_131_231_122;

    public static final int exo_rounded_rectangle = 2_131_231_123;

    /**
     * The exo_styled_controls_ subgroup has 22 entries, more than exo_controls_ (14) or exo_icon_
     * (16), because it adds names with no match in the others, such as overflow_hide,
     * overflow_show, audiotrack, check, settings, speed and the subtitle pair. So there is no
     * one-to-one mapping between the subgroups.
     */
    public static final int exo_styled_controls_audiotrack = 2_131_231_124;

    public static final int exo_styled_controls_check = 2_131_231_125;

    public static final int exo_styled_controls_fastforward = 2_131_231_126;

    public static final int exo_styled_controls_fullscreen_enter = 2_131_231_127;

    public static final int exo_styled_controls_fullscreen_exit = 2_131_231_128;

    public static final int exo_styled_controls_next = 2_131_231_129;

    public static final int exo_styled_controls_overflow_hide = 2_131_231_130;

    public static final int exo_styled_controls_overflow_show = 2_131_231_131;

    public static final int exo_styled_controls_pause = 2_131_231_132;

    public static final int exo_styled_controls_play = 2_131_231_133;

    public static final int exo_styled_controls_previous = 2_131_231_134;

    public static final int exo_styled_controls_repeat_all = 2_131_231_135;

    public static final int exo_styled_controls_repeat_off = 2_131_231_136;

    public static final int exo_styled_controls_repeat_one = 2_131_231_137;

    public static final int exo_styled_controls_rewind = 2_131_231_138;

    public static final int exo_styled_controls_settings = 2_131_231_139;

    public static final int exo_styled_controls_shuffle_off = 2_131_231_140;

    public static final int exo_styled_controls_shuffle_on = 2_131_231_141;

    public static final int exo_styled_controls_speed = 2_131_231_142;

    public static final int exo_styled_controls_subtitle_off = 2_131_231_143;

    public static final int exo_styled_controls_subtitle_on = 2_131_231_144;

    public static final int exo_styled_controls_vr = 2_131_231_145;

    /**
     * The fg_gradient_black family takes four adjacent ids, 2_131_231_146 to 149: the plain name
     * and the _invert, _ltr and _rtl endings. In this order _ltr comes before _rtl, which matches
     * plain alphabetical ordering of the names. Nothing else in the class depends on that order.
     */
    public static final int fg_gradient_black = 2_131_231_146;

    public static final int fg_gradient_black_invert = 2_131_231_147;

    public static final int fg_gradient_black_ltr = 2_131_231_148;

    public static final int fg_gradient_black_rtl = 2_131_231_149;

    public static final int googleg_disabled_color_18 = 2_131_231_150;

    public static final int googleg_standard_color_18 = 2_131_231_151;

    /**
     * Starts the ic_ run, which ends at ic_white_dot_9dp_padded: 2_131_231_152 to 2_131_231_516,
     * or 365 entries, about 39 percent of the 928 fields. icon_tick at 517 comes right after under
     * a different prefix. Any search by the text "ic_" alone would also match names such as ic_mr_
     * and ic_m3_, which are subgroups of this run.
     */
    public static final int ic_add_profile_icon = 2_131_231_152;

    public static final int ic_add_profile_icon_focused = 2_131_231_153;

    public static final int ic_add_profile_with_circle = 2_131_231_154;

    public static final int ic_arrow_back_black_24 = 2_131_231_155;

    public static final int ic_arrow_down_24dp = 2_131_231_156;

    public static final int ic_arrow_left = 2_131_231_157;

    public static final int ic_arrow_left_focused = 2_131_231_158;

    public static final int ic_arrow_left_selector = 2_131_231_159;

    public static final int ic_arrow_right_white = 2_131_231_160;

    public static final int ic_audiotrack_dark = 2_131_231_161;

    public static final int ic_audiotrack_light = 2_131_231_162;

    public static final int ic_available_soon = 2_131_231_163;

    /**
     * The six ic_call_ entries, 2_131_231_164 to 169, alternate a base name with its _low variant:
     * answer/answer_low, answer_video/answer_video_low and decline/decline_low. Here each _low id
     * is its base id plus one.
     */
    public static final int ic_call_answer = 2_131_231_164;

    public static final int ic_call_answer_low = 2_131_231_165;

    public static final int ic_call_answer_video = 2_131_231_166;

    public static final int ic_call_answer_video_low = 2_131_231_167;

    public static final int ic_call_decline = 2_131_231_168;

    public static final int ic_call_decline_low = 2_131_231_169;

    public static final int ic_categories_icon = 2_131_231_170;

    public static final int ic_categories_icon_focused = 2_131_231_171;

    public static final int ic_categories_icon_new = 2_131_231_172;

    public static final int ic_categories_icon_selector = 2_131_231_173;

    public static final int ic_channel_1_white_motif = 2_131_231_174;

    public static final int ic_channel_2_white_motif = 2_131_231_175;

    public static final int ic_checked_checkbox = 2_131_231_176;

    public static final int ic_chevron_right = 2_131_231_177;

    public static final int ic_chevron_up = 2_131_231_178;

    public static final int ic_clear_black_24 = 2_131_231_179;

    public static final int ic_clock_black_24dp = 2_131_231_180;

    /**
     * ic_closed_captions_badge_10 and _14 are 2_131_231_181 and 182. As with the abc_ animation
     * frames, the numeric endings are part of the name and not a spacing of values, so neither can
     * be derived from the other by using 10 or 14 in a calculation.
     */
    public static final int ic_closed_captions_badge_10 = 2_131_231_181;

    public static final int ic_closed_captions_badge_14 = 2_131_231_182;

    public static final int ic_content_adult = 2_131_231_183;

    public static final int ic_content_kids = 2_131_231_184;

    public static final int ic_content_preschool = 2_131_231_185;

    public static final int ic_delete = 2_131_231_186;

    public static final int ic_delete_grey = 2_131_231_187;

    public static final int ic_delete_white = 2_131_231_188;

    public static final int ic_dialog_close_dark = 2_131_231_189;

    public static final int ic_dialog_close_light = 2_131_231_190;

    public static final int ic_down_chevron = 2_131_231_191;

    public static final int ic_duke_white_motif = 2_131_231_192;

    public static final int ic_edit = 2_131_231_193;

    public static final int ic_edit_grey = 2_131_231_194;

    public static final int ic_edit_profile = 2_131_231_195;

    public static final int ic_edit_profile_circle_white = 2_131_231_196;

    public static final int ic_edit_white = 2_131_231_197;

    public static final int ic_epg_ad = 2_131_231_198;

    public static final int ic_epg_hd = 2_131_231_199;

    public static final int ic_epg_hearing = 2_131_231_200;

    public static final int ic_fast_forward = 2_131_231_201;

    public static final int ic_fast_forward_disabled = 2_131_231_202;

    public static final int ic_fast_forward_focus_76_px = 2_131_231_203;

    public static final int ic_fast_forward_small = 2_131_231_204;

    public static final int ic_fav = 2_131_231_205;

    public static final int ic_fav_checked = 2_131_231_206;

    public static final int ic_fav_checked_focused = 2_131_231_207;

    public static final int ic_fav_default = 2_131_231_208;

    public static final int ic_fav_focused = 2_131_231_209;

    public static final int ic_favourite_active = 2_131_231_210;

    public static final int ic_favourites_icon = 2_131_231_211;

    public static final int ic_favourites_icon_cc = 2_131_231_212;

    public static final int ic_favourites_icon_focused = 2_131_231_213;

    public static final int ic_favourites_icon_new = 2_131_231_214;

    public static final int ic_favourites_icon_selector = 2_131_231_215;

    public static final int ic_favourites_inline = 2_131_231_216;

    public static final int ic_favourites_new = 2_131_231_217;

    public static final int ic_favourites_new_added = 2_131_231_218;

    public static final int ic_favourites_title_icon = 2_131_231_219;

    public static final int ic_film = 2_131_231_220;

    /**
     * The sixteen ic_group_collapse_ frames, 00 to 15, are consecutive from 2_131_231_221, so
     * frame k equals 2_131_231_221 plus k for k from 0 to 15. For example, frame 07 works out to
     * 2_131_231_228, which is the value declared for it. Any code that relies on this arithmetic
     * depends on the exact values written here, and the names stay correct even if the values
     * change.
     */
    public static final int ic_group_collapse_00 = 2_131_231_221;

    public static final int ic_group_collapse_01 = 2_131_231_222;

    public static final int ic_group_collapse_02 = 2_131_231_223;

    public static final int ic_group_collapse_03 = 2_131_231_224;

    public static final int ic_group_collapse_04 = 2_131_231_225;

    public static final int ic_group_collapse_05 = 2_131_231_226;

    public static final int ic_group_collapse_06 = 2_131_231_227;

    public static final int ic_group_collapse_07 = 2_131_231_228;

    public static final int ic_group_collapse_08 = 2_131_231_229;

    public static final int ic_group_collapse_09 = 2_131_231_230;

    public static final int ic_group_collapse_10 = 2_131_231_231;

    public static final int ic_group_collapse_11 = 2_131_231_232;

    public static final int ic_group_collapse_12 = 2_131_231_233;

    public static final int ic_group_collapse_13 = 2_131_231_234;

    public static final int ic_group_collapse_14 = 2_131_231_235;

    public static final int ic_group_collapse_15 = 2_131_231_236;

    /**
     * The sixteen ic_group_expand_ frames follow the collapse frames directly, from 2_131_231_237,
     * so expand frame k is collapse frame k plus 16. For example, collapse_07 at 228 matches
     * expand_07 at 244. These have nothing to do with mr_group_collapse and mr_group_expand at
     * 2_131_231_614 and 615.
     */
    public static final int ic_group_expand_00 = 2_131_231_237;

    public static final int ic_group_expand_01 = 2_131_231_238;

    public static final int ic_group_expand_02 = 2_131_231_239;

    public static final int ic_group_expand_03 = 2_131_231_240;

    public static final int ic_group_expand_04 = 2_131_231_241;

    public static final int ic_group_expand_05 = 2_131_231_242;

    public static final int ic_group_expand_06 = 2_131_231_243;

    public static final int ic_group_expand_07 = 2_131_231_244;

    public static final int ic_group_expand_08 = 2_131_231_245;

    public static final int ic_group_expand_09 = 2_131_231_246;

    public static final int ic_group_expand_10 = 2_131_231_247;

    public static final int ic_group_expand_11 = 2_131_231_248;

    public static final int ic_group_expand_12 = 2_131_231_249;

    public static final int ic_group_expand_13 = 2_131_231_250;

    public static final int ic_group_expand_14 = 2_131_231_251;

    public static final int ic_group_expand_15 = 2_131_231_252;

    /**
     * Icon families here follow a base, _focused, extra, _selector pattern, but the distance to
     * _selector changes. It is three for heihei (253 to 256), home, categories, live_tv, search,
     * settings_icon and my_list. It is two for movies and tv_shows, and four for favourites, which
     * has both _cc and _new. In the sport family the selector is spelled ic_sports_icon_selector
     * (490) while the others are ic_sport_icon (488) and ic_sport_icon_focused (489). Each variant
     * must be named directly.
     */
    public static final int ic_heihei_icon = 2_131_231_253;

    public static final int ic_heihei_icon_focused = 2_131_231_254;

    public static final int ic_heihei_icon_old = 2_131_231_255;

    public static final int ic_heihei_icon_selector = 2_131_231_256;

    public static final int ic_home_icon = 2_131_231_257;

    public static final int ic_home_icon_focused = 2_131_231_258;

    public static final int ic_home_icon_new = 2_131_231_259;

    public static final int ic_home_icon_selector = 2_131_231_260;

    public static final int ic_keyboard_black_24dp = 2_131_231_261;

    public static final int ic_keypad_arrow_left = 2_131_231_262;

    public static final int ic_keypad_arrow_left_grey = 2_131_231_263;

    public static final int ic_keypad_arrow_left_white = 2_131_231_264;

    public static final int ic_keypad_arrow_right = 2_131_231_265;

    public static final int ic_keypad_arrow_right_grey = 2_131_231_266;

    public static final int ic_keypad_arrow_right_white = 2_131_231_267;

    /**
     * The ic_live_ run covers ten entries, 2_131_231_268 to 277: active, button_default,
     * button_focused, dot, dot_padded, focused and the four live_tv_icon entries. Here
     * ic_live_focused (273) is not next to ic_live_active (268), because alphabetical neighbours
     * such as the button and dot names sit between them.
     */
    public static final int ic_live_active = 2_131_231_268;

    public static final int ic_live_button_default = 2_131_231_269;

    public static final int ic_live_button_focused = 2_131_231_270;

    public static final int ic_live_dot = 2_131_231_271;

    public static final int ic_live_dot_padded = 2_131_231_272;

    public static final int ic_live_focused = 2_131_231_273;

    public static final int ic_live_tv_icon = 2_131_231_274;

    public static final int ic_live_tv_icon_focused = 2_131_231_275;

    public static final int ic_live_tv_icon_new = 2_131_231_276;

    public static final int ic_live_tv_icon_selector = 2_131_231_277;

    public static final int ic_m3_chip_check = 2_131_231_278;

    public static final int ic_m3_chip_checked_circle = 2_131_231_279;

    public static final int ic_m3_chip_close = 2_131_231_280;

    /**
     * Each ic_media_ action has a _dark entry followed directly by its _light entry: pause
     * 281/282, play 283/284 and stop 285/286. The mr_media_ run further down repeats the same
     * three pairs at 2_131_231_616 to 621 with its own ids, 335 higher in each case.
     */
    public static final int ic_media_pause_dark = 2_131_231_281;

    public static final int ic_media_pause_light = 2_131_231_282;

    public static final int ic_media_play_dark = 2_131_231_283;

    public static final int ic_media_play_light = 2_131_231_284;

    public static final int ic_media_stop_dark = 2_131_231_285;

    public static final int ic_media_stop_light = 2_131_231_286;

    public static final int ic_movies_icon = 2_131_231_287;

    public static final int ic_movies_icon_focused = 2_131_231_288;

    public static final int ic_movies_icon_selector = 2_131_231_289;

    /**
     * The 31 ic_mr_button_connected_ frames, 00 to 30, each come as a _dark/_light pair, giving 62
     * entries from 2_131_231_290 to 351. Frame n dark is 2_131_231_290 plus 2n, and light is one
     * more. For n = 17, light is 290 + 34 + 1 = 2_131_231_325, the value declared for
     * connected_17_light.
     */
    public static final int ic_mr_button_connected_00_dark = 2_131_231_290;

    public static final int ic_mr_button_connected_00_light = 2_131_231_291;

    public static final int ic_mr_button_connected_01_dark = 2_131_231_292;

    public static final int ic_mr_button_connected_01_light = 2_131_231_293;

    public static final int ic_mr_button_connected_02_dark = 2_131_231_294;

    public static final int ic_mr_button_connected_02_light = 2_131_231_295;

    public static final int ic_mr_button_connected_03_dark = 2_131_231_296;

    public static final int ic_mr_button_connected_03_light = 2_131_231_297;

    public static final int ic_mr_button_connected_04_dark = 2_131_231_298;

    public static final int ic_mr_button_connected_04_light = 2_131_231_299;

    public static final int ic_mr_button_connected_05_dark = 2_131_231_300;

    public static final int ic_mr_button_connected_05_light = 2_131_231_301;

    public static final int ic_mr_button_connected_06_dark = 2_131_231_302;

    public static final int ic_mr_button_connected_06_light = 2_131_231_303;

    public static final int ic_mr_button_connected_07_dark = 2_131_231_304;

    public static final int ic_mr_button_connected_07_light = 2_131_231_305;

    public static final int ic_mr_button_connected_08_dark = 2_131_231_306;

    public static final int ic_mr_button_connected_08_light = 2_131_231_307;

    public static final int ic_mr_button_connected_09_dark = 2_131_231_308;

    public static final int ic_mr_button_connected_09_light = 2_131_231_309;

    public static final int ic_mr_button_connected_10_dark = 2_131_231_310;

    public static final int ic_mr_button_connected_10_light = 2_131_231_311;

    public static final int ic_mr_button_connected_11_dark = 2_131_231_312;

    public static final int ic_mr_button_connected_11_light = 2_131_231_313;

    public static final int ic_mr_button_connected_12_dark = 2_131_231_314;

    public static final int ic_mr_button_connected_12_light = 2_131_231_315;

    public static final int ic_mr_button_connected_13_dark = 2_131_231_316;

    public static final int ic_mr_button_connected_13_light = 2_131_231_317;

    public static final int ic_mr_button_connected_14_dark = 2_131_231_318;

    public static final int ic_mr_button_connected_14_light = 2_131_231_319;

    public static final int ic_mr_button_connected_15_dark = 2_131_231_320;

    public static final int ic_mr_button_connected_15_light = 2_131_231_321;

    public static final int ic_mr_button_connected_16_dark = 2_131_231_322;

    public static final int ic_mr_button_connected_16_light = 2_131_231_323;

    public static final int ic_mr_button_connected_17_dark = 2_131_231_324;

    public static final int ic_mr_button_connected_17_light = 2_131_231_325;

    public static final int ic_mr_button_connected_18_dark = 2_131_231_326;

    public static final int ic_mr_button_connected_18_light = 2_131_231_327;

    public static final int ic_mr_button_connected_19_dark = 2_131_231_328;

    public static final int ic_mr_button_connected_19_light = 2_131_231_329;

    public static final int ic_mr_button_connected_20_dark = 2_131_231_330;

    public static final int ic_mr_button_connected_20_light = 2_131_231_331;

    public static final int ic_mr_button_connected_21_dark = 2_131_231_332;

    public static final int ic_mr_button_connected_21_light = 2_131_231_333;

    public static final int ic_mr_button_connected_22_dark = 2_131_231_334;

    public static final int ic_mr_button_connected_22_light = 2_131_231_335;

    public static final int ic_mr_button_connected_23_dark = 2_131_231_336;

    public static final int ic_mr_button_connected_23_light = 2_131_231_337;

    public static final int ic_mr_button_connected_24_dark = 2_131_231_338;

    public static final int ic_mr_button_connected_24_light = 2_131_231_339;

    public static final int ic_mr_button_connected_25_dark = 2_131_231_340;

    public static final int ic_mr_button_connected_25_light = 2_131_231_341;

    public static final int ic_mr_button_connected_26_dark = 2_131_231_342;

    public static final int ic_mr_button_connected_26_light = 2_131_231_343;

    public static final int ic_mr_button_connected_27_dark = 2_131_231_344;

    public static final int ic_mr_button_connected_27_light = 2_131_231_345;

    public static final int ic_mr_button_connected_28_dark = 2_131_231_346;

    public static final int ic_mr_button_connected_28_light = 2_131_231_347;

    public static final int ic_mr_button_connected_29_dark = 2_131_231_348;

    public static final int ic_mr_button_connected_29_light = 2_131_231_349;

    public static final int ic_mr_button_connected_30_dark = 2_131_231_350;

    public static final int ic_mr_button_connected_30_light = 2_131_231_351;

    /**
     * The connecting frames use the same layout, starting right after connected_30_light: frame n
     * dark is 2_131_231_352 plus 2n and light is one more, for 62 entries ending at 413. For n =
     * 12, dark is 352 + 24 = 2_131_231_376, which matches connecting_12_dark. A frame index above
     * 30 would step into the disabled and disconnected entries that follow, not into another
     * frame.
     */
    public static final int ic_mr_button_connecting_00_dark = 2_131_231_352;

    public static final int ic_mr_button_connecting_00_light = 2_131_231_353;

    public static final int ic_mr_button_connecting_01_dark = 2_131_231_354;

    public static final int ic_mr_button_connecting_01_light = 2_131_231_355;

    public static final int ic_mr_button_connecting_02_dark = 2_131_231_356;

    public static final int ic_mr_button_connecting_02_light = 2_131_231_357;

    public static final int ic_mr_button_connecting_03_dark = 2_131_231_358;

    public static final int ic_mr_button_connecting_03_light = 2_131_231_359;

    public static final int ic_mr_button_connecting_04_dark = 2_131_231_360;

    public static final int ic_mr_button_connecting_04_light = 2_131_231_361;

    public static final int ic_mr_button_connecting_05_dark = 2_131_231_362;

    public static final int ic_mr_button_connecting_05_light = 2_131_231_363;

    public static final int ic_mr_button_connecting_06_dark = 2_131_231_364;

    public static final int ic_mr_button_connecting_06_light = 2_131_231_365;

    public static final int ic_mr_button_connecting_07_dark = 2_131_231_366;

    public static final int ic_mr_button_connecting_07_light = 2_131_231_367;

    public static final int ic_mr_button_connecting_08_dark = 2_131_231_368;

    public static final int ic_mr_button_connecting_08_light = 2_131_231_369;

    public static final int ic_mr_button_connecting_09_dark = 2_131_231_370;

    public static final int ic_mr_button_connecting_09_light = 2_131_231_371;

    public static final int ic_mr_button_connecting_10_dark = 2_131_231_372;

    public static final int ic_mr_button_connecting_10_light = 2_131_231_373;

    public static final int ic_mr_button_connecting_11_dark = 2_131_231_374;

    public static final int ic_mr_button_connecting_11_light = 2_131_231_375;

    public static final int ic_mr_button_connecting_12_dark = 2_131_231_376;

    public static final int ic_mr_button_connecting_12_light = 2_131_231_377;

    public static final int ic_mr_button_connecting_13_dark = 2_131_231_378;

    public static final int ic_mr_button_connecting_13_light = 2_131_231_379;

    public static final int ic_mr_button_connecting_14_dark = 2_131_231_380;

    public static final int ic_mr_button_connecting_14_light = 2_131_231_381;

    public static final int ic_mr_button_connecting_15_dark = 2_131_231_382;

    public static final int ic_mr_button_connecting_15_light = 2_131_231_383;

    public static final int ic_mr_button_connecting_16_dark = 2_131_231_384;

    public static final int ic_mr_button_connecting_16_light = 2_131_231_385;

    public static final int ic_mr_button_connecting_17_dark = 2_131_231_386;

    public static final int ic_mr_button_connecting_17_light = 2_131_231_387;

    public static final int ic_mr_button_connecting_18_dark = 2_131_231_388;

    public static final int ic_mr_button_connecting_18_light = 2_131_231_389;

    public static final int ic_mr_button_connecting_19_dark = 2_131_231_390;

    public static final int ic_mr_button_connecting_19_light = 2_131_231_391;

    public static final int ic_mr_button_connecting_20_dark = 2_131_231_392;

    public static final int ic_mr_button_connecting_20_light = 2_131_231_393;

    public static final int ic_mr_button_connecting_21_dark = 2_131_231_394;

    public static final int ic_mr_button_connecting_21_light = 2_131_231_395;

    public static final int ic_mr_button_connecting_22_dark = 2_131_231_396;

    public static final int ic_mr_button_connecting_22_light = 2_131_231_397;

    public static final int ic_mr_button_connecting_23_dark = 2_131_231_398;

    public static final int ic_mr_button_connecting_23_light = 2_131_231_399;

    public static final int ic_mr_button_connecting_24_dark = 2_131_231_400;

    public static final int ic_mr_button_connecting_24_light = 2_131_231_401;

    public static final int ic_mr_button_connecting_25_dark = 2_131_231_402;

    public static final int ic_mr_button_connecting_25_light = 2_131_231_403;

    public static final int ic_mr_button_connecting_26_dark = 2_131_231_404;

    public static final int ic_mr_button_connecting_26_light = 2_131_231_405;

    public static final int ic_mr_button_connecting_27_dark = 2_131_231_406;

    public static final int ic_mr_button_connecting_27_light = 2_131_231_407;

    public static final int ic_mr_button_connecting_28_dark = 2_131_231_408;

    public static final int ic_mr_button_connecting_28_light = 2_131_231_409;

    public static final int ic_mr_button_connecting_29_dark = 2_131_231_410;

    public static final int ic_mr_button_connecting_29_light = 2_131_231_411;

    public static final int ic_mr_button_connecting_30_dark = 2_131_231_412;

    public static final int ic_mr_button_connecting_30_light = 2_131_231_413;

    /**
     * After the 124 frame entries, the ic_mr_ run ends with disabled (414/415), disconnected
     * (416/417), a single grey entry (418) and the wifi pair (419/420), 131 ic_mr_ entries in all.
     * ic_mr_button_grey has no dark/light partner, so the pairing rule used in the frames stops
     * here.
     */
    public static final int ic_mr_button_disabled_dark = 2_131_231_414;

    public static final int ic_mr_button_disabled_light = 2_131_231_415;

    public static final int ic_mr_button_disconnected_dark = 2_131_231_416;

    public static final int ic_mr_button_disconnected_light = 2_131_231_417;

    public static final int ic_mr_button_grey = 2_131_231_418;

    public static final int ic_mr_wifi_icon_dark = 2_131_231_419;

    public static final int ic_mr_wifi_icon_light = 2_131_231_420;

    public static final int ic_mtrl_checked_circle = 2_131_231_421;

    public static final int ic_mtrl_chip_checked_black = 2_131_231_422;

    public static final int ic_mtrl_chip_checked_circle = 2_131_231_423;

    public static final int ic_mtrl_chip_close_circle = 2_131_231_424;

    /**
     * The eight ic_my_list_ entries form two parallel sets of four, icon then plus, each in the
     * order base, _focused, _inline, _selector. Each plus entry is its icon counterpart plus four;
     * for example ic_my_list_icon_inline 2_131_231_427 pairs with ic_my_list_plus_inline 431.
     */
    public static final int ic_my_list_icon = 2_131_231_425;

    public static final int ic_my_list_icon_focused = 2_131_231_426;

    public static final int ic_my_list_icon_inline = 2_131_231_427;

    public static final int ic_my_list_icon_selector = 2_131_231_428;

    public static final int ic_my_list_plus = 2_131_231_429;

    public static final int ic_my_list_plus_focused = 2_131_231_430;

    public static final int ic_my_list_plus_inline = 2_131_231_431;

    public static final int ic_my_list_plus_selector = 2_131_231_432;

    public static final int ic_navigation_episodes = 2_131_231_433;

    public static final int ic_navigation_favourites = 2_131_231_434;

    public static final int ic_navigation_favourites_added = 2_131_231_435;

    public static final int ic_navigation_play = 2_131_231_436;

    public static final int ic_navigation_similarshows = 2_131_231_437;

    public static final int ic_navigation_trailers = 2_131_231_438;

    /**
     * The ic_news_icon_ run places each state before its _old form: default 439, default_old 440,
     * selected 441, selected_old 442, then a single selector at 443. Unlike the home and heihei
     * families, the base name here always carries a _default or _selected ending.
     */
    public static final int ic_news_icon_default = 2_131_231_439;

    public static final int ic_news_icon_default_old = 2_131_231_440;

    public static final int ic_news_icon_selected = 2_131_231_441;

    public static final int ic_news_icon_selected_old = 2_131_231_442;

    public static final int ic_news_icon_selector = 2_131_231_443;

    public static final int ic_pause = 2_131_231_444;

    public static final int ic_pause_24dp = 2_131_231_445;

    public static final int ic_pause_pressed = 2_131_231_446;

    public static final int ic_play_arrow_24dp = 2_131_231_447;

    public static final int ic_play_blue_40 = 2_131_231_448;

    public static final int ic_play_circle_post_play_tv = 2_131_231_449;

    /**
     * The fifteen ic_player_tv_ entries, 2_131_231_450 to 464, fall into five groups of three that
     * start every third value: back, captions, pause, play and thumb. Within each group the order
     * is plain, focused, selector. The captions group is named captions_off, captions_off_focus
     * and captions_selector, so the word after captions is not the same in all three.
     */
    public static final int ic_player_tv_back = 2_131_231_450;

    public static final int ic_player_tv_back_focused = 2_131_231_451;

    public static final int ic_player_tv_back_selector = 2_131_231_452;

    public static final int ic_player_tv_captions_off = 2_131_231_453;

    public static final int ic_player_tv_captions_off_focus = 2_131_231_454;

    public static final int ic_player_tv_captions_selector = 2_131_231_455;

    public static final int ic_player_tv_pause = 2_131_231_456;

    public static final int ic_player_tv_pause_focused = 2_131_231_457;

    public static final int ic_player_tv_pause_selector = 2_131_231_458;

    public static final int ic_player_tv_play = 2_131_231_459;

    public static final int ic_player_tv_play_focused = 2_131_231_460;

    public static final int ic_player_tv_play_selector = 2_131_231_461;

    public static final int ic_player_tv_thumb = 2_131_231_462;

    public static final int ic_player_tv_thumb_focused = 2_131_231_463;

    public static final int ic_player_tv_thumb_selector = 2_131_231_464;

    public static final int ic_red_dot = 2_131_231_465;

    public static final int ic_red_dot_9dp = 2_131_231_466;

    public static final int ic_red_dot_9dp_padded = 2_131_231_467;

    public static final int ic_rewind_small = 2_131_231_468;

    public static final int ic_search_black_24 = 2_131_231_469;

    public static final int ic_search_icon = 2_131_231_470;

    public static final int ic_search_icon_focused = 2_131_231_471;

    public static final int ic_search_icon_new = 2_131_231_472;

    public static final int ic_search_icon_selector = 2_131_231_473;

    /**
     * The settings names cover eight ids, 2_131_231_474 to 481: ic_settings with _default and
     * _focused, the four ic_settings_icon entries, and ic_settings_whte_large as spelled. A search
     * for the normal spelling of the last word finds nothing, so that field has to be named
     * exactly as written.
     */
    public static final int ic_settings = 2_131_231_474;

    public static final int ic_settings_default = 2_131_231_475;

    public static final int ic_settings_focused = 2_131_231_476;

    public static final int ic_settings_icon = 2_131_231_477;

    public static final int ic_settings_icon_focused = 2_131_231_478;

    public static final int ic_settings_icon_new = 2_131_231_479;

    public static final int ic_settings_icon_selector = 2_131_231_480;

    public static final int ic_settings_whte_large = 2_131_231_481;

    /**
     * The six ic_speedtest_ entries, 2_131_231_482 to 487, run done, failed, high, low, progress,
     * skipped. Their order is alphabetical and has no link to any sequence of outcomes, so a state
     * index cannot be added to the first id to find a state's drawable.
     */
    public static final int ic_speedtest_done = 2_131_231_482;

    public static final int ic_speedtest_failed = 2_131_231_483;

    public static final int ic_speedtest_high = 2_131_231_484;

    public static final int ic_speedtest_low = 2_131_231_485;

    public static final int ic_speedtest_progress = 2_131_231_486;

    public static final int ic_speedtest_skipped = 2_131_231_487;

    public static final int ic_sport_icon = 2_131_231_488;

    public static final int ic_sport_icon_focused = 2_131_231_489;

    public static final int ic_sports_icon_selector = 2_131_231_490;

    public static final int ic_star_blue_active = 2_131_231_491;

    public static final int ic_star_white_inactive = 2_131_231_492;

    public static final int ic_tick_large = 2_131_231_493;

    public static final int ic_tick_normal = 2_131_231_494;

    public static final int ic_tick_watched_large = 2_131_231_495;

    public static final int ic_tick_watched_small = 2_131_231_496;

    public static final int ic_tick_white = 2_131_231_497;

    public static final int ic_tv_play_duration = 2_131_231_498;

    public static final int ic_tv_shows_icon = 2_131_231_499;

    public static final int ic_tv_shows_icon_focused = 2_131_231_500;

    public static final int ic_tv_shows_icon_selector = 2_131_231_501;

    public static final int ic_tvnz_logo = 2_131_231_502;

    public static final int ic_tvnz_logo_slash = 2_131_231_503;

    public static final int ic_unchecked_checkbox = 2_131_231_504;

    public static final int ic_up_chevron = 2_131_231_505;

    public static final int ic_update_required = 2_131_231_506;

    /**
     * The ic_vol_ run does not keep dark and light next to each other: speaker_dark 508,
     * speaker_group_dark 509, speaker_group_light 510, speaker_light 511. speaker_light is three
     * above speaker_dark, while tv_dark 512 and tv_light 513 are one apart. The mute and unmute
     * entries sit at the two ends, 507 and 514.
     */
    public static final int ic_vol_mute = 2_131_231_507;

    public static final int ic_vol_type_speaker_dark = 2_131_231_508;

    public static final int ic_vol_type_speaker_group_dark = 2_131_231_509;

    public static final int ic_vol_type_speaker_group_light = 2_131_231_510;

    public static final int ic_vol_type_speaker_light = 2_131_231_511;

    public static final int ic_vol_type_tv_dark = 2_131_231_512;

    public static final int ic_vol_type_tv_light = 2_131_231_513;

    public static final int ic_vol_unmute = 2_131_231_514;

    public static final int ic_white_dot_9dp = 2_131_231_515;

    public static final int ic_white_dot_9dp_padded = 2_131_231_516;

    public static final int icon_tick = 2_131_231_517;

    public static final int indeterminate_static = 2_131_231_518;

    /**
     * Starts the lb_ run, which ends at lb_text_dot_two_small: 2_131_231_519 to 2_131_231_568, or
     * 50 entries. It includes the 28 lb_ic_ icons from 528 to 555. Several share wording with the
     * exo_ run, for example lb_ic_play at 541 and exo_icon_play at 102, but they are distinct ids.
     */
    public static final int lb_action_bg = 2_131_231_519;

    public static final int lb_action_bg_focused = 2_131_231_520;

    public static final int lb_background = 2_131_231_521;

    public static final int lb_card_foreground = 2_131_231_522;

    public static final int lb_card_shadow_focused = 2_131_231_523;

    public static final int lb_card_shadow_normal = 2_131_231_524;

    public static final int lb_control_button_primary = 2_131_231_525;

    public static final int lb_control_button_secondary = 2_131_231_526;

    public static final int lb_headers_right_fading = 2_131_231_527;

    public static final int lb_ic_actions_right_arrow = 2_131_231_528;

    public static final int lb_ic_cc = 2_131_231_529;

    public static final int lb_ic_fast_forward = 2_131_231_530;

    public static final int lb_ic_fast_rewind = 2_131_231_531;

    public static final int lb_ic_guidedactions_item_chevron = 2_131_231_532;

    public static final int lb_ic_hq = 2_131_231_533;

    public static final int lb_ic_in_app_search = 2_131_231_534;

    public static final int lb_ic_loop = 2_131_231_535;

    public static final int lb_ic_loop_one = 2_131_231_536;

    public static final int lb_ic_more = 2_131_231_537;

    public static final int lb_ic_nav_arrow = 2_131_231_538;

    public static final int lb_ic_pause = 2_131_231_539;

    public static final int lb_ic_pip = 2_131_231_540;

    public static final int lb_ic_play = 2_131_231_541;

    public static final int lb_ic_play_fit = 2_131_231_542;

    public static final int lb_ic_playback_loop = 2_131_231_543;

    public static final int lb_ic_replay = 2_131_231_544;

    public static final int lb_ic_sad_cloud = 2_131_231_545;

    public static final int lb_ic_search_mic = 2_131_231_546;

    public static final int lb_ic_search_mic_out = 2_131_231_547;

    public static final int lb_ic_shuffle = 2_131_231_548;

    public static final int lb_ic_skip_next = 2_131_231_549;

    public static final int lb_ic_skip_previous = 2_131_231_550;

    public static final int lb_ic_stop = 2_131_231_551;

    /**
     * The thumb up and down icons each have an outline variant directly after the base: down 552
     * and down_outline 553, up 554 and up_outline 555. Alphabetical order puts both down entries
     * before both up entries.
     */
    public static final int lb_ic_thumb_down = 2_131_231_552;

    public static final int lb_ic_thumb_down_outline = 2_131_231_553;

    public static final int lb_ic_thumb_up = 2_131_231_554;

    public static final int lb_ic_thumb_up_outline = 2_131_231_555;

    public static final int lb_in_app_search_bg = 2_131_231_556;

    public static final int lb_in_app_search_shadow_focused = 2_131_231_557;

    public static final int lb_in_app_search_shadow_normal = 2_131_231_558;

    public static final int lb_onboarding_start_button_background = 2_131_231_559;

    public static final int lb_playback_now_playing_bar = 2_131_231_560;

    public static final int lb_playback_progress_bar = 2_131_231_561;

    public static final int lb_search_orb = 2_131_231_562;

    public static final int lb_selectable_item_rounded_rect = 2_131_231_563;

    public static final int lb_speech_orb = 2_131_231_564;

    public static final int lb_text_dot_one = 2_131_231_565;

    public static final int lb_text_dot_one_small = 2_131_231_566;

    public static final int lb_text_dot_two = 2_131_231_567;

    public static final int lb_text_dot_two_small = 2_131_231_568;

    public static final int long_button = 2_131_231_569;

    public static final int long_button_text_color = 2_131_231_570;

    /**
     * The m3_ run covers eleven entries, 2_131_231_571 to 581, and ic_m3_ is a separate
     * three-entry subgroup at 278 to 280 inside the ic_ run. m3_bottom_sheet_drag_handle at 573
     * and mtrl_bottomsheet_drag_handle at 626 are separate ids despite the similar names.
     */
    public static final int m3_avd_hide_password = 2_131_231_571;

    public static final int m3_avd_show_password = 2_131_231_572;

    public static final int m3_bottom_sheet_drag_handle = 2_131_231_573;

    public static final int m3_password_eye = 2_131_231_574;

    public static final int m3_popupmenu_background_overlay = 2_131_231_575;

    public static final int m3_radiobutton_ripple = 2_131_231_576;

    public static final int m3_selection_control_ripple = 2_131_231_577;

    public static final int m3_tabs_background = 2_131_231_578;

    public static final int m3_tabs_line_indicator = 2_131_231_579;

    public static final int m3_tabs_rounded_line_indicator = 2_131_231_580;

    public static final int m3_tabs_transparent_background = 2_131_231_581;

    public static final int mask_dark = 2_131_231_582;

    public static final int mask_light = 2_131_231_583;

    /**
     * The material_ run covers ten entries, 2_131_231_584 to 593. Among the four keyboard arrows,
     * left, next, previous and right take 588 to 591 in alphabetical order, so left and right are
     * three apart rather than next to each other.
     */
    public static final int material_cursor_drawable = 2_131_231_584;

    public static final int material_ic_calendar_black_24dp = 2_131_231_585;

    public static final int material_ic_clear_black_24dp = 2_131_231_586;

    public static final int material_ic_edit_black_24dp = 2_131_231_587;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 2_131_231_588;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 2_131_231_589;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2_131_231_590;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 2_131_231_591;

    public static final int material_ic_menu_arrow_down_black_24dp = 2_131_231_592;

    public static final int material_ic_menu_arrow_up_black_24dp = 2_131_231_593;

    public static final int menu_item_background = 2_131_231_594;

    public static final int menu_item_selector = 2_131_231_595;

    /**
     * Starts the mr_ run, which ends at mr_wifi_icon_light: 2_131_231_596 to 2_131_231_625, or 30
     * entries, separate from the ic_mr_ run. For example, mr_wifi_icon_dark is 2_131_231_624 while
     * ic_mr_wifi_icon_dark is 419, 205 apart, so the prefix decides which resource is loaded.
     */
    public static final int mr_button_connected_dark = 2_131_231_596;

    public static final int mr_button_connected_light = 2_131_231_597;

    public static final int mr_button_connecting_dark = 2_131_231_598;

    public static final int mr_button_connecting_light = 2_131_231_599;

    public static final int mr_button_dark = 2_131_231_600;

    public static final int mr_button_dark_static = 2_131_231_601;

    public static final int mr_button_light = 2_131_231_602;

    public static final int mr_button_light_static = 2_131_231_603;

    public static final int mr_cast_checkbox = 2_131_231_604;

    public static final int mr_cast_group_seekbar_track = 2_131_231_605;

    public static final int mr_cast_mute_button = 2_131_231_606;

    public static final int mr_cast_route_seekbar_track = 2_131_231_607;

    public static final int mr_cast_stop = 2_131_231_608;

    public static final int mr_cast_thumb = 2_131_231_609;

    public static final int mr_dialog_close_dark = 2_131_231_610;

    public static final int mr_dialog_close_light = 2_131_231_611;

    public static final int mr_dialog_material_background_dark = 2_131_231_612;

    public static final int mr_dialog_material_background_light = 2_131_231_613;

    public static final int mr_group_collapse = 2_131_231_614;

    public static final int mr_group_expand = 2_131_231_615;

    public static final int mr_media_pause_dark = 2_131_231_616;

    public static final int mr_media_pause_light = 2_131_231_617;

    public static final int mr_media_play_dark = 2_131_231_618;

    public static final int mr_media_play_light = 2_131_231_619;

    public static final int mr_media_stop_dark = 2_131_231_620;

    public static final int mr_media_stop_light = 2_131_231_621;

    public static final int mr_vol_type_audiotrack_dark = 2_131_231_622;

    public static final int mr_vol_type_audiotrack_light = 2_131_231_623;

    public static final int mr_wifi_icon_dark = 2_131_231_624;

    public static final int mr_wifi_icon_light = 2_131_231_625;

    /**
     * Starts the mtrl_ run, which ends at mtrl_tabs_default_indicator: 2_131_231_626 to
     * 2_131_231_662, or 37 entries. It holds ten mtrl_checkbox_button entries (627 to 636) and ten
     * mtrl_switch_thumb entries (650 to 659). Combined state names such as checked_unchecked and
     * unchecked_checked are separate ids, so the order of words in a name matters.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2_131_231_626;

    public static final int mtrl_checkbox_button = 2_131_231_627;

    public static final int mtrl_checkbox_button_checked_unchecked = 2_131_231_628;

    public static final int mtrl_checkbox_button_icon = 2_131_231_629;

    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2_131_231_630;

    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2_131_231_631;

    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2_131_231_632;

    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2_131_231_633;

    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2_131_231_634;

    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2_131_231_635;

    public static final int mtrl_checkbox_button_unchecked_checked = 2_131_231_636;

    public static final int mtrl_dialog_background = 2_131_231_637;

    public static final int mtrl_dropdown_arrow = 2_131_231_638;

    public static final int mtrl_ic_arrow_drop_down = 2_131_231_639;

    public static final int mtrl_ic_arrow_drop_up = 2_131_231_640;

    public static final int mtrl_ic_cancel = 2_131_231_641;

    public static final int mtrl_ic_check_mark = 2_131_231_642;

    public static final int mtrl_ic_checkbox_checked = 2_131_231_643;

    public static final int mtrl_ic_checkbox_unchecked = 2_131_231_644;

    public static final int mtrl_ic_error = 2_131_231_645;

    public static final int mtrl_ic_indeterminate = 2_131_231_646;

    public static final int mtrl_navigation_bar_item_background = 2_131_231_647;

    public static final int mtrl_popupmenu_background = 2_131_231_648;

    public static final int mtrl_popupmenu_background_overlay = 2_131_231_649;

    public static final int mtrl_switch_thumb = 2_131_231_650;

    public static final int mtrl_switch_thumb_checked = 2_131_231_651;

    public static final int mtrl_switch_thumb_checked_pressed = 2_131_231_652;

    public static final int mtrl_switch_thumb_checked_unchecked = 2_131_231_653;

    public static final int mtrl_switch_thumb_pressed = 2_131_231_654;

    public static final int mtrl_switch_thumb_pressed_checked = 2_131_231_655;

    public static final int mtrl_switch_thumb_pressed_unchecked = 2_131_231_656;

    public static final int mtrl_switch_thumb_unchecked = 2_131_231_657;

    public static final int mtrl_switch_thumb_unchecked_checked = 2_131_231_658;

    public static final int mtrl_switch_thumb_unchecked_pressed = 2_131_231_659;

    public static final int mtrl_switch_track = 2_131_231_660;

    public static final int mtrl_switch_track_decoration = 2_131_231_661;

    public static final int mtrl_tabs_default_indicator = 2_131_231_662;

    public static final int navigation_empty_icon = 2_131_231_663;

    public static final int no_image = 2_131_231_664;

    /**
     * The notification_ run covers twelve entries, 2_131_231_665 to 676.
     * notify_panel_notification_icon_bg directly after it, at 677, has a different prefix even
     * though its name contains the word notification, so a prefix-based grouping would leave it
     * out.
     */
    public static final int notification_action_background = 2_131_231_665;

    public static final int notification_bg = 2_131_231_666;

    public static final int notification_bg_low = 2_131_231_667;

    public static final int notification_bg_low_normal = 2_131_231_668;

    public static final int notification_bg_low_pressed = 2_131_231_669;

    public static final int notification_bg_normal = 2_131_231_670;

    public static final int notification_bg_normal_pressed = 2_131_231_671;

    public static final int notification_icon_background = 2_131_231_672;

    public static final int notification_oversize_large_icon_bg = 2_131_231_673;

    public static final int notification_template_icon_bg = 2_131_231_674;

    public static final int notification_template_icon_low_bg = 2_131_231_675;

    public static final int notification_tile_bg = 2_131_231_676;

    public static final int notify_panel_notification_icon_bg = 2_131_231_677;

    public static final int offline_dialog_background = 2_131_231_678;

    public static final int offline_dialog_default_icon_42dp = 2_131_231_679;

    public static final int overlay_left_arrow = 2_131_231_680;

    public static final int placeholder_image = 2_131_231_681;

    /**
     * The player_ run covers eleven entries, 2_131_231_682 to 692. It is separate from the
     * ic_player_tv_ entries at 450 to 464. The two radiobutton states, checked 691 and unchecked
     * 692, follow the option item entries.
     */
    public static final int player_controller_bottom_gradient = 2_131_231_682;

    public static final int player_controller_top_gradient = 2_131_231_683;

    public static final int player_live_indicator = 2_131_231_684;

    public static final int player_on_focused_selector = 2_131_231_685;

    public static final int player_on_focused_shape = 2_131_231_686;

    public static final int player_on_focused_text_selector = 2_131_231_687;

    public static final int player_option_item_bg = 2_131_231_688;

    public static final int player_option_item_button = 2_131_231_689;

    public static final int player_option_item_text = 2_131_231_690;

    public static final int player_option_radiobutton_checked = 2_131_231_691;

    public static final int player_option_radiobutton_unchecked = 2_131_231_692;

    public static final int postplay_gradient = 2_131_231_693;

    public static final int preference_list_divider_material = 2_131_231_694;

    public static final int previewseekbar_morph = 2_131_231_695;

    public static final int profile_border = 2_131_231_696;

    public static final int scrubber = 2_131_231_697;

    public static final int selection_band_overlay = 2_131_231_698;

    public static final int show_gradient = 2_131_231_699;

    public static final int side_navigation_collapsed_gradient = 2_131_231_700;

    public static final int side_navigation_expanded_gradient = 2_131_231_701;

    public static final int side_navigation_overlay_gradient = 2_131_231_702;

    /**
     * The ssai_ entries are a default, focused, selector trio at 2_131_231_703 to 705, and their
     * order matches the ic_player_tv_ groups. Nothing in this class ties the three together beyond
     * their names and adjacent values.
     */
    public static final int ssai_skip_button_background_default = 2_131_231_703;

    public static final int ssai_skip_button_background_focused = 2_131_231_704;

    public static final int ssai_skip_button_background_selector = 2_131_231_705;

    public static final int sub_menu_gradient = 2_131_231_706;

    public static final int test_level_drawable = 2_131_231_707;

    public static final int tooltip_frame_dark = 2_131_231_708;

    public static final int tooltip_frame_light = 2_131_231_709;

    public static final int transparency = 2_131_231_710;

    public static final int transparency_tileable = 2_131_231_711;

    /**
     * The tv_ run covers ten entries, 2_131_231_712 to 721, including four entries ending _new,
     * _new_live, _new_selected and _selector that are not contiguous as a set. tv_progress_glow at
     * 716 falls between them alphabetically.
     */
    public static final int tv_alt_splash_fallback = 2_131_231_712;

    public static final int tv_ondemand_progress_new = 2_131_231_713;

    public static final int tv_ondemand_progress_new_live = 2_131_231_714;

    public static final int tv_ondemand_progress_new_selected = 2_131_231_715;

    public static final int tv_progress_glow = 2_131_231_716;

    public static final int tv_progress_new_blue = 2_131_231_717;

    public static final int tv_progress_new_selector = 2_131_231_718;

    public static final int tv_progress_new_white = 2_131_231_719;

    public static final int tv_progress_track = 2_131_231_720;

    public static final int tv_progress_track_new = 2_131_231_721;

    public static final int tvnz_1_white = 2_131_231_722;

    public static final int tvnz_2_white = 2_131_231_723;

    /**
     * The last and largest value in the class, 2_131_231_724. It is exactly 927 above the first
     * field's 2_131_230_797, which matches 928 fields rising by one each. Any new entry given the
     * next number would be 2_131_231_725, still well within int range.
     */
    public static final int tvnz_scrubber_red = 2_131_231_724;

    /**
     * The private constructor blocks instantiation from outside the class, and no code inside
     * creates an instance. Since every field is static and final, an instance would hold no state
     * of its own, and all access goes through the class name.
     */
    private R$drawable() {}
}
