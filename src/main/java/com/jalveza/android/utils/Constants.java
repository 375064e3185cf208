/*
 * Defines the fixed codes, strings and enums the app uses to describe watch settings, BLE
 * commands, vFTP transfers, app installs, watch-face elements, buttons and animations. Most enums
 * pair each constant with an int code, read back through getVal or getValue. A static lookup turns
 * a received int or string back into a constant. The lookups differ on unknown input: some return
 * null and others return a fallback constant, so callers must know which kind they use. The
 * battery interval is 15 * 60 * 1000 = 900000 ms, computed as an int well within range and then
 * widened to long.
 */
package com.jalveza.android.utils;

public class Constants {

    public static final String DEVICE_TYPE = "android";
    public static final String NEWS_NAME = "MOBILE_APP_MARKETING_NEWSLETTER_LIST";
    public static final String APP_NAME = "MOBILE_APP_NEWSLETTER_LIST";
    /**
     * Not final, so code can reassign it at run time. The step size below is computed from it only
     * once, when the class initialises, and a later change here does not update the step.
     */
    public static int BACKLIGHT_INTENSITY_MAX = 2;
    /**
     * Integer division: with a max of 2 the step is 100 / 3 = 33, and the remainder of 1 is
     * dropped.
     */
    public static int BACKLIGHT_INTENSITY_STEP_SIZE = 100 / (BACKLIGHT_INTENSITY_MAX + 1);

    // Backlight intensity values
    public static final int DEFAULT_BACKLIGHT_INTENSITY = 1;
    /**
     * Zero marks an intensity that has not been set. The default level 1 lies between it and the
     * max of 2.
     */
    public static final int BACKLIGH_INTENSITY_UNSET = 0;

    // Backlight timeout values (duration in seconds)
    public static final int DEFAULT_BACKLIGHT_TIMEOUT = 2;
    /**
     * Durations are whole seconds, listed from longest to shortest. The index constants below run
     * the other way, from the 2 second option at 0 up to 30 seconds at 4.
     */
    public static final int BACKLIGHT_TIMEOUT_DURATION_30 = 30;
    public static final int BACKLIGHT_TIMEOUT_DURATION_20 = 20;
    public static final int BACKLIGHT_TIMEOUT_DURATION_10 = 10;
    public static final int BACKLIGHT_TIMEOUT_DURATION_5 = 5;
    public static final int BACKLIGHT_TIMEOUT_DURATION_2 = 2;
    /**
     * -1 marks an unset timeout and cannot clash with any of the positive durations above.
     */
    public static final int BACKLIGH_TIMEOUT_UNSET = -1;

    // Backlight timeout option indexes
    public static final int BACKLIGH_TIMEOUT_2_SEC = 0;
    /**
     * Each index is the position of its duration in ascending order: 5 seconds is the second
     * shortest, so its index is 1.
     */
    public static final int BACKLIGH_TIMEOUT_5_SEC = 1;
    public static final int BACKLIGH_TIMEOUT_10_SEC = 2;
    public static final int BACKLIGH_TIMEOUT_20_SEC = 3;
    public static final int BACKLIGH_TIMEOUT_30_SEC = 4;

    /***** RECEIVE AND DATA TYPES for BLE communication *****/

    public static final short COMMAND_NOP = 0;
    /**
     * Command codes are shorts counting up from 0. DUMMY2 takes 16, and 22 and 28 are not assigned
     * in this list, so a new command must use a value not already taken here.
     */
    public static final short COMMAND_BEGIN_UPDATE = 1;

    public static final short COMMAND_GET_SYSTEM_INFO = 2;
    public static final short COMMAND_REBOOT = 3;
    public static final short COMMAND_BOOT = 4;
    public static final short COMMAND_UNPAIR = 5;
    public static final short COMMAND_FACTORY_RESET = 6;
    public static final short COMMAND_UPDATE_KERNEL = 7;
    public static final short COMMAND_UPDATE_BOOTLOADER = 8;
    public static final short COMMAND_UPDATE_BIOS = 9;
    public static final short COMMAND_CHANGE_TIMING_FAST = 10;
    public static final short COMMAND_CHANGE_TIMING_SLOW = 11;

    public static final short COMMAND_GET_ACTIVITY = 12;
    public static final short COMMAND_GET_BATTERY = 13;
    public static final short COMMAND_GET_BLE_STATUS = 14;
    public static final short COMMAND_GET_UUID = 15;

    public static final short DUMMY2 = 16;

