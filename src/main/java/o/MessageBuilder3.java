package o;

import android.text.SpannableStringBuilder;

@Deprecated
public class MessageBuilder3 {

    /**
     * Creates a valid message for given parameters and displays message (if allowed) to user.
     *
     * @param appName    application name
     * @param code       error code
     * @param desc       optional additional message to be displayed to user
     */
    public static void showMessage(String appName, int code, CharSequence desc) {
        // check if message should be shown or not
        if (!shouldShow(code)) return;

        // check if message should be shown with special mark
        if (isConnectionError(code)) {
            UserNotifier.instance.showWarning(buildMessage(appName, code, desc, true), UserNotifier.Duration.LONG);
        } else {
            // or as a plain message
            UserNotifier.instance.showMessage(buildMessage(appName, code, desc, true), UserNotifier.Duration.LONG);
        }
    }

    /**
     * Creates a valid message for given parameters.
     *
     * @param code error code
     * @return created message
     */
    public static CharSequence buildMessage(int code) {
        return buildMessage(code, null);
    }

    /**
     * Creates a valid message for given parameters.
     *
     * @param code   error code
     * @param detail optional details text
     * @return created message
     */
    public static CharSequence buildMessage(int code, CharSequence detail) {
        return buildMessage(code, detail, true);
    }

    /**
     * Creates a valid message for given parameters.
     *
     * @param code     error code
     * @param detail   optional details text
     * @param showCode indicates if error code should be displayed in message
     * @return created message
     */
    public static CharSequence buildMessage(int code, CharSequence detail, boolean showCode) {
        return buildMessage("", code, detail, showCode);
    }

    /**
     * Creates a valid message for given parameters.
     *
     * @param appName  application name
     * @param code     error code
     * @param detail   optional details text
     * @param showCode indicates if error code should be displayed in message
     * @return created message
     */
    public static CharSequence buildMessage(String appName, int code, CharSequence detail, boolean showCode) {
        SpannableStringBuilder mb = new SpannableStringBuilder();

        // define message
        switch (code) {

            // "Process aborted"
            case 10601:
                mb.append(ResourceTexts.getString(com.dradenia.locus.core.R.string.process_aborted));
                break;

            // "Problem with internet connection"
            case 10099:
                mb.append(ResourceTexts.getString(com.dradenia.locus.core.R.string.problem_with_internet_connection));
                detail = ResourceTexts.getString(com.dradenia.locus.core.R.string.check_connection_or_try_again_later);
                break;

            // all other values
            default:
                String message = AppContext3.getInstance().getErrorMessage(code);
                if (StringUtils.isValid(message)) {
                    mb.append(message);
                }
                break;
        }

        // check if message was created
        if (mb.length() == 0) {
            String message = ErrorCodes.getMessageKey(code);
            if (StringUtils.isValid(message) && !message.equals("ONLY_CODE")) {
                mb.append(ResourceTexts.getStringByKey(message));
            }
        }

        // check if there is any detailed info
        if (StringUtils.isValid(detail)) {
            // if empty, just add detail as this is the only information
            // we have, otherwise, append opposite way
            if (mb.length() == 0) {
                mb.append(detail);
            } else {
                mb.append("\n\n");
                SpanUtils.instance.appendFormatted(mb, detail, 0.8f, 0, 0);
            }
        }

        // should we include error code to message
        if (showCode) {
            if (mb.length() > 0) {
                mb.append("\n\n");
            }
            String finalString = (StringUtils.isValid(appName) ? (appName + ", ") : "") + "code: " + code;
            SpanUtils.instance.appendFormatted(mb, finalString, 0.8f, 0, 0);
        }

        // return finally constructed message
        return mb;
    }

    /**
     * Check if given code were marked as network error.
     * @return <code>true</code> if code is equal to 10099
     */
    private static boolean isConnectionError(int code) {
        return (10099 == code);
    }

    /**
     * Check if message with given code should be shown to user.
     */
    private static boolean shouldShow(int code) {
        return !(
                1822 == code ||
                        10600 == code ||
                        10601 == code
        );
    }

}
