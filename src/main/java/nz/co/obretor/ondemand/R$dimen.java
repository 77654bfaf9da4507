/*
 * Holds int constants that name dimension resources: one public static final field per name, and
 * no behaviour of its own. Each field is a constant variable, so the compiler copies its value
 * into every class that reads it instead of loading it from this class at run time. Fields are
 * declared in character-code order of their names, and the values climb by one from each field to
 * the next, all sharing the high half 0x7f07. The final class and private constructor leave it
 * usable only as a static namespace.
 */
package nz.co.obretor.ondemand;

/**
 * Members are reached statically, as in R$dimen.tile_radius. Because each value is inlined where
 * it is read, changing a number here does not reach classes already compiled against the old one
 * until they are compiled again.
 */
public final class R$dimen {
  /**
   * A leading underscore (character code 0x5F) sorts after digits and capitals but before
   * lowercase letters, so this name comes ahead of every lowercase-initial name and takes the
   * lowest value, 0x7f070000. That is 2131165184 in decimal, below Integer.MAX_VALUE (2147483647),
   * so this value and every later one is a positive int.
   */
  public static final int _240sdp = 0x7f070000;

  /**
   * Worked step of the ordering: this value is 0x7f070001, exactly one above _240sdp's 0x7f070000,
   * and each following field adds one more.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f070001;

  /**
   * As constant variables with distinct values, these fields can be used together as case labels
   * in one switch statement without a duplicate-label compile error.
   */
  public static final int abc_action_bar_content_inset_with_nav = 0x7f070002;

  public static final int abc_action_bar_default_height_material = 0x7f070003;

  public static final int abc_action_bar_default_padding_end_material = 0x7f070004;

  public static final int abc_action_bar_default_padding_start_material = 0x7f070005;

  public static final int abc_action_bar_elevation_material = 0x7f070006;

  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f070007;

  public static final int abc_action_bar_overflow_padding_end_material = 0x7f070008;

  public static final int abc_action_bar_overflow_padding_start_material = 0x7f070009;

  public static final int abc_action_bar_stacked_max_height = 0x7f07000a;

  public static final int abc_action_bar_stacked_tab_max_width = 0x7f07000b;

  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f07000c;

  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f07000d;

  public static final int abc_action_button_min_height_material = 0x7f07000e;

  public static final int abc_action_button_min_width_material = 0x7f07000f;

  public static final int abc_action_button_min_width_overflow_material = 0x7f070010;

  public static final int abc_alert_dialog_button_bar_height = 0x7f070011;

  public static final int abc_alert_dialog_button_dimen = 0x7f070012;

  public static final int abc_button_inset_horizontal_material = 0x7f070013;

  public static final int abc_button_inset_vertical_material = 0x7f070014;

  public static final int abc_button_padding_horizontal_material = 0x7f070015;

  public static final int abc_button_padding_vertical_material = 0x7f070016;

  public static final int abc_cascading_menus_min_smallest_width = 0x7f070017;

  public static final int abc_config_prefDialogWidth = 0x7f070018;

  public static final int abc_control_corner_material = 0x7f070019;

  public static final int abc_control_inset_material = 0x7f07001a;

  public static final int abc_control_padding_material = 0x7f07001b;

  public static final int abc_dialog_corner_radius_material = 0x7f07001c;

  public static final int abc_dialog_fixed_height_major = 0x7f07001d;

  public static final int abc_dialog_fixed_height_minor = 0x7f07001e;

  public static final int abc_dialog_fixed_width_major = 0x7f07001f;

  public static final int abc_dialog_fixed_width_minor = 0x7f070020;

  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070021;

  public static final int abc_dialog_list_padding_top_no_title = 0x7f070022;

  public static final int abc_dialog_min_width_major = 0x7f070023;

  public static final int abc_dialog_min_width_minor = 0x7f070024;

  public static final int abc_dialog_padding_material = 0x7f070025;

  public static final int abc_dialog_padding_top_material = 0x7f070026;

  public static final int abc_dialog_title_divider_material = 0x7f070027;

  public static final int abc_disabled_alpha_material_dark = 0x7f070028;

  public static final int abc_disabled_alpha_material_light = 0x7f070029;

  public static final int abc_dropdownitem_icon_width = 0x7f07002a;

  public static final int abc_dropdownitem_text_padding_left = 0x7f07002b;

  public static final int abc_dropdownitem_text_padding_right = 0x7f07002c;

  public static final int abc_edit_text_inset_bottom_material = 0x7f07002d;

  public static final int abc_edit_text_inset_horizontal_material = 0x7f07002e;

  public static final int abc_edit_text_inset_top_material = 0x7f07002f;

  public static final int abc_floating_window_z = 0x7f070030;

  public static final int abc_list_item_height_large_material = 0x7f070031;

  public static final int abc_list_item_height_material = 0x7f070032;

  public static final int abc_list_item_height_small_material = 0x7f070033;

  public static final int abc_list_item_padding_horizontal_material = 0x7f070034;

  public static final int abc_panel_menu_list_width = 0x7f070035;

  public static final int abc_progress_bar_height_material = 0x7f070036;

  public static final int abc_search_view_preferred_height = 0x7f070037;

  public static final int abc_search_view_preferred_width = 0x7f070038;

  public static final int abc_seekbar_track_background_height_material = 0x7f070039;

  public static final int abc_seekbar_track_progress_height_material = 0x7f07003a;

  public static final int abc_select_dialog_padding_start_material = 0x7f07003b;

  public static final int abc_star_big = 0x7f07003c;

  public static final int abc_star_medium = 0x7f07003d;

  public static final int abc_star_small = 0x7f07003e;

  public static final int abc_switch_padding = 0x7f07003f;

  public static final int abc_text_size_body_1_material = 0x7f070040;

  public static final int abc_text_size_body_2_material = 0x7f070041;

  public static final int abc_text_size_button_material = 0x7f070042;

  public static final int abc_text_size_caption_material = 0x7f070043;

  public static final int abc_text_size_display_1_material = 0x7f070044;

  public static final int abc_text_size_display_2_material = 0x7f070045;

  public static final int abc_text_size_display_3_material = 0x7f070046;

  public static final int abc_text_size_display_4_material = 0x7f070047;

  public static final int abc_text_size_headline_material = 0x7f070048;

  public static final int abc_text_size_large_material = 0x7f070049;

  public static final int abc_text_size_medium_material = 0x7f07004a;

  public static final int abc_text_size_menu_header_material = 0x7f07004b;

  public static final int abc_text_size_menu_material = 0x7f07004c;

  public static final int abc_text_size_small_material = 0x7f07004d;

  public static final int abc_text_size_subhead_material = 0x7f07004e;

  public static final int abc_text_size_subtitle_material_toolbar = 0x7f07004f;

  public static final int abc_text_size_title_material = 0x7f070050;

  public static final int abc_text_size_title_material_toolbar = 0x7f070051;

  /**
   * "al" sorts after "ab" because 'l' is after 'b', so this name follows the last abc_ name and
   * takes 0x7f070052, one past 0x7f070051.
   */
  public static final int alert_button_height = 0x7f070052;

  public static final int alert_button_width = 0x7f070053;

  public static final int alert_dialog_width = 0x7f070054;

  public static final int appcompat_dialog_background_inset = 0x7f070055;

  public static final int badge_corner_radius = 0x7f070056;

  public static final int badge_radius = 0x7f070057;

  public static final int badge_radius_cc = 0x7f070058;

  public static final int belt_height = 0x7f070059;

  public static final int belt_height_l = 0x7f07005a;

  public static final int belt_item_image_height = 0x7f07005b;

  public static final int belt_item_image_size = 0x7f07005c;

  public static final int belt_tile_half_height = 0x7f07005d;

  public static final int belt_tile_height = 0x7f07005e;

  public static final int belt_tile_width = 0x7f07005f;

  public static final int belt_title_icon_size = 0x7f070060;

  public static final int bigscreen_side_padding = 0x7f070061;

  public static final int branded_category_belt_height = 0x7f070062;

  public static final int branded_category_belt_height_new = 0x7f070063;

  public static final int branded_category_belt_width = 0x7f070064;

  public static final int branded_category_belt_width_new = 0x7f070065;

  public static final int branded_category_image_border_width = 0x7f070066;

  public static final int branded_category_image_container_size = 0x7f070067;

  public static final int branded_category_image_container_size_new = 0x7f070068;

  public static final int branded_category_image_inner_new = 0x7f070069;

  public static final int branded_category_image_inner_radius_new = 0x7f07006a;

  public static final int branded_category_logo_max_height = 0x7f07006b;

  public static final int branded_category_logo_max_width = 0x7f07006c;

  public static final int branded_show_logo_max_height = 0x7f07006d;

  public static final int branded_show_logo_max_width = 0x7f07006e;

  public static final int browser_actions_context_menu_max_width = 0x7f07006f;

  public static final int browser_actions_context_menu_min_padding = 0x7f070070;

  public static final int button_round_corner = 0x7f070071;

  public static final int captioning_preview_height = 0x7f070072;

  public static final int captions_text_size = 0x7f070073;

  public static final int card_radius = 0x7f070074;

  /**
   * card_radius comes before cardview_compat_inset_shadow because at the fifth character '_'
   * (0x5F) is lower than 'v' (0x76), giving card_radius 0x7f070074 and this field 0x7f070075.
   */
  public static final int cardview_compat_inset_shadow = 0x7f070075;

  public static final int cardview_default_elevation = 0x7f070076;

  public static final int cardview_default_radius = 0x7f070077;

  public static final int cast_intro_background_diameter = 0x7f070078;

  public static final int cast_intro_background_diameter_large = 0x7f070079;

  public static final int cast_intro_default_cast_position = 0x7f07007a;

  public static final int categories_grid_top_guide = 0x7f07007b;

  public static final int categories_grid_top_portrait_guide = 0x7f07007c;

  public static final int categories_name_view_top_margin = 0x7f07007d;

  public static final int categories_show_info_guide = 0x7f07007e;

  public static final int categories_show_info_guide_margin = 0x7f07007f;

  public static final int categories_show_info_guide_margin_portrait = 0x7f070080;

  public static final int category_cover_height_bvod = 0x7f070081;

  public static final int category_cover_height_category = 0x7f070082;

  public static final int ccl_intro_overlay_focus_radius = 0x7f070083;

  public static final int channel_logo_size = 0x7f070084;

  public static final int channel_logo_size_large = 0x7f070085;

  public static final int channel_tile_border = 0x7f070086;

  public static final int channel_tile_end_margin = 0x7f070087;

  public static final int channel_tile_margin = 0x7f070088;

  /**
   * The grid names in this group sort alphabetically by their middle word (base, doub, half, item,
   * octa, quad), not by the size the words suggest.
   */
  public static final int chucker_base_grid = 0x7f070089;

  public static final int chucker_doub_grid = 0x7f07008a;

  public static final int chucker_half_grid = 0x7f07008b;

  public static final int chucker_item_size = 0x7f07008c;

  public static final int chucker_octa_grid = 0x7f07008d;

  public static final int chucker_quad_grid = 0x7f07008e;

  public static final int clock_face_margin_start = 0x7f07008f;

  public static final int compat_button_inset_horizontal_material = 0x7f070090;

  public static final int compat_button_inset_vertical_material = 0x7f070091;

  public static final int compat_button_padding_horizontal_material = 0x7f070092;

  public static final int compat_button_padding_vertical_material = 0x7f070093;

  public static final int compat_control_corner_material = 0x7f070094;

  public static final int compat_notification_large_icon_max_height = 0x7f070095;

  public static final int compat_notification_large_icon_max_width = 0x7f070096;

  public static final int controls_video_belt_related_spacing = 0x7f070097;

  public static final int controls_video_belt_transition = 0x7f070098;

  public static final int controls_video_belt_transition_hidden = 0x7f070099;

  public static final int decoration_size = 0x7f07009a;

  public static final int def_drawer_elevation = 0x7f07009b;

  public static final int design_appbar_elevation = 0x7f07009c;

  public static final int design_bottom_navigation_active_item_max_width = 0x7f07009d;

  public static final int design_bottom_navigation_active_item_min_width = 0x7f07009e;

  public static final int design_bottom_navigation_active_text_size = 0x7f07009f;

  public static final int design_bottom_navigation_elevation = 0x7f0700a0;

  public static final int design_bottom_navigation_height = 0x7f0700a1;

  public static final int design_bottom_navigation_icon_size = 0x7f0700a2;

  public static final int design_bottom_navigation_item_max_width = 0x7f0700a3;

  public static final int design_bottom_navigation_item_min_width = 0x7f0700a4;

  public static final int design_bottom_navigation_label_padding = 0x7f0700a5;

  public static final int design_bottom_navigation_margin = 0x7f0700a6;

  public static final int design_bottom_navigation_shadow_height = 0x7f0700a7;

  public static final int design_bottom_navigation_text_size = 0x7f0700a8;

  public static final int design_bottom_sheet_elevation = 0x7f0700a9;

  public static final int design_bottom_sheet_modal_elevation = 0x7f0700aa;

  public static final int design_bottom_sheet_peek_height_min = 0x7f0700ab;

  public static final int design_fab_border_width = 0x7f0700ac;

  public static final int design_fab_elevation = 0x7f0700ad;

  public static final int design_fab_image_size = 0x7f0700ae;

  public static final int design_fab_size_mini = 0x7f0700af;

  public static final int design_fab_size_normal = 0x7f0700b0;

  public static final int design_fab_translation_z_hovered_focused = 0x7f0700b1;

  public static final int design_fab_translation_z_pressed = 0x7f0700b2;

  public static final int design_navigation_elevation = 0x7f0700b3;

  public static final int design_navigation_icon_padding = 0x7f0700b4;

  public static final int design_navigation_icon_size = 0x7f0700b5;

