package net.ixtalio.freeplayquiz.football;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /** Special attributes to support custom layout attributes defined in
         * {@link com.admob.android.ads.AdView com.admob.android.ads.AdView}.
         */
        public static final int backgroundColor = 0x7f010000;
        public static final int keywords = 0x7f010003;
        public static final int primaryTextColor = 0x7f010001;
        public static final int refreshInterval = 0x7f010004;
        public static final int secondaryTextColor = 0x7f010002;
    }
    public static final class drawable {
        public static final int btn_icon_answer_question=0x7f020000;
        public static final int btn_icon_answer_question_off=0x7f020001;
        public static final int btn_icon_next_question=0x7f020002;
        public static final int cross=0x7f020003;
        public static final int dark_header=0x7f020004;
        public static final int dark_header_dither=0x7f020005;
        public static final int ixtalio_icon_white=0x7f020006;
        public static final int ixtalio_splash=0x7f020007;
        public static final int help_menu_title=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int joker_icon=0x7f02000a;
        public static final int main_menu_title=0x7f02000b;
        public static final int progress_bar=0x7f02000c;
        public static final int progress_bg=0x7f02000d;
        public static final int question_background=0x7f02000e;
        public static final int question_title=0x7f02000f;
        public static final int question_title2=0x7f020010;
        public static final int round_clear=0x7f020011;
        public static final int settings_title=0x7f020012;
        public static final int splash=0x7f020013;
        public static final int tick=0x7f020014;
    }
    public static final class id {
        public static final int ad=0x7f090008;
        public static final int countdown=0x7f090021;
        public static final int game_type_continuous=0x7f090003;
        public static final int game_type_radio_group=0x7f090001;
        public static final int game_type_round=0x7f090002;
        public static final int game_type_text=0x7f090000;
        public static final int help_contents=0x7f090005;
        public static final int help_text=0x7f090006;
        public static final int menu_banner=0x7f090007;
        public static final int next_question_button=0x7f09001f;
        public static final int next_round_button=0x7f090012;
        public static final int page_banner=0x7f090004;
        public static final int preference_banner=0x7f090009;
        public static final int question_answer_1=0x7f090019;
        public static final int question_answer_1_text=0x7f09001a;
        public static final int question_answer_2=0x7f09001b;
        public static final int question_answer_2_text=0x7f09001c;
        public static final int question_answer_3=0x7f09001d;
        public static final int question_answer_3_text=0x7f09001e;
        public static final int question_answers=0x7f090018;
        public static final int question_layout=0x7f090013;
        public static final int question_number=0x7f090015;
        public static final int question_round_number=0x7f090014;
        public static final int question_scroll_view=0x7f09000c;
        public static final int question_text=0x7f090017;
        public static final int question_title=0x7f09000b;
        public static final int question_view=0x7f09000a;
        public static final int question_view_container=0x7f09000d;
        public static final int quiz_progress=0x7f090016;
        public static final int round_clear_layout=0x7f09000e;
        public static final int round_clear_score=0x7f090010;
        public static final int round_clear_text=0x7f090011;
        public static final int round_clear_title=0x7f09000f;
        public static final int show_answer=0x7f090022;
        public static final int sound=0x7f090020;
    }
    public static final class layout {
        public static final int custom_preference=0x7f030000;
        public static final int custom_preference_category=0x7f030001;
        public static final int game_type_view=0x7f030002;
        public static final int help_view=0x7f030003;
        public static final int main_menu_view=0x7f030004;
        public static final int preference_title=0x7f030005;
        public static final int question_view=0x7f030006;
    }
    public static final class raw {
        public static final int applause=0x7f050000;
        public static final int countdown=0x7f050001;
        public static final int incorrect=0x7f050002;
        public static final int joker=0x7f050003;
        public static final int silence=0x7f050004;
        public static final int whistle_end_lose=0x7f050005;
        public static final int whistle_end_win=0x7f050006;
        public static final int whistle_start=0x7f050007;
    }
    public static final class string {
        public static final int about_text=0x7f07000c;
        public static final int about_title=0x7f070001;
        public static final int about_version=0x7f07000b;
        public static final int app_name=0x7f070000;
        public static final int cmd_answer_question=0x7f070008;
        public static final int cmd_cancel=0x7f070007;
        public static final int cmd_next_question=0x7f070009;
        public static final int cmd_next_round=0x7f07000a;
        public static final int cmd_no=0x7f070005;
        public static final int cmd_ok=0x7f070006;
        public static final int cmd_yes=0x7f070004;
        public static final int default_round_length=0x7f070040;
        public static final int help_title=0x7f070003;
        public static final int in_game_joker_used_none=0x7f07002d;
        public static final int in_game_joker_used_plural=0x7f07002b;
        public static final int in_game_joker_used_single=0x7f07002c;
        public static final int in_game_progress=0x7f070020;
        public static final int in_game_progress_rounds=0x7f070021;
        public static final int in_game_question_correct=0x7f070025;
        public static final int in_game_question_number=0x7f070022;
        public static final int in_game_question_number_rounds=0x7f070024;
        public static final int in_game_question_round_number=0x7f070023;
        public static final int in_game_question_wrong=0x7f070026;
        public static final int in_game_round_lose=0x7f070029;
        public static final int in_game_round_score=0x7f070027;
        public static final int in_game_round_win=0x7f070028;
        public static final int in_game_use_joker_menu=0x7f07002a;
        public static final int key_countdown=0x7f070036;
        public static final int key_round_length=0x7f07003e;
        public static final int key_show_answer=0x7f07003a;
        public static final int key_sound=0x7f07002e;
        public static final int key_vibration=0x7f070032;
        public static final int landscape_1=0x7f07000d;
        public static final int landscape_2=0x7f07000e;
        public static final int round_length_summary=0x7f070041;
        public static final int settings_title=0x7f070002;
        public static final int summary_countdown_off=0x7f070039;
        public static final int summary_countdown_on=0x7f070038;
        public static final int summary_show_answer_off=0x7f07003d;
        public static final int summary_show_answer_on=0x7f07003c;
        public static final int summary_sound_off=0x7f070031;
        public static final int summary_sound_on=0x7f070030;
        public static final int summary_vibration_off=0x7f070035;
        public static final int summary_vibration_on=0x7f070034;
        public static final int title_countdown=0x7f070037;
        public static final int title_round_length=0x7f07003f;
        public static final int title_show_answer=0x7f07003b;
        public static final int title_sound=0x7f07002f;
        public static final int title_vibration=0x7f070033;
        public static final int ui_game_type_continuous=0x7f07001b;
        public static final int ui_game_type_rounds=0x7f07001a;
        public static final int ui_game_type_text=0x7f07001d;
        public static final int ui_game_type_title=0x7f07001c;
        public static final int ui_modified_settings=0x7f07000f;
        public static final int ui_new_game_text=0x7f07001f;
        public static final int ui_new_game_title=0x7f07001e;
        public static final int ui_next_question=0x7f070010;
        public static final int ui_question_number=0x7f070011;
        public static final int ui_quiz_progress_line1=0x7f070016;
        public static final int ui_quiz_progress_line2=0x7f070017;
        public static final int ui_quiz_progress_line3=0x7f070018;
        public static final int ui_quiz_progress_line4=0x7f070019;
        public static final int ui_quiz_reset=0x7f070015;
        public static final int ui_quiz_reset_menu=0x7f070012;
        public static final int ui_quiz_reset_text=0x7f070014;
        public static final int ui_quiz_reset_title=0x7f070013;
    }
    public static final class style {
        public static final int bold_style=0x7f080000;
        public static final int plain_style=0x7f080001;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#backgroundColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#keywords}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#primaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#refreshInterval}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#secondaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
    public static final class xml {
        public static final int setting_preference=0x7f040000;
    }
    public static final class array {
        public static final int menu_items=0x7f060000;
        public static final int menu_items_noresume=0x7f060001;
        public static final int help_menu_items=0x7f060002;
        public static final int round_length_setting_displays=0x7f060003;
        public static final int round_length_setting_values=0x7f060004;
    }
}
