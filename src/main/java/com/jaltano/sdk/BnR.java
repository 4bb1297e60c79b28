/*
 * Resource names kept as String constants, mostly grouped by resource kind: view ids, layouts,
 * drawables, colours and animations, plus the short-named groups. Most values start with yh_ or
 * bn_, and the prefix varies even within one group, so it cannot be derived from the field name.
 * Every field is a compile-time constant, so compiled callers hold a copy of the value, and
 * changing one means recompiling its users. Some kinds appear twice, as Id and id, Layout and
 * layout, and Color2 and color, and several values repeat across these pairs.
 */
package com.jaltano.sdk;

/**
 * Names of the SDK's resources, turned into ids at run time by {@link com.jaltano.sdk.utils.UIManager}.
 */
public class BnR {

    /**
     * View id names. A field name maps to its value by dropping camel case and adding the prefix,
     * e.g. edtNewPassword becomes bn_edt_new_password.
     */
    public static final class Id {
        /**
         * Among the btn fields, btnClose, btnLeft, btnRight, btnStop, btnSure and btnUpdate use
         * yh_. btnContact, btnLogin, btnNext, btnOk and btnVerify use bn_.
         */
        public static final String btnClose = "yh_btn_close";
        public static final String btnContact = "bn_btn_contact";
        public static final String btnLeft = "yh_btn_left";
        public static final String btnLogin = "bn_btn_login";
        public static final String btnNext = "bn_btn_next";
        public static final String btnOk = "bn_btn_ok";
        public static final String btnRight = "yh_btn_right";
        public static final String btnStop = "yh_btn_stop";
        public static final String btnSure = "yh_btn_sure";
        public static final String btnUpdate = "yh_btn_update";
        public static final String btnVerify = "bn_btn_verify";
        public static final String edtNewPassword = "bn_edt_new_password";
        public static final String edtPassword = "bn_edt_password";
        public static final String edtPhone = "bn_edt_phone";
        /**
         * The value repeats the field's spelling suer, and the resource name must match it
         * character for character.
         */
        public static final String edtSuerPassword = "bn_edt_suer_password";
        public static final String edtUsername = "bn_edt_username";
        public static final String edtVerify = "bn_edt_verify";
        /**
         * The fl, ll, rl, rv, sv, pb and vp fields put the kind before the name in the same way,
         * e.g. flBottom becomes yh_fl_bottom and llFast becomes bn_ll_fast.
         */
        public static final String flBottom = "yh_fl_bottom";
        public static final String flUserContent = "bn_fl_user_content";
        public static final String flWeb = "yh_fl_web";
        /**
         * iv and tv hold the bare names bn_iv and bn_tv, with no part after the kind.
         */
        public static final String iv = "bn_iv";
        public static final String ivAdvertisement = "bn_iv_advertisement";
        public static final String ivAliSelect = "bn_iv_ali_select";
        /**
         * Among the iv fields, ivBack, ivClose, ivEmptyPic, ivExit, ivForward and ivUpdate use
         * yh_. All other iv fields use bn_.
         */
        public static final String ivBack = "yh_iv_back";
        public static final String ivClear = "bn_iv_clear";
        public static final String ivClose = "yh_iv_close";
        public static final String ivContent = "bn_iv_content";
        public static final String ivEmptyPic = "yh_iv_empty_pic";
        public static final String ivExit = "yh_iv_exit";
        public static final String ivForward = "yh_iv_forward";
        public static final String ivHeader = "bn_iv_header";
        public static final String ivNpwClear = "bn_iv_npw_clear";
        public static final String ivPhone = "bn_iv_phone";
        public static final String ivPull = "bn_iv_pull";
        public static final String ivPwClear = "bn_iv_pw_clear";
        public static final String ivUnClear = "bn_iv_un_clear";
        public static final String ivUpdate = "yh_iv_update";
        public static final String ivUpwClear = "bn_iv_upw_clear";
        public static final String ivWxSelect = "bn_iv_wx_select";
        public static final String llContent = "bn_ll_content";
        public static final String llFast = "bn_ll_fast";
        public static final String llPhone = "bn_ll_phone";
        public static final String llUser = "bn_ll_user";
        public static final String lvPt = "bn_lv_pt";
        /**
         * The os fields keep os right after the prefix, e.g. osIvFileIcon becomes
         * bn_os_iv_file_icon.
         */
        public static final String osIvFileIcon = "bn_os_iv_file_icon";
        public static final String osNextText = "bn_os_next_text";
        public static final String osTvPermissionFileText = "bn_os_tv_permission_file_text";
        public static final String osTvPermissionFileTitle = "bn_os_tv_permission_file_title";
        public static final String pbContent = "yh_pb_content";
        public static final String pbEmptyLoad = "yh_pb_empty_load";
        public static final String rlAlipay = "bn_rl_alipay";
        public static final String rlContent = "bn_rl_content";
        public static final String rlFast = "bn_rl_fast";
        public static final String rlTitle = "yh_rl_title";
        public static final String rlUser = "bn_rl_user";
        public static final String rlWx = "bn_rl_wx";
        public static final String rvContent = "bn_rv_content";
        public static final String rvHistory = "bn_rv_history";
        public static final String svContent = "bn_sv_content";
        public static final String tv = "bn_tv";
        public static final String tvAliText = "bn_tv_ali_text";
        public static final String tvCdata = "bn_tv_cdata";
        /**
         * Among the tv fields, tvChild, tvEmptyHide, tvEmptyReload, tvHide, tvProgress and
         * tvService use yh_. All other tv fields use bn_.
         */
        public static final String tvChild = "yh_tv_child";
        public static final String tvContact = "bn_tv_contact";
        public static final String tvCrole = "bn_tv_crole";
        public static final String tvEmptyHide = "yh_tv_empty_hide";
        public static final String tvEmptyReload = "yh_tv_empty_reload";
        public static final String tvHide = "yh_tv_hide";
        public static final String tvHintYh = "bn_tv_hint_yh";
        public static final String tvOther = "bn_tv_other";
        public static final String tvProductAmount = "bn_tv_product_amount";
        public static final String tvProductName = "bn_tv_product_name";
        public static final String tvProgress = "yh_tv_progress";
        public static final String tvService = "yh_tv_service";
        public static final String tvUsername = "bn_tv_username";
        public static final String tvWxText = "bn_tv_wx_text";
        public static final String tvYh = "bn_tv_yh";
        public static final String tvYhTitle = "bn_tv_yh_title";
        public static final String vpContent = "bn_vp_content";
        /**
         * Differs from vpContent only by the _x suffix, so the two name separate resources.
         */
        public static final String vpContentX = "bn_vp_content_x";
        /**
         * yh appears in both the field name and the value, unlike flWeb, whose field name drops
         * the prefix.
         */
        public static final String yhFlContent = "yh_fl_content";
        public static final String yhTvContent = "yh_tv_content";
    }

