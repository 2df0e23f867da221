package com.dradenia.locus.hardware.external;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import common.CustomDialog;
import o.NumberParser;
import o.ListHeaderView;
import o.StringUtils;

/**
 * Sensor settings dialog that reads and writes everything through the listener. setListener() must
 * be called before the dialog is created; made anew by the system without it, no dialog is created.
 */
public class BtSensorSettingsDialog extends DialogFragmentEx {

    /* Listener with callbacks */
    private SensorSettingsListener listener;

    /**
     * Set callback listener.
     * @param listener listener.
     */
    public void setListener(@NonNull SensorSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // recreated from saved state, the dialog has no listener: no dialog, so it is dismissed
        if (listener == null) {
            return null;
        }

        // create view
        View view = View.inflate(getContext(), R.layout.view_bt_sensor_channel_settings, null);
        ListHeaderView lhv = view.findViewById(R.id.list_header_circumference);
        lhv.setText(getString(R.string.circumference) + " (mm)");
        // The listener holds circumference in metres, and this field edits it in millimetres. For
        // example, 2.5 is shown as "2500.0".
        EditText etCircumference = view.findViewById(R.id.edit_text_circumference);

        // show / hide required views
        if (listener.isCircumferenceEnabled()) {
            // set value
            etCircumference.setText(String.valueOf(listener.getCircumference() * 1000f));
            lhv.setVisibility(View.VISIBLE);
            etCircumference.setVisibility(View.VISIBLE);
        } else {
            lhv.setVisibility(View.GONE);
            etCircumference.setVisibility(View.GONE);
        }

        // construct dialog
        CustomDialog.Builder builder = new CustomDialog.Builder(requireContext(), true);
        builder.setTitle(R.string.settings, listener.getIconRes());
        if (listener.isRefreshable()) {
            builder.addIconButton(R.drawable.ic_refresh, this::onRefreshClick);
        }
        builder.setView(view, true);
        builder.setPositiveButton(R.string.set, (dialog, v, which) ->
                onSetClick(etCircumference, dialog, v, which));

        return builder.create();
    }

    /**
     * Refresh only calls close() on the listener, as the end of a set does.
     */
    private boolean onRefreshClick(CustomDialog dialog, View v, int which) {
        listener.close();
        return true;
    }

    private boolean onSetClick(EditText etText, CustomDialog dialog, View v, int which) {

        // save value to the listener
        if (listener.isCircumferenceEnabled()) {
            String text = StringUtils.getText(etText);
            // Empty input returns false without saving or closing the listener.
            if (TextUtils.isEmpty(text)) {
                return false;
            }

            // try to parse value
            float value = NumberParser.INSTANCE.parseFloat(text) / 1000f;
            listener.setCircumference(value);
        }

        // close service
        listener.close();

        return true;
    }

    public interface SensorSettingsListener {
        boolean isCircumferenceEnabled();
        float getCircumference();
        void setCircumference(float circumference);
        void close();
        boolean isRefreshable();
        int getIconRes();
    }
}
