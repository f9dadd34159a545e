/*
 * Constants shared across the app: scale bounds, touch distances, page codes, multi-touch and
 * filter modes, a date pattern, app package names and string keys. AboutActivity puts
 * PAGE.OFFICIAL_WEB under the ACTION_PAGE key and the web address under URL when it opens
 * ManualAndMoreAppActivity.
 */
package com.zenvetia.colorpen;

public class Define {

    /**
     * Scale bounds run from 1.0 to 40; the lower bound is a float and the upper one an int.
     */
    public static final float MIN_SCALE                          = 1.0f;
    public static final int   MAX_SCALE                          = 40;

    public static final String THRESHOLD_VALUE                   = "THRESHOLD_VALUE";

    public static final class IMAGE_COLOR {

        public static final int Color              = 0;
    }

    public static final float SENSOR_DISTANCE                    = 10;
    public static final float MIN_DISTANCE                       = 10;

    /**
     * Codes 0 to 3, each distinct, naming the page that a receiving activity should show.
     */
    public static final class PAGE {

        public static final int MANUAL          = 0;
        public static final int MORE_APP        = 1;
        public static final int OFFICIAL_WEB    = 2;
        public static final int CUSTOMER_SURVEY = 3;
    }

    public static final class MULTI_TOUCH {

        public static final int NONE = 0;
        public static final int DRAG = 1;
        public static final int ZOOM = 2;
    }

    /**
     * A pattern in java.text.SimpleDateFormat syntax: year, month and day split by slashes, then
     * an underscore, then 24-hour time with seconds.
     */
    public static final String DATE_PATTERN = "yyyy/MM/dd_HH:mm:ss";

    public static final String ACTION_PAGE  = "ACTION_PAGE";
    public static final String URL          = "URL";

    /**
     * Application package names, plus the generic strings mms and mail, which are not package
     * names.
     */
    public static final String GMAIL        = "com.google.android.gm";
    public static final String FACEBOOK     = "com.facebook.katana";
    public static final String GOOGLE_PLUS  = "com.google.android.apps.plus";
    public static final String GOOGLE_DRIVE = "com.google.android.apps.photos";
    public static final String DROPBOX      = "com.dropbox.android";
    public static final String LINE         = "jp.naver.line.android";
    public static final String INSTAGRAM    = "com.instagram.android";
    public static final String WHAT_APP     = "com.whatsapp";
    public static final String WEIBO        = "com.sina.weibo";
    public static final String MESSENGE     = "mms";
    public static final String FACEBOOK_MESSENGE = "com.facebook.orca";
    public static final String WECHAT       = "com.tencent.mm";
    public static final String MAIL         = "mail";

    /**
     * Key strings whose value equals their own constant name.
     */
    public static final String BLUETOOTH_STATUS        = "BLUETOOTH_STATUS";

    public static final String IMAGE_PATH               = "IMAGE_PATH";

    public static final String ORIGINAL_OR_LINE         = "ORIGINAL_OR_LINE";
    public static final String IS_PNG_FILE              = "IS_PNG_FILE";

    public static final String RE_EDGEDETECTION         = "RE_EDGEDETECTION";
    public static final String HAS_DRAWING              = "HAS_DRAWING";

    public static final class FILTER {

        public static final int SIMPLE = 0;
        public static final int DENSE  = 1;
    }
}
