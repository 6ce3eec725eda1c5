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
	
}
