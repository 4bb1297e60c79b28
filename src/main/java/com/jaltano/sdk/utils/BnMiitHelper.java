/*
 * A lazily created singleton that finds a working OAID SDK adapter and passes identifier requests
 * to it. init builds a candidate list with the newest adapter first, and getData tries the
 * candidates one at a time through callbacks. A callback code of 0 stores that adapter and marks
 * initialization done; any other code drops the candidate and recursively tries the next. A
 * candidate whose library class is absent is null and is skipped. Until an adapter succeeds,
 * getOaid, getVaid and getAaid return empty strings.
 */
package com.jaltano.sdk.utils;

import android.content.Context;

import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.oaid.MiitApi;
import com.jaltano.sdk.utils.oaid.MiitUtilsV1010;
import com.jaltano.sdk.utils.oaid.MiitUtilsV1013;
import com.jaltano.sdk.utils.oaid.MiitUtilsV1022;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

public class BnMiitHelper {
    /**
     * Set only in getData's success callback; once it is true, init returns at once.
     */
    private boolean isInit = false;
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile BnMiitHelper bnMiitHelper;
    private MiitApi mMiitApi = null;
    /**
     * Candidates still to try. getData reads from the front and removes each null or failed entry.
     */
    private List<MiitApi> list;

    public static BnMiitHelper getInstance() {
        if (bnMiitHelper == null) {
            synchronized (BnMiitHelper.class) {
                if (bnMiitHelper == null) {
                    bnMiitHelper = new BnMiitHelper();
                }
            }
        }
        return bnMiitHelper;
    }

    private void showLog(String content) {
        BnLog.d("BnMiitHelper", content);
    }

    /**
     * 初始化，获取OAID
     *
     * @param context Context
     */
    public void init(final Context context) {
        try {
            showLog("init MiitUtils start");
            if (isInit) {
                showLog("init MiitUtils Fail , isInit = true");
                return;
            }

            list = new ArrayList<>();
            // The order sets the priority: 1.0.22 is tried first, then 1.0.13, then 1.0.10.
            // Entries are null when that library's marker class is missing.
            list.add(getMiitApi("1.0.22"));
            list.add(getMiitApi("1.0.13"));
            list.add(getMiitApi("1.0.10"));

            getData(context);
        } catch (Throwable e) {
            showLog("init MiitUtils error " + e.getMessage());
            BnLog.catchLog(e);
        }
    }

    public void getData(final Context context) {
        try {
            // Reached when every candidate has been removed. isInit then stays false, and the
            // getters keep returning "".
            if (null == list || 0 >= list.size()) {
                showLog("init MiitUtils Fail, oaid list size = 0");

                return;
            }

            final MiitApi miitApi = list.get(0);
            // A null slot is removed, and the next candidate is tried right away without waiting
            // for a callback.
            if (null == miitApi) {
                list.remove(0);
                getData(context);

                return;
            }

            miitApi.init(context, new ICallback() {
                @Override
                public void onFinished(int i, JSONObject jsonObject) {
                    // 0:成功，否则尝试下一个版本
                    if (0 == i) {
                        showLog("init MiitUtils End");
                        mMiitApi = miitApi;

                        isInit = true;
                    } else {
                        // The head is removed before recursing, so each candidate in this list is
                        // tried at most once.
                        list.remove(0);
                        getData(context);
                    }
                }
            });
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    public MiitApi getMiitApi(String version) {
        MiitApi miitApi = null;
        // Any version string other than the three cases leaves miitApi null.
        switch (version) {
            case "1.0.22":
                try {
                    // Class.forName probes for a class found only in the matching library. The
                    // adapter singleton is fetched only when that class loads; otherwise the catch
                    // logs it and null is returned.
                    Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
                    miitApi = MiitUtilsV1022.getInstance();
                } catch (Throwable e) {
                    showLog("does not exist file, version : v1.0.22");
                }
                break;
            case "1.0.13":
                try {
                    Class.forName("com.bun.supplier.IIdentifierListener");
                    miitApi = MiitUtilsV1013.getInstance();
                } catch (Throwable e) {
                    showLog("does not exist file, version : v1.0.13");
                }
                break;
            case "1.0.10":
                try {
                    Class.forName("com.bun.miitmdid.core.IIdentifierListener");
                    miitApi = MiitUtilsV1010.getInstance();
                } catch (Throwable e) {
                    showLog("does not exist file, version : v1.0.10");
                }
                break;
        }
        return miitApi;
    }

    /**
     * 获取OAID
     *
     * @return String
     */
    public String getOaid() {
        try {
            // mMiitApi stays null until getData stores a successful adapter, so all three getters
            // return "" before that.
            if (null != mMiitApi) {
                return mMiitApi.getOaid();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return "";
    }

    /**
     * 获取VAID
     *
     * @return String
     */
    public String getVaid() {
        try {
            if (null != mMiitApi) {
                return mMiitApi.getVaid();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return "";
    }

    /**
     * 获取AAID
     *
     * @return String
     */
    public String getAaid() {
        try {
            if (null != mMiitApi) {
                return mMiitApi.getAaid();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return "";
    }
}
