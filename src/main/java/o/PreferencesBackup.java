package o;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradenia.locus.core.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import app.Logger4;

/**
 * Support class for backing up application preferences
 */
public class PreferencesBackup {

    // map track icon styles
    public final static int ICON_NONE = Dimensions.getInteger(R.integer.VALUE_MAP_TRACK_ICONS_NONE);
    public final static int ICON_DOT = Dimensions.getInteger(R.integer.VALUE_MAP_TRACK_ICONS_DOT);
    public final static int ICON_ICON = Dimensions.getInteger(R.integer.VALUE_MAP_TRACK_ICONS_ICON);


    // special preferences variables that should not to be backed up
    private static final String[] EXCLUDED_KEYS = new String[] {
            Dimensions.getString(R.string.KEY_S_GC_FOUND_COUNT)
    };

    /**
     * Creates and returns set of view sizes for toolbars, based on the current UI scale.
     */
    public static Sizes createSizes() {
        return new PreferencesBackup.Sizes(Build.uiScale);
    }

    /**
     * Return list of protected preferences keys which should be
     * handled with additional care (cloud tokens, credentials, etc.)
     *
     * @return A list of the protected preferences keys
     */
    private static List<String> protectedKeys() {
        List<String> list = new ArrayList<>();

        // add cloud backup keys
        list.add(CloudSync.Companion.getInstance().getPrefsKey());
        list.add("KEY_S_DBX_CREDENTIALS");
        AccountHelper.getInstance().addProtectedKeys(list);
        list.add("KEY_S_SERVICE_GOOGLE_OAUTH_TOKEN2");
        list.add("KEY_S_SERVICE_GOOGLE_OAUTH_REFRESH_TOKEN2");
        list.add("KEY_S_LAST_GOOGLE_DRIVE_ACCOUNT_PROVIDER");

        // add further keys provided by the application
        Collections.addAll(list, AppContext.getInstance().getAccounts().getPrefKeys());

        return list;
    }

