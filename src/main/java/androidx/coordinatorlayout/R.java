package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 2130968629;
        public static int coordinatorLayoutStyle = 2130969006;
        public static int font = 2130969241;
        public static int fontProviderAuthority = 2130969243;
        public static int fontProviderCerts = 2130969244;
        public static int fontProviderFetchStrategy = 2130969246;
        public static int fontProviderFetchTimeout = 2130969247;
        public static int fontProviderPackage = 2130969248;
        public static int fontProviderQuery = 2130969249;
        public static int fontStyle = 2130969251;
        public static int fontVariationSettings = 2130969252;
        public static int fontWeight = 2130969253;
        public static int keylines = 2130969384;
        public static int layout_anchor = 2130969415;
        public static int layout_anchorGravity = 2130969416;
        public static int layout_behavior = 2130969417;
        public static int layout_dodgeInsetEdges = 2130969466;
        public static int layout_insetEdge = 2130969479;
        public static int layout_keyline = 2130969480;
        public static int statusBarBackground = 2130970010;
        public static int ttcIndex = 2130970252;

        private attr() {}
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100689;
        public static int notification_icon_bg_color = 2131100690;
        public static int ripple_material_light = 2131100702;
        public static int secondary_text_default_material_light = 2131100704;

        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165307;
        public static int compat_button_inset_vertical_material = 2131165308;
        public static int compat_button_padding_horizontal_material = 2131165309;
        public static int compat_button_padding_vertical_material = 2131165310;
        public static int compat_control_corner_material = 2131165311;
        public static int compat_notification_large_icon_max_height = 2131165312;
        public static int compat_notification_large_icon_max_width = 2131165313;
        public static int notification_action_icon_size = 2131166300;
        public static int notification_action_text_size = 2131166301;
        public static int notification_big_circle_margin = 2131166302;
        public static int notification_content_margin_start = 2131166303;
        public static int notification_large_icon_height = 2131166304;
        public static int notification_large_icon_width = 2131166305;
        public static int notification_main_column_padding_top = 2131166306;
        public static int notification_media_narrow_margin = 2131166307;
        public static int notification_right_icon_size = 2131166308;
        public static int notification_right_side_padding_top = 2131166309;
        public static int notification_small_icon_background_padding = 2131166310;
        public static int notification_small_icon_size_as_large = 2131166311;
        public static int notification_subtext_size = 2131166312;
        public static int notification_top_pad = 2131166313;
        public static int notification_top_pad_large_text = 2131166314;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 2131231586;
        public static int notification_bg = 2131231587;
        public static int notification_bg_low = 2131231588;
        public static int notification_bg_low_normal = 2131231589;
        public static int notification_bg_low_pressed = 2131231590;
        public static int notification_bg_normal = 2131231591;
        public static int notification_bg_normal_pressed = 2131231592;
        public static int notification_icon_background = 2131231593;
        public static int notification_template_icon_bg = 2131231595;
        public static int notification_template_icon_low_bg = 2131231596;
        public static int notification_tile_bg = 2131231597;
        public static int notify_panel_notification_icon_bg = 2131231598;

        private drawable() {}
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131361817;
        public static int accessibility_custom_action_0 = 2131361818;
        public static int accessibility_custom_action_1 = 2131361819;
        public static int accessibility_custom_action_10 = 2131361820;
        public static int accessibility_custom_action_11 = 2131361821;
        public static int accessibility_custom_action_12 = 2131361822;
        public static int accessibility_custom_action_13 = 2131361823;
        public static int accessibility_custom_action_14 = 2131361824;
        public static int accessibility_custom_action_15 = 2131361825;
        public static int accessibility_custom_action_16 = 2131361826;
        public static int accessibility_custom_action_17 = 2131361827;
        public static int accessibility_custom_action_18 = 2131361828;
        public static int accessibility_custom_action_19 = 2131361829;
        public static int accessibility_custom_action_2 = 2131361830;
        public static int accessibility_custom_action_20 = 2131361831;
        public static int accessibility_custom_action_21 = 2131361832;
        public static int accessibility_custom_action_22 = 2131361833;
        public static int accessibility_custom_action_23 = 2131361834;
        public static int accessibility_custom_action_24 = 2131361835;
        public static int accessibility_custom_action_25 = 2131361836;
        public static int accessibility_custom_action_26 = 2131361837;
        public static int accessibility_custom_action_27 = 2131361838;
        public static int accessibility_custom_action_28 = 2131361839;
        public static int accessibility_custom_action_29 = 2131361840;
        public static int accessibility_custom_action_3 = 2131361841;
        public static int accessibility_custom_action_30 = 2131361842;
        public static int accessibility_custom_action_31 = 2131361843;
        public static int accessibility_custom_action_4 = 2131361844;
        public static int accessibility_custom_action_5 = 2131361845;
        public static int accessibility_custom_action_6 = 2131361846;
        public static int accessibility_custom_action_7 = 2131361847;
        public static int accessibility_custom_action_8 = 2131361848;
        public static int accessibility_custom_action_9 = 2131361849;
        public static int action_container = 2131361861;
        public static int action_divider = 2131361863;
        public static int action_image = 2131361864;
        public static int action_text = 2131361870;
        public static int actions = 2131361871;
        public static int async = 2131361919;
        public static int blocking = 2131361966;
        public static int bottom = 2131361968;
        public static int chronometer = 2131362056;
        public static int dialog_button = 2131362122;
        public static int end = 2131362156;
        public static int forever = 2131362244;
        public static int icon = 2131362277;
        public static int icon_group = 2131362279;
        public static int info = 2131362301;
        public static int italic = 2131362314;
        public static int left = 2131362326;
        public static int line1 = 2131362330;
        public static int line3 = 2131362331;
        public static int none = 2131362507;
        public static int normal = 2131362508;
        public static int notification_background = 2131362510;
        public static int notification_main_column = 2131362511;
        public static int notification_main_column_container = 2131362512;
        public static int right = 2131362598;
        public static int right_icon = 2131362600;
        public static int right_side = 2131362601;
        public static int start = 2131362684;
        public static int tag_accessibility_actions = 2131362707;
        public static int tag_accessibility_clickable_spans = 2131362708;
        public static int tag_accessibility_heading = 2131362709;
        public static int tag_accessibility_pane_title = 2131362710;
        public static int tag_screen_reader_focusable = 2131362716;
        public static int tag_transition_group = 2131362719;
        public static int tag_unhandled_key_event_manager = 2131362720;
        public static int tag_unhandled_key_listeners = 2131362721;
        public static int text = 2131362723;
        public static int text2 = 2131362724;
        public static int time = 2131362745;
        public static int title = 2131362754;
        public static int top = 2131362762;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427409;

        private integer() {}
    }

    public static final class layout {
        public static int custom_dialog = 2131558439;
        public static int notification_action = 2131558627;
        public static int notification_action_tombstone = 2131558628;
        public static int notification_template_custom_big = 2131558635;
        public static int notification_template_icon_group = 2131558636;
        public static int notification_template_part_chronometer = 2131558640;
        public static int notification_template_part_time = 2131558641;

        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131886662;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131952162;
        public static int TextAppearance_Compat_Notification_Info = 2131952163;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952165;
        public static int TextAppearance_Compat_Notification_Time = 2131952168;
        public static int TextAppearance_Compat_Notification_Title = 2131952170;
        public static int Widget_Compat_NotificationActionContainer = 2131952586;
        public static int Widget_Compat_NotificationActionText = 2131952587;
        public static int Widget_Support_CoordinatorLayout = 2131952927;

        private style() {}
    }

    public static final class styleable {
        public static int[] ColorStateListItem;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] CoordinatorLayout;
        public static int CoordinatorLayout_Layout_android_layout_gravity;
        public static int[] CoordinatorLayout_Layout;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] FontFamily;
        public static int[] FontFamilyFont;
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] GradientColor;
        public static int[] GradientColorItem;
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;

        private styleable() {}

        static {
            int[] colorStateListAttrs = new int[5];
            colorStateListAttrs[0] = 16843173;
            colorStateListAttrs[1] = 16843551;
            colorStateListAttrs[2] = 16844359;
            colorStateListAttrs[3] = 2130968629;
            colorStateListAttrs[4] = 2130969399;
            ColorStateListItem = colorStateListAttrs;
            CoordinatorLayout = new int[]{2130969384, 2130970010};
            CoordinatorLayout_Layout = new int[]{16842931, 2130969415, 2130969416, 2130969417, 2130969466, 2130969479, 2130969480};
            FontFamily = new int[]{2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969241, 2130969251, 2130969252, 2130969253, 2130970252};
            GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColorItem = new int[]{16843173, 16844052};
        }
    }
}
