/*
 * Defines integer constants grouped by resource kind in ten nested classes, letting other code
 * refer to a resource by a name such as R2.layout.slidingmenumain instead of a bare number. Every
 * field is a public static final int with a literal initializer, so each is a compile-time
 * constant that the Java compiler copies into the code that uses it, and it may appear in
 * annotation values and switch case labels. The values run from 1 to 211 across all groups, and
 * each number is used exactly once, so a value identifies one name in the whole file, not just one
 * within its group.
 */
package com.jeremyfeinstein.slidingmenu.lib;

/**
 * R2 holds only nested classes and no instance state, so callers read fields through the class
 * name; for example, R2.id.title yields 122. Because the constants are inlined at compile time,
 * changing a value here has no effect on callers that are already compiled until they are rebuilt.
 */
public final class R2 {
    /**
     * Attribute names are numbered 1 through 35 in the same alphabetical order as their
     * declarations, so alpha is 1 and viewBehind is 35. These numbers are separate from the
     * styleable entries that share a suffix: attr.behindOffset is 2 while
     * styleable.SlidingMenu_behindOffset is 198, so the two are not interchangeable as values.
     */
    public static final class attr {
        public static final int alpha = 1;
        public static final int behindOffset = 2;
        public static final int behindScrollScale = 3;
        public static final int behindWidth = 4;
        public static final int coordinatorLayoutStyle = 5;
        public static final int fadeDegree = 6;
        public static final int fadeEnabled = 7;
        public static final int font = 8;
        public static final int fontProviderAuthority = 9;
        public static final int fontProviderCerts = 10;
        public static final int fontProviderFetchStrategy = 11;
        public static final int fontProviderFetchTimeout = 12;
        public static final int fontProviderPackage = 13;
        public static final int fontProviderQuery = 14;
        public static final int fontStyle = 15;
        public static final int fontVariationSettings = 16;
        public static final int fontWeight = 17;
        /**
         * keylines (18) sorts before the layout_ names because k precedes l, and the six layout_
         * names then take 19 through 24 in declared order.
         */
        public static final int keylines = 18;
        public static final int layout_anchor = 19;
        public static final int layout_anchorGravity = 20;
        public static final int layout_behavior = 21;
        public static final int layout_dodgeInsetEdges = 22;
        public static final int layout_insetEdge = 23;
        public static final int layout_keyline = 24;
        public static final int mode = 25;
        public static final int selectorDrawable = 26;
        public static final int selectorEnabled = 27;
        public static final int shadowDrawable = 28;
        public static final int shadowWidth = 29;
        public static final int statusBarBackground = 30;
        public static final int touchModeAbove = 31;
        public static final int touchModeBehind = 32;
        public static final int ttcIndex = 33;
        public static final int viewAbove = 34;
        public static final int viewBehind = 35;
    }

    /**
     * Color constants continue the shared numbering directly from attr, taking 36 through 42, so
     * the last attr value plus one gives the first color value. Here each trailing comment matches
     * its field name exactly because the names contain only characters legal in a Java identifier.
     */
    public static final class color {
        public static final int notification_action_color_filter = 36; // notification_action_color_filter
        public static final int notification_icon_bg_color = 37; // notification_icon_bg_color
        public static final int notification_material_background_media_default_color = 38; // notification_material_background_media_default_color
        public static final int primary_text_default_material_dark = 39; // primary_text_default_material_dark
        public static final int ripple_material_light = 40; // ripple_material_light
        public static final int secondary_text_default_material_dark = 41; // secondary_text_default_material_dark
        public static final int secondary_text_default_material_light = 42; // secondary_text_default_material_light
    }

