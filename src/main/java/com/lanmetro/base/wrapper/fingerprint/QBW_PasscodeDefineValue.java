package com.lanmetro.base.wrapper.fingerprint;

/**
 * Preference keys, intent keys and page types shared by the passcode pages.
 */
public class QBW_PasscodeDefineValue {
    //Preference name
    public static final String PREFERENCE_PASSCODE_NAME = "QBW_PASSCODE_INFO";
    public static final String PREFERENCE_PASSCODE_SETTING_ENABLE = "QBW_PASSCODE_SETTING_ENABLE";
    public static final String PREFERENCE_PASSCODE_FINGERPRINT_ENABLE = "QBW_PASSCODE_FINGERPRINT_ENABLE";
    public static final String PREFERENCE_PASSCODE_DATA = "QBW_PASSCODE_DATA";

    //Passcode setting
    public static final int PASSCODE_DISABLE = 0;
    public static final int PASSCODE_ENABLE = 1;

    //Intent Data key
    public static final String INTENT_PAGE_TYPE = "input_mode";
    public static final String INTENT_STYLE_VERSION = "style_version";

    //Page type
    public static final int PAGE_TYPE_NEW = 0;//new
    public static final int PAGE_TYPE_CHANGE = 1;//change and new
    /**
     * Only PAGE_TYPE_INPUT shows the fingerprint dialog on resume. PAGE_TYPE_INPUT_FROMSETTING
     * opens the setting page after a successful unlock.
     */
    public static final int PAGE_TYPE_INPUT = 2;//input check
    public static final int PAGE_TYPE_INPUT_FROMSETTING = 3;//input check and go to setting

    public enum PassCodeLockStyle { STYLE_1, STYLE_2 }
}