    public static final short COMMAND_GET_UPDATE_STATUS = 17;
    public static final short COMMAND_CHANGE_APP = 18;
    public static final short COMMAND_CRASH_ANNOUNCE = 19;
    public static final short COMMAND_CRASH_LOGS_SEND = 20;
    public static final short COMMAND_CRASH_LOGS_ERASE = 21;

    public static final short COMMAND_GET_SERIAL_NUMBER = 23;
    public static final short COMMAND_FIND_MY_PHONE = 24;
    public static final short COMMAND_SHARE_ACTIVITY = 25;
    public static final short COMMAND_ACTIVITY_ANNOUNCE = 26;

    public static final short COMMAND_SYNC_APP_ORDER = 27;

    public static final short COMMAND_DELETE_CLOUD_STREAMS = 29;

    /***** END *****/

    public static final long BATTERY_INTENT_FIRE_INTERVAL_MILLIS = 15 * 60 * 1000;

    /**
     * Settings types carry sparse codes: 0 to 11, 14, 16 and 18 to 24. getSettingsTypeFromValue
     * lists each code by hand, so a new constant needs a matching case there as well.
     */
    public enum SettingsType {

        SETTING_TYPE_NAME(0),
        SETTING_TYPE_AGE(1),
        SETTING_TYPE_GENDER(2),
        SETTING_TYPE_WEIGHT(3),
        SETTING_TYPE_HEIGHT(4),
        SETTING_TYPE_AF(5),
        SETTING_TYPE_UNIT_SYSTEM(6),
        SETTING_TYPE_HOUR_MODE(7),
        SETTING_TYPE_MORNING_GREET_ENABLE(8),
        SETTING_TYPE_AUTO_DISCREET_ENABLE(9),
        SETTING_TYPE_AUTO_SLEEP_ENABLE(10),
        SETTING_TYPE_DROP_MODE(11),

        SETTING_DND(14),
        SETTING_GLANCE(16),

        SETTING_TYPE_BACKLIGHT_LEVEL(18),
        SETTING_TYPE_BACKLIGHT_TIMEOUT(19),
        SETTING_TYPE_SHOW_SECOND_HAND(20),

        SETTING_LOCALIZATION(21),

        SETTING_TYPE_WARNING_OPTIONS(22),
        SETTING_TYPE_ACTIVITY_ALERTS(23),
        SETTING_TYPE_NOTIFICATIONS_MODE(24),;

        private final int val;

        SettingsType(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }

    }

    /**
     * Gets the type of settings from a an int.
     *
     * @param  option Settings option value
     * @return        Settings type.
     */
    public static SettingsType getSettingsTypeFromValue (int option) {
        // Starts as null and stays null for any code without a case, such as 12, 13, 15, 17, a
        // negative value or anything above 24, so callers must handle null. Example: 14 gives
        // SETTING_DND, but 13 gives null.
        SettingsType ret = null;

        switch (option) {
            case 0:     ret = SettingsType.SETTING_TYPE_NAME; break;
            case 1:     ret = SettingsType.SETTING_TYPE_AGE;  break;
            case 2:     ret = SettingsType.SETTING_TYPE_GENDER;   break;
            case 3:     ret = SettingsType.SETTING_TYPE_WEIGHT;   break;
            case 4:     ret = SettingsType.SETTING_TYPE_HEIGHT;   break;
            case 5:     ret = SettingsType.SETTING_TYPE_AF;   break;
            case 6:     ret = SettingsType.SETTING_TYPE_UNIT_SYSTEM;  break;
            case 7:     ret = SettingsType.SETTING_TYPE_HOUR_MODE; break;
            case 8:     ret = SettingsType.SETTING_TYPE_MORNING_GREET_ENABLE;  break;
            case 9:     ret = SettingsType.SETTING_TYPE_AUTO_DISCREET_ENABLE; break;
            case 10:    ret = SettingsType.SETTING_TYPE_AUTO_SLEEP_ENABLE;    break;
            case 11:    ret = SettingsType.SETTING_TYPE_DROP_MODE; break;
            case 14:    ret = SettingsType.SETTING_DND; break;
            case 16:    ret = SettingsType.SETTING_GLANCE; break;
            case 18:    ret = SettingsType.SETTING_TYPE_BACKLIGHT_LEVEL; break;
            case 19:    ret = SettingsType.SETTING_TYPE_BACKLIGHT_TIMEOUT; break;
            case 20:    ret = SettingsType.SETTING_TYPE_SHOW_SECOND_HAND; break;

            case 21:    ret = SettingsType.SETTING_LOCALIZATION; break;
            case 22:    ret = SettingsType.SETTING_TYPE_WARNING_OPTIONS; break;
            case 23:    ret = SettingsType.SETTING_TYPE_ACTIVITY_ALERTS; break;
            case 24:    ret = SettingsType.SETTING_TYPE_NOTIFICATIONS_MODE; break;
        }

        return ret;
    }

