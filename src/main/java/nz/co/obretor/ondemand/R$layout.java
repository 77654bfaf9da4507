/*
 * Holds one int constant per layout resource, and has no logic and no state beyond these
 * constants. Each ID packs three fields. The top byte 0x7f marks the app package. The next byte,
 * 0x0e, is shared by every entry here and marks the layout type. The low 16 bits are the entry
 * index. The entries run as 378 consecutive IDs from 0x7f0e0000 to 0x7f0e0179, and they rise in
 * the same order as the sorted field names. These are the values that platform calls such as
 * LayoutInflater.inflate and Activity.setContentView accept to find a layout in the packaged
 * resource table.
 */
package nz.co.obretor.ondemand;

/**
 * The class is final and its only constructor is private, so it works purely as a namespace for
 * the static IDs below.
 */
public final class R$layout {
  /**
   * This is the first entry, at index 0x0000. In decimal it is 2131623936 (127 × 16777216 + 14 ×
   * 65536). Because the top byte 0x7f is below 0x80, the int stays positive. No ID here is 0,
   * which the platform reserves to mean no resource.
   */
  public static final int abc_action_bar_title_item = 0x7f0e0000;

  /**
   * Each field is static final with a constant initializer, so Java copies the number into any
   * class that reads it at compile time. A changed value reaches those classes only after they are
   * recompiled. It must also match the packaged resource table, or a lookup resolves to another
   * layout or throws Resources.NotFoundException.
   */
  public static final int abc_action_bar_up_container = 0x7f0e0001;

  public static final int abc_action_menu_item_layout = 0x7f0e0002;

  public static final int abc_action_menu_layout = 0x7f0e0003;

  public static final int abc_action_mode_bar = 0x7f0e0004;

  public static final int abc_action_mode_close_item_material = 0x7f0e0005;

  public static final int abc_activity_chooser_view = 0x7f0e0006;

  public static final int abc_activity_chooser_view_list_item = 0x7f0e0007;

  public static final int abc_alert_dialog_button_bar_material = 0x7f0e0008;

  public static final int abc_alert_dialog_material = 0x7f0e0009;

  public static final int abc_alert_dialog_title_material = 0x7f0e000a;

  public static final int abc_cascading_menu_item_layout = 0x7f0e000b;

  public static final int abc_dialog_title_material = 0x7f0e000c;

  /**
   * The entry index is 0x000d = 13. Because the IDs here have no gaps, the index equals the number
   * of names that sort before this one.
   */
  public static final int abc_expanded_menu_layout = 0x7f0e000d;

  public static final int abc_list_menu_item_checkbox = 0x7f0e000e;

  public static final int abc_list_menu_item_icon = 0x7f0e000f;

  public static final int abc_list_menu_item_layout = 0x7f0e0010;

  public static final int abc_list_menu_item_radio = 0x7f0e0011;

  public static final int abc_popup_menu_header_item_layout = 0x7f0e0012;

  public static final int abc_popup_menu_item_layout = 0x7f0e0013;

  public static final int abc_screen_content_include = 0x7f0e0014;

  public static final int abc_screen_simple = 0x7f0e0015;

  public static final int abc_screen_simple_overlay_action_mode = 0x7f0e0016;

  public static final int abc_screen_toolbar = 0x7f0e0017;

  public static final int abc_search_dropdown_item_icons_2line = 0x7f0e0018;

  public static final int abc_search_view = 0x7f0e0019;

  public static final int abc_select_dialog_material = 0x7f0e001a;

  /**
   * This is the last abc_ entry, at index 0x001b = 27, so that prefix spans 28 IDs from 0x0000.
   * The next sorted name, activity_app_lock_tv, takes 0x001c.
   */
  public static final int abc_tooltip = 0x7f0e001b;

  /**
   * The activity_ entries span 0x001c to 0x0020, five IDs. Whether a name has the _tv suffix makes
   * no difference to its number, which follows only its place in the sorted list.
   */
  public static final int activity_app_lock_tv = 0x7f0e001c;

