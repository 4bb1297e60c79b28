/*
 * Holds the returned date string and today's online minutes, plus a ServerTime for the date broken
 * into parts. getsTime creates an all-zero ServerTime on its first call and returns that same
 * object afterwards. Parts stored through its setters therefore stay visible to every later caller
 * of this entity.
 */
package com.jaltano.bn.verifyname.entitydata;

/**
 * 上报在线时长的返回数据
 */
public final class OnlineTimeEntity {

    /**
     * 服务器时间 yyyy-MM-dd HH:mm:ss
     */
    public String date;

    /**
     * 今日累计在线时长（分钟）
     */
    public int online_time;

    /**
     * transient, so Java serialization and any serializer that honours the modifier skip it; it
     * exists only after getsTime has been called.
     */
    private transient ServerTime sTime;

    public ServerTime getsTime() {
        if (sTime == null) {
            sTime = new ServerTime();
        }
        return sTime;
    }

    /**
     * 解析后的服务器时间，未解析时各项为0
     */
    public static final class ServerTime {
        private int year;
        private int month;
        private int day;
        private int hour;
        private int minute;
        private int second;

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMinute() {
            return minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public int getSecond() {
            return second;
        }

        public void setSecond(int second) {
            this.second = second;
        }
    }
}
