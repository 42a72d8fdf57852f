/*
 * Declares named int constants grouped by name prefix and listed in ascending value order, so a
 * number can be read by name with no runtime lookup. Every field is a compile-time constant, so
 * javac copies the number into each class that reads it. Editing a value here therefore changes
 * nothing in callers that are already compiled until they are rebuilt too. The class has no
 * methods or state; it only groups the names.
 */
package app.drawableids;

/**
 * Abstract and without a declared constructor, so the fields are read statically as
 * DrawableIds.name. Being abstract blocks direct instantiation but not subclassing, and a subclass
 * would see these same values, not separate copies.
 */
public abstract class DrawableIds {

  /**
   * This first run rises by exactly one per line, from 2131230770 here to 2131230848 at
   * abc_vector_test, 79 names in all. The values must stay distinct because constants used as case
   * labels in one switch must differ or the switch will not compile.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230770;
  public static final int abc_action_bar_item_background_material = 2131230771;
  public static final int abc_btn_borderless_material = 2131230772;
  public static final int abc_btn_check_material = 2131230773;
  public static final int abc_btn_check_material_anim = 2131230774;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230775;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230776;
  public static final int abc_btn_colored_material = 2131230777;
  public static final int abc_btn_default_mtrl_shape = 2131230778;
  public static final int abc_btn_radio_material = 2131230779;
  public static final int abc_btn_radio_material_anim = 2131230780;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230781;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230782;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230783;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230784;
  public static final int abc_cab_background_internal_bg = 2131230785;
  public static final int abc_cab_background_top_material = 2131230786;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230787;
  public static final int abc_control_background_material = 2131230788;
  public static final int abc_dialog_material_background = 2131230789;
  public static final int abc_edit_text_material = 2131230790;
  public static final int abc_ic_ab_back_material = 2131230791;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230792;
  public static final int abc_ic_clear_material = 2131230793;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230794;
  public static final int abc_ic_go_search_api_material = 2131230795;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230796;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230797;
  public static final int abc_ic_menu_overflow_material = 2131230798;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230799;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230800;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230801;
  public static final int abc_ic_search_api_material = 2131230802;
  public static final int abc_ic_voice_search_api_material = 2131230803;
  public static final int abc_item_background_holo_dark = 2131230804;
  public static final int abc_item_background_holo_light = 2131230805;
  public static final int abc_list_divider_material = 2131230806;
  public static final int abc_list_divider_mtrl_alpha = 2131230807;
  public static final int abc_list_focused_holo = 2131230808;
  public static final int abc_list_longpressed_holo = 2131230809;
  public static final int abc_list_pressed_holo_dark = 2131230810;
  public static final int abc_list_pressed_holo_light = 2131230811;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230812;
  public static final int abc_list_selector_background_transition_holo_light = 2131230813;
  public static final int abc_list_selector_disabled_holo_dark = 2131230814;
  public static final int abc_list_selector_disabled_holo_light = 2131230815;
  public static final int abc_list_selector_holo_dark = 2131230816;
  public static final int abc_list_selector_holo_light = 2131230817;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230818;
  public static final int abc_popup_background_mtrl_mult = 2131230819;
  public static final int abc_ratingbar_indicator_material = 2131230820;
  public static final int abc_ratingbar_material = 2131230821;
  public static final int abc_ratingbar_small_material = 2131230822;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230823;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230824;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230825;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230826;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230827;
  public static final int abc_seekbar_thumb_material = 2131230828;
  public static final int abc_seekbar_tick_mark_material = 2131230829;
  public static final int abc_seekbar_track_material = 2131230830;
  public static final int abc_spinner_mtrl_am_alpha = 2131230831;
  public static final int abc_spinner_textfield_background_material = 2131230832;
  public static final int abc_star_black_48dp = 2131230833;
  public static final int abc_star_half_black_48dp = 2131230834;
  public static final int abc_switch_thumb_material = 2131230835;
  public static final int abc_switch_track_mtrl_alpha = 2131230836;
  public static final int abc_tab_indicator_material = 2131230837;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230838;
  public static final int abc_text_cursor_material = 2131230839;
  public static final int abc_text_select_handle_left_mtrl = 2131230840;
  public static final int abc_text_select_handle_middle_mtrl = 2131230841;
  public static final int abc_text_select_handle_right_mtrl = 2131230842;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230843;
  public static final int abc_textfield_default_mtrl_alpha = 2131230844;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230845;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230846;
  public static final int abc_textfield_search_material = 2131230847;
  /**
   * Last value of the consecutive run. The next declared value, 2131230992, is 144 higher and the
   * numbers between are not named here, so code must not assume that neighbouring names differ by
   * one.
   */
  public static final int abc_vector_test = 2131230848;