  public static final int activity_decommission_tv = 0x7f0e001d;

  public static final int activity_invalid_location_tv = 0x7f0e001e;

  /**
   * Worked index: 0x001f = 31, so this is the 32nd layout in the list. Its full value is
   * 2131623936 + 31 = 2131623967.
   */
  public static final int activity_main = 0x7f0e001f;

  public static final int activity_splash = 0x7f0e0020;

  public static final int admob_empty_layout = 0x7f0e0021;

  /**
   * The brightcove_ block spans 0x0022 to 0x0031, 16 IDs with no gaps. Within one block, the
   * difference between two IDs is the number of steps between their names. For example, 0x0031 −
   * 0x0022 = 15 steps from this entry to brightcove_vr_button.
   */
  public static final int brightcove_ad_player = 0x7f0e0022;

  public static final int brightcove_ad_player_controls = 0x7f0e0023;

  public static final int brightcove_audio_tracks_button = 0x7f0e0024;

  public static final int brightcove_bumper_player = 0x7f0e0025;

  public static final int brightcove_captions_button = 0x7f0e0026;

  public static final int brightcove_close_button = 0x7f0e0027;

  public static final int brightcove_current_time_button = 0x7f0e0028;

  public static final int brightcove_end_time_button = 0x7f0e0029;

  public static final int brightcove_full_screen_button = 0x7f0e002a;

  public static final int brightcove_live_button = 0x7f0e002b;

  public static final int brightcove_picture_in_picture_button = 0x7f0e002c;

  public static final int brightcove_play_button = 0x7f0e002d;

  public static final int brightcove_rewind_button = 0x7f0e002e;

  public static final int brightcove_seek_bar = 0x7f0e002f;

  public static final int brightcove_time_separator_button = 0x7f0e0030;

  public static final int brightcove_vr_button = 0x7f0e0031;

  public static final int browser_actions_context_menu_page = 0x7f0e0032;

  public static final int browser_actions_context_menu_row = 0x7f0e0033;

  public static final int caption_prefs_activity = 0x7f0e0034;

  public static final int captioning_preview = 0x7f0e0035;

  /**
   * The chucker_ layout block spans 0x0036 to 0x0041, 12 IDs. The menu class uses the same prefix,
   * but its type byte is 0x10 rather than 0x0e, so a layout ID and a menu ID can never be equal
   * even when their names are alike.
   */
  public static final int chucker_activity_main = 0x7f0e0036;

  public static final int chucker_activity_throwable = 0x7f0e0037;

  public static final int chucker_activity_transaction = 0x7f0e0038;

  public static final int chucker_fragment_throwable_list = 0x7f0e0039;

  public static final int chucker_fragment_transaction_list = 0x7f0e003a;

  public static final int chucker_fragment_transaction_overview = 0x7f0e003b;

  public static final int chucker_fragment_transaction_payload = 0x7f0e003c;

  public static final int chucker_list_item_throwable = 0x7f0e003d;

  public static final int chucker_list_item_transaction = 0x7f0e003e;

  public static final int chucker_transaction_item_body_line = 0x7f0e003f;

  public static final int chucker_transaction_item_headers = 0x7f0e0040;

  public static final int chucker_transaction_item_image = 0x7f0e0041;

  public static final int close_layout = 0x7f0e0042;

  public static final int color_picker_item = 0x7f0e0043;

  /**
   * The controller_ block is the largest single prefix group here. It runs from 0x0044 to 0x0068,
   * which is 37 IDs, because 0x68 − 0x44 = 36 steps plus the first.
   */
  public static final int controller_add_profile = 0x7f0e0044;

  public static final int controller_add_profile_success = 0x7f0e0045;

  public static final int controller_base_edit_profile_field = 0x7f0e0046;

  public static final int controller_categories = 0x7f0e0047;

  public static final int controller_choose_content_restriction = 0x7f0e0048;

