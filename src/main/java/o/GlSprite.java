/*
 * Wraps a width-by-height GL drawing target. Each instance takes an id from a static counter and
 * owns a GlDrawer, made in the constructor, that does the clear, draw, finish and texture work
 * these methods forward to. Listeners and shader observers live in lists that release empties
 * before it releases the drawer and nulls it. Transient fields are not serialized, so after
 * deserialization they hold Java defaults rather than their initializers.
 */
package o;

import java.io.Serializable;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GlSprite implements Serializable {
    transient Decoder decoder;
    private static long nextId = 0;
    transient GlDrawer drawer = null;
    transient private ArrayList<SpriteListener> listeners = new ArrayList<SpriteListener>(2);
    transient private ArrayList<ShaderTag> observers = new ArrayList<ShaderTag>(1);
    transient boolean frozen = false;
    transient Texture texture = null;
    private Long id = null;
    private int state = 0;
    transient long ticks = 0;
    boolean valid = false;

    int handle = -1;
    int bufferId = -1;

    private Color2 color = new Color2();

    static int debugState;

    int area;
    int width;
    int height;
    float centerX;
    float centerY;

    /**
     * Area and centre come from the size, so 5 by 4 gives area 20 and centre (2.5, 2.0). A failing
     * drawer init is logged, not thrown. The state, copied into the static debugState, ends as
     * 0x01 when gl is given and 0x02 when it is null.
     */
    public GlSprite(GL10 gl, int width, int height) {
        id = nextId++;
        valid = true;
        this.area = width * height;

        this.width = width;
        this.height = height;

        this.centerX = width / 2.0f;
        this.centerY = height / 2.0f;

        try {
            debugState = this.state = 0;

            this.drawer = new GlDrawer();
            drawer.init(gl, this.width, this.height);

        } catch (Exception ex) {
            SceneLog.logError(ex,0);
        }
        if (gl != null) {
            state = 0x01;
            debugState = state;
        } else {
            state = 0x02;
            debugState = state;
        }
    }

    public GlSprite(int width, int height) {
        this(null, width, height);
    }

    public Long getId() {
        return id;
    }

    public void removeObserver(ShaderTag e) {
        observers.remove(e);
        drawer.remove(e);
    }

    public void clearObservers() {
        for (int i = 0; i < observers.size(); i++) {
            removeObserver(observers.get(i));
        }
    }

    /**
     * The order matters: listeners already marked removed are purged before the rest are detached,
     * then observers leave both the list and the drawer, and the drawer is released last.
     */
    public void release() {
        purgeListeners();
        detachListeners();
        clearObservers();
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setColor(Color2 c) {
        drawer.setColor(c);
    }

    /** Starts a frame: the whole sprite is cleared to the colour. */
    public void clear(Color2 c) {
        drawer.clear(c);
    }

    /** Ends a frame. */
    public void finish() {
        drawer.finish();
    }

    /**
     * A null colour draws untinted, with the filter flag off and every channel at 255; otherwise
     * the colour's red, green and blue become the filter. The drawer takes alpha and filter right
     * after fStartLeft, ahead of the other three frame coordinates.
     */
    public void draw(
            Texture page,
            int itexId,
            int utLeft,
            int vtUp,
            int utRight,
            int vtdown,
            int fStartLeft,
            int fStartTop,
            int fEndRight,
            int fEndBottom,
            boolean alpha,
            Color2 color) {
        int filter_r =255;
        int filter_g =255;
        int filter_b =255;
        boolean filter = false;
        if(color!=null) {
            filter = true;
            filter_r=color.red();
            filter_g=color.green();
            filter_b=color.blue();
        }
        drawer.draw(page, this,itexId, utLeft, vtUp, utRight, vtdown, fStartLeft,alpha,filter, fStartTop, fEndRight, fEndBottom,filter_r,filter_g,filter_b);
    }

    public void update() {
        this.markUpdated();
        drawer.updateTexture();
    }

    private void markUpdated() {
        // While frozen, update still refreshes the texture, but the tick count stays where it is.
        if (!frozen) {
            ticks++;
        }
    }

    /**
     * Removed listeners are purged first, so an equal listener already marked removed cannot block
     * the add; duplicates by equals are ignored.
     */
    final void addListener(SpriteListener e) {
        this.purgeListeners();
        if (!listeners.contains(e)) {
            listeners.add(e);
        }
    }

    private void purgeListeners() {
        // The list is null after deserialization because transient fields skip their initializers,
        // so it is rebuilt here.
        if (listeners == null) {
            listeners = new ArrayList<SpriteListener>(2);
        }
        // Removed entries are gathered into a lazily made list and taken out afterwards, so the
        // index loop never sees the list shrink.
        ArrayList<SpriteListener> dead = null;
        for (int i = 0; i < listeners.size(); i++) {
            SpriteListener e = listeners.get(i);
            if (e.removed) {
                if (dead == null) {
                    dead = new ArrayList<SpriteListener>();
                }
                dead.add(e);
            }
        }
        if (dead != null) {
            for (int i = 0; i < dead.size(); i++) {
                listeners.remove(dead.get(i));
            }
        }
    }

    private void detachListeners() {
        // An exception ends the loop and leaves the later listeners attached; it is logged as a
        // warning instead of propagating.
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).detach(this);
            }
        } catch (Exception ex) {
            SceneLog.logWarning("Couldn't unregister visibility list!", 1);
        }
    }

    /**
     * On garbage collection this runs the same purge and detach, but it neither clears observers
     * nor releases the drawer.
     */
    @Override
    protected void finalize() {
        this.purgeListeners();
        this.detachListeners();
    }
}
