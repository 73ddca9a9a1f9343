package com.prilero.piyou;

public final class R {
    public static final class drawable {
        public static final int icon = 0x7f010000;
        public static final int icon4wx = 0x7f010001;
    }
    public static final class string {
        public static final int app_name = 0x7f020000;
        public static final int dynamic_key = 0x7f020001;
    }
}
