/*
 * Drives the login screens. Each view request becomes a LoginModel call, and each callback's
 * result code decides what happens next: saved-account login, visitor quick registration, SMS
 * login or registration, username login or registration, and password reset. In every flow, result
 * 1 passes the returned entity to iView, result 2 shows the error dialog fragment, and any other
 * code ends in a toast and often a page switch. Each flow keeps its current account in its own
 * SqlDataEntity field, which later callbacks and the view's getters read and the init methods
 * clear. Visitor registration is rate-limited by a small date file on external storage, written
 * after a quick registration succeeds and read before the next one.
 */
package com.jaltano.bn.login.controlle;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.entity.UsernameEntity;
import com.jaltano.bn.login.model.LoginModel;
import com.jaltano.bn.login.ui.ILoginView;
import com.jaltano.bn.verifyname.entity.VerifyInfo;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.ErrorDialogFragment;
import com.jaltano.sdk.ui.InitDismissListener;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.jaltano.sdk.advert.AdvertSDK;
import com.jaltano.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class LoginControlle {

    /**
     * Tag of the page shown before the last showFragment call, read back through getOldTag; a
     * quick registration sets it to null.
     */
    private String oldTag = "";
    ILoginView iView;
    /**
     * Result of the last quick registration, held with its code and message so that
     * fastEnterResult can hand all three to the view later.
     */
    SqlDataEntity fastSqlEntity;
    int lazyFastCode;
    String lazyFastMessage;
    /**
     * Phone-flow account: created by enterSendMessage and dereferenced by sendMessage and
     * verifyFromPhone, so those must not run before it is set.
     */
    private SqlDataEntity phoneSqlEntity;
    /**
     * Account built by loginFromUsername or registerFromUsername; a newer call replaces it, so a
     * callback may log a newer entity than the one it sent.
     */
    private SqlDataEntity usernameSqlEntity;
    /**
     * Saved account being logged in: set by saveLogin, replaced by the server's entity on success,
     * and read by secondLoginFromSave and navigateToLoginPage.
     */
    SqlDataEntity userSqlEntity;
    /**
     * Account returned by a successful password reset, then used for the follow-up login.
     */
    SqlDataEntity forgotSqlEntity;

    /**
     * One model instance shared by all flows; resetModel swaps in a fresh one.
     */
    private LoginModel model;


    public LoginControlle(ILoginView iView) {
        this.iView = iView;
        model = new LoginModel();
    }

    /**
     * Swaps in a fresh LoginModel; the controller's entity fields are left as they are.
     */
    private void resetModel() {
        model = new LoginModel();
    }

    public void close() {
        iView.close();
    }

    /**
     * Records the page being left before asking the view to show the new one, so getOldTag reports
     * where the user came from.
     */
    public void showFragment(String currentTag, String newTag, int animType) {
        this.oldTag = currentTag;
        iView.showFragment(newTag, animType);
    }

    public void setOldTag(String oldTag) {
        this.oldTag = oldTag;
    }

    /**
     * Creates a new error dialog on each call and shows it on the login context's fragment
     * manager, so that context must be an Activity or the cast fails. The dismiss listener may be
     * null; callers pass one to continue a flow after the user closes the dialog.
     */
    public void showErrorDialogFragment(String msg, InitDismissListener dismissListener) {
        ErrorDialogFragment dialog = ErrorDialogFragment.newInstance();
        if (!dialog.isAdded()) {
            dialog.setData(msg);
            dialog.setDismissListener(dismissListener);
            Activity activity = (Activity) BnSdkStateManager.getInstance().loginContext;
            dialog.show(activity.getFragmentManager(), "login_error_dialog");
        }
    }

    /**
     * Logs in with a saved account, trying its token first and falling back to
     * secondLoginFromSave. A null entity only shows a toast, and an empty token skips the token
     * call. Result 2 shows the error dialog and runs the fallback only once it is dismissed; other
     * failures fall back at once.
     */
    public void saveLogin(final SqlDataEntity data) {
        if (data == null) {
            ToastUtils.show("登录错误，获取账号信息失败");
            return;
        }
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在登陆");
        // Stored before the token call because secondLoginFromSave reads this field, not an
        // argument.
        userSqlEntity = data;
        if (StringUtils.isEmpty(data.token)) {
            secondLoginFromSave("账号数据缺失，请尝试重新登录");
            return;
        }
        // The callback closes the loading dialog first; each retry path opens its own again.
        model.loginFromToken(data, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                BnLoadingDialog.getInstance().dismiss();
                if (result == 1) {
                    // Replaces the saved entity with the server's copy, so getUserSqlEntity
                    // returns the fresh data.
                    userSqlEntity = resultEntity;
                    BnLog.d("Memory-LoginData", "userSqlEntity: " + userSqlEntity.getJson());
                    iView.LoginResult(resultEntity, result, errmsg);
                    return;
                }
                if (result == 2) {
                    showErrorDialogFragment(errmsg, new InitDismissListener() {
                        @Override
                        public void dismiss() {
                            secondLoginFromSave(errmsg);
                        }
                    });
                    return;
                }
                BnLog.d("LoginControlle", "token login error : " + errmsg);
                secondLoginFromSave(errmsg);
            }
        });
    }

    /**
     * Second stage of saved-account login, using the stored password through model.loginFromUser;
     * it needs userSqlEntity to be set. With no stored password, it toasts the earlier error and
     * sends the user to the page that matches the account type.
     */
    public void secondLoginFromSave(String errmsg) {
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在登陆");
        if (StringUtils.isEmpty(userSqlEntity.password)) {
            BnLoadingDialog.getInstance().dismiss();
            ToastUtils.showMix("登录失败", errmsg);
            navigateToLoginPage(userSqlEntity);
            return;
        }

        // Captured so that the page switch after a failure uses the account that was sent, even if
        // userSqlEntity is cleared while the request runs.
        final SqlDataEntity savedEntity = userSqlEntity;
        model.loginFromUser(userSqlEntity, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                // Only logged: initUserSqlEntity may clear the field during the request, which is
                // why the failure branch uses savedEntity.
                if (userSqlEntity == null) {
                    BnLog.w("LoginControlle", "userSqlEntity has beeb reset in loginWithSavedUser callback");
                }
                BnLog.d("LoginControlle", "user login callback, result:" + result + " errmsg:" + errmsg);
                BnLoadingDialog.getInstance().dismiss();
                if (result == 1) {
                    userSqlEntity = resultEntity;
                    BnLog.d("Memory-LoginData", "userSqlEntity: " + userSqlEntity.getJson());
                    iView.LoginResult(resultEntity, result, errmsg);
                    return;
                }
                // Unlike the token stage, result 2 here ends the flow at the dialog with no
                // further retry.
                if (result == 2) {
                    showErrorDialogFragment(errmsg, null);
                    return;
                }
                BnLog.d("LoginControlle", "username login error : " + errmsg);

                navigateToLoginPage(savedEntity);

                ToastUtils.showMix("登录失败", errmsg);

            }
        });
    }


    /**
     * Token-only login that dismisses the loading dialog on success and otherwise hands over to
     * secondLoginFromSave, which shows its own loading dialog.
     */
    private void loginWithSavedToken(SqlDataEntity entity) {
        model.loginFromToken(entity, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                if (result == 1) {
                    BnLoadingDialog.getInstance().dismiss();
                    iView.LoginResult(resultEntity, result, errmsg);
                    return;
                }
                secondLoginFromSave(errmsg);
            }
        });
    }


    /**
     * Password login with the stored userSqlEntity; on failure it switches pages using the field
     * itself, which navigateToLoginPage dereferences.
     */
    private void loginWithSavedUser() {
        model.loginFromUser(userSqlEntity, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                if (userSqlEntity == null) {
                    BnLog.w("LoginControlle", "userSqlEntity has beeb reset in loginWithSavedUser callback");
                }
                BnLog.d("LoginControlle", "user login callback, result:" + result + " errmsg:" + errmsg);
                BnLoadingDialog.getInstance().dismiss();
                if (result == 1) {
                    iView.LoginResult(resultEntity, result, errmsg);
                    return;
                }

                navigateToLoginPage(userSqlEntity);

                ToastUtils.showMix("登录失败", errmsg);

            }
        });
    }

    /**
     * Chooses the manual login page from the account type: "0" opens username login, "1" opens
     * phone login, and any other type leaves the page unchanged. Both branches record "user_login"
     * as the old tag, and the type must not be null.
     */
    private void navigateToLoginPage(SqlDataEntity entity) {
        BnLog.d("LoginControlle", "enter phone/username login page form token login fail");
        if (entity.type.equals("0")) {
            showFragment("user_login", "username_login", 0);
        } else if (entity.type.equals("1")) {
            showFragment("user_login", "phone_login", 0);
        }
    }

    /**
     * Starts visitor quick registration. If getVisitorRegLimitRemaining reports a remaining
     * lockout, a hint dialog is shown instead. Otherwise the model generates a username and
     * password, the password is hashed, and fastRegisterLogin registers and logs in with them.
     */
    public void loginFromFast() {
        int remaingDays = getVisitorRegLimitRemaining();
        if (remaingDays != -1) {
            final BnHintDialog hintDialog = new BnHintDialog(BnSdkStateManager.getInstance().loginContext);

            // Read without null checks; getVisitorRegLimitRemaining returns a value other than -1
            // only after it has checked that init data and is_verify_v3 exist.
            String reg_limit_day = BnSdkData.getInstance().getInitData().is_verify_v3.reg_limit_day;
            SpannableStringBuilder txt1 = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder day = new SpannableStringBuilder(reg_limit_day + "天内");
            SpannableStringBuilder txt2 = new SpannableStringBuilder("只可体验一个");
            SpannableStringBuilder button_text = new SpannableStringBuilder("快速注册");

            // Only the day count and the button label are coloured red; each span covers its own
            // builder's full length before the builders are appended.
            day.setSpan(new ForegroundColorSpan(Color.RED), 0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            button_text.setSpan(new ForegroundColorSpan(Color.RED), 0, button_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Example: with reg_limit_day "7" and 4 days remaining, the red part reads "7天内" and
            // the closing sentence names 4 days.
            txt1.append(day).append(txt2).append(button_text).append("的游客账号。您当前时限内已达账号上限，请" + remaingDays + "天后再试。");
            hintDialog.setData(txt1, "确认");
            // Both buttons just close the dialog; no registration is attempted from it.
            hintDialog.setOnClickListener(new BnHintDialog.OnClickListener() {
                @Override
                public void clickLeft() {
                    hintDialog.dissmiss();
                }

                @Override
                public void clickRight() {
                    hintDialog.dissmiss();
                }
            });
            hintDialog.show();
        } else {
            BnLog.d("LoginControlle", "fast login start");
            BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在登陆");
            final SqlDataEntity data = new SqlDataEntity();
            data.type = "0";//快速注册为username登录的一种

            model.getUserAndPass(new LoginModel.UserPassCallBack() {
                @Override
                public void finish(UsernameEntity entity, int result, String errmsg) {
                    if (result == 1) {
                        // A success code alone is not enough: a missing entity or an empty
                        // username or password is handled as a failure.
                        if (entity == null || StringUtils.isEmpty(entity.username) || StringUtils.isEmpty(entity.password)) {
                            BnLoadingDialog.getInstance().dismiss();
                            reportFastLoginFail("生成账号密码失败");
                        } else {
                            data.username = entity.username;
                            data.password = entity.password;
                            // Same salted hash as the username and reset flows: MD5 of the
                            // password followed by the MD5 of the password.
                            data.md5password = HashUtils.md5(data.password + HashUtils.md5(data.password));
                            fastRegisterLogin(data);
                        }
                    } else {
                        BnLoadingDialog.getInstance().dismiss();
                        reportFastLoginFail(errmsg);
                    }
                }
            });
        }

    }

    /**
     * Logs and toasts a quick-registration failure; callers dismiss the loading dialog before
     * calling it.
     */
    private static void reportFastLoginFail(String str) {
        BnLog.w("LoginControlle", "fast login fail:" + str);
        ToastUtils.showMix("登录失败", str);
    }

    /**
     * Registers and logs in the generated visitor account. On success, the returned username must
     * match the generated one. The account is then written to the local database, kept in the fast
     * fields for fastEnterResult, the visitor date file is written, and the register-finish page
     * is shown. Storage errors are logged and do not stop the page switch.
     */
    private void fastRegisterLogin(final SqlDataEntity fastData) {
        BnLog.d("LoginControlle", "fast login success, fastRegisterLogin");
        model.registerLoginFromVisitor(fastData, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                BnLog.d("LoginControlle", "result:" + result + "errmsg:" + errmsg + "  " + fastData);
                BnLoadingDialog.getInstance().dismiss();
                if (result == 1) {
                    // Rejects a result whose username differs from the generated one; nothing is
                    // stored or shown beyond the toast in that case.
                    if (StringUtils.isEmpty(fastData.username) || !fastData.username.equals(resultEntity.username)) {
                        BnLog.d("LoginControlle", "two username from fast is not equals");
                        ToastUtils.showMix("登录失败", "获取账号失败，请稍后重试");
                        return;
                    }
                    try {
                        UserInfoService.insertAll(resultEntity);
                        // kept until the view asks for it through fastEnterResult
                        fastSqlEntity = resultEntity;
                        BnLog.d("Memory-LoginData", "fastSqlEntity: " + fastSqlEntity.getJson());
                        lazyFastCode = result;
                        lazyFastMessage = errmsg;
                        // Starts the lockout window that getVisitorRegLimitRemaining counts from
                        // today's date.
                        saveVisitorLimitToFile(resultEntity.maxage);
                    } catch (Throwable throwable) {
                        BnLog.catchLog(throwable);
                    }
                    // Passing null as the current tag makes getOldTag return null afterwards.
                    showFragment(null, "register_finish", 0);
                    // Registration report to the advert SDK, sent only for one channel
                    // configuration; any error in it is logged and ignored, so the login result
                    // stands.
                    try {
                        if (SdkManager.getInstance().isChannelBn()
                                && ChannelManager.getInstance().isGdtSdk(BnSdkStateManager.getInstance().initContext)
                                && ChannelManager.getInstance().getOldChannelID().equals("17")) {
                            AdvertEntity entity = new AdvertEntity();
                            entity.register = new AdvertEntity.Register();
                            entity.register.isRepeat = true;
                            entity.register.isSuccess = true;
                            entity.register.type = "fastReg";
                            AdvertSDK.getInstance().signUp(entity);
                            BnLog.d("AdvertEntity", "GdtLogSDK Bn SignUp Start , Type : FastReg");
                        }
                    } catch (Throwable throwable) {
                        BnLog.catchLog(throwable);
                    }
                } else if (result == 2) {
                    showErrorDialogFragment(errmsg, null);
                } else {
                    reportFastLoginFail(errmsg);
                }
            }
        });
    }

    /**
     * Writes today's date as yyyy-MM-dd in a VerifyInfo JSON file named after the app id under the
     * visitorlimit/v3 folder, but only when is_verify_v3.open is "1". It does not check reg_limit;
     * the reader does that. Failures are logged and swallowed.
     */
    private static void saveVisitorLimitToFile(String maxage) {
        if (BnSdkData.getInstance().getInitData() == null || BnSdkData.getInstance().getInitData().is_verify_v3 == null || !"1".equals(BnSdkData.getInstance().getInitData().is_verify_v3.open)) {
            return;
        }
        try {
            // serializeNulls keeps fields whose value is null in the JSON instead of dropping
            // them.
            final Gson gson = new GsonBuilder().serializeNulls().create();
            VerifyInfo verifyInfo = new VerifyInfo();
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = simpleDateFormat.format(date);
            verifyInfo.value = dateStr;
            String jsonPath = BnFileUtils.getSDCardPath("jaltano") + "/sdk/visitorlimit/v3";
            String jsonStr = gson.toJson(verifyInfo);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            BnFileUtils.saveJsonToFile(jsonPath, SdkManager.getInstance().getSdkInfo().appId, jsonStr);
            BnLog.d("LoginControlle", "saveVisitorToNative success");
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    // Days left before another visitor account may be registered, or -1 when there is no limit.
    private static int getVisitorRegLimitRemaining() {
        // Starts at -1, meaning no limit; every early return keeps that value.
        int remaining = -1;
        InitEntity initEntity = BnSdkData.getInstance().getInitData();
        // Turning the check off in init data also deletes any stored date file, so enabling it
        // again starts with no lockout.
        if (initEntity == null || BnSdkData.getInstance().getInitData().is_verify_v3 == null || !"1".equals(BnSdkData.getInstance().getInitData().is_verify_v3.open)) {
            try {
                String jsonPath = BnFileUtils.getSDCardPath("jaltano") + "/sdk/visitorlimit/v3";
                File file = new File(jsonPath + "/" + SdkManager.getInstance().getSdkInfo().appId);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Throwable throwable) {
                BnLog.catchLog(throwable);
            }
            return remaining;
        }
        // With the check on but reg_limit not "1", the file is kept but no limit applies.
        if (!"1".equals(BnSdkData.getInstance().getInitData().is_verify_v3.reg_limit)) {
            return remaining;
        }
        String jsonPath = BnFileUtils.getSDCardPath("jaltano") + "/sdk/visitorlimit/v3";
        // A missing or empty file means no quick registration is recorded, so the result stays -1.
        String jsonStr = BnFileUtils.getJsonFormFile(jsonPath, SdkManager.getInstance().getSdkInfo().appId);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                VerifyInfo verifyInfo = new Gson().fromJson(jsonStr, VerifyInfo.class);
                if (verifyInfo == null) {
                    return remaining;
                }
                if (TextUtils.isEmpty(verifyInfo.value)) {
                    return remaining;
                }
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = simpleDateFormat.format(date);
                // Both dates are parsed from day-only strings, so the difference counts whole
                // calendar days regardless of the time of day.
                Date beforeDate = simpleDateFormat.parse(dateStr);
                Date afterDate = simpleDateFormat.parse(verifyInfo.value);
                // Example: a file written 3 days ago gives diff 3, and with reg_limit_day "7" the
                // result is 4. A future date gives a negative diff: -2 with limit 7 yields 9.
                long diff = (beforeDate.getTime() - afterDate.getTime()) / (24 * 60 * 60 * 1000);
                try {
                    // A reg_limit_day that is not a number is logged and leaves the result at -1.
                    long regLimit = Long.parseLong(BnSdkData.getInstance().getInitData().is_verify_v3.reg_limit_day);
                    if (diff < regLimit) {
                        remaining = (int) (regLimit - diff);
                    } else {
                        try {
                            File file = new File(jsonPath + "/" + SdkManager.getInstance().getSdkInfo().appId);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Throwable throwable) {
                            BnLog.catchLog(throwable);
                        }
                    }
                } catch (Throwable throwable) {
                    BnLog.catchLog(throwable);
                }
            } catch (Throwable throwable) {
                BnLog.catchLog(throwable);
            }
        }
        return remaining;
    }

    /**
     * Hands the stored quick-registration result to the view. Before fastRegisterLogin has
     * succeeded, the view receives a null entity, code 0 and a null message.
     */
    public void fastEnterResult(int result, String errmsg) {
        iView.fastEnterResult(fastSqlEntity, lazyFastCode, lazyFastMessage);
    }

    /**
     * Starts the phone flow: the number goes into a fresh phoneSqlEntity with type "1", which
     * sendMessage and verifyFromPhone use, and the verify page is shown.
     */
    public void enterSendMessage(String phone) {
        phoneSqlEntity = new SqlDataEntity();
        phoneSqlEntity.phone = phone;
        phoneSqlEntity.type = "1";
        showFragment("phone_login", "phone_verify", 0);
    }


    /**
     * Requests an SMS code for the stored phone. Result 5 repeats the request with type "smsreg",
     * and the callback then receives "smsreg" as its type, so the view learns which verify path to
     * use. Result 1 reports silently; other codes also toast the error.
     */
    public void sendMessage(final String type, final ILoginView.ResultCallback callback) {
        BnLog.d("LoginControlle", "sendMessage, the type of:" + type);
        model.sendMessage(phoneSqlEntity.phone, type, new LoginModel.SendMessageCallBack() {
            @Override
            public void finish(int result, String errmsg) {
                BnLog.d("LoginControlle", "sendMessage request finish, the result of:" + result + "   " + errmsg);
                if (result == 5) {//假如没有注册
                    sendMessage("smsreg", callback);
                } else if (result == 1) {
                    callback.onResult(type, result, errmsg);
                } else {
                    ToastUtils.showMix("获取验证码失败", errmsg);
                    callback.onResult(type, result, errmsg);
                }
            }
        });
    }

    /**
     * Checks the SMS code: "smslogin" logs in, "smsreg" registers and logs in, and any other type
     * fails at once.
     */
    public void verifyFromPhone(final String type, final String code) {
        BnLog.d("LoginControlle", "verifyFromPhone, the type of:" + type);
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在登陆");
        if ("smslogin".equals(type)) {
            model.loginFromPhone(phoneSqlEntity, code, new LoginModel.LoginCallBack() {
                @Override
                public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                    BnLog.d("LoginControlle", "verifyFromPhone request finish, the result of:" + result + "   " + errmsg);
                    if (result == 1) {
                        BnLoadingDialog.getInstance().dismiss();
                        // Logs the stored phone entity, while the view receives the server's
                        // entity.
                        BnLog.d("Memory-LoginData", "phoneSqlEntity: " + phoneSqlEntity.getJson());
                        iView.LoginResult(resultEntity, result, errmsg);
                    } else if (result == 2) {
                        BnLoadingDialog.getInstance().dismiss();
                        showErrorDialogFragment(errmsg, null);
                    } else if (result == 5) {//假如没有注册
                        // Retries the same code as a registration; the loading dialog stays up
                        // because this branch does not dismiss it, and the smsreg callback does.
                        verifyFromPhone("smsreg", code);
                    } else {
                        BnLoadingDialog.getInstance().dismiss();
                        ToastUtils.showMix("登录失败", errmsg);
                    }
                }
            });
        } else if ("smsreg".equals(type)) {
            // Registers the phone account with the code and logs in; the loading dialog is
            // dismissed before the result is examined.
            model.registerLoginFromPhone(phoneSqlEntity, code, new LoginModel.LoginCallBack() {
                @Override
                public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                    BnLog.d("LoginControlle", "verifyFromPhone request finish, the result of:" + result + "   " + errmsg);
                    BnLoadingDialog.getInstance().dismiss();
                    if (result == 1) {
                        BnLog.d("Memory-LoginData", "phoneSqlEntity: " + phoneSqlEntity.getJson());
                        iView.LoginResult(resultEntity, result, errmsg);

                        // Same advert registration report as quick registration, with type phone;
                        // errors are ignored.
                        try {
                            if (SdkManager.getInstance().isChannelBn()
                                    && ChannelManager.getInstance().isGdtSdk(BnSdkStateManager.getInstance().initContext)
                                    && ChannelManager.getInstance().getOldChannelID().equals("17")) {
                                AdvertEntity entity = new AdvertEntity();
                                entity.register = new AdvertEntity.Register();
                                entity.register.isRepeat = true;
                                entity.register.isSuccess = true;
                                entity.register.type = "phone";
                                AdvertSDK.getInstance().signUp(entity);
                                BnLog.d("AdvertEntity", "GdtLogSDK Bn SignUp Start , Type : " + "Phone");
                            }
                        } catch (Throwable throwable) {
                        }
                    } else if (result == 2) {
                        showErrorDialogFragment(errmsg, null);
                    } else {
                        ToastUtils.showMix("注册失败", errmsg);
                    }
                }
            });
        } else {
            BnLoadingDialog.getInstance().dismiss();
            ToastUtils.show("登录失败，系统验证失败");
        }

    }

    /**
     * Logs in with a typed username and password, stored in usernameSqlEntity with type "0" and
     * the salted MD5 hash. This method does not write the local database.
     */
    public void loginFromUsername(final String username, final String password) {
        BnLog.d("LoginControlle", "login form username,the username:" + username);
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在登陆");
        usernameSqlEntity = new SqlDataEntity();
        usernameSqlEntity.username = username;
        usernameSqlEntity.password = password;
        usernameSqlEntity.md5password = HashUtils.md5(password + HashUtils.md5(password));
        usernameSqlEntity.type = "0";

        model.loginFromUser(usernameSqlEntity, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                BnLog.d("LoginControlle", "login form username request finish,the result is:" + result + "      " + errmsg);
                BnLoadingDialog.getInstance().dismiss();
                if (result == 1) {
                    BnLog.d("Memory-LoginData", "usernameSqlEntity: " + usernameSqlEntity.getJson());
                    // Only an empty typed username is rejected here; unlike registration, the
                    // returned username is not compared.
                    if (StringUtils.isEmpty(username)) {
                        BnLog.d("LoginControlle", "two username is not equals from username login");
                        ToastUtils.showMix("登录失败", "账号登录失败，请稍后重试");
                        return;
                    }
                    iView.LoginResult(resultEntity, result, errmsg);
                } else if (result == 2) {
                    showErrorDialogFragment(errmsg, null);
                } else {
                    ToastUtils.showMix("登录失败", errmsg);
                }
            }
        });
    }

    /**
     * Registers a username account. On success with a matching username, the account is saved
     * locally and reported through the view's fastEnterResult rather than LoginResult.
     */
    public void registerFromUsername(final String username, final String password) {
        BnLog.d("LoginControlle", "request form username,the username:" + username);
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在注册");
        usernameSqlEntity = new SqlDataEntity();
        usernameSqlEntity.username = username;
        usernameSqlEntity.password = password;
        usernameSqlEntity.md5password = HashUtils.md5(password + HashUtils.md5(password));
        usernameSqlEntity.type = "0";

        model.registerLoginFromUser(usernameSqlEntity, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                BnLog.d("LoginControlle", "request form username request finish,the result is:" + result + "      " + errmsg);
                BnLoadingDialog.getInstance().dismiss();
                if (result == 1) {
                    BnLog.d("Memory-LoginData", "usernameSqlEntity: " + usernameSqlEntity.getJson());
                    if (StringUtils.isEmpty(username) || !username.equals(resultEntity.username)) {
                        BnLog.d("LoginControlle", "two username is not equals from username registlogin");
                        ToastUtils.showMix("登录失败", "账号登录失败，请稍后重试");
                        return;
                    }
                    // false: an existing phone row is only updated when the account type is "1".
                    saveLoginDataToNative(resultEntity, false);
                    iView.fastEnterResult(resultEntity, result, errmsg);

                    try {
                        if (SdkManager.getInstance().isChannelBn()
                                && ChannelManager.getInstance().isGdtSdk(BnSdkStateManager.getInstance().initContext)
                                && ChannelManager.getInstance().getOldChannelID().equals("17")) {
                            AdvertEntity entity = new AdvertEntity();
                            entity.register = new AdvertEntity.Register();
                            entity.register.isRepeat = true;
                            entity.register.isSuccess = true;
                            entity.register.type = "normal";
                            AdvertSDK.getInstance().signUp(entity);
                            BnLog.d("AdvertEntity", "GdtLogSDK Bn SignUp Start , Type : " + "Normal");
                        }
                    } catch (Throwable throwable) {
                    }
                } else if (result == 2) {
                    showErrorDialogFragment(errmsg, null);
                } else {
                    ToastUtils.showMix("注册失败", errmsg);
                }

            }
        });
    }

    /**
     * Requests a reset code for the given phone. On success the server message is toasted;
     * otherwise a failure text with the message, or a retry hint when there is none. The countdown
     * callback always receives the result code.
     */
    public void getVerifyFromForgot(String phone, final ILoginView.CountdownCallback countdownCallback) {
        BnLog.d("LoginControlle", "get verify from forgotpassword, the phone is" + phone);
        model.sendMessage(phone, "reset", new LoginModel.SendMessageCallBack() {
            @Override
            public void finish(int result, String errmsg) {
                BnLog.d("LoginControlle", "get verify from forgotpassword request finish,the result is:" + result + "      " + errmsg);
                if (result == 1) {
                    ToastUtils.show(errmsg);
                } else
                    ToastUtils.show("获取验证码失败" + (StringUtils.isEmpty(errmsg) ? "，请稍后重试" : "，" + errmsg));
                countdownCallback.onCountdown(result);
            }
        });
    }

    /**
     * Resets the password with the SMS code. On success with a returned username, the account is
     * saved locally, kept in forgotSqlEntity and logged in again through
     * loginAfterPasswordReplace.
     */
    public void replacePassword(String phone, String code, String password) {
        BnLog.d("LoginControlle", "replace password, the phone is" + phone);
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在设置新密码");
        SqlDataEntity data = new SqlDataEntity();
        data.phone = phone;
        data.password = password;
        data.md5password = HashUtils.md5(password + HashUtils.md5(password));
        data.type = "0";

        model.replacePassword(data, code, new LoginModel.ReplacePwCallBack() {
            @Override
            public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                BnLog.d("LoginControlle", "replace password request finish,the result is:" + result + "      " + errmsg);
                BnLoadingDialog.getInstance().dismiss();
                if (result == 1) {
                    // A reset that returns no username is treated as a failure, and nothing is
                    // saved.
                    if (StringUtils.isEmpty(resultEntity.username)) {
                        ToastUtils.show("修改密码失败，服务器异常");
                        return;
                    }
                    // true makes an existing row for the phone be updated whatever the account
                    // type, as long as no row has this username.
                    saveLoginDataToNative(resultEntity, true);
                    ToastUtils.show("修改密码成功");
                    forgotSqlEntity = resultEntity;
                    loginAfterPasswordReplace(forgotSqlEntity);
                } else
                    ToastUtils.showMix("修改密码失败", errmsg);
            }
        });
    }

    /**
     * Logs in with the reset account. Success goes to the view's fastEnterResult. Result 2 returns
     * to the username page after the dialog closes; any other failure returns at once with a
     * toast. Both use animation type 1.
     */
    private void loginAfterPasswordReplace(SqlDataEntity entity) {
        BnLog.d("LoginControlle", "login form replace password");
        BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在登陆");

        model.loginFromUser(entity, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity resultEntity, int result, String errmsg) {
                // Only logged; the callback uses resultEntity, not the field.
                if (forgotSqlEntity == null) {
                    BnLog.w("LoginControlle", "forgotSqlEntity has beeb reset in loginAfterPasswordReplace callback");
                }
                BnLog.d("LoginControlle", "verifyFromPhone request finish, the result of:" + result + "   " + errmsg);
                BnLoadingDialog.getInstance().dismiss();
                if (result == 1) {
                    BnLog.d("Memory-LoginData", "forgotSqlEntity: " + resultEntity.getJson());
                    iView.fastEnterResult(resultEntity, result, errmsg);
                } else if (result == 2) {
                    showErrorDialogFragment(errmsg, new InitDismissListener() {
                        @Override
                        public void dismiss() {
                            showFragment("forgot_password", "username_login", 1);
                        }
                    });
                } else {
                    showFragment("forgot_password", "username_login", 1);
                    ToastUtils.showMix("登录失败", errmsg);
                }
            }
        });
    }

    /**
     * Saves an account to the local database. A row with this username is updated; otherwise a row
     * with this phone is updated when the type is "1" or mustSavePhone is set; otherwise a new row
     * is inserted. Phone accounts with a phone are then passed to filterDataFromPhone. Database
     * errors are logged and not rethrown, so callers carry on.
     */
    public void saveLoginDataToNative(SqlDataEntity entity, boolean mustSavePhone) {
        try {
            if (UserInfoService.isHaveUser(entity.username)) {
                BnLog.d("SaveLogin", "will update from username");
                UserInfoService.updateFromUsername(entity);
            } else if (UserInfoService.isHavePhone(entity.phone) && ("1".equals(entity.type) || mustSavePhone)) {
                BnLog.d("SaveLogin", "will update from phone");
                UserInfoService.updateFromPhone(entity);
            } else {
                BnLog.d("SaveLogin", "will insert all data");
                UserInfoService.insertAll(entity);
            }
            if ("1".equals(entity.type) && !StringUtils.isEmpty(entity.phone)) {
                BnLog.d("SaveLogin", "will delete surplus phone " + entity.phone);
                UserInfoService.filterDataFromPhone(entity.phone);
            }
        } catch (Throwable throwable) {
            BnLog.catchLog("SaveLogin", "save new login info to database error", throwable);
        }
    }


    /**
     * The getters return the stored entities as they are, and any of them may be null.
     */
    public SqlDataEntity getFastSqlEntity() {
        return fastSqlEntity;
    }

    public SqlDataEntity getPhoneSqlEntity() {
        return phoneSqlEntity;
    }

    public SqlDataEntity getUserSqlEntity() {
        return userSqlEntity;
    }

    public SqlDataEntity getForgotSqlEntity() {
        return forgotSqlEntity;
    }

    /**
     * The init methods clear the stored entities. In-flight callbacks check for this and log it,
     * and secondLoginFromSave needs userSqlEntity set again before it runs.
     */
    public void initUserSqlEntity() {
        userSqlEntity = null;
    }

    public void initForgotSqlEntity() {
        forgotSqlEntity = null;
    }

    public void initPhoneSqlEntity() {
        phoneSqlEntity = null;
    }

    /**
     * Null after a quick registration, since that flow passes null as the current tag.
     */
    public String getOldTag() {
        return oldTag;
    }
}
