package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to serialize your POJO classes.
 */
public abstract class JsonModel {

    protected abstract void setDefaults();

    protected abstract void readFrom(ValueMap json);

    public abstract ValueMap toJsonObject();

    /**
     * setDefaults runs from this constructor, before subclass field initializers; a subclass field
     * initializer would overwrite its default.
     */
    public JsonModel() {
        setDefaults();
    }

    public JsonModel(ValueMap json) {
        this();
        readFrom(json);
    }

    /**
     * A null array gives an empty list. Each element must be a ValueMap, and type needs an
     * accessible no-arg constructor, which applies defaults first.
     */
    protected static List<? extends JsonModel> fromJsonArray(Class<? extends JsonModel> type, ArrayReader jsonArray) {
        List<JsonModel> result = new ArrayList<>();
        if(jsonArray == null) return result;
        for (Object o : jsonArray) {
            ValueMap json = (ValueMap)o;
            try {
                JsonModel model = type.newInstance();
                model.readFrom(json);
                result.add(model);
            } catch (InstantiationException|IllegalAccessException e) {
                throw new IllegalArgumentException("fromJsonArray: Can not intialize: " + type.getSimpleName(), e);
            }
        }
        return result;
    }

    protected ArrayReader toJsonArray(List<? extends JsonModel> objects) {
        ArrayReader result = new ArrayReader();
        for (JsonModel model : objects) {
            // Null entries are skipped, so the array can be shorter than the list.
            if(model != null) {
                result.add(model.toJsonObject());
            }
        }
        return result;
    }
}