    /**
     * Enumerator for notification modes.
     */
    public enum NotificationMode {
        /**
         * Codes 0 to 2 follow declaration order, and getNotificationModeFromValue maps them back.
         */
        NOTIFICATIONS_MODE_OFF(0),
        NOTIFICATIONS_MODE_SHOW_CONTENTS(1),
        NOTIFICATIONS_MODE_SHOW_ALERT(2);

        private final int val;

        NotificationMode(int val) {
            this.val = val;
        }

        public int getValue() { return val; }
    }

    /**
     * Gets the notification option from int.
     *
     * @param  value Notification mode option value
     * @return       Notification mode option
     */
    public static NotificationMode getNotificationModeFromValue(int value) {
        // Only 0 and 1 are matched exactly. Every other value, including negatives and
        // out-of-range codes such as 5, falls to SHOW_ALERT, so this method never returns null.
        NotificationMode ret;

        switch (value) {
            case 0:     ret = NotificationMode.NOTIFICATIONS_MODE_OFF; break;
            case 1:     ret = NotificationMode.NOTIFICATIONS_MODE_SHOW_CONTENTS; break;
            // case 2 and default
            default:    ret = NotificationMode.NOTIFICATIONS_MODE_SHOW_ALERT; break;
        }

        return ret;
    }

    /**
     * Enumerator for vFTP messages types.
     */
    public enum VftpMessageType {
        /**
         * Codes 0 to 3 are the real message types, and 100 serves as the UNKNOWN marker, well away
         * from them.
         */
        VFTP_MESSAGE_TYPE_REQ(0),
        VFTP_MESSAGE_TYPE_PUT(1),
        VFTP_MESSAGE_TYPE_DATA(2),
        VFTP_MESSAGE_TYPE_STATUS(3),
        VFTP_MESSAGE_TYPE_UNKNOWN(100);

        private final int val;

        VftpMessageType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        public static VftpMessageType getType(int val) {
            // Any code outside 0 to 3 lands in default, so getType never returns null.
            // getType(100) also returns UNKNOWN, so a round trip through getVal gives back the
            // same constant.
            VftpMessageType ret = null;

            switch (val) {
                case 0:     ret = VftpMessageType.VFTP_MESSAGE_TYPE_REQ; break;
                case 1:     ret = VftpMessageType.VFTP_MESSAGE_TYPE_PUT; break;
                case 2:     ret = VftpMessageType.VFTP_MESSAGE_TYPE_DATA; break;
                case 3:     ret = VftpMessageType.VFTP_MESSAGE_TYPE_STATUS; break;
                default:    ret = VftpMessageType.VFTP_MESSAGE_TYPE_UNKNOWN; break;
            }

            return ret;
        }
    }

    /**
     * Enumerator for vFTP file type.
     */
    public enum VftpFileType {
        FILE_TYPE_ANY(0),
        FILE_TYPE_RESOURCE(1),
        FILE_TYPE_APPLICATION(2),
        FILE_TYPE_LOCALE_TMP(3),
        FILE_TYPE_LOCALE(4),
        FILE_TYPE_TMP(5),
        FILE_TYPE_UNKNOWN(100);

        private final int val;

        VftpFileType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * Gets the vFTP file type from an int.
     *
     * @param  option vFTP file type value
     * @return        vFTP file type
     */
    public static VftpFileType getVftpFileTypeFromValue(int option) {
        // Codes 0 to 5 map one to one. Every other value, including 100 itself, gives
        // FILE_TYPE_UNKNOWN, never null.
        VftpFileType ret = null;

        switch (option) {
            case 0:     ret = VftpFileType.FILE_TYPE_ANY; break;
            case 1:     ret = VftpFileType.FILE_TYPE_RESOURCE; break;
            case 2:     ret = VftpFileType.FILE_TYPE_APPLICATION; break;
            case 3:     ret = VftpFileType.FILE_TYPE_LOCALE_TMP; break;
            case 4:     ret = VftpFileType.FILE_TYPE_LOCALE; break;
            case 5:     ret = VftpFileType.FILE_TYPE_TMP; break;
            default:    ret = VftpFileType.FILE_TYPE_UNKNOWN; break;
        }

        return ret;
    }