  /**
   * This pair stands alone: 2131230992 and 2131230993 are the only two values between the runs
   * before and after it.
   */
  public static final int avd_hide_password = 2131230992;
  public static final int avd_show_password = 2131230993;

  /**
   * Jumps from 2131230993 to 2131231000, so 2131230994 through 2131230999 have no name here, and a
   * lookup from number to name over this class would find nothing for them.
   */
  public static final int btn_checkbox_checked_mtrl = 2131231000;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231001;
  public static final int btn_checkbox_unchecked_mtrl = 2131231002;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231003;

  /**
   * Only 2131231004 is skipped between btn_checkbox_unchecked_to_checked_mtrl_animation and
   * btn_radio_off_mtrl, so the order stays strictly ascending with no duplicate.
   */
  public static final int btn_radio_off_mtrl = 2131231005;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131231006;
  public static final int btn_radio_on_mtrl = 2131231007;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131231008;
  /**
   * Jumps 43, from 2131231008 to 2131231051, and then runs by one through
   * design_snackbar_background at 2131231055.
   */
  public static final int design_fab_background = 2131231051;
  public static final int design_ic_visibility = 2131231052;
  public static final int design_ic_visibility_off = 2131231053;
  public static final int design_password_eye = 2131231054;
  public static final int design_snackbar_background = 2131231055;
  /**
   * A jump of 125 from 2131231055. The following value is 2131231182, so 2131231181 is left
   * unnamed between ic_arrow_back_black_24 and ic_call_answer.
   */
  public static final int ic_arrow_back_black_24 = 2131231180;
  public static final int ic_call_answer = 2131231182;
  public static final int ic_call_answer_low = 2131231183;
  public static final int ic_call_answer_video = 2131231184;
  public static final int ic_call_answer_video_low = 2131231185;
  public static final int ic_call_decline = 2131231186;
  public static final int ic_call_decline_low = 2131231187;
  public static final int ic_clear_black_24 = 2131231188;
  public static final int ic_clock_black_24dp = 2131231189;
  /**
   * Skips the seven values 2131231190 through 2131231196 after ic_clock_black_24dp.
   */
  public static final int ic_keyboard_black_24dp = 2131231197;
  public static final int ic_m3_chip_check = 2131231198;
  public static final int ic_m3_chip_checked_circle = 2131231199;
  public static final int ic_m3_chip_close = 2131231200;
  /**
   * Skips fourteen values, from 2131231200 to 2131231215, then runs by one to 2131231218 before
   * skipping 2131231219.
   */
  public static final int ic_mtrl_checked_circle = 2131231215;
  public static final int ic_mtrl_chip_checked_black = 2131231216;
  public static final int ic_mtrl_chip_checked_circle = 2131231217;
  public static final int ic_mtrl_chip_close_circle = 2131231218;
  public static final int ic_search_black_24 = 2131231220;

  /**
   * Stands alone at 2131231230, ten above ic_search_black_24 and 41 below m3_avd_hide_password.
   */
  public static final int indeterminate_static = 2131231230;


  /**
   * The two blank lines above have no effect on the compiler. This value continues from 2131231230
   * and starts a run of eleven that ends at 2131231281.
   */
  public static final int m3_avd_hide_password = 2131231271;
  public static final int m3_avd_show_password = 2131231272;
  public static final int m3_bottom_sheet_drag_handle = 2131231273;
  public static final int m3_password_eye = 2131231274;
  public static final int m3_popupmenu_background_overlay = 2131231275;
  public static final int m3_radiobutton_ripple = 2131231276;
  public static final int m3_selection_control_ripple = 2131231277;
  public static final int m3_tabs_background = 2131231278;
  public static final int m3_tabs_line_indicator = 2131231279;
  public static final int m3_tabs_rounded_line_indicator = 2131231280;
  public static final int m3_tabs_transparent_background = 2131231281;
  /**
   * Jumps fifteen, from 2131231281 to 2131231296, then continues by one.
   */
  public static final int material_cursor_drawable = 2131231296;
  public static final int material_ic_calendar_black_24dp = 2131231297;
  public static final int material_ic_clear_black_24dp = 2131231298;
  public static final int material_ic_edit_black_24dp = 2131231299;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231300;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231301;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231302;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231303;

