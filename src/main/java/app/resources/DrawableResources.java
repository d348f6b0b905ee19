/*
 * Declares a second table of named int constants, kept in a range of its own. The smallest value
 * here, 2131165225, is above the largest in AnimResources, 2130837537, so within these two tables
 * a number alone shows which one defined it. As compile-time constants, the values are copied into
 * each reading class when that class is compiled. As in the other table, values rise in the order
 * the names sort, but here the run has gaps.
 */
package app.resources;

/**
 * Holds nothing but static constants, so it serves only as a namespace read as
 * DrawableResources.name. The compiler does not check that two constants hold different numbers;
 * here the strictly rising values keep them apart.
 */
public abstract class DrawableResources {

    /**
     * The first run, every name starting with abc_, is contiguous. It goes from 2131165225 through
     * 2131165303 across 79 constants, since 2131165303 minus 2131165225 is 78 and both ends count.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165225;
    public static final int abc_action_bar_item_background_material = 2131165226;
    public static final int abc_btn_borderless_material = 2131165227;
    public static final int abc_btn_check_material = 2131165228;
    public static final int abc_btn_check_material_anim = 2131165229;
    /**
     * Names ending in digit groups such as 000 and 015 are kept as they stand. They still sort
     * before abc_btn_colored_material because the comparison goes character by character and h
     * precedes o, and their values follow that order.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165230;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165231;
    public static final int abc_btn_colored_material = 2131165232;
    public static final int abc_btn_default_mtrl_shape = 2131165233;
    public static final int abc_btn_radio_material = 2131165234;
    public static final int abc_btn_radio_material_anim = 2131165235;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165236;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165237;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165238;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165239;
    public static final int abc_cab_background_internal_bg = 2131165240;
    public static final int abc_cab_background_top_material = 2131165241;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165242;
    public static final int abc_control_background_material = 2131165243;
    public static final int abc_dialog_material_background = 2131165244;
    public static final int abc_edit_text_material = 2131165245;
    public static final int abc_ic_ab_back_material = 2131165246;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165247;
    public static final int abc_ic_clear_material = 2131165248;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165249;
    public static final int abc_ic_go_search_api_material = 2131165250;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165251;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165252;
    public static final int abc_ic_menu_overflow_material = 2131165253;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165254;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165255;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165256;
    public static final int abc_ic_search_api_material = 2131165257;
    public static final int abc_ic_voice_search_api_material = 2131165258;
    public static final int abc_item_background_holo_dark = 2131165259;
    public static final int abc_item_background_holo_light = 2131165260;
    public static final int abc_list_divider_material = 2131165261;
    public static final int abc_list_divider_mtrl_alpha = 2131165262;
    public static final int abc_list_focused_holo = 2131165263;
    public static final int abc_list_longpressed_holo = 2131165264;
    public static final int abc_list_pressed_holo_dark = 2131165265;
    public static final int abc_list_pressed_holo_light = 2131165266;
    /**
     * Here abc_list_selector_background_ names come before abc_list_selector_disabled_ names
     * because b precedes d. The values 2131165267 to 2131165272 follow that order, ending with the
     * holo_dark and holo_light pair.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131165267;
    public static final int abc_list_selector_background_transition_holo_light = 2131165268;
    public static final int abc_list_selector_disabled_holo_dark = 2131165269;
    public static final int abc_list_selector_disabled_holo_light = 2131165270;
    public static final int abc_list_selector_holo_dark = 2131165271;
    public static final int abc_list_selector_holo_light = 2131165272;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165273;
    public static final int abc_popup_background_mtrl_mult = 2131165274;
    public static final int abc_ratingbar_indicator_material = 2131165275;
    public static final int abc_ratingbar_material = 2131165276;
    public static final int abc_ratingbar_small_material = 2131165277;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165278;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165279;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165280;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165281;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165282;
    public static final int abc_seekbar_thumb_material = 2131165283;
    public static final int abc_seekbar_tick_mark_material = 2131165284;
    public static final int abc_seekbar_track_material = 2131165285;
    public static final int abc_spinner_mtrl_am_alpha = 2131165286;
    public static final int abc_spinner_textfield_background_material = 2131165287;
    public static final int abc_star_black_48dp = 2131165288;
    public static final int abc_star_half_black_48dp = 2131165289;
    public static final int abc_switch_thumb_material = 2131165290;
    public static final int abc_switch_track_mtrl_alpha = 2131165291;
    public static final int abc_tab_indicator_material = 2131165292;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165293;
    /**
     * abc_text_cursor_material precedes the abc_textfield_ names because the underscore sorts
     * before the letter f. That is why 2131165294 comes before the textfield values starting at
     * 2131165298.
     */
    public static final int abc_text_cursor_material = 2131165294;
    public static final int abc_text_select_handle_left_mtrl = 2131165295;
    public static final int abc_text_select_handle_middle_mtrl = 2131165296;
    public static final int abc_text_select_handle_right_mtrl = 2131165297;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165298;
    public static final int abc_textfield_default_mtrl_alpha = 2131165299;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165300;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165301;
    public static final int abc_textfield_search_material = 2131165302;
    public static final int abc_vector_test = 2131165303;
    /**
     * The first gap: abc_vector_test holds 2131165303 and this constant holds 2131165305. So
     * 2131165304 belongs to no constant in this class, and from here on a value cannot be found by
     * adding one to the line before.
     */
    public static final int avd_hide_password = 2131165305;
    public static final int avd_show_password = 2131165306;
    /**
     * After 2131165306 the sequence jumps to 2131165312. The four btn_checkbox_ constants then run
     * contiguously to 2131165315.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165312;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165313;
    public static final int btn_checkbox_unchecked_mtrl = 2131165314;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165315;
    /**
     * A jump of six, from 2131165315 to 2131165321, opens a run of four btn_radio_ values ending
     * at 2131165324.
     */
    public static final int btn_radio_off_mtrl = 2131165321;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165322;
    public static final int btn_radio_on_mtrl = 2131165323;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165324;
    /**
     * The design_ group jumps from 2131165324 to 2131165380, a difference of 56, and runs five
     * consecutive values to 2131165384.
     */
    public static final int design_fab_background = 2131165380;
    public static final int design_ic_visibility = 2131165381;
    public static final int design_ic_visibility_off = 2131165382;
    public static final int design_password_eye = 2131165383;
    public static final int design_snackbar_background = 2131165384;
    /**
     * Through the ic_ group the values are sparse. They go 2131165413, then 2131165431 and
     * 2131165432, 2131165437, 2131165440 to 2131165442, 2131165449 to 2131165452, and finally
     * 2131165456. Twelve constants therefore span 44 numbers.
     */
    public static final int ic_arrow_back_black_24 = 2131165413;
    public static final int ic_clear_black_24 = 2131165431;
    public static final int ic_clock_black_24dp = 2131165432;
    public static final int ic_keyboard_black_24dp = 2131165437;
    public static final int ic_m3_chip_check = 2131165440;
    public static final int ic_m3_chip_checked_circle = 2131165441;
    public static final int ic_m3_chip_close = 2131165442;
    public static final int ic_mtrl_checked_circle = 2131165449;
    public static final int ic_mtrl_chip_checked_black = 2131165450;
    public static final int ic_mtrl_chip_checked_circle = 2131165451;
    public static final int ic_mtrl_chip_close_circle = 2131165452;
    public static final int ic_search_black_24 = 2131165456;
    /**
     * The m3_ group is contiguous again, with eleven values from 2131165504 to 2131165514. It
     * starts 48 above the last ic_ value, 2131165456.
     */
    public static final int m3_appbar_background = 2131165504;
    public static final int m3_avd_hide_password = 2131165505;
    public static final int m3_avd_show_password = 2131165506;
    public static final int m3_password_eye = 2131165507;
    public static final int m3_popupmenu_background_overlay = 2131165508;
    public static final int m3_radiobutton_ripple = 2131165509;
    public static final int m3_selection_control_ripple = 2131165510;
    public static final int m3_tabs_background = 2131165511;
    public static final int m3_tabs_line_indicator = 2131165512;
    public static final int m3_tabs_rounded_line_indicator = 2131165513;
    public static final int m3_tabs_transparent_background = 2131165514;
    /**
     * The ten material_ constants take consecutive values 2131165518 to 2131165527, starting four
     * above the last m3_ value, 2131165514.
     */
    public static final int material_cursor_drawable = 2131165518;
    public static final int material_ic_calendar_black_24dp = 2131165519;
    public static final int material_ic_clear_black_24dp = 2131165520;
    public static final int material_ic_edit_black_24dp = 2131165521;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165522;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165523;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165524;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165525;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165526;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165527;
    /**
     * The mtrl_ run is the longest contiguous stretch after the abc_ one. It holds 37 constants
     * from 2131165531 to 2131165567, since 2131165567 minus 2131165531 is 36.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131165531;
    public static final int mtrl_checkbox_button = 2131165532;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131165533;
    public static final int mtrl_checkbox_button_icon = 2131165534;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165535;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165536;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165537;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165538;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165539;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165540;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131165541;
    public static final int mtrl_dialog_background = 2131165542;
    public static final int mtrl_dropdown_arrow = 2131165543;
    public static final int mtrl_ic_arrow_drop_down = 2131165544;
    public static final int mtrl_ic_arrow_drop_up = 2131165545;
    public static final int mtrl_ic_cancel = 2131165546;
    public static final int mtrl_ic_check_mark = 2131165547;
    public static final int mtrl_ic_checkbox_checked = 2131165548;
    public static final int mtrl_ic_checkbox_unchecked = 2131165549;
    public static final int mtrl_ic_error = 2131165550;
    public static final int mtrl_ic_indeterminate = 2131165551;
    public static final int mtrl_navigation_bar_item_background = 2131165552;
    public static final int mtrl_popupmenu_background = 2131165553;
    public static final int mtrl_popupmenu_background_overlay = 2131165554;
    /**
     * The words after mtrl_switch_thumb_ sort alphabetically. So mtrl_switch_thumb_pressed at
     * 2131165559 falls between the checked variants below it and the unchecked variants above it.
     */
    public static final int mtrl_switch_thumb = 2131165555;
    public static final int mtrl_switch_thumb_checked = 2131165556;
    public static final int mtrl_switch_thumb_checked_pressed = 2131165557;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131165558;
    public static final int mtrl_switch_thumb_pressed = 2131165559;
    public static final int mtrl_switch_thumb_pressed_checked = 2131165560;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131165561;
    public static final int mtrl_switch_thumb_unchecked = 2131165562;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131165563;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131165564;
    public static final int mtrl_switch_track = 2131165565;
    public static final int mtrl_switch_track_decoration = 2131165566;
    public static final int mtrl_tabs_default_indicator = 2131165567;
    /**
     * This stands alone at 2131165570, three above mtrl_tabs_default_indicator at 2131165567.
     */
    public static final int navigation_empty_icon = 2131165570;
    /**
     * Twelve notification_ and notify_ values run contiguously from 2131165573 to 2131165584. The
     * notification_ names come first because i sorts before y at the sixth character.
     */
    public static final int notification_action_background = 2131165573;
    public static final int notification_bg = 2131165574;
    public static final int notification_bg_low = 2131165575;
    public static final int notification_bg_low_normal = 2131165576;
    public static final int notification_bg_low_pressed = 2131165577;
    public static final int notification_bg_normal = 2131165578;
    public static final int notification_bg_normal_pressed = 2131165579;
    public static final int notification_icon_background = 2131165580;
    public static final int notification_template_icon_bg = 2131165581;
    public static final int notification_template_icon_low_bg = 2131165582;
    public static final int notification_tile_bg = 2131165583;
    public static final int notify_panel_notification_icon_bg = 2131165584;
    /**
     * test_level_drawable at 2131165646 follows a jump of 62 from 2131165584. That is the widest
     * jump in this table, ahead of the 56 before design_ and the 48 before m3_.
     */
    public static final int test_level_drawable = 2131165646;
    /**
     * The table ends at 2131165653, so its values span 429 numbers from 2131165225. Of these, 180
     * are named and 249 are used by no constant in this class.
     */
    public static final int tooltip_frame_dark = 2131165652;
    public static final int tooltip_frame_light = 2131165653;
}