  public static final int controller_choose_gender = 0x7f0e0049;

  public static final int controller_choose_pgr_allowance = 0x7f0e004a;

  public static final int controller_choose_profile_icon = 0x7f0e004b;

  public static final int controller_dialog_alert = 0x7f0e004c;

  public static final int controller_edit_profile = 0x7f0e004d;

  public static final int controller_edit_profile_landing = 0x7f0e004e;

  public static final int controller_enter_name = 0x7f0e004f;

  public static final int controller_enter_yob = 0x7f0e0050;

  public static final int controller_favourites = 0x7f0e0051;

  /**
   * controller_home (0x0052) and controller_home_new (0x0053) are two separate layouts with
   * adjacent IDs. Which one is inflated depends only on the constant a caller passes. The same
   * holds for the settings and live_channel pairs in this block.
   */
  public static final int controller_home = 0x7f0e0052;

  public static final int controller_home_new = 0x7f0e0053;

  public static final int controller_hub = 0x7f0e0054;

  public static final int controller_invalid_account = 0x7f0e0055;

  public static final int controller_invalid_profile = 0x7f0e0056;

  public static final int controller_live_channel = 0x7f0e0057;

  public static final int controller_live_channel_new = 0x7f0e0058;

  public static final int controller_live_episode_dialog = 0x7f0e0059;

  public static final int controller_login = 0x7f0e005a;

  public static final int controller_navigation = 0x7f0e005b;

  public static final int controller_news = 0x7f0e005c;

  public static final int controller_player_new = 0x7f0e005d;

  public static final int controller_post_play_belts = 0x7f0e005e;

  public static final int controller_search = 0x7f0e005f;

  public static final int controller_settings = 0x7f0e0060;

  public static final int controller_settings_new = 0x7f0e0061;

  public static final int controller_show_episodes = 0x7f0e0062;

  public static final int controller_show_new = 0x7f0e0063;

  public static final int controller_side_navigation = 0x7f0e0064;

  public static final int controller_sports = 0x7f0e0065;

  public static final int controller_survey_dialog = 0x7f0e0066;

  public static final int controller_switch_profile = 0x7f0e0067;

  public static final int controller_tv_delete_profile = 0x7f0e0068;

  public static final int custom_dialog = 0x7f0e0069;

  public static final int default_media_controller = 0x7f0e006a;

  public static final int default_ssai_ad_media_controller = 0x7f0e006b;

  /**
   * The design_ block spans 0x006c to 0x007a, 15 IDs. Names that differ only by a suffix, such as
   * design_layout_snackbar and its _include form at 0x006e and 0x006f, still get IDs of their own.
   */
  public static final int design_bottom_navigation_item = 0x7f0e006c;

  public static final int design_bottom_sheet_dialog = 0x7f0e006d;

  public static final int design_layout_snackbar = 0x7f0e006e;

  public static final int design_layout_snackbar_include = 0x7f0e006f;

  public static final int design_layout_tab_icon = 0x7f0e0070;

  public static final int design_layout_tab_text = 0x7f0e0071;

  public static final int design_menu_item_action_area = 0x7f0e0072;

  public static final int design_navigation_item = 0x7f0e0073;

  public static final int design_navigation_item_header = 0x7f0e0074;

  public static final int design_navigation_item_separator = 0x7f0e0075;

  public static final int design_navigation_item_subheader = 0x7f0e0076;

  public static final int design_navigation_menu = 0x7f0e0077;

  public static final int design_navigation_menu_item = 0x7f0e0078;

  public static final int design_text_input_end_icon = 0x7f0e0079;

  public static final int design_text_input_start_icon = 0x7f0e007a;

  public static final int dialog_single_choice = 0x7f0e007b;

  public static final int dialog_single_choice_item_new = 0x7f0e007c;

  public static final int episode_similar_show_item = 0x7f0e007d;

  /**
   * The exo_ block spans 0x007e to 0x0088, 11 IDs. The styled and unstyled variants are separate
   * resources with separate numbers.
   */
  public static final int exo_list_divider = 0x7f0e007e;

