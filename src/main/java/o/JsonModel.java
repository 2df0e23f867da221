package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to serialize your POJO classes.
 */
public abstract class JsonModel {

    protected abstract void setDefaults();

    protected abstract void readFrom(JsonObject json);

    public abstract JsonObject toJsonObject();

    /**
     * setDefaults runs from this constructor, before subclass field initializers; a subclass field
     * initializer would overwrite its default.
     */
    public JsonModel() {
        setDefaults();
    }

    public JsonModel(JsonObject json) {
        this();
        readFrom(json);
    }

    /**
     * A null array gives an empty list. Each element must be a JsonObject, and type needs an
     * accessible no-arg constructor, which applies defaults first.
     */
    protected static List<? extends JsonModel> fromJsonArray(Class<? extends JsonModel> type, JsonArray jsonArray) {
        List<JsonModel> result = new ArrayList<>();
        if(jsonArray == null) return result;
        for (Object o : jsonArray) {
            JsonObject json = (JsonObject)o;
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

    protected JsonArray toJsonArray(List<? extends JsonModel> objects) {
        JsonArray result = new JsonArray();
        for (JsonModel model : objects) {
            // Null entries are skipped, so the array can be shorter than the list.
            if(model != null) {
                result.add(model.toJsonObject());
            }
        }
        return result;
    }
}