  public static final int design_navigation_item_horizontal_padding = 0x7f0700b6;

  public static final int design_navigation_item_icon_padding = 0x7f0700b7;

  public static final int design_navigation_item_vertical_padding = 0x7f0700b8;

  public static final int design_navigation_max_width = 0x7f0700b9;

  public static final int design_navigation_padding_bottom = 0x7f0700ba;

  public static final int design_navigation_separator_vertical_padding = 0x7f0700bb;

  public static final int design_snackbar_action_inline_max_width = 0x7f0700bc;

  public static final int design_snackbar_action_text_color_alpha = 0x7f0700bd;

  public static final int design_snackbar_background_corner_radius = 0x7f0700be;

  public static final int design_snackbar_elevation = 0x7f0700bf;

  public static final int design_snackbar_extra_spacing_horizontal = 0x7f0700c0;

  public static final int design_snackbar_max_width = 0x7f0700c1;

  public static final int design_snackbar_min_width = 0x7f0700c2;

  public static final int design_snackbar_padding_horizontal = 0x7f0700c3;

  public static final int design_snackbar_padding_vertical = 0x7f0700c4;

  public static final int design_snackbar_padding_vertical_2lines = 0x7f0700c5;

  public static final int design_snackbar_text_size = 0x7f0700c6;

  public static final int design_tab_max_width = 0x7f0700c7;

  public static final int design_tab_scrollable_min_width = 0x7f0700c8;

  public static final int design_tab_text_size = 0x7f0700c9;

  public static final int design_tab_text_size_2line = 0x7f0700ca;

  public static final int design_textinput_caption_translate_y = 0x7f0700cb;

  public static final int disabled_alpha_material_dark = 0x7f0700cc;

  public static final int disabled_alpha_material_light = 0x7f0700cd;

  public static final int distributor_image_size = 0x7f0700ce;

  public static final int distributor_image_width = 0x7f0700cf;

  public static final int divider_show_tile = 0x7f0700d0;

  public static final int divider_size = 0x7f0700d1;

  public static final int divider_size_thick = 0x7f0700d2;

  public static final int drawer_width = 0x7f0700d3;

  public static final int edge_inset = 0x7f0700d4;

  public static final int epg_belt_height = 0x7f0700d5;

  /**
   * Names with the exo_ prefix take the block 0x7f0700d6 to 0x7f0700f8. They are contiguous only
   * because no other name sorts between them.
   */
  public static final int exo_error_message_height = 0x7f0700d6;

  public static final int exo_error_message_margin_bottom = 0x7f0700d7;

  public static final int exo_error_message_text_padding_horizontal = 0x7f0700d8;

  public static final int exo_error_message_text_padding_vertical = 0x7f0700d9;

  public static final int exo_error_message_text_size = 0x7f0700da;

  public static final int exo_icon_horizontal_margin = 0x7f0700db;

  public static final int exo_icon_padding = 0x7f0700dc;

  public static final int exo_icon_padding_bottom = 0x7f0700dd;

  public static final int exo_icon_size = 0x7f0700de;

  public static final int exo_icon_text_size = 0x7f0700df;

  public static final int exo_media_button_height = 0x7f0700e0;

  public static final int exo_media_button_width = 0x7f0700e1;

  public static final int exo_setting_width = 0x7f0700e2;

  public static final int exo_settings_height = 0x7f0700e3;

  public static final int exo_settings_icon_size = 0x7f0700e4;

  public static final int exo_settings_main_text_size = 0x7f0700e5;

  public static final int exo_settings_offset = 0x7f0700e6;

  public static final int exo_settings_sub_text_size = 0x7f0700e7;

  public static final int exo_settings_text_height = 0x7f0700e8;

  public static final int exo_small_icon_height = 0x7f0700e9;

  public static final int exo_small_icon_horizontal_margin = 0x7f0700ea;

  public static final int exo_small_icon_padding_horizontal = 0x7f0700eb;

  public static final int exo_small_icon_padding_vertical = 0x7f0700ec;

  public static final int exo_small_icon_width = 0x7f0700ed;

  public static final int exo_styled_bottom_bar_height = 0x7f0700ee;

  public static final int exo_styled_bottom_bar_margin_top = 0x7f0700ef;

  public static final int exo_styled_bottom_bar_time_padding = 0x7f0700f0;

  public static final int exo_styled_controls_padding = 0x7f0700f1;

  public static final int exo_styled_minimal_controls_margin_bottom = 0x7f0700f2;

  public static final int exo_styled_progress_bar_height = 0x7f0700f3;

  public static final int exo_styled_progress_dragged_thumb_size = 0x7f0700f4;

  public static final int exo_styled_progress_enabled_thumb_size = 0x7f0700f5;

  public static final int exo_styled_progress_layout_height = 0x7f0700f6;

  public static final int exo_styled_progress_margin_bottom = 0x7f0700f7;

  public static final int exo_styled_progress_touch_target_height = 0x7f0700f8;

  public static final int fastscroll_default_thickness = 0x7f0700f9;

  public static final int fastscroll_margin = 0x7f0700fa;

  public static final int fastscroll_minimum_range = 0x7f0700fb;

  public static final int field_radius = 0x7f0700fc;

  public static final int first_item_belt_height = 0x7f0700fd;

  public static final int full_screen_banner_height = 0x7f0700fe;

  public static final int full_screen_banner_width = 0x7f0700ff;

  /**
   * Shows the carry out of the low byte: full_screen_banner_width is 0x7f0700ff, and adding one
   * gives 0x7f070100 here, not a value outside the 0x7f07 range.
   */
  public static final int height_tabs = 0x7f070100;

  public static final int highlight_alpha_material_colored = 0x7f070101;

  public static final int highlight_alpha_material_dark = 0x7f070102;

  public static final int highlight_alpha_material_light = 0x7f070103;

  public static final int hint_alpha_material_dark = 0x7f070104;

  public static final int hint_alpha_material_light = 0x7f070105;

  public static final int hint_pressed_alpha_material_dark = 0x7f070106;

  public static final int hint_pressed_alpha_material_light = 0x7f070107;

  public static final int home_portrait_tile_height_new = 0x7f070108;

  public static final int home_portrait_tile_width_new = 0x7f070109;

  public static final int hub_name_view_top_margin = 0x7f07010a;

  public static final int initial_translation_tabs = 0x7f07010b;

  /**
   * Two-word comparison example: "item_touch_helper_max..." sorts before
   * "item_touch_helper_swipe..." because 'm' comes before 's', so max_drag_scroll_per_frame gets
   * 0x7f07010c.
   */
  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f07010c;

  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f07010d;

  public static final int item_touch_helper_swipe_escape_velocity = 0x7f07010e;

  public static final int key_gap_horizontal = 0x7f07010f;

  public static final int key_gap_horizontal_action = 0x7f070110;

  public static final int key_gap_vertical = 0x7f070111;

  public static final int key_height = 0x7f070112;

  public static final int key_height_narrow = 0x7f070113;

  public static final int key_textSize_large = 0x7f070114;

  public static final int key_textSize_small = 0x7f070115;

  /**
   * key_width sorts before key_width_2x because a shorter name that is a prefix of a longer one
   * comes first. The digits 2, 3 and 4 (0x32 to 0x34) then come before "action" and "large".
   */
  public static final int key_width = 0x7f070116;

  public static final int key_width_2x = 0x7f070117;

  public static final int key_width_3x = 0x7f070118;

  public static final int key_width_4x = 0x7f070119;

  public static final int key_width_action = 0x7f07011a;

  public static final int key_width_large = 0x7f07011b;

  public static final int key_width_large_2x = 0x7f07011c;

  public static final int key_width_large_3x = 0x7f07011d;

  public static final int keyboard_key_radius = 0x7f07011e;

  public static final int latest_shows_tab_item_width = 0x7f07011f;

  /**
   * The lb_ names follow latest_shows_tab_item_width because 'b' sorts before 'a' fails and 'a' is
   * checked first: "la" < "lb". The lb_ block runs from 0x7f070120 to 0x7f07020d.
   */
  public static final int lb_action_1_line_height = 0x7f070120;

  public static final int lb_action_2_lines_height = 0x7f070121;

  public static final int lb_action_button_corner_radius = 0x7f070122;

  public static final int lb_action_icon_margin = 0x7f070123;

  public static final int lb_action_padding_horizontal = 0x7f070124;

  public static final int lb_action_text_size = 0x7f070125;

  public static final int lb_action_with_icon_padding_end = 0x7f070126;

  public static final int lb_action_with_icon_padding_start = 0x7f070127;

  public static final int lb_basic_card_content_text_size = 0x7f070128;

  public static final int lb_basic_card_info_badge_margin = 0x7f070129;

  public static final int lb_basic_card_info_badge_size = 0x7f07012a;

  public static final int lb_basic_card_info_height = 0x7f07012b;

  public static final int lb_basic_card_info_height_no_content = 0x7f07012c;

  public static final int lb_basic_card_info_padding_bottom = 0x7f07012d;

  public static final int lb_basic_card_info_padding_horizontal = 0x7f07012e;

  public static final int lb_basic_card_info_padding_top = 0x7f07012f;

  public static final int lb_basic_card_info_text_margin = 0x7f070130;

  public static final int lb_basic_card_main_height = 0x7f070131;

  public static final int lb_basic_card_main_width = 0x7f070132;

  public static final int lb_basic_card_title_text_size = 0x7f070133;

  public static final int lb_browse_expanded_row_no_hovercard_bottom_padding = 0x7f070134;

  public static final int lb_browse_expanded_selected_row_top_padding = 0x7f070135;

  public static final int lb_browse_header_description_text_size = 0x7f070136;

  public static final int lb_browse_header_fading_length = 0x7f070137;

  public static final int lb_browse_header_height = 0x7f070138;

  public static final int lb_browse_header_padding_end = 0x7f070139;

  public static final int lb_browse_header_select_duration = 0x7f07013a;

  public static final int lb_browse_header_select_scale = 0x7f07013b;

  public static final int lb_browse_header_text_size = 0x7f07013c;

  public static final int lb_browse_headers_vertical_spacing = 0x7f07013d;

  public static final int lb_browse_headers_width = 0x7f07013e;

  public static final int lb_browse_headers_z = 0x7f07013f;

  public static final int lb_browse_item_horizontal_spacing = 0x7f070140;

  public static final int lb_browse_item_vertical_spacing = 0x7f070141;

  public static final int lb_browse_padding_bottom = 0x7f070142;

  public static final int lb_browse_padding_end = 0x7f070143;

  public static final int lb_browse_padding_start = 0x7f070144;

  public static final int lb_browse_padding_top = 0x7f070145;

  public static final int lb_browse_row_hovercard_description_font_size = 0x7f070146;

  public static final int lb_browse_row_hovercard_max_width = 0x7f070147;

  public static final int lb_browse_row_hovercard_title_font_size = 0x7f070148;

  public static final int lb_browse_rows_fading_edge = 0x7f070149;

  public static final int lb_browse_rows_margin_start = 0x7f07014a;

  public static final int lb_browse_rows_margin_top = 0x7f07014b;

  public static final int lb_browse_section_header_text_size = 0x7f07014c;

  public static final int lb_browse_selected_row_top_padding = 0x7f07014d;

  public static final int lb_browse_title_height = 0x7f07014e;

  public static final int lb_browse_title_icon_height = 0x7f07014f;

  public static final int lb_browse_title_icon_max_width = 0x7f070150;

  public static final int lb_browse_title_text_size = 0x7f070151;

  public static final int lb_control_button_diameter = 0x7f070152;

  public static final int lb_control_button_height = 0x7f070153;

  public static final int lb_control_button_secondary_diameter = 0x7f070154;

  public static final int lb_control_button_secondary_height = 0x7f070155;

  public static final int lb_control_button_text_size = 0x7f070156;

  public static final int lb_control_icon_height = 0x7f070157;

  public static final int lb_control_icon_width = 0x7f070158;

  public static final int lb_details_cover_drawable_parallax_movement = 0x7f070159;

  public static final int lb_details_description_body_line_spacing = 0x7f07015a;

  public static final int lb_details_description_body_text_size = 0x7f07015b;

  public static final int lb_details_description_subtitle_text_size = 0x7f07015c;

  public static final int lb_details_description_title_baseline = 0x7f07015d;

  public static final int lb_details_description_title_line_spacing = 0x7f07015e;

  public static final int lb_details_description_title_padding_adjust_bottom = 0x7f07015f;

  public static final int lb_details_description_title_padding_adjust_top = 0x7f070160;

  public static final int lb_details_description_title_resized_text_size = 0x7f070161;

  public static final int lb_details_description_title_text_size = 0x7f070162;

  public static final int lb_details_description_under_subtitle_baseline_margin = 0x7f070163;

  public static final int lb_details_description_under_title_baseline_margin = 0x7f070164;

  public static final int lb_details_overview_action_items_spacing = 0x7f070165;

  public static final int lb_details_overview_action_select_duration = 0x7f070166;

  public static final int lb_details_overview_actions_fade_size = 0x7f070167;

  public static final int lb_details_overview_actions_height = 0x7f070168;

  public static final int lb_details_overview_actions_padding_end = 0x7f070169;

  public static final int lb_details_overview_actions_padding_start = 0x7f07016a;

  public static final int lb_details_overview_description_margin_bottom = 0x7f07016b;

  public static final int lb_details_overview_description_margin_end = 0x7f07016c;

  public static final int lb_details_overview_description_margin_start = 0x7f07016d;

  public static final int lb_details_overview_description_margin_top = 0x7f07016e;

  public static final int lb_details_overview_height_large = 0x7f07016f;

  public static final int lb_details_overview_height_small = 0x7f070170;

  public static final int lb_details_overview_image_margin_horizontal = 0x7f070171;