  public static final int exo_player_control_view = 0x7f0e007f;

  /**
   * At 0x0080 the entry index carries past 0x7f into a new hex digit. Only the low 16 bits change,
   * so the package and type bytes stay 0x7f and 0x0e.
   */
  public static final int exo_player_view = 0x7f0e0080;

  public static final int exo_styled_player_control_ffwd_button = 0x7f0e0081;

  public static final int exo_styled_player_control_rewind_button = 0x7f0e0082;

  public static final int exo_styled_player_control_view = 0x7f0e0083;

  public static final int exo_styled_player_view = 0x7f0e0084;

  public static final int exo_styled_settings_list = 0x7f0e0085;

  public static final int exo_styled_settings_list_item = 0x7f0e0086;

  public static final int exo_styled_sub_settings_list_item = 0x7f0e0087;

  public static final int exo_track_selection_dialog = 0x7f0e0088;

  public static final int expand_button = 0x7f0e0089;

  public static final int fragment_side_drawer = 0x7f0e008a;

  public static final int grid_picker_dialog = 0x7f0e008b;

  public static final int image_frame = 0x7f0e008c;

  public static final int ime_base_split_test_activity = 0x7f0e008d;

  public static final int ime_secondary_split_test_activity = 0x7f0e008e;

  /**
   * The lb_ block is the longest prefix run after controller_. It spans 0x008f to 0x00ca, 60
   * consecutive IDs, because 0xca − 0x8f = 59.
   */
  public static final int lb_action_1_line = 0x7f0e008f;

  public static final int lb_action_2_lines = 0x7f0e0090;

  public static final int lb_background_window = 0x7f0e0091;

  public static final int lb_browse_fragment = 0x7f0e0092;

  public static final int lb_browse_title = 0x7f0e0093;

  public static final int lb_control_bar = 0x7f0e0094;

  public static final int lb_control_button_primary = 0x7f0e0095;

  public static final int lb_control_button_secondary = 0x7f0e0096;

  public static final int lb_details_description = 0x7f0e0097;

  public static final int lb_details_fragment = 0x7f0e0098;

  public static final int lb_details_overview = 0x7f0e0099;

  public static final int lb_divider = 0x7f0e009a;

  public static final int lb_error_fragment = 0x7f0e009b;

  public static final int lb_fullwidth_details_overview = 0x7f0e009c;

  public static final int lb_fullwidth_details_overview_logo = 0x7f0e009d;

  public static final int lb_guidance = 0x7f0e009e;

  public static final int lb_guidedactions = 0x7f0e009f;

  public static final int lb_guidedactions_datepicker_item = 0x7f0e00a0;

  public static final int lb_guidedactions_item = 0x7f0e00a1;

  public static final int lb_guidedbuttonactions = 0x7f0e00a2;

  public static final int lb_guidedstep_background = 0x7f0e00a3;

  public static final int lb_guidedstep_fragment = 0x7f0e00a4;

  public static final int lb_header = 0x7f0e00a5;

  public static final int lb_headers_fragment = 0x7f0e00a6;

  /**
   * The image card entry at 0x00a7 and its four themed variants at 0x00a8 to 0x00ab are five
   * independent layouts. Nothing in these constants ties a variant to its base.
   */
  public static final int lb_image_card_view = 0x7f0e00a7;

  public static final int lb_image_card_view_themed_badge_left = 0x7f0e00a8;

  public static final int lb_image_card_view_themed_badge_right = 0x7f0e00a9;

  public static final int lb_image_card_view_themed_content = 0x7f0e00aa;

  public static final int lb_image_card_view_themed_title = 0x7f0e00ab;

  public static final int lb_list_row = 0x7f0e00ac;

  public static final int lb_list_row_hovercard = 0x7f0e00ad;

  public static final int lb_media_item_number_view_flipper = 0x7f0e00ae;

