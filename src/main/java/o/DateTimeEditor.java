/*
 * Binds a date label, a time label and an optional time-zone spinner in a root view to one
 * Calendar, and lets the user change date and time through picker dialogs. setCalendar is the
 * central step: it copies the value, redraws both labels and rebinds the click listeners. Their
 * dialogs feed onDateSet and onTimeSet, which write back into the same calendar and call
 * setCalendar again. A ValidityState recolors both labels, and NOT_SET blanks them until a user
 * pick promotes it to VALID. When zones are enabled, populateZones groups zone IDs by current
 * offset into spinner rows and keeps the chosen row's zone for readMillis.
 */
package o;

import app.ViewUtils;

import common.CustomDialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import app.ListItemAdapter;
import app.Logger4;

public class DateTimeEditor {

    private final LinearLayout dateContainer;
    private final TextView dateView;

    private final LinearLayout timeContainer;
    private final TextView timeView;

    private final Spinner timezoneSpinner;
    private final android.content.Context context;

    /**
     * Owned copy of the edited moment; setCalendar replaces it, while onDateSet and onTimeSet
     * mutate it in place before calling setCalendar.
     */
    private Calendar calendar;
    /**
     * Zone of the selected spinner row; null until a selection callback sets it, and read only by
     * readMillis when zones are enabled.
     */
    private TimeZone timeZone;
    private ValidityState state;

    private boolean timezoneEnabled;
    /**
     * When false, readMillis clears hour, minute and second; the constructor starts it as true.
     */
    private boolean timeVisible;
    /**
     * Read by formatDate at the next setCalendar; setLongFormat alone does not redraw the label.
     */
    private boolean longFormat;

    public enum ValidityState {
        VALID,
        INVALID,
        NOT_SET
    }

    // known regions
    private static final String[] knownRegions = new String[]{
            "etc"
    };

    /**
     * Looks up the three views from rootView and throws IllegalArgumentException if any is
     * missing; label text and click listeners are only set up later, by setCalendar.
     */
    public DateTimeEditor(final android.content.Context context, View rootView,
                          boolean enableTimeZone) {
        // init calendar instance
        this.calendar = Calendar.getInstance();

        state = ValidityState.VALID;
        longFormat = false;

        // init links
        this.context = context;
        this.dateContainer = (LinearLayout) rootView
                .findViewById(R.id.linear_layout_text_view_date);
        this.dateView = (TextView) rootView.findViewById(R.id.text_view_date);
        this.timeContainer = (LinearLayout) rootView
                .findViewById(R.id.linear_layout_text_view_time);
        this.timeView = (TextView) rootView.findViewById(R.id.text_view_time);
        this.timezoneSpinner = (Spinner) rootView.findViewById(R.id.spinner_timezone);

        // Runs only after the views are looked up, because it recolors dateView and timeView.
        setState(ValidityState.VALID);
        if (this.dateContainer == null || dateView == null) {
            throw new IllegalArgumentException("Container for Date cannot be null!");
        }
        if (this.timeContainer == null || timeView == null) {
            throw new IllegalArgumentException("EditText Time cannot be null!");
        }
        if (this.timezoneSpinner == null) {
            throw new IllegalArgumentException("Spinner Timezone cannot be null!");
        }

        // initialize timeZone spinner
        setSpinnerVisibility(!enableTimeZone ? View.GONE : View.VISIBLE);
        this.timeVisible = true;
        this.timezoneEnabled = enableTimeZone;
        if (this.timezoneEnabled) {
            // Passing null means there is no preferred zone, so populateZones uses the stored row
            // index, or else the GMT+00:00 row.
            populateZones(null);
        }
    }

    public void setEnabled(boolean enabled) {
        ViewUtils.INSTANCE.setEnabled(dateContainer, enabled);
        ViewUtils.INSTANCE.setEnabled(timeContainer, enabled);
        timezoneSpinner.setEnabled(enabled);
    }

