package com.lanmetro.base.ui.vrwidget;

public final class R {

  private R() {}

  public static final class attr {
    private attr() {}

    public static final int alpha = 2130968627;
    public static final int font = 2130969248;
    public static final int fontProviderAuthority = 2130969250;
    public static final int fontProviderCerts = 2130969251;
    public static final int fontProviderFallbackQuery = 2130969252;
    public static final int fontProviderFetchStrategy = 2130969253;
    public static final int fontProviderFetchTimeout = 2130969254;
    public static final int fontProviderPackage = 2130969255;
    public static final int fontProviderQuery = 2130969256;
    public static final int fontProviderSystemFontFamily = 2130969257;
    public static final int fontStyle = 2130969258;
    public static final int fontVariationSettings = 2130969259;
    public static final int fontWeight = 2130969260;
    public static final int lStar = 2130969384;
    public static final int nestedScrollViewStyle = 2130969685;
    public static final int queryPatterns = 2130969797;
    public static final int shortcutMatchRequired = 2130969869;
    public static final int ttcIndex = 2130970177;
  }

  public static final class color {
    private color() {}

    public static final int alignment_marker_color = 2131099680;
    public static final int androidx_core_ripple_material_light = 2131099681;
    public static final int androidx_core_secondary_text_default_material_light = 2131099682;
    public static final int call_notification_answer_color = 2131099712;
    public static final int call_notification_decline_color = 2131099713;
    public static final int notification_action_color_filter = 2131100728;
    public static final int notification_icon_bg_color = 2131100729;
    public static final int ripple_material_light = 2131100941;
    public static final int secondary_text_default_material_light = 2131100946;
    public static final int white_transparent = 2131101025;
  }

  public static final class dimen {
    private dimen() {}

    public static final int alignment_marker_height = 2131165273;
    public static final int alignment_marker_thickness = 2131165274;
    public static final int button_padding = 2131165279;
    public static final int compat_button_inset_horizontal_material = 2131165325;
    public static final int compat_button_inset_vertical_material = 2131165326;
    public static final int compat_button_padding_horizontal_material = 2131165327;
    public static final int compat_button_padding_vertical_material = 2131165328;
    public static final int compat_control_corner_material = 2131165329;
    public static final int compat_notification_large_icon_max_height = 2131165330;
    public static final int compat_notification_large_icon_max_width = 2131165331;
    public static final int notification_action_icon_size = 2131166403;
    public static final int notification_action_text_size = 2131166404;
    public static final int notification_big_circle_margin = 2131166405;
    public static final int notification_content_margin_start = 2131166406;
    public static final int notification_large_icon_height = 2131166407;
    public static final int notification_large_icon_width = 2131166408;
    public static final int notification_main_column_padding_top = 2131166409;
    public static final int notification_media_narrow_margin = 2131166410;
    public static final int notification_right_icon_size = 2131166411;
    public static final int notification_right_side_padding_top = 2131166412;
    public static final int notification_small_icon_background_padding = 2131166413;
    public static final int notification_small_icon_size_as_large = 2131166414;
    public static final int notification_subtext_size = 2131166415;
    public static final int notification_top_pad = 2131166416;
    public static final int notification_top_pad_large_text = 2131166417;
    public static final int transition_bottom_bar_height = 2131166558;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_call_answer = 2131231349;
    public static final int ic_call_answer_low = 2131231350;
    public static final int ic_call_answer_video = 2131231351;
    public static final int ic_call_answer_video_low = 2131231352;
    public static final int ic_call_decline = 2131231353;
    public static final int ic_call_decline_low = 2131231354;
    public static final int notification_action_background = 2131231976;
    public static final int notification_bg = 2131231977;
    public static final int notification_bg_low = 2131231978;
    public static final int notification_bg_low_normal = 2131231979;
    public static final int notification_bg_low_pressed = 2131231980;
    public static final int notification_bg_normal = 2131231981;
    public static final int notification_bg_normal_pressed = 2131231982;
    public static final int notification_icon_background = 2131231983;
    public static final int notification_oversize_large_icon_bg = 2131231984;
    public static final int notification_template_icon_bg = 2131231985;
    public static final int notification_template_icon_low_bg = 2131231986;
    public static final int notification_tile_bg = 2131231987;
    public static final int notify_panel_notification_icon_bg = 2131231988;
    public static final int quantum_ic_cardboard_white_24 = 2131232446;
    public static final int quantum_ic_close_white_24 = 2131232450;
    public static final int quantum_ic_fullscreen_white_24 = 2131232457;
    public static final int quantum_ic_info_white_24 = 2131232458;
    public static final int quantum_ic_settings_white_24 = 2131232476;
    public static final int rippleable = 2131232495;
    public static final int transition = 2131232543;
  }