  public static final int lb_media_list_header = 0x7f0e00af;

  public static final int lb_onboarding_fragment = 0x7f0e00b0;

  public static final int lb_picker = 0x7f0e00b1;

  public static final int lb_picker_column = 0x7f0e00b2;

  public static final int lb_picker_item = 0x7f0e00b3;

  public static final int lb_picker_separator = 0x7f0e00b4;

  public static final int lb_pinpicker_item = 0x7f0e00b5;

  public static final int lb_playback_controls = 0x7f0e00b6;

  public static final int lb_playback_controls_row = 0x7f0e00b7;

  public static final int lb_playback_fragment = 0x7f0e00b8;

  public static final int lb_playback_now_playing_bars = 0x7f0e00b9;

  public static final int lb_playback_transport_controls = 0x7f0e00ba;

  public static final int lb_playback_transport_controls_row = 0x7f0e00bb;

  public static final int lb_row_container = 0x7f0e00bc;

  public static final int lb_row_header = 0x7f0e00bd;

  public static final int lb_row_media_item = 0x7f0e00be;

  public static final int lb_row_media_item_action = 0x7f0e00bf;

  public static final int lb_rows_fragment = 0x7f0e00c0;

  public static final int lb_search_bar = 0x7f0e00c1;

  public static final int lb_search_fragment = 0x7f0e00c2;

  public static final int lb_search_orb = 0x7f0e00c3;

  public static final int lb_section_header = 0x7f0e00c4;

  public static final int lb_shadow = 0x7f0e00c5;

  public static final int lb_speech_orb = 0x7f0e00c6;

  public static final int lb_title_view = 0x7f0e00c7;

  public static final int lb_vertical_grid = 0x7f0e00c8;

  public static final int lb_vertical_grid_fragment = 0x7f0e00c9;

  public static final int lb_video_surface = 0x7f0e00ca;

  public static final int listitem_choose_age = 0x7f0e00cb;

  public static final int listitem_choose_profile_icon = 0x7f0e00cc;

  /**
   * The m3_ entries take 0x00cd to 0x00d1, five IDs. The material_ entries follow at 0x00d2 to
   * 0x00df, 14 IDs. Both sets sort before media_, mr_ and mtrl_, which is why they come first.
   */
  public static final int m3_alert_dialog = 0x7f0e00cd;

  public static final int m3_alert_dialog_actions = 0x7f0e00ce;

  public static final int m3_alert_dialog_title = 0x7f0e00cf;

  public static final int m3_auto_complete_simple_item = 0x7f0e00d0;

  public static final int m3_side_sheet_dialog = 0x7f0e00d1;

  public static final int material_chip_input_combo = 0x7f0e00d2;

  public static final int material_clock_display = 0x7f0e00d3;

  public static final int material_clock_display_divider = 0x7f0e00d4;

  public static final int material_clock_period_toggle = 0x7f0e00d5;

  public static final int material_clock_period_toggle_land = 0x7f0e00d6;

  public static final int material_clockface_textview = 0x7f0e00d7;

  public static final int material_clockface_view = 0x7f0e00d8;

  public static final int material_radial_view_group = 0x7f0e00d9;

  public static final int material_textinput_timepicker = 0x7f0e00da;

  public static final int material_time_chip = 0x7f0e00db;

  public static final int material_time_input = 0x7f0e00dc;

  public static final int material_timepicker = 0x7f0e00dd;

  public static final int material_timepicker_dialog = 0x7f0e00de;

  public static final int material_timepicker_textinput_display = 0x7f0e00df;

  public static final int media_controller_with_preview = 0x7f0e00e0;

  /**
   * The mr_ block spans 0x00e1 to 0x00ef, 15 IDs.
   */
  public static final int mr_cast_dialog = 0x7f0e00e1;

  public static final int mr_cast_group_item = 0x7f0e00e2;

  public static final int mr_cast_group_volume_item = 0x7f0e00e3;

