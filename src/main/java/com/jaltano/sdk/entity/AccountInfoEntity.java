/*
 * Serializable holder for account details: phone, id and name strings, a nested block of limit and
 * tip settings, and a list of service entries. All values, even counts and hours, are Strings.
 */
package com.jaltano.sdk.entity;

import java.io.Serializable;
import java.util.List;

public class AccountInfoEntity implements Serializable {

    public String tel_num;
    public String real_id;
    public String real_name;
    public VerifyV3 verify_v3;
    public List<ServiceInfo> service_info;

    public static class VerifyV3 implements Serializable {

        public String tip_count;
        public String rest_tip_min;
        public String child_limit_hour;
        /**
         * Starts as "1" when constructed; every other field in this class is null until set.
         */
        public String not_verify_limit_witch = "1";
        public String not_verify_limit_hour;
        public String child_tip_min;
        public String is_visitor;
        public String is_adult;
        public String rest_time;
        public String visitor_tip_cnt;
        public String not_verify_tip_min;

    }

    public static class ServiceInfo implements Serializable {

        public String desc;
        public String link;
        public String name;
        public String type;
        public String value;
    }
}
