package com.solnerel;

public final class R {
    public final static class string {
        public static final int pref_speakerphone_default = 2131821127;
        public static final int pref_speakerphone_dlg = 2131821128;
        public static final int pref_speakerphone_key = 2131821129;
        public static final int pref_speakerphone_title = 2131821130;
        public static final int app_name = 2131820594;
    }
}