  public static final int lb_details_overview_image_margin_vertical = 0x7f070172;

  public static final int lb_details_overview_margin_bottom = 0x7f070173;

  public static final int lb_details_overview_margin_end = 0x7f070174;

  public static final int lb_details_overview_margin_start = 0x7f070175;

  public static final int lb_details_overview_z = 0x7f070176;

  public static final int lb_details_rows_align_top = 0x7f070177;

  public static final int lb_details_v2_actions_height = 0x7f070178;

  /**
   * The v2 names sort after lb_details_rows_align_top because 'v' follows 'r', so the v2 group
   * starts at 0x7f070178.
   */
  public static final int lb_details_v2_align_pos_for_actions = 0x7f070179;

  public static final int lb_details_v2_align_pos_for_description = 0x7f07017a;

  public static final int lb_details_v2_blank_height = 0x7f07017b;

  public static final int lb_details_v2_card_height = 0x7f07017c;

  public static final int lb_details_v2_description_margin_end = 0x7f07017d;

  public static final int lb_details_v2_description_margin_start = 0x7f07017e;

  public static final int lb_details_v2_description_margin_top = 0x7f07017f;

  public static final int lb_details_v2_left = 0x7f070180;

  public static final int lb_details_v2_logo_margin_start = 0x7f070181;

  public static final int lb_details_v2_logo_max_height = 0x7f070182;

  public static final int lb_details_v2_logo_max_width = 0x7f070183;

  public static final int lb_error_image_max_height = 0x7f070184;

  public static final int lb_error_message_max_width = 0x7f070185;

  public static final int lb_error_message_text_size = 0x7f070186;

  public static final int lb_error_under_image_baseline_margin = 0x7f070187;

  public static final int lb_error_under_message_baseline_margin = 0x7f070188;

  public static final int lb_guidedactions_elevation = 0x7f070189;

  public static final int lb_guidedactions_item_bottom_padding = 0x7f07018a;

  public static final int lb_guidedactions_item_checkmark_diameter = 0x7f07018b;

  public static final int lb_guidedactions_item_delimiter_padding = 0x7f07018c;

  public static final int lb_guidedactions_item_description_font_size = 0x7f07018d;

  public static final int lb_guidedactions_item_disabled_chevron_alpha = 0x7f07018e;

  public static final int lb_guidedactions_item_disabled_description_text_alpha = 0x7f07018f;

  public static final int lb_guidedactions_item_disabled_text_alpha = 0x7f070190;

  public static final int lb_guidedactions_item_enabled_chevron_alpha = 0x7f070191;

  public static final int lb_guidedactions_item_end_padding = 0x7f070192;

  public static final int lb_guidedactions_item_icon_height = 0x7f070193;

  public static final int lb_guidedactions_item_icon_width = 0x7f070194;

  public static final int lb_guidedactions_item_space_between_title_and_description = 0x7f070195;

  public static final int lb_guidedactions_item_start_padding = 0x7f070196;

  public static final int lb_guidedactions_item_text_width = 0x7f070197;

  public static final int lb_guidedactions_item_text_width_no_icon = 0x7f070198;

  public static final int lb_guidedactions_item_title_font_size = 0x7f070199;

  public static final int lb_guidedactions_item_top_padding = 0x7f07019a;

  public static final int lb_guidedactions_item_unselected_description_text_alpha = 0x7f07019b;

  public static final int lb_guidedactions_item_unselected_text_alpha = 0x7f07019c;

  public static final int lb_guidedactions_list_padding_end = 0x7f07019d;

  public static final int lb_guidedactions_list_padding_start = 0x7f07019e;

  public static final int lb_guidedactions_list_vertical_spacing = 0x7f07019f;

  public static final int lb_guidedactions_section_shadow_width = 0x7f0701a0;

  public static final int lb_guidedactions_sublist_bottom_margin = 0x7f0701a1;

  public static final int lb_guidedactions_sublist_padding_bottom = 0x7f0701a2;

  public static final int lb_guidedactions_sublist_padding_top = 0x7f0701a3;

  public static final int lb_guidedactions_vertical_padding = 0x7f0701a4;

  public static final int lb_guidedactions_width_weight = 0x7f0701a5;

  public static final int lb_guidedactions_width_weight_two_panels = 0x7f0701a6;

  public static final int lb_guidedbuttonactions_width_weight = 0x7f0701a7;

  public static final int lb_guidedstep_height_weight = 0x7f0701a8;

  public static final int lb_guidedstep_height_weight_translucent = 0x7f0701a9;

  public static final int lb_guidedstep_keyline = 0x7f0701aa;

  public static final int lb_guidedstep_slide_ime_distance = 0x7f0701ab;

  public static final int lb_list_row_height = 0x7f0701ac;

  public static final int lb_material_shadow_details_z = 0x7f0701ad;

  public static final int lb_material_shadow_focused_z = 0x7f0701ae;

  public static final int lb_material_shadow_normal_z = 0x7f0701af;

  public static final int lb_onboarding_content_margin_bottom = 0x7f0701b0;

  public static final int lb_onboarding_content_margin_top = 0x7f0701b1;

  public static final int lb_onboarding_content_width = 0x7f0701b2;

  public static final int lb_onboarding_header_height = 0x7f0701b3;

  public static final int lb_onboarding_header_margin_top = 0x7f0701b4;

  public static final int lb_onboarding_navigation_height = 0x7f0701b5;

  public static final int lb_onboarding_start_button_height = 0x7f0701b6;

  public static final int lb_onboarding_start_button_margin_bottom = 0x7f0701b7;

  public static final int lb_onboarding_start_button_translation_offset = 0x7f0701b8;

  public static final int lb_page_indicator_arrow_gap = 0x7f0701b9;

  public static final int lb_page_indicator_arrow_radius = 0x7f0701ba;

  public static final int lb_page_indicator_arrow_shadow_offset = 0x7f0701bb;

  public static final int lb_page_indicator_arrow_shadow_radius = 0x7f0701bc;

  public static final int lb_page_indicator_dot_gap = 0x7f0701bd;

  public static final int lb_page_indicator_dot_radius = 0x7f0701be;

  public static final int lb_playback_controls_card_height = 0x7f0701bf;

  public static final int lb_playback_controls_child_margin_bigger = 0x7f0701c0;

  public static final int lb_playback_controls_child_margin_biggest = 0x7f0701c1;

  public static final int lb_playback_controls_child_margin_default = 0x7f0701c2;

  public static final int lb_playback_controls_margin_bottom = 0x7f0701c3;

  public static final int lb_playback_controls_margin_end = 0x7f0701c4;

  public static final int lb_playback_controls_margin_start = 0x7f0701c5;

  public static final int lb_playback_controls_padding_bottom = 0x7f0701c6;

  public static final int lb_playback_controls_time_text_size = 0x7f0701c7;

  public static final int lb_playback_controls_z = 0x7f0701c8;

  public static final int lb_playback_current_time_margin_start = 0x7f0701c9;

  public static final int lb_playback_description_margin_end = 0x7f0701ca;

  public static final int lb_playback_description_margin_start = 0x7f0701cb;

  public static final int lb_playback_description_margin_top = 0x7f0701cc;

  public static final int lb_playback_major_fade_translate_y = 0x7f0701cd;

  public static final int lb_playback_media_item_radio_icon_size = 0x7f0701ce;

  public static final int lb_playback_media_radio_width_with_padding = 0x7f0701cf;

  public static final int lb_playback_media_row_details_selector_width = 0x7f0701d0;

  public static final int lb_playback_media_row_horizontal_padding = 0x7f0701d1;

  public static final int lb_playback_media_row_radio_selector_width = 0x7f0701d2;

  public static final int lb_playback_media_row_selector_round_rect_radius = 0x7f0701d3;

  public static final int lb_playback_media_row_separator_height = 0x7f0701d4;

  public static final int lb_playback_minor_fade_translate_y = 0x7f0701d5;

  public static final int lb_playback_now_playing_bar_height = 0x7f0701d6;

  public static final int lb_playback_now_playing_bar_left_margin = 0x7f0701d7;

  public static final int lb_playback_now_playing_bar_margin = 0x7f0701d8;

  public static final int lb_playback_now_playing_bar_top_margin = 0x7f0701d9;

  public static final int lb_playback_now_playing_bar_width = 0x7f0701da;

  public static final int lb_playback_now_playing_view_size = 0x7f0701db;

  public static final int lb_playback_other_rows_center_to_bottom = 0x7f0701dc;

  public static final int lb_playback_play_icon_size = 0x7f0701dd;

  public static final int lb_playback_time_padding_top = 0x7f0701de;

  public static final int lb_playback_total_time_margin_end = 0x7f0701df;

  public static final int lb_playback_transport_control_info_margin_bottom = 0x7f0701e0;

  public static final int lb_playback_transport_control_row_padding_bottom = 0x7f0701e1;

  public static final int lb_playback_transport_controlbar_margin_start = 0x7f0701e2;

  public static final int lb_playback_transport_hero_thumbs_height = 0x7f0701e3;

  public static final int lb_playback_transport_hero_thumbs_width = 0x7f0701e4;

  public static final int lb_playback_transport_image_height = 0x7f0701e5;

  public static final int lb_playback_transport_image_margin_end = 0x7f0701e6;

  public static final int lb_playback_transport_progressbar_active_bar_height = 0x7f0701e7;

  public static final int lb_playback_transport_progressbar_active_radius = 0x7f0701e8;

  public static final int lb_playback_transport_progressbar_bar_height = 0x7f0701e9;

  public static final int lb_playback_transport_progressbar_height = 0x7f0701ea;

  public static final int lb_playback_transport_thumbs_bottom_margin = 0x7f0701eb;

  public static final int lb_playback_transport_thumbs_height = 0x7f0701ec;

  public static final int lb_playback_transport_thumbs_margin = 0x7f0701ed;

  public static final int lb_playback_transport_thumbs_width = 0x7f0701ee;

  public static final int lb_playback_transport_time_margin = 0x7f0701ef;

  public static final int lb_playback_transport_time_margin_top = 0x7f0701f0;

  public static final int lb_rounded_rect_corner_radius = 0x7f0701f1;

  public static final int lb_search_bar_edit_text_margin_start = 0x7f0701f2;

  public static final int lb_search_bar_height = 0x7f0701f3;

  public static final int lb_search_bar_hint_margin_start = 0x7f0701f4;

  public static final int lb_search_bar_icon_height = 0x7f0701f5;

  public static final int lb_search_bar_icon_margin_start = 0x7f0701f6;

  public static final int lb_search_bar_icon_width = 0x7f0701f7;

  public static final int lb_search_bar_inner_margin_bottom = 0x7f0701f8;

  public static final int lb_search_bar_inner_margin_top = 0x7f0701f9;

  public static final int lb_search_bar_items_height = 0x7f0701fa;

  public static final int lb_search_bar_items_layout_margin_top = 0x7f0701fb;

  public static final int lb_search_bar_items_margin_start = 0x7f0701fc;

  public static final int lb_search_bar_items_width = 0x7f0701fd;

  public static final int lb_search_bar_padding_start = 0x7f0701fe;

  public static final int lb_search_bar_padding_top = 0x7f0701ff;

  public static final int lb_search_bar_speech_orb_margin_start = 0x7f070200;

  public static final int lb_search_bar_speech_orb_size = 0x7f070201;

  public static final int lb_search_bar_text_size = 0x7f070202;

  public static final int lb_search_bar_unfocused_text_size = 0x7f070203;

  public static final int lb_search_browse_row_padding_start = 0x7f070204;

  public static final int lb_search_browse_rows_align_top = 0x7f070205;

  public static final int lb_search_orb_focused_z = 0x7f070206;

  public static final int lb_search_orb_margin_bottom = 0x7f070207;

  public static final int lb_search_orb_margin_end = 0x7f070208;

  public static final int lb_search_orb_margin_start = 0x7f070209;

  public static final int lb_search_orb_margin_top = 0x7f07020a;

  public static final int lb_search_orb_size = 0x7f07020b;

  public static final int lb_search_orb_unfocused_z = 0x7f07020c;

  public static final int lb_vertical_grid_padding_bottom = 0x7f07020d;

  public static final int live_belt_grid_padding_left = 0x7f07020e;

  public static final int live_player_button_size = 0x7f07020f;

  public static final int login_spacing_keyboard = 0x7f070210;

  public static final int login_spacing_keyboard_actions = 0x7f070211;

  /**
   * m3_ names come before match_parent because '3' (0x33) sorts below 'a' (0x61). The whole m3_
   * block therefore sits between login_spacing_keyboard_actions and match_parent.
   */
  public static final int m3_alert_dialog_action_bottom_padding = 0x7f070212;

  public static final int m3_alert_dialog_action_top_padding = 0x7f070213;

  public static final int m3_alert_dialog_corner_size = 0x7f070214;

  public static final int m3_alert_dialog_elevation = 0x7f070215;

  public static final int m3_alert_dialog_icon_margin = 0x7f070216;

  public static final int m3_alert_dialog_icon_size = 0x7f070217;

  public static final int m3_alert_dialog_title_bottom_margin = 0x7f070218;

  public static final int m3_appbar_expanded_title_margin_bottom = 0x7f070219;

  public static final int m3_appbar_expanded_title_margin_horizontal = 0x7f07021a;

  public static final int m3_appbar_scrim_height_trigger = 0x7f07021b;

  public static final int m3_appbar_scrim_height_trigger_large = 0x7f07021c;

  public static final int m3_appbar_scrim_height_trigger_medium = 0x7f07021d;

  public static final int m3_appbar_size_compact = 0x7f07021e;

  public static final int m3_appbar_size_large = 0x7f07021f;

  public static final int m3_appbar_size_medium = 0x7f070220;