    /**
     * A second id group whose field names mix snake_case and camelCase. Java names are
     * case-sensitive, so BnR.id and BnR.Id are separate classes and must be written exactly.
     */
    public static final class id {
        /**
         * snake_case fields map to bn_ plus the field name unchanged, e.g. account_name_text
         * becomes bn_account_name_text.
         */
        public static final String account_name_text = "bn_account_name_text";
        public static final String action_button = "bn_action_button";
        /**
         * btnCode and edtCode exist only here, not in Id.
         */
        public static final String btnCode = "bn_btn_code";
        /**
         * btnSure, edtPhone, ivClear, ivClose, tvHintYh, tvUsername, tvYhTitle and yhFlContent
         * have the same values as in Id, so either class names the same resource.
         */
        public static final String btnSure = "yh_btn_sure";
        public static final String close_icon = "bn_close_icon";
        public static final String edtCode = "bn_edt_code";
        public static final String edtPhone = "bn_edt_phone";
        public static final String help_icon = "bn_help_icon";
        public static final String hint_text = "bn_hint_text";
        public static final String id_number_input = "bn_id_number_input";
        public static final String ivClear = "bn_iv_clear";
        public static final String ivClose = "yh_iv_close";
        public static final String notice_text = "bn_notice_text";
        public static final String real_name_input = "bn_real_name_input";
        public static final String submit_button = "bn_submit_button";
        public static final String tvHintYh = "bn_tv_hint_yh";
        public static final String tvUsername = "bn_tv_username";
        public static final String tvYhTitle = "bn_tv_yh_title";
        public static final String warning_text = "bn_warning_text";
        public static final String yhFlContent = "yh_fl_content";
    }

