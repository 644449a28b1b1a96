package com.th;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int scriptValues=0x7f080001;
        public static final int scripts=0x7f080000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int candidate_background=0x7f050003;
        public static final int candidate_normal=0x7f050000;
        public static final int candidate_other=0x7f050002;
        public static final int candidate_recommended=0x7f050001;
    }
    public static final class dimen {
        public static final int candidate_font_height=0x7f060006;
        public static final int candidate_vertical_padding=0x7f060007;
        public static final int key_gap=0x7f060005;
        public static final int key_height=0x7f060000;
        public static final int key_height_en=0x7f060002;
        public static final int key_height_x2=0x7f060001;
        public static final int key_width=0x7f060003;
        public static final int keyboard_leftpad=0x7f060004;
        public static final int swipe_size=0x7f060008;
    }
    public static final class drawable {
        public static final int blue_key=0x7f020000;
        public static final int btn_keyboard_key_normal=0x7f020001;
        public static final int btn_keyboard_key_normal_off=0x7f020002;
        public static final int btn_keyboard_key_normal_on=0x7f020003;
        public static final int green_key=0x7f020004;
        public static final int ic_btn_speak_now=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int ic_voice_search=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int icon_en_gb=0x7f020009;
        public static final int icon_en_us=0x7f02000a;
        public static final int keybg=0x7f02000b;
        public static final int normal=0x7f02000c;
        public static final int red_key=0x7f02000d;
        public static final int sym_keyboard_delete=0x7f02000e;
        public static final int sym_keyboard_done=0x7f02000f;
        public static final int sym_keyboard_left=0x7f020010;
        public static final int sym_keyboard_return=0x7f020011;
        public static final int sym_keyboard_right=0x7f020012;
        public static final int sym_keyboard_search=0x7f020013;
        public static final int sym_keyboard_shift=0x7f020014;
        public static final int sym_keyboard_shift_unlock=0x7f020015;
        public static final int sym_keyboard_space=0x7f020016;
    }
    public static final class id {
        public static final int Msg=0x7f0b0006;
        public static final int ServersList=0x7f0b0007;
        public static final int btnChooseKB=0x7f0b0004;
        public static final int btnClose=0x7f0b0009;
        public static final int btnEnableVoice=0x7f0b000d;
        public static final int btnPractice=0x7f0b0008;
        public static final int btnSetupKB=0x7f0b0003;
        public static final int btnSetupPC=0x7f0b0005;
        public static final int chooseMsg=0x7f0b000b;
        public static final int enableMsg=0x7f0b000a;
        public static final int enableVoiceMsg=0x7f0b000c;
        public static final int exit=0x7f0b0014;
        public static final int goHelp=0x7f0b0010;
        public static final int keyboard=0x7f0b0011;
        public static final int keyboardview=0x7f0b0012;
        public static final int radioGujrati=0x7f0b0002;
        public static final int radioHindi=0x7f0b0001;
        public static final int radioScript=0x7f0b0000;
        public static final int reconnect=0x7f0b0013;
        public static final int sampleText=0x7f0b000f;
        public static final int tutorialView=0x7f0b000e;
    }
    public static final class integer {
        public static final int keyboard_training=0x7f090000;
    }
    public static final class layout {
        public static final int connections=0x7f030000;
        public static final int initialsetup=0x7f030001;
        public static final int input=0x7f030002;
        public static final int main=0x7f030003;
        public static final int opening=0x7f030004;
    }
    public static final class menu {
        public static final int main_menu=0x7f0a0000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int general_category=0x7f070009;
        public static final int ime_name=0x7f070001;
        public static final int label_go_key=0x7f070002;
        public static final int label_next_key=0x7f070003;
        public static final int label_send_key=0x7f070004;
        public static final int label_subtype_generic=0x7f070005;
        public static final int language_selection_title=0x7f070007;
        public static final int select_language=0x7f070008;
        public static final int settings_name=0x7f070006;
    }
    public static final class xml {
        public static final int english=0x7f040000;
        public static final int hindi=0x7f040001;
        public static final int hindipad=0x7f040002;
        public static final int hindipen=0x7f040003;
        public static final int ime_preferences=0x7f040004;
        public static final int method=0x7f040005;
        public static final int popup=0x7f040006;
        public static final int popup_gujrati_a=0x7f040007;
        public static final int popup_gujrati_j=0x7f040008;
        public static final int popup_gujrati_k=0x7f040009;
        public static final int popup_gujrati_p=0x7f04000a;
        public static final int popup_gujrati_sh=0x7f04000b;
        public static final int popup_gujrati_t=0x7f04000c;
        public static final int popup_hindi_a=0x7f04000d;
        public static final int popup_hindi_j=0x7f04000e;
        public static final int popup_hindi_k=0x7f04000f;
        public static final int popup_hindi_p=0x7f040010;
        public static final int popup_hindi_sh=0x7f040011;
        public static final int popup_hindi_t=0x7f040012;
        public static final int practice=0x7f040013;
        public static final int symbols=0x7f040014;
        public static final int symbols_shift=0x7f040015;
        public static final int varnmala_c=0x7f040016;
    }
}
