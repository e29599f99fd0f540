package jp.co.vellato.android.mmke;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int back_color=0x7f060002;
        /**  アプリベースカラー 
         */
        public static final int base_color=0x7f060001;
        /**  アプリベースカラー 
         */
        public static final int base_color_aqua=0x7f060000;
        public static final int text_color=0x7f060003;
    }
    public static final class drawable {
        public static final int ashiato=0x7f020000;
        public static final int check=0x7f020001;
        public static final int cross=0x7f020002;
        public static final int dog_attention_eye2_01=0x7f020003;
        public static final int dog_attention_eye2_02=0x7f020004;
        public static final int dog_attention_eye2_03=0x7f020005;
        public static final int dog_attention_eye2_04=0x7f020006;
        public static final int dog_attention_eye2_05=0x7f020007;
        public static final int dog_attention_eye2_06=0x7f020008;
        public static final int dog_attention_eye2_07=0x7f020009;
        public static final int dog_attention_eye2_08=0x7f02000a;
        public static final int dog_attention_eye2_09=0x7f02000b;
        public static final int dog_attention_eye2_10=0x7f02000c;
        public static final int dog_attention_eye2_11=0x7f02000d;
        public static final int dog_attention_eye2_12=0x7f02000e;
        public static final int dog_def01_eye2_01=0x7f02000f;
        public static final int dog_def01_eye2_02=0x7f020010;
        public static final int dog_def01_eye2_03=0x7f020011;
        public static final int dog_def01_eye2_04=0x7f020012;
        public static final int dog_def01_eye2_05=0x7f020013;
        public static final int dog_def01_eye2_06=0x7f020014;
        public static final int dog_def01_eye2_07=0x7f020015;
        public static final int dog_def01_eye2_08=0x7f020016;
        public static final int dog_def01_eye2_09=0x7f020017;
        public static final int dog_drag_eye_01=0x7f020018;
        public static final int dog_drag_eye_02=0x7f020019;
        public static final int dog_drag_eye_03=0x7f02001a;
        public static final int dog_drag_eye_04=0x7f02001b;
        public static final int dog_drag_eye_05=0x7f02001c;
        public static final int dog_drag_eye_06=0x7f02001d;
        public static final int dog_drag_eye_07=0x7f02001e;
        public static final int dog_drag_eye_08=0x7f02001f;
        public static final int dog_drag_eye_09=0x7f020020;
        public static final int dog_drag_eye_10=0x7f020021;
        public static final int dog_drag_eye_11=0x7f020022;
        public static final int dog_drag_eye_12=0x7f020023;
        public static final int dog_drag_eye_13=0x7f020024;
        public static final int dog_drag_eye_14=0x7f020025;
        public static final int dog_drag_eye_15=0x7f020026;
        public static final int dog_ear_eye2_01=0x7f020027;
        public static final int dog_ear_eye2_02=0x7f020028;
        public static final int dog_ear_eye2_03=0x7f020029;
        public static final int dog_ear_eye2_04=0x7f02002a;
        public static final int dog_ear_eye2_05=0x7f02002b;
        public static final int dog_ear_eye2_06=0x7f02002c;
        public static final int dog_ear_eye2_07=0x7f02002d;
        public static final int dog_ear_eye2_08=0x7f02002e;
        public static final int dog_ear_eye2_09=0x7f02002f;
        public static final int dog_ear_eye2_10=0x7f020030;
        public static final int dog_ear_eye2_11=0x7f020031;
        public static final int dog_ear_eye2_12=0x7f020032;
        public static final int dog_ear_eye2_13=0x7f020033;
        public static final int dog_ear_eye2_14=0x7f020034;
        public static final int dog_ear_eye2_15=0x7f020035;
        public static final int dog_ear_eye2_16=0x7f020036;
        public static final int dog_ear_eye2_17=0x7f020037;
        public static final int dog_ear_eye2_18=0x7f020038;
        public static final int dog_ear_eye2_19=0x7f020039;
        public static final int dog_ear_eye2_20=0x7f02003a;
        public static final int dog_ear_eye2_21=0x7f02003b;
        public static final int dog_ear_eye2_22=0x7f02003c;
        public static final int dog_ear_eye2_23=0x7f02003d;
        public static final int dog_ear_eye2_24=0x7f02003e;
        public static final int dog_ear_eye2_25=0x7f02003f;
        public static final int dog_ear_eye2_26=0x7f020040;
        public static final int dog_eat_eye2_01=0x7f020041;
        public static final int dog_eat_eye2_02=0x7f020042;
        public static final int dog_eat_eye2_03=0x7f020043;
        public static final int dog_eat_eye2_04=0x7f020044;
        public static final int dog_eat_eye2_05=0x7f020045;
        public static final int dog_eat_eye2_06=0x7f020046;
        public static final int dog_eat_eye2_07=0x7f020047;
        public static final int dog_eat_eye2_08=0x7f020048;
        public static final int dog_eat_eye2_09=0x7f020049;
        public static final int dog_eat_eye2_10=0x7f02004a;
        public static final int dog_eat_eye2_11=0x7f02004b;
        public static final int dog_eat_eye2_12=0x7f02004c;
        public static final int dog_eat_eye2_13=0x7f02004d;
        public static final int dog_eat_eye2_14=0x7f02004e;
        public static final int dog_eat_eye2_15=0x7f02004f;
        public static final int dog_question_eye2_01=0x7f020050;
        public static final int dog_question_eye2_02=0x7f020051;
        public static final int dog_question_eye2_03=0x7f020052;
        public static final int dog_question_eye2_04=0x7f020053;
        public static final int dog_question_eye2_05=0x7f020054;
        public static final int dog_question_eye2_06=0x7f020055;
        public static final int dog_question_eye2_07=0x7f020056;
        public static final int dog_question_eye2_08=0x7f020057;
        public static final int dog_question_eye2_09=0x7f020058;
        public static final int dog_question_eye2_10=0x7f020059;
        public static final int dog_question_eye2_11=0x7f02005a;
        public static final int dog_question_eye2_12=0x7f02005b;
        public static final int dog_question_eye2_13=0x7f02005c;
        public static final int dog_question_eye2_14=0x7f02005d;
        public static final int dog_question_eye2_15=0x7f02005e;
        public static final int dog_sleep_eye2_01=0x7f02005f;
        public static final int dog_sleep_eye2_02=0x7f020060;
        public static final int dog_sleep_eye2_03=0x7f020061;
        public static final int dog_sleep_eye2_04=0x7f020062;
        public static final int dog_sleep_eye2_05=0x7f020063;
        public static final int dog_sleep_eye2_06=0x7f020064;
        public static final int dog_sleep_eye2_07=0x7f020065;
        public static final int dog_sleep_eye2_08=0x7f020066;
        public static final int dog_sleep_eye2_09=0x7f020067;
        public static final int dog_sleep_eye2_10=0x7f020068;
        public static final int dog_sleep_eye2_11=0x7f020069;
        public static final int dog_sleep_eye2_12=0x7f02006a;
        public static final int dog_sleep_eye2_13=0x7f02006b;
        public static final int dog_sleep_eye2_14=0x7f02006c;
        public static final int dog_sleep_eye2_15=0x7f02006d;
        public static final int dog_sleep_eye2_16=0x7f02006e;
        public static final int dog_sleep_eye2_17=0x7f02006f;
        public static final int dog_sleep_eye2_18=0x7f020070;
        public static final int dog_walk_eye2_01=0x7f020071;
        public static final int dog_walk_eye2_02=0x7f020072;
        public static final int dog_walk_eye2_03=0x7f020073;
        public static final int dog_walk_eye2_04=0x7f020074;
        public static final int dog_walk_eye2_05=0x7f020075;
        public static final int dog_walk_eye2_06=0x7f020076;
        public static final int dog_walk_eye2_07=0x7f020077;
        public static final int dog_walk_eye2_08=0x7f020078;
        public static final int dog_walk_eye2_09=0x7f020079;
        public static final int dog_walk_eye2_10=0x7f02007a;
        public static final int dog_yawn_eye2_01=0x7f02007b;
        public static final int dog_yawn_eye2_02=0x7f02007c;
        public static final int dog_yawn_eye2_03=0x7f02007d;
        public static final int dog_yawn_eye2_04=0x7f02007e;
        public static final int dog_yawn_eye2_05=0x7f02007f;
        public static final int dog_yawn_eye2_06=0x7f020080;
        public static final int dog_yawn_eye2_07=0x7f020081;
        public static final int dog_yawn_eye2_08=0x7f020082;
        public static final int dog_yawn_eye2_09=0x7f020083;
        public static final int dog_yawn_eye2_10=0x7f020084;
        public static final int dog_yawn_eye2_11=0x7f020085;
        public static final int dog_yawn_eye2_12=0x7f020086;
        public static final int dog_yawn_eye2_13=0x7f020087;
        public static final int grad_back=0x7f020088;
        public static final int ic_launcher=0x7f020089;
        public static final int icon=0x7f02008a;
        public static final int icon_ashiato=0x7f02008b;
        public static final int icon_ashiato_shiro=0x7f02008c;
        public static final int icon_cansel=0x7f02008d;
        public static final int icon_dog_eat=0x7f02008e;
        public static final int icon_dog_walk=0x7f02008f;
        public static final int icon_menu=0x7f020090;
        public static final int icon_setting=0x7f020091;
        public static final int main_button_frame=0x7f020092;
        public static final int main_button_textcolor=0x7f020093;
        public static final int main_splash_layout_frame=0x7f020094;
        public static final int main_title_frame=0x7f020095;
        public static final int pass_ed2=0x7f020096;
        public static final int pass_ed3=0x7f020097;
        public static final int register_password_frame=0x7f020098;
        public static final int soundstop_ed=0x7f020099;
        public static final int stamp_icon=0x7f02009a;
        public static final int stamp_icon_l=0x7f02009b;
        public static final int stamp_icon_lwhite=0x7f02009c;
        public static final int stamp_icon_r=0x7f02009d;
        public static final int stamp_icon_rwhite=0x7f02009e;
        public static final int sub_button_frame=0x7f02009f;
        public static final int sub_button_frame_command=0x7f0200a0;
        public static final int sub_layout=0x7f0200a1;
        public static final int sub_layout_frame=0x7f0200a2;
        public static final int three_function=0x7f0200a3;
        public static final int thumbnail=0x7f0200a4;
        public static final int title=0x7f0200a5;
        public static final int title_ed=0x7f0200a6;
    }
    public static final class id {
        public static final int adView=0x7f08000a;
        public static final int adlantisView=0x7f08000b;
        public static final int buttonChoose=0x7f080007;
        public static final int buttonEat=0x7f080018;
        public static final int buttonFinish=0x7f08001b;
        public static final int buttonGoGoogleplay=0x7f080005;
        public static final int buttonInfo=0x7f080009;
        public static final int buttonMainActivity=0x7f08001a;
        public static final int buttonOsusume=0x7f080008;
        public static final int buttonWalk=0x7f080019;
        public static final int buttonWeb=0x7f080006;
        public static final int imageView1=0x7f080002;
        public static final int layout_splash=0x7f08000c;
        public static final int mainLayout=0x7f080000;
        public static final int registBackgroundImage=0x7f08000d;
        public static final int regist_alartLabel=0x7f080014;
        public static final int regist_passFirst=0x7f080010;
        public static final int regist_passSecond=0x7f080012;
        public static final int regist_password=0x7f08000f;
        public static final int regist_passwordConfirm=0x7f080011;
        public static final int regist_phoneNumber=0x7f08000e;
        public static final int regist_registButton=0x7f080015;
        public static final int regist_verifyIcon=0x7f080013;
        public static final int scrollView1=0x7f080003;
        public static final int stopButton=0x7f080017;
        public static final int stopImage=0x7f080016;
        public static final int textPaytype=0x7f080004;
        public static final int warning_meessage=0x7f08001d;
        public static final int warning_stopButton=0x7f08001e;
        public static final int warning_title=0x7f08001c;
        public static final int whole_layout=0x7f080001;
    }
    public static final class layout {
        public static final int main_activity=0x7f030000;
        public static final int register_activity=0x7f030001;
        public static final int ring_search_activity=0x7f030002;
        public static final int sub_activity=0x7f030003;
        public static final int warning_activity=0x7f030004;
    }
    public static final class raw {
        public static final int sound1=0x7f050000;
        public static final int sound2=0x7f050001;
        public static final int sound3=0x7f050002;
    }
    public static final class string {
        /**  メッセージ 
         */
        public static final int ac_main_billingwaiting=0x7f070011;
        /**  ボタン
         */
        public static final int ac_main_btn_go_googleplay=0x7f070004;
        /**  ボタン
         */
        public static final int ac_main_btn_info=0x7f070008;
        /**  ボタン
         */
        public static final int ac_main_btn_livewallpaper_chooser=0x7f070006;
        public static final int ac_main_btn_osusume=0x7f070007;
        /**  ボタン
         */
        public static final int ac_main_btn_web=0x7f070005;
        /**  メニュータイトル
         */
        public static final int ac_main_menu=0x7f070003;
        public static final int ac_main_osusumemsg=0x7f070010;
        /**  メッセージ
         */
        public static final int ac_main_paidMessage=0x7f07000b;
        /**  ロック状態
         */
        public static final int ac_main_relocked=0x7f07000f;
        /**  タイトル名
         */
        public static final int ac_main_relockedTitle=0x7f07000e;
        /**  決済手段
         */
        public static final int ac_main_text_paytype=0x7f070012;
        /**  メッセージ
         */
        public static final int ac_main_trialMessage=0x7f070009;
        /**  メッセージ
         */
        public static final int ac_main_trialOverMessage=0x7f07000a;
        /**  ロック状態
         */
        public static final int ac_main_unlocked=0x7f07000d;
        /**  タイトル名
         */
        public static final int ac_main_unlockedTitle=0x7f07000c;
        /**  エラーメッセージ
         */
        public static final int ac_regist_C2DM_errorMessage=0x7f07002b;
        /**  エラーメッセージ
         */
        public static final int ac_regist_SIM_errorMessage=0x7f07002c;
        /**  アラートのタイトル
         */
        public static final int ac_regist_alertTitle=0x7f070025;
        /**  未入力アラート
         */
        public static final int ac_regist_blankAlert=0x7f070021;
        /**  登録完了メッセージ
         */
        public static final int ac_regist_completeMessage=0x7f07002f;
        /**  登録完了メッセージ
         */
        public static final int ac_regist_completeMessage2=0x7f070030;
        public static final int ac_regist_completeTitle=0x7f07002e;
        /**  プログレスメッセージ
         */
        public static final int ac_regist_deviceRegistProg=0x7f070029;
        /**  不一致アラート
         */
        public static final int ac_regist_differAlert=0x7f070022;
        /**  トーストの文言
         */
        public static final int ac_regist_infoToast=0x7f070031;
        /**  プログレスタイトル
         */
        public static final int ac_regist_loginIDOverlapCheckProg=0x7f070026;
        /**  問題なしメッセージ
         */
        public static final int ac_regist_passOKMessage=0x7f070024;
        /**  ラベル
         */
        public static final int ac_regist_password=0x7f07001c;
        /**  ラベル
         */
        public static final int ac_regist_passwordConfirm=0x7f07001d;
        /**  パスワードヒント
         */
        public static final int ac_regist_passwordHint=0x7f07001e;
        /**  プログレスタイトル
         */
        public static final int ac_regist_passwordCheckProg=0x7f070027;
        public static final int ac_regist_passwordMismatchMessage=0x7f070028;
        /**  電話番号注釈
         */
        public static final int ac_regist_phoneMessageFirst=0x7f070019;
        /**  電話番号注釈２
         */
        public static final int ac_regist_phoneMessageFirst2=0x7f07001a;
        /**  電話番号注釈２
         */
        public static final int ac_regist_phoneMessageSecond=0x7f07001b;
        /**  登録ボタン
         */
        public static final int ac_regist_registButton=0x7f07001f;
        public static final int ac_regist_serverErrorMessage=0x7f07002a;
        /**  短いアラート
         */
        public static final int ac_regist_shortAlert=0x7f070023;
        /**  プログレスメッセージ
         */
        public static final int ac_regist_userRegistProg=0x7f07002d;
        /**  画像説明
         */
        public static final int ac_regist_verifyIconDescription=0x7f070020;
        /**  本文
         */
        public static final int ac_ring_messgae=0x7f07003d;
        /**  各ボタン
         */
        public static final int ac_search_btn_ring_stop=0x7f070018;
        /**  各ボタン
         */
        public static final int ac_sub_btn_close=0x7f070017;
        /**  各ボタン
         */
        public static final int ac_sub_btn_eat=0x7f070013;
        /**  各ボタン
         */
        public static final int ac_sub_btn_menu=0x7f070016;
        /**  各ボタン
         */
        public static final int ac_sub_btn_walk=0x7f070014;
        /**  各ボタン
         */
        public static final int ac_sub_btn_web=0x7f070015;
        /**  本文
         */
        public static final int ac_warning_message=0x7f070033;
        public static final int ac_warning_stopToastMessage=0x7f070035;
        /**  各ボタン
         */
        public static final int ac_warning_stopbutton=0x7f070034;
        /**  題字
         */
        public static final int ac_warning_title=0x7f070032;
        public static final int app_name=0x7f070000;
        public static final int description=0x7f070001;
        /**  アプリ選択ダイアログメッセージ 
         */
        public static final int pick_app=0x7f070002;
        public static final int rc_SMS_exit=0x7f070048;
        public static final int rc_SMS_invalidCommand=0x7f070039;
        public static final int rc_SMS_invalidPassword=0x7f070038;
        public static final int rc_SMS_noCommand=0x7f07003b;
        public static final int rc_SMS_noPassword=0x7f07003a;
        public static final int rc_SMS_requirePeriod=0x7f070046;
        public static final int rc_SMS_requireTone=0x7f070045;
        public static final int rc_SMS_requireatten=0x7f070043;
        public static final int rc_SMS_requirecomm=0x7f070042;
        public static final int rc_SMS_requirepass=0x7f070041;
        public static final int rc_SMS_tryagain=0x7f070044;
        public static final int se_GPS_failed=0x7f070040;
        public static final int se_GPS_locating=0x7f07003f;
        public static final int se_GPS_message=0x7f07003e;
        public static final int se_battery_message=0x7f07003c;
        /**  本文
         */
        public static final int se_waiting_explanation=0x7f070036;
        /**  本文
         */
        public static final int se_waiting_notification=0x7f070037;
        public static final int se_waiting_timeout=0x7f070047;
        public static final int menu_friend=0x7f07004a;
        public static final int menu_shop=0x7f070049;
        /**  問い合わせ先メール
         */
        public static final int mailto=0x7f07004b;
        /**  問い合わせ先メール
         */
        public static final int mail_address=0x7f07004c;
        /**  問い合わせ先メール
         */
        public static final int mail_subject=0x7f07004d;
        public static final int choose_email_client=0x7f07004e;
        public static final int info_message=0x7f07004f;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
    }
}