  public static final int mr_cast_header_item = 0x7f0e00e4;

  public static final int mr_cast_media_metadata = 0x7f0e00e5;

  public static final int mr_cast_route_item = 0x7f0e00e6;

  public static final int mr_chooser_dialog = 0x7f0e00e7;

  public static final int mr_chooser_list_item = 0x7f0e00e8;

  public static final int mr_controller_material_dialog_b = 0x7f0e00e9;

  public static final int mr_controller_volume_item = 0x7f0e00ea;

  public static final int mr_picker_dialog = 0x7f0e00eb;

  public static final int mr_picker_header_item = 0x7f0e00ec;

  public static final int mr_picker_route_item = 0x7f0e00ed;

  public static final int mr_playback_control = 0x7f0e00ee;

  public static final int mr_volume_control = 0x7f0e00ef;

  /**
   * The mtrl_ block spans 0x00f0 to 0x010f, 32 IDs. Its alert dialog names mirror the m3_ ones,
   * but they have different numbers.
   */
  public static final int mtrl_alert_dialog = 0x7f0e00f0;

  public static final int mtrl_alert_dialog_actions = 0x7f0e00f1;

  public static final int mtrl_alert_dialog_title = 0x7f0e00f2;

  public static final int mtrl_alert_select_dialog_item = 0x7f0e00f3;

  public static final int mtrl_alert_select_dialog_multichoice = 0x7f0e00f4;

  public static final int mtrl_alert_select_dialog_singlechoice = 0x7f0e00f5;

  public static final int mtrl_auto_complete_simple_item = 0x7f0e00f6;

  public static final int mtrl_calendar_day = 0x7f0e00f7;

  public static final int mtrl_calendar_day_of_week = 0x7f0e00f8;

  public static final int mtrl_calendar_days_of_week = 0x7f0e00f9;

  public static final int mtrl_calendar_horizontal = 0x7f0e00fa;

  public static final int mtrl_calendar_month = 0x7f0e00fb;

  public static final int mtrl_calendar_month_labeled = 0x7f0e00fc;

  public static final int mtrl_calendar_month_navigation = 0x7f0e00fd;

  public static final int mtrl_calendar_months = 0x7f0e00fe;

  public static final int mtrl_calendar_vertical = 0x7f0e00ff;

  /**
   * Here the index moves from 0x00ff (mtrl_calendar_vertical) to 0x0100. The entry field holds 16
   * bits, so it has room up to 0xffff, and this list ends far below that at 0x0179.
   */
  public static final int mtrl_calendar_year = 0x7f0e0100;

  public static final int mtrl_layout_snackbar = 0x7f0e0101;

  public static final int mtrl_layout_snackbar_include = 0x7f0e0102;

  public static final int mtrl_navigation_rail_item = 0x7f0e0103;

  public static final int mtrl_picker_actions = 0x7f0e0104;

  public static final int mtrl_picker_dialog = 0x7f0e0105;

  public static final int mtrl_picker_fullscreen = 0x7f0e0106;

  public static final int mtrl_picker_header_dialog = 0x7f0e0107;

  public static final int mtrl_picker_header_fullscreen = 0x7f0e0108;

  public static final int mtrl_picker_header_selection_text = 0x7f0e0109;

  public static final int mtrl_picker_header_title_text = 0x7f0e010a;

  public static final int mtrl_picker_header_toggle = 0x7f0e010b;

  public static final int mtrl_picker_text_input_date = 0x7f0e010c;

  public static final int mtrl_picker_text_input_date_range = 0x7f0e010d;

  public static final int mtrl_search_bar = 0x7f0e010e;

  public static final int mtrl_search_view = 0x7f0e010f;

  /**
   * The notification_ block spans 0x0110 to 0x011e, 15 IDs.
   */
  public static final int notification_action = 0x7f0e0110;

  public static final int notification_action_tombstone = 0x7f0e0111;

  public static final int notification_media_action = 0x7f0e0112;

  public static final int notification_media_cancel_action = 0x7f0e0113;

