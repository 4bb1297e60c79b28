/*
 * Holds configuration as plain public fields with preset defaults, most of them "0" or "1"
 * strings, plus nested serializable groups for update, board, exit ad, float entries, verification
 * and replacement pairs. Every nested type also implements Serializable, so the whole tree can be
 * serialized as one object.
 */
package com.jaltano.sdk.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InitEntity implements Serializable {
    /**
     * These nested holders are created eagerly and are non-null unless reassigned; float_setting
     * and is_verify_v3 have no initializer and start as null.
     */
    public Verify is_verify = new Verify();
    public Update update = new Update();
    public Board board = new Board();
    public ExitAd exit_ad = new ExitAd();
    public String gdt_report = "1";
    public String uc_report = "1";
    public String ks_report = "1";
    public String bd_report = "1";
    public String is_float_show = "1";
    public String auto_reg = "0";
    public List<FloatSetting> float_setting;
    public String game_url;

    public String tt_report = "1";
    public String open_redot = "0";
    public String open_real_name = "1";
    public String open_pay_bp = "0";
    public String is_sw_bn = "0";
    public String sw_bn = "0";
    /**
     * Unlike is_verify, this group is not pre-created, so it must be null-checked before use.
     */
    public VerifyV3 is_verify_v3;

    public String fix_appid;
    public String fix_force;
    public String orientation;
    public String float_page;
    /**
     * Starts as an empty list rather than null, so it can be iterated directly.
     */
    public List<ReplaceLp> replace_lp = new ArrayList<>();
    /**
     * An int flag, unlike the string flags above.
     */
    public int is_open_redpack = 0;



    public static class Update implements Serializable {
        public String status = "0";
        public String link;
        public String msg;
        public String update_type;
    }
    public static class Board implements Serializable {
        public String status = "0";
        public String msg;
        public String board_type;
    }
    public static class ExitAd implements Serializable {
        public String status = "0";
        public String img;
        public String url;
    }

    public static class FloatSetting implements Serializable {
        public String id;
        public String url;
    }

    public static class Verify implements Serializable {
        /**
         * A double, while its sibling flags are strings.
         */
        public double enter = 0;
        public String pay = "0";
        public String open = "0";
    }


    public static class VerifyV3 implements Serializable {
        public String open = "0";
        public String fork_limit_pay = "1";
        public String reg_limit = "1";
        public String reg_limit_day = "15";

    }

    public static  class ReplaceLp implements Serializable {
        public String replace;
        public String intercept;
    }
}
