/*
 * Describes a request to pick a location: PickRequest collects options through chainable setters,
 * writeTo stores them as Intent extras, and readFrom rebuilds an equivalent request on the
 * receiving side. The PickSource codes double as extra keys, so a disabled source travels as a
 * boolean extra named by its code and set to false. The location source, point and name travel
 * together, and only when a positive source and a point are set; the EPSG code travels only when
 * positive. writeTo and readFrom must keep the same key names and defaults for a request to
 * round-trip.
 */
package o;

import android.content.Intent;

import com.dradenia.locus.core.R;

import java.io.IOException;

/**
 * Parameters of a location pick request and the available pick sources.
 */
public class MediaDescription {



    /**
     * Each constant's code is also the Intent extra key for its disabled flag; readFrom checks
     * every constant, so a new constant is restored without further changes.
     */
    public enum PickSource {

        /**
         * Pick location address.
         */
        ADDRESS(10101),
        /**
         * Pick location from contact.
         */
        CONTACT(10102),
        /**
         * Pick location from entering coordinates.
         */
        COORDINATES(10103),
        /**
         * Pick location from current GPS position.
         */
        GPS(10104),
        SCREEN_CENTER(10105),
        /**
         * Pick location from map.
         */
        MAP_PICK(10106),
        /**
         * Pick location from POI.
         */
        POI(10107),
        EXTERNAL(10108),
        /**
         * Pick location from Map Search and Move panel.
         */
        SEARCH_AND_MOVE(10109),
        /**
         * Pick location from projection.
         */
        PROJECTION(10111),
        /**
         * Get location from text in clipboard
         */
        CLIPBOARD(10113);

        private final int code;