    /**
     * Also changes what readMillis returns, since hiding the time makes it clear the time of day.
     */
    public void setTimeVisible(boolean visible) {
        timeVisible = visible;
        timeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLongFormat(boolean longFormat) {
        this.longFormat = longFormat;
    }

    /**
     * Stores the state and recolors both labels; the text only changes at the next setCalendar,
     * which blanks the labels for NOT_SET.
     */
    public void setState(ValidityState newState) {
        this.state = newState;
        switch (newState) {
            case INVALID:
                this.dateView.setTextColor(ColorTheme.INSTANCE.getColorTextError());
                this.timeView.setTextColor(ColorTheme.INSTANCE.getColorTextError());
                break;

            case NOT_SET:
                this.dateView.setTextColor(ColorTheme.INSTANCE.getColorTextDisabled());
                this.timeView.setTextColor(ColorTheme.INSTANCE.getColorTextDisabled());
                break;

            case VALID:
            default:
                this.dateView.setTextColor(ColorTheme.INSTANCE.getColorTextPrimary());
                this.timeView.setTextColor(ColorTheme.INSTANCE.getColorTextPrimary());
                break;
        }
    }

    public ValidityState getState() {
        return this.state;
    }

    public void setSpinnerVisibility(int visibility) {
        this.timezoneSpinner.setVisibility(visibility);
    }

    /* CALENDAR */

    public void setTimeInMillis(long timeInMillis) {
        // Wraps the instant in a Calendar in the device's default zone, so any zone set earlier is
        // replaced.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        setCalendar(cal);
    }

    public void setCalendar(Calendar newCalendar) {
        // A programmatic set leaves NOT_SET in place, so the labels stay blank.
        setCalendar(newCalendar, false);
    }

    /**
     * fromUserSelect is true only from the dialog callbacks; it turns NOT_SET into VALID before
     * the labels are drawn, while INVALID is kept.
     */
    public void setCalendar(Calendar newCalendar, boolean fromUserSelect) {
        // Builds a fresh Calendar in the caller's zone and copies the instant, so later changes to
        // newCalendar do not reach this editor.
        calendar = Calendar.getInstance(newCalendar.getTimeZone());
        calendar.setTimeInMillis(newCalendar.getTimeInMillis());
        if (fromUserSelect && getState() == ValidityState.NOT_SET) {
            setState(ValidityState.VALID);
        }

        // update date view
        dateView.setText(getState() == ValidityState.NOT_SET ? "" :
                DisplayFormatter.INSTANCE.formatDate(calendar.getTimeInMillis(),
                        DisplayFormatter.DateStyle.MEDIUM, longFormat));
        // Listeners are replaced on every call and read the calendar field at click time, so each
        // dialog opens on the latest value.
        dateContainer.setOnClickListener(v -> {
            // init date dialog
            final DatePicker datePicker = new DatePicker(context);
            // With no value set, the picker opens on today's date instead of the stored calendar
            // value.
            if (getState() == ValidityState.NOT_SET) {
                Calendar cal = Calendar.getInstance();
                datePicker.updateDate(cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            } else {
                datePicker.updateDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
            datePicker.setCalendarViewShown(DatePickerSettings.isCalendarViewShown());

            // build and display dialog window
            CustomDialog.Builder builder = new CustomDialog.Builder(
                    context, true);
            builder.setView(datePicker, false);
            // OK writes the picked date into the calendar, while Cancel dismisses the dialog and
            // leaves the calendar unchanged.
            builder.setPositiveButton(R.string.ok,
                    (dialog, view, which) -> onDateSet(datePicker, dialog, view, which));
            builder.setNegativeButton(R.string.cancel, CustomDialog.DISMISS_LISTENER);
            builder.create().show();
        });

        // update time view
        timeView.setText(getState() == ValidityState.NOT_SET ? "" :
                DisplayFormatter.INSTANCE.formatTime(calendar));
        timeContainer.setOnClickListener(v -> {
            // init time dialog
            final TimePicker timePicker = new TimePicker(context);
            timePicker.setIs24HourView(DisplayFormatter.INSTANCE.is24Hour());
            // Unlike the date picker, the time picker always starts from the calendar, even when
            // the state is NOT_SET.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            // build and display dialog window
            CustomDialog.Builder builder = new CustomDialog.Builder(
                    context, true);
            builder.setView(timePicker, false);
            builder.setPositiveButton(R.string.ok,
                    (dialog, view, which) -> onTimeSet(timePicker, dialog, view, which));
            builder.setNegativeButton(R.string.cancel, CustomDialog.DISMISS_LISTENER);
            builder.show();
        });
    }

    /**
     * Changes only year, month and day and keeps the time of day; e.g. 14:30 on 3 March, picked as
     * 10 May, gives 14:30 on 10 May. The setCalendar call with true redraws the labels and may
     * promote NOT_SET.
     */
    boolean onDateSet(DatePicker datePicker, CustomDialog dialog, View view, int which) {
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        setCalendar(calendar, true);
        return true;
    }

    /**
     * Replaces only hour and minute; seconds and milliseconds from the previous value are kept.
     */
    boolean onTimeSet(TimePicker timePicker, CustomDialog dialog, View view, int which) {
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        setCalendar(calendar, true);
        return true;
    }

    public long getTimeInMillis() {
        // Passes false, so the spinner's zone is never applied here; only the clearing of a hidden
        // time takes effect.
        return readMillis(false);
    }

    public Calendar getStartOfDay() {
        // Works on a clone, so the edited calendar is untouched; unlike readMillis it also zeroes
        // milliseconds and ignores timeVisible.
        Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Return time in millis. If the time is not visible, the time of day is cleared.
     *
     * @param useTimeZone if time should be shifted by the offset of the time zone selected
     *                    in the spinner (used only if time zone selection is enabled).
     * @return time in millis
     */
    @Deprecated
    private long readMillis(boolean useTimeZone) {
        // Clones so that clearing the time leaves the edited value as it is; milliseconds are not
        // cleared.
        Calendar cal = (Calendar) calendar.clone();
        if (!timeVisible) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }

        // check if corrective for time zone should be used
        if (this.timezoneEnabled && useTimeZone) {
            long time = cal.getTimeInMillis();
            Date date = new Date(time);

            // set timestamp according to zone
            long offsetOld = cal.getTimeZone().getRawOffset();
            if (cal.getTimeZone().inDaylightTime(date)) {
                offsetOld += cal.getTimeZone().getDSTSavings();
            }
            long offsetNew = timeZone.getRawOffset();
            if (timeZone.inDaylightTime(date)) {
                offsetNew += timeZone.getDSTSavings();
            }
            // Subtracts the selected zone's offset; e.g. an instant of 7,200,000 ms with a zone at
            // GMT+01:00 (3,600,000 ms, no DST) returns 3,600,000.
            time = time - offsetNew;

            // output for possible debug
            if (DebugLog.INSTANCE.isDebug()) {
                Logger4.d("getTime(true), " +
                        "date:" + DisplayFormatter.INSTANCE.formatDateTime(time, true) +
                        ", usersTimestamp:" + (time + offsetNew) +
                        ", offsetNew:" + offsetNew + ", offsetDef:" + offsetOld +
                        ", tz:" + cal.getTimeZone().getDisplayName());
            }

            return time;
        }

        return cal.getTimeInMillis();
    }

    /**
     * Rebuilds the spinner from every available zone ID, taking each offset at the current moment,
     * so zones that share an offset now fall into one row even if their DST rules differ.
     */
    private void populateZones(final TimeZone selectedTimeZone) {
        ArrayList<ZoneEntry> zones = new ArrayList<>();
        String[] ids = TimeZone.getAvailableIDs();
        Date date = new Date();
        for (String id : ids) {
            TimeZone tz = TimeZone.getTimeZone(id);
            long offset = tz.getRawOffset();
            if (tz.inDaylightTime(date)) {
                offset += tz.getDSTSavings();
            }

            // divide ID entry into chunks
            String region = "";
            // Splits at the first slash only: America/Argentina/Buenos_Aires gives region America
            // and city Argentina/Buenos_Aires, while an ID without a slash, such as UTC, keeps an
            // empty region.
            String city = tz.getID();
            if (tz.getID().contains("/")) {
                region = city.substring(0, city.indexOf("/"));
                city = city.substring(city.indexOf("/") + 1);
            }

            // known region is used as a city, without a region
            if (!TextUtils.isEmpty(region)) {
                for (String knownRegion : knownRegions) {
                    if (knownRegion.equalsIgnoreCase(region)) {
                        city = region;
                        region = "";
                        break;
                    }
                }
            }

            // Linear search over the groups built so far; the first zone seen with an offset
            // becomes that group's timeZone, and later zones only add names.
            boolean updated = false;
            for (ZoneEntry entry : zones) {
                if (entry.offset == offset) {
                    entry.addRegion(region);
                    entry.addCity(city);
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                ZoneEntry entry = new ZoneEntry(region, tz, offset);
                entry.addCity(city);
                zones.add(entry);
            }
        }

        // sort zones by the offset
        Collections.sort(zones, (left, right) -> (int) (left.offset - right.offset));

        // prepare items for the spinner
        final List<SpinnerItem> items = new ArrayList<>();
        // Spinner position, SpinnerItem id and the stored preference are the same index. A stored
        // index only means the same zone while the ID list and DST state give the same ordering.
        for (int i = 0, size = zones.size(); i < size; i++) {
            ZoneEntry entry = zones.get(i);
            String title = entry.joinRegions();
            String subtitle = entry.joinCities();

            SpinnerItem item = new SpinnerItem(i);
            // The joined regions are set as title here, then replaced below by the GMT prefix
            // followed by those regions.
            item.setTitle((Object) title);
            item.setDescription(subtitle);
            item.setData(entry);

            // title with the GMT offset
            StringBuilder sb = new StringBuilder("GMT");
            sb.append(entry.offset >= 0 ? "+" : "-");
            // An offset of -16,200,000 ms gives delta 16,200,000, hours 4 and mins (16,200,000 -
            // 14,400,000) / 60,000 = 30, so the prefix reads GMT-04:30; a zero offset shows a plus
            // sign.
            long delta = Math.abs(entry.offset);
            int hours = (int) (delta / (60 * 60 * 1000));
            int mins = (int) ((delta - (60 * 60 * 1000 * hours)) / (60 * 1000));
            sb.append(DisplayFormatter.INSTANCE.formatNumber(hours, 2, 0))
                    .append(":")
                    .append(DisplayFormatter.INSTANCE.formatNumber(mins, 2, 0));
            // A row whose regions join to an empty string shows only the GMT prefix.
            if (!TextUtils.isEmpty(title)) {
                sb.append(" - ").append(title);
            }
            item.setTitle((Object) sb.toString());
            items.add(item);
        }

        // show items on spinner
        timezoneSpinner.setAdapter(new ListItemAdapter(context, items) {
            @Override
            public void onRowBound(ListItemView holder,
                                      SpinnerItem item, int position) {
                // Each row's secondary text is truncated at its end.
                holder.setTextSecStyle(2, TextUtils.TruncateAt.END);
            }
        });

        // listener for zone selection
        timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes items directly, matching the order the adapter was given.
                SpinnerItem item = items.get(position);

                // store last user changed time zone
                AppSettings.INSTANCE.setValue("KEY_I_LAST_USED_TIME_ZONE", Integer.valueOf(position));

                // update selected time zone
                ZoneEntry entry = (ZoneEntry) item.getData();
                if (entry != null) {
                    timeZone = entry.timeZone;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set to the requested zone first; the spinner's selection callback, not this method,
        // later replaces it with the row's zone.
        timeZone = selectedTimeZone;
        int lastSelected = AppSettings.INSTANCE.getValue(
                "KEY_I_LAST_USED_TIME_ZONE", Integer.valueOf(-1)).intValue();
        // A stored index within range wins over selectedTimeZone; an index that is out of range,
        // e.g. after fewer groups form, falls back to matching by offset.
        if (lastSelected >= 0 && items.size() > lastSelected) {
            timezoneSpinner.setSelection(lastSelected);
        } else {
            // set current selected time zone offset
            long currentId = selectedTimeZone != null ? selectedTimeZone.getRawOffset() : 0;
            if (selectedTimeZone != null && selectedTimeZone.inDaylightTime(date)) {
                currentId += selectedTimeZone.getDSTSavings();
            }

            // auto select time zone according to current zone
            for (int i = 0; i < items.size(); i++) {
                ZoneEntry entry = (ZoneEntry) items.get(i).getData();
                if (entry != null && entry.offset == currentId) {
                    timezoneSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Entry for one zone.
     */
    static class ZoneEntry {
        ArrayList<String> regions;
        TimeZone timeZone;
        long offset;
        ArrayList<String> cities;

        /**
         * The first region is stored as given, even when empty; later ones pass addRegion's trim
         * and its empty and duplicate filter, and every city goes through addCity.
         */
        ZoneEntry(String region, TimeZone tz, long offset) {
            this.regions = new ArrayList<>();
            this.regions.add(region);
            this.timeZone = tz;
            this.offset = offset;
            this.cities = new ArrayList<>();
        }

        void addRegion(String region) {
            region = region.trim();
            if (!TextUtils.isEmpty(region) && !regions.contains(region)) {
                regions.add(region);
            }
        }

        void addCity(String city) {
            city = city.trim();
            if (!TextUtils.isEmpty(city) && !cities.contains(city)) {
                cities.add(city);
            }
        }

        String joinRegions() {
            // Sorts the list in place before joining with a comma and space; e.g. Europe and
            // Africa give "Africa, Europe".
            Collections.sort(regions);
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = regions.size(); i < size; i++) {
                sb.append(regions.get(i));
                if (i < size - 1) {
                    sb.append(", ");
                }
            }

            return sb.toString();
        }

        String joinCities() {
            // Same in-place sort and join as joinRegions, used as the row description.
            Collections.sort(cities);
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = cities.size(); i < size; i++) {
                sb.append(cities.get(i));
                if (i < size - 1) {
                    sb.append(", ");
                }
            }

            return sb.toString();
        }
    }
}