    /**
     * Enumerator for vFTP messages status.
     */
    public enum VftpStatus {
        VFTP_STATUS_SUCCESS(0),
        VFTP_STATUS_NO_SPACE(1),
        VFTP_STATUS_FILE_NOT_FOUND(2),
        VFTP_STATUS_FILE_EXISTS(3),
        VFTP_STATUS_ERROR(4),
        VFTP_STATUS_UNKNOWN(100);

        private final int val;

        VftpStatus(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * Gets the vFTP status from an int.
     *
     * @param  option  vFTP status value
     * @return         vFTP status
     */
    public static VftpStatus getVftpStatusFromValue(int option) {
        // Codes 0 to 4 map one to one. Everything else, for example 7 or -1, becomes
        // VFTP_STATUS_UNKNOWN, so callers test for that constant rather than for null.
        VftpStatus ret = null;

        switch (option) {
            case 0:     ret = VftpStatus.VFTP_STATUS_SUCCESS; break;
            case 1:     ret = VftpStatus.VFTP_STATUS_NO_SPACE; break;
            case 2:     ret = VftpStatus.VFTP_STATUS_FILE_NOT_FOUND; break;
            case 3:     ret = VftpStatus.VFTP_STATUS_FILE_EXISTS; break;
            case 4:     ret = VftpStatus.VFTP_STATUS_ERROR; break;
            default:    ret = VftpStatus.VFTP_STATUS_UNKNOWN; break;
        }

        return ret;
    }

    /**
     * The install codes put PUT before REQ, the reverse of VftpMessageType. PUT is 1 there but 0
     * here, so codes from the two enums cannot be swapped for each other.
     */
    public enum MessageInstallType {
        INSTALL_MESSAGE_TYPE_PUT(0),
        INSTALL_MESSAGE_TYPE_REQ(1),
        INSTALL_MESSAGE_TYPE_STATUS(2),
        INSTALL_MESSAGE_TYPE_FINISH(3),
        INSTALL_MESSAGE_TYPE_REMOVE(4),
        INSTALL_MESSAGE_TYPE_UNKNOWN(100);

        private int value;

        MessageInstallType(int value) {
            this.value = value;
        }

        public int getVal() {
            return value;
        }
    }

    public static MessageInstallType getMessageInstallTypeFromValue(int option) {
        // Declared without an initialiser. The default branch guarantees an assignment, so the
        // method never returns null, and any code other than 0 to 4 gives
        // INSTALL_MESSAGE_TYPE_UNKNOWN.
        MessageInstallType ret;

        switch (option) {
            case 0:
                ret = MessageInstallType.INSTALL_MESSAGE_TYPE_PUT;
                break;
            case 1:
                ret = MessageInstallType.INSTALL_MESSAGE_TYPE_REQ;
                break;
            case 2:
                ret = MessageInstallType.INSTALL_MESSAGE_TYPE_STATUS;
                break;
            case 3:
                ret = MessageInstallType.INSTALL_MESSAGE_TYPE_FINISH;
                break;
            case 4:
                ret = MessageInstallType.INSTALL_MESSAGE_TYPE_REMOVE;
                break;
            default:
                ret = MessageInstallType.INSTALL_MESSAGE_TYPE_UNKNOWN;break;

        }

        return ret;

    }

    /**
     * Codes 0 to 19 are contiguous and match the declaration order.
     */
    public enum ElementType {
        PROT_ELEMENT_TYPE_NONE(0),
        PROT_ELEMENT_TYPE_TEXT(1),
        PROT_ELEMENT_TYPE_HOUR_HAND(2),
        PROT_ELEMENT_TYPE_MINUTE_HAND(3),
        PROT_ELEMENT_TYPE_BITMAP(4),
        PROT_ELEMENT_TYPE_BACKGROUND(5),
        PROT_ELEMENT_TYPE_DIGITAL_TIME(6),
        PROT_ELEMENT_TYPE_CLOUD_LONG_TEXT(7),
        PROT_ELEMENT_TYPE_LINE(8),
        PROT_ELEMENT_TYPE_NORMAL_SECOND_HAND(9),
        PROT_ELEMENT_TYPE_NORMAL_MINUTE_HAND(10),
        PROT_ELEMENT_TYPE_SYSTEM_VARS(11),
        PROT_ELEMENT_TYPE_NORMAL_HOUR_HAND(12),
        PROT_ELEMENT_TYPE_SECOND_HAND(13),
        PROT_ELEMENT_TYPE_STATIC_TIME(14),
        PROT_ELEMENT_TYPE_CLOUD_TEXT(15),
        PROT_ELEMENT_TYPE_ANALOG_DAY(16),
        PROT_ELEMENT_TYPE_DYNAMIC_IMAGE(17),
        PROT_ELEMENT_TYPE_TIMEZONE(18),
        PROT_ELEMENT_TYPE_LIVE_STREAM(19);


        private int value;

        ElementType(int value) {
            this.value = value;
        }

        public int getVal() {
            return value;
        }
    }

    public static ElementType getElementTypeFromValue(int option) {
        // Unlike the vFTP lookups there is no default branch, so any value outside 0 to 19 leaves
        // ret null. For example, 20 or -1 returns null.
        ElementType ret = null;

        switch (option) {
            case 0:     ret = ElementType.PROT_ELEMENT_TYPE_NONE; break;
            case 1:     ret = ElementType.PROT_ELEMENT_TYPE_TEXT; break;
            case 2:     ret = ElementType.PROT_ELEMENT_TYPE_HOUR_HAND; break;
            case 3:     ret = ElementType.PROT_ELEMENT_TYPE_MINUTE_HAND; break;
            case 4:     ret = ElementType.PROT_ELEMENT_TYPE_BITMAP; break;
            case 5:     ret = ElementType.PROT_ELEMENT_TYPE_BACKGROUND; break;
            case 6:     ret = ElementType.PROT_ELEMENT_TYPE_DIGITAL_TIME; break;
            case 7:     ret = ElementType.PROT_ELEMENT_TYPE_CLOUD_LONG_TEXT; break;
            case 8:     ret = ElementType.PROT_ELEMENT_TYPE_LINE; break;
            case 9:     ret = ElementType.PROT_ELEMENT_TYPE_NORMAL_SECOND_HAND; break;
            case 10:    ret = ElementType.PROT_ELEMENT_TYPE_NORMAL_MINUTE_HAND; break;
            case 11:    ret = ElementType.PROT_ELEMENT_TYPE_SYSTEM_VARS; break;
            case 12:    ret = ElementType.PROT_ELEMENT_TYPE_NORMAL_HOUR_HAND; break;
            case 13:    ret = ElementType.PROT_ELEMENT_TYPE_SECOND_HAND; break;
            case 14:    ret = ElementType.PROT_ELEMENT_TYPE_STATIC_TIME; break;
            case 15:    ret = ElementType.PROT_ELEMENT_TYPE_CLOUD_TEXT; break;
            case 16:    ret = ElementType.PROT_ELEMENT_TYPE_ANALOG_DAY; break;
            case 17:    ret = ElementType.PROT_ELEMENT_TYPE_DYNAMIC_IMAGE; break;
            case 18:    ret = ElementType.PROT_ELEMENT_TYPE_TIMEZONE; break;
            case 19:    ret = ElementType.PROT_ELEMENT_TYPE_LIVE_STREAM; break;
        }

        return ret;
    }

    /**
     * ELEMENT_TYPE_NUM's code 12 equals the count of the constants declared before it, which hold
     * codes 0 to 11.
     */
    public enum AppElementType {
        ELEMENT_TYPE_NONE(0),
        ELEMENT_TYPE_TEXT(1),
        ELEMENT_TYPE_LINE(2),
        ELEMENT_TYPE_IMAGE(3),
        ELEMENT_TYPE_RECTANGLE(4),
        ELEMENT_TYPE_NORMAL_HAND(5),
        ELEMENT_TYPE_BITMAP_HAND(6),
        ELEMENT_TYPE_TEXT_MULTIPLE_LINES(7),
        ELEMENT_TYPE_TEXT_COMPLICATION(8),
        ELEMENT_TYPE_LIST (9),
        ELEMENT_TYPE_GAUGE(10),
        ELEMENT_TYPE_DYNAMIC_IMAGE(11),
        ELEMENT_TYPE_NUM(12);

        private int value;

        AppElementType(int val) {
            value = val;
        }

        public int getVal() {
            return value;
        }
    }

    public static AppElementType getElementType (String type) {
        // Matching ignores case, so "list" and "LIST" both give ELEMENT_TYPE_LIST. The accepted
        // strings differ from the constant names: "LONG_TEXT" maps to
        // ELEMENT_TYPE_TEXT_MULTIPLE_LINES, and both "TEXT_ELEMENT" and "CLOUD_TEXT" map to
        // ELEMENT_TYPE_TEXT_COMPLICATION. A null type throws NullPointerException because
        // equalsIgnoreCase is called on it.
        AppElementType appType = AppElementType.ELEMENT_TYPE_NUM;

        if (type.equalsIgnoreCase("DYNAMIC_IMAGE")) {
            appType = AppElementType.ELEMENT_TYPE_DYNAMIC_IMAGE;

        } else if (type.equalsIgnoreCase("TEXT_ELEMENT") || type.equalsIgnoreCase("CLOUD_TEXT")) {
            appType = AppElementType.ELEMENT_TYPE_TEXT_COMPLICATION;

        } else if (type.equalsIgnoreCase("LONG_TEXT")) {
            appType = AppElementType.ELEMENT_TYPE_TEXT_MULTIPLE_LINES;

        } else if (type.equalsIgnoreCase("LIST")) {
            appType = AppElementType.ELEMENT_TYPE_LIST;

        } else if (type.equalsIgnoreCase("GAUGE_ELEMENT")) {
            appType = AppElementType.ELEMENT_TYPE_GAUGE;

        } else if (type.equalsIgnoreCase("DYNAMIC_IMAGE")) {
            appType = AppElementType.ELEMENT_TYPE_DYNAMIC_IMAGE;

        } else {
            // Any unrecognised string, including an empty one, ends here with ELEMENT_TYPE_NONE.
            appType = AppElementType.ELEMENT_TYPE_NONE;
        }

        return appType;
    }

    /**
     * Codes run row by row over a 3 by 3 grid, with code = row * 3 + column, so CENTER_RIGHT is 1
     * * 3 + 2 = 5.
     */
    public enum ElementAlignment {
        TOP_LEFT(0),
        TOP_CENTER(1),
        TOP_RIGHT(2),
        CENTER_LEFT(3),
        CENTER_CENTER(4),
        CENTER_RIGHT(5),
        BOTTOM_LEFT(6),
        BOTTOM_CENTER(7),
        BOTTOM_RIGHT(8);

        private int value;

        ElementAlignment(int val) {
            value = val;
        }

        public int getVal() {
            return value;
        }

        /**
         * Returns the ElementAlignment value of a text attribute.
         *
         * @param  alignment Alignment string.
         * @return           ElementAlignment value.
         */
        public static ElementAlignment valueOfString(String alignment) {
            // Compares the input against each constant's name, ignoring case, so "bottom_center"
            // gives BOTTOM_CENTER. A null or unknown string matches nothing, because
            // equalsIgnoreCase(null) is false, and the loop falls through to TOP_LEFT.
            for (ElementAlignment align : ElementAlignment.values()) {
                if (align.name().equalsIgnoreCase(alignment)) {
                    return align;
                }
            }

            return TOP_LEFT;
        }
    }

    /**
     * Each language carries a two-letter ISO 639-1 code, which getShortName returns.
     */
    public enum SupportedLanguages {
        ENGLISH("en"),
        GERMAN("de"),
        FRENCH("fr"),
        SPANISH("es"),
        TURKISH("tr"),
        RUSSIAN("ru"),
        ROMANIAN("ro"),
        DUTCH("nl");


        String val;

        SupportedLanguages(String val) {
            this.val = val;
        }

        public String getShortName() {
            return val;
        }
    };

    /**
     * UNKNOWN here has code 0, unlike the vFTP and install enums, where the unknown marker is 100.
     */
    public enum AppInstallFailReasons {
        UNKNOWN(0),
        NOT_ENOUGH_SPACE(1),
        MOBILE_APPLICATION_ERROR(2),
        INTERNAL_SERVER_ERROR(3);

        private final int val;

        AppInstallFailReasons(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum RepeatOption {
        /**
         * Days start from Sunday as 0, so Saturday is 6. No int-to-constant lookup is defined for
         * this enum.
         */
        SUNDAY(0),
        MONDAY(1),
        TUESDAY(2),
        WEDNESDAY(3),
        THURSDAY(4),
        FRIDAY(5),
        SATURDAY(6);

        private int val;

        RepeatOption(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    /**
     * Only two outcomes are coded: success as 0 and lack of space as 1.
     */
    public enum InstallStatus {
        INSTALL_STATUS_SUCCESS(0),
        INSTALL_STATUS_NO_SPACE(1);

        private int val;

        InstallStatus(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * Carries no code of its own. As a plain enum its only number is its ordinal: POSITION is 0
     * and ID is 1.
     */
    public enum CurrentAppOption {
        POSITION,
        ID
    }

    public enum GoalType {
        STEPS(0),
        CALORIES(1),
        DISTANCE(2),
        SLEEP(3);

        private int val;

        GoalType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }


    public static GoalType getGoalTypeFromValue (int value) {
        // Only 0 to 3 are matched. Any other value leaves type null, and null is returned.
        GoalType type = null;

        switch (value) {
            case 0: type = GoalType.STEPS; break;
            case 1: type = GoalType.CALORIES; break;
            case 2: type = GoalType.DISTANCE; break;
            case 3: type = GoalType.SLEEP; break;
        }

        return type;
    }

    /**
     * ALL uses 100 rather than the next free code 3, which keeps it apart from the single data
     * types 0 to 2.
     */
    public enum GoogleFitData {
        STEPS(0),
        CALORIES(1),
        DISTANCE(2),
        ALL(100);

        private int val;

        GoogleFitData(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     *  ENUMS FOR WATCHFACES
     */

    public enum SystemButtonCallbackIndex {
        /**
         * Codes 0 to 22 run in declaration order, and BUTTON_CALLBACK_NUM's 23 equals the number
         * of constants before it.
         */
        BUTTON_CALLBACK_NONE(0),

        BUTTON_CALLBACK_CHANGE_TO_NEXT_APP(1),
        BUTTON_CALLBACK_CHANGE_TO_PREVIOUS_APP(2),
        BUTTON_CALLBACK_POP_APP(3),
        BUTTON_CALLBACK_CHANGE_TO_NEXT_WATCHFACE(4),
        BUTTON_CALLBACK_CHANGE_TO_PREVIOUS_WATCHFACE(5),
        BUTTON_CALLBACK_CHANGE_WATCHFACE(6),
        BUTTON_CALLBACK_ANIMATE(7),
        BUTTON_CALLBACK_ANIMATE_DEAD_END(8),
        BUTTON_CALLBACK_SEND_PRESS_TO_CLOUD(9),
        BUTTON_CALLBACK_SEND_LONG_PRESS_TO_CLOUD(10),
        BUTTON_CALLBACK_SEND_DOUBLE_PRESS_TO_CLOUD(11),
        BUTTON_CALLBACK_TOGGLE_ANALOG_DAY(12),
        BUTTON_CALLBACK_SHOW_NOTIFICATIONS(13),

        BUTTON_CALLBACK_LIST_INCREMENT_SELECTION(14),
        BUTTON_CALLBACK_LIST_DECREMENT_SELECTION(15),
        BUTTON_CALLBACK_LIST_SELECT(16),

        // Buttons for Gauge control.
        BUTTON_CALLBACK_INCREMENT_GAUGE_CONTROL(17),
        BUTTON_CALLBACK_DECREMENT_GAUGE_CONTROL(18),
        BUTTON_CALLBACK_GAUGE_CONTROL_CHANGE_STOP(19),
        BUTTON_CALLBACK_GAUGE_CONTROL_SEND_VALUE(20),

        BUTTON_CALLBACK_LIST_SEND_VALUE(21),
        BUTTON_CALLBACK_REFRESH_ELEMENT(22),

        BUTTON_CALLBACK_NUM(23);

        private final int value;

        SystemButtonCallbackIndex(int val) {
            value = val;
        }

        /**
         * Returns the SystemButtonCallbackIndex value of a text attribute.
         *
         * @param  callback Button callback string
         * @return          SystemButtonCallbackIndex value
         */
        public static SystemButtonCallbackIndex fromString (String callback) {
            // A null callback skips the loop and returns BUTTON_CALLBACK_NONE. Otherwise names are
            // compared ignoring case, so "button_callback_pop_app" returns
            // BUTTON_CALLBACK_POP_APP, and any unmatched string also returns NONE.
            if (callback != null) {
                for (SystemButtonCallbackIndex b : SystemButtonCallbackIndex.values()) {
                    if (callback.equalsIgnoreCase(b.name())) {
                        return b;
                    }
                }
            }

            return BUTTON_CALLBACK_NONE;
        }
    }

    /**
     * Codes group six events per button, in up, middle, down order, with code = button * 6 +
     * event. So BUTTON_CALLBACK_ON_MIDDLE_PRESS is 1 * 6 + 2 = 8, and BUTTON_CALLBACKS_NUM is 3 *
     * 6 = 18.
     */
    public enum ButtonCallbackIndex {

        BUTTON_CALLBACK_ON_UP_START_PRESS(0),
        BUTTON_CALLBACK_ON_UP_RELEASE(1),
        BUTTON_CALLBACK_ON_UP_PRESS(2),
        BUTTON_CALLBACK_ON_UP_LONG_PRESS(3),
        BUTTON_CALLBACK_ON_UP_DOUBLE_PRESS(4),
        BUTTON_CALLBACK_ON_UP_LONG_PRESS_REPEAT(5),
        BUTTON_CALLBACK_ON_MIDDLE_START_PRESS(6),
        BUTTON_CALLBACK_ON_MIDDLE_RELEASE(7),
        BUTTON_CALLBACK_ON_MIDDLE_PRESS(8),
        BUTTON_CALLBACK_ON_MIDDLE_LONG_PRESS(9),
        BUTTON_CALLBACK_ON_MIDDLE_DOUBLE_PRESS(10),
        BUTTON_CALLBACK_ON_MIDDLE_LONG_PRESS_REPEAT(11),
        BUTTON_CALLBACK_ON_DOWN_START_PRESS(12),
        BUTTON_CALLBACK_ON_DOWN_RELEASE(13),
        BUTTON_CALLBACK_ON_DOWN_PRESS(14),
        BUTTON_CALLBACK_ON_DOWN_LONG_PRESS(15),
        BUTTON_CALLBACK_ON_DOWN_DOUBLE_PRESS(16),
        BUTTON_CALLBACK_ON_DOWN_LONG_PRESS_REPEAT(17),

        BUTTON_CALLBACKS_NUM(18);


        private final int value;

        ButtonCallbackIndex(int val) {
            value = val;
        }

        /**
         * Returns the ButtonCallbackIndex value of a text attribute.
         *
         * @param  callback Button callback string
         * @return          ButtonCallbackIndex value
         */
        public static ButtonCallbackIndex fromString (String callback) {
            // Null or unmatched strings return BUTTON_CALLBACK_ON_UP_START_PRESS, a real callback
            // with code 0. A caller therefore cannot tell a bad string from that event by the
            // result alone.
            if (callback != null) {
                for (ButtonCallbackIndex b : ButtonCallbackIndex.values()) {
                    if (callback.equalsIgnoreCase(b.name())) {
                        return b;
                    }
                }
            }

            return BUTTON_CALLBACK_ON_UP_START_PRESS;
        }
    }

    /**
     * Each text equals its constant's name, and toString returns it, so fromString in effect
     * matches names.
     */
    public enum WatchAnimation {
        NONE("NONE"),

        UP_IN("UP_IN"),
        UP_OUT("UP_OUT"),
        DOWN_IN("DOWN_IN"),
        DOWN_OUT("DOWN_OUT"),
        RIGHT_IN("RIGHT_IN"),
        RIGHT_OUT("RIGHT_OUT"),
        LEFT_IN("LEFT_IN"),
        LEFT_OUT("LEFT_OUT");

        private final String text;

        WatchAnimation(String text) {
            this.text = text;
        }

        public byte getWatchValue() {
            // Starts at 0, which NONE keeps because the switch has no case for it. The other
            // constants get 1 to 8, equal to their declaration position, so DOWN_OUT is 4.
            byte value = 0;

            switch (this) {
                case UP_IN:
                    value = 1;
                    break;
                case UP_OUT:
                    value = 2;
                    break;
                case DOWN_IN:
                    value = 3;
                    break;
                case DOWN_OUT:
                    value = 4;
                    break;
                case RIGHT_IN:
                    value = 5;
                    break;
                case RIGHT_OUT:
                    value = 6;
                    break;
                case LEFT_IN:
                    value = 7;
                    break;
                case LEFT_OUT:
                    value = 8;
                    break;
            }

            return value;
        }

        /**
         * Returns the stored text instead of the default name. fromString compares against this
         * result, so changing a text changes which strings parse.
         */
        @Override
        public String toString() {
            return text;
        }

        /**
         * Returns the WatchAnimation value of a text attribute.
         *
         * @param  text Watch animation string
         * @return      WatchAnimation value
         */
        public static WatchAnimation fromString (String text) {
            // Matching ignores case, so "left_in" gives LEFT_IN. A null or unmatched text returns
            // NONE, never null.
            if (text != null) {
                for (WatchAnimation a : WatchAnimation.values()) {
                    if (text.equalsIgnoreCase(a.toString())) {
                        return a;
                    }
                }
            }

            return NONE;
        }
    }
}