  /**
   * Continues directly from 2131231303 with no gap; the blank line above splits a consecutive run
   * only visually.
   */
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231304;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231305;
  /**
   * Skips 2131231306 through 2131231308, then starts a run of nineteen that ends at
   * mtrl_ic_checkbox_unchecked, 2131231327.
   */
  public static final int mtrl_bottomsheet_drag_handle = 2131231309;
  public static final int mtrl_checkbox_button = 2131231310;
  public static final int mtrl_checkbox_button_checked_unchecked = 2131231311;
  public static final int mtrl_checkbox_button_icon = 2131231312;
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231313;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231314;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231315;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231316;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231317;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231318;
  public static final int mtrl_checkbox_button_unchecked_checked = 2131231319;
  public static final int mtrl_dialog_background = 2131231320;
  public static final int mtrl_dropdown_arrow = 2131231321;
  public static final int mtrl_ic_arrow_drop_down = 2131231322;
  public static final int mtrl_ic_arrow_drop_up = 2131231323;
  public static final int mtrl_ic_cancel = 2131231324;
  public static final int mtrl_ic_check_mark = 2131231325;
  public static final int mtrl_ic_checkbox_checked = 2131231326;
  public static final int mtrl_ic_checkbox_unchecked = 2131231327;

  /**
   * Also follows its predecessor by exactly one, 2131231327 to 2131231328, despite the blank line.
   */
  public static final int mtrl_ic_error = 2131231328;
  public static final int mtrl_ic_indeterminate = 2131231329;
  public static final int mtrl_navigation_bar_item_background = 2131231330;
  public static final int mtrl_popupmenu_background = 2131231331;
  public static final int mtrl_popupmenu_background_overlay = 2131231332;
  public static final int mtrl_switch_thumb = 2131231333;
  public static final int mtrl_switch_thumb_checked = 2131231334;
  public static final int mtrl_switch_thumb_checked_pressed = 2131231335;
  public static final int mtrl_switch_thumb_checked_unchecked = 2131231336;
  public static final int mtrl_switch_thumb_pressed = 2131231337;
  public static final int mtrl_switch_thumb_pressed_checked = 2131231338;
  public static final int mtrl_switch_thumb_pressed_unchecked = 2131231339;
  public static final int mtrl_switch_thumb_unchecked = 2131231340;
  public static final int mtrl_switch_thumb_unchecked_checked = 2131231341;
  public static final int mtrl_switch_thumb_unchecked_pressed = 2131231342;
  public static final int mtrl_switch_track = 2131231343;
  public static final int mtrl_switch_track_decoration = 2131231344;
  public static final int mtrl_tabs_default_indicator = 2131231345;
  public static final int navigation_empty_icon = 2131231346;
  /**
   * Skips eight values after navigation_empty_icon, from 2131231346 to 2131231355, then runs by
   * one to 2131231367.
   */
  public static final int notification_action_background = 2131231355;
  public static final int notification_bg = 2131231356;
  public static final int notification_bg_low = 2131231357;
  public static final int notification_bg_low_normal = 2131231358;
  public static final int notification_bg_low_pressed = 2131231359;
  public static final int notification_bg_normal = 2131231360;
  public static final int notification_bg_normal_pressed = 2131231361;
  public static final int notification_icon_background = 2131231362;
  public static final int notification_oversize_large_icon_bg = 2131231363;
  public static final int notification_template_icon_bg = 2131231364;
  public static final int notification_template_icon_low_bg = 2131231365;
  public static final int notification_tile_bg = 2131231366;
  public static final int notify_panel_notification_icon_bg = 2131231367;
  /**
   * The widest jump in the file, 128, from 2131231367 to 2131231495.
   */
  public static final int test_level_drawable = 2131231495;
  public static final int tooltip_frame_dark = 2131231499;
  /**
   * Largest value here, 2131231500. A constant added after it keeps the list ascending only if its
   * value is higher, and an int literal above 2147483647 would not compile.
   */
  public static final int tooltip_frame_light = 2131231500;

}
