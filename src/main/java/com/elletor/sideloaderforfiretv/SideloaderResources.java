/*
 * Holds a table of named int constants, all declared static final inside the nested ViewIds class,
 * for other code to read by name; there are no methods and nothing changes after class
 * initialization. Most fields carry a literal initializer and are compile-time constants. The rest
 * are blank finals that get their values in the static block at the end of ViewIds, when that
 * class is initialized. The values run in ASCII order of the field names, and the second field
 * list fills numbers skipped in the first, so one sorted sequence is spread over three places in
 * the file.
 */
package com.elletor.sideloaderforfiretv;

/**
 * Declared final so it cannot be subclassed; its only member is the nested ViewIds class, so it
 * holds no state of its own.
 */
public final class SideloaderResources {

    /**
     * A static nested class, so its fields are reached as SideloaderResources.ViewIds.name without
     * any instance of the outer class; every field here is static final and set once.
     */
    public static final class ViewIds {
        /**
         * A literal initializer makes this a constant expression: compilers copy 2131230726 into
         * the class files of code that reads it, so changing the value here has no effect on
         * callers until they are recompiled, and the name can be used as a switch case label.
         */
        public static final int action0 = 2131230726;
        public static final int action_bar = 2131230727;
        public static final int action_bar_activity_content = 2131230728;
        public static final int action_bar_container = 2131230729;
        public static final int action_bar_root = 2131230730;
        public static final int action_bar_spinner = 2131230731;
        public static final int action_bar_subtitle = 2131230732;
        public static final int action_bar_title = 2131230733;
        public static final int action_container = 2131230734;
        public static final int action_context_bar = 2131230735;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_menu_divider = 2131230738;
        public static final int action_menu_presenter = 2131230739;
        public static final int action_mode_bar = 2131230740;
        public static final int action_mode_bar_stub = 2131230741;
        public static final int action_mode_close_button = 2131230742;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int activity_chooser_view_content = 2131230745;
        public static final int add = 2131230746;
        public static final int adjust_height = 2131230747;
        public static final int adjust_width = 2131230748;
        public static final int alertTitle = 2131230749;
        public static final int all = 2131230750;
        public static final int always = 2131230751;
        /**
         * A blank final with no initializer: the language requires exactly one assignment in a
         * static initializer of this class (it sits in the block below as 2131230752), and because
         * it is not a constant expression it cannot serve as a switch case label.
         */
        public static final int appBar;
        /**
         * Inline again, with 2131230753 directly after appBar's 2131230752, which is assigned far
         * below; the sequence continues across both places.
         */
        public static final int async = 2131230753;
        public static final int auto = 2131230754;
        public static final int beginning = 2131230755;
        public static final int blocking = 2131230756;
        /**
         * Blank final whose value, 2131230758, falls between blocking at 2131230756 and
         * browser_actions_header_text at 2131230759; the 2131230757 in between belongs to bottom
         * in the second list.
         */
        public static final int bottomNavigation;
        public static final int browser_actions_header_text = 2131230759;
        public static final int browser_actions_menu_item_icon = 2131230760;
        public static final int browser_actions_menu_item_text = 2131230761;
        public static final int browser_actions_menu_items = 2131230762;
        public static final int browser_actions_menu_view = 2131230763;
        /**
         * Starts a run of blank finals; each of them needs a matching assignment in the static
         * block, and a field missing there or assigned twice stops compilation.
         */
        public static final int btnAdd;
        public static final int btnCancel;
        public static final int btnClear;
        public static final int btnClose;
        public static final int btnDisconnect;
        public static final int btnDismiss;
        public static final int btnExit;
        public static final int btnFollow;
        public static final int btnGrant;
        public static final int btnHelp;
        public static final int btnInfo;
        public static final int btnInstall;
        public static final int btnInstallForce;
        public static final int btnLaunch;
        public static final int btnManage;
        public static final int btnMore;
        public static final int btnOpen;
        public static final int btnReconnect;
        public static final int btnRefresh;
        public static final int btnReport;
        public static final int btnReset;
        public static final int btnScreenshot;
        public static final int btnSearch;
        /**
         * btnSend keeps an inline value inside the blank run: btnSearch gets 2131230786 and
         * btnShare 2131230788 in the static block, leaving 2131230787 here; moving it to the block
         * means deleting this initializer too, since a final cannot be assigned twice.
         */
        public static final int btnSend = 2131230787;
        public static final int btnShare;
        public static final int btnStop;
        public static final int btnTakeScreenshot;
        public static final int btnTweet;
        public static final int btnUninstall;
        public static final int btnUninstallKeepData;
        public static final int btnUp;
        /**
         * Back to inline values: buttonPanel at 2131230795 directly follows btnUp's 2131230794
         * from the static block.
         */
        public static final int buttonPanel = 2131230795;
        public static final int cancel_action = 2131230796;
        /**
         * The jump from cancel_action at 2131230796 to checkbox at 2131230800 is not a hole:
         * 2131230797 to 2131230799 are center, center_horizontal and center_vertical in the second
         * list.
         */
        public static final int checkbox = 2131230800;
        public static final int chronometer = 2131230801;
        public static final int collapseActionView = 2131230804;
        public static final int container = 2131230805;
        public static final int content = 2131230806;
        public static final int contentPanel = 2131230807;
        /**
         * Blank final set to 2131230808 below, which lies between contentPanel at 2131230807 and
         * current_dir_textview at 2131230809.
         */
        public static final int coordinator;
        public static final int current_dir_textview = 2131230809;
        public static final int custom = 2131230810;
        public static final int customPanel = 2131230811;
        public static final int decor_content_parent = 2131230813;
        public static final int default_activity_button = 2131230814;
        public static final int design_bottom_sheet = 2131230815;
        public static final int design_menu_item_action_area = 2131230816;
        public static final int design_menu_item_action_area_stub = 2131230817;
        public static final int design_menu_item_text = 2131230818;
        public static final int design_navigation_view = 2131230819;
        public static final int edit_query = 2131230821;
        public static final int enterAlways = 2131230824;
        public static final int enterAlwaysCollapsed = 2131230825;
        /**
         * etIp and etName get 2131230826 and 2131230827 below, between end_padder at 2131230823
         * and expand_activities_button at 2131230829; enterAlways and enterAlwaysCollapsed take
         * 2131230824 and 2131230825 above them.
         */
        public static final int etIp;
        public static final int etName;
        public static final int expand_activities_button = 2131230829;
        public static final int expanded_menu = 2131230830;
        public static final int file_checkbox = 2131230831;
        public static final int fill = 2131230832;
        public static final int fill_horizontal = 2131230833;
        public static final int fill_vertical = 2131230834;
        public static final int filled = 2131230835;
        public static final int fixed = 2131230836;
        public static final int forever = 2131230837;
        /**
         * frAds is a blank final (2131230838 below) while frDialogAds on the next line is an
         * inline constant, so only frAds is read at run time.
         */
        public static final int frAds;
        public static final int frDialogAds = 2131230839;
        public static final int ghost_view = 2131230840;
        public static final int group_divider = 2131230841;
        public static final int home = 2131230842;
        public static final int homeAsUp = 2131230843;
        public static final int icon = 2131230844;
        public static final int icon_group = 2131230845;
        /**
         * The four img fields take 2131230849 to 2131230852 in the static block, directly after
         * image at 2131230848 in the second list.
         */
        public static final int imgFile;
        public static final int imgIcon;
        public static final int imgResult;
        public static final int imgThumbnail;
        public static final int info = 2131230853;
        public static final int italic = 2131230854;
        public static final int item_icon_imageview = 2131230863;
        public static final int item_name_textview = 2131230864;
        public static final int item_touch_helper_previous_elevation = 2131230865;
        public static final int items_recyclerview = 2131230866;
        /**
         * ASCII ordering explains the placement: itemFeedback gets 2131230855, below
         * item_icon_imageview's 2131230863, because 'F' sorts before '_' even though the item_
         * fields are listed first here.
         */
        public static final int itemFeedback;
        public static final int itemMoreApps;
        public static final int itemPrivacy;
        public static final int itemRate;
        public static final int itemRemoveAds;
        public static final int itemShare;
        public static final int itemTroubleshoot;
        public static final int itemUse;
        public static final int labeled = 2131230867;
        public static final int largeLabel = 2131230868;
        public static final int left = 2131230869;
        public static final int line1 = 2131230872;
        public static final int line3 = 2131230873;
        public static final int lineHeader = 2131230874;
        public static final int list_item = 2131230876;
        /**
         * llAdd is blank while llHeader on the next line is inline at 2131230878; llAdd's
         * 2131230877 and llPermission's 2131230879 surround it in the static block.
         */
        public static final int llAdd;
        public static final int llHeader = 2131230878;
        public static final int llPermission;
        public static final int llRoot;
        public static final int llShare = 2131230881;
        public static final int masked = 2131230882;
        public static final int media_actions = 2131230883;
        public static final int message = 2131230884;
        public static final int mini = 2131230886;
        public static final int multiply = 2131230889;
        public static final int nav_help = 2131230890;
        public static final int nav_troubleshoot = 2131230891;
        public static final int navigation_apk = 2131230892;
        public static final int navigation_app = 2131230893;
        public static final int navigation_fire_tv = 2131230894;
        public static final int navigation_header_container = 2131230895;
        public static final int navigation_setting = 2131230896;
        /**
         * nestedSv is set to 2131230897 below, between navigation_setting at 2131230896 and never
         * at 2131230898.
         */
        public static final int nestedSv;
        public static final int never = 2131230898;
        public static final int none = 2131230899;
        public static final int normal = 2131230900;
        public static final int notification_background = 2131230901;
        public static final int notification_main_column = 2131230902;
        public static final int notification_main_column_container = 2131230903;
        public static final int outline = 2131230904;
        public static final int parallax = 2131230905;
        public static final int parentPanel = 2131230906;
        public static final int parent_matrix = 2131230907;
        public static final int previous_dir_imagebutton = 2131230909;
        /**
         * progressBar is blank at 2131230910 while its neighbours progress_circular and
         * progress_horizontal are inline at 2131230911 and 2131230912.
         */
        public static final int progressBar;
        public static final int progress_circular = 2131230911;
        public static final int progress_horizontal = 2131230912;
        public static final int radio = 2131230913;
        /**
         * The five recycler fields take 2131230914 to 2131230918 in the static block, filling the
         * space between radio at 2131230913 and right at 2131230919.
         */
        public static final int recyclerViewApk;
        public static final int recyclerViewApp;
        public static final int recyclerViewDevice;
        public static final int recyclerViewDevices;
        public static final int recyclerViewFireTvDetail;
        public static final int right = 2131230919;
        public static final int right_icon = 2131230920;
        public static final int right_side = 2131230921;
        public static final int save_image_matrix = 2131230922;
        public static final int save_non_transition_alpha = 2131230923;
        public static final int save_scale_type = 2131230924;
        public static final int screen = 2131230925;
        public static final int scroll = 2131230926;
        public static final int scrollIndicatorDown = 2131230927;
        public static final int scrollIndicatorUp = 2131230928;
        public static final int scrollView = 2131230929;
        public static final int search_badge = 2131230931;
        public static final int search_bar = 2131230932;
        public static final int search_button = 2131230933;
        public static final int search_close_btn = 2131230934;
        public static final int search_edit_frame = 2131230935;
        public static final int search_go_btn = 2131230936;
        public static final int search_mag_icon = 2131230937;
        public static final int search_plate = 2131230938;
        public static final int search_src_text = 2131230939;
        public static final int search_voice_btn = 2131230940;
        public static final int select_dialog_listview = 2131230941;
        public static final int select_dir_button = 2131230942;
        public static final int selected = 2131230943;
        public static final int shortcut = 2131230944;
        public static final int showCustom = 2131230945;
        public static final int showHome = 2131230946;
        public static final int showTitle = 2131230947;
        public static final int smallLabel = 2131230948;
        public static final int snackbar_action = 2131230949;
        public static final int snackbar_text = 2131230950;
        public static final int spacer = 2131230953;
        public static final int split_action_bar = 2131230954;
        public static final int src_atop = 2131230955;
        public static final int src_in = 2131230956;
        public static final int src_over = 2131230957;
        public static final int standard = 2131230958;
        public static final int start = 2131230959;
        public static final int status_bar_latest_event_content = 2131230960;
        public static final int stretch = 2131230961;
        public static final int submenuarrow = 2131230962;
        public static final int submit_area = 2131230963;
        /**
         * These three and switchRemoveAds take 2131230964 to 2131230967, with tabMode from the
         * second list at 2131230968 just before tag_transition_group at 2131230969.
         */
        public static final int swipeRefreshLayoutApk;
        public static final int swipeRefreshLayoutApp;
        public static final int swipeRefreshLayoutDevice;
        public static final int switchRemoveAds;
        public static final int tag_transition_group = 2131230969;
        public static final int tag_unhandled_key_event_manager = 2131230970;
        public static final int tag_unhandled_key_listeners = 2131230971;
        public static final int text = 2131230972;
        public static final int text2 = 2131230973;
        public static final int textSpacerNoButtons = 2131230974;
        public static final int textSpacerNoTitle = 2131230975;
        public static final int textStart = 2131230976;
        public static final int text_input_password_toggle = 2131230977;
        public static final int textinput_counter = 2131230978;
        public static final int textinput_error = 2131230979;
        public static final int textinput_helper_text = 2131230980;
        public static final int time = 2131230981;
        public static final int title = 2131230982;
        public static final int titleDividerNoCustom = 2131230983;
        public static final int title_template = 2131230984;
        /**
         * toolbar gets 2131230985 below, which lies between title_template at 2131230984 and top
         * at 2131230986.
         */
        public static final int toolbar;
        public static final int top = 2131230986;
        public static final int topPanel = 2131230987;
        public static final int touch_outside = 2131230988;
        public static final int transition_current_scene = 2131230989;
        public static final int transition_layout_save = 2131230990;
        public static final int transition_position = 2131230991;
        public static final int transition_scene_layoutid_cache = 2131230992;
        public static final int transition_transform = 2131230993;
        /**
         * Starts the tv run of blank finals, which is broken by the inline tvRemoveAds and
         * tvSelect.
         */
        public static final int tvCurrentDir;
        public static final int tvDevice;
        public static final int tvError;
        public static final int tvIp;
        public static final int tvIssue;
        public static final int tvIssue2;
        public static final int tvIssue2_1;
        public static final int tvIssue2_2;
        public static final int tvIssue2_3;
        public static final int tvLeft;
        public static final int tvModel;
        public static final int tvName;
        public static final int tvPath;
        /**
         * Inline at 2131231007, so the static block jumps from tvPath's 2131231006 to tvRight's
         * 2131231008 around it.
         */
        public static final int tvRemoveAds = 2131231007;
        public static final int tvRight;
        public static final int tvRole;
        public static final int tvSave;
        /**
         * Inline at 2131231011 between tvSave's 2131231010 and tvState's 2131231012, both assigned
         * in the static block.
         */
        public static final int tvSelect = 2131231011;
        public static final int tvState;
        public static final int tvStatus;
        public static final int tvStep1_1;
        public static final int tvStep1_2;
        public static final int tvStep1_3;
        public static final int tvStep1_4;
        public static final int tvStep2_1;
        public static final int tvStep2_2;
        public static final int tvStep2_3;
        public static final int tvStep2_4;
        public static final int tvTitle;
        public static final int tvVersion;
        /**
         * tw__author_avatar at 2131231024 follows tvVersion's 2131231023 because 'v' sorts before
         * 'w'.
         */
        public static final int tw__author_avatar = 2131231024;
        public static final int tw__char_count = 2131231025;
        public static final int tw__composer_close = 2131231026;
        public static final int tw__composer_header = 2131231027;
        public static final int tw__composer_profile_divider = 2131231028;
        public static final int tw__composer_scroll_view = 2131231029;
        public static final int tw__composer_toolbar = 2131231030;
        public static final int tw__composer_toolbar_divider = 2131231031;
        public static final int tw__composer_view = 2131231032;
        public static final int tw__edit_tweet = 2131231033;
        public static final int tw__image_view = 2131231034;
        public static final int tw__post_tweet = 2131231035;
        public static final int tw__spinner = 2131231036;
        public static final int tw__twitter_logo = 2131231037;
        public static final int tw__web_view = 2131231038;
        public static final int uniform = 2131231039;
        public static final int unlabeled = 2131231040;
        public static final int up = 2131231041;
        public static final int useLogo = 2131231042;
        public static final int view_offset_helper = 2131231044;
        /**
         * viewPager is blank at 2131231043 and precedes view_offset_helper at 2131231044 because
         * 'P' sorts before '_'.
         */
        public static final int viewPager;
        public static final int visible = 2131231045;
        public static final int wide = 2131231046;
        public static final int withText = 2131231047;
        /**
         * wrap_content holds 2131231048, the largest value in the file, so a name sorting after it
         * would take the next number.
         */
        public static final int wrap_content = 2131231048;

