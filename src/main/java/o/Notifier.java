package o;

import app.CustomSnackbar;

/**
 * Callback with no arguments and no return value.
 */
public interface Notifier {
    void onNotify();

    /**
     * Show an error message to the user.
     */
    static void showError(CharSequence text) {
        ErrorLogger.INSTANCE.showError(text);
    }

    /** Reports a negative state {@code msg}, shown as an error. */
    static void negative(CharSequence msg) {
        showError(msg);
    }

    /**
     * Show in each dashboard item of {@code items} (by panel id) its value measured on the drawn
     * geometry {@code tool}.
     */
    static void notify(LruTileMap<DashboardItemView> items, GeometryTool tool) {
        DashboardValueFactory.showValues(items, tool);
    }

    /**
     * Show the error of {@code result} to the user (its code and message, see
     * {@link ErrorMessageFormatter}).
     */
    static void showError(ErrorResult result) {
        ErrorLogger.INSTANCE.showError(ErrorMessageFormatter.INSTANCE.format(result));
    }

    /** Tell the user that the action did not succeed. */
    static void showGenericError() {
        ErrorLogger.INSTANCE.showGenericError();
    }

    /** Tell the user about a problem with the item at {@code path}. */
    static void showProblem(String path, CharSequence message) {
        ErrorLogger.INSTANCE.showError(message + "\n" + path);
    }

    /** Tell the user that the action is done. */
    static void showDone() {
        ErrorLogger.INSTANCE.showDone();
    }

    /**
     * Tell the user that the action failed with the error {@code code} ({@code -1} for none),
     * {@code message} and {@code error} (logged).
     */
    static void reportError(int code, String message, Throwable error) {
        app.Logger4.e(error, "Notifier", "reportError(" + code + ", " + message + ")");
        showError(ErrorResult.create(code, message, error));
    }

    /** Show a short message to the user. */
    static void showMessage(CharSequence message) {
        ErrorLogger.INSTANCE.showMessage(message, ErrorLogger.Duration.SHORT);
    }

    /** Show the short message of the string resource {@code resId} to the user. */
    static void show(int resId) {
        showMessage(ResourceUtils.getString(resId));
    }

    /** Kind of a {@link Message}. */
    enum Type { INFO, WARNING, ERROR }

    /** How long a {@link Message} stays. */
    enum Duration { SHORT, MEDIUM, LONG }

    /** Message bar on the current screen (see {@link InfoBar}). */
    class Message extends InfoBar.Builder {
        public Message(Type type, Duration duration) {
            super(InfoBar.Style.values()[type.ordinal()], InfoBar.Duration.values()[duration.ordinal()]);
        }
    }

    /** Hide the message bar shown now. */
    static void dismiss() {
        InfoBar.dismiss();
    }

    /** Show {@code result} to the user. */
    static void showResult(ErrorResult result) {
        showError(result);
    }

    /**
     * Short messages to the user.
     */
    final class Toasts {
        private Toasts() {
        }

        /** Shows the string {@code resId} as a short toast. */
        public static void show(int resId) {
            CustomSnackbar.Notify.INSTANCE.showInfoRes(resId);
        }
    }

    /** Shows {@code text} for {@code duration}. */
    static void show(CharSequence text, Duration duration) {
        ErrorLogger.INSTANCE.show(text, ErrorLogger.Duration.values()[duration.ordinal()]);
    }

    /** Shows the error {@code text}. */
    static void showError(CharSequence text, Duration duration) {
        showError(text);
    }

    /** Shows the error of the string {@code resId}. */
    static void showError(int resId, Duration duration) {
        showError(ResourceUtils.getString(resId), duration);
    }

    /** {@link Message} set up in a chain, shown after a delay. */
    class Builder extends Message {
        public Builder(Type type, Duration duration) {
            super(type, duration);
        }

        public Builder withText(CharSequence text) {
            setText(text);
            return this;
        }

        public Builder withIcon(android.graphics.drawable.Drawable icon) {
            setIcon(icon);
            return this;
        }

        public Builder withAction(kotlin.jvm.functions.Function0<kotlin.Unit> action) {
            setAction(action);
            return this;
        }

        /** Shows the message after {@code delay} ms. */
        public void show(long delay) {
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> show(), delay);
        }
    }

    /** Tell the user about a problem, the text {@code resId}. */
    static void showProblem(int resId) {
        ErrorLogger.INSTANCE.showError(resId);
    }

    /** Tell the user about the error with code {@code code} and {@code text}. */
    static void showCodedError(int code, CharSequence text) {
        ErrorLogger.INSTANCE.showCoded(code, text);
    }

    /** Tell the user that the action succeeded. */
    static void showSuccess() {
        ErrorLogger.INSTANCE.showSuccess();
    }

    /** Tell the user the notice {@code resId}. */
    static void showNotice(int resId) {
        ErrorLogger.INSTANCE.showWarning(resId);
    }
}