    /**
     * Dimension constants take 43 through 68, which is 26 names in alphabetical order, starting
     * with compat_button_inset_horizontal_material at 43 and ending with subtitle_shadow_radius at
     * 68.
     */
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 43; // compat_button_inset_horizontal_material
        public static final int compat_button_inset_vertical_material = 44; // compat_button_inset_vertical_material
        public static final int compat_button_padding_horizontal_material = 45; // compat_button_padding_horizontal_material
        public static final int compat_button_padding_vertical_material = 46; // compat_button_padding_vertical_material
        public static final int compat_control_corner_material = 47; // compat_control_corner_material
        public static final int compat_notification_large_icon_max_height = 48; // compat_notification_large_icon_max_height
        public static final int compat_notification_large_icon_max_width = 49; // compat_notification_large_icon_max_width
        public static final int notification_action_icon_size = 50; // notification_action_icon_size
        public static final int notification_action_text_size = 51; // notification_action_text_size
        public static final int notification_big_circle_margin = 52; // notification_big_circle_margin
        public static final int notification_content_margin_start = 53; // notification_content_margin_start
        public static final int notification_large_icon_height = 54; // notification_large_icon_height
        public static final int notification_large_icon_width = 55; // notification_large_icon_width
        public static final int notification_main_column_padding_top = 56; // notification_main_column_padding_top
        public static final int notification_media_narrow_margin = 57; // notification_media_narrow_margin
        public static final int notification_right_icon_size = 58; // notification_right_icon_size
        public static final int notification_right_side_padding_top = 59; // notification_right_side_padding_top
        public static final int notification_small_icon_background_padding = 60; // notification_small_icon_background_padding
        public static final int notification_small_icon_size_as_large = 61; // notification_small_icon_size_as_large
        public static final int notification_subtext_size = 62; // notification_subtext_size
        public static final int notification_top_pad = 63; // notification_top_pad
        public static final int notification_top_pad_large_text = 64; // notification_top_pad_large_text
        public static final int subtitle_corner_radius = 65; // subtitle_corner_radius
        public static final int subtitle_outline_width = 66; // subtitle_outline_width
        public static final int subtitle_shadow_offset = 67; // subtitle_shadow_offset
        public static final int subtitle_shadow_radius = 68; // subtitle_shadow_radius
    }

    /**
     * Drawable constants take 69 through 80. notification_bg (70) comes before notification_bg_low
     * (71) because a name that is a prefix of another sorts first.
     */
    public static final class drawable {
        public static final int notification_action_background = 69; // notification_action_background
        public static final int notification_bg = 70; // notification_bg
        public static final int notification_bg_low = 71; // notification_bg_low
        public static final int notification_bg_low_normal = 72; // notification_bg_low_normal
        public static final int notification_bg_low_pressed = 73; // notification_bg_low_pressed
        public static final int notification_bg_normal = 74; // notification_bg_normal
        public static final int notification_bg_normal_pressed = 75; // notification_bg_normal_pressed
        public static final int notification_icon_background = 76; // notification_icon_background
        public static final int notification_template_icon_bg = 77; // notification_template_icon_bg
        public static final int notification_template_icon_low_bg = 78; // notification_template_icon_low_bg
        public static final int notification_tile_bg = 79; // notification_tile_bg
        public static final int notify_panel_notification_icon_bg = 80; // notify_panel_notification_icon_bg
    }

    /**
     * View id constants take 81 through 123, the largest group outside styleable with 43 names.
     * Names such as left, right, start and end are plain fields holding only their numbers; for
     * example, left is 100 and right is 110.
     */
    public static final class id {
        public static final int action0 = 81; // action0
        public static final int action_container = 82; // action_container
        public static final int action_divider = 83; // action_divider
        public static final int action_image = 84; // action_image
        public static final int action_text = 85; // action_text
        public static final int actions = 86; // actions
        public static final int async = 87; // async
        public static final int blocking = 88; // blocking
        public static final int bottom = 89; // bottom
        public static final int cancel_action = 90; // cancel_action
        public static final int chronometer = 91; // chronometer
        public static final int end = 92; // end
        public static final int end_padder = 93; // end_padder
        public static final int forever = 94; // forever
        public static final int fullscreen = 95; // fullscreen
        public static final int icon = 96; // icon
        public static final int icon_group = 97; // icon_group
        public static final int info = 98; // info
        public static final int italic = 99; // italic
        public static final int left = 100; // left
        /**
         * line1 is 101 and line3 is 102 because numbers follow the declared names consecutively,
         * not the digits inside the names.
         */
        public static final int line1 = 101; // line1
        public static final int line3 = 102; // line3
        public static final int margin = 103; // margin
        public static final int media_actions = 104; // media_actions
        public static final int none = 105; // none
        public static final int normal = 106; // normal
        public static final int notification_background = 107; // notification_background
        public static final int notification_main_column = 108; // notification_main_column
        public static final int notification_main_column_container = 109; // notification_main_column_container
        public static final int right = 110; // right
        public static final int right_icon = 111; // right_icon
        public static final int right_side = 112; // right_side
        public static final int selected_view = 113; // selected_view
        public static final int start = 114; // start
        public static final int status_bar_latest_event_content = 115; // status_bar_latest_event_content
        public static final int tag_transition_group = 116; // tag_transition_group
        public static final int tag_unhandled_key_event_manager = 117; // tag_unhandled_key_event_manager
        public static final int tag_unhandled_key_listeners = 118; // tag_unhandled_key_listeners
        public static final int text = 119; // text
        public static final int text2 = 120; // text2
        public static final int time = 121; // time
        public static final int title = 122; // title
        public static final int top = 123; // top
    }

    /**
     * The two integer constants take 124 and 125. Each field holds only its number from the shared
     * sequence, so reading cancel_button_image_alpha gives 124.
     */
    public static final class integer {
        public static final int cancel_button_image_alpha = 124; // cancel_button_image_alpha
        public static final int status_bar_notification_info_maxnum = 125; // status_bar_notification_info_maxnum
    }

    /**
     * Layout constants take 126 through 141. slidingmenumain comes last at 141 because it sorts
     * after every notification_ name, and the single string constant then continues at 142.
     */
    public static final class layout {
        public static final int notification_action = 126; // notification_action
        public static final int notification_action_tombstone = 127; // notification_action_tombstone
        public static final int notification_media_action = 128; // notification_media_action
        public static final int notification_media_cancel_action = 129; // notification_media_cancel_action
        public static final int notification_template_big_media = 130; // notification_template_big_media
        public static final int notification_template_big_media_custom = 131; // notification_template_big_media_custom
        public static final int notification_template_big_media_narrow = 132; // notification_template_big_media_narrow
        public static final int notification_template_big_media_narrow_custom = 133; // notification_template_big_media_narrow_custom
        public static final int notification_template_custom_big = 134; // notification_template_custom_big
        public static final int notification_template_icon_group = 135; // notification_template_icon_group
        public static final int notification_template_lines_media = 136; // notification_template_lines_media
        public static final int notification_template_media = 137; // notification_template_media
        public static final int notification_template_media_custom = 138; // notification_template_media_custom
        public static final int notification_template_part_chronometer = 139; // notification_template_part_chronometer
        public static final int notification_template_part_time = 140; // notification_template_part_time
        public static final int slidingmenumain = 141; // slidingmenumain
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 142; // status_bar_notification_info_overflow
    }

    /**
     * Each style field name is the dotted name in its trailing comment with every dot replaced by
     * an underscore, because a dot cannot appear in a Java identifier. For example,
     * TextAppearance.Compat.Notification.Info becomes TextAppearance_Compat_Notification_Info,
     * with value 144.
     */
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 143; // TextAppearance.Compat.Notification
        public static final int TextAppearance_Compat_Notification_Info = 144; // TextAppearance.Compat.Notification.Info
        public static final int TextAppearance_Compat_Notification_Info_Media = 145; // TextAppearance.Compat.Notification.Info.Media
        public static final int TextAppearance_Compat_Notification_Line2 = 146; // TextAppearance.Compat.Notification.Line2
        public static final int TextAppearance_Compat_Notification_Line2_Media = 147; // TextAppearance.Compat.Notification.Line2.Media
        public static final int TextAppearance_Compat_Notification_Media = 148; // TextAppearance.Compat.Notification.Media
        public static final int TextAppearance_Compat_Notification_Time = 149; // TextAppearance.Compat.Notification.Time
        public static final int TextAppearance_Compat_Notification_Time_Media = 150; // TextAppearance.Compat.Notification.Time.Media
        public static final int TextAppearance_Compat_Notification_Title = 151; // TextAppearance.Compat.Notification.Title
        public static final int TextAppearance_Compat_Notification_Title_Media = 152; // TextAppearance.Compat.Notification.Title.Media
        /**
         * The Widget_ names sort after all TextAppearance_ names, so they take the last three
         * style values, 153 through 155, and styleable then starts at 156.
         */
        public static final int Widget_Compat_NotificationActionContainer = 153; // Widget.Compat.NotificationActionContainer
        public static final int Widget_Compat_NotificationActionText = 154; // Widget.Compat.NotificationActionText
        public static final int Widget_Support_CoordinatorLayout = 155; // Widget.Support.CoordinatorLayout
    }

    /**
     * Styleable constants take 156 through 211, but unlike the other groups their declaration
     * order does not match their value order. Names are declared in character-code order, where an
     * uppercase letter comes before both a lowercase letter and an underscore. Values are instead
     * assigned group by group, with the shorter prefix first. Code must therefore not assume that
     * a field declared later holds a larger number.
     */
    public static final class styleable {
        /**
         * The ColorStateListItem entries take 156 through 158. A name with android_ and one
         * without it are separate fields with separate numbers, so ColorStateListItem_alpha (156)
         * and ColorStateListItem_android_alpha (157) are not interchangeable.
         */
        public static final int ColorStateListItem_alpha = 156; // ColorStateListItem_alpha
        public static final int ColorStateListItem_android_alpha = 157; // ColorStateListItem_android_alpha
        public static final int ColorStateListItem_android_color = 158; // ColorStateListItem_android_color
        /**
         * The seven CoordinatorLayout_Layout entries hold 161 through 167. They are declared
         * before CoordinatorLayout_keylines (159) and CoordinatorLayout_statusBarBackground (160)
         * because L sorts before k, yet they are numbered after them.
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 161; // CoordinatorLayout_Layout_android_layout_gravity
        public static final int CoordinatorLayout_Layout_layout_anchor = 162; // CoordinatorLayout_Layout_layout_anchor
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 163; // CoordinatorLayout_Layout_layout_anchorGravity
        public static final int CoordinatorLayout_Layout_layout_behavior = 164; // CoordinatorLayout_Layout_layout_behavior
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 165; // CoordinatorLayout_Layout_layout_dodgeInsetEdges
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 166; // CoordinatorLayout_Layout_layout_insetEdge
        public static final int CoordinatorLayout_Layout_layout_keyline = 167; // CoordinatorLayout_Layout_layout_keyline
        public static final int CoordinatorLayout_keylines = 159; // CoordinatorLayout_keylines
        public static final int CoordinatorLayout_statusBarBackground = 160; // CoordinatorLayout_statusBarBackground
        /**
         * The FontFamilyFont entries are declared before the FontFamily entries because F sorts
         * before an underscore. Their values, 174 through 183, come after the FontFamily range of
         * 168 through 173.
         */
        public static final int FontFamilyFont_android_font = 174; // FontFamilyFont_android_font
        public static final int FontFamilyFont_android_fontStyle = 175; // FontFamilyFont_android_fontStyle
        public static final int FontFamilyFont_android_fontVariationSettings = 176; // FontFamilyFont_android_fontVariationSettings
        public static final int FontFamilyFont_android_fontWeight = 177; // FontFamilyFont_android_fontWeight
        public static final int FontFamilyFont_android_ttcIndex = 178; // FontFamilyFont_android_ttcIndex
        public static final int FontFamilyFont_font = 179; // FontFamilyFont_font
        public static final int FontFamilyFont_fontStyle = 180; // FontFamilyFont_fontStyle
        public static final int FontFamilyFont_fontVariationSettings = 181; // FontFamilyFont_fontVariationSettings
        public static final int FontFamilyFont_fontWeight = 182; // FontFamilyFont_fontWeight
        public static final int FontFamilyFont_ttcIndex = 183; // FontFamilyFont_ttcIndex
        /**
         * FontFamily entries hold 168 through 173, the six numbers just below the FontFamilyFont
         * range above, so the values drop back down at this line.
         */
        public static final int FontFamily_fontProviderAuthority = 168; // FontFamily_fontProviderAuthority
        public static final int FontFamily_fontProviderCerts = 169; // FontFamily_fontProviderCerts
        public static final int FontFamily_fontProviderFetchStrategy = 170; // FontFamily_fontProviderFetchStrategy
        public static final int FontFamily_fontProviderFetchTimeout = 171; // FontFamily_fontProviderFetchTimeout
        public static final int FontFamily_fontProviderPackage = 172; // FontFamily_fontProviderPackage
        public static final int FontFamily_fontProviderQuery = 173; // FontFamily_fontProviderQuery
        public static final int GradientColorItem_android_color = 196; // GradientColorItem_android_color
        public static final int GradientColorItem_android_offset = 197; // GradientColorItem_android_offset
        public static final int GradientColor_android_centerColor = 184; // GradientColor_android_centerColor
        public static final int GradientColor_android_centerX = 185; // GradientColor_android_centerX
        public static final int GradientColor_android_centerY = 186; // GradientColor_android_centerY
        public static final int GradientColor_android_endColor = 187; // GradientColor_android_endColor
        public static final int GradientColor_android_endX = 188; // GradientColor_android_endX
        public static final int GradientColor_android_endY = 189; // GradientColor_android_endY
        public static final int GradientColor_android_gradientRadius = 190; // GradientColor_android_gradientRadius
        public static final int GradientColor_android_startColor = 191; // GradientColor_android_startColor
        public static final int GradientColor_android_startX = 192; // GradientColor_android_startX
        public static final int GradientColor_android_startY = 193; // GradientColor_android_startY
        public static final int GradientColor_android_tileMode = 194; // GradientColor_android_tileMode
        public static final int GradientColor_android_type = 195; // GradientColor_android_type
        /**
         * The SlidingMenu entries return to matching order and are numbered 198 through 211 as
         * declared. Each shares its suffix with an attr constant but not its value; for example,
         * SlidingMenu_mode is 203 while attr.mode is 25.
         */
        public static final int SlidingMenu_behindOffset = 198; // SlidingMenu_behindOffset
        public static final int SlidingMenu_behindScrollScale = 199; // SlidingMenu_behindScrollScale
        public static final int SlidingMenu_behindWidth = 200; // SlidingMenu_behindWidth
        public static final int SlidingMenu_fadeDegree = 201; // SlidingMenu_fadeDegree
        public static final int SlidingMenu_fadeEnabled = 202; // SlidingMenu_fadeEnabled
        public static final int SlidingMenu_mode = 203; // SlidingMenu_mode
        public static final int SlidingMenu_selectorDrawable = 204; // SlidingMenu_selectorDrawable
        public static final int SlidingMenu_selectorEnabled = 205; // SlidingMenu_selectorEnabled
        public static final int SlidingMenu_shadowDrawable = 206; // SlidingMenu_shadowDrawable
        public static final int SlidingMenu_shadowWidth = 207; // SlidingMenu_shadowWidth
        public static final int SlidingMenu_touchModeAbove = 208; // SlidingMenu_touchModeAbove
        public static final int SlidingMenu_touchModeBehind = 209; // SlidingMenu_touchModeBehind
        public static final int SlidingMenu_viewAbove = 210; // SlidingMenu_viewAbove
        /**
         * SlidingMenu_viewBehind at 211 is the highest value in the file, and no number from 1 to
         * 211 is used twice. A constant added to any group would need a value above 211 to keep
         * every number unique across all groups.
         */
        public static final int SlidingMenu_viewBehind = 211; // SlidingMenu_viewBehind
    }
}
