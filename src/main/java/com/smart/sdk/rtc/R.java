package com.smart.sdk.rtc;

public final class R {
    private R() {
    }

    /**
     * String资源
     */
    public static final class string {
        public static int app_name = 0x7f0e0090;

        private string() {
        }
    }
}