    public static final class Layout {
        /**
         * barWebview, dialogHint, dialogLoading and webEmptyview use yh_. So do the board,
         * loginerror, tips, update, update-download and webfullscreen dialog fragments. All other
         * layouts use bn_.
         */
        public static final String barWebview = "yh_barwebview";
        public static final String dialogFragmentAgreement = "bn_dialog_fragment_agreement";
        public static final String dialogFragmentBoard = "yh_dialog_fragment_board";
        public static final String dialogFragmentExitgame = "bn_dialog_fragment_exitgame";
        public static final String dialogFragmentLoginerror = "yh_dialog_fragment_loginerror";
        public static final String dialogFragmentLogini = "bn_dialog_fragment_logini";
        public static final String dialogFragmentPermission = "bn_dialog_fragment_permission";
        public static final String dialogFragmentTips = "yh_dialog_fragment_tips";
        public static final String dialogFragmentUpdate = "yh_dialog_fragment_update";
        public static final String dialogFragmentUpdateDownload = "yh_dialog_fragment_update_download";
        /**
         * Same value as layout.DIALOGFRAGMENT_VERIFINAME.
         */
        public static final String dialogFragmentVerifiname = "bn_dialog_fragment_verifiname";
        public static final String dialogFragmentWebfullscreen = "yh_dialog_fragment_webfullscreen";
        public static final String dialogHint = "yh_dialog_hint";
        public static final String dialogLoading = "yh_dialog_loading";
        public static final String floatCusser = "bn_float_cusser";
        public static final String fragmentFloatForget = "bn_fragment_float_forget";
        public static final String fragmentFloatUser = "bn_fragment_float_user";
        public static final String fragmentForgotPassword = "bn_fragment_forgot_password";
        public static final String fragmentMainLogin = "bn_fragment_main_login";
        public static final String fragmentPhoneLogin = "bn_fragment_phone_login";
        public static final String fragmentPhoneVerify = "bn_fragment_phone_verify";
        public static final String fragmentRegisterFinish = "bn_fragment_register_finish";
        public static final String fragmentUserLogin = "bn_fragment_user_login";
        public static final String fragmentUsernameChild = "bn_fragment_username_child";
        public static final String fragmentUsernameLogin = "bn_fragment_username_login";
        /**
         * Told apart from fragmentUsernameLogin only by the _x suffix in the value.
         */
        public static final String fragmentUsernameLoginX = "bn_fragment_username_login_x";
        public static final String itemFloatCusser = "bn_item_float_cusser";
        public static final String nativeBuyDialog = "bn_native_buy_dialog";
        public static final String popwinFloatHint = "bn_popwin_float_hint";
        public static final String vhPermissionTips = "bn_vh_permission_tips";
        public static final String vhTextimg = "bn_vh_textimg";
        public static final String vhUserLogin = "bn_vh_user_login";
        public static final String viewWebbottom = "bn_view_webbottom";
        public static final String webEmptyview = "yh_web_emptyview";
    }

    /**
     * Lower-case companion to Layout, with upper-case and snake_case field names. FLOAT_BINDING
     * and verify_name exist only here.
     */
    public static final class layout {
        public static final String DIALOGFRAGMENT_VERIFINAME = "bn_dialog_fragment_verifiname";
        public static final String FLOAT_BINDING = "bn_float_binding";
        public static final String verify_name = "bn_verify_name";
    }

