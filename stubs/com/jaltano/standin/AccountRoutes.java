// Part of the platform stand-in (see PlatformStandIn): the account endpoints (login, registration, codes, passwords, phone binding, account info).
package com.jaltano.standin;

import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.RC4;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountRoutes {

    /** The app's key (YH_PAY_SIGN in the manifest): it signs requests and encrypts user ids. */
    public volatile String appKey = "standin-pay-sign";

    public static class Account {
        public String userName;
        /** As the SDK sends it: md5(pw + md5(pw)). */
        public String password;
        public String phone = "";
        public String userId;
        public String realName = "";
        public String realId = "";
        public boolean visitor;
        /** When set, every login of the account is refused with ret "2" and this message. */
        public String bannedMsg;
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The last code issued per phone number (what the SMS would carry). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> authorizeCodes = new ConcurrentHashMap<>();
    /** access_token -> user name, as issued to the game server by tokenFor. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The app's customer-service contacts that account info carries; set by a test or the launcher. */
    public final List<Map<String, String>> serviceInfo = new CopyOnWriteArrayList<>();
    private final AtomicInteger serial = new AtomicInteger(10000);
    private final PlatformStandIn standIn;

    AccountRoutes(PlatformStandIn standIn) {
        this.standIn = standIn;
        standIn.route("/account/quickReg", this::signed);
        standIn.route("/account/userReg", this::signed);
        standIn.route("/account/authorize", this::signed);
        standIn.route("/account/sendCode", this::signed);
        standIn.route("/account/telChgPwd", this::signed);
        standIn.route("/account/info", this::signed);
        standIn.route("/account/opBind", this::signed);
        standIn.route("/account/userChgPwd", this::signed);
    }

    /** The game server's part: trades the authorize code the game got for the account's access token. */
    public String tokenFor(String authorizeCode) {
        String userName = authorizeCodes.get(authorizeCode);
        if (userName == null) {
            return null;
        }
        String token = "tk" + serial.incrementAndGet();
        tokens.put(token, userName);
        return token;
    }

    /** Registers an account with a plain password, as an earlier registration would have. */
    public Account register(String userName, String plainPassword, String phone) {
        Account account = create(userName, HashUtils.md5(plainPassword + HashUtils.md5(plainPassword)));
        account.phone = phone == null ? "" : phone;
        return account;
    }

    public Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (!phone.isEmpty() && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private Object signed(PlatformStandIn.Request request) {
        if (request.param("app_id").isEmpty() || !standIn.signed(request)) {
            return PlatformStandIn.fail("0", "签名错误");
        }
        switch (request.path) {
            case "/account/quickReg":
                Map<String, Object> names = new LinkedHashMap<>();
                names.put("username", "bn" + serial.incrementAndGet());
                names.put("password", Integer.toHexString(request.param("time").hashCode() ^ serial.incrementAndGet()));
                return PlatformStandIn.ok(names);
            case "/account/userReg":
                return userReg(request);
            case "/account/authorize":
                return authorize(request);
            case "/account/sendCode":
                return sendCode(request);
            case "/account/telChgPwd":
                return telChgPwd(request);
            case "/account/info":
                return info(request);
            case "/account/userChgPwd":
                return userChgPwd(request);
            default:
                return opBind(request);
        }
    }

    private String userReg(PlatformStandIn.Request request) {
        String regType = request.param("reg_type");
        if ("2".equals(regType)) {
            String phone = request.param("tel_num");
            if (!checkCode(phone, request.param("smscode"))) {
                return PlatformStandIn.fail("0", "验证码错误");
            }
            if (byPhone(phone) != null) {
                return PlatformStandIn.fail("0", "该手机号已注册");
            }
            String plain = "p" + serial.incrementAndGet();
            Account account = register("m" + phone, plain, phone);
            return loggedIn(account, plain);
        }
        String userName = request.param("user_name");
        if (userName.isEmpty() || request.param("password").isEmpty()) {
            return PlatformStandIn.fail("0", "账号或密码为空");
        }
        if (accounts.containsKey(userName)) {
            return PlatformStandIn.fail("0", "该账号已存在");
        }
        Account account = create(userName, request.param("password"));
        account.visitor = "6".equals(regType);
        return loggedIn(account, null);
    }

    private String authorize(PlatformStandIn.Request request) {
        String type = request.param("login_type");
        Account account;
        if ("1".equals(type)) {
            account = accounts.get(request.param("user_name"));
            if (account == null || !account.password.equals(request.param("password"))) {
                return PlatformStandIn.fail("0", "账号或密码错误");
            }
        } else if ("2".equals(type)) {
            String userName = tokens.get(request.param("access_token"));
            account = userName == null ? null : accounts.get(userName);
            if (account == null) {
                return PlatformStandIn.fail("0", "登录已失效，请重新登录");
            }
        } else if ("3".equals(type)) {
            String phone = request.param("tel_num");
            account = byPhone(phone);
            if (account == null) {
                return PlatformStandIn.fail("5", "该手机号未注册");
            }
            if (!checkCode(phone, request.param("smscode"))) {
                return PlatformStandIn.fail("0", "验证码错误");
            }
        } else {
            // A channel's account: login_type is the channel's id, userId/channel_sid its login.
            String channelUser = request.param("userId");
            if (channelUser.isEmpty() || request.param("channel_sid").isEmpty()) {
                return PlatformStandIn.fail("0", "渠道登录信息为空");
            }
            String userName = "c" + type + "_" + channelUser;
            account = accounts.get(userName);
            String plain = "c" + Integer.toHexString(userName.hashCode());
            if (account == null) {
                account = register(userName, plain, "");
            }
            return loggedIn(account, RC4.encode_RC4(plain, appKey), channelUser);
        }
        if (account.bannedMsg != null) {
            return PlatformStandIn.fail("2", account.bannedMsg);
        }
        return loggedIn(account, null);
    }

    private String sendCode(PlatformStandIn.Request request) {
        String phone = request.param("tel_num");
        String type = request.param("type");
        if (!phone.matches("1\\d{10}")) {
            return PlatformStandIn.fail("0", "手机号格式错误");
        }
        boolean known = byPhone(phone) != null;
        if (!known && ("smslogin".equals(type) || "reset".equals(type))) {
            return PlatformStandIn.fail("5", "该手机号未注册");
        }
        if (known && ("smsreg".equals(type) || "bind".equals(type))) {
            return PlatformStandIn.fail("0", "该手机号已被使用");
        }
        codes.put(phone, String.valueOf(100000 + (serial.incrementAndGet() * 7919) % 900000));
        return PlatformStandIn.ok(new ArrayList<String>());
    }

    private String telChgPwd(PlatformStandIn.Request request) {
        String phone = request.param("tel_num");
        Account account = byPhone(phone);
        if (account == null || !checkCode(phone, request.param("code"))) {
            return PlatformStandIn.fail("0", "验证码错误");
        }
        account.password = request.param("password");
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("user_name", account.userName);
        return PlatformStandIn.ok(content);
    }

    private String info(PlatformStandIn.Request request) {
        Account account = byToken(request);
        if (account == null) {
            return PlatformStandIn.fail("0", "登录已失效");
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("tel_num", account.phone);
        content.put("real_name", account.realName);
        content.put("real_id", account.realId);
        content.put("service_info", serviceInfo);
        standIn.realName.fillAccountInfo(account, content);
        return PlatformStandIn.ok(content);
    }

    private String userChgPwd(PlatformStandIn.Request request) {
        Account account = byToken(request);
        if (account == null) {
            return PlatformStandIn.fail("0", "登录已失效");
        }
        if (!account.password.equals(request.param("cur_password"))) {
            return PlatformStandIn.fail("0", "原密码错误");
        }
        account.password = request.param("new_password");
        return PlatformStandIn.ok("");
    }

    private String opBind(PlatformStandIn.Request request) {
        Account account = byToken(request);
        String phone = request.param("tel_num");
        if (account == null) {
            return PlatformStandIn.fail("0", "登录已失效");
        }
        if (!checkCode(phone, request.param("code"))) {
            return PlatformStandIn.fail("0", "验证码错误");
        }
        if ("1".equals(request.param("op_type"))) {
            account.phone = phone;
        } else if (phone.equals(account.phone)) {
            account.phone = "";
        } else {
            return PlatformStandIn.fail("0", "手机号与账号不符");
        }
        return PlatformStandIn.ok("");
    }

    private Account byToken(PlatformStandIn.Request request) {
        String userName = tokens.get(request.param("access_token"));
        return userName != null && userName.equals(request.param("user_name")) ? accounts.get(userName) : null;
    }

    private boolean checkCode(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone)) && codes.remove(phone) != null;
    }

    private Account create(String userName, String password) {
        Account account = new Account();
        account.userName = userName;
        account.password = password;
        account.userId = String.valueOf(serial.incrementAndGet());
        accounts.put(userName, account);
        return account;
    }

    private String loggedIn(Account account, String password) {
        return loggedIn(account, password, null);
    }

    private String loggedIn(Account account, String password, String openid) {
        String code = "ac" + serial.incrementAndGet();
        authorizeCodes.put(code, account.userName);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("authorize_code", code);
        content.put("user_id", RC4.encode_RC4(account.userId, appKey));
        content.put("user_name", account.userName);
        if (password != null) {
            content.put("password", password);
        }
        if (openid != null) {
            content.put("openid", openid);
        }
        return PlatformStandIn.ok(content);
    }
}
