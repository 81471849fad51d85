/*
 * Maps each color name to a fixed int id, shared by the rest of the program, which looks colors up
 * by these ids rather than by name. Every value has the same upper half, 0x7f0e, so only the low
 * 16 bits tell the entries apart. Ids are not handed out in the alphabetical order of the fields.
 * They form separate runs, each sorted by name, so no code should rely on field order or on one id
 * being greater than another. Under the Android scheme, the top byte 0x7f marks an id that belongs
 * to the app's own package.
 */
package com.zendelor;

/**
 * Holds only compile-time constants and no methods, so it has no state and there is no call order
 * to keep. Because each field is a static final int with a constant initializer, Java copies the
 * value into every class that reads it when that class is compiled. A value changed here reaches a
 * caller only after the caller is compiled again.
 */
public final class R$color {

    /**
     * Starts the second sorted run, 0x7f0e0077 to 0x7f0e0093, which are the 29 names placed after
     * the first block. Worked example: 0x0077 is entry 119, one past the 0x0076 that ends the
     * first run. The names here, 0x0077 to 0x007a, are in alphabetical order just as in the first
     * run.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f0e0077;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f0e0078;
    public static final int abc_btn_colored_borderless_text_material = 0x7f0e0079;
    public static final int abc_color_highlight_material = 0x7f0e007a;
    /**
     * Takes 0x0001, next after dialog_text_color at 0x0000. Along with the three
     * abc_search_url_text_* fields below it, it forms a short run, 0x0001 to 0x0004, that stands
     * apart from its alphabetical neighbours, whose ids are 0x0077 and up.
     */
    public static final int abc_input_method_navigation_guard = 0x7f0e0001;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f0e007b;
    public static final int abc_primary_text_disable_only_material_light = 0x7f0e007c;
    public static final int abc_primary_text_material_dark = 0x7f0e007d;
    public static final int abc_primary_text_material_light = 0x7f0e007e;
    /**
     * Jumps to 0x007f in the second run, while the three names that follow, which share its
     * prefix, fall back to 0x0002 to 0x0004. Nearby names with a common prefix can therefore land
     * in different runs.
     */
    public static final int abc_search_url_text = 0x7f0e007f;
    public static final int abc_search_url_text_normal = 0x7f0e0002;
    public static final int abc_search_url_text_pressed = 0x7f0e0003;
    public static final int abc_search_url_text_selected = 0x7f0e0004;
    public static final int abc_secondary_text_material_dark = 0x7f0e0080;
    public static final int abc_secondary_text_material_light = 0x7f0e0081;
    public static final int abc_tint_btn_checkable = 0x7f0e0082;
    public static final int abc_tint_default = 0x7f0e0083;
    public static final int abc_tint_edittext = 0x7f0e0084;
    public static final int abc_tint_seek_thumb = 0x7f0e0085;
    public static final int abc_tint_spinner = 0x7f0e0086;
    public static final int abc_tint_switch_thumb = 0x7f0e0087;
    public static final int abc_tint_switch_track = 0x7f0e0088;
    /**
     * From this name on, the first run, 0x0005 to 0x0076, climbs one step per name in alphabetical
     * order, skipping the names that sit in the second run. For example, accent_material_dark is
     * 0x0005 and accent_material_light is 0x0006.
     */
    public static final int accent_material_dark = 0x7f0e0005;
    public static final int accent_material_light = 0x7f0e0006;
    public static final int add_bookmark_list_item_base = 0x7f0e0007;
    public static final int add_bookmark_list_item_bottom_shadow = 0x7f0e0008;
    public static final int add_bookmark_list_item_top_light = 0x7f0e0009;
    public static final int address_bar_url = 0x7f0e000a;
    public static final int address_bar_url_border = 0x7f0e000b;
    public static final int background_floating_material_dark = 0x7f0e000c;
    public static final int background_floating_material_light = 0x7f0e000d;
    public static final int background_material_dark = 0x7f0e000e;
    public static final int background_material_light = 0x7f0e000f;
    public static final int balloon_base = 0x7f0e0010;
    /**
     * Sits in the second run at 0x0089 although its neighbours are 0x0010 and 0x0011. A search for
     * the next id by reading down the file would give the wrong answer here.
     */
    public static final int balloon_item = 0x7f0e0089;
    public static final int bright_foreground_disabled_material_dark = 0x7f0e0011;
    public static final int bright_foreground_disabled_material_light = 0x7f0e0012;
    public static final int bright_foreground_inverse_material_dark = 0x7f0e0013;
    public static final int bright_foreground_inverse_material_light = 0x7f0e0014;
    public static final int bright_foreground_material_dark = 0x7f0e0015;
    public static final int bright_foreground_material_light = 0x7f0e0016;
    public static final int button_material_dark = 0x7f0e0017;
    public static final int button_material_light = 0x7f0e0018;
    /**
     * The cast_ colors hold one unbroken stretch, 0x0019 to 0x0023. That follows from the names
     * sorting together and none of them being in the second run.
     */
    public static final int cast_expanded_controller_ad_container_white_stripe_color = 0x7f0e0019;
    public static final int cast_expanded_controller_ad_label_background_color = 0x7f0e001a;
    public static final int cast_expanded_controller_background_color = 0x7f0e001b;
    public static final int cast_expanded_controller_progress_text_color = 0x7f0e001c;
    public static final int cast_expanded_controller_seek_bar_progress_background_tint_color = 0x7f0e001d;
    public static final int cast_expanded_controller_text_color = 0x7f0e001e;
    public static final int cast_intro_overlay_background_color = 0x7f0e001f;
    public static final int cast_intro_overlay_button_background_color = 0x7f0e0020;
    public static final int cast_libraries_material_featurehighlight_outer_highlight_default_color = 0x7f0e0021;
    public static final int cast_libraries_material_featurehighlight_text_body_color = 0x7f0e0022;
    public static final int cast_libraries_material_featurehighlight_text_header_color = 0x7f0e0023;
    /**
     * The plain _dark and _light names of this group are in the second run, 0x008a and 0x008b,
     * while their _default, _disabled, _focused and _pressed variants are in the first run, 0x0024
     * to 0x002b. The two ids of a pair therefore differ by far more than one.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f0e008a;
    public static final int common_google_signin_btn_text_dark_default = 0x7f0e0024;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e0025;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0e0026;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e0027;
    public static final int common_google_signin_btn_text_light = 0x7f0e008b;
    public static final int common_google_signin_btn_text_light_default = 0x7f0e0028;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f0e0029;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0e002a;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f0e002b;
    /**
     * Holds the lowest id in the class, 0x7f0e0000, meaning entry 0. It stands apart from the
     * alphabetical runs, so it sorts first by id even though its name falls in the middle.
     */
    public static final int dialog_text_color = 0x7f0e0000;
    public static final int dim_foreground_disabled_material_dark = 0x7f0e002c;
    public static final int dim_foreground_disabled_material_light = 0x7f0e002d;
    public static final int dim_foreground_material_dark = 0x7f0e002e;
    public static final int dim_foreground_material_light = 0x7f0e002f;
    public static final int download_progressbar_background = 0x7f0e0030;
    public static final int folder_chooser_nav_list_item_base = 0x7f0e0031;
    public static final int folder_chooser_nav_list_item_bottom_shadow = 0x7f0e0032;
    public static final int folder_chooser_nav_list_item_selected = 0x7f0e0033;
    public static final int folder_chooser_nav_list_item_top_light = 0x7f0e0034;
    public static final int foreground_material_dark = 0x7f0e0035;
    public static final int foreground_material_light = 0x7f0e0036;
    public static final int header_progressbar = 0x7f0e0037;
    public static final int header_progressbar_background = 0x7f0e0038;
    public static final int highlighted_text_material_dark = 0x7f0e0039;
    public static final int highlighted_text_material_light = 0x7f0e003a;
    public static final int hint_foreground_material_dark = 0x7f0e003b;
    public static final int hint_foreground_material_light = 0x7f0e003c;
    public static final int list_base = 0x7f0e003d;
    public static final int list_header_title = 0x7f0e003e;
    /**
     * list_item, list_item_add_bookmark and list_item_folder_chooser_nav_parent_folder are in the
     * second run, 0x008c to 0x008e. The other list_* fields around them go on in the first run,
     * 0x003d to 0x0043.
     */
    public static final int list_item = 0x7f0e008c;
    public static final int list_item_add_bookmark = 0x7f0e008d;
    public static final int list_item_bottom_shadow = 0x7f0e003f;
    public static final int list_item_folder_chooser_nav_parent_folder = 0x7f0e008e;
    public static final int list_item_selected = 0x7f0e0040;
    public static final int list_item_title = 0x7f0e0041;
    public static final int list_item_top_light = 0x7f0e0042;
    public static final int list_item_url = 0x7f0e0043;
    public static final int material_blue_grey_800 = 0x7f0e0044;
    public static final int material_blue_grey_900 = 0x7f0e0045;
    public static final int material_blue_grey_950 = 0x7f0e0046;
    public static final int material_deep_teal_200 = 0x7f0e0047;
    public static final int material_deep_teal_500 = 0x7f0e0048;
    public static final int material_grey_100 = 0x7f0e0049;
    public static final int material_grey_300 = 0x7f0e004a;
    /**
     * grey_50 sorts after grey_300 and before grey_600 because the names are compared as text,
     * character by character, not as numbers. The ids follow that same text order: 0x0049, 0x004a,
     * 0x004b, 0x004c.
     */
    public static final int material_grey_50 = 0x7f0e004b;
    public static final int material_grey_600 = 0x7f0e004c;
    public static final int material_grey_800 = 0x7f0e004d;
    public static final int material_grey_850 = 0x7f0e004e;
    public static final int material_grey_900 = 0x7f0e004f;
    public static final int place_autocomplete_prediction_primary_text = 0x7f0e0050;
    public static final int place_autocomplete_prediction_primary_text_highlight = 0x7f0e0051;
    public static final int place_autocomplete_prediction_secondary_text = 0x7f0e0052;
    public static final int place_autocomplete_search_hint = 0x7f0e0053;
    public static final int place_autocomplete_search_text = 0x7f0e0054;
    public static final int place_autocomplete_separator = 0x7f0e0055;
    public static final int primary_dark_material_dark = 0x7f0e0056;
    public static final int primary_dark_material_light = 0x7f0e0057;
    public static final int primary_material_dark = 0x7f0e0058;
    public static final int primary_material_light = 0x7f0e0059;
    public static final int primary_text_default_material_dark = 0x7f0e005a;
    public static final int primary_text_default_material_light = 0x7f0e005b;
    public static final int primary_text_disabled_material_dark = 0x7f0e005c;
    public static final int primary_text_disabled_material_light = 0x7f0e005d;
    public static final int ripple_material_dark = 0x7f0e005e;
    public static final int ripple_material_light = 0x7f0e005f;
    /**
     * The only search_ color. It takes 0x008f in the second run, between
     * list_item_folder_chooser_nav_parent_folder at 0x008e and switch_thumb_material_dark at
     * 0x0090.
     */
    public static final int search_engine_select_btn = 0x7f0e008f;
    public static final int secondary_text_default_material_dark = 0x7f0e0060;
    public static final int secondary_text_default_material_light = 0x7f0e0061;
    public static final int secondary_text_disabled_material_dark = 0x7f0e0062;
    public static final int secondary_text_disabled_material_light = 0x7f0e0063;
    public static final int switch_thumb_disabled_material_dark = 0x7f0e0064;
    public static final int switch_thumb_disabled_material_light = 0x7f0e0065;
    /**
     * These two switch_thumb names are in the second run, 0x0090 and 0x0091, while the _disabled
     * and _normal variants on either side stay in the first run.
     */
    public static final int switch_thumb_material_dark = 0x7f0e0090;
    public static final int switch_thumb_material_light = 0x7f0e0091;
    public static final int switch_thumb_normal_material_dark = 0x7f0e0066;
    public static final int switch_thumb_normal_material_light = 0x7f0e0067;
    public static final int view_change_menu_base_from = 0x7f0e0068;
    public static final int view_change_menu_base_to = 0x7f0e0069;
    public static final int wallet_bright_foreground_disabled_holo_light = 0x7f0e006a;
    public static final int wallet_bright_foreground_holo_dark = 0x7f0e006b;
    public static final int wallet_bright_foreground_holo_light = 0x7f0e006c;
    public static final int wallet_dim_foreground_disabled_holo_dark = 0x7f0e006d;
    public static final int wallet_dim_foreground_holo_dark = 0x7f0e006e;
    public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f0e006f;
    public static final int wallet_dim_foreground_inverse_holo_dark = 0x7f0e0070;
    public static final int wallet_highlighted_text_holo_dark = 0x7f0e0071;
    public static final int wallet_highlighted_text_holo_light = 0x7f0e0072;
    public static final int wallet_hint_foreground_holo_dark = 0x7f0e0073;
    public static final int wallet_hint_foreground_holo_light = 0x7f0e0074;
    public static final int wallet_holo_blue_light = 0x7f0e0075;
    /**
     * Ends the first run at 0x0076. Worked count: entries 0x0000 to 0x0076 give 119 ids.
     */
    public static final int wallet_link_text_light = 0x7f0e0076;
    public static final int wallet_primary_text_holo_light = 0x7f0e0092;
    /**
     * Holds the highest id, 0x7f0e0093, which is entry 147. Across both runs the values therefore
     * reach entries 0 to 147, and the class declares 148 fields.
     */
    public static final int wallet_secondary_text_holo_dark = 0x7f0e0093;
}