  public static final int m3_back_progress_bottom_container_max_scale_x_distance = 0x7f070221;

  public static final int m3_back_progress_bottom_container_max_scale_y_distance = 0x7f070222;

  public static final int m3_back_progress_main_container_max_translation_y = 0x7f070223;

  public static final int m3_back_progress_main_container_min_edge_gap = 0x7f070224;

  public static final int m3_back_progress_side_container_max_scale_x_distance_grow = 0x7f070225;

  public static final int m3_back_progress_side_container_max_scale_x_distance_shrink = 0x7f070226;

  public static final int m3_back_progress_side_container_max_scale_y_distance = 0x7f070227;

  public static final int m3_badge_horizontal_offset = 0x7f070228;

  public static final int m3_badge_offset = 0x7f070229;

  public static final int m3_badge_size = 0x7f07022a;

  public static final int m3_badge_vertical_offset = 0x7f07022b;

  public static final int m3_badge_with_text_horizontal_offset = 0x7f07022c;

  public static final int m3_badge_with_text_offset = 0x7f07022d;

  public static final int m3_badge_with_text_size = 0x7f07022e;

  public static final int m3_badge_with_text_vertical_offset = 0x7f07022f;

  public static final int m3_badge_with_text_vertical_padding = 0x7f070230;

  public static final int m3_bottom_nav_item_active_indicator_height = 0x7f070231;

  public static final int m3_bottom_nav_item_active_indicator_margin_horizontal = 0x7f070232;

  public static final int m3_bottom_nav_item_active_indicator_width = 0x7f070233;

  public static final int m3_bottom_nav_item_padding_bottom = 0x7f070234;

  public static final int m3_bottom_nav_item_padding_top = 0x7f070235;

  public static final int m3_bottom_nav_min_height = 0x7f070236;

  public static final int m3_bottom_sheet_drag_handle_bottom_padding = 0x7f070237;

  public static final int m3_bottom_sheet_elevation = 0x7f070238;

  public static final int m3_bottom_sheet_modal_elevation = 0x7f070239;

  public static final int m3_bottomappbar_fab_cradle_margin = 0x7f07023a;

  public static final int m3_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f07023b;

  public static final int m3_bottomappbar_fab_cradle_vertical_offset = 0x7f07023c;

  public static final int m3_bottomappbar_fab_end_margin = 0x7f07023d;

  public static final int m3_bottomappbar_height = 0x7f07023e;

  public static final int m3_bottomappbar_horizontal_padding = 0x7f07023f;

  public static final int m3_btn_dialog_btn_min_width = 0x7f070240;

  public static final int m3_btn_dialog_btn_spacing = 0x7f070241;

  public static final int m3_btn_disabled_elevation = 0x7f070242;

  public static final int m3_btn_disabled_translation_z = 0x7f070243;

  public static final int m3_btn_elevated_btn_elevation = 0x7f070244;

  public static final int m3_btn_elevation = 0x7f070245;

  public static final int m3_btn_icon_btn_padding_left = 0x7f070246;

  public static final int m3_btn_icon_btn_padding_right = 0x7f070247;

  public static final int m3_btn_icon_only_default_padding = 0x7f070248;

  public static final int m3_btn_icon_only_default_size = 0x7f070249;

  public static final int m3_btn_icon_only_icon_padding = 0x7f07024a;

  public static final int m3_btn_icon_only_min_width = 0x7f07024b;

  public static final int m3_btn_inset = 0x7f07024c;

  public static final int m3_btn_max_width = 0x7f07024d;

  public static final int m3_btn_padding_bottom = 0x7f07024e;

  public static final int m3_btn_padding_left = 0x7f07024f;

  public static final int m3_btn_padding_right = 0x7f070250;

  public static final int m3_btn_padding_top = 0x7f070251;

  public static final int m3_btn_stroke_size = 0x7f070252;

  public static final int m3_btn_text_btn_icon_padding_left = 0x7f070253;

  public static final int m3_btn_text_btn_icon_padding_right = 0x7f070254;

  public static final int m3_btn_text_btn_padding_left = 0x7f070255;

  public static final int m3_btn_text_btn_padding_right = 0x7f070256;

  public static final int m3_btn_translation_z_base = 0x7f070257;

  public static final int m3_btn_translation_z_hovered = 0x7f070258;

  public static final int m3_card_disabled_z = 0x7f070259;

  public static final int m3_card_dragged_z = 0x7f07025a;

  public static final int m3_card_elevated_disabled_z = 0x7f07025b;

  public static final int m3_card_elevated_dragged_z = 0x7f07025c;

  public static final int m3_card_elevated_elevation = 0x7f07025d;

  public static final int m3_card_elevated_hovered_z = 0x7f07025e;

  public static final int m3_card_elevation = 0x7f07025f;

  public static final int m3_card_hovered_z = 0x7f070260;

  public static final int m3_card_stroke_width = 0x7f070261;

  public static final int m3_carousel_debug_keyline_width = 0x7f070262;

  public static final int m3_carousel_extra_small_item_size = 0x7f070263;

  public static final int m3_carousel_gone_size = 0x7f070264;

  public static final int m3_carousel_small_item_default_corner_size = 0x7f070265;

  public static final int m3_carousel_small_item_size_max = 0x7f070266;

  public static final int m3_carousel_small_item_size_min = 0x7f070267;

  public static final int m3_chip_checked_hovered_translation_z = 0x7f070268;

  public static final int m3_chip_corner_size = 0x7f070269;

  public static final int m3_chip_disabled_translation_z = 0x7f07026a;

  public static final int m3_chip_dragged_translation_z = 0x7f07026b;

  public static final int m3_chip_elevated_elevation = 0x7f07026c;

  public static final int m3_chip_hovered_translation_z = 0x7f07026d;

  public static final int m3_chip_icon_size = 0x7f07026e;

  public static final int m3_comp_assist_chip_container_height = 0x7f07026f;

  public static final int m3_comp_assist_chip_elevated_container_elevation = 0x7f070270;

  public static final int m3_comp_assist_chip_flat_container_elevation = 0x7f070271;

  public static final int m3_comp_assist_chip_flat_outline_width = 0x7f070272;

  public static final int m3_comp_assist_chip_with_icon_icon_size = 0x7f070273;

  public static final int m3_comp_badge_large_size = 0x7f070274;

  public static final int m3_comp_badge_size = 0x7f070275;

  public static final int m3_comp_bottom_app_bar_container_elevation = 0x7f070276;

  public static final int m3_comp_bottom_app_bar_container_height = 0x7f070277;

  public static final int m3_comp_checkbox_selected_disabled_container_opacity = 0x7f070278;

  public static final int m3_comp_date_picker_modal_date_today_container_outline_width = 0x7f070279;

  public static final int m3_comp_date_picker_modal_header_container_height = 0x7f07027a;

  public static final int m3_comp_date_picker_modal_range_selection_header_container_height = 0x7f07027b;

  public static final int m3_comp_divider_thickness = 0x7f07027c;

  public static final int m3_comp_elevated_button_container_elevation = 0x7f07027d;

  public static final int m3_comp_elevated_button_disabled_container_elevation = 0x7f07027e;

  public static final int m3_comp_elevated_card_container_elevation = 0x7f07027f;

  public static final int m3_comp_elevated_card_icon_size = 0x7f070280;

  public static final int m3_comp_extended_fab_primary_container_elevation = 0x7f070281;

  public static final int m3_comp_extended_fab_primary_container_height = 0x7f070282;

  public static final int m3_comp_extended_fab_primary_focus_container_elevation = 0x7f070283;

  public static final int m3_comp_extended_fab_primary_focus_state_layer_opacity = 0x7f070284;

  public static final int m3_comp_extended_fab_primary_hover_container_elevation = 0x7f070285;

  public static final int m3_comp_extended_fab_primary_hover_state_layer_opacity = 0x7f070286;

  public static final int m3_comp_extended_fab_primary_icon_size = 0x7f070287;

  public static final int m3_comp_extended_fab_primary_pressed_container_elevation = 0x7f070288;

  public static final int m3_comp_extended_fab_primary_pressed_state_layer_opacity = 0x7f070289;

  public static final int m3_comp_fab_primary_container_elevation = 0x7f07028a;

  public static final int m3_comp_fab_primary_container_height = 0x7f07028b;

  public static final int m3_comp_fab_primary_focus_state_layer_opacity = 0x7f07028c;

  public static final int m3_comp_fab_primary_hover_container_elevation = 0x7f07028d;

  public static final int m3_comp_fab_primary_hover_state_layer_opacity = 0x7f07028e;

  public static final int m3_comp_fab_primary_icon_size = 0x7f07028f;

  public static final int m3_comp_fab_primary_large_container_height = 0x7f070290;

  public static final int m3_comp_fab_primary_large_icon_size = 0x7f070291;

  public static final int m3_comp_fab_primary_pressed_container_elevation = 0x7f070292;

  public static final int m3_comp_fab_primary_pressed_state_layer_opacity = 0x7f070293;

  public static final int m3_comp_fab_primary_small_container_height = 0x7f070294;

  public static final int m3_comp_fab_primary_small_icon_size = 0x7f070295;

  public static final int m3_comp_filled_autocomplete_menu_container_elevation = 0x7f070296;

  public static final int m3_comp_filled_button_container_elevation = 0x7f070297;

  public static final int m3_comp_filled_button_with_icon_icon_size = 0x7f070298;

  public static final int m3_comp_filled_card_container_elevation = 0x7f070299;

  public static final int m3_comp_filled_card_dragged_state_layer_opacity = 0x7f07029a;

  public static final int m3_comp_filled_card_focus_state_layer_opacity = 0x7f07029b;

  public static final int m3_comp_filled_card_hover_state_layer_opacity = 0x7f07029c;

  public static final int m3_comp_filled_card_icon_size = 0x7f07029d;

  public static final int m3_comp_filled_card_pressed_state_layer_opacity = 0x7f07029e;

  public static final int m3_comp_filled_text_field_disabled_active_indicator_opacity = 0x7f07029f;

  public static final int m3_comp_filter_chip_container_height = 0x7f0702a0;

  public static final int m3_comp_filter_chip_elevated_container_elevation = 0x7f0702a1;

  public static final int m3_comp_filter_chip_flat_container_elevation = 0x7f0702a2;

  public static final int m3_comp_filter_chip_flat_unselected_outline_width = 0x7f0702a3;

  public static final int m3_comp_filter_chip_with_icon_icon_size = 0x7f0702a4;

  public static final int m3_comp_input_chip_container_elevation = 0x7f0702a5;

  public static final int m3_comp_input_chip_container_height = 0x7f0702a6;

  public static final int m3_comp_input_chip_unselected_outline_width = 0x7f0702a7;

  public static final int m3_comp_input_chip_with_avatar_avatar_size = 0x7f0702a8;

  public static final int m3_comp_input_chip_with_leading_icon_leading_icon_size = 0x7f0702a9;

  public static final int m3_comp_menu_container_elevation = 0x7f0702aa;

  public static final int m3_comp_navigation_bar_active_indicator_height = 0x7f0702ab;

  public static final int m3_comp_navigation_bar_active_indicator_width = 0x7f0702ac;

  public static final int m3_comp_navigation_bar_container_elevation = 0x7f0702ad;

  public static final int m3_comp_navigation_bar_container_height = 0x7f0702ae;

  public static final int m3_comp_navigation_bar_focus_state_layer_opacity = 0x7f0702af;

  public static final int m3_comp_navigation_bar_hover_state_layer_opacity = 0x7f0702b0;

  public static final int m3_comp_navigation_bar_icon_size = 0x7f0702b1;

  public static final int m3_comp_navigation_bar_pressed_state_layer_opacity = 0x7f0702b2;

  public static final int m3_comp_navigation_drawer_container_width = 0x7f0702b3;

  public static final int m3_comp_navigation_drawer_focus_state_layer_opacity = 0x7f0702b4;

  public static final int m3_comp_navigation_drawer_hover_state_layer_opacity = 0x7f0702b5;

  public static final int m3_comp_navigation_drawer_icon_size = 0x7f0702b6;

  public static final int m3_comp_navigation_drawer_modal_container_elevation = 0x7f0702b7;

  public static final int m3_comp_navigation_drawer_pressed_state_layer_opacity = 0x7f0702b8;

  public static final int m3_comp_navigation_drawer_standard_container_elevation = 0x7f0702b9;

  public static final int m3_comp_navigation_rail_active_indicator_height = 0x7f0702ba;

  public static final int m3_comp_navigation_rail_active_indicator_width = 0x7f0702bb;

  public static final int m3_comp_navigation_rail_container_elevation = 0x7f0702bc;

  public static final int m3_comp_navigation_rail_container_width = 0x7f0702bd;

  public static final int m3_comp_navigation_rail_focus_state_layer_opacity = 0x7f0702be;

  public static final int m3_comp_navigation_rail_hover_state_layer_opacity = 0x7f0702bf;

  public static final int m3_comp_navigation_rail_icon_size = 0x7f0702c0;

  public static final int m3_comp_navigation_rail_pressed_state_layer_opacity = 0x7f0702c1;

  public static final int m3_comp_outlined_autocomplete_menu_container_elevation = 0x7f0702c2;

  public static final int m3_comp_outlined_button_disabled_outline_opacity = 0x7f0702c3;

  public static final int m3_comp_outlined_button_outline_width = 0x7f0702c4;

  public static final int m3_comp_outlined_card_container_elevation = 0x7f0702c5;

  public static final int m3_comp_outlined_card_disabled_outline_opacity = 0x7f0702c6;

  public static final int m3_comp_outlined_card_icon_size = 0x7f0702c7;

  public static final int m3_comp_outlined_card_outline_width = 0x7f0702c8;

  public static final int m3_comp_outlined_icon_button_unselected_outline_width = 0x7f0702c9;

