package com.dradenia.locus.hardware.external;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

import app.ListItemAdapter;
import common.CustomDialog;
import o.ListHeaderView;
import o.SpinnerItem;
import o.NumberParser;
import o.StringUtils;
import kotlin.Unit;

/**
 * Encapsulate functionality of dialog allowing user change some settings
 * related to ANT+ channels.
 */
public class AntChannelSettingsDialog extends DialogFragmentEx {

    // listener for settings callbacks
    private SettingsCallback listener;

    /**
     * Set listener for callbacks.
     * @param listener listener to be set
     */
    public void setListener(SettingsCallback listener) {
        this.listener = listener;
    }

    /**
     * The listener must be set before the dialog is created; this class does not keep it in the
     * saved state, so a recreated fragment starts with a null listener and creates no dialog.
     */
    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // recreated from saved state, the dialog has no listener: no dialog, so it is dismissed
        if (listener == null) {
            return null;
        }

        // create base view
        View view = View.inflate(requireContext(), R.layout.view_ant_sensor_channel_settings,
                null);

        // init spinner
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner_connection_type);
        List<SpinnerItem> items = new ArrayList<>();
        items.add(new SpinnerItem(0L, AntChannelSettingsDialog::initBasicItem));
        items.add(new SpinnerItem(1L, AntChannelSettingsDialog::initSilentItem));
        spinner.setAdapter(new ListItemAdapter(requireContext(), items));
        // The spinner position doubles as the connection type, so the items must stay in the order
        // of their ids (0 = basic, 1 = silent) for the stored value to select the right row.
        spinner.setSelection(listener.getConnectionType());

        // init basic settings
        ListHeaderView tvcC = (ListHeaderView) view.findViewById(R.id.list_header_circumference);
        tvcC.setText(getString(R.string.circumference) + " (mm)");
        EditText etCircumference = (EditText) view.findViewById(R.id.edit_text_circumference);
        // Both views are hidden together when the sensor has no wheel, and the value is then never
        // read on save.
        if (listener.hasCircumference()) {
            tvcC.setVisibility(View.VISIBLE);
            etCircumference.setVisibility(View.VISIBLE);
            // The listener works in meters but the field shows millimetres, e.g. 2.096 m is shown
            // as "2096.0".
            etCircumference.setText(String.valueOf(listener.getCircumference() * 1000f));
        } else {
            tvcC.setVisibility(View.GONE);
            etCircumference.setVisibility(View.GONE);
        }

        // basic settings
        CustomDialog.Builder builder = new CustomDialog.Builder(requireContext(), true);
        builder.setTitle(R.string.settings, listener.getTitleRes());
        builder.setView(view, true);
        builder.setPositiveButton(R.string.set, (dialog, clickedView, which) ->
                saveSettings(etCircumference, spinner, dialog, clickedView, which));
        // Restarts with the current settings and discards any edits made in the dialog.
        builder.setNegativeButton(R.string.restart, this::restartSensor);
        return builder.create();
    }

    /**
     * Fill spinner item for the basic connection type.
     */
    private static Unit initBasicItem(SpinnerItem item) {
        item.setTitle(R.string.ant_connection_type_basic);
        item.setDescription(R.string.ant_connection_type_basic_desc);
        return Unit.INSTANCE;
    }

    /**
     * Fill spinner item for the silent connection type.
     */
    private static Unit initSilentItem(SpinnerItem item) {
        item.setTitle(R.string.ant_connection_type_silent);
        item.setDescription(R.string.ant_connection_type_silent_desc);
        return Unit.INSTANCE;
    }

    private boolean saveSettings(EditText etCircumference, Spinner spinner,
            CustomDialog builder, View view, int which) {
        // fill circumference
        if (listener.hasCircumference()) {
            String strCircumferenceMm = StringUtils.getText(etCircumference);
            // An empty field returns false before anything is stored, so neither the circumference
            // nor the connection type changes and no restart happens.
            if (TextUtils.isEmpty(strCircumferenceMm)) {
                return false;
            }
            // Converts the typed millimetres back to meters, e.g. "2096" is stored as 2.096.
            float circumferenceM = NumberParser.INSTANCE.parseFloat(strCircumferenceMm) / 1000f;
            listener.setCircumference(circumferenceM);
        }

        // store settings
        listener.setConnectionType((int) spinner.getSelectedItemId());
        // The restart runs only after both values are stored, so the sensor reconnects with the
        // new settings.
        listener.restart();
        return true;
    }

    private boolean restartSensor(CustomDialog dialog, View view, int which) {
        // restart sensor
        listener.restart();
        return true;
    }

    public interface SettingsCallback {

        /**
         * Set new connection type.
         * @param newConnectionType new connection type
         */
        void setConnectionType(int newConnectionType);

        /**
         * Restart connection to ANT+ sensor.
         */
        void restart();

        /**
         * Return resource ID for dialog title.
         * @return resource ID for dialog title
         */
        int getTitleRes();

        /**
         * Return base size of wheel circumference in meters. It will be used
         * only if flag {@link #hasCircumference()} is set to <code>true</code>.
         */
        float getCircumference();

        /**
         * Store new wheel circumference in meters. Same as
         * {@link #getCircumference()} it will be used only if flag
         * {@link #hasCircumference()} is set to <code>true</code>.
         * @param newCircumference new wheel circumference to be stored
         */
        void setCircumference(float newCircumference);

        /**
         * Return current connection type. Currently supported values are:
         * 0 = basic
         * 1 = silent
         * @return current connection type
         */
        int getConnectionType();

        /**
         * Return <code>true</code> in case settings should allow to also change
         * wheel circumference. Otherwise, just do not display that option
         * (not important in all modes).
         * @return <code>true</code> if wheel circumference must be set
         */
        boolean hasCircumference();
    }
}
