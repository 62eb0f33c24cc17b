/*
 * Gathers the app's shared string keys, request codes, event names, SKU values and flash modes as
 * public static fields in one class, so that a value written in one place and read in another uses
 * the same key or code. None of these fields is final, so they are not compile-time constants:
 * each use reads the field's current value, and any code can reassign it.
 */
package com.talnolin.model;

public class Constants {

    /**
     * These string keys are matched by their value, so a writer and a reader must use the same
     * field, and a reassignment here changes the key for every later reader.
     */
    public static String SHAREDPREFS_AGREEMENT_AGREE = "sharedprefs_agreement_agree";
    public static String SHAREDPREFS_DOWNLOAD_ID = "sharedprefs_download_id";

    /**
     * Lookups by these keys compare the string value, not the field name; the value may differ
     * from the name, as INTENT_EQUIPMENT_LIST holding "intent_equipment_preview" shows, so copy
     * the field, never retype the text.
     */
    public static String INTENT_MINE = "intent_mine";
    public static String INTENT_NEWS_BEAN = "intent_news_bean";
    public static String INTENT_NEWS_LIKE = "intent_news_like";
    public static String INTENT_CLAP_STICK = "intent_clap_stick";
    public static String INTENT_PUDDING_DEVICE = "intent_pudding_device";
    public static String INTENT_STORM_PHONE_LIGHT_COLOR = "intent_storm_phone_light_color";
    public static String INTENT_CHROMA_KEY_COLOR = "intent_chrome_key_color";
    public static String INTENT_EQUIPMENT_LIST = "intent_equipment_preview";
    public static String INTENT_EVF_PREVIEW = "intent_evf_preview";
    public static String INTENT_EDIT_EQUIPMENT_BEAN = "intent_edit_equipment_bean";
    public static String INTENT_EQUIPMENT_MODE = "intent_equipment_mode";


    public static String SHAREDPREFS_USER_INFO = "sharedprefs_user_info";
    public static String SHAREDPREFS_USER_TOKEN = "sharedprefs_user_token";
    public static String SHAREDPREFS_SELF_LUT_LIST = "sharedprefs_self_pref_list";

    /**
     * Codes 1001 to 1010 are all distinct, so a result or permission callback can tell which
     * request it answers from the code alone; a new code must not reuse one of these.
     */
    public static int REQUEST_CODE_ADD_EQUIPMENT = 1001;
    public static int REQUEST_CODE_IMAGE_GALLERY = 1002;
    public static int REQUEST_CODE_IMAGE_CAPTURE = 1003;
    public static int REQUEST_CODE_IMAGE_CROP = 1004;
    public static int REQUEST_CODE_NEWS_LIKE = 1005;
    public static int REQUEST_CODE_PERMISSION_STORAGE = 1006;
    public static int REQUEST_CODE_PUDDING_CONNECT = 1007;
    public static int REQUEST_CODE_PUDDING_SCAN = 1008;
    public static int REQUEST_CODE_LUT_IMAGE_SELECT = 1009;
    public static int REQUEST_CODE_LUT_FILE_SELECT = 1010;

    /**
     * The EVENT_TOOL_ names and the EVENT_ACTION_ names below are plain strings; within each group
     * every value is different.
     */
    public static String EVENT_TOOL_ANAMORPHIC = "event_tool_anamorphic";
    public static String EVENT_TOOL_CLAP_STICK = "event_tool_clap_stick";
    public static String EVENT_TOOL_PHONE_STORM_LIGHT = "event_tool_phone_storm_light";
    public static String EVENT_TOOL_EQUIPMENT = "event_tool_equipment";
    public static String EVENT_TOOL_CHROMA_KEY = "event_tool_chroma_key";
    public static String EVENT_TOOL_EVF = "event_tool_evf";

    public static String EVENT_ACTION_PREVIEW_EQUIPMENT = "event_action_preview_equipment";
    public static String EVENT_ACTION_EXPORT_EQUIPMENT = "event_action_export_equipment";
    public static String EVENT_ACTION_PREVIEW_EVF = "event_action_preview_evf";
    public static String EVENT_ACTION_EXPORT_EVF = "event_action_export_evf";

    /**
     * SKU_PAY_TYPE_FREE and SKU_STATUS_FREE share the value "free", so a bare "free" string cannot
     * show which of the two groups it came from.
     */
    public static String SKU_PAY_TYPE_FREE = "free";
    public static String SKU_PAY_TYPE_PAY = "pay";
    public static String SKU_PAY_TYPE_TRAIL = "trail";

    public static String SKU_STATUS_PAID = "paid";
    public static String SKU_STATUS_FREE = "free";
    public static String SKU_STATUS_TRAILING = "trailing";
    public static String SKU_STATUS_UNTRAIL = "untrail";
    public static String SKU_STATUS_UNPAID = "unpaid";

    // 参数
    public static int MSG_CODE_COUNT_DOWN = 2001;
    /**
     * Flash modes run 0 to 4 but not in the order listed (OFF is 0, ON is 1, TORCH 2, AUTO 3,
     * RED_EYE 4), so compare against the fields, never by numeric order.
     */
    public static int CAMERA_FLASH_ON = 1;
    public static int CAMERA_FLASH_OFF = 0;
    public static int CAMERA_FLASH_TORCH = 2;
    public static int CAMERA_FLASH_AUTO = 3;
    public static int CAMERA_FLASH_RED_EYE = 4;
}