  public static final class id {
    private id() {}

    public static final int accessibility_action_clickable_span = 2131296370;
    public static final int accessibility_custom_action_0 = 2131296371;
    public static final int accessibility_custom_action_1 = 2131296372;
    public static final int accessibility_custom_action_10 = 2131296373;
    public static final int accessibility_custom_action_11 = 2131296374;
    public static final int accessibility_custom_action_12 = 2131296375;
    public static final int accessibility_custom_action_13 = 2131296376;
    public static final int accessibility_custom_action_14 = 2131296377;
    public static final int accessibility_custom_action_15 = 2131296378;
    public static final int accessibility_custom_action_16 = 2131296379;
    public static final int accessibility_custom_action_17 = 2131296380;
    public static final int accessibility_custom_action_18 = 2131296381;
    public static final int accessibility_custom_action_19 = 2131296382;
    public static final int accessibility_custom_action_2 = 2131296383;
    public static final int accessibility_custom_action_20 = 2131296384;
    public static final int accessibility_custom_action_21 = 2131296385;
    public static final int accessibility_custom_action_22 = 2131296386;
    public static final int accessibility_custom_action_23 = 2131296387;
    public static final int accessibility_custom_action_24 = 2131296388;
    public static final int accessibility_custom_action_25 = 2131296389;
    public static final int accessibility_custom_action_26 = 2131296390;
    public static final int accessibility_custom_action_27 = 2131296391;
    public static final int accessibility_custom_action_28 = 2131296392;
    public static final int accessibility_custom_action_29 = 2131296393;
    public static final int accessibility_custom_action_3 = 2131296394;
    public static final int accessibility_custom_action_30 = 2131296395;
    public static final int accessibility_custom_action_31 = 2131296396;
    public static final int accessibility_custom_action_4 = 2131296397;
    public static final int accessibility_custom_action_5 = 2131296398;
    public static final int accessibility_custom_action_6 = 2131296399;
    public static final int accessibility_custom_action_7 = 2131296400;
    public static final int accessibility_custom_action_8 = 2131296401;
    public static final int accessibility_custom_action_9 = 2131296402;
    public static final int action_container = 2131296420;
    public static final int action_divider = 2131296426;
    public static final int action_image = 2131296428;
    public static final int action_text = 2131296450;
    public static final int actions = 2131296453;
    public static final int async = 2131296511;
    public static final int back_button = 2131296562;
    public static final int blocking = 2131296574;
    public static final int chronometer = 2131296706;
    public static final int control_layout = 2131296783;
    public static final int dialog_button = 2131296872;
    public static final int divider = 2131296897;
    public static final int edit_text_id = 2131296971;
    public static final int forever = 2131297073;
    public static final int fullscreen_back_button = 2131297078;
    public static final int fullscreen_button = 2131297079;
    public static final int hide_ime_id = 2131297112;
    public static final int icon = 2131297124;
    public static final int icon_group = 2131297127;
    public static final int info = 2131297197;
    public static final int info_button = 2131297198;
    public static final int italic = 2131297214;
    public static final int line1 = 2131297300;
    public static final int line3 = 2131297301;
    public static final int normal = 2131297535;
    public static final int notification_background = 2131297537;
    public static final int notification_main_column = 2131297539;
    public static final int notification_main_column_container = 2131297540;
    public static final int right_icon = 2131298086;
    public static final int right_side = 2131298087;
    public static final int tag_accessibility_actions = 2131298275;
    public static final int tag_accessibility_clickable_spans = 2131298276;
    public static final int tag_accessibility_heading = 2131298277;
    public static final int tag_accessibility_pane_title = 2131298278;
    public static final int tag_compat_insets_dispatch = 2131298280;
    public static final int tag_on_apply_window_listener = 2131298285;
    public static final int tag_on_receive_content_listener = 2131298286;
    public static final int tag_on_receive_content_mime_types = 2131298287;
    public static final int tag_screen_reader_focusable = 2131298288;
    public static final int tag_state_description = 2131298289;
    public static final int tag_system_bar_state_monitor = 2131298290;
    public static final int tag_transition_group = 2131298291;
    public static final int tag_unhandled_key_event_manager = 2131298292;
    public static final int tag_unhandled_key_listeners = 2131298293;
    public static final int tag_window_insets_animation_callback = 2131298294;
    public static final int text = 2131298297;
    public static final int text2 = 2131298298;
    public static final int time = 2131298416;
    public static final int title = 2131298423;
    public static final int transition_bottom_frame = 2131298447;
    public static final int transition_frame = 2131298450;
    public static final int transition_icon = 2131298451;
    public static final int transition_question_text = 2131298456;
    public static final int transition_switch_action = 2131298458;
    public static final int transition_text = 2131298459;
    public static final int transition_top_frame = 2131298460;
    public static final int ui_alignment_marker = 2131298500;
    public static final int ui_back_button = 2131298501;
    public static final int ui_settings_button = 2131298502;
    public static final int view_tree_disjoint_parent = 2131298550;
    public static final int view_tree_lifecycle_owner = 2131298551;
    public static final int view_tree_view_model_store_owner = 2131298554;
    public static final int vr_mode_button = 2131298570;
    public static final int vrwidget_inner_view = 2131298571;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 2131361879;
  }

