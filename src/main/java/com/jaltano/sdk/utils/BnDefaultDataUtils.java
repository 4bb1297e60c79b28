/*
 * Fills gaps in server data with local defaults. judgeAccountInfo supplies a three-entry
 * customer-service contact list when none was sent. judgeInitEntity makes sure the floating-button
 * settings contain entries with ids "1" and "5" and drops null entries. Both change and return the
 * object passed in, or a new one when given null.
 */
package com.jaltano.sdk.utils;

import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.statistics.BnLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 默认数据工具类
 */

public class BnDefaultDataUtils {

    /**
     * 客服联系方式为空时返回默认值
     *
     * @return 默认客服方式
     */
    public static AccountInfoEntity judgeAccountInfo() {
        // Passing null yields a new entity that holds only the three default contacts.
        return judgeAccountInfo(null);
    }

    /**
     * 客服联系方式为空时返回默认值
     *
     * @param pAccountInfoEntity 服务器下发客服联系方式
     * @return 客服方式
     */
    public static AccountInfoEntity judgeAccountInfo(AccountInfoEntity pAccountInfoEntity) {
        if (pAccountInfoEntity == null) {
            pAccountInfoEntity = new AccountInfoEntity();
        }
        // Defaults replace the list only when it is null or empty; a non-empty list is returned
        // unchanged, whatever entries it holds.
        if (pAccountInfoEntity.service_info == null || pAccountInfoEntity.service_info.size() <= 0) {
            pAccountInfoEntity.service_info = new ArrayList<>();

            AccountInfoEntity.ServiceInfo qqService = new AccountInfoEntity.ServiceInfo();
            qqService.type = "1";
            qqService.name = "客服QQ";
            qqService.desc = "(工作日10：00-21：00)";
            qqService.value = "800000000";
            // The link is built from value, so value must be set before this line.
            qqService.link = "mqqwpa://im/chat?chat_type=crm&uin=" + qqService.value + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
            pAccountInfoEntity.service_info.add(qqService);

            // Only the first default entry gets a link; this one and the next carry just a type,
            // name, description and value.
            AccountInfoEntity.ServiceInfo eightService = new AccountInfoEntity.ServiceInfo();
            eightService.type = "2";
            eightService.name = "客服热线";
            eightService.desc = "(工作日10：00-21：00)";
            eightService.value = "020-00000000";
            pAccountInfoEntity.service_info.add(eightService);

            AccountInfoEntity.ServiceInfo wechatService = new AccountInfoEntity.ServiceInfo();
            wechatService.type = "3";
            wechatService.name = "微信公众号";
            wechatService.desc = "示例公众号";
            wechatService.value = "example_account";
            pAccountInfoEntity.service_info.add(wechatService);
        }

        return pAccountInfoEntity;
    }

    /**
     * 初始化信息下发没一项id为1、5的悬浮按钮设置时，补充这些id信息
     *
     * @param pInitEntity 服务器下发初始化信息
     * @return 补充后的初始化信息
     */
    public static InitEntity judgeInitEntity(InitEntity pInitEntity) {
        if (pInitEntity == null) {
            pInitEntity = new InitEntity();
            pInitEntity.float_setting = new ArrayList<>();
        }

        // A non-empty list is scanned and only the missing ids are appended, while a null or empty
        // list gets both.
        if (pInitEntity.float_setting != null && pInitEntity.float_setting.size() > 0) {
            boolean isHas1 = false;
            boolean isHas5 = false;

            for (int i = 0; i < pInitEntity.float_setting.size(); i++) {
                // Null entries are skipped here and removed after the additions. For example, ids
                // ["1", null, "3"] gain "5" and end as ["1", "3", "5"].
                if (pInitEntity.float_setting.get(i) != null) {
                    if ("1".equals(pInitEntity.float_setting.get(i).id)) {
                        isHas1 = true;
                    }
                    if ("5".equals(pInitEntity.float_setting.get(i).id)) {
                        isHas5 = true;
                    }
                }
            }

            if (!isHas1) {
                InitEntity.FloatSetting btn1 = new InitEntity.FloatSetting();
                btn1.id = "1";
                pInitEntity.float_setting.add(btn1);
            }

            if (!isHas5) {
                InitEntity.FloatSetting btn5 = new InitEntity.FloatSetting();
                btn5.id = "5";
                pInitEntity.float_setting.add(btn5);
            }
        } else {
            if (pInitEntity.float_setting == null) {
                pInitEntity.float_setting = new ArrayList<>();
            }
            InitEntity.FloatSetting btn1 = new InitEntity.FloatSetting();
            btn1.id = "1";
            InitEntity.FloatSetting btn5 = new InitEntity.FloatSetting();
            btn5.id = "5";

            pInitEntity.float_setting.add(btn1);
            pInitEntity.float_setting.add(btn5);
        }

        //移除list中的null数据
        pInitEntity.float_setting.removeAll(Collections.singleton(null));

        try {
            // Logging the result as JSON is wrapped, so a serialization failure does not stop the
            // method from returning.
            BnLog.d("init", "the init result is: " + JsonUtils.toJson(pInitEntity));
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return pInitEntity;
    }
}
