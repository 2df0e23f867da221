/*
 * Reads a StateSet block from XML into States keyed by id, each holding Variants bounded by width
 * and height. It then answers which constraint resource id fits a state at a given size. The
 * constructor parses at once, and each Variant tag is attached to the most recent State.
 * resolveVariant and the findVariant overloads look up a state and test its variants in order,
 * falling back to the state's own constraintsId when none fits.
 */
package o;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.util.Xml;

import androidx.constraintlayout.widget.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

public class StateSetParser {
  /**
   * Read from the StateSet defaultState attribute; -1 when the attribute is absent.
   */
  int defaultState = -1;
  private SparseArray<State> states = new SparseArray<StateSetParser.State>();
  private SparseArray<zzs> sets = new SparseArray<zzs>();
  /**
   * Used by findVariant as the state id when orig equals containerId and containerId is not -1.
   */
  int currentState = -1;
  /**
   * When not -1, findVariant first tests the variant at index orig before searching.
   */
  int selectedVariant = -1;
  private Attachment$UnsupportedAttachmentException attachment = null;

  public StateSetParser(Context context, XmlPullParser parser) {
    parse(context, parser);
  }

  private void parse(Context context, XmlPullParser parser) {
    State curState = null;
    TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.StateSet);
    int indexCount = a.getIndexCount();
    for (int i = 0; i < indexCount; i++) {
      int attr = a.getIndex(i);
      if (attr == R.styleable.StateSet_defaultState) {
        defaultState = a.getResourceId(attr, defaultState);
      }
    }
    a.recycle();