  public static final class layout {
    private layout() {}

    public static final int back_button = 2131492910;
    public static final int custom_dialog = 2131492946;
    public static final int ime_base_split_test_activity = 2131493050;
    public static final int ime_secondary_split_test_activity = 2131493051;
    public static final int notification_action = 2131493134;
    public static final int notification_action_tombstone = 2131493135;
    public static final int notification_template_custom_big = 2131493142;
    public static final int notification_template_icon_group = 2131493143;
    public static final int notification_template_part_chronometer = 2131493147;
    public static final int notification_template_part_time = 2131493148;
    public static final int settings_button = 2131493347;
    public static final int transition_view = 2131493357;
    public static final int ui_layer = 2131493360;
    public static final int ui_layer_with_portrait_support = 2131493361;
    public static final int ui_view_embed = 2131493362;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 2131886206;
    public static final int back_button_content_description = 2131886233;
    public static final int call_notification_answer_action = 2131886291;
    public static final int call_notification_answer_video_action = 2131886292;
    public static final int call_notification_decline_action = 2131886293;
    public static final int call_notification_hang_up_action = 2131886294;
    public static final int call_notification_incoming_text = 2131886295;
    public static final int call_notification_ongoing_text = 2131886296;
    public static final int call_notification_screening_text = 2131886297;
    public static final int cancel_button = 2131886301;
    public static final int dialog_button_got_it = 2131886562;
    public static final int dialog_button_open_help_center = 2131886563;
    public static final int dialog_message_incompatible_phone = 2131886564;
    public static final int dialog_message_no_cardboard = 2131886565;
    public static final int dialog_title = 2131886566;
    public static final int dialog_title_incompatible_phone = 2131886567;
    public static final int dialog_title_vr_core_not_enabled = 2131886568;
    public static final int dialog_title_vr_core_not_installed = 2131886569;
    public static final int dialog_title_warning = 2131886570;
    public static final int dialog_vr_core_not_enabled = 2131886571;
    public static final int dialog_vr_core_not_installed = 2131886572;
    public static final int go_to_playstore_button = 2131886802;
    public static final int go_to_vr_listeners_settings_button = 2131886803;
    public static final int gvr_vr_mode_component = 2131886810;
    public static final int no_browser_text = 2131887174;
    public static final int place_your_phone_into_cardboard = 2131887308;
    public static final int place_your_viewer_into_viewer_format = 2131887309;
    public static final int settings_button_content_description = 2131888045;
    public static final int setup_button = 2131888047;
    public static final int status_bar_notification_info_overflow = 2131888128;
    public static final int switch_viewer_action = 2131888683;
    public static final int switch_viewer_prompt = 2131888684;
  }