    /**
     * Check if specific key should be backupp.
     *
     * @param key
     *            preferences key
     * @return <code>true</code> if this key should be backup, <code>false</code
     *         > otherwise
     */
    private static boolean shouldBackup(String key) {
        // Null or empty keys are never backed up; excluded keys match case-insensitively.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        for (String ekey : EXCLUDED_KEYS) {
            if (ekey.equalsIgnoreCase(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get byte array containing application settings.
     *
     * @return byte array, or <code>null</code> on error
     */
    public static byte[] backup(Context c) {
        // Format: records of int type, UTF key and value, where types are 0 String, 1 boolean, 2
        // int, 4 float and 5 long, ended by int 100. Returns null if any write fails.
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        byte[] data = null;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);

            // set identifier
            dos.writeInt(0);
            // This first type-0 record carries the device id. restore reads it to set sameDevice,
            // so it must precede the preference records.
            dos.writeUTF("KEY_S_TEMP_LAST_USED_MAP_ID");
            dos.writeUTF(AesKeyHelper.getDeviceId());

            // write other preference settings
            SharedPreferences prefs = PreferencesHelper.getPreferences(c);
            Map<String, ?> prefData = prefs.getAll();

            // go through all preferences
            for (String key : prefData.keySet()) {
                Object value = prefData.get(key);
                if (shouldBackup(key) == false) {
                    continue;
                }

                if (value instanceof String) {
                    dos.writeInt(0);
                    dos.writeUTF(key);
                    dos.writeUTF(String.valueOf(value));
                } else if (value instanceof Boolean) {
                    dos.writeInt(1);
                    dos.writeUTF(key);
                    dos.writeBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    dos.writeInt(2);
                    dos.writeUTF(key);
                    dos.writeInt(NumberParser.INSTANCE.toInt(value));
                } else if (value instanceof Float) {
                    dos.writeInt(4);
                    dos.writeUTF(key);
                    dos.writeFloat(NumberParser.INSTANCE.toFloat(value));
                } else if (value instanceof Long) {
                    dos.writeInt(5);
                    dos.writeUTF(key);
                    dos.writeLong(NumberParser.INSTANCE.toLong(value));
                } else {
                    Logger4.i("Settings", "getPreferences(), unknown value type:" + value
                                    + " for key:" + key);
                }
            }

            // fill end of stream
            dos.writeInt(100);

            // only if we reached here, data are valid
            data = bos.toByteArray();
        } catch (Exception e) {
            Logger4.e(e, "Settings", "getPreferences()");
        } finally {
            if (bos != null) {
                IoUtils.closeQuietly(bos);
            }
            if (dos != null) {
                IoUtils.closeQuietly(dos);
            }
        }
        return data;
    }

    /**
     * Restore application preferences.
     *
     * @param pData
     *            preference data
     */
    public static void restore(byte[] pData) {
        // check if preferences data are empty
        if (pData == null || pData.length == 0) {
            // Null or empty data leaves current preferences untouched.
            RestoreNotifier.Companion.notifyNoData();
            return;
        }

        // helper data values
        final String deviceKey = AesKeyHelper.getDeviceId();
        boolean sameDevice = false;

        // update preferences
        SharedPreferences.Editor editor;

        // get current preferences pointer
        SharedPreferences prefs = PreferencesHelper.getPreferences(
                AppContext
                        .getContext());
        editor = prefs.edit();

        // at first clear old preferences that are part of the backup
        Map<String, ?> data = PreferencesHelper
                .getPreferences(
                        AppContext.getApplicationContext())
                .getAll();
        // All backed-up keys are removed and committed before parsing. If parsing fails midway,
        // only values read so far come back.
        for (String key : data.keySet()) {
            // keep keys that are not backed up
            if (shouldBackup(key) == false) {
                continue;
            }
            editor.remove(key);
        }
        editor.commit();

        // try to fill new one
        DataInputStream dis = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(pData);
            dis = new DataInputStream(bais);
            while (true) {
                // get data type
                int type = dis.readInt();
                if (type == 100) {
                    break;
                }

                // get key
                String key = dis.readUTF();

                // check if we read last used deviceId
                if (key.equals("KEY_S_TEMP_LAST_USED_MAP_ID")) {
                    // The device id record is only compared, never stored.
                    String deviceId = dis.readUTF();
                    sameDevice = deviceId.equals(deviceKey);
                    Logger4.i("Settings", "restorePreferences(), same device: " + sameDevice + " ( "
                                    + deviceKey + " vs " + deviceId + " )");
                    continue;
                }

                // check if we can store data directly
                boolean storeDirectly = shouldBackup(key);

                // on other device some data are problematic to backup,
                // so protected keys are skipped
                if (storeDirectly && sameDevice == false) {
                    // From another device, protected keys (credentials, tokens) are read but not
                    // stored. Matching is case-insensitive, and the list is rebuilt for every key.
                    for (String pKey : protectedKeys()) {
                        if (pKey.equalsIgnoreCase(key)) {
                            storeDirectly = false;
                            break;
                        }
                    }
                }

                // read value
                switch (type) {
                    case 0: {
                        String value = dis.readUTF();
                        if (storeDirectly) {
                            editor.putString(key, value);
                        }
                        break;
                    }
                    case 1: {
                        boolean value = dis.readBoolean();
                        if (storeDirectly) {
                            editor.putBoolean(key, value);
                        }
                        break;
                    }
                    case 2: {
                        int value = dis.readInt();
                        if (storeDirectly) {
                            editor.putInt(key, value);
                        }
                        break;
                    }
                    case 4: {
                        float value = dis.readFloat();
                        if (storeDirectly) {
                            editor.putFloat(key, value);
                        }
                        break;
                    }
                    case 5: {
                        long value = dis.readLong();
                        if (storeDirectly) {
                            editor.putLong(key, value);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger4.e(e, "Settings", "restorePreferences()");
            if (dis != null) {
                IoUtils.closeQuietly(dis);
            }
        }
        // Commits whatever was put before any read error.
        editor.commit();
    }

    /**
     * Toolbar sizes scaled by the UI scale at creation and truncated to int. For example, 45 * 1.1
     * = 49.5 gives 49.
     */
    public static class Sizes {
        private final float scale;
        private final int minButtonWidth;
        private final int defaultHeight;

        private Sizes(float scale) {
            this.scale = scale;
            minButtonWidth = Dimensions.getDimension(R.dimen.toolbar_button_min_width);
            defaultHeight = Dimensions.getDimension(R.dimen.toolbar_default_height);
        }

        /** Returns minimal width of a toolbar button, multiplied by the scale. */
        public int minWidth() {
            return (int) (minButtonWidth * scale);
        }

        /** Returns default height of a toolbar button, multiplied by the scale. */
        public int height() {
            return (int) (defaultHeight * scale);
        }

        /** Same as {@link #minWidth()}. */
        public int minWidthPx() {
            // Computed exactly as minWidth and height.
            return (int) (minButtonWidth * scale);
        }

        /** Same as {@link #height()}. */
        public int heightPx() {
            return (int) (defaultHeight * scale);
        }

        /** Width of a toolbar button (its minimal width, {@link #minWidth()}). */
        public int width() {
            return minWidth();
        }
    }

    /**
     * Sizes of a toolbar button added to a panel (as {@link #createSizes()}).
     */
    public static Sizes layoutParams() {
        return createSizes();
    }

    /**
     * Save the settings of a backup (as {@link #backup(Context)} wrote them) into the application.
     */
    public static void save(byte[] data) {
        restore(data);
    }
}
