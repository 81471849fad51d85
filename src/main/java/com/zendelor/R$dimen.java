/*
 * Maps each dimension name to a fixed int id that the program uses to look dimension resources up
 * by number. Every value has the same upper half, 0x7f0b, which sets this table apart from the
 * color table's 0x7f0e, so an id cannot be valid in both. The first 31 ids, 0x0000 to 0x001e, go
 * in small groups to names spread across the list. From 0x001f to 0x007b the ids rise in the same
 * alphabetical order as the remaining names. Nothing should rely on field order or on numeric
 * closeness between related names.
 */
package com.zendelor;

/**
 * Has no methods and keeps no state. Each field is a constant variable, so Java inlines its value
 * into callers at compile time, and callers must be compiled again to pick up a changed id. An id
 * only names an entry; whether that entry is read as a pixel size, an offset or a plain float
 * depends on the lookup call that receives it, not on anything here.
 */
public final class R$dimen {

    /**
     * Belongs to the scattered low group. The four action_bar fields here take 0x0015 to 0x0018,
     * while abc_action_bar_default_height_material just below is 0x0001 and the name after these
     * four takes 0x001c.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f0b0015;
    public static final int abc_action_bar_content_inset_with_nav = 0x7f0b0016;
    public static final int abc_action_bar_default_height_material = 0x7f0b0001;
    public static final int abc_action_bar_default_padding_end_material = 0x7f0b0017;
    public static final int abc_action_bar_default_padding_start_material = 0x7f0b0018;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f0b001c;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f0b001d;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f0b001e;
    public static final int abc_action_bar_progress_bar_size = 0x7f0b0002;
    /**
     * Starts the ordered range at 0x001f. From here each name that is not in the low group gets
     * the next id. Worked example: abc_action_bar_stacked_tab_max_width is 0x0020 and
     * abc_action_bar_subtitle_bottom_margin_material is 0x0021.
     */
    public static final int abc_action_bar_stacked_max_height = 0x7f0b001f;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f0b0020;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f0b0021;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f0b0022;
    public static final int abc_action_button_min_height_material = 0x7f0b0023;
    public static final int abc_action_button_min_width_material = 0x7f0b0024;
    public static final int abc_action_button_min_width_overflow_material = 0x7f0b0025;
    /**
     * Holds the lowest id, 0x7f0b0000, which is entry 0, even though its name falls well inside
     * the list.
     */
    public static final int abc_alert_dialog_button_bar_height = 0x7f0b0000;
    public static final int abc_button_inset_horizontal_material = 0x7f0b0026;
    public static final int abc_button_inset_vertical_material = 0x7f0b0027;
    public static final int abc_button_padding_horizontal_material = 0x7f0b0028;
    public static final int abc_button_padding_vertical_material = 0x7f0b0029;
    public static final int abc_cascading_menus_min_smallest_width = 0x7f0b002a;
    /**
     * Belongs to the low group at 0x000e. The next name, abc_control_corner_material, continues
     * the ordered range at 0x002b, so neighbouring fields can differ by far more than one.
     */
    public static final int abc_config_prefDialogWidth = 0x7f0b000e;
    public static final int abc_control_corner_material = 0x7f0b002b;
    public static final int abc_control_inset_material = 0x7f0b002c;
    public static final int abc_control_padding_material = 0x7f0b002d;
    /**
     * These dialog fixed and min sizes take the unbroken low run 0x000f to 0x0014. Lines in
     * between, such as the list padding at 0x002e, belong to the ordered range, which is why the
     * ids jump back and forth.
     */
    public static final int abc_dialog_fixed_height_major = 0x7f0b000f;
    public static final int abc_dialog_fixed_height_minor = 0x7f0b0010;
    public static final int abc_dialog_fixed_width_major = 0x7f0b0011;
    public static final int abc_dialog_fixed_width_minor = 0x7f0b0012;
    public static final int abc_dialog_list_padding_vertical_material = 0x7f0b002e;
    public static final int abc_dialog_min_width_major = 0x7f0b0013;
    public static final int abc_dialog_min_width_minor = 0x7f0b0014;
    public static final int abc_dialog_padding_material = 0x7f0b002f;
    public static final int abc_dialog_padding_top_material = 0x7f0b0030;
    public static final int abc_disabled_alpha_material_dark = 0x7f0b0031;
    public static final int abc_disabled_alpha_material_light = 0x7f0b0032;
    public static final int abc_dropdownitem_icon_width = 0x7f0b0033;
    public static final int abc_dropdownitem_text_padding_left = 0x7f0b0034;
    public static final int abc_dropdownitem_text_padding_right = 0x7f0b0035;
    public static final int abc_edit_text_inset_bottom_material = 0x7f0b0036;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f0b0037;
    public static final int abc_edit_text_inset_top_material = 0x7f0b0038;
    public static final int abc_floating_window_z = 0x7f0b0039;
    public static final int abc_list_item_padding_horizontal_material = 0x7f0b003a;
    public static final int abc_panel_menu_list_width = 0x7f0b003b;
    public static final int abc_progress_bar_height_material = 0x7f0b003c;
    public static final int abc_search_view_preferred_height = 0x7f0b003d;
    public static final int abc_search_view_preferred_width = 0x7f0b003e;
    public static final int abc_seekbar_track_background_height_material = 0x7f0b003f;
    public static final int abc_seekbar_track_progress_height_material = 0x7f0b0040;
    public static final int abc_select_dialog_padding_start_material = 0x7f0b0041;
    /**
     * Sits in the low group at 0x001b although its neighbours are 0x0041 and 0x0042. The ordered
     * range simply skips it, going from abc_select_dialog_padding_start_material to
     * abc_text_size_body_1_material.
     */
    public static final int abc_switch_padding = 0x7f0b001b;
    public static final int abc_text_size_body_1_material = 0x7f0b0042;
    public static final int abc_text_size_body_2_material = 0x7f0b0043;
    public static final int abc_text_size_button_material = 0x7f0b0044;
    public static final int abc_text_size_caption_material = 0x7f0b0045;
    public static final int abc_text_size_display_1_material = 0x7f0b0046;
    public static final int abc_text_size_display_2_material = 0x7f0b0047;
    public static final int abc_text_size_display_3_material = 0x7f0b0048;
    public static final int abc_text_size_display_4_material = 0x7f0b0049;
    public static final int abc_text_size_headline_material = 0x7f0b004a;
    public static final int abc_text_size_large_material = 0x7f0b004b;
    public static final int abc_text_size_medium_material = 0x7f0b004c;
    public static final int abc_text_size_menu_header_material = 0x7f0b004d;
    public static final int abc_text_size_menu_material = 0x7f0b004e;
    public static final int abc_text_size_small_material = 0x7f0b004f;
    public static final int abc_text_size_subhead_material = 0x7f0b0050;
    /**
     * The two toolbar text sizes are in the low group, 0x0003 and 0x0004, while the other
     * abc_text_size_* names form the ordered stretch 0x0042 to 0x0051.
     */
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f0b0003;
    public static final int abc_text_size_title_material = 0x7f0b0051;
    public static final int abc_text_size_title_material_toolbar = 0x7f0b0004;
    /**
     * These four expanded-controller ad sizes, and the two margins further down, take the low ids
     * 0x0005 to 0x000a. The remaining cast_ names go on in the ordered range from 0x0052.
     */
    public static final int cast_expanded_controller_ad_background_layout_height = 0x7f0b0005;
    public static final int cast_expanded_controller_ad_background_layout_width = 0x7f0b0006;
    public static final int cast_expanded_controller_ad_layout_height = 0x7f0b0007;
    public static final int cast_expanded_controller_ad_layout_width = 0x7f0b0008;
    public static final int cast_expanded_controller_control_button_margin = 0x7f0b0052;
    public static final int cast_expanded_controller_control_toolbar_min_height = 0x7f0b0053;
    public static final int cast_expanded_controller_margin_between_seek_bar_and_control_buttons = 0x7f0b0009;
    public static final int cast_expanded_controller_margin_between_status_text_and_seek_bar = 0x7f0b000a;
    public static final int cast_expanded_controller_seekbar_disabled_alpha = 0x7f0b0054;
    public static final int cast_intro_overlay_button_margin_bottom = 0x7f0b0055;
    public static final int cast_intro_overlay_focus_radius = 0x7f0b0056;
    public static final int cast_intro_overlay_title_margin_top = 0x7f0b0057;
    public static final int cast_libraries_material_featurehighlight_center_horizontal_offset = 0x7f0b0058;
    public static final int cast_libraries_material_featurehighlight_center_threshold = 0x7f0b0059;
    public static final int cast_libraries_material_featurehighlight_inner_margin = 0x7f0b005a;
    public static final int cast_libraries_material_featurehighlight_inner_radius = 0x7f0b005b;
    public static final int cast_libraries_material_featurehighlight_outer_padding = 0x7f0b005c;
    public static final int cast_libraries_material_featurehighlight_text_body_size = 0x7f0b005d;
    public static final int cast_libraries_material_featurehighlight_text_header_size = 0x7f0b005e;
    public static final int cast_libraries_material_featurehighlight_text_horizontal_margin = 0x7f0b005f;
    public static final int cast_libraries_material_featurehighlight_text_horizontal_offset = 0x7f0b0060;
    public static final int cast_libraries_material_featurehighlight_text_max_width = 0x7f0b0061;
    public static final int cast_libraries_material_featurehighlight_text_vertical_space = 0x7f0b0062;
    public static final int cast_mini_controller_control_button_margin = 0x7f0b0063;
    public static final int cast_mini_controller_icon_height = 0x7f0b0064;
    public static final int cast_mini_controller_icon_width = 0x7f0b0065;
    public static final int cast_notification_image_size = 0x7f0b0066;
    public static final int cast_tracks_chooser_dialog_no_message_text_size = 0x7f0b0067;
    public static final int cast_tracks_chooser_dialog_row_text_size = 0x7f0b0068;
    /**
     * The disabled and highlight alpha names, 0x0069 to 0x006d, fall in the ordered range just
     * after the last cast_ entry at 0x0068.
     */
    public static final int disabled_alpha_material_dark = 0x7f0b0069;
    public static final int disabled_alpha_material_light = 0x7f0b006a;
    public static final int highlight_alpha_material_colored = 0x7f0b006b;
    public static final int highlight_alpha_material_dark = 0x7f0b006c;
    public static final int highlight_alpha_material_light = 0x7f0b006d;
    /**
     * The first three mr_controller sizes are in the low group, 0x000b to 0x000d, but the padding
     * on the fourth line is 0x006e in the ordered range. The two mr_dialog widths after it are low
     * again at 0x0019 and 0x001a.
     */
    public static final int mr_controller_volume_group_list_item_height = 0x7f0b000b;
    public static final int mr_controller_volume_group_list_item_icon_size = 0x7f0b000c;
    public static final int mr_controller_volume_group_list_max_height = 0x7f0b000d;
    public static final int mr_controller_volume_group_list_padding_top = 0x7f0b006e;
    public static final int mr_dialog_fixed_width_major = 0x7f0b0019;
    public static final int mr_dialog_fixed_width_minor = 0x7f0b001a;
    /**
     * The notification sizes continue the ordered range at 0x006f to 0x0071, right after
     * mr_controller_volume_group_list_padding_top at 0x006e.
     */
    public static final int notification_large_icon_height = 0x7f0b006f;
    public static final int notification_large_icon_width = 0x7f0b0070;
    public static final int notification_subtext_size = 0x7f0b0071;
    public static final int place_autocomplete_button_padding = 0x7f0b0072;
    public static final int place_autocomplete_powered_by_google_height = 0x7f0b0073;
    public static final int place_autocomplete_powered_by_google_start = 0x7f0b0074;
    public static final int place_autocomplete_prediction_height = 0x7f0b0075;
    public static final int place_autocomplete_prediction_horizontal_margin = 0x7f0b0076;
    public static final int place_autocomplete_prediction_primary_text = 0x7f0b0077;
    public static final int place_autocomplete_prediction_secondary_text = 0x7f0b0078;
    public static final int place_autocomplete_progress_horizontal_margin = 0x7f0b0079;
    public static final int place_autocomplete_progress_size = 0x7f0b007a;
    /**
     * Holds the highest id, 0x7f0b007b, which is entry 123. Entries 0 to 123 give 124 values,
     * which matches the 124 fields declared in this class.
     */
    public static final int place_autocomplete_separator_start = 0x7f0b007b;
}