  public static final class style {
    private style() {}

    public static final int ControlButton = 2131951933;
    public static final int GvrDialogTheme = 2131951953;
    public static final int NoSystemUI = 2131952025;
    public static final int TextAppearance_Compat_Notification = 2131952309;
    public static final int TextAppearance_Compat_Notification_Info = 2131952310;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131952312;
    public static final int TextAppearance_Compat_Notification_Time = 2131952315;
    public static final int TextAppearance_Compat_Notification_Title = 2131952317;
    public static final int UiButton = 2131952793;
    public static final int VrActivityTheme = 2131952794;
    public static final int Widget_Compat_NotificationActionContainer = 2131952871;
    public static final int Widget_Compat_NotificationActionText = 2131952872;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] Capability = {2130969797, 2130969869};
    public static final int Capability_queryPatterns = 0;
    public static final int Capability_shortcutMatchRequired = 1;
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968627, 2130969384};
    public static final int ColorStateListItem_android_color = 0;
    public static final int ColorStateListItem_android_alpha = 1;
    public static final int ColorStateListItem_android_lStar = 2;
    public static final int ColorStateListItem_alpha = 3;
    public static final int ColorStateListItem_lStar = 4;
    public static final int[] FontFamily = {2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255,
        2130969256, 2130969257};
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFallbackQuery = 2;
    public static final int FontFamily_fontProviderFetchStrategy = 3;
    public static final int FontFamily_fontProviderFetchTimeout = 4;
    public static final int FontFamily_fontProviderPackage = 5;
    public static final int FontFamily_fontProviderQuery = 6;
    public static final int FontFamily_fontProviderSystemFontFamily = 7;
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969248,
        2130969258, 2130969259, 2130969260, 2130970177};
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int[] FontFamilyProviderFallback = {2130969256, 2130969257, 2130969259};
    public static final int FontFamilyProviderFallback_fontProviderQuery = 0;
    public static final int FontFamilyProviderFallback_fontProviderSystemFontFamily = 1;
    public static final int FontFamilyProviderFallback_fontVariationSettings = 2;
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
        16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int GradientColor_android_startColor = 0;
    public static final int GradientColor_android_endColor = 1;
    public static final int GradientColor_android_type = 2;
    public static final int GradientColor_android_centerX = 3;
    public static final int GradientColor_android_centerY = 4;
    public static final int GradientColor_android_gradientRadius = 5;
    public static final int GradientColor_android_tileMode = 6;
    public static final int GradientColor_android_centerColor = 7;
    public static final int GradientColor_android_startX = 8;
    public static final int GradientColor_android_startY = 9;
    public static final int GradientColor_android_endX = 10;
    public static final int GradientColor_android_endY = 11;
    public static final int[] GradientColorItem = {16843173, 16844052};
    public static final int GradientColorItem_android_color = 0;
    public static final int GradientColorItem_android_offset = 1;
  }
}