        PickSource(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static class PickRequest {


        /**
         * Fixed at construction; readFrom restores it and falls back to 10100 when the extra is
         * absent.
         */
        private final int requestCode;
        private CharSequence title;
        private int icon;
        /**
         * -1 by default, and readFrom keeps -1 when the extra is missing.
         */
        private int autorun;
        /**
         * Not set by the constructor, so it is null until setAutorunExtra runs; that setter turns
         * null into an empty string, so after readFrom it is never null.
         */
        private String autorunExtra;
        private boolean allowEditSources;
        private boolean gpsAllowIfDisabled;
        private boolean allowOfflineAddress;
        /**
         * setDisabledSources skips codes already present, so each code appears once.
         */
        private final IntArrayList disabledSources;


        public PickRequest(int requestCode) {
            this.requestCode = requestCode;
            this.title = ResourceHelper.getString(R.string.pick_location);
            this.icon = R.drawable.ic_get_location;
            this.autorun = -1;
            this.allowEditSources = true;
            this.gpsAllowIfDisabled = false;
            this.allowOfflineAddress = false;
            disabledSources  = new IntArrayList();

            this.locationSource = -1;
            this.locationName = "";
            this.locationPoint = null;
        }

        public int getRequestCode(){
            return requestCode;
        }

        protected CharSequence getTitle() {
            return title;
        }

        protected int getIcon() {
            return icon;
        }

        public PickRequest setTitle(CharSequence title) {
            return setTitle(title, icon);
        }

        /**
         * A title that StringUtils.hasText rejects leaves the current title, which is the
         * constructor default unless changed; an icon of 0 falls back to the default icon, so a
         * missing EXTRA_ICON in readFrom reads as 0 and gets the default.
         */
        public PickRequest setTitle(CharSequence title, int icon) {
            if(StringUtils.hasText(title) ){
                this.title = title;
            }
            this.icon = icon != 0 ? icon: R.drawable.ic_get_location;
            return this;
        }

        public int getAutorun() {
            return autorun;
        }

        public PickRequest setAutorun(int autorun) {
            this.autorun = autorun;
            return this;
        }

        String getAutorunExtra() {
            return autorunExtra;
        }

        public PickRequest setAutorunExtra(String autorunExtra) {
            this.autorunExtra = autorunExtra != null ? autorunExtra : "";
            return this;
        }

        /**
         * True only if both the request flag and the resource flag are set; writeTo sends only the
         * request flag, so the resource is checked again on the reading side.
         */
        public boolean isAllowEditSources() {
            return allowEditSources &&
                ResourceHelper.getBoolean(R.bool.param_get_location_src_edit);
        }

        public PickRequest setAllowEditSources(boolean allowEditSources) {
            this.allowEditSources = allowEditSources;
            return this;
        }

        public boolean isGpsAllowIfDisabled() {
            return gpsAllowIfDisabled;
        }

        public PickRequest setGpsAllowIfDisabled(boolean gpsAllowIfDisabled) {
            this.gpsAllowIfDisabled = gpsAllowIfDisabled;
            return this;
        }

        public boolean isAllowOfflineAddress() {
            return allowOfflineAddress;
        }

        /**
         * Returns nothing, unlike the other setters, so it cannot be part of a call chain.
         */
        public void setAllowOfflineAddress(boolean allowOfflineAddress) {
            this.allowOfflineAddress = allowOfflineAddress;
        }

        public boolean isSourceDisabled(int sourceCode){
            return disabledSources.contains(sourceCode);
        }

        /**
         * Adds to the codes already disabled instead of replacing them; null is ignored and
         * repeated codes are skipped, e.g. {10104, 10104} adds 10104 once.
         */
        public PickRequest setDisabledSources(int[] disabledSources) {
            if(disabledSources == null)
                return this;
            for (int ds : disabledSources) {
                if(!this.disabledSources.contains(ds)){
                    this.disabledSources.add(ds);
                }
            }
            return this;
        }


        //位置源
        private int locationSource;
        //位置名稱
        private CharSequence locationName;
        //位置點
        private  Location2 locationPoint;


        int getLocationSource() {
            return locationSource;
        }

        public PickRequest setLocationSource(int locationSource) {
            this.locationSource = locationSource;
            return this;
        }

        CharSequence getLocationName() {
            return locationName;
        }

        public PickRequest setLocationName(CharSequence locationName) {
            this.locationName = locationName != null ? locationName : "";
            return this;
        }

        public Location2 getLocationPoint() {
            return locationPoint;
        }

        public PickRequest setLocationPoint(Location2 locationPoint) {
            this.locationPoint = locationPoint;
            return this;
        }

        //EPSG格式坐標代碼
        public int coordinateEpsg = -1;
        // 將請求寫入Intent
        void writeTo(Intent i) {
            i.putExtra("EXTRA_REQUEST_CODE", requestCode);


            i.putExtra("EXTRA_TITLE", title);
            i.putExtra("EXTRA_ICON", icon);
            i.putExtra("EXTRA_AUTORUN", autorun);
            i.putExtra("EXTRA_AUTORUN_EXTRA", autorunExtra);
            i.putExtra("EXTRA_ALLOW_EDIT_SOURCES", allowEditSources);
            i.putExtra("EXTRA_GPS_ALLOW_IF_DISABLED", gpsAllowIfDisabled);
            i.putExtra("EXTRA_ALLOW_OFFLINE_ADDRESS", allowOfflineAddress);
            // Each disabled code becomes its own boolean extra, e.g. with GPS disabled the extra
            // "10104" is set to false; enabled sources get no extra.
            int len = disabledSources.size();
            for (int index = 0; index < len; index++) {
                i.putExtra(String.valueOf(disabledSources.get(index)), false);
            }


            // With the constructor defaults (-1 and null) no location is written; the three extras
            // go together so readFrom can test for EXTRA_LOC_SOURCE alone.
            if(locationSource>0 && locationPoint !=null){
                i.putExtra("EXTRA_LOC_SOURCE", locationSource);
                i.putExtra("EXTRA_LOC_OBJECT",locationPoint.getAsBytes() );
                i.putExtra("EXTRA_LOC_NAME", locationName);
            }


            //EPSG格式坐標代碼
            if(coordinateEpsg > 0){
                // Non-positive codes, including the default -1, are omitted, and readFrom then
                // restores -1.
                i.putExtra("cooEpsg", coordinateEpsg);
            }

        }

        // 從Intent讀取請求
        static PickRequest readFrom(Intent i) {

            // Starting from constructor defaults lets each missing extra fall back to the value
            // writeTo started from.
            PickRequest result = new PickRequest(i.getIntExtra("EXTRA_REQUEST_CODE", 10100));

            result.setTitle(i.getCharSequenceExtra("EXTRA_TITLE"),
                    i.getIntExtra("EXTRA_ICON", 0));
            result.setAutorun(i.getIntExtra("EXTRA_AUTORUN", result.autorun));
            result.setAutorunExtra(i.getStringExtra("EXTRA_AUTORUN_EXTRA"));
            result.setAllowEditSources(i.getBooleanExtra("EXTRA_ALLOW_EDIT_SOURCES", result.allowEditSources));
            result.setGpsAllowIfDisabled(i.getBooleanExtra("EXTRA_GPS_ALLOW_IF_DISABLED", result.gpsAllowIfDisabled));
            result.setAllowOfflineAddress(i.getBooleanExtra("EXTRA_ALLOW_OFFLINE_ADDRESS", result.allowOfflineAddress));

            // 讀取停用的位置源
            for (PickSource ps : PickSource.values()) {
                // Absent keys read as true, so only sources written as false are disabled; codes
                // that are not PickSource values are written by writeTo but not read back here.
                if (!i.getBooleanExtra(String.valueOf(ps.getCode()), true)) {
                    result.disabledSources.add(ps.getCode());
                }
            }

            // If restoring the point throws IOException, the source is already set but the point
            // stays null and the name stays empty, and the EPSG code is still read.
            try {
                if(i.hasExtra("EXTRA_LOC_SOURCE")){
                    result.setLocationSource(i.getIntExtra("EXTRA_LOC_SOURCE", result.locationSource));
                    Location2 tempLocation = new Location2();
                    tempLocation.setAsBytes(i.getByteArrayExtra("EXTRA_LOC_OBJECT"));
                    result.setLocationPoint(tempLocation);
                    result.setLocationName(i.getCharSequenceExtra("EXTRA_LOC_NAME"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // EPSG格式坐標代碼
            result.coordinateEpsg = i.getIntExtra("cooEpsg", result.coordinateEpsg);

            return result;
        }
    }
}