    /**
     * Drawable names, all with bn_ except close, which is yh_close.
     */
    public static final class Drawable {
        public static final String arrowDown = "bn_arrow_down";
        public static final String arrowUp = "bn_arrow_up";
        public static final String blackText = "bn_black_text";
        public static final String buySelect = "bn_buy_select";
        public static final String buyUnselect = "bn_buy_unselect";
        public static final String calendar = "bn_calendar";
        public static final String camera = "bn_camera";
        public static final String close = "yh_close";
        public static final String contacts = "bn_contacts";
        public static final String customerQq = "bn_customer_qq";
        public static final String customerServiceIcon = "bn_customer_service_icon";
        public static final String customerTel = "bn_customer_tel";
        public static final String customerWx = "bn_customer_wx";
        public static final String envFloatLogo = "bn_env_float_logo";
        public static final String floatHideB = "bn_float_hide_b";
        public static final String floatHideC = "bn_float_hide_c";
        public static final String floatHidePromptOne = "bn_float_hide_prompt_one";
        public static final String floatHidePromptTwo = "bn_float_hide_prompt_two";
        /**
         * A B or C in a field name becomes _b or _c in the value, e.g. floatLogoBLeft becomes
         * bn_float_logo_b_left.
         */
        public static final String floatLogoB = "bn_float_logo_b";
        public static final String floatLogoBLeft = "bn_float_logo_b_left";
        public static final String floatLogoBRight = "bn_float_logo_b_right";
        public static final String floatLogoC = "bn_float_logo_c";
        public static final String floatLogoLeft = "bn_float_logo_left";
        public static final String floatLogoLeftDot = "bn_float_logo_left_dot";
        public static final String floatLogoRight = "bn_float_logo_right";
        public static final String floatLogoRightDot = "bn_float_logo_right_dot";
        public static final String folder = "bn_folder";
        public static final String location = "bn_location";
        public static final String microphone = "bn_microphone";
        public static final String mobile = "bn_mobile";
        /**
         * The osN and osS fields form two parallel sets. Activity, customer service, forum, gift
         * and user center each have an os_n_ name and an os_s_ name.
         */
        public static final String osNActivityIcon = "bn_os_n_activity_icon";
        public static final String osNCustomerServiceIcon = "bn_os_n_customer_service_icon";
        public static final String osNForumIcon = "bn_os_n_forum_icon";
        public static final String osNGiftIcon = "bn_os_n_gift_icon";
        public static final String osNUserCenterIcon = "bn_os_n_user_center_icon";
        public static final String osSActivityIcon = "bn_os_s_activity_icon";
        public static final String osSCustomerServiceIcon = "bn_os_s_customer_service_icon";
        public static final String osSForumIcon = "bn_os_s_forum_icon";
        public static final String osSGiftIcon = "bn_os_s_gift_icon";
        public static final String osSUserCenterIcon = "bn_os_s_user_center_icon";
        public static final String phone = "bn_phone";
        public static final String reddot = "bn_reddot";
        public static final String sensing = "bn_sensing";
        public static final String sms = "bn_sms";
        public static final String timerFloatChestnut = "bn_timer_float_chestnut";
        public static final String titleBarLogo = "bn_title_bar_logo";
        public static final String user = "bn_user";
        public static final String verify = "bn_verify";
    }

    /**
     * black, blue and white use yh_, while the two hint colours use bn_.
     */
    public static final class Color2 {
        public static final String black = "yh_black";
        public static final String blue = "yh_blue";
        public static final String floatHintOrange = "bn_float_hint_orange";
        public static final String hintRed = "bn_hint_red";
        public static final String white = "yh_white";
    }

    /**
     * black and hintRed repeat Color2's values. text_normal and text_warning exist only here.
     */
    public static final class color {
        public static final String black = "yh_black";
        public static final String hintRed = "bn_hint_red";
        public static final String text_normal = "bn_text_normal";
        public static final String text_warning = "bn_text_warning";
    }

    public static final class Anim {
        /**
         * All four values in this group use the yh_ prefix.
         */
        public static final String baseDialog = "yh_base_dialog";
        public static final String dimDialog = "yh_dim_dialog";
        public static final String fullscreenDialog = "yh_fullscreen_dialog";
        public static final String tipsDialogAnim = "yh_tips_dialog_anim";
    }

    public static final class FileEndings {
        /**
         * A single name in a group of its own.
         */
        public static final String fileEndings = "yh_file_endings";
    }

    // b to f keep their short names; each value is made from its own path.
    public static final class b {
        public static final String a = "bn_b_a";
        public static final String b = "bn_b_b";
        public static final String c = "bn_b_c";
    }

    public static final class c {
        public static final String a = "bn_c_a";
        public static final String f = "bn_c_f";
    }

    /**
     * For example, d.ac holds bn_d_ac, and the case of the field name is kept in the value.
     */
    public static final class d {
        /**
         * A and a are separate fields whose values differ only in case: bn_d_A and bn_d_a.
         */
        public static final String A = "bn_d_A";
        public static final String a = "bn_d_a";
        public static final String ac = "bn_d_ac";
        public static final String af = "bn_d_af";
        public static final String ag = "bn_d_ag";
        public static final String ah = "bn_d_ah";
        public static final String G = "bn_d_G";
        public static final String j = "bn_d_j";
        public static final String k = "bn_d_k";
        public static final String o = "bn_d_o";
        public static final String p = "bn_d_p";
        public static final String q = "bn_d_q";
        public static final String r = "bn_d_r";
        public static final String s = "bn_d_s";
        public static final String t = "bn_d_t";
        public static final String u = "bn_d_u";
        public static final String v = "bn_d_v";
        public static final String w = "bn_d_w";
        public static final String x = "bn_d_x";
    }

    public static final class e {
        public static final String c = "bn_e_c";
        /**
         * e.e shares its name with its class, which Java allows for a field.
         */
        public static final String e = "bn_e_e";
        public static final String f = "bn_e_f";
    }

    public static final class f {
        public static final String a = "bn_f_a";
        public static final String b = "bn_f_b";
        public static final String c = "bn_f_c";
        public static final String e = "bn_f_e";
    }
}
