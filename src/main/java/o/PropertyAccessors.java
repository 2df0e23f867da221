/*
 * Static get/set helpers for a FloatSettingBase, offered as an Object-typed pair and a float-typed
 * pair.
 */
package o;

public final class PropertyAccessors {
   public static final Object getValue(FloatSettingBase setting) {
      return setting.getRawValue();
   }

   public static final void setValue(FloatSettingBase setting, Object value) {
      // Accepts any Number, so an Integer 3 becomes 3.0f. A value that is not a Number throws
      // ClassCastException.
      setting.updateValue(((Number)value).floatValue());
   }

   public static final Float getFloat(FloatSettingBase setting) {
      return setting.getValue();
   }

   public static final void setFloat(FloatSettingBase setting, float value) {
      setting.setValue(value);
   }
}
