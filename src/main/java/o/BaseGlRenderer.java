/*
 * Abstract GLSurfaceView renderer that owns the drawing surface and leaves scene work to
 * subclasses. onSurfaceCreated builds the LayoutOwner with the createClearColor background and
 * then calls onConfigChosen. onSurfaceChanged records the size and replaces the GlSprite. Each
 * onDrawFrame calls onPrepareFrame, then clears the sprite, adds it to the LayoutOwner, draws it
 * and finishes it. The sprite and layout owner exist only after both surface callbacks have run,
 * so drawing must come after them.
 */
package o;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import app.Logger4;

public abstract class BaseGlRenderer implements GLSurfaceView.Renderer {
    private long frameCount;
    private final Context context;
    /**
     * True from construction and after every size change until one frame has been drawn; handed to
     * onPrepareFrame so subclasses know to rebuild.
     */
    private boolean surfaceDirty;
    private long secondStartMillis;
    /**
     * Counts frames since secondStartMillis and drops to 0 once 1000 ms have passed, so it reports
     * the current window, not the previous second's total.
     */
    private long framesThisSecond;
    /**
     * Picks the GlSprite constructor in onSurfaceChanged and defaults to V11, so it only takes
     * effect if it is set before the surface changes.
     */
    private RendererSurfaceView.EglVersion renderMode;
    private int width;
    private int height;
    private GlSprite sprite;
    private LayoutOwner layoutOwner;

    BaseGlRenderer(Context context) {
        this.context = context;
        this.surfaceDirty = true;
        this.secondStartMillis = System.currentTimeMillis();
        this.framesThisSecond = 0;
        this.renderMode = RendererSurfaceView.EglVersion.V11;
        this.width = 0;
        this.height = 0;
        this.sprite = null;
        this.layoutOwner = null;
    }

    public void setRenderMode(RendererSurfaceView.EglVersion renderMode) {
        this.renderMode = renderMode;
    }

    public abstract void onConfigChosen(EGLConfig config);

    public abstract void onPrepareFrame(boolean surfaceDirty);

    public abstract boolean onTouchEvent(MotionEvent event);

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GlobalSettings.glSurfaceCreated = true;
        this.layoutOwner = new LayoutOwner();
        Color2 clearColor = createClearColor();
        this.layoutOwner.setBackground(clearColor.red(), clearColor.green(), clearColor.blue());

        // Called last so subclasses can already use getLayoutOwner here.
        onConfigChosen(config);
    }

    public Color2 createClearColor() {
        return new Color2(100, 100, 100);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger4.d("BasicGlRenderer", "onSurfaceChanged(" + gl + ", " + width + ", " + height + ")");
        this.width = width;
        this.height = height;
        this.surfaceDirty = true;

        // Every size change releases the old sprite before it is replaced.
        if (this.sprite != null) {
            this.sprite.release();
        }

        // V11 builds the sprite from the GL10 handle; every other version builds it from the size
        // alone.
        switch (this.renderMode) {
            case V11:
                this.sprite = new GlSprite(gl, width, height);
                return;
            default:
                this.sprite = new GlSprite(width, height);
                return;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        onPrepareFrame(this.surfaceDirty);
        drawFrame();
        // Cleared after drawing, so only the first frame after a surface change sees true.
        this.surfaceDirty = false;
        this.frameCount++;
        this.framesThisSecond++;
        long currentMillis = System.currentTimeMillis();
        // Example: with the window starting at 5000 ms and a frame at 6000 ms, the counter goes up
        // and is then reset to 0, and the new window starts at 6000.
        if (currentMillis - this.secondStartMillis >= 1000) {
            this.framesThisSecond = 0;
            this.secondStartMillis = currentMillis;
        }
    }

    private void drawFrame() {
        this.sprite.clear(new Color2(10, 10, 10));
        this.layoutOwner.add(this.sprite);
        this.layoutOwner.draw(this.sprite);
        this.sprite.finish();
    }

    public void onSurfaceDestroyed() {
        Logger4.d("BasicGlRenderer", "onSurfaceDestroyed()");
    }

    public Context getContext() {
        return this.context;
    }

    GlSprite getSprite() {
        return this.sprite;
    }

    public LayoutOwner getLayoutOwner() {
        return this.layoutOwner;
    }

    public long getFrameCount() {
        return this.frameCount;
    }

    long getFramesThisSecond() {
        return this.framesThisSecond;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