  public static final int m3_comp_outlined_text_field_disabled_input_text_opacity = 0x7f0702ca;

  public static final int m3_comp_outlined_text_field_disabled_label_text_opacity = 0x7f0702cb;

  public static final int m3_comp_outlined_text_field_disabled_supporting_text_opacity = 0x7f0702cc;

  public static final int m3_comp_outlined_text_field_focus_outline_width = 0x7f0702cd;

  public static final int m3_comp_outlined_text_field_outline_width = 0x7f0702ce;

  public static final int m3_comp_primary_navigation_tab_active_focus_state_layer_opacity = 0x7f0702cf;

  public static final int m3_comp_primary_navigation_tab_active_hover_state_layer_opacity = 0x7f0702d0;

  public static final int m3_comp_primary_navigation_tab_active_indicator_height = 0x7f0702d1;

  public static final int m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity = 0x7f0702d2;

  public static final int m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity = 0x7f0702d3;

  public static final int m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity = 0x7f0702d4;

  public static final int m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity = 0x7f0702d5;

  public static final int m3_comp_primary_navigation_tab_with_icon_icon_size = 0x7f0702d6;

  public static final int m3_comp_progress_indicator_active_indicator_track_space = 0x7f0702d7;

  public static final int m3_comp_progress_indicator_stop_indicator_size = 0x7f0702d8;

  public static final int m3_comp_progress_indicator_track_thickness = 0x7f0702d9;

  public static final int m3_comp_radio_button_disabled_selected_icon_opacity = 0x7f0702da;

  public static final int m3_comp_radio_button_disabled_unselected_icon_opacity = 0x7f0702db;

  public static final int m3_comp_radio_button_selected_focus_state_layer_opacity = 0x7f0702dc;

  public static final int m3_comp_radio_button_selected_hover_state_layer_opacity = 0x7f0702dd;

  public static final int m3_comp_radio_button_selected_pressed_state_layer_opacity = 0x7f0702de;

  public static final int m3_comp_radio_button_unselected_focus_state_layer_opacity = 0x7f0702df;

  public static final int m3_comp_radio_button_unselected_hover_state_layer_opacity = 0x7f0702e0;

  public static final int m3_comp_radio_button_unselected_pressed_state_layer_opacity = 0x7f0702e1;

  public static final int m3_comp_scrim_container_opacity = 0x7f0702e2;

  public static final int m3_comp_search_bar_avatar_size = 0x7f0702e3;

  public static final int m3_comp_search_bar_container_elevation = 0x7f0702e4;

  public static final int m3_comp_search_bar_container_height = 0x7f0702e5;

  public static final int m3_comp_search_bar_hover_state_layer_opacity = 0x7f0702e6;

  public static final int m3_comp_search_bar_pressed_state_layer_opacity = 0x7f0702e7;

  public static final int m3_comp_search_view_container_elevation = 0x7f0702e8;

  public static final int m3_comp_search_view_docked_header_container_height = 0x7f0702e9;

  public static final int m3_comp_search_view_full_screen_header_container_height = 0x7f0702ea;

  public static final int m3_comp_secondary_navigation_tab_active_indicator_height = 0x7f0702eb;

  public static final int m3_comp_secondary_navigation_tab_focus_state_layer_opacity = 0x7f0702ec;

  public static final int m3_comp_secondary_navigation_tab_hover_state_layer_opacity = 0x7f0702ed;

  public static final int m3_comp_secondary_navigation_tab_pressed_state_layer_opacity = 0x7f0702ee;

  public static final int m3_comp_sheet_bottom_docked_drag_handle_height = 0x7f0702ef;

  public static final int m3_comp_sheet_bottom_docked_drag_handle_width = 0x7f0702f0;

  public static final int m3_comp_sheet_bottom_docked_modal_container_elevation = 0x7f0702f1;

  public static final int m3_comp_sheet_bottom_docked_standard_container_elevation = 0x7f0702f2;

  public static final int m3_comp_sheet_side_docked_container_width = 0x7f0702f3;

  public static final int m3_comp_sheet_side_docked_modal_container_elevation = 0x7f0702f4;

  public static final int m3_comp_sheet_side_docked_standard_container_elevation = 0x7f0702f5;

  public static final int m3_comp_slider_active_handle_height = 0x7f0702f6;

  public static final int m3_comp_slider_active_handle_leading_space = 0x7f0702f7;

  public static final int m3_comp_slider_active_handle_width = 0x7f0702f8;

  public static final int m3_comp_slider_disabled_active_track_opacity = 0x7f0702f9;

  public static final int m3_comp_slider_disabled_handle_opacity = 0x7f0702fa;

  public static final int m3_comp_slider_disabled_inactive_track_opacity = 0x7f0702fb;

  public static final int m3_comp_slider_inactive_track_height = 0x7f0702fc;

  public static final int m3_comp_slider_stop_indicator_size = 0x7f0702fd;

  public static final int m3_comp_snackbar_container_elevation = 0x7f0702fe;

  public static final int m3_comp_suggestion_chip_container_height = 0x7f0702ff;

  public static final int m3_comp_suggestion_chip_elevated_container_elevation = 0x7f070300;

  public static final int m3_comp_suggestion_chip_flat_container_elevation = 0x7f070301;

  public static final int m3_comp_suggestion_chip_flat_outline_width = 0x7f070302;

  public static final int m3_comp_suggestion_chip_with_leading_icon_leading_icon_size = 0x7f070303;

  public static final int m3_comp_switch_disabled_selected_handle_opacity = 0x7f070304;

  public static final int m3_comp_switch_disabled_selected_icon_opacity = 0x7f070305;

  public static final int m3_comp_switch_disabled_track_opacity = 0x7f070306;

  public static final int m3_comp_switch_disabled_unselected_handle_opacity = 0x7f070307;

  public static final int m3_comp_switch_disabled_unselected_icon_opacity = 0x7f070308;

  public static final int m3_comp_switch_selected_focus_state_layer_opacity = 0x7f070309;

  public static final int m3_comp_switch_selected_hover_state_layer_opacity = 0x7f07030a;

  public static final int m3_comp_switch_selected_pressed_state_layer_opacity = 0x7f07030b;

  public static final int m3_comp_switch_track_height = 0x7f07030c;

  public static final int m3_comp_switch_track_width = 0x7f07030d;

  public static final int m3_comp_switch_unselected_focus_state_layer_opacity = 0x7f07030e;

  public static final int m3_comp_switch_unselected_hover_state_layer_opacity = 0x7f07030f;

  public static final int m3_comp_switch_unselected_pressed_state_layer_opacity = 0x7f070310;

  public static final int m3_comp_text_button_focus_state_layer_opacity = 0x7f070311;

  public static final int m3_comp_text_button_hover_state_layer_opacity = 0x7f070312;

  public static final int m3_comp_text_button_pressed_state_layer_opacity = 0x7f070313;

  public static final int m3_comp_time_input_time_input_field_focus_outline_width = 0x7f070314;

  public static final int m3_comp_time_picker_container_elevation = 0x7f070315;

  public static final int m3_comp_time_picker_period_selector_focus_state_layer_opacity = 0x7f070316;

  public static final int m3_comp_time_picker_period_selector_hover_state_layer_opacity = 0x7f070317;

  public static final int m3_comp_time_picker_period_selector_outline_width = 0x7f070318;

  public static final int m3_comp_time_picker_period_selector_pressed_state_layer_opacity = 0x7f070319;

  public static final int m3_comp_time_picker_time_selector_focus_state_layer_opacity = 0x7f07031a;

  public static final int m3_comp_time_picker_time_selector_hover_state_layer_opacity = 0x7f07031b;

  public static final int m3_comp_time_picker_time_selector_pressed_state_layer_opacity = 0x7f07031c;

  public static final int m3_comp_top_app_bar_large_container_height = 0x7f07031d;

  public static final int m3_comp_top_app_bar_medium_container_height = 0x7f07031e;

  public static final int m3_comp_top_app_bar_small_container_elevation = 0x7f07031f;

  public static final int m3_comp_top_app_bar_small_container_height = 0x7f070320;

  public static final int m3_comp_top_app_bar_small_on_scroll_container_elevation = 0x7f070321;

  public static final int m3_datepicker_elevation = 0x7f070322;

  public static final int m3_divider_heavy_thickness = 0x7f070323;

  public static final int m3_extended_fab_bottom_padding = 0x7f070324;

  public static final int m3_extended_fab_end_padding = 0x7f070325;

  public static final int m3_extended_fab_icon_padding = 0x7f070326;

  public static final int m3_extended_fab_min_height = 0x7f070327;

  public static final int m3_extended_fab_start_padding = 0x7f070328;

  public static final int m3_extended_fab_top_padding = 0x7f070329;

  public static final int m3_fab_border_width = 0x7f07032a;

  public static final int m3_fab_corner_size = 0x7f07032b;

  public static final int m3_fab_translation_z_hovered_focused = 0x7f07032c;

  public static final int m3_fab_translation_z_pressed = 0x7f07032d;

  public static final int m3_large_fab_max_image_size = 0x7f07032e;

  public static final int m3_large_fab_size = 0x7f07032f;

  public static final int m3_large_text_vertical_offset_adjustment = 0x7f070330;

  public static final int m3_menu_elevation = 0x7f070331;

  public static final int m3_nav_badge_with_text_vertical_offset = 0x7f070332;

  public static final int m3_navigation_drawer_layout_corner_size = 0x7f070333;

  public static final int m3_navigation_item_active_indicator_label_padding = 0x7f070334;

  public static final int m3_navigation_item_horizontal_padding = 0x7f070335;

  public static final int m3_navigation_item_icon_padding = 0x7f070336;

  public static final int m3_navigation_item_shape_inset_bottom = 0x7f070337;

  public static final int m3_navigation_item_shape_inset_end = 0x7f070338;

  public static final int m3_navigation_item_shape_inset_start = 0x7f070339;

  public static final int m3_navigation_item_shape_inset_top = 0x7f07033a;

  public static final int m3_navigation_item_vertical_padding = 0x7f07033b;

  public static final int m3_navigation_menu_divider_horizontal_padding = 0x7f07033c;

  public static final int m3_navigation_menu_headline_horizontal_padding = 0x7f07033d;

  public static final int m3_navigation_rail_default_width = 0x7f07033e;

  public static final int m3_navigation_rail_elevation = 0x7f07033f;

  public static final int m3_navigation_rail_icon_size = 0x7f070340;

  public static final int m3_navigation_rail_item_active_indicator_height = 0x7f070341;

  public static final int m3_navigation_rail_item_active_indicator_margin_horizontal = 0x7f070342;

  public static final int m3_navigation_rail_item_active_indicator_width = 0x7f070343;

  public static final int m3_navigation_rail_item_min_height = 0x7f070344;

  public static final int m3_navigation_rail_item_padding_bottom = 0x7f070345;

  public static final int m3_navigation_rail_item_padding_bottom_with_large_font = 0x7f070346;

  public static final int m3_navigation_rail_item_padding_top = 0x7f070347;

  public static final int m3_navigation_rail_item_padding_top_with_large_font = 0x7f070348;

  public static final int m3_navigation_rail_label_padding_horizontal = 0x7f070349;

  public static final int m3_ripple_default_alpha = 0x7f07034a;

  public static final int m3_ripple_focused_alpha = 0x7f07034b;

  public static final int m3_ripple_hovered_alpha = 0x7f07034c;

  public static final int m3_ripple_pressed_alpha = 0x7f07034d;

  public static final int m3_ripple_selectable_pressed_alpha = 0x7f07034e;

  public static final int m3_searchbar_elevation = 0x7f07034f;

  public static final int m3_searchbar_height = 0x7f070350;

  public static final int m3_searchbar_margin_horizontal = 0x7f070351;

  public static final int m3_searchbar_margin_vertical = 0x7f070352;

  public static final int m3_searchbar_outlined_stroke_width = 0x7f070353;

  public static final int m3_searchbar_padding_start = 0x7f070354;

  public static final int m3_searchbar_text_margin_start_no_navigation_icon = 0x7f070355;

  public static final int m3_searchbar_text_size = 0x7f070356;

  public static final int m3_searchview_divider_size = 0x7f070357;

  public static final int m3_searchview_elevation = 0x7f070358;

  public static final int m3_searchview_height = 0x7f070359;

  public static final int m3_side_sheet_margin_detached = 0x7f07035a;

  public static final int m3_side_sheet_modal_elevation = 0x7f07035b;

  public static final int m3_side_sheet_standard_elevation = 0x7f07035c;

  public static final int m3_side_sheet_width = 0x7f07035d;

  public static final int m3_simple_item_color_hovered_alpha = 0x7f07035e;

  public static final int m3_simple_item_color_selected_alpha = 0x7f07035f;

  public static final int m3_slider_thumb_elevation = 0x7f070360;

  public static final int m3_small_fab_max_image_size = 0x7f070361;

  public static final int m3_small_fab_size = 0x7f070362;

  public static final int m3_snackbar_action_text_color_alpha = 0x7f070363;

  public static final int m3_snackbar_margin = 0x7f070364;

  /**
   * The six elevation levels get consecutive values 0x7f070365 through 0x7f07036a, matching their
   * digit order 0 to 5.
   */
  public static final int m3_sys_elevation_level0 = 0x7f070365;

  public static final int m3_sys_elevation_level1 = 0x7f070366;

  public static final int m3_sys_elevation_level2 = 0x7f070367;

  public static final int m3_sys_elevation_level3 = 0x7f070368;

  public static final int m3_sys_elevation_level4 = 0x7f070369;

  public static final int m3_sys_elevation_level5 = 0x7f07036a;

