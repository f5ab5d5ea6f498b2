package app.model;

import app.sms.util.UiResources;

/**
 * What the SMS consent dialog shows. Title ids left at 0 and sizes of 0 or below fall back to the
 * defaults, which are the SMS SDK's own resources.
 */
public class AuthorizeOptions {

    public static final int DEFAULT_TITLE_TEXT_ID = UiResources.getResId("smssdk_authorize_dialog_title", "string");
    public static final int DEFAULT_TITLE_TEXT_COLOR_ID = UiResources.getResId("smssdk_authorize_dialog_title_color", "color");
    public static final int DEFAULT_TITLE_TEXT_SIZE_DP = 18;

    private int titleTextId;
    private int titleTextColorId;
    private int titleTextSizeDp;
    private String msgText;

    public int getTitleTextId() {
        return titleTextId;
    }

    public int getTitleTextColorId() {
        return titleTextColorId;
    }

    public int getTitleTextSizeDp() {
        return titleTextSizeDp;
    }

    public String getMsgText() {
        return msgText;
    }

    public static class Builder {
        private final AuthorizeOptions options = new AuthorizeOptions();

        public Builder setMsgText(String msgText) {
            options.msgText = msgText;
            return this;
        }

        public AuthorizeOptions build() {
            return options;
        }
    }
}