  public static final int notification_template_big_media = 0x7f0e0114;

  public static final int notification_template_big_media_custom = 0x7f0e0115;

  public static final int notification_template_big_media_narrow = 0x7f0e0116;

  public static final int notification_template_big_media_narrow_custom = 0x7f0e0117;

  public static final int notification_template_custom_big = 0x7f0e0118;

  public static final int notification_template_icon_group = 0x7f0e0119;

  public static final int notification_template_lines_media = 0x7f0e011a;

  public static final int notification_template_media = 0x7f0e011b;

  public static final int notification_template_media_custom = 0x7f0e011c;

  public static final int notification_template_part_chronometer = 0x7f0e011d;

  public static final int notification_template_part_time = 0x7f0e011e;

  public static final int offline_ads_dialog = 0x7f0e011f;

  public static final int pip_media_controller = 0x7f0e0120;

  public static final int player_option_item = 0x7f0e0121;

  /**
   * The preference_ block spans 0x0122 to 0x0132, 17 IDs. Entries with and without the _material
   * suffix are separate resources.
   */
  public static final int preference = 0x7f0e0122;

  public static final int preference_category = 0x7f0e0123;

  public static final int preference_category_material = 0x7f0e0124;

  public static final int preference_color = 0x7f0e0125;

  public static final int preference_dialog_edittext = 0x7f0e0126;

  public static final int preference_dropdown = 0x7f0e0127;

  public static final int preference_dropdown_material = 0x7f0e0128;

  public static final int preference_information = 0x7f0e0129;

  public static final int preference_information_material = 0x7f0e012a;

  public static final int preference_list_fragment = 0x7f0e012b;

  public static final int preference_material = 0x7f0e012c;

  public static final int preference_recyclerview = 0x7f0e012d;

  public static final int preference_widget_checkbox = 0x7f0e012e;

  public static final int preference_widget_seekbar = 0x7f0e012f;

  public static final int preference_widget_seekbar_material = 0x7f0e0130;

  public static final int preference_widget_switch = 0x7f0e0131;

  public static final int preference_widget_switch_compat = 0x7f0e0132;

  public static final int preset_picker_item = 0x7f0e0133;

  public static final int preview_brightcove_seek_bar = 0x7f0e0134;

  public static final int select_dialog_item_material = 0x7f0e0135;

  public static final int select_dialog_multichoice_material = 0x7f0e0136;

  public static final int select_dialog_singlechoice_material = 0x7f0e0137;

  public static final int show_season_item = 0x7f0e0138;

  /**
   * The ssai_ block spans 0x0139 to 0x0140, eight IDs.
   */
  public static final int ssai_ad_countdown_and_learn_more_overlay = 0x7f0e0139;

  public static final int ssai_ad_learn_more_view = 0x7f0e013a;

  public static final int ssai_ad_number_countdown_view = 0x7f0e013b;

  public static final int ssai_ad_overlay = 0x7f0e013c;

  public static final int ssai_ad_pod_duration_countdown_view = 0x7f0e013d;

  public static final int ssai_ad_skip_overlay = 0x7f0e013e;

  public static final int ssai_ad_skip_view = 0x7f0e013f;

  public static final int ssai_single_ad_duration_countdown_view = 0x7f0e0140;

  public static final int support_simple_spinner_dropdown_item = 0x7f0e0141;

  public static final int thumbnail_layout = 0x7f0e0142;

  public static final int thumbnail_view = 0x7f0e0143;

  public static final int tv_media_controller = 0x7f0e0144;

  public static final int tv_media_player_control_new = 0x7f0e0145;

  /**
   * tv_player_options (0x0146) and tv_player_options_item (0x0147) are distinct IDs. Passing one
   * where the other is expected inflates a different layout, and there is no compile-time error,
   * because both are plain ints.
   */
  public static final int tv_player_options = 0x7f0e0146;

  public static final int tv_player_options_item = 0x7f0e0147;