  /**
   * Each easing group is listed as x1, x2, y1, y2, which is plain character order. The
   * "emphasized", "legacy", "linear" and "standard" groups follow one another alphabetically.
   */
  public static final int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 0x7f07036b;

  public static final int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 0x7f07036c;

  public static final int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 0x7f07036d;

  public static final int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 0x7f07036e;

  public static final int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 0x7f07036f;

  public static final int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 0x7f070370;

  public static final int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 0x7f070371;

  public static final int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 0x7f070372;

  public static final int m3_sys_motion_easing_legacy_accelerate_control_x1 = 0x7f070373;

  public static final int m3_sys_motion_easing_legacy_accelerate_control_x2 = 0x7f070374;

  public static final int m3_sys_motion_easing_legacy_accelerate_control_y1 = 0x7f070375;

  public static final int m3_sys_motion_easing_legacy_accelerate_control_y2 = 0x7f070376;

  public static final int m3_sys_motion_easing_legacy_control_x1 = 0x7f070377;

  public static final int m3_sys_motion_easing_legacy_control_x2 = 0x7f070378;

  public static final int m3_sys_motion_easing_legacy_control_y1 = 0x7f070379;

  public static final int m3_sys_motion_easing_legacy_control_y2 = 0x7f07037a;

  public static final int m3_sys_motion_easing_legacy_decelerate_control_x1 = 0x7f07037b;

  public static final int m3_sys_motion_easing_legacy_decelerate_control_x2 = 0x7f07037c;

  public static final int m3_sys_motion_easing_legacy_decelerate_control_y1 = 0x7f07037d;

  public static final int m3_sys_motion_easing_legacy_decelerate_control_y2 = 0x7f07037e;

  public static final int m3_sys_motion_easing_linear_control_x1 = 0x7f07037f;

  public static final int m3_sys_motion_easing_linear_control_x2 = 0x7f070380;

  public static final int m3_sys_motion_easing_linear_control_y1 = 0x7f070381;

  public static final int m3_sys_motion_easing_linear_control_y2 = 0x7f070382;

  public static final int m3_sys_motion_easing_standard_accelerate_control_x1 = 0x7f070383;

  public static final int m3_sys_motion_easing_standard_accelerate_control_x2 = 0x7f070384;

  public static final int m3_sys_motion_easing_standard_accelerate_control_y1 = 0x7f070385;

  public static final int m3_sys_motion_easing_standard_accelerate_control_y2 = 0x7f070386;

  public static final int m3_sys_motion_easing_standard_control_x1 = 0x7f070387;

  public static final int m3_sys_motion_easing_standard_control_x2 = 0x7f070388;

  public static final int m3_sys_motion_easing_standard_control_y1 = 0x7f070389;

  public static final int m3_sys_motion_easing_standard_control_y2 = 0x7f07038a;

  public static final int m3_sys_motion_easing_standard_decelerate_control_x1 = 0x7f07038b;

  public static final int m3_sys_motion_easing_standard_decelerate_control_x2 = 0x7f07038c;

  public static final int m3_sys_motion_easing_standard_decelerate_control_y1 = 0x7f07038d;

  public static final int m3_sys_motion_easing_standard_decelerate_control_y2 = 0x7f07038e;

  public static final int m3_sys_state_dragged_state_layer_opacity = 0x7f07038f;

  public static final int m3_sys_state_focus_state_layer_opacity = 0x7f070390;

  public static final int m3_sys_state_hover_state_layer_opacity = 0x7f070391;

  public static final int m3_sys_state_pressed_state_layer_opacity = 0x7f070392;

  public static final int m3_timepicker_display_stroke_width = 0x7f070393;

  public static final int m3_timepicker_window_elevation = 0x7f070394;

  public static final int m3_toolbar_text_size_title = 0x7f070395;

  /**
   * This is an ordinary resource constant with value 0x7f070396. It is not
   * ViewGroup.LayoutParams.MATCH_PARENT (-1), so the two are not interchangeable where a layout
   * size is expected.
   */
  public static final int match_parent = 0x7f070396;

  public static final int material_bottom_sheet_max_width = 0x7f070397;

  public static final int material_clock_display_height = 0x7f070398;

  public static final int material_clock_display_padding = 0x7f070399;

  public static final int material_clock_display_width = 0x7f07039a;

  public static final int material_clock_face_margin_bottom = 0x7f07039b;

  public static final int material_clock_face_margin_top = 0x7f07039c;

  public static final int material_clock_hand_center_dot_radius = 0x7f07039d;

  public static final int material_clock_hand_padding = 0x7f07039e;

  public static final int material_clock_hand_stroke_width = 0x7f07039f;

  public static final int material_clock_number_text_size = 0x7f0703a0;

  public static final int material_clock_period_toggle_height = 0x7f0703a1;

  public static final int material_clock_period_toggle_horizontal_gap = 0x7f0703a2;

  public static final int material_clock_period_toggle_vertical_gap = 0x7f0703a3;

  public static final int material_clock_period_toggle_width = 0x7f0703a4;

  public static final int material_clock_size = 0x7f0703a5;

  public static final int material_cursor_inset = 0x7f0703a6;

  public static final int material_cursor_width = 0x7f0703a7;

  public static final int material_divider_thickness = 0x7f0703a8;

  public static final int material_emphasis_disabled = 0x7f0703a9;

  public static final int material_emphasis_disabled_background = 0x7f0703aa;

  public static final int material_emphasis_high_type = 0x7f0703ab;

  public static final int material_emphasis_medium = 0x7f0703ac;

  public static final int material_filled_edittext_font_1_3_padding_bottom = 0x7f0703ad;

  public static final int material_filled_edittext_font_1_3_padding_top = 0x7f0703ae;

  public static final int material_filled_edittext_font_2_0_padding_bottom = 0x7f0703af;

  public static final int material_filled_edittext_font_2_0_padding_top = 0x7f0703b0;

  public static final int material_font_1_3_box_collapsed_padding_top = 0x7f0703b1;

  public static final int material_font_2_0_box_collapsed_padding_top = 0x7f0703b2;

  public static final int material_helper_text_default_padding_top = 0x7f0703b3;

  public static final int material_helper_text_font_1_3_padding_horizontal = 0x7f0703b4;

  public static final int material_helper_text_font_1_3_padding_top = 0x7f0703b5;

  public static final int material_input_text_to_prefix_suffix_padding = 0x7f0703b6;

  public static final int material_textinput_default_width = 0x7f0703b7;

  public static final int material_textinput_max_width = 0x7f0703b8;

  public static final int material_textinput_min_width = 0x7f0703b9;

  public static final int material_time_picker_minimum_screen_height = 0x7f0703ba;

  public static final int material_time_picker_minimum_screen_width = 0x7f0703bb;

  public static final int mediarouter_chooser_list_item_padding_bottom = 0x7f0703bc;

  public static final int mediarouter_chooser_list_item_padding_end = 0x7f0703bd;

  public static final int mediarouter_chooser_list_item_padding_start = 0x7f0703be;

  public static final int mediarouter_chooser_list_item_padding_top = 0x7f0703bf;

  /**
   * Mixed-case example: "menuRowHeight" sorts after "mediarouter..." ('n' after 'd') and before
   * "minimum_menu_margin" ('e' before 'i'), which gives it 0x7f0703c0.
   */
  public static final int menuRowHeight = 0x7f0703c0;

  public static final int minimum_menu_margin = 0x7f0703c1;

  public static final int mr_cast_group_volume_seekbar_height = 0x7f0703c2;

  public static final int mr_cast_meta_art_size = 0x7f0703c3;

  public static final int mr_cast_meta_subtitle_text_size = 0x7f0703c4;

  public static final int mr_cast_route_volume_seekbar_height = 0x7f0703c5;

  public static final int mr_cast_seekbar_thumb_size = 0x7f0703c6;

  public static final int mr_controller_volume_group_list_item_height = 0x7f0703c7;

  public static final int mr_controller_volume_group_list_item_icon_size = 0x7f0703c8;

  public static final int mr_controller_volume_group_list_max_height = 0x7f0703c9;

  public static final int mr_controller_volume_group_list_padding_top = 0x7f0703ca;

  public static final int mr_controller_wifi_icon_size = 0x7f0703cb;

  public static final int mr_dialog_fixed_width_major = 0x7f0703cc;

  public static final int mr_dialog_fixed_width_minor = 0x7f0703cd;

  public static final int mr_dynamic_dialog_header_text_size = 0x7f0703ce;

  public static final int mr_dynamic_dialog_route_text_size = 0x7f0703cf;

  public static final int mr_dynamic_dialog_row_height = 0x7f0703d0;

  public static final int mr_dynamic_volume_group_list_item_height = 0x7f0703d1;

  /**
   * The mtrl_ block starts here at 0x7f0703d2 because "mt" sorts after "mr" ('t' after 'r').
   */
  public static final int mtrl_alert_dialog_background_inset_bottom = 0x7f0703d2;

  public static final int mtrl_alert_dialog_background_inset_end = 0x7f0703d3;

  public static final int mtrl_alert_dialog_background_inset_start = 0x7f0703d4;

  public static final int mtrl_alert_dialog_background_inset_top = 0x7f0703d5;

  public static final int mtrl_alert_dialog_picker_background_inset = 0x7f0703d6;

  public static final int mtrl_badge_horizontal_edge_offset = 0x7f0703d7;

  public static final int mtrl_badge_long_text_horizontal_padding = 0x7f0703d8;

  public static final int mtrl_badge_size = 0x7f0703d9;

  public static final int mtrl_badge_text_horizontal_edge_offset = 0x7f0703da;

  public static final int mtrl_badge_text_size = 0x7f0703db;

  public static final int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 0x7f0703dc;

  public static final int mtrl_badge_toolbar_action_menu_item_vertical_offset = 0x7f0703dd;

  public static final int mtrl_badge_with_text_size = 0x7f0703de;

  public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7f0703df;

  public static final int mtrl_bottomappbar_fab_bottom_margin = 0x7f0703e0;

  public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f0703e1;

  public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f0703e2;

  public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f0703e3;

  public static final int mtrl_bottomappbar_height = 0x7f0703e4;

  public static final int mtrl_btn_corner_radius = 0x7f0703e5;

  public static final int mtrl_btn_dialog_btn_min_width = 0x7f0703e6;

  public static final int mtrl_btn_disabled_elevation = 0x7f0703e7;

  public static final int mtrl_btn_disabled_z = 0x7f0703e8;

  public static final int mtrl_btn_elevation = 0x7f0703e9;

  public static final int mtrl_btn_focused_z = 0x7f0703ea;

  public static final int mtrl_btn_hovered_z = 0x7f0703eb;

  public static final int mtrl_btn_icon_btn_padding_left = 0x7f0703ec;

  public static final int mtrl_btn_icon_padding = 0x7f0703ed;

  public static final int mtrl_btn_inset = 0x7f0703ee;

  public static final int mtrl_btn_letter_spacing = 0x7f0703ef;

  public static final int mtrl_btn_max_width = 0x7f0703f0;

  public static final int mtrl_btn_padding_bottom = 0x7f0703f1;

  public static final int mtrl_btn_padding_left = 0x7f0703f2;

  public static final int mtrl_btn_padding_right = 0x7f0703f3;

  public static final int mtrl_btn_padding_top = 0x7f0703f4;

  public static final int mtrl_btn_pressed_z = 0x7f0703f5;

  public static final int mtrl_btn_snackbar_margin_horizontal = 0x7f0703f6;

  public static final int mtrl_btn_stroke_size = 0x7f0703f7;

  public static final int mtrl_btn_text_btn_icon_padding = 0x7f0703f8;

  public static final int mtrl_btn_text_btn_padding_left = 0x7f0703f9;

  public static final int mtrl_btn_text_btn_padding_right = 0x7f0703fa;

  public static final int mtrl_btn_text_size = 0x7f0703fb;

  public static final int mtrl_btn_z = 0x7f0703fc;

  public static final int mtrl_calendar_action_confirm_button_min_width = 0x7f0703fd;

  public static final int mtrl_calendar_action_height = 0x7f0703fe;

  public static final int mtrl_calendar_action_padding = 0x7f0703ff;

  public static final int mtrl_calendar_bottom_padding = 0x7f070400;

  public static final int mtrl_calendar_content_padding = 0x7f070401;

  public static final int mtrl_calendar_day_corner = 0x7f070402;

  public static final int mtrl_calendar_day_height = 0x7f070403;

  public static final int mtrl_calendar_day_horizontal_padding = 0x7f070404;

  public static final int mtrl_calendar_day_today_stroke = 0x7f070405;

  public static final int mtrl_calendar_day_vertical_padding = 0x7f070406;

  public static final int mtrl_calendar_day_width = 0x7f070407;

  public static final int mtrl_calendar_days_of_week_height = 0x7f070408;

  public static final int mtrl_calendar_dialog_background_inset = 0x7f070409;

  public static final int mtrl_calendar_header_content_padding = 0x7f07040a;

  public static final int mtrl_calendar_header_content_padding_fullscreen = 0x7f07040b;

  public static final int mtrl_calendar_header_divider_thickness = 0x7f07040c;

  public static final int mtrl_calendar_header_height = 0x7f07040d;

  public static final int mtrl_calendar_header_height_fullscreen = 0x7f07040e;

  public static final int mtrl_calendar_header_selection_line_height = 0x7f07040f;

  public static final int mtrl_calendar_header_text_padding = 0x7f070410;

  public static final int mtrl_calendar_header_toggle_margin_bottom = 0x7f070411;

  public static final int mtrl_calendar_header_toggle_margin_top = 0x7f070412;

  public static final int mtrl_calendar_landscape_header_width = 0x7f070413;

  public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 0x7f070414;

  public static final int mtrl_calendar_month_horizontal_padding = 0x7f070415;

  public static final int mtrl_calendar_month_vertical_padding = 0x7f070416;