        /**
         * The second list is ordered neither by name nor by value; its fields fill the gaps left
         * in the first. The upper-case names ALT to SYM take 2131230720 to 2131230725, ahead of
         * action0's 2131230726, since upper-case letters sort before lower-case ones.
         */
        public static final int ALT = 2131230720;
        /**
         * Fills 2131230757 between blocking at 2131230756 and bottomNavigation's 2131230758.
         */
        public static final int bottom = 2131230757;
        public static final int center = 2131230797;
        public static final int center_horizontal = 2131230798;
        public static final int center_vertical = 2131230799;
        /**
         * clip_horizontal and clip_vertical fill 2131230802 and 2131230803, between chronometer at
         * 2131230801 and collapseActionView at 2131230804.
         */
        public static final int clip_horizontal = 2131230802;
        public static final int clip_vertical = 2131230803;
        public static final int CTRL = 2131230721;
        public static final int dark = 2131230812;
        public static final int disableHome = 2131230820;
        public static final int end = 2131230822;
        public static final int end_padder = 2131230823;
        /**
         * Fills 2131230828, right after etName's 2131230827 from the static block, because 'etN'
         * sorts before 'exi'.
         */
        public static final int exitUntilCollapsed = 2131230828;
        public static final int FUNCTION = 2131230722;
        /**
         * icon_only, ifRoom and image take 2131230846 to 2131230848, continuing from icon_group at
         * 2131230845 in the first list.
         */
        public static final int icon_only = 2131230846;
        public static final int ifRoom = 2131230847;
        public static final int image = 2131230848;
        public static final int light = 2131230870;
        public static final int line = 2131230871;
        public static final int listMode = 2131230875;
        public static final int META = 2131230723;
        public static final int middle = 2131230885;
        public static final int mtrl_child_content_container = 2131230887;
        public static final int mtrl_internal_children_alpha_tag = 2131230888;
        public static final int pin = 2131230908;
        public static final int scrollable = 2131230930;
        public static final int SHIFT = 2131230724;
        public static final int snap = 2131230951;
        public static final int snapMargins = 2131230952;
        public static final int SYM = 2131230725;
        /**
         * tabMode at 2131230968 is the last field of the second list; it sits between
         * switchRemoveAds at 2131230967 and tag_transition_group at 2131230969.
         */
        public static final int tabMode = 2131230968;