  public static final int video_surface_fragment = 0x7f0e0148;

  /**
   * The view_beltitem_ block spans 0x0149 to 0x0157, 15 IDs. The _home_new, _large and _portrait
   * forms each have their own ID.
   */
  public static final int view_beltitem_back_to_top = 0x7f0e0149;

  public static final int view_beltitem_back_to_top_sport = 0x7f0e014a;

  public static final int view_beltitem_category = 0x7f0e014b;

  public static final int view_beltitem_category_circular = 0x7f0e014c;

  public static final int view_beltitem_category_circular_new = 0x7f0e014d;

  public static final int view_beltitem_epgvideo = 0x7f0e014e;

  public static final int view_beltitem_more = 0x7f0e014f;

  public static final int view_beltitem_more_large = 0x7f0e0150;

  public static final int view_beltitem_more_portrait = 0x7f0e0151;

  public static final int view_beltitem_more_portrait_home_new = 0x7f0e0152;

  public static final int view_beltitem_portrait = 0x7f0e0153;

  public static final int view_beltitem_portrait_home_new = 0x7f0e0154;

  public static final int view_beltitem_search_sport_video = 0x7f0e0155;

  public static final int view_beltitem_show = 0x7f0e0156;

  public static final int view_beltitem_sport_video = 0x7f0e0157;

  public static final int view_categories_grid_header = 0x7f0e0158;

  public static final int view_categories_menu_item = 0x7f0e0159;

  public static final int view_categories_menu_item_new = 0x7f0e015a;

  public static final int view_channel_belt = 0x7f0e015b;

  public static final int view_channel_item = 0x7f0e015c;

  public static final int view_channel_tile = 0x7f0e015d;

  public static final int view_contact = 0x7f0e015e;

  public static final int view_edit_profile_item = 0x7f0e015f;

  public static final int view_faq_question = 0x7f0e0160;

  public static final int view_faq_title = 0x7f0e0161;

  public static final int view_home_footer = 0x7f0e0162;

  public static final int view_item_profile = 0x7f0e0163;

  public static final int view_loader = 0x7f0e0164;

  public static final int view_more_link = 0x7f0e0165;

  public static final int view_next_episode_item = 0x7f0e0166;

  public static final int view_post_play = 0x7f0e0167;

  public static final int view_programme_item = 0x7f0e0168;

  public static final int view_side_navigation_menu_item = 0x7f0e0169;

  public static final int view_side_navigation_menu_item_new = 0x7f0e016a;

  public static final int view_tab_nav_default = 0x7f0e016b;

  public static final int view_tab_nav_settings_icon = 0x7f0e016c;

  public static final int view_tab_nav_settings_with_greeting = 0x7f0e016d;

  public static final int view_tab_nav_spacing = 0x7f0e016e;

  public static final int view_tab_nav_switch_profile = 0x7f0e016f;

  /**
   * The view_tv_ block spans 0x0170 to 0x0179, ten IDs, and ends the list.
   */
  public static final int view_tv_content_grid_categories = 0x7f0e0170;

  public static final int view_tv_contentgrid = 0x7f0e0171;

  public static final int view_tv_home_hero = 0x7f0e0172;

  public static final int view_tv_home_hero_new = 0x7f0e0173;

  public static final int view_tv_module = 0x7f0e0174;

  public static final int view_tv_play_next_hero = 0x7f0e0175;

  public static final int view_tv_play_next_tile = 0x7f0e0176;

  public static final int view_tv_progress = 0x7f0e0177;

  public static final int view_tv_search_filter = 0x7f0e0178;

  /**
   * This is the last entry, at index 0x0179 = 377, so the class holds 378 IDs. Its decimal value
   * is 2131623936 + 377 = 2131624313.
   */
  public static final int view_tv_sports_hero = 0x7f0e0179;

  /**
   * The constructor is private and empty, so no instance can be made from outside the class and
   * every use goes through the static fields.
   */
  private R$layout() {}
}
