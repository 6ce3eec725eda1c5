package com.zensara.ercet;

public final class R {
	public static final class styleable {
        public static final int[] Android = new int[] {
        	16842901,
        	16842902,
        	16842903,
        	16842904,
        	16842905,
        	16842906,
        	16842907
    	};
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textSize}
          attribute's value can be found in the {@link #Android} array.
        */
        public static final int Android_android_textSize = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#typeface}
          attribute's value can be found in the {@link #Android} array.
        */
        public static final int Android_android_typeface = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textStyle}
          attribute's value can be found in the {@link #Android} array.
        */
        public static final int Android_android_textStyle = 2;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textColor}
          attribute's value can be found in the {@link #Android} array.
        */
        public static final int Android_android_textColor = 3;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textColorHighlight}
          attribute's value can be found in the {@link #Android} array.
        */
        public static final int Android_android_textColorHighlight = 4;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textColorHint}
          attribute's value can be found in the {@link #Android} array.
        */
        public static final int Android_android_textColorHint = 5;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textColorLink}
          attribute's value can be found in the {@link #Android} array.
        */
        public static final int Android_android_textColorLink = 6;
        public static final int[] ImageButton = {
            0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f
        };
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#padding_top}
          attribute's value can be found in the {@link #ImageButton} array.
        */
        public static final int ImageButton_padding_top = 0;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#padding_left}
          attribute's value can be found in the {@link #ImageButton} array.
        */
        public static final int ImageButton_padding_left = 1;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#padding_right}
          attribute's value can be found in the {@link #ImageButton} array.
        */
        public static final int ImageButton_padding_right = 2;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#padding_bottom}
          attribute's value can be found in the {@link #ImageButton} array.
        */
        public static final int ImageButton_padding_bottom = 3;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#image}
          attribute's value can be found in the {@link #ImageButton} array.
        */
        public static final int ImageButton_image = 4;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#image_press}
          attribute's value can be found in the {@link #ImageButton} array.
        */
        public static final int ImageButton_image_press = 5;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#bg_image}
          attribute's value can be found in the {@link #ImageButton} array.
        */
        public static final int ImageButton_bg_image = 6;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#bg_image_press}
          attribute's value can be found in the {@link #ImageButton} array.
        */
        public static final int ImageButton_bg_image_press = 7;
        public static final int[] MarkWidget = {
            0x7f010011
        };
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#layout_mode}
          attribute's value can be found in the {@link #MarkWidget} array.
        */
        public static final int MarkWidget_layout_mode = 0;
        public static final int[] PlayAudioView = {
            0x7f010010
        };
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#view_mode}
          attribute's value can be found in the {@link #PlayAudioView} array.
        */
        public static final int PlayAudioView_view_mode = 0;
        public static final int[] ProgressOfLearnState = {
            0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#progress_width}
          attribute's value can be found in the {@link #ProgressOfLearnState} array.
        */
        public static final int ProgressOfLearnState_progress_width = 0;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#progress_height}
          attribute's value can be found in the {@link #ProgressOfLearnState} array.
        */
        public static final int ProgressOfLearnState_progress_height = 1;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#progress_border_color}
          attribute's value can be found in the {@link #ProgressOfLearnState} array.
        */
        public static final int ProgressOfLearnState_progress_border_color = 2;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#progress_background_color}
          attribute's value can be found in the {@link #ProgressOfLearnState} array.
        */
        public static final int ProgressOfLearnState_progress_background_color = 3;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#progress_large_color}
          attribute's value can be found in the {@link #ProgressOfLearnState} array.
        */
        public static final int ProgressOfLearnState_progress_large_color = 4;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#progress_small_color}
          attribute's value can be found in the {@link #ProgressOfLearnState} array.
        */
        public static final int ProgressOfLearnState_progress_small_color = 5;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#progress_padding_width}
          attribute's value can be found in the {@link #ProgressOfLearnState} array.
        */
        public static final int ProgressOfLearnState_progress_padding_width = 6;
        public static final int[] RoundedImageView = {
            0x0101011d, 0x7f010012, 0x7f010013,
            0x7f010014, 0x7f010015, 0x7f010016
        };
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#is_oval}
          attribute's value can be found in the {@link #RoundedImageView} array.
        */
        public static final int RoundedImageView_is_oval = 5;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#scaleType}
          attribute's value can be found in the {@link #RoundedImageView} array.
        */
        public static final int RoundedImageView_android_scaleType = 0;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#corner_radius}
          attribute's value can be found in the {@link #RoundedImageView} array.
        */
        public static final int RoundedImageView_corner_radius = 1;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#border_width}
          attribute's value can be found in the {@link #RoundedImageView} array.
        */
        public static final int RoundedImageView_border_width = 2;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#border_color}
          attribute's value can be found in the {@link #RoundedImageView} array.
        */
        public static final int RoundedImageView_border_color = 3;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#round_background}
          attribute's value can be found in the {@link #RoundedImageView} array.
        */
        public static final int RoundedImageView_round_background = 4;
        public static final int[] SelectBookWidget = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#select_book_tip}
          attribute's value can be found in the {@link #SelectBookWidget} array.
        */
        public static final int SelectBookWidget_select_book_tip = 0;
        public static final int[] Switch = {
            0x7f010019, 0x7f01001a, 0x7f01001b,
            0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020
        };
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#thumb}
          attribute's value can be found in the {@link #Switch} array.
        */
        public static final int Switch_thumb = 0;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#track}
          attribute's value can be found in the {@link #Switch} array.
        */
        public static final int Switch_track = 1;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#textOn}
          attribute's value can be found in the {@link #Switch} array.
        */
        public static final int Switch_textOn = 2;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#textOff}
          attribute's value can be found in the {@link #Switch} array.
        */
        public static final int Switch_textOff = 3;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#thumbTextPadding}
          attribute's value can be found in the {@link #Switch} array.
        */
        public static final int Switch_thumbTextPadding = 4;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#switchTextAppearance}
          attribute's value can be found in the {@link #Switch} array.
        */
        public static final int Switch_switchTextAppearance = 5;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#switchMinWidth}
          attribute's value can be found in the {@link #Switch} array.
        */
        public static final int Switch_switchMinWidth = 6;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#switchPadding}
          attribute's value can be found in the {@link #Switch} array.
        */
        public static final int Switch_switchPadding = 7;
        public static final int[] Theme = {
            0x7f010017, 0x7f010018
        };
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#switchStyle}
          attribute's value can be found in the {@link #Theme} array.
        */
        public static final int Theme_switchStyle = 0;
        /**
          <p>This symbol is the offset where the {@link com.zensara.ercet.R.attr#switchPreferenceStyle}
          attribute's value can be found in the {@link #Theme} array.
        */
        public static final int Theme_switchPreferenceStyle = 1;
    };
	
	public static final class style {
        public static final int AnimationFade = 0x7f060041;
        public static final int AnimationLeftEnter = 0x7f060040;
        public static final int AnimationTopEnter = 0x7f06003f;
        public static final int AnswerCardViewTextView = 0x7f060034;
        public static final int AppBaseTheme = 0x7f060000;
        
        public static final int AppTheme = 0x7f060001;
        
        public static final int ContentOverlay = 0x7f060002;
        public static final int ErProgressBar = 0x7f06001b;
        public static final int ProgressDialog = 0x7f060003;
        
        public static final int Widget_Holo_CompoundButton_Switch = 0x7f060042;
        
        public static final int Widget_Holo_Light_CompoundButton_Switch = 0x7f060043;

        public static final int button_cancel = 0x7f060027;
        public static final int button_cancel_full = 0x7f06002d;
        public static final int button_common = 0x7f060023;
        public static final int button_common_full = 0x7f06002a;
        public static final int button_common_large = 0x7f060030;
        public static final int button_common_night = 0x7f060024;
        public static final int button_common_small = 0x7f060022;
        public static final int button_learn = 0x7f060033;
        public static final int button_learnoption = 0x7f06002f;
        public static final int button_no = 0x7f060026;
        public static final int button_no_full = 0x7f06002c;
        public static final int button_normal = 0x7f06001c;
        public static final int button_normal_download = 0x7f06001d;
        public static final int button_review = 0x7f060032;
        public static final int button_tab = 0x7f060006;
        public static final int button_tab_current = 0x7f060007;
        public static final int button_tool = 0x7f060028;
        public static final int button_tool_full = 0x7f06002e;
        public static final int button_tool_large = 0x7f060029;
        public static final int button_yes = 0x7f060025;
        public static final int button_yes_full = 0x7f06002b;
        public static final int dialog = 0x7f06001a;

        public static final int dlg = 0x7f060005;
        public static final int label_button_tab = 0x7f060008;
        public static final int label_button_tab_current = 0x7f060009;
        public static final int label_button_tab_small = 0x7f06000a;
        public static final int line_sep_pane_horizontal = 0x7f06000b;
        public static final int list_itemtext_normal = 0x7f060017;
        public static final int list_itemtext_small = 0x7f060018;
        public static final int mycheckbox = 0x7f060031;
        public static final int page = 0x7f060004;
        public static final int progressBar_finished = 0x7f06003b;
        public static final int progressBar_finishing = 0x7f06003c;
        public static final int progressBar_learnall = 0x7f060036;
        public static final int progressBar_learned = 0x7f060038;
        public static final int progressBar_learnignore = 0x7f060037;
        public static final int progressBar_learning = 0x7f060039;
        public static final int progressBar_major = 0x7f06003d;
        public static final int progressBar_nolearn = 0x7f06003a;
        public static final int progressBar_remember = 0x7f06003e;
        public static final int searchPrompText = 0x7f060019;
        public static final int settingDisable = 0x7f060016;
        public static final int settingList_name = 0x7f060014;
        public static final int settingList_value = 0x7f060015;
        public static final int spinnerItem = 0x7f060035;
        public static final int textsize_large = 0x7f06000e;
        public static final int textsize_larger = 0x7f06000d;
        public static final int textsize_largest = 0x7f06000c;
        public static final int textsize_normal = 0x7f06000f;
        public static final int textsize_small = 0x7f060010;
        public static final int textsize_smaller = 0x7f060011;
        public static final int textsize_smallest = 0x7f060012;
        public static final int themeFullscreen = 0x7f060045;
        public static final int themeNormal = 0x7f060044;
        public static final int titlebar_backbutton = 0x7f060021;
        public static final int titlebar_button =0x7f060020;
        public static final int titlebar_button_text =0x7f060013;
        public static final int toolbar_button =  0x7f06001e;
        public static final int toolbar_button_small = 0x7f06001f;
        
    };
	
	public static final class string {
        public static final int achiev_book_title = 2131231046;

        public static final int achiev_kbase_title = 2131231045;

        public static final int activate_close = 2131231234;

        public static final int activate_ok = 2131231006;

        public static final int activate_retry = 2131231233;

        public static final int activate_title = 2131231002;

        public static final int activatecode_sendsuccess = 2131231519;

        public static final int activated_other_text_tip = 2131231518;

        public static final int activateim_click_tip = 2131231510;

        public static final int activateim_email_tip = 2131231508;

        public static final int activateim_find_email = 2131231514;

        public static final int activateim_here = 2131231511;

        public static final int activateim_input_code = 2131231507;

        public static final int activateim_text = 2131231509;

        public static final int activateim_unreceive_email = 2131231513;

        public static final int activateim_update = 2131231512;

        public static final int add_bookmark = 2131231447;

        public static final int add_notebook = 2131231129;

        public static final int addlearnlist= 2131231593;
        
        public static final int addtonotebook = 2131231594;

        public static final int apk_download_failed = 2131231042;

        public static final int apk_download_nospace = 2131231043;

        public static final int apk_downloading = 2131231041;

        public static final int app_name = 2131230761;

        public static final int appbook_title = 2131231096;

        public static final int appitem_title = 2131231095;

        public static final int at_zensara = 2131230819;

        public static final int attention = 2131230756;

        public static final int author = 2131231118;

        public static final int autoLogin = 2131230958;

        public static final int autoLoginCheckOff = 2131230966;

        public static final int autoLoginCheckOn = 2131230965;

        public static final int autoLoginOff = 2131230960;

        public static final int autoLoginOn = 2131230959;

        public static final int auto_speak_off = 2131230787;

        public static final int auto_speak_on = 2131230786;

        public static final int back = 2131230774;

        public static final int beta_version = 2131230770;

        public static final int block_about = 2131230879;

        public static final int block_achiev = 2131230862;

        public static final int block_achiev_none = 2131230913;

        public static final int block_achiev_title = 2131230914;

        public static final int block_avarta = 2131230860;

        public static final int block_dict = 2131230866;

        public static final int block_evaluate = 2131230867;

        public static final int block_evaluate_last_label = 2131230924;

        public static final int block_evaluate_none = 2131230923;

        public static final int block_evolution = 2131230861;

        public static final int block_evolution_hard0 = 2131230928;

        public static final int block_evolution_hard1 = 2131230929;

        public static final int block_evolution_hard2 = 2131230930;

        public static final int block_evolution_hard3 = 2131230931;

        public static final int block_exam = 2131230865;

        public static final int block_exam_last_label = 2131230926;

        public static final int block_exam_none = 2131230925;

        public static final int block_exam_score_label = 2131230927;

        public static final int block_feedback = 2131230873;

        public static final int block_followus = 2131230876;

        public static final int block_help = 2131230875;

        public static final int block_krank_almost = 2131230870;

        public static final int block_krank_df = 2131230869;

        public static final int block_krank_taken = 2131230871;

        public static final int block_notebook = 2131230868;

        public static final int block_packs = 2131230878;

        public static final int block_products = 2131230877;

        public static final int block_review = 2131230859;

        public static final int block_schedule = 2131230858;

        public static final int block_share = 2131230872;

        public static final int block_stat_title = 2131230915;

        public static final int block_stat_today = 2131230916;

        public static final int block_stat_total = 2131230917;

        public static final int block_study = 2131230852;

        public static final int block_study_choosebook = 2131230908;

        public static final int block_study_custom = 2131230857;

        public static final int block_study_info_1 = 2131230909;

        public static final int block_study_info_2 = 2131230910;

        public static final int block_study_info_3 = 2131230911;

        public static final int block_study_info_wide = 2131230912;

        public static final int block_study_listen_english = 2131230855;

        public static final int block_study_none = 2131230907;

        public static final int block_study_oral_english = 2131230854;

        public static final int block_study_reading_english = 2131230856;

        public static final int block_study_word_english = 2131230853;

        public static final int block_tellfriends = 2131230874;

        public static final int block_toplist = 2131230863;

        public static final int block_toplist_deta = 2131230918;

        public static final int block_toplist_deta_dec = 2131230919;

        public static final int block_toplist_deta_inc = 2131230920;

        public static final int block_toplist_noposition = 2131230922;

        public static final int block_toplist_position = 2131230921;

        public static final int block_trend = 2131230864;

        public static final int book_intro_tip = 2131231182;

        public static final int book_pack_info = 2131231125;

        public static final int book_pager_df = 2131230851;

        public static final int book_pager_krecords = 2131230850;

        public static final int book_pager_subs = 2131230848;

        public static final int book_pager_sum = 2131230847;

        public static final int book_pager_text = 2131230849;

        public static final int bookitem_list = 2131231110;

        public static final int booklist_all = 2131231097;

        public static final int booklist_fav = 2131231098;

        public static final int booklist_learned = 2131231099;

        public static final int bookshelf_change_book = 2131230892;

        public static final int booktext = 2131231117;

        public static final int btn_cancel_download = 2131231164;

        public static final int btn_download_voice = 2131231163;

        public static final int btn_icon_download = 2131231162;

        public static final int btn_icon_download_fail = 2131231167;

        public static final int btn_icon_update = 2131231161;

        public static final int btn_pack_update = 2131231174;

        public static final int cancel = 2131230759;

        public static final int cancel_collect = 2131231109;

        public static final int cancel_collect_fivestar = 2131231105;

        public static final int captcha = 2131230984;

        public static final int capture_photo = 2131231596;

        public static final int carper_input_change = 2131231501;

        public static final int carper_inputcontent_tip = 2131231499;

        public static final int carper_inputverify_tip = 2131231500;

        public static final int carper_menutext = 2131231503;

        public static final int carper_menutext_short = 2131231504;

        public static final int carper_questiontype = 2131231502;

        public static final int carper_submit = 2131231497;

        public static final int carper_submitsuccess = 2131231505;

        public static final int carper_title = 2131231498;

        public static final int carper_unempty = 2131231506;

        public static final int category_title_finish_num = 2131231488;

        public static final int category_title_review_num = 2131231490;

        public static final int category_title_study_num = 2131231489;

        public static final int category_title_time = 2131231487;

        public static final int cdesc_book_fragment = 2131230823;

        public static final int cdesc_main = 2131230821;

        public static final int cdesc_subapp_container = 2131230822;

        public static final int change_captcha = 2131230985;

        public static final int change_kbase_title = 2131231044;

        public static final int changeheaderimage = 2131231598;

        public static final int changepassword_confirmerrortip = 2131231572;

        public static final int changepassword_confirmpassword = 2131231567;

        public static final int changepassword_currenterrortip = 2131231570;

        public static final int changepassword_currentpassword = 2131231565;

        public static final int changepassword_inputerrortip = 2131231571;

        public static final int changepassword_newpassword = 2131231566;

        public static final int changepassword_send = 2131231568;

        public static final int changepassword_success = 2131231573;

        public static final int changepassword_title = 2131231569;

        public static final int chart = 2131231102;

        public static final int close = 2131230763;

        public static final int cmd_intro = 2131230904;

        public static final int cmd_kbase_list = 2131230902;

        public static final int cmd_krecord_list = 2131230906;

        public static final int cmd_mark = 2131230901;

        public static final int cmd_mem_grade = 2131230903;

        public static final int cmd_play = 2131230900;

        public static final int cmd_read = 2131230897;

        public static final int cmd_review = 2131230898;

        public static final int cmd_study = 2131230899;

        public static final int cmd_subbooks = 2131230905;

        public static final int collect = 2131231103;

        public static final int collect_fivestar = 2131231104;

        public static final int collect_success = 2131231106;

        public static final int colon = 2131230812;

        public static final int company_close = 2131231591;

        public static final int company_evaluate = 2131231590;

        public static final int company_version = 2131231584;

        public static final int company_version2 = 2131231585;

        public static final int company_version3 = 2131231587;

        public static final int company_version4 = 2131231588;

        public static final int company_version5 = 2131231589;

        public static final int confirm = 2131230773;

        public static final int confirm_email_sent_tip = 2131230996;

        public static final int confirm_email_sent_tipex = 2131230997;

        public static final int confirm_password = 2131230779;

        public static final int create_user = 2131230954;

        public static final int create_user_tip = 2131230955;

        public static final int database_error_message = 2131230973;

        public static final int del_bookmark = 2131231448;

        public static final int del_pic = 2131230768;

        public static final int delete_all = 2131230757;

        public static final int delete_list_item = 2131230820;

        public static final int delete_user = 2131231184;

        public static final int depend_voice_prefix = 2131231173;

        public static final int dev_info_physical_size = 2131231602;

        public static final int dev_info_resolution_dip = 2131231603;

        public static final int dev_info_resolution_px = 2131231604;

        public static final int dialog_opacity = 2131230804;

        public static final int dict_answer = 2131230794;

        public static final int dict_clear_history = 2131231324;

        public static final int dict_edit_history = 2131231325;

        public static final int dict_edit_history_done = 2131231326;

        public static final int dict_exmaples = 2131230796;

        public static final int dict_home_button_title = 2131231323;

        public static final int dict_mem = 2131230795;

        public static final int dict_no_result = 2131231322;

        public static final int dict_notes = 2131230798;

        public static final int dict_search_hint = 2131231319;

        public static final int dict_search_history = 2131231320;

        public static final int dict_title = 2131231321;

        public static final int dlg_cancel = 2131231495;

        public static final int dlg_close = 2131231496;

        public static final int dlg_ok = 2131231494;

        public static final int dlg_useroptions_activate = 2131231578;

        public static final int dlg_useroptions_change_avatar = 2131231576;

        public static final int dlg_useroptions_change_password = 2131231577;

        public static final int dlg_useroptions_login_visitor = 2131231579;

        public static final int dlg_useroptions_logout = 2131231574;

        public static final int dlg_useroptions_logout_visitor = 2131231575;

        public static final int do_downloading_tip = 2131231146;

        public static final int download_apk_now = 2131231040;

        public static final int download_book_tip = 2131231122;

        public static final int download_dict_now = 2131231027;

        public static final int download_pack_finished = 2131231166;

        public static final int download_voice_failed = 2131231169;

        public static final int download_voice_finished = 2131231168;

        public static final int download_waitting_desc = 2131231165;

        public static final int email = 2131230777;

        public static final int empty = 2131230816;

        public static final int error_from_server = 2131230974;

        public static final int evaluate_end = 2131231289;

        public static final int evaluate_evaluate_result = 2131231302;

        public static final int evaluate_exam_result = 2131231301;

        public static final int evaluate_exam_unit = 2131231303;

        public static final int evaluate_finish_end = 2131231299;

        public static final int evaluate_finish_history = 2131231294;

        public static final int evaluate_finish_message = 2131231291;

        public static final int evaluate_finish_reStart = 2131231293;

        public static final int evaluate_finish_right = 2131231296;

        public static final int evaluate_finish_skip = 2131231298;

        public static final int evaluate_finish_time = 2131231295;

        public static final int evaluate_finish_title = 2131231292;

        public static final int evaluate_finish_wrong = 2131231297;

        public static final int evaluate_history = 2131231287;

        public static final int evaluate_init_data_message = 2131231300;

        public static final int evaluate_no_finish_message = 2131231290;

        public static final int evaluate_option_1 = 2131231275;

        public static final int evaluate_option_2 = 2131231276;

        public static final int evaluate_option_3 = 2131231277;

        public static final int evaluate_option_4 = 2131231278;

        public static final int evaluate_option_count = 2131231280;

        public static final int evaluate_option_count_prompt = 2131231282;

        public static final int evaluate_option_kbase = 2131231279;

        public static final int evaluate_option_kbase_prompt = 2131231281;

        public static final int evaluate_option_nobook = 2131231284;

        public static final int evaluate_option_start = 2131231283;

        public static final int evaluate_option_title = 2131231274;

        public static final int evaluate_scores = 2131231286;

        public static final int evaluate_title = 2131231285;

        public static final int evaluate_unKnow = 2131231288;

        public static final int exam_end_btn = 2131231261;

        public static final int exam_end_view_btn = 2131231258;

        public static final int exam_finish_btn = 2131231257;

        public static final int exam_finish_history = 2131231268;

        public static final int exam_finish_message = 2131231260;

        public static final int exam_finish_reTest = 2131231267;

        public static final int exam_finish_right = 2131231270;

        public static final int exam_finish_skip = 2131231272;

        public static final int exam_finish_time = 2131231269;

        public static final int exam_finish_title = 2131231265;

        public static final int exam_finish_view_scores = 2131231266;

        public static final int exam_finish_wrong = 2131231271;

        public static final int exam_first_item_tip = 2131231262;

        public static final int exam_hideanswer_btn = 2131231256;

        public static final int exam_history_btn = 2131231252;

        public static final int exam_init_data_message = 2131231273;

        public static final int exam_last_item_tip = 2131231263;

        public static final int exam_next_btn = 2131231251;

        public static final int exam_no_finish_message = 2131231259;

        public static final int exam_option_1 = 2131231246;

        public static final int exam_option_1_init_failed = 2131231243;

        public static final int exam_option_2 = 2131231247;

        public static final int exam_option_2_init_failed = 2131231244;

        public static final int exam_option_3 = 2131231248;

        public static final int exam_option_3_init_failed = 2131231245;

        public static final int exam_option_count = 2131231239;

        public static final int exam_option_count_prompt = 2131231240;

        public static final int exam_option_range = 2131231237;

        public static final int exam_option_range_prompt = 2131231238;

        public static final int exam_option_select_book = 2131231236;

        public static final int exam_option_start = 2131231241;

        public static final int exam_option_title = 2131231235;

        public static final int exam_previous_btn = 2131231250;

        public static final int exam_right_btn = 2131231253;

        public static final int exam_select_book_tip = 2131231242;

        public static final int exam_showanswer_btn = 2131231255;

        public static final int exam_view_history = 2131231249;

        public static final int exam_wrong_btn = 2131231254;

        public static final int expire_no_text = 2131230791;

        public static final int expire_tip = 2131230789;

        public static final int expire_yes_text = 2131230790;

        public static final int expired_date = 2131231583;

        public static final int export_data_tip = 2131231560;

        public static final int export_olddb_tip = 2131231559;

        public static final int feedback_url = 2131231586;

        public static final int firstItem = 2131231113;

        public static final int firstSyncTip = 2131230940;

        public static final int flush = 2131230799;

        public static final int getbackPassword = 2131230961;

        public static final int has_install_tip = 2131231145;

        public static final int hello = 2131230760;

        public static final int help_tips = 2131230803;

        public static final int home = 2131230775;

        public static final int image_desc_default = 2131230809;

        public static final int img_desc = 2131230780;

        public static final int immediate_activate_text = 2131231516;

        public static final int importBookTip = 2131230934;

        public static final int import_data_tip = 2131231564;

        public static final int initDbError = 2131230972;

        public static final int initDbTip = 2131230971;

        public static final int init_audio_download_failed = 2131231016;

        public static final int init_audio_download_finished = 2131231015;

        public static final int init_audio_download_progress = 2131231014;

        public static final int init_audio_failed = 2131231036;

        public static final int init_audio_install = 2131231013;

        public static final int init_audio_nospace = 2131231034;

        public static final int init_audio_succeed = 2131231035;

        public static final int init_audio_tip = 2131231012;

        public static final int init_dict_cancel_tip = 2131231023;

        public static final int init_dict_download_cancel = 2131231024;

        public static final int init_dict_download_continue = 2131231025;

        public static final int init_dict_download_failed = 2131231022;

        public static final int init_dict_download_finished = 2131231021;

        public static final int init_dict_download_progress = 2131231019;

        public static final int init_dict_install = 2131231018;

        public static final int init_dict_installing = 2131231020;

        public static final int init_dict_tip = 2131231017;

        public static final int init_fail_tip = 2131231011;

        public static final int init_no = 2131231038;

        public static final int init_yes = 2131231037;

        public static final int input_activatecode_tip = 2131231515;

        public static final int input_checkcode_tip = 2131230995;

        public static final int install_audio_background = 2131231033;

        public static final int install_audio_cancel = 2131231032;

        public static final int install_audio_now = 2131231026;

        public static final int install_dict_fail_exit = 2131231029;

        public static final int install_dict_fail_retry = 2131231030;

        public static final int install_dict_finished = 2131231028;

        public static final int install_newdb_tip = 2131231561;

        public static final int invalid_confim_password = 2131230994;

        public static final int invalid_email_adress = 2131230989;

        public static final int invalid_nickname = 2131230991;

        public static final int invalid_reg_mail_adress = 2131230990;

    };
	
    public static final class id {
        public static final int serverName=0x7f0b0221;
        public static final int sinaweibobtn=0x7f0b0300;
        public static final int skipView=0x7f0b0122;
        public static final int soundMarkLayout=0x7f0b0295;
        public static final int soundmarkPanel=0x7f0b0296;
        public static final int spacing_between_qa=0x7f0b029c;
        public static final int speaker=0x7f0b024d;
        public static final int spelling_grid_widget=0x7f0b031b;
        public static final int spelling_widget=0x7f0b028b;
        public static final int spinnerExamOptionCount=0x7f0b01a8;
        public static final int spinnerServers=0x7f0b0222;
        public static final int startEvaluateBtn=0x7f0b0193;
        public static final int start_layout=0x7f0b031d;
        public static final int statisticbar_laytout=0x7f0b000e;
        public static final int statisticbar_level_01_3=0x7f0b001a;
        public static final int statisticbar_level_02_3=0x7f0b0021;
        public static final int statisticbar_level_03_3=0x7f0b0028;
        public static final int statisticbar_level_04_3=0x7f0b002f;
        public static final int statisticbar_level_05_3=0x7f0b0036;
        public static final int statisticbar_level_06_3=0x7f0b0044;
        public static final int statisticbar_level_07_3=0x7f0b004b;
        public static final int statisticbar_level_08_3=0x7f0b0013;
        public static final int statisticbar_level_09_3=0x7f0b0052;
        public static final int statisticbar_level_10_3=0x7f0b003d;
        public static final int statisticbar_row_01=0x7f0b0017;
        public static final int statisticbar_row_02=0x7f0b001e;
        public static final int statisticbar_row_03=0x7f0b0025;
        public static final int statisticbar_row_04=0x7f0b002c;
        public static final int statisticbar_row_05=0x7f0b0033;
        public static final int statisticbar_row_06=0x7f0b0041;
        public static final int statisticbar_row_07=0x7f0b0048;
        public static final int statisticbar_row_08=0x7f0b0010;
        public static final int statisticbar_row_09=0x7f0b004f;
        public static final int statisticbar_row_10=0x7f0b003a;
        public static final int statisticview=0x7f0b026f;
        public static final int titles=0x7f0b026e;
        public static final int totalTime=0x7f0b026c;
        public static final int strip=0x7f0b031f;
        public static final int strip_sep=0x7f0b0320;
        public static final int study_layout=0x7f0b033f;
        public static final int study_review_layout=0x7f0b0206;
        public static final int studyToggleButton=0x7f0b0359;
        public static final int studyall=0x7f0b013b;
        public static final int studyinfo=0x7f0b007b;
        public static final int studynew=0x7f0b0139;
        public static final int studyoptionlayout=0x7f0b0137;
        public static final int subapp_container=0x7f0b0236;
        public static final int submitbtn=0x7f0b00eb;
        public static final int subtitle=0x7f0b006d;
        public static final int sync_layout=0x7f0b0342;
        public static final int tab_bookshelf=0x7f0b0346;
        public static final int tab_eread=0x7f0b034a;
        public static final int tab_home=0x7f0b0344;
        public static final int tab_pref=0x7f0b034e;
        public static final int tab_search=0x7f0b0348;
        public static final int tab_sync=0x7f0b034c;
        public static final int tableRow1=0x7f0b023a;
        public static final int tableRow2=0x7f0b023d;
        public static final int tableRow3=0x7f0b0240;
        public static final int tableRow4=0x7f0b0244;
        public static final int tablelayout_note=0x7f0b0239;
        public static final int tag_id=0x7f0b0000;
        public static final int tv_sum=0x7f0b02d1;
        public static final int tv_text_limit=0x7f0b0307;
        public static final int tv_kbasename=0x7f0b02ce;
        public static final int time=0x7f0b0078;
        public static final int timeView=0x7f0b011f;
        public static final int title=0x7f0b0076;
        public static final int textview_author=0x7f0b009c;
        public static final int textview_download_progress=0x7f0b00a5;
        public static final int textview_item_name=0x7f0b0087;
        public static final int textview_item_number=0x7f0b0088;
        public static final int textview_kbase_name=0x7f0b000a;
        public static final int textview_manu_tip=0x7f0b000c;
        public static final int textview_packnames=0x7f0b00a3;
        public static final int textview_packsize=0x7f0b00a4;
        public static final int textView1=0x7f0b022a;
        public static final int textView2=0x7f0b00f3;
        public static final int textView3=0x7f0b00f6;
        public static final int textView4=0x7f0b00f9;
        public static final int text1=0x7f0b00fc;
        public static final int textViewDialogTitle=0x7f0b0102;
        public static final int total=0x7f0b007d;
        public static final int view_group_all=0x7f0b000f;
        public static final int view_group_other=0x7f0b0032;
        public static final int view_group_working=0x7f0b0016;
        public static final int view_line=0x7f0b0243;
        public static final int view_line_acategory_1=0x7f0b0057;
        public static final int view_line_acategory_2=0x7f0b0059;
        public static final int view_line_row_01=0x7f0b0058;
        public static final int view_line_row_02=0x7f0b001d;
        public static final int view_line_row_03=0x7f0b0024;
        public static final int view_line_row_04=0x7f0b002b;
        public static final int view_line_row_05=0x7f0b0039;
        public static final int view_line_row_06=0x7f0b0040;
        public static final int view_line_row_07=0x7f0b0047;
        public static final int view_line_row_08=0x7f0b0056;
        public static final int view_line_row_09=0x7f0b004e;
        public static final int view_line_row_10=0x7f0b005a;
        public static final int viewScoresBtn=0x7f0b0128;
        public static final int visitor_login=0x7f0b0233;
        public static final int wrongView=0x7f0b0121;
        public static final int wrapContainer=0x7f0b0216;
        public static final int wpic=0x7f0b00e1;
        public static final int verification_input_change=0x7f0b00ea;
        public static final int unreceive_email=0x7f0b0069;
        public static final int update_text=0x7f0b0068;
        public static final int updateProgress=0x7f0b0154;
        public static final int updateTip=0x7f0b0155;
        public static final int updateTitle=0x7f0b0153;
        public static final int useractivate=0x7f0b0365;
        public static final int userhead=0x7f0b035e;
        public static final int username=0x7f0b0361;
        public static final int usertitle=0x7f0b0364;
        public static final int version=0x7f0b0366;
        public static final int visitor_tip=0x7f0b0369;
        public static final int themeController=0x7f0b01f9;
        public static final int today=0x7f0b0351;
        public static final int toolbar=0x7f0b0200;
        public static final int toolbar_layout=0x7f0b0237;
        public static final int twoDay=0x7f0b0352;
        public static final int twoYear=0x7f0b0357;
        public static final int week=0x7f0b0353;
        public static final int volumeController=0x7f0b01f1;
        public static final int value=0x7f0b027d;
        public static final int value_switch=0x7f0b0282;
        public static final int vA=0x7f0b024f;
        public static final int vBookAuthor=0x7f0b014c;
        public static final int vBookCover=0x7f0b0148;
        public static final int vBookFileName=0x7f0b014f;
        public static final int vBookLanguage=0x7f0b014d;
        public static final int vBookList=0x7f0b0158;
        public static final int vBookName=0x7f0b014b;
        public static final int vBookPublisher=0x7f0b014e;
        public static final int vBrightness=0x7f0b015b;
        public static final int vCheckMark=0x7f0b01d2;
        public static final int vClearTerm=0x7f0b010a;
        public static final int vCmdBookmark=0x7f0b00b8;
        public static final int vCmdClear=0x7f0b010f;
        public static final int vCmdContent=0x7f0b00b4;
        public static final int vCmdDelBookmark=0x7f0b00b9;
        public static final int vCmdDelete=0x7f0b0152;
        public static final int vCmdDownloadPack=0x7f0b00a0;
        public static final int vCmdDownloadVoice=0x7f0b00a1;
        public static final int vCmdEdit=0x7f0b010e;
        public static final int vCmdEnlargeText=0x7f0b015e;
        public static final int vCmdFavIt=0x7f0b014a;
        public static final int vCmdFont=0x7f0b0167;
        public static final int vCmdHistory=0x7f0b0107;
        public static final int vCmdLib=0x7f0b00b3;
        public static final int vCmdPrefs=0x7f0b0174;
        public static final int vCmdReduceText=0x7f0b015d;
        public static final int vCmdSlideshow=0x7f0b009f;
        public static final int vCmdStudy=0x7f0b009e;
        public static final int vEmailIcon=0x7f0b0224;
        public static final int vFontList=0x7f0b0175;
        public static final int vIcon=0x7f0b01ce;
        public static final int vLabelMultiCols=0x7f0b016f;
        public static final int vLabelPagination=0x7f0b0168;
        public static final int vLabelTheme=0x7f0b0162;
        public static final int vLabelTransPos=0x7f0b0177;
        public static final int vLabelTransStyle=0x7f0b017a;
        public static final int vLabelTransVisibility=0x7f0b0176;
        public static final int vLeftSep=0x7f0b01cf;
        public static final int vList=0x7f0b0157;
        public static final int vNoResult=0x7f0b010b;
        public static final int vP=0x7f0b024e;
        public static final int vPasswordIcon=0x7f0b0227;
        public static final int vPrefTheme=0x7f0b00b7;
        public static final int vPrefTrans=0x7f0b00b6;
        public static final int vQ=0x7f0b024a;
        public static final int vRadioContinuous=0x7f0b016e;
        public static final int vRadioFlippingH=0x7f0b016a;
        public static final int vRadioFlippingV=0x7f0b016b;
        public static final int vRadioOneCol=0x7f0b0171;
        public static final int vRadioPaging=0x7f0b016d;
        public static final int vRadioSpacingLarge=0x7f0b0161;
        public static final int vRadioSpacingMiddle=0x7f0b0160;
        public static final int vRadioSpacingSmall=0x7f0b015f;
        public static final int vRadioThemeAuto=0x7f0b0163;
        public static final int vRadioThemeDark=0x7f0b0165;
        public static final int vRadioThemeLight=0x7f0b0164;
        public static final int vRadioThemeWarm=0x7f0b0166;
        public static final int vRadioTransDark=0x7f0b017e;
        public static final int vRadioTransLarge=0x7f0b017b;
        public static final int vRadioTransLight=0x7f0b017f;
        public static final int vRadioTransLighter=0x7f0b0180;
        public static final int vRadioTransNormal=0x7f0b017c;
        public static final int vRadioTransPosBottom=0x7f0b0178;
        public static final int vRadioTransPosRight=0x7f0b0179;
        public static final int vRadioTransSmall=0x7f0b017d;
        public static final int vRadioTransVisibilityInvisible=0x7f0b015c;
        public static final int vRadioTransVisibilityVisible=0x7f0b015a;
        public static final int vRadioTwoCols=0x7f0b0172;
        public static final int vRightSep=0x7f0b01d1;
        public static final int vSubtitle=0x7f0b0151;
        public static final int vText=0x7f0b01d0;
        public static final int vTitle=0x7f0b0150;
        public static final int vbtnAnswer=0x7f0b0330;
        public static final int vbtnFail=0x7f0b0332;
        public static final int vbtnMenu=0x7f0b0334;
        public static final int vbtnPass=0x7f0b0331;
        public static final int vbtnSkip=0x7f0b0333;
        public static final int vbtnPosition=0x7f0b0335;
        public static final int vbtnPref=0x7f0b0336;
        public static final int vg_content=0x7f0b0096;
        public static final int vg_content_container=0x7f0b0270;
        public static final int vg_content_right=0x7f0b00ab;
        public static final int vgBookInfo=0x7f0b0149;
        public static final int vgClearTerm=0x7f0b0109;
        public static final int vgClose=0x7f0b024b;
        public static final int vgCmdHistory=0x7f0b0106;
        public static final int vgContainer=0x7f0b01cd;
        public static final int vgFlipping=0x7f0b0169;
        public static final int vgFontList=0x7f0b0173;
        public static final int vgHistory=0x7f0b010d;
        public static final int vgMultiCols=0x7f0b0170;
        public static final int vgP=0x7f0b024c;
        public static final int vgPaging=0x7f0b016c;
        public static final int vgPrefs=0x7f0b0159;
        public static final int vgSeekbar=0x7f0b00af;
        public static final int vgTabContent=0x7f0b0147;
        public static final int vgTabHost=0x7f0b0146;
        public static final int vgToolbar=0x7f0b00b0;
    }
    public static final class drawable {
        public static final int alert_content_bg=0x7f020000;
        public static final int app_bg=0x7f020001;
        public static final int app_default_icon=0x7f020002;
        public static final int app_folder=0x7f020003;
        public static final int atoq_auto=0x7f020004;
        public static final int atoq_auto_night=0x7f020005;
        public static final int atoq_no=0x7f020006;
        public static final int atoq_no_night=0x7f020007;
        public static final int atoq_yes=0x7f020008;
        public static final int atoq_yes_night=0x7f020009;
        public static final int bg_btn=0x7f02000a;
        public static final int bg_content=0x7f02000b;
        public static final int bg_delwords=0x7f02000c;
        public static final int bg_delwords_nor=0x7f02000d;
        public static final int bg_delwords_sel=0x7f02000e;
        public static final int bg_popup1_dark=0x7f02000f;
        public static final int bg_popup1_light=0x7f020010;
        public static final int bg_popup_dark=0x7f020011;
        public static final int bg_popup_light=0x7f020012;
        public static final int bg_title=0x7f020013;
        public static final int black=0x7f020014;
        public static final int block_about=0x7f020015;
        public static final int block_achiev=0x7f020016;
        public static final int block_avarta=0x7f020017;
        public static final int block_bg_amber=0x7f020018;
        public static final int block_bg_brown=0x7f020019;
        public static final int block_bg_cobalt=0x7f02001a;
        public static final int block_bg_crimson=0x7f02001b;
        public static final int block_bg_cyan=0x7f02001c;
        public static final int block_bg_day=0x7f02001d;
        public static final int block_bg_day_start=0x7f02001e;
        public static final int block_bg_emerald=0x7f02001f;
        public static final int block_bg_green=0x7f020020;
        public static final int block_bg_indigo=0x7f020021;
        public static final int block_bg_lime=0x7f020022;
        public static final int block_bg_magenta=0x7f020023;
        public static final int block_bg_mauve=0x7f020024;
        public static final int block_bg_night=0x7f020025;
        public static final int block_bg_night_start=0x7f020026;
        public static final int block_bg_olive=0x7f020027;
        public static final int block_bg_orange=0x7f020028;
        public static final int block_bg_pink=0x7f020029;
        public static final int block_bg_red=0x7f02002a;
        public static final int block_bg_steel=0x7f02002b;
        public static final int block_bg_taupe=0x7f02002c;
        public static final int block_bg_teal=0x7f02002d;
        public static final int block_bg_texture=0x7f02002e;
        public static final int block_bg_violet=0x7f02002f;
        public static final int block_bg_yellow=0x7f020030;
        public static final int block_dict=0x7f020031;
        public static final int block_evaluate=0x7f020032;
        public static final int block_evolution=0x7f020033;
        public static final int block_exam=0x7f020034;
        public static final int block_feedback=0x7f020035;
        public static final int block_followus=0x7f020036;
        public static final int block_help=0x7f020037;
        public static final int block_notebook=0x7f020038;
        public static final int block_packs=0x7f020039;
        public static final int block_products=0x7f02003a;
        public static final int block_schedule=0x7f02003b;
        public static final int block_share=0x7f02003c;
        public static final int block_tellfriends=0x7f02003d;
        public static final int block_toplist=0x7f02003e;
        public static final int block_trend=0x7f02003f;
        public static final int book_cover=0x7f020040;
        public static final int book_finished=0x7f020041;
        public static final int book_learned=0x7f020042;
        public static final int book_type_3=0x7f020043;
        public static final int booklist_arrow=0x7f020044;
        public static final int booklist_expand=0x7f020045;
        public static final int booklist_wait=0x7f020046;
        public static final int bt_bg=0x7f020047;
        public static final int btn_cancel_textcolor_state_day=0x7f020048;
        public static final int btn_cancel_textcolor_state_night=0x7f020049;
        public static final int btn_circle_bg=0x7f02004a;
        public static final int btn_no_textcolor_state_day=0x7f02004b;
        public static final int btn_no_textcolor_state_night=0x7f02004c;
        public static final int btn_note_bg=0x7f02004d;
        public static final int btn_speaker_bg=0x7f02004e;
        public static final int btn_tab_bg=0x7f02004f;
        public static final int btn_textcolor_state_day=0x7f020050;
        public static final int btn_textcolor_state_night=0x7f020051;
        public static final int btn_toggle_bg_zddl=0x7f020052;
        public static final int btn_toggle_bg_zdld=0x7f020053;
        public static final int btn_toggle_off=0x7f020054;
        public static final int btn_toggle_on=0x7f020055;
        public static final int btn_toggle_static_finished=0x7f020056;
        public static final int btn_toggle_static_learn=0x7f020057;
        public static final int btn_toggle_static_review=0x7f020058;
        public static final int btn_toggle_zddl=0x7f020059;
        public static final int btn_toggle_zdld=0x7f02005a;
        public static final int btn_tool_textcolor_state_day=0x7f02005b;
        public static final int btn_tool_textcolor_state_night=0x7f02005c;
        public static final int btn_trend=0x7f02005d;
        public static final int btn_trend_2x=0x7f02005e;
        public static final int btn_yes_textcolor_state_day=0x7f02005f;
        public static final int btn_yes_textcolor_state_night=0x7f020060;
        public static final int bulb=0x7f020061;
        public static final int button_common=0x7f020062;
        public static final int button_common_c=0x7f020063;
        public static final int button_common_d=0x7f020064;
        public static final int button_common_h=0x7f020065;
        public static final int button_common_p=0x7f020066;
        public static final int button_fatal=0x7f020067;
        public static final int button_fatal_c=0x7f020068;
        public static final int button_fatal_d=0x7f020069;
        public static final int button_fatal_h=0x7f02006a;
        public static final int button_fatal_p=0x7f02006b;
        public static final int button_frame_light=0x7f02006c;
        public static final int button_fx=0x7f02006d;
        public static final int button_green=0x7f02006e;
        public static final int button_green_p=0x7f02006f;
        public static final int button_notice=0x7f020070;
        public static final int button_notice_c=0x7f020071;
        public static final int button_notice_d=0x7f020072;
        public static final int button_notice_h=0x7f020073;
        public static final int button_notice_p=0x7f020074;
        public static final int button_ok=0x7f020075;
        public static final int button_ok_c=0x7f020076;
        public static final int button_ok_d=0x7f020077;
        public static final int button_ok_h=0x7f020078;
        public static final int button_ok_p=0x7f020079;
        public static final int button_tool=0x7f02007a;
        public static final int button_tool_c=0x7f02007b;
        public static final int button_tool_d=0x7f02007c;
        public static final int button_tool_h=0x7f02007d;
        public static final int button_tool_night=0x7f02007e;
        public static final int button_tool_night_c=0x7f02007f;
        public static final int button_tool_night_d=0x7f020080;
        public static final int button_tool_night_h=0x7f020081;
        public static final int button_tool_night_p=0x7f020082;
        public static final int button_tool_p=0x7f020083;
        public static final int center_line=0x7f020084;
        public static final int checkbox_current_book=0x7f020085;
        public static final int checkbox_list=0x7f020086;
        public static final int checkbox_list_half_selected=0x7f020087;
        public static final int checkbox_list_night=0x7f020088;
        public static final int checkbox_list_selected=0x7f020089;
        public static final int checkbox_list_selected_night=0x7f02008a;
        public static final int checkbox_select=0x7f02008b;
        public static final int checkmark=0x7f02008c;
        public static final int choice_optionitem_prefix=0x7f02008d;
        public static final int choice_optionitem_sub=0x7f02008e;
        public static final int clear=0x7f02008f;
        public static final int close_normal=0x7f020090;
        public static final int close_press=0x7f020091;
        public static final int close_selector=0x7f020092;
        public static final int cmd_abort_download=0x7f020093;
        public static final int cmd_abort_download_night=0x7f020094;
        public static final int cmd_addnote=0x7f020095;
        public static final int cmd_addnote_night=0x7f020096;
        public static final int cmd_bookmark=0x7f020097;
        public static final int cmd_bookmark_night=0x7f020098;
        public static final int cmd_close_mark=0x7f020099;
        public static final int cmd_close_mark_night=0x7f02009a;
        public static final int cmd_content=0x7f02009b;
        public static final int cmd_content_night=0x7f02009c;
        public static final int cmd_correct=0x7f02009d;
        public static final int cmd_correct_night=0x7f02009e;
        public static final int cmd_del_bookmark=0x7f02009f;
        public static final int cmd_del_bookmark_night=0x7f0200a0;
        public static final int cmd_delnote=0x7f0200a1;
        public static final int cmd_delnote_night=0x7f0200a2;
        public static final int cmd_download=0x7f0200a3;
        public static final int cmd_download_fail=0x7f0200a4;
        public static final int cmd_download_fail_night=0x7f0200a5;
        public static final int cmd_download_night=0x7f0200a6;
        public static final int cmd_enlarge_text=0x7f0200a7;
        public static final int cmd_enlarge_text_night=0x7f0200a8;
        public static final int cmd_krank_almost=0x7f0200a9;
        public static final int cmd_krank_df=0x7f0200aa;
        public static final int cmd_krank_done=0x7f0200ab;
        public static final int cmd_krank_ignored=0x7f0200ac;
        public static final int cmd_krank_mastered=0x7f0200ad;
        public static final int cmd_krank_remember=0x7f0200ae;
        public static final int cmd_krank_unlearn=0x7f0200af;
        public static final int cmd_krank_working=0x7f0200b0;
        public static final int cmd_notebook=0x7f0200b1;
        public static final int cmd_notebook_night=0x7f0200b2;
        public static final int cmd_play=0x7f0200b3;
        public static final int cmd_pref_theme=0x7f0200b4;
        public static final int cmd_pref_theme_night=0x7f0200b5;
        public static final int cmd_pref_trans=0x7f0200b6;
        public static final int cmd_pref_trans_night=0x7f0200b7;
        public static final int cmd_read=0x7f0200b8;
        public static final int cmd_reduce_text=0x7f0200b9;
        public static final int cmd_reduce_text_night=0x7f0200ba;
        public static final int cmd_slideshow=0x7f0200bb;
        public static final int cmd_slideshow_night=0x7f0200bc;
        public static final int cmd_study=0x7f0200bd;
        public static final int cmd_study_night=0x7f0200be;
        public static final int cmd_trans_large=0x7f0200bf;
        public static final int cmd_trans_large_night=0x7f0200c0;
        public static final int cmd_trans_medium=0x7f0200c1;
        public static final int cmd_trans_medium_night=0x7f0200c2;
        public static final int cmd_trans_pos_bottom=0x7f0200c3;
        public static final int cmd_trans_pos_bottom_night=0x7f0200c4;
        public static final int cmd_trans_pos_right=0x7f0200c5;
        public static final int cmd_trans_pos_right_night=0x7f0200c6;
        public static final int cmd_trans_small=0x7f0200c7;
        public static final int cmd_trans_small_night=0x7f0200c8;
        public static final int cmd_update=0x7f0200c9;
        public static final int cmd_update_night=0x7f0200ca;
        public static final int coffee=0x7f0200cb;
        public static final int coffee_empty=0x7f0200cc;
        public static final int coffee_empty_small=0x7f0200cd;
        public static final int coffee_empty_small_night=0x7f0200ce;
        public static final int coffee_small=0x7f0200cf;
        public static final int coffee_small_night=0x7f0200d0;
        public static final int collapse_to_left=0x7f0200d1;
        public static final int collect_tipview=0x7f0200d2;
        public static final int default_book=0x7f0200d3;
        public static final int del_pic=0x7f0200d4;
        public static final int devider_line_h=0x7f0200d5;
        public static final int dialog_bg=0x7f0200d6;
        public static final int dict_close=0x7f0200d7;
        public static final int dict_search=0x7f0200d8;
        public static final int dict_search_bg=0x7f0200d9;
        public static final int dictionary=0x7f0200da;
        public static final int dota=0x7f0200db;
        public static final int edit_text_bg=0x7f0200dc;
        public static final int erprogressbar=0x7f0200dd;
        public static final int erprogressbar_frame=0x7f0200de;
        public static final int expand_to_right=0x7f0200df;
        public static final int fast=0x7f0200e0;
        public static final int finish_open=0x7f0200e1;
        public static final int finish_text_bg=0x7f0200e2;
        public static final int frame_popup=0x7f0200e3;
        public static final int grayline=0x7f0200e4;
        public static final int greenline=0x7f0200e5;
        public static final int group_frame_day=0x7f0200e6;
        public static final int group_frame_night=0x7f0200e7;
        public static final int group_frame_thin=0x7f0200e8;
        public static final int group_panel_day=0x7f0200e9;
        public static final int group_panel_night=0x7f0200ea;
        public static final int home_bg_day=0x7f0200eb;
        public static final int home_block=0x7f0200ec;
        public static final int home_header_bg=0x7f0200ed;
        public static final int home_header_bg_night=0x7f0200ee;
        public static final int home_header_decoration=0x7f0200ef;
        public static final int home_more=0x7f0200f0;
        public static final int home_navibar_sep_day=0x7f0200f1;
        public static final int home_navibar_sep_night=0x7f0200f2;
        public static final int ic_launcher=0x7f0200f3;
        public static final int icon=0x7f0200f4;
        public static final int icon_b_df=0x7f0200f5;
        public static final int icon_b_masterit=0x7f0200f6;
        public static final int icon_b_search=0x7f0200f7;
        public static final int icon_bookshelf=0x7f0200f8;
        public static final int icon_bookshelf_c=0x7f0200f9;
        public static final int icon_bookshelf_night=0x7f0200fa;
        public static final int icon_bookshelf_night_c=0x7f0200fb;
        public static final int icon_brightness_dec=0x7f0200fc;
        public static final int icon_brightness_dec_night=0x7f0200fd;
        public static final int icon_brightness_inc=0x7f0200fe;
        public static final int icon_brightness_inc_night=0x7f0200ff;
        public static final int icon_delwords=0x7f020100;
        public static final int icon_download=0x7f020101;
        public static final int icon_download_night=0x7f020102;
        public static final int icon_eread=0x7f020103;
        public static final int icon_eread_c=0x7f020104;
        public static final int icon_eread_night=0x7f020105;
        public static final int icon_eread_night_c=0x7f020106;
        public static final int icon_fav_add=0x7f020107;
        public static final int icon_fav_del=0x7f020108;
        public static final int icon_home=0x7f020109;
        public static final int icon_home_c=0x7f02010a;
        public static final int icon_home_night=0x7f02010b;
        public static final int icon_home_night_c=0x7f02010c;
        public static final int icon_kbasebar_day=0x7f02010d;
        public static final int icon_kbasebar_night=0x7f02010e;
        public static final int icon_notebooks=0x7f02010f;
        public static final int icon_pref=0x7f020110;
        public static final int icon_pref_c=0x7f020111;
        public static final int icon_pref_night=0x7f020112;
        public static final int icon_pref_night_c=0x7f020113;
        public static final int icon_remember_big=0x7f020114;
        public static final int icon_remind=0x7f020115;
        public static final int icon_seach=0x7f020116;
        public static final int icon_search=0x7f020117;
        public static final int icon_search_c=0x7f020118;
        public static final int icon_search_day=0x7f020119;
        public static final int icon_search_night=0x7f02011a;
        public static final int icon_search_night_c=0x7f02011b;
        public static final int icon_sync=0x7f02011c;
        public static final int icon_sync_night=0x7f02011d;
        public static final int icon_sync_night_sync=0x7f02011e;
        public static final int icon_sync_sync=0x7f02011f;
        public static final int icon_today=0x7f020120;
        public static final int icon_toolbox=0x7f020121;
        public static final int icon_update=0x7f020122;
        public static final int icon_update_night=0x7f020123;
        public static final int icon_w_df=0x7f020124;
        public static final int icon_w_masterit=0x7f020125;
        public static final int icon_w_notebook=0x7f020126;
        public static final int icon_w_search=0x7f020127;
        public static final int illustration=0x7f020128;
        public static final int image_background=0x7f020129;
        public static final int imagecell_empty=0x7f02012a;
        public static final int jd_l=0x7f02012b;
        public static final int jd_r=0x7f02012c;
        public static final int kbase_more=0x7f02012d;
        public static final int kbase_select_day=0x7f02012e;
        public static final int kbase_select_night=0x7f02012f;
        public static final int kbase_sep=0x7f020130;
        public static final int learn_all_known=0x7f020131;
        public static final int learn_all_null=0x7f020132;
        public static final int learn_all_right=0x7f020133;
        public static final int learn_all_tip=0x7f020134;
        public static final int learn_all_unknown=0x7f020135;
        public static final int learn_all_wrong=0x7f020136;
        public static final int learn_bzd_2x=0x7f020137;
        public static final int learn_cd_2x=0x7f020138;
        public static final int learn_help_2x=0x7f020139;
        public static final int learn_open=0x7f02013a;
        public static final int learn_tk=0x7f02013b;
        public static final int learn_tk_2x=0x7f02013c;
        public static final int learn_xsda_2x=0x7f02013d;
        public static final int learn_xyg_2x=0x7f02013e;
        public static final int learn_ycda=0x7f02013f;
        public static final int learn_ycda_2x=0x7f020140;
        public static final int learn_yhx=0x7f020141;
        public static final int learn_yhx_2x=0x7f020142;
        public static final int learn_zdl_2x=0x7f020143;
        public static final int level_userdefaulthead=0x7f020144;
        public static final int login_bg=0x7f020145;
        public static final int login_bg2=0x7f020146;
        public static final int mail=0x7f020147;
        public static final int menu_arrow=0x7f020148;
        public static final int menu_button_d_night=0x7f020149;
        public static final int messagebox_critical=0x7f02014a;
        public static final int messagebox_error=0x7f02014b;
        public static final int messagebox_info=0x7f02014c;
        public static final int messagebox_question=0x7f02014d;
        public static final int messagebox_warn=0x7f02014e;
        public static final int more=0x7f02014f;
        public static final int navibar_bg=0x7f020150;
        public static final int navibar_sep=0x7f020151;
        public static final int navibar_sep_day=0x7f020152;
        public static final int navibar_sep_night=0x7f020153;
        public static final int navibar_tab_bg_day=0x7f020154;
        public static final int navibar_tab_bg_night=0x7f020155;
        public static final int next=0x7f020156;
        public static final int no_coffee=0x7f020157;
        public static final int notebook=0x7f020158;
        public static final int notebook_del=0x7f020159;
        public static final int page_num_frame=0x7f02015a;
        public static final int page_num_frame_current=0x7f02015b;
        public static final int pagenum=0x7f02015c;
        public static final int pagenum_current=0x7f02015d;
        public static final int pagestrip_bg=0x7f02015e;
        public static final int pagestrip_bg_day=0x7f02015f;
        public static final int pagestrip_bg_night=0x7f020160;
        public static final int panel=0x7f020161;
        public static final int panel_gray=0x7f020162;
        public static final int password=0x7f020163;
        public static final int pause=0x7f020164;
        public static final int play=0x7f020165;
        public static final int play_loop_off=0x7f020166;
        public static final int play_loop_on=0x7f020167;
        public static final int play_thumb=0x7f020168;
        public static final int player_bg_dark=0x7f020169;
        public static final int player_bg_dark_down=0x7f02016a;
        public static final int player_bg_gray=0x7f02016b;
        public static final int player_bg_gray_down=0x7f02016c;
        public static final int player_bg_white=0x7f02016d;
        public static final int player_bg_white_down=0x7f02016e;
        public static final int player_control_pause=0x7f02016f;
        public static final int player_control_play=0x7f020170;
        public static final int player_detail_view=0x7f020171;
        public static final int player_dir_forward=0x7f020172;
        public static final int player_dir_reverse=0x7f020173;
        public static final int player_dir_shuffle=0x7f020174;
        public static final int player_display_day=0x7f020175;
        public static final int player_display_day_down=0x7f020176;
        public static final int player_display_night=0x7f020177;
        public static final int player_display_night_down=0x7f020178;
        public static final int player_loop_off=0x7f020179;
        public static final int player_loop_on=0x7f02017a;
        public static final int player_panel=0x7f02017b;
        public static final int player_pause0=0x7f02017c;
        public static final int player_pause1=0x7f02017d;
        public static final int player_pause10=0x7f02017e;
        public static final int player_pause2=0x7f02017f;
        public static final int player_pause5=0x7f020180;
        public static final int player_settings=0x7f020181;
        public static final int player_settings_down=0x7f020182;
        public static final int player_view_detail=0x7f020183;
        public static final int player_view_detail_down=0x7f020184;
        public static final int player_volume_mute=0x7f020185;
        public static final int player_volume_speaker=0x7f020186;
        public static final int playtoolbar_bg=0x7f020187;
        public static final int popdown=0x7f020188;
        public static final int popdown_night=0x7f020189;
        public static final int portrait_toolbar_bg=0x7f02018a;
        public static final int pref_eread=0x7f02018b;
        public static final int pref_group_default=0x7f02018c;
        public static final int pref_group_default_night=0x7f02018d;
        public static final int pref_group_display=0x7f02018e;
        public static final int pref_group_display_night=0x7f02018f;
        public static final int pref_group_freq=0x7f020190;
        public static final int pref_group_freq_night=0x7f020191;
        public static final int pref_group_manage=0x7f020192;
        public static final int pref_group_manage_night=0x7f020193;
        public static final int pref_group_share=0x7f020194;
        public static final int pref_group_share_night=0x7f020195;
        public static final int pref_group_study=0x7f020196;
        public static final int pref_group_study_night=0x7f020197;
        public static final int pref_group_sync=0x7f020198;
        public static final int pref_group_sync_night=0x7f020199;
        public static final int pref_group_user=0x7f02019a;
        public static final int pref_group_user_night=0x7f02019b;
        public static final int prev=0x7f02019c;
        public static final int progress_all=0x7f02019d;
        public static final int progress_bg=0x7f02019e;
        public static final int progress_circle=0x7f02019f;
        public static final int progress_circle_bg=0x7f0201a0;
        public static final int progress_dlg_bg=0x7f0201a1;
        public static final int progress_finished=0x7f0201a2;
        public static final int progress_finishing=0x7f0201a3;
        public static final int progress_ignore=0x7f0201a4;
        public static final int progress_indeterminate_horizontal=0x7f0201a5;
        public static final int progress_learned=0x7f0201a6;
        public static final int progress_learning=0x7f0201a7;
        public static final int progress_major=0x7f0201a8;
        public static final int progress_nolearn=0x7f0201a9;
        public static final int progress_remember=0x7f0201aa;
        public static final int progress_secondary_bg=0x7f0201ab;
        public static final int qk_bg=0x7f0201ac;
        public static final int qtype_auto=0x7f0201ad;
        public static final int qtype_auto_night=0x7f0201ae;
        public static final int qtype_choice=0x7f0201af;
        public static final int qtype_choice_night=0x7f0201b0;
        public static final int qtype_exam_choice_pic=0x7f0201b1;
        public static final int qtype_exam_choice_pic_night=0x7f0201b2;
        public static final int qtype_listening=0x7f0201b3;
        public static final int qtype_listening_choice=0x7f0201b4;
        public static final int qtype_listening_choice_night=0x7f0201b5;
        public static final int qtype_listening_choice_pic=0x7f0201b6;
        public static final int qtype_listening_choice_pic_night=0x7f0201b7;
        public static final int qtype_listening_night=0x7f0201b8;
        public static final int qtype_manual=0x7f0201b9;
        public static final int qtype_normal=0x7f0201ba;
        public static final int qtype_normal_night=0x7f0201bb;
        public static final int radio_button_off=0x7f0201bc;
        public static final int radio_button_on=0x7f0201bd;
        public static final int radio_color_dark=0x7f0201be;
        public static final int radio_color_dark_c=0x7f0201bf;
        public static final int radio_color_light=0x7f0201c0;
        public static final int radio_color_light_c=0x7f0201c1;
        public static final int radio_color_normal=0x7f0201c2;
        public static final int radio_color_normal_c=0x7f0201c3;
        public static final int radio_continuous=0x7f0201c4;
        public static final int radio_continuous_night=0x7f0201c5;
        public static final int radio_one_col=0x7f0201c6;
        public static final int radio_one_col_night=0x7f0201c7;
        public static final int radio_paging=0x7f0201c8;
        public static final int radio_paging_h=0x7f0201c9;
        public static final int radio_paging_h_night=0x7f0201ca;
        public static final int radio_paging_night=0x7f0201cb;
        public static final int radio_paging_v=0x7f0201cc;
        public static final int radio_paging_v_night=0x7f0201cd;
        public static final int radio_spacing_large=0x7f0201ce;
        public static final int radio_spacing_large_night=0x7f0201cf;
        public static final int radio_spacing_meduim=0x7f0201d0;
        public static final int radio_spacing_meduim_night=0x7f0201d1;
        public static final int radio_spacing_small=0x7f0201d2;
        public static final int radio_spacing_small_night=0x7f0201d3;
        public static final int radio_theme_auto=0x7f0201d4;
        public static final int radio_theme_auto_c=0x7f0201d5;
        public static final int radio_theme_dark=0x7f0201d6;
        public static final int radio_theme_dark_c=0x7f0201d7;
        public static final int radio_theme_light=0x7f0201d8;
        public static final int radio_theme_light_c=0x7f0201d9;
        public static final int radio_theme_warm=0x7f0201da;
        public static final int radio_theme_warm_c=0x7f0201db;
        public static final int radio_two_cols=0x7f0201dc;
        public static final int radio_two_cols_night=0x7f0201dd;
        public static final int rank_1_1=0x7f0201de;
        public static final int rank_1_2=0x7f0201df;
        public static final int rank_1_3=0x7f0201e0;
        public static final int rank_1_4=0x7f0201e1;
        public static final int rank_1_5=0x7f0201e2;
        public static final int rank_2_1=0x7f0201e3;
        public static final int rank_2_2=0x7f0201e4;
        public static final int rank_2_3=0x7f0201e5;
        public static final int rank_2_4=0x7f0201e6;
        public static final int rank_2_5=0x7f0201e7;
        public static final int rank_3_1=0x7f0201e8;
        public static final int rank_3_2=0x7f0201e9;
        public static final int rank_3_3=0x7f0201ea;
        public static final int rank_3_4=0x7f0201eb;
        public static final int rank_3_5=0x7f0201ec;
        public static final int rank_4_1=0x7f0201ed;
        public static final int rank_4_2=0x7f0201ee;
        public static final int rank_4_3=0x7f0201ef;
        public static final int rank_4_4=0x7f0201f0;
        public static final int rank_4_5=0x7f0201f1;
        public static final int rank_5_1=0x7f0201f2;
        public static final int rank_5_2=0x7f0201f3;
        public static final int rank_5_3=0x7f0201f4;
        public static final int rank_5_4=0x7f0201f5;
        public static final int rank_5_5=0x7f0201f6;
        public static final int rank_6_1=0x7f0201f7;
        public static final int rank_6_1_male=0x7f0201f8;
        public static final int rank_6_2=0x7f0201f9;
        public static final int rank_6_2_male=0x7f0201fa;
        public static final int rank_6_3=0x7f0201fb;
        public static final int rank_6_3_male=0x7f0201fc;
        public static final int rank_6_4=0x7f0201fd;
        public static final int rank_6_4_male=0x7f0201fe;
        public static final int rank_6_5=0x7f0201ff;
        public static final int rank_6_5_male=0x7f020200;
        public static final int rank_study=0x7f020201;
        public static final int rank_study_male=0x7f020202;
        public static final int redline=0x7f020203;
        public static final int remind=0x7f020204;
        public static final int renren_android_title_bg=0x7f020205;
        public static final int renren_android_title_logo=0x7f020206;
        public static final int renren_connect=0x7f020207;
        public static final int renren_connect_icon=0x7f020208;
        public static final int renren_login_button=0x7f020209;
        public static final int renren_login_button_down=0x7f02020a;
        public static final int renren_login_button_up=0x7f02020b;
        public static final int renren_logout_button=0x7f02020c;
        public static final int renren_logout_button_down=0x7f02020d;
        public static final int renren_logout_button_up=0x7f02020e;
        public static final int renren_sdk_activity_title_bg=0x7f02020f;
        public static final int renren_sdk_android_title_bg=0x7f020210;
        public static final int renren_sdk_android_title_logo=0x7f020211;
        public static final int renren_sdk_connect=0x7f020212;
        public static final int renren_sdk_connect_icon=0x7f020213;
        public static final int renren_sdk_default_button_unselected=0x7f020214;
        public static final int renren_sdk_edittext_bg=0x7f020215;
        public static final int renren_sdk_line=0x7f020216;
        public static final int renren_sdk_login_button=0x7f020217;
        public static final int renren_sdk_login_button_down=0x7f020218;
        public static final int renren_sdk_login_button_up=0x7f020219;
        public static final int renren_sdk_logo=0x7f02021a;
        public static final int renren_sdk_logout_button=0x7f02021b;
        public static final int renren_sdk_logout_button_down=0x7f02021c;
        public static final int renren_sdk_logout_button_up=0x7f02021d;
        public static final int renren_sdk_pay_repair_btn=0x7f02021e;
        public static final int renren_sdk_pay_repair_btn_down=0x7f02021f;
        public static final int renren_sdk_pay_repair_logo=0x7f020220;
        public static final int renren_sdk_repair_btn_style=0x7f020221;
        public static final int renren_sdk_select_emotion_button_bg=0x7f020222;
        public static final int renren_sdk_status_add_postion_bg=0x7f020223;
        public static final int renren_sdk_title=0x7f020224;
        public static final int renren_sdk_vertical_line=0x7f020225;
        public static final int retreat=0x7f020226;
        public static final int review_open=0x7f020227;
        public static final int right=0x7f020228;
        public static final int seekbar_thumb=0x7f020229;
        public static final int select_bg=0x7f02022a;
        public static final int select_list_item_stroke=0x7f02022b;
        public static final int selector_bg=0x7f02022c;
        public static final int selector_bg_popup1_dark=0x7f02022d;
        public static final int selector_bg_popup1_light=0x7f02022e;
        public static final int selector_bg_popup_dark=0x7f02022f;
        public static final int selector_bg_popup_light=0x7f020230;
        public static final int selector_btn_common_largecorner=0x7f020231;
        public static final int selector_btn_learn=0x7f020232;
        public static final int selector_btn_review=0x7f020233;
        public static final int selector_button_cancel=0x7f020234;
        public static final int selector_button_cancel_day=0x7f020235;
        public static final int selector_button_cancel_night=0x7f020236;
        public static final int selector_button_common=0x7f020237;
        public static final int selector_button_frame=0x7f020238;
        public static final int selector_button_frame_day=0x7f020239;
        public static final int selector_button_frame_header=0x7f02023a;
        public static final int selector_button_frame_night=0x7f02023b;
        public static final int selector_button_no=0x7f02023c;
        public static final int selector_button_no_day=0x7f02023d;
        public static final int selector_button_no_night=0x7f02023e;
        public static final int selector_button_tool=0x7f02023f;
        public static final int selector_button_tool_day=0x7f020240;
        public static final int selector_button_tool_night=0x7f020241;
        public static final int selector_button_trans_day=0x7f020242;
        public static final int selector_button_trans_night=0x7f020243;
        public static final int selector_button_trans_round_bottom_day=0x7f020244;
        public static final int selector_button_trans_round_bottom_night=0x7f020245;
        public static final int selector_button_trans_round_day=0x7f020246;
        public static final int selector_button_trans_round_night=0x7f020247;
        public static final int selector_button_trans_round_top_day=0x7f020248;
        public static final int selector_button_trans_round_top_night=0x7f020249;
        public static final int selector_button_yes=0x7f02024a;
        public static final int selector_button_yes_day=0x7f02024b;
        public static final int selector_button_yes_night=0x7f02024c;
        public static final int selector_char_grid=0x7f02024d;
        public static final int selector_checkmark=0x7f02024e;
        public static final int selector_drawer_bg=0x7f02024f;
        public static final int selector_edit_multiline=0x7f020250;
        public static final int selector_eread_mark_menu_bg=0x7f020251;
        public static final int selector_eread_theme_auto=0x7f020252;
        public static final int selector_eread_theme_dark=0x7f020253;
        public static final int selector_eread_theme_light=0x7f020254;
        public static final int selector_eread_theme_warm=0x7f020255;
        public static final int selector_eread_trans_color_dark=0x7f020256;
        public static final int selector_eread_trans_color_light=0x7f020257;
        public static final int selector_eread_trans_color_normal=0x7f020258;
        public static final int selector_fn_grid=0x7f020259;
        public static final int selector_key_grid=0x7f02025a;
        public static final int selector_list_item=0x7f02025b;
        public static final int selector_menu_bg=0x7f02025c;
        public static final int selector_menu_btn=0x7f02025d;
        public static final int selector_menu_finished=0x7f02025e;
        public static final int selector_menu_finishing=0x7f02025f;
        public static final int selector_menu_ignore=0x7f020260;
        public static final int selector_menu_learned=0x7f020261;
        public static final int selector_menu_learning=0x7f020262;
        public static final int selector_menu_remember=0x7f020263;
        public static final int selector_radiobutton=0x7f020264;
        public static final int selector_rect_button=0x7f020265;
        public static final int selector_seekbar=0x7f020266;
        public static final int selector_tab_button_bg_day=0x7f020267;
        public static final int selector_tab_button_bg_night=0x7f020268;
        public static final int selector_tool_button=0x7f020269;
        public static final int selector_toolbar=0x7f02026a;
        public static final int selector_toolbar_small=0x7f02026b;
        public static final int setting=0x7f02026c;
        public static final int sina_logo=0x7f02026d;
        public static final int smallimg_bg=0x7f02026e;
        public static final int speaker=0x7f02026f;
        public static final int speaker_p=0x7f020270;
        public static final int spin_drop_list_selector=0x7f020271;
        public static final int spinner=0x7f020272;
        public static final int spinner_p=0x7f020273;
        public static final int start_more=0x7f020274;
        public static final int static_row_1=0x7f020275;
        public static final int static_row_2=0x7f020276;
        public static final int static_row_3=0x7f020277;
        public static final int static_row_4=0x7f020278;
        public static final int static_row_5=0x7f020279;
        public static final int static_row_6=0x7f02027a;
        public static final int statics_toolbar_bg=0x7f02027b;
        public static final int statistic_finished=0x7f02027c;
        public static final int statistic_learn=0x7f02027d;
        public static final int statistic_review=0x7f02027e;
        public static final int statistic_uncheck=0x7f02027f;
        public static final int study_pref=0x7f020280;
        public static final int switch_bg_disabled_holo_dark=0x7f020281;
        public static final int switch_bg_disabled_holo_light=0x7f020282;
        public static final int switch_bg_focused_holo_dark=0x7f020283;
        public static final int switch_bg_focused_holo_light=0x7f020284;
        public static final int switch_bg_holo_dark=0x7f020285;
        public static final int switch_bg_holo_light=0x7f020286;
        public static final int switch_inner_holo_dark=0x7f020287;
        public static final int switch_inner_holo_light=0x7f020288;
        public static final int switch_textcolor_state_day=0x7f020289;
        public static final int switch_textcolor_state_night=0x7f02028a;
        public static final int switch_thumb_activated_holo_dark=0x7f02028b;
        public static final int switch_thumb_activated_holo_light=0x7f02028c;
        public static final int switch_thumb_day=0x7f02028d;
        public static final int switch_thumb_disabled_holo_dark=0x7f02028e;
        public static final int switch_thumb_disabled_holo_light=0x7f02028f;
        public static final int switch_thumb_holo_dark=0x7f020290;
        public static final int switch_thumb_holo_light=0x7f020291;
        public static final int switch_thumb_night=0x7f020292;
        public static final int switch_thumb_pressed_holo_dark=0x7f020293;
        public static final int switch_thumb_pressed_holo_light=0x7f020294;
        public static final int switch_track_day=0x7f020295;
        public static final int switch_track_holo_dark=0x7f020296;
        public static final int switch_track_holo_light=0x7f020297;
        public static final int switch_track_night=0x7f020298;
        public static final int tab=0x7f020299;
        public static final int tab_bg_current=0x7f02029a;
        public static final int tab_c=0x7f02029b;
        public static final int tab_current_day=0x7f02029c;
        public static final int tab_current_night=0x7f02029d;
        public static final int tab_d=0x7f02029e;
        public static final int tab_h=0x7f02029f;
        public static final int tab_night=0x7f0202a0;
        public static final int tab_night_c=0x7f0202a1;
        public static final int tab_night_d=0x7f0202a2;
        public static final int tab_night_h=0x7f0202a3;
        public static final int tab_night_p=0x7f0202a4;
        public static final int tab_p=0x7f0202a5;
        public static final int tab_textcolor_state_day=0x7f0202a6;
        public static final int tab_textcolor_state_night=0x7f0202a7;
        public static final int tg=0x7f0202a8;
        public static final int thick_frame=0x7f0202a9;
        public static final int tile_bg=0x7f0202aa;
        public static final int tile_bg_dark=0x7f0202ab;
        public static final int tile_krank_almost_small=0x7f0202ac;
        public static final int tile_krank_almost_small_night=0x7f0202ad;
        public static final int tile_krank_df=0x7f0202ae;
        public static final int tile_krank_df_small=0x7f0202af;
        public static final int tile_krank_df_small_night=0x7f0202b0;
        public static final int tile_krank_remember=0x7f0202b1;
        public static final int tile_krank_taken_small=0x7f0202b2;
        public static final int tile_krank_taken_small_night=0x7f0202b3;
        public static final int tile_notebook_small=0x7f0202b4;
        public static final int tile_notebook_small_night=0x7f0202b5;
        public static final int tile_review=0x7f0202b6;
        public static final int tile_review_all=0x7f0202b7;
        public static final int tile_review_all_night=0x7f0202b8;
        public static final int tile_study_custom=0x7f0202b9;
        public static final int tile_study_custom_night=0x7f0202ba;
        public static final int tile_study_listening=0x7f0202bb;
        public static final int tile_study_listening_night=0x7f0202bc;
        public static final int tile_study_oral=0x7f0202bd;
        public static final int tile_study_oral_night=0x7f0202be;
        public static final int tile_study_reading=0x7f0202bf;
        public static final int tile_study_reading_night=0x7f0202c0;
        public static final int tile_study_vocab=0x7f0202c1;
        public static final int tile_study_vocab_night=0x7f0202c2;
        public static final int title_logo=0x7f0202c3;
        public static final int titlebar_back_day=0x7f0202c4;
        public static final int titlebar_back_night=0x7f0202c5;
        public static final int titlebar_bg_2x=0x7f0202c6;
        public static final int titlebar_home_day=0x7f0202c7;
        public static final int titlebar_home_night=0x7f0202c8;
        public static final int toolbar_button=0x7f0202c9;
        public static final int toolbar_button_p=0x7f0202ca;
        public static final int toolbar_button_small=0x7f0202cb;
        public static final int toolbar_button_small_p=0x7f0202cc;
        public static final int toolbarbg=0x7f0202cd;
        public static final int trend_finish_track_day=0x7f0202ce;
        public static final int trend_finish_track_night=0x7f0202cf;
        public static final int trend_review_track_day=0x7f0202d0;
        public static final int trend_review_track_night=0x7f0202d1;
        public static final int trend_study_track_day=0x7f0202d2;
        public static final int trend_study_track_night=0x7f0202d3;
        public static final int user_bg=0x7f0202d4;
        public static final int user_colorbar=0x7f0202d5;
        public static final int user_female=0x7f0202d6;
        public static final int user_history=0x7f0202d7;
        public static final int user_male=0x7f0202d8;
        public static final int user_secrecy=0x7f0202d9;
        public static final int usersel=0x7f0202da;
        public static final int wallpaper=0x7f0202db;
        public static final int wrong=0x7f0202dc;
        public static final int zddl_off=0x7f0202dd;
        public static final int zddl_on=0x7f0202de;
        public static final int zdld_off=0x7f0202df;
        public static final int zdld_on=0x7f0202e0;
        public static final int zoom_out=0x7f0202e1;
    }
    public static final class color {
        public static final int transparent=0x7f070000;
        public static final int text_num_gray=0x7f070001;
        public static final int dialog_title_blue=0x7f070002;
        public static final int renren_sdk_edittext_border=0x7f070003;
        public static final int renren_sdk_edittext_bg=0x7f070004;
        public static final int renren_sdk_title_text=0x7f070005;
        public static final int renren_sdk_status_username_text=0x7f070006;
        public static final int renren_sdk_title_border=0x7f070007;
        public static final int renren_sdk_title_bg=0x7f070008;
        public static final int renren_sdk_pay_repair_bg=0x7f07000a;
        public static final int renren_sdk_pay_repair_btn_text=0x7f070009;
        public static final int renren_sdk_pay_repair_list_bg=0x7f07000b;
        public static final int renren_sdk_pay_repair_item_bg=0x7f07000c;
        public static final int black=0x7f07000e;
        public static final int white=0x7f07000d;
        public static final int button_neutral=0x7f07000f;
        public static final int button_neutral_focused=0x7f070010;
        public static final int button_neutral_pressed=0x7f070011;
        public static final int button_neutral_disabled=0x7f070012;
        public static final int button_neutral_selected=0x7f070013;
        public static final int button_neutral_selected_frame=0x7f070014;
        public static final int night_button_neutral=0x7f070015;
        public static final int night_button_neutral_focused=0x7f070016;
        public static final int night_button_neutral_pressed=0x7f070017;
        public static final int night_button_neutral_disabled=0x7f070018;
        public static final int night_button_neutral_selected=0x7f070019;
        public static final int night_button_neutral_selected_frame=0x7f07001a;
        public static final int button_positive=0x7f07001b;
        public static final int button_positive_focused=0x7f07001c;
        public static final int button_positive_pressed=0x7f07001d;
        public static final int button_positive_disabled=0x7f07001e;
        public static final int button_positive_selected=0x7f07001f;
        public static final int button_positive_selected_frame=0x7f070020;
        public static final int night_button_positive=0x7f070021;
        public static final int night_button_positive_focused=0x7f070022;
        public static final int night_button_positive_pressed=0x7f070023;
        public static final int night_button_positive_disabled=0x7f070024;
        public static final int night_button_positive_selected=0x7f070025;
        public static final int night_button_positive_selected_frame=0x7f070026;
        public static final int button_negative=0x7f070027;
        public static final int button_negative_focused=0x7f070028;
        public static final int button_negative_pressed=0x7f070029;
        public static final int button_negative_disabled=0x7f07002a;
        public static final int button_negative_selected=0x7f07002b;
        public static final int button_negative_selected_frame=0x7f07002c;
        public static final int night_button_negative=0x7f07002d;
        public static final int night_button_negative_focused=0x7f07002e;
        public static final int night_button_negative_pressed=0x7f07002f;
        public static final int night_button_negative_disabled=0x7f070030;
        public static final int night_button_negative_selected=0x7f070031;
        public static final int night_button_negative_selected_frame=0x7f070032;
        public static final int button_alert=0x7f070033;
        public static final int button_alert_focused=0x7f070034;
        public static final int button_alert_pressed=0x7f070035;
        public static final int button_alert_disabled=0x7f070036;
        public static final int button_alert_selected=0x7f070037;
        public static final int button_alert_selected_frame=0x7f070038;
        public static final int night_button_alert=0x7f070039;
        public static final int night_button_alert_focused=0x7f07003a;
        public static final int night_button_alert_pressed=0x7f07003b;
        public static final int night_button_alert_disabled=0x7f07003c;
        public static final int night_button_alert_selected=0x7f07003d;
        public static final int night_button_alert_selected_frame=0x7f07003e;
        public static final int invalid=0x7f07003f;
        public static final int bg_invalid=0x7f070040;
        public static final int bg=0x7f070041;
        public static final int bg1=0x7f070042;
        public static final int bg2=0x7f070043;
        public static final int bg3=0x7f070044;
        public static final int bg4=0x7f070045;
        public static final int bg5=0x7f070046;
        public static final int bg_inverse=0x7f070047;
        public static final int fg=0x7f070048;
        public static final int fg1=0x7f070049;
        public static final int fg2=0x7f07004a;
        public static final int fg3=0x7f07004b;
        public static final int fg4=0x7f07004c;
        public static final int fg5=0x7f07004d;
        public static final int fg_inverse=0x7f07004e;
        public static final int sep=0x7f070050;
        public static final int content_bg=0x7f07004f;
        public static final int content_list_text=0x7f070051;
        public static final int content_list_text1=0x7f070052;
        public static final int content_list_sep=0x7f070053;
        public static final int panel_list_text=0x7f070054;
        public static final int panel_list_text1=0x7f070055;
        public static final int panel_list_sep=0x7f070056;
        public static final int membar_text=0x7f070057;
        public static final int membar_text1=0x7f070058;
        public static final int start_block_text=0x7f070059;
        public static final int start_block_text1=0x7f07005a;
        public static final int home_block_text=0x7f07005b;
        public static final int home_block_text1=0x7f07005c;
        public static final int home_header_text=0x7f07005d;
        public static final int bg_panel=0x7f07005e;
        public static final int bg_titlebar=0x7f07005f;
        public static final int bg_bottombar=0x7f070060;
        public static final int color_clean=0x7f070063;
        public static final int bg_color=0x7f070062;
        public static final int bg_color_soft=0x7f070061;
        public static final int bg_active=0x7f070064;
        public static final int textcolor_alert=0x7f070065;
        public static final int textcolor_yes=0x7f070066;
        public static final int textcolor_no=0x7f070067;
        public static final int textcolor_cancel=0x7f070068;
        public static final int progress_color_all=0x7f070069;
        public static final int progress_color_learned=0x7f07006a;
        public static final int progress_color_finished=0x7f07006b;
        public static final int progress_color_finishing=0x7f07006c;
        public static final int progress_color_nolearn=0x7f07006e;
        public static final int progress_color_learning=0x7f07006d;
        public static final int progress_color_major=0x7f07006f;
        public static final int progress_color_ignore=0x7f070070;
        public static final int progress_color_remember=0x7f070071;
        public static final int navibar_bg_color=0x7f070072;
        public static final int navibar_text_color=0x7f070073;
        public static final int navibar_text_button=0x7f070074;
        public static final int navibar_text_button_current=0x7f070075;
        public static final int dlg_bg=0x7f070076;
        public static final int popup_bg=0x7f070077;
        public static final int titlebar_bg=0x7f070078;
        public static final int titlebar_bg0=0x7f070079;
        public static final int titlebar_bg1=0x7f07007a;
        public static final int titlebar_bg2=0x7f07007b;
        public static final int titlebar_text_color=0x7f07007c;
        public static final int line_sep=0x7f07007d;
        public static final int separator_line=0x7f07007e;
        public static final int separator_block=0x7f07007f;
        public static final int label_user_info=0x7f070080;
        public static final int block_bg_white=0x7f070089;
        public static final int block_bg_black=0x7f07008a;
        public static final int block_bg_lime=0x7f07008b;
        public static final int block_bg_lime_dark=0x7f07008c;
        public static final int block_bg_green=0x7f07008d;
        public static final int block_bg_green_dark=0x7f07008e;
        public static final int block_bg_emerald=0x7f07008f;
        public static final int block_bg_emerald_dark=0x7f070090;
        public static final int block_bg_teal=0x7f070091;
        public static final int block_bg_teal_dark=0x7f070092;
        public static final int block_bg_cyan=0x7f070093;
        public static final int block_bg_cyan_dark=0x7f070094;
        public static final int block_bg_cobalt=0x7f070095;
        public static final int block_bg_cobalt_dark=0x7f070096;
        public static final int block_bg_indigo=0x7f070097;
        public static final int block_bg_indigo_dark=0x7f070098;
        public static final int block_bg_violet=0x7f070099;
        public static final int block_bg_violet_dark=0x7f07009a;
        public static final int block_bg_pink=0x7f07009b;
        public static final int block_bg_pink_dark=0x7f07009c;
        public static final int block_bg_magenta=0x7f07009d;
        public static final int block_bg_magenta_dark=0x7f07009e;
        public static final int block_bg_crimson=0x7f07009f;
        public static final int block_bg_crimson_dark=0x7f0700a0;
        public static final int block_bg_red=0x7f0700a1;
        public static final int block_bg_red_dark=0x7f0700a2;
        public static final int block_bg_orange=0x7f0700a3;
        public static final int block_bg_orange_dark=0x7f0700a4;
        public static final int block_bg_amber=0x7f0700a5;
        public static final int block_bg_amber_dark=0x7f0700a6;
        public static final int block_bg_yellow=0x7f0700a7;
        public static final int block_bg_yellow_dark=0x7f0700a8;
        public static final int block_bg_brown=0x7f0700a9;
        public static final int block_bg_brown_dark=0x7f0700aa;
        public static final int block_bg_olive=0x7f0700ab;
        public static final int block_bg_olive_dark=0x7f0700ac;
        public static final int block_bg_steel=0x7f0700ad;
        public static final int block_bg_steel_dark=0x7f0700ae;
        public static final int block_bg_mauve=0x7f0700af;
        public static final int block_bg_mauve_dark=0x7f0700b0;
        public static final int block_bg_taupe=0x7f0700b1;
        public static final int block_bg_taupe_dark=0x7f0700b2;
        public static final int block_bg=0x7f070081;
        public static final int block_text=0x7f070082;
        public static final int block_icon_text=0x7f070083;
        public static final int block_sep=0x7f070084;
        public static final int remind_bg=0x7f070085;
        public static final int remind_text=0x7f070086;
        public static final int tab_current_bg_day=0x7f070087;
        public static final int tab_current_bg_night=0x7f070088;
        public static final int font_color=0x7f0700ba;
        public static final int front_color=0x7f0700b7;
        public static final int refront_color=0x7f0700b8;
        public static final int rebg_color=0x7f0700b9;
        public static final int learn_color=0x7f0700bb;
        public static final int red=0x7f0700bc;
        public static final int green=0x7f0700bd;
        public static final int blue=0x7f0700be;
        public static final int grey43=0x7f0700bf;
        public static final int grey30=0x7f0700c0;
        public static final int grey=0x7f0700c2;
        public static final int grey50=0x7f0700c1;
        public static final int statics_button_bg=0x7f0700c3;
        public static final int learn_menu_bg_color=0x7f0700c5;
        public static final int setting_list_title_bg_color=0x7f0700c4;
        public static final int list_selected_bgcolor=0x7f0700c6;
        public static final int list_item_color=0x7f0700c7;
        public static final int menu_item_bgcolor=0x7f0700c8;
        public static final int answer_right_color=0x7f0700c9;
        public static final int answer_wrong_color=0x7f0700ca;
        public static final int answer_normal_color=0x7f0700cb;
        public static final int answer_done_color=0x7f0700cc;
        public static final int main_review_normal_color=0x7f0700ce;
        public static final int main_review_disable_color=0x7f0700cf;
        public static final int static_uncheck_color=0x7f0700cd;
        public static final int thumbnail_list_bg_color=0x7f0700d0;
        public static final int recite_prompter_frame_color=0x7f0700d1;
        public static final int rank_select_bg_color=0x7f0700d2;
        public static final int link_color=0x7f0700d3;
        public static final int attr_name=0x7f0700d4;
        public static final int attr_value=0x7f0700d5;
        public static final int btn_enable_color=0x7f0700d6;
        public static final int btn_text=0x7f0700b3;
        public static final int btn_text_d=0x7f0700b4;
        public static final int btn_text_night=0x7f0700b5;
        public static final int btn_text_d_night=0x7f0700b6;
    }
    public static final class dimen {
        public static final int krankBar_radius=0x7f090017;
        public static final int krankBar_height=0x7f090018;
        public static final int listitem_min_height=0x7f090019;
        public static final int text_size_subapp_icon=0x7f090016;
        public static final int progressBar_height=0x7f090022;
        public static final int progressBar_radius=0x7f090023;
        public static final int player_button_width=0x7f090024;
        public static final int player_button_height=0x7f090025;
        public static final int player_button_width_small=0x7f090026;
        public static final int player_button_height_small=0x7f090027;
        public static final int subapp_icon_width=0x7f09002a;
        public static final int subapp_icon_height=0x7f09002b;
        public static final int bookapp_grid_width=0x7f09002c;
        public static final int bookapp_icon_width=0x7f09002d;
        public static final int bookapp_icon_height=0x7f09002e;
        public static final int button_width_min=0x7f090028;
        public static final int button_height_min=0x7f090029;
        public static final int button_radius=0x7f09001e;
        public static final int button_padding_x=0x7f09001f;
        public static final int button_padding_y=0x7f090020;
        public static final int button_selected_frame_size=0x7f090021;
        public static final int toolbutton_width=0x7f09002f;
        public static final int toolbutton_height=0x7f090030;
        public static final int toolbutton_width_large=0x7f090031;
        public static final int toolbutton_height_large=0x7f090032;
        public static final int toolbutton_width_40=0x7f090033;
        public static final int toolbutton_height_50=0x7f090034;
        public static final int icon_width=0x7f090036;
        public static final int icon_height=0x7f090037;
        public static final int image_button_width=0x7f090035;
        public static final int list_right_icon_width=0x7f09003a;
        public static final int list_right_icon_height=0x7f09003b;
        public static final int button_corner_radius=0x7f09003c;
        public static final int button_corner_radius_small=0x7f09003d;
        public static final int group_corner_radius=0x7f09003e;
        public static final int group_corner_radius_small=0x7f09003f;
        public static final int image_corner_radius=0x7f090040;
        public static final int image_corner_radius_large=0x7f090041;
        public static final int image_corner_radius_small=0x7f090042;
        public static final int block_icon_radius=0x7f090043;
        public static final int block_icon_border=0x7f090044;
        public static final int button_border=0x7f090045;
        public static final int group_border=0x7f090046;
        public static final int group_border_thin=0x7f090047;
        public static final int image_border=0x7f090048;
        public static final int block_icon_width=0x7f090049;
        public static final int block_icon_height=0x7f09004a;
        public static final int block_icon_width_small=0x7f09004b;
        public static final int block_icon_height_small=0x7f09004c;
        public static final int block_icon_spacing=0x7f09004d;
        public static final int block_icon_textsize=0x7f09004e;
        public static final int block_splitter=0x7f09004f;
        public static final int avatar_width=0x7f090050;
        public static final int avatar_height=0x7f090051;
        public static final int headerbar_height=0x7f090056;
        public static final int toolbar_height=0x7f090055;
        public static final int sep_width=0x7f090054;
        public static final int krecord_list_cmd_bar_width=0x7f090052;
        public static final int krecord_list_cmd_bar_width_icon_only=0x7f090053;
        public static final int page_padding=0x7f090057;
        public static final int page_padding_left=0x7f090058;
        public static final int page_padding_right=0x7f090059;
        public static final int page_padding_top=0x7f09005a;
        public static final int page_padding_bottom=0x7f09005b;
        public static final int group_spacing=0x7f09005d;
        public static final int spacing_large=0x7f09005e;
        public static final int spacing=0x7f09005f;
        public static final int padding_edit=0x7f090060;
        public static final int padding_small=0x7f090065;
        public static final int padding=0x7f090064;
        public static final int padding_large=0x7f090063;
        public static final int padding_larger=0x7f090062;
        public static final int padding_smaller=0x7f090066;
        public static final int padding_smallest=0x7f090067;
        public static final int frame_padding=0x7f09005c;
        public static final int popup_margin=0x7f090068;
        public static final int button_width_small=0x7f090069;
        public static final int button_width=0x7f09006a;
        public static final int button_width_large=0x7f09006b;
        public static final int rank_minwidth_label=0x7f09006c;
        public static final int rank_minwidth_value=0x7f09006d;
        public static final int dlg_minwidth=0x7f090073;
        public static final int dlg_margin=0x7f090074;
        public static final int checkbox_width=0x7f090075;
        public static final int checkbox_height=0x7f090076;
        public static final int qa_list_min_height=0x7f090077;
        public static final int learn_toggle_on=0x7f09007a;
        public static final int learn_toggle_off=0x7f09007b;
        public static final int login_toggle_on=0x7f090078;
        public static final int login_toggle_off=0x7f090079;
        public static final int statictics_toggle_on=0x7f09007c;
        public static final int statictics_toggle_off=0x7f09007d;
        public static final int dlg_padding_top=0x7f09006e;
        public static final int dlg_padding_top_with_title=0x7f09006f;
        public static final int dlg_padding_bottom=0x7f090070;
        public static final int dlg_padding_left=0x7f090071;
        public static final int dlg_padding_right=0x7f090072;
        public static final int setting_padding_top=0x7f09007f;
        public static final int setting_padding_left=0x7f09007e;
        public static final int setting_padding_right=0x7f090080;
        public static final int setting_padding_bottom=0x7f090081;
        public static final int font_size_extra_small=0x7f090082;
        public static final int font_size_small=0x7f090083;
        public static final int font_size_normal=0x7f090084;
        public static final int font_size_medium=0x7f090085;
        public static final int font_size_large=0x7f090086;
        public static final int font_size_extra_large=0x7f090087;
        public static final int answerbar_width=0x7f090088;
        public static final int textsize_largest=0x7f090008;
        public static final int textsize_larger=0x7f090009;
        public static final int textsize_large=0x7f09000a;
        public static final int textsize_normal=0x7f09000b;
        public static final int textsize_small=0x7f09000c;
        public static final int textsize_smaller=0x7f09000d;
        public static final int textsize_smallest=0x7f09000e;
        public static final int textsize_largest_fixed=0x7f09000f;
        public static final int textsize_larger_fixed=0x7f090010;
        public static final int textsize_large_fixed=0x7f090011;
        public static final int textsize_normal_fixed=0x7f090012;
        public static final int textsize_small_fixed=0x7f090013;
        public static final int textsize_smaller_fixed=0x7f090014;
        public static final int textsize_smallest_fixed=0x7f090015;
        public static final int dialog_left_margin=0x7f090000;
        public static final int dialog_top_margin=0x7f090001;
        public static final int dialog_right_margin=0x7f090002;
        public static final int dialog_bottom_margin=0x7f090003;
        public static final int dialog_btn_close_right_margin=0x7f090004;
        public static final int dialog_btn_close_top_margin=0x7f090005;
        public static final int dialog_title_logo_left_margin=0x7f090006;
        public static final int dialog_title_height=0x7f090007;
    }
    public static final class attr {
        public static final int select_book_tip=0x7f010000;
        public static final int progress_width=0x7f010001;
        public static final int progress_height=0x7f010002;
        public static final int progress_border_color=0x7f010003;
        public static final int progress_background_color=0x7f010004;
        public static final int progress_large_color=0x7f010005;
        public static final int progress_small_color=0x7f010006;
        public static final int progress_padding_width=0x7f010007;
        public static final int padding_top=0x7f010008;
        public static final int padding_left=0x7f010009;
        public static final int padding_right=0x7f01000a;
        public static final int padding_bottom=0x7f01000b;
        public static final int image=0x7f01000c;
        public static final int image_press=0x7f01000d;
        public static final int bg_image=0x7f01000e;
        public static final int bg_image_press=0x7f01000f;
        public static final int view_mode=0x7f010010;
        public static final int layout_mode=0x7f010011;
        public static final int corner_radius=0x7f010012;
        public static final int border_width=0x7f010013;
        public static final int border_color=0x7f010014;
        public static final int round_background=0x7f010015;
        public static final int is_oval=0x7f010016;
        public static final int switchStyle=0x7f010017;
        public static final int switchPreferenceStyle=0x7f010018;
        public static final int thumb=0x7f010019;
        public static final int track=0x7f01001a;
        public static final int textOn=0x7f01001b;
        public static final int textOff=0x7f01001c;
        public static final int thumbTextPadding=0x7f01001d;
        public static final int switchTextAppearance=0x7f01001e;
        public static final int switchMinWidth=0x7f01001f;
        public static final int switchPadding=0x7f010020;
    }
    public static final class anim {
        public static final int remind_animation=0x7f040007;
        public static final int remind_left=0x7f040008;
        public static final int remind_right=0x7f040009;
        public static final int learn_in=0x7f040001;
        public static final int learn_out=0x7f040002;
        public static final int popup_enter=0x7f040003;
        public static final int popup_exit=0x7f040004;
        public static final int popup_left_enter=0x7f040005;
        public static final int popup_left_exit=0x7f040006;
        public static final int accelerateinterpolator=0x7f040000;
    }
    public static final class array {
        public static final int buttonBoxText=0x7f0a0000;
        public static final int defaultRankNames=0x7f0a0001;
        public static final int learnMark=0x7f0a0002;
        public static final int manualMark=0x7f0a0003;
        public static final int evaluateOptionCounts=0x7f0a0005;
        public static final int examOptionCounts=0x7f0a0004;
        public static final int pref_display_orientation=0x7f0a0006;
        public static final int pref_display_reverse_orientation=0x7f0a0007;
        public static final int pref_display_mode=0x7f0a0008;
        public static final int pref_display_mode_short=0x7f0a000a;
        public static final int pref_display_fullscreen=0x7f0a0009;
        public static final int pref_study_qaexampic_show_text=0x7f0a0014;
        public static final int pref_study_qaexampic_first=0x7f0a0015;
        public static final int pref_sync_after_study=0x7f0a001a;
        public static final int pref_sync_after_study_short=0x7f0a001b;
        public static final int selectitemtype=0x7f0a0023;
        public static final int errortype=0x7f0a0022;
        public static final int setting_item_display_answer=0x7f0a000b;
        public static final int setting_item_question_type=0x7f0a000c;
        public static final int setting_item_question_simple_type=0x7f0a000d;
        public static final int setting_item_question_reversal=0x7f0a000e;
        public static final int setting_item_question_reversal_simple=0x7f0a000f;
        public static final int setting_item_question_order=0x7f0a0010;
        public static final int setting_item_review_program=0x7f0a0011;
        public static final int setting_item_auto_speak=0x7f0a0012;
        public static final int setting_item_auto_speak_short=0x7f0a0013;
        public static final int setting_item_know_pause_time=0x7f0a0016;
        public static final int setting_item_unknow_pause_time=0x7f0a0017;
        public static final int setting_item_sync_option=0x7f0a0018;
        public static final int setting_item_sync_simple_option=0x7f0a0019;
        public static final int setting_item_bg_image=0x7f0a001c;
        public static final int setting_item_order_option=0x7f0a001d;
        public static final int setting_item_order_simple_option=0x7f0a001e;
        public static final int stat_history_week_name=0x7f0a001f;
        public static final int LoadBalanceServerList=0x7f0a0024;
        public static final int serverNames=0x7f0a0020;
        public static final int serverUrls=0x7f0a0021;
        public static final int staticServers=0x7f0a0025;
        public static final int voiceServers=0x7f0a0026;
        public static final int imageServers=0x7f0a0027;
    }
}