    try {
      int eventType = parser.getEventType();
      // Parsing stops at the end of the document or at the closing StateSet tag, whichever comes
      // first; tags not named here are ignored.
      while (eventType != XmlPullParser.END_DOCUMENT) {

        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            String name = parser.getName();

            break;
          case XmlPullParser.START_TAG:
            name = parser.getName();
            switch (name) {
              case "LayoutDescription":
                break;
              case "StateSet":
                break;
              case "State":
                State state = new State(context, parser);
                curState = state;
                states.put(curState.id, curState);
                break;
              case "Variant":
                Variant variant = new Variant(context, parser);
                // A Variant that appears before any State is dropped.
                if (curState != null) {
                  curState.addVariant(variant);
                }
                break;
            }
            break;
          case XmlPullParser.END_TAG:
            name = parser.getName();
            if ("StateSet".equals(name)) {
              return; // This is for the enclosing element
            }
            break;
        }
        eventType = parser.next();
      }
    } catch (XmlPullParserException e) {
      // On XML or IO errors the trace is printed, and the states parsed so far are kept.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  static class State {
    public State(Context context, XmlPullParser parser) {
      TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.State);
      int N = a.getIndexCount();
      for (int i = 0; i < N; i++) {
        int attr = a.getIndex(i);
        if (attr == R.styleable.State_android_id) {
          id = a.getResourceId(attr, id);
        } else if (attr == R.styleable.State_constraints) {
          constraintsId = a.getResourceId(attr, constraintsId);
          String type = context.getResources().getResourceTypeName(constraintsId);
          String fullName = context.getResources().getResourceName(constraintsId);
          if ("layout".equals(type)) {
            isLayout = true;
          }
        }
      }
      a.recycle();
    }

    int id;
    int constraintsId = -1;
    boolean isLayout = false;

    ArrayList<Variant> variants = new ArrayList<Variant>();

    void addVariant(Variant v) {
      variants.add(v);
    }

    /**
     * Returns the index of the first variant that fits, so order in the XML settles overlaps; -1
     * when none fits.
     */
    public int findVariantIndex(float x, float y) {
      for (int i = 0; i < variants.size(); i++) {
        if (variants.get(i).matches(x, y)) {
          return i;
        }
      }
      return -1;
    }
  }

  public int findVariant(int containerId, int width, int height) {
    // Passing -1 as orig makes orig differ from containerId unless containerId is also -1.
    return findVariant(-1, containerId, width, height);
  }

  public int resolveVariant(int orig, int state, float width, float height) {
    State currentState = states.get(state);
    // An unknown state id is returned unchanged.
    if (currentState == null) {
      return state;
    }
    // -1 for width or height means the size is unknown; then orig is kept if it is the state's
    // constraints or any variant's, and otherwise the state's constraintsId is returned.
    if (width != -1 && height != -1) {
      Variant match = null;
      for (Variant variant :
              currentState.variants) {
        // The last fitting variant wins unless orig itself fits: with fitting variants 10 and 20,
        // orig 5 gives 20 and orig 10 gives 10.
        if (variant.matches(width, height)) {
          if (orig == variant.constraintId) {
            return orig;
          }
          match = variant;
        }
      }
      if (match != null) {
        return match.constraintId;
      }
    } else if (currentState.constraintsId == orig) {
      return orig;
    } else {
      for (Variant variant :
              currentState.variants) {
        if (orig == variant.constraintId) {
          return orig;
        }
      }
    }
    // Also reached when width and height are known but no variant fits.
    return currentState.constraintsId;
  }

  public int findVariant(int orig, int containerId, float width, float height) {

    // When orig equals containerId, the state comes from currentState, or, when both are -1, from
    // valueAt(0), the stored state with the smallest id.
    if (orig == containerId) {
      State currentState;
      if (containerId == -1) {
        currentState = states.valueAt(0);
      } else {
        currentState = states.get(this.currentState);
      }

      if (currentState == null) {
        return -1;
      }
      if (selectedVariant != -1) {
        if (currentState.variants.get(orig).matches(width, height)) {
          return orig;
        }
      }

      int index = currentState.findVariantIndex(width, height);
      // A found index equal to orig returns orig itself rather than that variant's constraintId.
      if (orig == index) {
        return orig;
      }

      return index == -1 ? currentState.constraintsId : currentState.variants.get(index).constraintId;
    }

    // Otherwise containerId names the state directly; -1 when no such state is stored.
    State state = states.get(containerId);
    if (state == null) {
      return -1;
    }
    int mVariantIndex = state.findVariantIndex(width, height);
    return mVariantIndex == -1 ? state.constraintsId : state.variants.get(mVariantIndex).constraintId;
  }

  static class Variant {

    /**
     * NaN marks a bound that was not given; getDimension yields pixels.
     */
    float minWidth = Float.NaN;
    float minHeight = Float.NaN;
    float maxWidth = Float.NaN;
    float maxHeight = Float.NaN;

    int constraintId = -1;
    boolean isLayout = false;

    public Variant(Context context, XmlPullParser parser) {
      TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.Variant);
      int N = a.getIndexCount();
      for (int i = 0; i < N; i++) {
        int attr = a.getIndex(i);
        if (attr == R.styleable.Variant_constraints) {
          constraintId = a.getResourceId(attr, constraintId);
          String type = context.getResources().getResourceTypeName(constraintId);
          String fullName = context.getResources().getResourceName(constraintId);
          if ("layout".equals(type)) {
            isLayout = true;
          }
        } else if (attr == R.styleable.Variant_region_heightLessThan) {
          maxHeight = a.getDimension(attr, maxHeight);
        } else if (attr == R.styleable.Variant_region_heightMoreThan) {
          minHeight = a.getDimension(attr, minHeight);
        } else if (attr == R.styleable.Variant_region_widthLessThan) {
          maxWidth = a.getDimension(attr, maxWidth);
        } else if (attr == R.styleable.Variant_region_widthMoreThan) {
          minWidth = a.getDimension(attr, minWidth);
        }
      }
      a.recycle();
    }

    /**
     * Bounds are inclusive: with minWidth 600, width 600 fits and 599 does not; unset bounds never
     * reject.
     */
    boolean matches(float currentWidth, float currentHeight) {
      if (!Float.isNaN(minWidth)) {
        if (currentWidth < minWidth) {
          return false;
        }
      }
      if (!Float.isNaN(minHeight)) {
        if (currentHeight < minHeight) {
          return false;
        }
      }
      if (!Float.isNaN(maxWidth)) {
        if (currentWidth > maxWidth) {
          return false;
        }
      }
      if (!Float.isNaN(maxHeight)) {
        if (currentHeight > maxHeight) {
          return false;
        }
      }

      return true;
    }
  }
}
