package com.almero.app.ddaywidget;

public final class R {
    public static final class array {
        public static final int dday_event_select_types=0x7f050000;
    }
    public static final class attr {
        public static final int checkable=0x7f010000;
    }
    public static final class drawable {
        public static final int btn_bg_default_normal_holo_light=0x7f020000;
        public static final int btn_default_disabled_focused_holo_light=0x7f020001;
        public static final int btn_default_disabled_holo_light=0x7f020002;
        public static final int btn_default_focused_holo_light=0x7f020003;
        public static final int btn_default_normal_holo_light=0x7f020004;
        public static final int btn_default_pressed_holo_light=0x7f020005;
        public static final int btn_divider_default_normal_holo_light=0x7f020006;
        public static final int dday_event_select_left_action_button_background=0x7f020007;
        public static final int dday_event_select_left_action_button_text_color=0x7f020008;
        public static final int dday_event_select_right_action_button_background=0x7f020009;
        public static final int dday_info_bg=0x7f02000a;
        public static final int dday_list_item_background=0x7f02000b;
        public static final int dday_widget_border=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int ic_setting_nor=0x7f02000e;
        public static final int ic_setting_nor_w=0x7f02000f;
        public static final int ic_setting_touch=0x7f020010;
        public static final int icon_sticker_activity_01=0x7f020011;
        public static final int icon_sticker_activity_02=0x7f020012;
        public static final int icon_sticker_activity_03=0x7f020013;
        public static final int icon_sticker_activity_04=0x7f020014;
        public static final int icon_sticker_activity_05=0x7f020015;
        public static final int icon_sticker_activity_06=0x7f020016;
        public static final int icon_sticker_activity_07=0x7f020017;
        public static final int icon_sticker_activity_08=0x7f020018;
        public static final int icon_sticker_activity_09=0x7f020019;
        public static final int icon_sticker_activity_10=0x7f02001a;
        public static final int icon_sticker_activity_small_01=0x7f02001b;
        public static final int icon_sticker_activity_small_02=0x7f02001c;
        public static final int icon_sticker_activity_small_03=0x7f02001d;
        public static final int icon_sticker_activity_small_04=0x7f02001e;
        public static final int icon_sticker_activity_small_05=0x7f02001f;
        public static final int icon_sticker_activity_small_06=0x7f020020;
        public static final int icon_sticker_activity_small_07=0x7f020021;
        public static final int icon_sticker_activity_small_08=0x7f020022;
        public static final int icon_sticker_activity_small_09=0x7f020023;
        public static final int icon_sticker_activity_small_10=0x7f020024;
        public static final int icon_sticker_add=0x7f020025;
        public static final int icon_sticker_emphasis_01=0x7f020026;
        public static final int icon_sticker_emphasis_02=0x7f020027;
        public static final int icon_sticker_emphasis_03=0x7f020028;
        public static final int icon_sticker_emphasis_small_01=0x7f020029;
        public static final int icon_sticker_emphasis_small_02=0x7f02002a;
        public static final int icon_sticker_emphasis_small_03=0x7f02002b;
        public static final int icon_sticker_etc_01=0x7f02002c;
        public static final int icon_sticker_etc_02=0x7f02002d;
        public static final int icon_sticker_etc_03=0x7f02002e;
        public static final int icon_sticker_etc_small_01=0x7f02002f;
        public static final int icon_sticker_etc_small_02=0x7f020030;
        public static final int icon_sticker_etc_small_03=0x7f020031;
        public static final int icon_sticker_event_01=0x7f020032;
        public static final int icon_sticker_event_02=0x7f020033;
        public static final int icon_sticker_event_03=0x7f020034;
        public static final int icon_sticker_event_04=0x7f020035;
        public static final int icon_sticker_event_05=0x7f020036;
        public static final int icon_sticker_event_06=0x7f020037;
        public static final int icon_sticker_event_small_01=0x7f020038;
        public static final int icon_sticker_event_small_02=0x7f020039;
        public static final int icon_sticker_event_small_03=0x7f02003a;
        public static final int icon_sticker_event_small_04=0x7f02003b;
        public static final int icon_sticker_event_small_05=0x7f02003c;
        public static final int icon_sticker_event_small_06=0x7f02003d;
        public static final int icon_sticker_food_01=0x7f02003e;
        public static final int icon_sticker_food_02=0x7f02003f;
        public static final int icon_sticker_food_03=0x7f020040;
        public static final int icon_sticker_food_small_01=0x7f020041;
        public static final int icon_sticker_food_small_02=0x7f020042;
        public static final int icon_sticker_food_small_03=0x7f020043;
        public static final int icon_sticker_to_do_01=0x7f020044;
        public static final int icon_sticker_to_do_02=0x7f020045;
        public static final int icon_sticker_to_do_03=0x7f020046;
        public static final int icon_sticker_to_do_04=0x7f020047;
        public static final int icon_sticker_to_do_05=0x7f020048;
        public static final int icon_sticker_to_do_small_01=0x7f020049;
        public static final int icon_sticker_to_do_small_02=0x7f02004a;
        public static final int icon_sticker_to_do_small_03=0x7f02004b;
        public static final int icon_sticker_to_do_small_04=0x7f02004c;
        public static final int icon_sticker_to_do_small_05=0x7f02004d;
        public static final int pt_list_divider_holo_light=0x7f02004e;
        public static final int pt_list_focused_holo_light=0x7f02004f;
        public static final int pt_list_longpressed_holo_light=0x7f020050;
        public static final int pt_list_pressed_holo_light=0x7f020051;
        public static final int pt_list_selected_focused_holo_light=0x7f020052;
        public static final int pt_list_selected_holo_light=0x7f020053;
        public static final int pt_list_selector_disabled_holo_light=0x7f020054;
        public static final int setting_button_selector=0x7f020055;
        public static final int shortcut_icon_new_icon_06=0x7f020056;
        public static final int widget_preview_calendar_day=0x7f020057;
    }
    public static final class id {
        public static final int action_cancel=0x7f08000e;
        public static final int action_done=0x7f08000f;
        public static final int action_done_text=0x7f080010;
        public static final int anniversary_date=0x7f080019;
        public static final int anniversary_list=0x7f08000b;
        public static final int anniversary_sticker=0x7f080017;
        public static final int anniversary_title=0x7f080018;
        public static final int background_layout=0x7f080011;
        public static final int button_layout=0x7f08000d;
        public static final int content_layout=0x7f080003;
        public static final int date=0x7f080006;
        public static final int dday=0x7f080014;
        public static final int dday_as_first_day_checkbox=0x7f08000c;
        public static final int dday_detail=0x7f080016;
        public static final int header_layout=0x7f080001;
        public static final int loading_message_layout=0x7f080007;
        public static final int loading_text=0x7f080008;
        public static final int month=0x7f080002;
        public static final int no_anniversary_layout=0x7f080009;
        public static final int no_anniversary_text=0x7f08000a;
        public static final int no_dday_layout=0x7f080012;
        public static final int no_dday_text=0x7f080013;
        public static final int outline_bottom=0x7f08001d;
        public static final int outline_bottom_cover=0x7f08001c;
        public static final int outline_left=0x7f08001f;
        public static final int outline_left_cover=0x7f08001e;
        public static final int outline_right=0x7f080021;
        public static final int outline_right_cover=0x7f080020;
        public static final int outline_top=0x7f08001b;
        public static final int outline_top_cover=0x7f08001a;
        public static final int radio_button=0x7f080000;
        public static final int setting_button=0x7f080015;
        public static final int sticker=0x7f080004;
        public static final int title=0x7f080005;
    }
    public static final class layout {
        public static final int anniversary_list_item=0x7f030000;
        public static final int dday_event_select_list=0x7f030001;
        public static final int dday_widget_main=0x7f030002;
    }
    public static final class string {
        public static final int action_cancel_text=0x7f060004;
        public static final int action_done_text=0x7f060005;
        public static final int anniversary_no_title=0x7f060006;
        public static final int app_name=0x7f060000;
        public static final int dday_event_select_dialog_title=0x7f060002;
        public static final int dday_first_day_option_text=0x7f060003;
        public static final int loading=0x7f060007;
        public static final int no_anniversary_text=0x7f060001;
        public static final int no_dday_text=0x7f060008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int DdayEventSelectActionButtonText=0x7f070005;
        public static final int DdayEventSelectLeftActionButton=0x7f070003;
        public static final int DdayEventSelectRightActionButton=0x7f070004;
        public static final int DdayWidgetTheme=0x7f070001;
        public static final int DdayWidgetTheme_Transparent=0x7f070002;
    }
    public static final class styleable {
        public static final int CheckableLinearLayout_checkable=0;
        public static final int[] CheckableLinearLayout={
            0x7f010000
        };
    }
    public static final class xml {
        public static final int dday_widget_info=0x7f040000;
    }
}