  public static final int mtrl_calendar_navigation_bottom_padding = 0x7f070417;

  public static final int mtrl_calendar_navigation_height = 0x7f070418;

  public static final int mtrl_calendar_navigation_top_padding = 0x7f070419;

  public static final int mtrl_calendar_pre_l_text_clip_padding = 0x7f07041a;

  public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 0x7f07041b;

  public static final int mtrl_calendar_selection_text_baseline_to_bottom = 0x7f07041c;

  public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 0x7f07041d;

  public static final int mtrl_calendar_selection_text_baseline_to_top = 0x7f07041e;

  public static final int mtrl_calendar_text_input_padding_top = 0x7f07041f;

  public static final int mtrl_calendar_title_baseline_to_top = 0x7f070420;

  public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 0x7f070421;

  public static final int mtrl_calendar_year_corner = 0x7f070422;

  public static final int mtrl_calendar_year_height = 0x7f070423;

  public static final int mtrl_calendar_year_horizontal_padding = 0x7f070424;

  public static final int mtrl_calendar_year_vertical_padding = 0x7f070425;

  public static final int mtrl_calendar_year_width = 0x7f070426;

  public static final int mtrl_card_checked_icon_margin = 0x7f070427;

  public static final int mtrl_card_checked_icon_size = 0x7f070428;

  public static final int mtrl_card_corner_radius = 0x7f070429;

  public static final int mtrl_card_dragged_z = 0x7f07042a;

  public static final int mtrl_card_elevation = 0x7f07042b;

  public static final int mtrl_card_spacing = 0x7f07042c;

  public static final int mtrl_chip_pressed_translation_z = 0x7f07042d;

  public static final int mtrl_chip_text_size = 0x7f07042e;

  public static final int mtrl_exposed_dropdown_menu_popup_elevation = 0x7f07042f;

  public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 0x7f070430;

  public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 0x7f070431;

  public static final int mtrl_extended_fab_bottom_padding = 0x7f070432;

  public static final int mtrl_extended_fab_disabled_elevation = 0x7f070433;

  public static final int mtrl_extended_fab_disabled_translation_z = 0x7f070434;

  public static final int mtrl_extended_fab_elevation = 0x7f070435;

  public static final int mtrl_extended_fab_end_padding = 0x7f070436;

  public static final int mtrl_extended_fab_end_padding_icon = 0x7f070437;

  public static final int mtrl_extended_fab_icon_size = 0x7f070438;

  public static final int mtrl_extended_fab_icon_text_spacing = 0x7f070439;

  public static final int mtrl_extended_fab_min_height = 0x7f07043a;

  public static final int mtrl_extended_fab_min_width = 0x7f07043b;

  public static final int mtrl_extended_fab_start_padding = 0x7f07043c;

  public static final int mtrl_extended_fab_start_padding_icon = 0x7f07043d;

  public static final int mtrl_extended_fab_top_padding = 0x7f07043e;

  public static final int mtrl_extended_fab_translation_z_base = 0x7f07043f;

  public static final int mtrl_extended_fab_translation_z_hovered_focused = 0x7f070440;

  public static final int mtrl_extended_fab_translation_z_pressed = 0x7f070441;

  public static final int mtrl_fab_elevation = 0x7f070442;

  public static final int mtrl_fab_min_touch_target = 0x7f070443;

  public static final int mtrl_fab_translation_z_hovered_focused = 0x7f070444;

  public static final int mtrl_fab_translation_z_pressed = 0x7f070445;

  public static final int mtrl_high_ripple_default_alpha = 0x7f070446;

  public static final int mtrl_high_ripple_focused_alpha = 0x7f070447;

  public static final int mtrl_high_ripple_hovered_alpha = 0x7f070448;

  public static final int mtrl_high_ripple_pressed_alpha = 0x7f070449;

  public static final int mtrl_low_ripple_default_alpha = 0x7f07044a;

  public static final int mtrl_low_ripple_focused_alpha = 0x7f07044b;

  public static final int mtrl_low_ripple_hovered_alpha = 0x7f07044c;

  public static final int mtrl_low_ripple_pressed_alpha = 0x7f07044d;

  public static final int mtrl_min_touch_target_size = 0x7f07044e;

  public static final int mtrl_navigation_bar_item_default_icon_size = 0x7f07044f;

  public static final int mtrl_navigation_bar_item_default_margin = 0x7f070450;

  public static final int mtrl_navigation_elevation = 0x7f070451;

  public static final int mtrl_navigation_item_horizontal_padding = 0x7f070452;

  public static final int mtrl_navigation_item_icon_padding = 0x7f070453;

  public static final int mtrl_navigation_item_icon_size = 0x7f070454;

  public static final int mtrl_navigation_item_shape_horizontal_margin = 0x7f070455;

  public static final int mtrl_navigation_item_shape_vertical_margin = 0x7f070456;

  public static final int mtrl_navigation_rail_active_text_size = 0x7f070457;

  public static final int mtrl_navigation_rail_compact_width = 0x7f070458;

  public static final int mtrl_navigation_rail_default_width = 0x7f070459;

  public static final int mtrl_navigation_rail_elevation = 0x7f07045a;

  public static final int mtrl_navigation_rail_icon_margin = 0x7f07045b;

  public static final int mtrl_navigation_rail_icon_size = 0x7f07045c;

  public static final int mtrl_navigation_rail_margin = 0x7f07045d;

  public static final int mtrl_navigation_rail_text_bottom_margin = 0x7f07045e;

  public static final int mtrl_navigation_rail_text_size = 0x7f07045f;

  public static final int mtrl_progress_circular_inset = 0x7f070460;

  public static final int mtrl_progress_circular_inset_extra_small = 0x7f070461;

  public static final int mtrl_progress_circular_inset_medium = 0x7f070462;

  public static final int mtrl_progress_circular_inset_small = 0x7f070463;

  public static final int mtrl_progress_circular_radius = 0x7f070464;

  public static final int mtrl_progress_circular_size = 0x7f070465;

  public static final int mtrl_progress_circular_size_extra_small = 0x7f070466;

  public static final int mtrl_progress_circular_size_medium = 0x7f070467;

  public static final int mtrl_progress_circular_size_small = 0x7f070468;

  public static final int mtrl_progress_circular_track_thickness_extra_small = 0x7f070469;

  public static final int mtrl_progress_circular_track_thickness_medium = 0x7f07046a;

  public static final int mtrl_progress_circular_track_thickness_small = 0x7f07046b;

  public static final int mtrl_progress_indicator_full_rounded_corner_radius = 0x7f07046c;

  public static final int mtrl_progress_track_thickness = 0x7f07046d;

  public static final int mtrl_shape_corner_size_large_component = 0x7f07046e;

  public static final int mtrl_shape_corner_size_medium_component = 0x7f07046f;

  public static final int mtrl_shape_corner_size_small_component = 0x7f070470;

  public static final int mtrl_slider_halo_radius = 0x7f070471;

  public static final int mtrl_slider_label_padding = 0x7f070472;

  public static final int mtrl_slider_label_radius = 0x7f070473;

  public static final int mtrl_slider_label_square_side = 0x7f070474;

  public static final int mtrl_slider_thumb_elevation = 0x7f070475;

  public static final int mtrl_slider_thumb_radius = 0x7f070476;

  public static final int mtrl_slider_tick_min_spacing = 0x7f070477;

  public static final int mtrl_slider_tick_radius = 0x7f070478;

  public static final int mtrl_slider_track_height = 0x7f070479;

  public static final int mtrl_slider_track_side_padding = 0x7f07047a;

  public static final int mtrl_slider_widget_height = 0x7f07047b;

  public static final int mtrl_snackbar_action_text_color_alpha = 0x7f07047c;

  public static final int mtrl_snackbar_background_corner_radius = 0x7f07047d;

  public static final int mtrl_snackbar_background_overlay_color_alpha = 0x7f07047e;

  public static final int mtrl_snackbar_margin = 0x7f07047f;

  public static final int mtrl_snackbar_message_margin_horizontal = 0x7f070480;

  public static final int mtrl_snackbar_padding_horizontal = 0x7f070481;

  public static final int mtrl_switch_text_padding = 0x7f070482;

  public static final int mtrl_switch_thumb_elevation = 0x7f070483;

  public static final int mtrl_switch_thumb_icon_size = 0x7f070484;

  public static final int mtrl_switch_thumb_size = 0x7f070485;

  public static final int mtrl_switch_track_height = 0x7f070486;

  public static final int mtrl_switch_track_width = 0x7f070487;

  public static final int mtrl_textinput_box_corner_radius_medium = 0x7f070488;

  public static final int mtrl_textinput_box_corner_radius_small = 0x7f070489;

  public static final int mtrl_textinput_box_label_cutout_padding = 0x7f07048a;

  public static final int mtrl_textinput_box_stroke_width_default = 0x7f07048b;

  public static final int mtrl_textinput_box_stroke_width_focused = 0x7f07048c;

  public static final int mtrl_textinput_counter_margin_start = 0x7f07048d;

  public static final int mtrl_textinput_end_icon_margin_start = 0x7f07048e;

  public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f07048f;

  public static final int mtrl_textinput_start_icon_margin_end = 0x7f070490;

  public static final int mtrl_toolbar_default_height = 0x7f070491;

  public static final int mtrl_tooltip_arrowSize = 0x7f070492;

  public static final int mtrl_tooltip_cornerSize = 0x7f070493;

  public static final int mtrl_tooltip_minHeight = 0x7f070494;

  public static final int mtrl_tooltip_minWidth = 0x7f070495;

  public static final int mtrl_tooltip_padding = 0x7f070496;

  public static final int mtrl_transition_shared_axis_slide_distance = 0x7f070497;

  public static final int multi_belt_grid_bottom_padding = 0x7f070498;

  public static final int notification_action_icon_size = 0x7f070499;

  public static final int notification_action_text_size = 0x7f07049a;

  public static final int notification_big_circle_margin = 0x7f07049b;

  public static final int notification_content_margin_start = 0x7f07049c;

  public static final int notification_large_icon_height = 0x7f07049d;

  public static final int notification_large_icon_width = 0x7f07049e;

  public static final int notification_main_column_padding_top = 0x7f07049f;

  public static final int notification_media_narrow_margin = 0x7f0704a0;

  public static final int notification_right_icon_size = 0x7f0704a1;

  public static final int notification_right_side_padding_top = 0x7f0704a2;

  public static final int notification_small_icon_background_padding = 0x7f0704a3;

  public static final int notification_small_icon_size_as_large = 0x7f0704a4;

  public static final int notification_subtext_size = 0x7f0704a5;

  public static final int notification_top_pad = 0x7f0704a6;

  public static final int notification_top_pad_large_text = 0x7f0704a7;

  /**
   * The bare "padding" comes first as a prefix of the rest, at 0x7f0704a8. The numbered names that
   * follow go by characters, not numbers: padding_26, padding_32, padding_42, padding_48, then
   * padding_6, since '6' is compared against '2', '3' and '4' as one character.
   */
  public static final int padding = 0x7f0704a8;

  public static final int padding_26 = 0x7f0704a9;

  public static final int padding_32 = 0x7f0704aa;

  public static final int padding_42 = 0x7f0704ab;

  public static final int padding_48 = 0x7f0704ac;

  public static final int padding_6 = 0x7f0704ad;

  /**
   * padding_closed_captions... follows padding_6 because '6' (0x36) is lower than 'c' (0x63), so
   * these names start at 0x7f0704ae.
   */
  public static final int padding_closed_captions_above_controls = 0x7f0704ae;

  public static final int padding_closed_captions_above_controls_collapsed_videos = 0x7f0704af;

  public static final int padding_closed_captions_above_controls_expanded_videos = 0x7f0704b0;

  public static final int padding_closed_captions_above_thumbnails = 0x7f0704b1;

  public static final int padding_closed_captions_bottom = 0x7f0704b2;

  public static final int padding_dec = 0x7f0704b3;

  public static final int padding_double = 0x7f0704b4;

  public static final int padding_double_extra = 0x7f0704b5;

  public static final int padding_double_less = 0x7f0704b6;

  public static final int padding_extra = 0x7f0704b7;

  public static final int padding_half = 0x7f0704b8;

  public static final int padding_less = 0x7f0704b9;

  public static final int padding_more = 0x7f0704ba;

  public static final int padding_none = 0x7f0704bb;

  public static final int padding_oct = 0x7f0704bc;

  public static final int padding_pent = 0x7f0704bd;

  public static final int padding_pent_less = 0x7f0704be;

  public static final int padding_quad = 0x7f0704bf;

  public static final int padding_quad_extra = 0x7f0704c0;

  public static final int padding_sext = 0x7f0704c1;

  public static final int padding_slightly_less = 0x7f0704c2;

  public static final int padding_small = 0x7f0704c3;

  public static final int padding_trip = 0x7f0704c4;

  public static final int padding_trip_extra = 0x7f0704c5;

  public static final int padding_trip_less = 0x7f0704c6;

  public static final int page_background_image_height = 0x7f0704c7;

  public static final int picker_column_horizontal_padding = 0x7f0704c8;

  public static final int picker_item_height = 0x7f0704c9;

  public static final int picker_item_spacing = 0x7f0704ca;

  public static final int picker_separator_horizontal_padding = 0x7f0704cb;

  /**
   * "pinEntryView..." sorts before "pinpicker_text_size" because capital 'E' (0x45) is lower than
   * 'p' (0x70), so the pinEntryView_ names take 0x7f0704cc to 0x7f0704cf.
   */
  public static final int pinEntryView_pinBoxHeight = 0x7f0704cc;

  public static final int pinEntryView_pinBoxMargin = 0x7f0704cd;

  public static final int pinEntryView_pinBoxWidth = 0x7f0704ce;