        // These ids are assigned here rather than inline, so they are not compile-time constants.
        static {
            // The block runs once, when ViewIds is first initialized, which can happen on the
            // first read of any blank final here; reading an inline constant from another class
            // does not cause it to run, because that value was copied into the reader. The order
            // of these assignments does not matter, since no field reads another.
            appBar = 2131230752;
            bottomNavigation = 2131230758;
            // btnAdd through btnUp take consecutive values from 2131230764 to 2131230794, except
            // that 2131230787 is skipped for the inline btnSend.
            btnAdd = 2131230764;
            btnCancel = 2131230765;
            btnClear = 2131230766;
            btnClose = 2131230767;
            btnDisconnect = 2131230768;
            btnDismiss = 2131230769;
            btnExit = 2131230770;
            btnFollow = 2131230771;
            btnGrant = 2131230772;
            btnHelp = 2131230773;
            btnInfo = 2131230774;
            btnInstall = 2131230775;
            btnInstallForce = 2131230776;
            btnLaunch = 2131230777;
            btnManage = 2131230778;
            btnMore = 2131230779;
            btnOpen = 2131230780;
            btnReconnect = 2131230781;
            btnRefresh = 2131230782;
            btnReport = 2131230783;
            btnReset = 2131230784;
            btnScreenshot = 2131230785;
            btnSearch = 2131230786;
            // Jumps from btnSearch's 2131230786 to 2131230788; the skipped value is the inline
            // btnSend above.
            btnShare = 2131230788;
            btnStop = 2131230789;
            btnTakeScreenshot = 2131230790;
            btnTweet = 2131230791;
            btnUninstall = 2131230792;
            btnUninstallKeepData = 2131230793;
            btnUp = 2131230794;
            coordinator = 2131230808;
            etIp = 2131230826;
            etName = 2131230827;
            // frAds is 2131230838, one below the inline frDialogAds at 2131230839.
            frAds = 2131230838;
            imgFile = 2131230849;
            imgIcon = 2131230850;
            imgResult = 2131230851;
            imgThumbnail = 2131230852;
            // The eight item fields run from 2131230855 to 2131230862, right before the inline
            // item_icon_imageview at 2131230863.
            itemFeedback = 2131230855;
            itemMoreApps = 2131230856;
            itemPrivacy = 2131230857;
            itemRate = 2131230858;
            itemRemoveAds = 2131230859;
            itemShare = 2131230860;
            itemTroubleshoot = 2131230861;
            itemUse = 2131230862;
            // llAdd 2131230877 and llPermission 2131230879 skip 2131230878, which is the inline
            // llHeader.
            llAdd = 2131230877;
            llPermission = 2131230879;
            llRoot = 2131230880;
            nestedSv = 2131230897;
            progressBar = 2131230910;
            recyclerViewApk = 2131230914;
            recyclerViewApp = 2131230915;
            recyclerViewDevice = 2131230916;
            recyclerViewDevices = 2131230917;
            recyclerViewFireTvDetail = 2131230918;
            swipeRefreshLayoutApk = 2131230964;
            swipeRefreshLayoutApp = 2131230965;
            swipeRefreshLayoutDevice = 2131230966;
            switchRemoveAds = 2131230967;
            toolbar = 2131230985;
            // The tv assignments run from 2131230994 to 2131231023; the only values skipped are
            // 2131231007 and 2131231011, the inline tvRemoveAds and tvSelect.
            tvCurrentDir = 2131230994;
            tvDevice = 2131230995;
            tvError = 2131230996;
            tvIp = 2131230997;
            tvIssue = 2131230998;
            tvIssue2 = 2131230999;
            tvIssue2_1 = 2131231000;
            tvIssue2_2 = 2131231001;
            tvIssue2_3 = 2131231002;
            tvLeft = 2131231003;
            tvModel = 2131231004;
            tvName = 2131231005;
            tvPath = 2131231006;
            tvRight = 2131231008;
            tvRole = 2131231009;
            tvSave = 2131231010;
            tvState = 2131231012;
            tvStatus = 2131231013;
            tvStep1_1 = 2131231014;
            tvStep1_2 = 2131231015;
            tvStep1_3 = 2131231016;
            tvStep1_4 = 2131231017;
            tvStep2_1 = 2131231018;
            tvStep2_2 = 2131231019;
            tvStep2_3 = 2131231020;
            tvStep2_4 = 2131231021;
            tvTitle = 2131231022;
            tvVersion = 2131231023;
            // The last assignment; a new blank final must get its own line in this block, and a
            // new value kept in the same sorted sequence stays easy to check against its
            // neighbours.
            viewPager = 2131231043;
        }
    }
}
