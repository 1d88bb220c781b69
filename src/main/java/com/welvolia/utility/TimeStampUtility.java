package com.welvolia.utility;

public class TimeStampUtility {

    public long getUnixTimeStamp(long timeStamp) {

        // 13 digits means the value is in milliseconds
        if(String.valueOf(timeStamp).length() == 13) {
            // Integer division drops the remainder: 1234567890999 becomes 1234567890.
            timeStamp = timeStamp / 1000;
        }

        return timeStamp;
    }
}