  public static final int pinEntryView_shakeDistance = 0x7f0704cf;

  public static final int pinpicker_text_size = 0x7f0704d0;

  public static final int player_control_button_small_min_height_tv = 0x7f0704d1;

  public static final int player_control_button_small_min_width_tv = 0x7f0704d2;

  public static final int player_control_margins = 0x7f0704d3;

  public static final int player_control_seek_bar_time_padding = 0x7f0704d4;

  public static final int player_control_side_margins = 0x7f0704d5;

  public static final int player_control_text_size_small_tv = 0x7f0704d6;

  public static final int player_control_text_size_tv = 0x7f0704d7;

  public static final int player_live_indicator_size = 0x7f0704d8;

  public static final int player_options_button_margin_left_tv = 0x7f0704d9;

  public static final int player_options_button_margin_right_tv = 0x7f0704da;

  public static final int player_options_button_padding_tv = 0x7f0704db;

  public static final int player_options_title_margin_bottom_tv = 0x7f0704dc;

  public static final int player_options_title_margin_left_tv = 0x7f0704dd;

  public static final int player_options_title_margin_top_tv = 0x7f0704de;

  public static final int player_options_title_text_size_tv = 0x7f0704df;

  public static final int player_options_width_tv = 0x7f0704e0;

  public static final int player_overscan_margin_bottom_tv = 0x7f0704e1;

  public static final int player_overscan_margin_left_tv = 0x7f0704e2;

  public static final int player_overscan_margin_right_tv = 0x7f0704e3;

  public static final int player_overscan_margin_top_tv = 0x7f0704e4;

  public static final int player_seekbar_stroke_width = 0x7f0704e5;

  public static final int preference_dropdown_padding_start = 0x7f0704e6;

  public static final int preference_icon_minWidth = 0x7f0704e7;

  public static final int preference_seekbar_padding_horizontal = 0x7f0704e8;

  public static final int preference_seekbar_padding_vertical = 0x7f0704e9;

  public static final int preference_seekbar_value_minWidth = 0x7f0704ea;

  public static final int preview_thumbnail_view_bottom_offset = 0x7f0704eb;

  public static final int profile_circle_stroke_width = 0x7f0704ec;

  public static final int profile_icon_size = 0x7f0704ed;

  public static final int profile_name_width = 0x7f0704ee;

  public static final int profiles_gradient_height = 0x7f0704ef;

  public static final int profiles_recycler_width = 0x7f0704f0;

  public static final int progress_circle_thickness = 0x7f0704f1;

  public static final int radius_default = 0x7f0704f2;

  public static final int remote_text_size = 0x7f0704f3;

  public static final int search_filter_round_corner = 0x7f0704f4;

  public static final int section_tab_height = 0x7f0704f5;

  public static final int seek_thumbnail_border_radius = 0x7f0704f6;

  public static final int seek_thumbnail_bottom_margin = 0x7f0704f7;

  public static final int seek_thumbnail_height = 0x7f0704f8;

  public static final int seek_thumbnail_spacing = 0x7f0704f9;

  public static final int seek_thumbnail_width = 0x7f0704fa;

  public static final int settings_marginTop = 0x7f0704fb;

  public static final int settings_paddingSides = 0x7f0704fc;

  public static final int showPage_spacingGuideline = 0x7f0704fd;

  public static final int showPage_spacingSides = 0x7f0704fe;

  public static final int showPage_spacingVertical = 0x7f0704ff;

  public static final int show_background_height = 0x7f070500;

  public static final int show_page_margin = 0x7f070501;

  public static final int show_smart_watch_margin = 0x7f070502;

  public static final int show_thumbnail_height = 0x7f070503;

  public static final int show_thumbnail_width = 0x7f070504;

  public static final int show_title_margin_start = 0x7f070505;

  public static final int show_title_top_margin = 0x7f070506;

  public static final int side_drawer_menu_button_height = 0x7f070507;

  public static final int side_drawer_menu_button_margin_top = 0x7f070508;

  public static final int side_drawer_menu_error_text_body_margin_top = 0x7f070509;

  public static final int side_drawer_menu_error_text_margin_horizontal = 0x7f07050a;

  public static final int side_drawer_menu_error_text_title_margin_top = 0x7f07050b;

  public static final int side_drawer_menu_first_button_margin_top = 0x7f07050c;

  public static final int side_drawer_menu_margin_top = 0x7f07050d;

  public static final int side_drawer_menu_padding = 0x7f07050e;

  public static final int side_drawer_menu_qr_code_margin_top = 0x7f07050f;

  public static final int side_drawer_menu_qr_code_size = 0x7f070510;

  public static final int side_drawer_menu_text_body_margin_top = 0x7f070511;

  public static final int side_navigation_belt_left_padding = 0x7f070512;

  public static final int side_navigation_belt_right_padding = 0x7f070513;

  public static final int side_navigation_belt_title_left_margin = 0x7f070514;

  public static final int side_navigation_bvod_grid_left_padding = 0x7f070515;

  public static final int side_navigation_bvod_multibelt_left_padding = 0x7f070516;

  public static final int side_navigation_categories_belt_title_left_margin = 0x7f070517;

  public static final int side_navigation_categories_menu_width = 0x7f070518;

  public static final int side_navigation_categories_slide_distance = 0x7f070519;

  public static final int side_navigation_categories_sub_menu_left_margin = 0x7f07051a;

  public static final int side_navigation_categories_sub_menu_right_padding = 0x7f07051b;

  public static final int side_navigation_categories_sub_menu_top_margin = 0x7f07051c;

  public static final int side_navigation_channel_belt_tile_right_margin = 0x7f07051d;

  public static final int side_navigation_channel_belt_tile_width = 0x7f07051e;

  public static final int side_navigation_channel_belt_title_left_margin = 0x7f07051f;

  public static final int side_navigation_channel_grid_view_width = 0x7f070520;

  public static final int side_navigation_channel_logo_left_margin = 0x7f070521;

  public static final int side_navigation_channel_logo_size = 0x7f070522;

  public static final int side_navigation_collapsed_width = 0x7f070523;

  public static final int side_navigation_expanded_width = 0x7f070524;

  public static final int side_navigation_gradient_height = 0x7f070525;

  public static final int side_navigation_gradient_width = 0x7f070526;

  public static final int side_navigation_grid_padding_left = 0x7f070527;

  public static final int side_navigation_heihei_left_margin = 0x7f070528;

  public static final int side_navigation_module_top_margin = 0x7f070529;

  public static final int side_navigation_multi_categories_content_left_margin = 0x7f07052a;

  public static final int side_navigation_my_favourite_left_margin = 0x7f07052b;

  public static final int side_navigation_no_favourite_left_margin = 0x7f07052c;

  public static final int side_navigation_notstandalone_categories_content_left_margin = 0x7f07052d;

  public static final int side_navigation_search_keyboard_width = 0x7f07052e;

  public static final int side_navigation_search_top_margin = 0x7f07052f;

  public static final int side_navigation_settings_left_margin = 0x7f070530;

  public static final int side_navigation_standalone_categories_content_left_margin = 0x7f070531;

  public static final int side_navigation_sub_menu_height = 0x7f070532;

  public static final int small_belt_spacing = 0x7f070533;

  public static final int small_card_radius = 0x7f070534;

  public static final int small_extra_spacing = 0x7f070535;

  public static final int small_landscape_tile_height = 0x7f070536;

  public static final int small_landscape_tile_width = 0x7f070537;

  /**
   * The spacing_ names are in alphabetical order (l, m, s, xl, xs, xxl, xxs, xxxl, xxxs), not in
   * order of size. Their values 0x7f070538 to 0x7f070540 therefore say nothing about which spacing
   * is larger.
   */
  public static final int spacing_l = 0x7f070538;

  public static final int spacing_m = 0x7f070539;

  public static final int spacing_s = 0x7f07053a;

  public static final int spacing_xl = 0x7f07053b;

  public static final int spacing_xs = 0x7f07053c;

  public static final int spacing_xxl = 0x7f07053d;

  public static final int spacing_xxs = 0x7f07053e;

  public static final int spacing_xxxl = 0x7f07053f;

  public static final int spacing_xxxs = 0x7f070540;

  public static final int sponsor_image_size = 0x7f070541;

  public static final int sponsor_image_width = 0x7f070542;

  public static final int sport_video_tile_height_new = 0x7f070543;

  public static final int sport_video_tile_side_spacing = 0x7f070544;

  public static final int sport_video_tile_width_new = 0x7f070545;

  /**
   * Names with the ssai_tv_ prefix come after all the ssai_skip_ names because "tv" sorts after
   * "skip" ('t' after 's'), so they start at 0x7f070559.
   */
  public static final int ssai_ad_info_overlay_margin_bottom = 0x7f070546;

  public static final int ssai_ad_info_overlay_margin_left = 0x7f070547;

  public static final int ssai_ad_info_overlay_margin_right = 0x7f070548;

  public static final int ssai_ad_info_overlay_margin_top = 0x7f070549;

  public static final int ssai_ad_info_overlay_padding_default = 0x7f07054a;

  public static final int ssai_ad_learn_more_margin_bottom = 0x7f07054b;

  public static final int ssai_ad_learn_more_margin_left = 0x7f07054c;

  public static final int ssai_ad_learn_more_margin_right = 0x7f07054d;

  public static final int ssai_ad_learn_more_margin_top = 0x7f07054e;

  public static final int ssai_ad_learn_more_padding_default = 0x7f07054f;

  public static final int ssai_message_text_size = 0x7f070550;

  public static final int ssai_skip_ad_bg_stroke_width = 0x7f070551;

  public static final int ssai_skip_ad_margin_bottom = 0x7f070552;

  public static final int ssai_skip_ad_margin_left = 0x7f070553;

  public static final int ssai_skip_ad_margin_right = 0x7f070554;

  public static final int ssai_skip_ad_margin_top = 0x7f070555;

  public static final int ssai_skip_ad_padding = 0x7f070556;

  public static final int ssai_skip_ad_padding_left = 0x7f070557;

  public static final int ssai_skip_ad_padding_right = 0x7f070558;

  public static final int ssai_tv_ad_info_overlay_margin_bottom = 0x7f070559;

  public static final int ssai_tv_ad_info_overlay_margin_left = 0x7f07055a;

  public static final int ssai_tv_ad_info_overlay_margin_right = 0x7f07055b;

  public static final int ssai_tv_ad_info_overlay_margin_top = 0x7f07055c;

  public static final int ssai_tv_ad_learn_more_margin_bottom = 0x7f07055d;

  public static final int ssai_tv_ad_learn_more_margin_left = 0x7f07055e;

  public static final int ssai_tv_ad_learn_more_margin_right = 0x7f07055f;

  public static final int ssai_tv_ad_learn_more_margin_top = 0x7f070560;

  public static final int ssai_tv_skip_ad_margin_bottom = 0x7f070561;

  public static final int ssai_tv_skip_ad_margin_left = 0x7f070562;

  public static final int ssai_tv_skip_ad_margin_right = 0x7f070563;

  public static final int ssai_tv_skip_ad_margin_top = 0x7f070564;

  public static final int ssai_tv_skip_ad_padding = 0x7f070565;

  /**
   * The capital 'M' inside this name has no effect on its position, because the earlier characters
   * "st" already place it after the sport_ and ssai_ names.
   */
  public static final int status_bar_MinHeight = 0x7f070566;

  public static final int stickey_header_inset = 0x7f070567;

  public static final int stickey_header_vertical_offset = 0x7f070568;

  public static final int sticky_view_width = 0x7f070569;

  public static final int summary_container_width = 0x7f07056a;

  public static final int tab_scroll_to_height = 0x7f07056b;

  public static final int tablet_black_region_width = 0x7f07056c;

  public static final int tablet_fade_width = 0x7f07056d;

  public static final int tablet_info_width = 0x7f07056e;

  /**
   * "textSize_tabs" sorts before "text_input_padding_start_end" because capital 'S' (0x53) is
   * lower than '_' (0x5F), so it gets 0x7f07056f and text_input gets 0x7f070570.
   */
  public static final int textSize_tabs = 0x7f07056f;

  public static final int text_input_padding_start_end = 0x7f070570;

  public static final int thumbnail_view_height = 0x7f070571;

  public static final int thumbnail_view_width = 0x7f070572;

  public static final int tile_radius = 0x7f070573;

  public static final int tooltip_corner_radius = 0x7f070574;

  public static final int tooltip_horizontal_padding = 0x7f070575;

  public static final int tooltip_margin = 0x7f070576;

  public static final int tooltip_precise_anchor_extra_offset = 0x7f070577;

  public static final int tooltip_precise_anchor_threshold = 0x7f070578;

  public static final int tooltip_vertical_padding = 0x7f070579;

  public static final int tooltip_y_offset_non_touch = 0x7f07057a;

  public static final int tooltip_y_offset_touch = 0x7f07057b;

  /**
   * "tou" sorts after "too" ('u' after 'o'), so this field follows all the tooltip_ names and
   * takes 0x7f07057c.
   */
  public static final int touchIndicatorViewSize = 0x7f07057c;

  public static final int video_ad_container_height = 0x7f07057d;

  public static final int whats_new_button_width = 0x7f07057e;

  public static final int width_input_field = 0x7f07057f;

  public static final int width_tabs_logo = 0x7f070580;

  /**
   * The last and highest value. 0x7f070581 minus 0x7f070000 is 0x581, or 1409, above _240sdp. Like
   * match_parent, this is a resource constant, not ViewGroup.LayoutParams.WRAP_CONTENT (-2).
   */
  public static final int wrap_content = 0x7f070581;

  /**
   * Private and empty, so no code outside this class can create an instance. Together with the
   * final class, this leaves the static fields as the only way to use it.
   */
  private R$dimen() {}
}
