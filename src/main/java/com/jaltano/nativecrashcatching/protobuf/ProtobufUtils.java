/*
 * Turns crash data into SDK3PushlogErr protobuf messages for upload. getBase64Url serializes one
 * message built wholly from a CrashInitData into Base64 text. getBase64UrlList builds one message
 * per crash log string: the device and app fields come from the shared CrashInitData, and the
 * message, type and timestamp come from each log. The class holds no state beyond the shared
 * instance.
 */
package com.jaltano.nativecrashcatching.protobuf;

import android.util.Base64;

import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.params.BnParamKey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtobufUtils {
    private static final ProtobufUtils instance = new ProtobufUtils();

    public static ProtobufUtils getInstance() {
        return instance;
    }

    public String getBase64Url(CrashInitData data) {
        //客户端用序列化类构造请求数据
        JaltanoProtoFile.SDK3PushlogErr sdk3_pushLogIbn = JaltanoProtoFile.SDK3PushlogErr.newBuilder()
                .setAppid(data.getAppId())
                .setBis(data.getBis())
                .setEvent(data.getEvent())
                .setSdkv(data.getSdkv())
                .setGv(data.getGv())
                .setMsg(data.getMsg())
                .setUid(data.getUid())
                .setPname(data.getPname())
                .setCls(data.getCls())
                .setOsv(data.getOsv())
                .setCh(data.getCh())
                .setDn(data.getDn())
                .setTs(data.getTs())
                .build();
        byte[] sdk3_pushLog = sdk3_pushLogIbn.toByteArray();
        // NO_WRAP keeps the Base64 text on one line, with no newline characters inside it.
        return new String(Base64.encode(sdk3_pushLog, Base64.NO_WRAP));
    }

    /**
     * Both lists must be non-null. Entries come out Java crashes first, then native ones, each in
     * list order.
     */
    public ArrayList<JaltanoProtoFile.SDK3PushlogErr> getBase64UrlList(CrashInitData data,ArrayList<String>javaCrashList ,
                                                                         ArrayList<String>nativeCrashList) {
        ArrayList<Map<String, String>> crashList = new ArrayList<>();
        ArrayList<JaltanoProtoFile.SDK3PushlogErr> lst= new ArrayList<>();
        //先添加Java层的错误信息
        if(!javaCrashList.isEmpty()){
            for (int i = 0; i <javaCrashList.size(); i++) {
                // Each map holds one entry, crash type to log text, so the loop below yields
                // exactly one message per log.
                Map<String, String> map=new HashMap<>();
                map.put(BnParamKey.CrashType.JAVA_CRASH,javaCrashList.get(i));
                crashList.add(map);
            }
        }
        //再添加Native层的错误信息
        if(!nativeCrashList.isEmpty()){
            for (int i = 0; i <nativeCrashList.size(); i++) {
                Map<String, String> map=new HashMap<>();
                map.put(BnParamKey.CrashType.NATIVE_CRASH,nativeCrashList.get(i));
                crashList.add(map);
            }
        }
        try {
            // Matches the first "Time:" text up to the next newline; a log with no such line gets
            // an empty ts.
            Pattern pattern = Pattern.compile("Time:.*?\n");
            DateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < crashList.size(); i++) {
                Map<String, String> map = crashList.get(i);
                for (String key : map.keySet()) {
                    String ts = "";

                    Matcher matcher = pattern.matcher(map.get(key));

                    if (matcher.find()) {
                        // Parsing starts right after "Time:", uses the device's default time zone
                        // and ignores the trailing newline. A parse error jumps to the outer
                        // catch, so the result keeps only the messages built before that log.
                        long tsMillis = d.parse(matcher.group().replace("Time:", "")).getTime(); // 13 位
                        // Converts milliseconds to whole seconds, e.g. 1234567 ms gives "1234".
                        ts = "" + tsMillis / 1000; // 10 位
                    }

                    //客户端用序列化类构造请求数据
                    JaltanoProtoFile.SDK3PushlogErr sdk3_pushLogIbn = JaltanoProtoFile.SDK3PushlogErr.newBuilder()
                            .setTs(ts)
                            .setDn(data.getDn())
                            .setCh(data.getCh())
                            .setCls(key)
                            .setOsv(data.getOsv())
                            .setPname(data.getPname())
                            .setUid(data.getUid())
                            .setMsg(map.get(key))
                            .setEvent("crasherr")
                            .setGv(data.getGv())
                            .setBis(data.getBis())
                            .setAppid(data.getAppId())
                            .setSdkv(data.getSdkv())
                            .build();
                    lst.add(sdk3_pushLogIbn);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return lst;
    }

}
