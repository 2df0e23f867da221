/*
 * Holds summary figures for one track (shape, distance, difficulty, ascent, descent and time) and
 * converts them to and from a ValueMap. toJsonObject writes every field under its own key, and
 * readFrom reads those keys back. setDefaults gives each field its starting value, and readFrom
 * leaves a field unchanged when its key is absent.
 */
package model;

import o.ArrayTransform;
import o.JsonModel;
import o.ValueMap;

public class TrackSummary extends JsonModel {
    private ArrayTransform trackShape;
    private float distance;
    private int difficultyLevel;
    private float ascent;
    private float descent;
    private long time;

    public TrackSummary() {
        // Creates an empty object.
    }

    public TrackSummary(ValueMap json) {
        super(json);
    }

    @Override
    protected void setDefaults() {
        trackShape = ArrayTransform.UNDEFINED;
        distance = 0;
        // Unlike the other numbers, difficulty starts at -1 rather than 0, so a difficulty read as
        // 0 stays distinct from the starting value.
        difficultyLevel = -1;
        ascent = 0;
        descent = 0;
        time = 0;
    }

    public float distance() {
        return distance;
    }

    public float ascent() {
        return ascent;
    }

    public float descent() {
        return descent;
    }

    public long time() {
        return time;
    }

    @Override
    public ValueMap toJsonObject() {
        ValueMap json = new ValueMap();
        // The shape is stored as its int value. readFrom turns it back into a track shape through
        // ArrayTransform.fromValue.
        json.put("trackShape",trackShape.getValue());
        json.put("distance",distance);
        json.put("difficultyLevel",difficultyLevel);
        json.put("ascent",ascent);
        json.put("descent",descent);
        json.put("time",time);
        return json;
    }

    @Override
    protected void readFrom(ValueMap json) {
        // Each key is tested on its own, so a map holding only some keys updates just those fields
        // and leaves the rest as they were.
        if (json.containsKey("trackShape")){
            int val = json.read("trackShape").intValue();
            trackShape = ArrayTransform.fromValue(val);
        }
        if (json.containsKey("distance")){
            distance = json.read("distance").floatValue();
        }
        // The difficulty is read from the key it is written to, or from the short key if only that is present.
        if (json.containsKey("difficultyLevel")){
            difficultyLevel = json.read("difficultyLevel").intValue();
        } else if (json.containsKey("difficLvl")){
            difficultyLevel = json.read("difficLvl").intValue();
        }
        if (json.containsKey("ascent")){
            ascent = json.read("ascent").floatValue();
        }
        if (json.containsKey("descent")){
            descent = json.read("descent").floatValue();
        }
        if (json.containsKey("time")){
            // Time is read as a long, matching the long that toJsonObject stores.
            time = json.read("time").longValue();
        }
    }
}
