package com.lanritix.blepen;

public final class R {
    public final static class string {
        public final static int validate_exception = 2131821618;
        public static final int app_name = 2131820594;
    }
}
