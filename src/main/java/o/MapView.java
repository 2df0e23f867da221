/*
 * A FrameLayout that stacks three MapDataCanvasView layers and a MapLabelView over one MapContent.
 * It turns touch, mouse-scroll, key and orientation-sensor input into camera pans, zooms and
 * rotations, and it reports taps, long presses and selections to a StoreItemsListener. Each touch
 * goes from onTouchEvent to handleTouch, which offers it first to SingleFingerZoomHandler, then to
 * the content's selection, then to ScaleListener for multi-finger gestures, and last to a
 * GestureController that drives GestureHandler. createGestureHandlers replaces the GestureHandler,
 * and a handler acts only while it is the current one. Label display, the multi-touch overlay item
 * and sensor registration are kept in step with the shared mapState.
 */
package o;

import app.ViewUtils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import app.DebugUtils;
import common.DrawerSpaceLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout implements SensorSource, MapScreen.Host {
  protected Context context;
  
  /**
   * Set through setParentBounds and null until then. Its anchor offsets widen the edge targets in
   * centerToLabelLocation, and it is passed to layoutForPriority.
   */
  public DrawerSpaceLayout padding;
  /**
   * Starts as a ClearingMapListener. Queries, taps and long presses use it without a null check,
   * so a null listener fails on the first callback.
   */
  private StoreItemsListener storeItemsListener;
  public MapScreenComponents screenComponents;
  protected MapContent mapState;
  private MapDataCanvasView mapOnlyCanvas;
  private MapDataCanvasView dataOnlyCanvas;
  private MapDataCanvasView fullCanvas;
  private MapLabelView labelView;
  private GestureHandler gestureHandler;
  private GestureController gestureController;
  private ScaleListener scaleListener;
  private SingleFingerZoomHandler singleFingerZoom;
  /**
   * Wall-clock time of the last touch that reached handleTouch on an enabled view. isRecentTouch
   * compares against it.
   */
  private long lastTouchTime;
  /**
   * Largest pointer count seen during the current multi-touch gesture. ACTION_DOWN and ACTION_UP
   * reset it, and a value of 2 at a quick ACTION_UP marks a two-finger tap.
   */
  private int maxPointerCount;
  /**
   * Time of the last ACTION_DOWN. ACTION_UP sets it to zero, so a finished gesture cannot count as
   * a quick tap.
   */
  private long lastTapTime;
  /**
   * Set when a pointer lifts during multi-touch or when a quick two- or three-finger tap ends.
   * Single taps within 500 ms after it are dropped.
   */
  private long lastDoubleTapTime;
  private MultiTouchOverlay multiTouchOverlay;
  /**
   * Gates both the double-tap-and-drag zoom and pinch zoom. initialize sets it to true.
   */
  private boolean allowScaleZoom;
  
  public MapView(Context context) {
    super(context);
    this.context = context;
    initialize(MapContent.Companion.getDefault());
  }
  
  public MapView(Context context, MapContent mapState) {
    super(context);
    this.context = context;
    initialize(mapState);
  }
  
  public MapView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    this.context = context;
    initialize(MapContent.Companion.getDefault());
  }
  
  public MapView(Context context, AttributeSet attributeSet, int style) {
    super(context, attributeSet, style);
    this.context = context;
    initialize(MapContent.Companion.getDefault());
  }
  
  /**
   * The order matters. The three canvases must exist before updateBackgroundLayers reads
   * fullCanvas, and the label view is added last so FrameLayout draws it above them. The -1 sizes
   * are MATCH_PARENT.
   */
  private void initialize(MapContent mapState) {
    this.mapState = mapState;
    
    ViewLayers.INSTANCE.configure(this, false);
    
    // Clears any children already present, so the layers end up as canvases followed by labels.
    this.removeAllViews();
    
    this.scaleListener = new ScaleListener();
    this.storeItemsListener = new ClearingMapListener();
    
    this.mapOnlyCanvas = new MapDataCanvasView(context, this.mapState, MapDataCanvasView.Mode.ONLY_MAP);
    this.addView(this.mapOnlyCanvas, -1, -1);
    this.dataOnlyCanvas = new MapDataCanvasView(context, this.mapState, MapDataCanvasView.Mode.ONLY_DATA);
    this.addView(this.dataOnlyCanvas, -1, -1);
    this.fullCanvas = new MapDataCanvasView(context, this.mapState, MapDataCanvasView.Mode.ALL);
    this.addView(this.fullCanvas, -1, -1);
    
    this.updateBackgroundLayers(false);
    
    this.screenComponents = new MapScreenComponents(this);
    
    this.labelView = new MapLabelView(context, this);
    this.addView(this.labelView, -1, -1);
    mapState.setMapScreen(this);
    
    this.createGestureHandlers();
    this.singleFingerZoom = new SingleFingerZoomHandler();
    
    // Drops any overlay item left under this key, which is the key startMultiTouch adds it under.
    mapState.mapItems().removeItem("MAP_ITEM_MULTITOUCH_MAP_ITEM");
    this.setAllowScaleZoom(true);
  }
  
  /**
   * Switches between the split pair (map-only and data-only) and the single full canvas to match
   * the hardware acceleration preference; isSilky counts as the preference being off. Work happens
   * only on a mismatch: with the preference off and fullCanvas hidden, only fullCanvas is shown;
   * with the preference on and fullCanvas visible, only the split pair is shown. Visibility 0 is
   * VISIBLE and 8 is GONE.
   */
  protected void updateBackgroundLayers(boolean isSilky) {
    // The lock covers only the reads. The visibility changes are posted to the UI thread and run
    // later.
    synchronized(this) {
      boolean hasFluidRail = (!isSilky && HardwareButtonPrefs.INSTANCE.getMapHardwareAcceleration().getValue().booleanValue());
      boolean areHardAccelerated = (this.fullCanvas.getVisibility() == 0);
      if (!hasFluidRail && !areHardAccelerated) {
        UiHandler.runOnUi(() -> {
          MapLog.debug("MapScreenView", "setCorrectBackgrounds(" + isSilky + "), disabling hardware acceleration");
          this.mapOnlyCanvas.setVisibility(8);
          this.dataOnlyCanvas.setVisibility(8);
          this.fullCanvas.setVisibility(0);
          return kotlin.Unit.INSTANCE;
        });
      } else if (hasFluidRail && areHardAccelerated) {
        UiHandler.runOnUi(this::enableHardwareAcceleration);
      }
    }
  }
  
  /**
   * Returns Unit so it can be passed to UiHandler.runOnUi as a method reference.
   */
  kotlin.Unit enableHardwareAcceleration() {
    MapLog.verbose("setCorrectBackgrounds(false), enabling hardware acceleration");
    this.mapOnlyCanvas.setVisibility(0);
    this.dataOnlyCanvas.setVisibility(0);
    this.fullCanvas.setVisibility(8);
    return kotlin.Unit.INSTANCE;
  }
  
  /**
   * padding is still null here if setParentBounds has not run yet.
   */
  public void setBasicComponents(boolean state) {
    this.screenComponents.initViews(state);
    this.screenComponents.layoutForPriority(this.padding);
  }
  
  public void setAllowScaleZoom(boolean allowScaleZoom) {
    this.allowScaleZoom = allowScaleZoom;
  }
  
  public void setParentBounds(DrawerSpaceLayout padding) {
    this.padding = padding;
    this.screenComponents.layoutForPriority(padding);
  }
  
  private void createGestureHandlers() {
    this.gestureHandler = new GestureHandler();
    this.gestureController = new GestureController(this.context, this.gestureHandler);
  }
  
  public MapContent getMapState() {
    return this.mapState;
  }
  
  public MapContent mapContent() {
    return this.mapState;
  }
  
  public MapContent content() {
    return mapContent();
  }

  public MapContent getMap() {
    return this.mapState;
  }

  /**
   * @return the items drawn over this map (its layers, the tracks among them)
   */
  public MapItemManager getContent() {
    return this.mapState.getItemManager();
  }
  
  public void setStoreItemsListener(StoreItemsListener storeItemsListener) {
    this.storeItemsListener = storeItemsListener;
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    // Besides setting the standard flag, this drops any multi-touch overlay and replaces the
    // gesture handlers, so the old GestureHandler then fails its isActive identity check.
    super.setEnabled(enabled);
    this.resetMultiTouchOverlay();
    this.createGestureHandlers();
  }
  
  /**
   * Skipped while AppState reports the app is not in the foreground. Otherwise it invalidates the
   * whole child tree and refreshes the screen components.
   */
  protected void requestMapDraw() {
    if (!AppState.isForeground.get()) {
      MapLog.info("MapScreenView", "requestMapDraw(), request map draw, but application is not visible");
    } else {
      ViewUtils.INSTANCE.invalidateTree(this);
      this.screenComponents.refresh();
    }
  }
  
  /**
   * Shows the indicator view only when the content's overlay text is non-empty, and does nothing
   * if there is no indicator view. The change runs on the UI thread.
   */
  protected void updateViewVisibility() {
    View mapView = this.screenComponents.getIndicatorView();
    if (mapView == null) {
      return;
    }
    UiHandler.runOnUi(() -> {
      if (StringUtils.isNotEmpty(this.mapState.getOverlayText())) {
        mapView.setVisibility(0);
      } else {
        mapView.setVisibility(8);
      }
      return kotlin.Unit.INSTANCE;
    });
  }
  
  /**
   * For a Track, Track2 or PointMarker, shows a label at trackPoint and returns true; a
   * PointMarker is first moved to that point. Any other element, a null element or a missing label
   * view gives false.
   */
  public boolean addEntry(Element builder, TrackPoint trackPoint) {
    MapLabelView labelView = this.getLabelView();
    if (labelView != null && builder != null) {
      if (builder instanceof Track) {
        this.getLabelView().addLabel(builder, trackPoint);
      } else if (builder instanceof Track2) {
        this.getLabelView().addLabel(builder, trackPoint);
      } else if (builder instanceof PointMarker) {
        ((PointMarker)builder).setPosition(trackPoint);
        this.getLabelView().addLabel(builder, trackPoint);
      } else {
        return false;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Pans the camera with a medium-length animation so the label location keeps at least a target
   * margin from each edge. As the code reads corners(), index 0 gives the west longitude and north
   * latitude and index 1 gives the east and south.
   */
  public void centerToLabelLocation(Location2 labelLocation, int leftLimit, int rightLimit) {
    
    try {
      Location2[] mapCenter = this.mapState.viewBounds().corners();
      double mapEast = mapCenter[1].getLongitude();
      double mapWest = mapCenter[0].getLongitude();
      double mapNorth = mapCenter[0].getLatitude();
      double mapSouth = mapCenter[1].getLatitude();
      // The longitude span is divided by access$300.RemoteActionCompatParcelizer, and the latitude
      // span below by access$300.IconCompatParcelizer. This gives degrees per unit, so the four
      // margins are in those units.
      double widthDegree = ((mapEast - mapWest) / access$300.RemoteActionCompatParcelizer);
      double heightDegree = ((mapNorth - mapSouth) / access$300.IconCompatParcelizer);
      
      int leftMargin = (int)((labelLocation.getLongitude() - mapCenter[0].getLongitude()) / widthDegree);
      int topMargin = (int)((mapCenter[0].getLatitude() - labelLocation.getLatitude()) / heightDegree);
      int rightMargin = (int)((mapCenter[1].getLongitude() - labelLocation.getLongitude()) / widthDegree);
      int bottomMargin = (int)((labelLocation.getLatitude() - mapCenter[1].getLatitude()) / heightDegree);
      
      int destLeft, destTop, destRight, destBottom;
      
      // The default targets are the values access$300.read returns for 128, 24, 128 and 140.
      destLeft = ((int)access$300.read(128.0f));
      destTop = ((int)access$300.read(24.0f));
      destRight = ((int)access$300.read(128.0f));
      destBottom = ((int)access$300.read(140.0f));
      
      // When both limits are positive, the left and right targets each become half of leftLimit
      // and the bottom target becomes rightLimit; the top keeps its default. For leftLimit 300 and
      // rightLimit 200, left and right are 150 and bottom is 200.
      if (leftLimit > 0 && rightLimit > 0) {
        destRight = destLeft = leftLimit / 2;
        destBottom = rightLimit;
      }
      
      // Each target grows by the matching anchor offset of the parent bounds.
      if (this.padding != null) {
        destLeft += this.padding.anchorOffset(DrawerSpaceLayout.AnchorPosition.CC_LC).x;
        destTop += this.padding.anchorOffset(DrawerSpaceLayout.AnchorPosition.CC_CT).y;
        destRight += this.padding.anchorOffset(DrawerSpaceLayout.AnchorPosition.CC_RC).x;
        destBottom += this.padding.anchorOffset(DrawerSpaceLayout.AnchorPosition.CC_CB).y;
      }
      
      // Left takes priority over right, and top over bottom; a negative offset moves the new
      // center left or up. For example, leftMargin 50 and destLeft 128 give -78, so a screen
      // center at x 540 becomes 462.
      int graphOffsetX = 0;
      int graphOffsetY = 0;
      if (leftMargin < destLeft) {
        graphOffsetX = leftMargin - destLeft;
      } else if (rightMargin < destRight) {
        graphOffsetX = (destRight - rightMargin);
      }
      
      if (topMargin < destTop) {
        graphOffsetY = (topMargin - destTop);
      } else if (bottomMargin < destBottom) {
        graphOffsetY = (destBottom - bottomMargin);
      }
      
      // No animation starts when the label already lies inside every target.
      if (graphOffsetX != 0 || graphOffsetY != 0) {
        PointF centerPointOnScreen = this.mapState.getProjection().toScreen(this.mapState.camera().getCenter());
        Location2 newCenterPoint = this.mapState.getProjection().fromScreen(centerPointOnScreen.x + graphOffsetX, centerPointOnScreen.y + graphOffsetY);
        CameraAnimator animator = new CameraAnimator(newCenterPoint).withDuration(CameraAnimator.Duration.MEDIUM);
        this.getMapState().runTask(animator);
      }
    } catch (Exception error) {
      MapLog.error("MapScreenView", "centerToLabelLocation(" + labelLocation + ")", error);
    }
  }
  
  /**
   * Removes the current label only when it belongs to tween. Otherwise it returns false and leaves
   * the label as it is.
   */
  public boolean removeEntry(EntryBuilder tween) {
    if (this.labelView != null) {
      if (this.labelView.isLabelOf(tween)) {
        return this.labelView.removeLabel(true);
      }
    }
    return false;
  }
  
  public boolean dismissLabels() {
    return dismissLabels(true);
  }
  
  /**
   * Passes clearOnly on to removeLabel; the no-argument form passes true.
   */
  public boolean dismissLabels(boolean clearOnly) {
    if (this.labelView != null) {
      return this.labelView.removeLabel(true, clearOnly);
    }
    return false;
  }
  
  /** Popups of this map: a popup item is shown as the label of this view. */
  @Override
  public MapScreen.PopupManager getPopupManager() {
    // The returned lambda casts each item to MapLabel, so only MapLabel items can be shown through
    // it.
    return (item, location) -> this.labelView.addLabel((MapLabel) item, location);
  }
  
  @Override
  public void closePopups() {
    dismissLabels();
  }
  
  @Override
  public void updateControls() {
    this.screenComponents.refresh();
  }
  
  public void refreshLabels() {
    if (this.labelView != null) {
      this.labelView.updateLabel(true);
    }
  }
  
  public boolean hasActiveLabel() {
    return (this.labelView != null && this.labelView.getLabel() != null);
  }
  
  public boolean hasLabelText() {
    MapLabel activeFeatureLabel = this.labelView.getLabel();
    if (activeFeatureLabel != null && activeFeatureLabel.getText() != null) {
      return StringUtils.hasText(activeFeatureLabel.getText());
    }
    return false;
  }
  
  /**
   * Null when no label is shown; otherwise the element the shown label was made for.
   */
  public Element getActiveEntry() {
    
    if (!this.hasActiveLabel()) {
      return null;
    }
    return this.labelView.getLabel().getItem();
  }
  
  public MapLabelView getLabelView() {
    return labelView;
  }
  
  /**
   * Re-syncs sensor registration, which also requests a draw, and then updates the current label.
   */
  protected void onViewUpdated() {
    this.updateSensorOrientation();
    
    this.refreshLabels();
  }
  
  /**
   * Detaches every child, including the canvases and the label view, and stops orientation
   * callbacks.
   */
  protected void onSensorReset() {
    this.removeAllViews();
    SensorOrientation.getInstance().unregister(this);
  }
  
  protected void updateSensorOrientation() {
    // Registration follows the content's sensor flag on each call, and a draw is requested either
    // way.
    if (this.mapState.isSensorEnabled()) {
      SensorOrientation.getInstance().register(this);
    } else {
      SensorOrientation.getInstance().unregister(this);
    }
    
    this.requestMapDraw();
  }
  
  /**
   * Handles the four D-pad keys (19 up, 20 down, 21 left, 22 right). It scrolls only on
   * ACTION_DOWN (0), key repeats included, but reports the key as handled for every action. All
   * other keys return false.
   */
  public boolean onKeyEvent(KeyEvent event) {
    int action = event.getAction();
    int code = event.getKeyCode();
    if (code == 19) {
      if (action == 0) {
        scrollMap(0.0f, -this.getKeyStep(event));
      }
      return true;
    }
    if (code == 20) {
      if (action == 0) {
        scrollMap(0.0f, this.getKeyStep(event));
      }
      return true;
    }
    if (code == 21) {
      if (action == 0) {
        scrollMap(-this.getKeyStep(event), 0.0f);
      }
      return true;
    }
    if (code == 22) {
      if (action == 0) {
        scrollMap(this.getKeyStep(event), 0.0f);
      }
      return true;
    }
    return false;
  }
  
  /**
   * The step grows with key repeats and is capped. For a base step s taken from the scroll-step
   * setting through access$300.read, the first press moves 0.5·s, the second repeat s, and the
   * 38th repeat and later 10·s.
   */
  private float getKeyStep(KeyEvent event) {
    
    float pixelSize = MapSettings.INSTANCE.getKeyScrollStep().getFloatValue();
    float metricStep = access$300.read(pixelSize);
    
    return Math.min(10.0f * metricStep, (event.getRepeatCount() + 2) * 0.25f * metricStep);
  }
  
  private void scrollMap(float dx, float dy) {
    // Both flags are true here; touch scrolling passes false as the third.
    this.getMapState().getMover().scrollBy(dx, dy, true, true);
    this.getMapState().redraw();
  }
  
  /**
   * Flow mode wins over movement, and a last move distance of zero means a plain repaint.
   */
  protected MapItemLayer.RedrawCause getDefaultMoveType() {
    if (this.getMapState().isFlowMode()) {
      return MapItemLayer.RedrawCause.MAP_MOVE_FLOW;
    }
    if (this.getMapState().getMover().getLastMoveDistance() > 0) {
      return MapItemLayer.RedrawCause.MAP_MOVE;
    }
    return MapItemLayer.RedrawCause.MAP_REPAINT;
  }
  
  /**
   * Queries at the view center shifted by the camera offset, with a tolerance of
   * access$300.read(5). The zoom argument is passed on as FeatureQuery's clear-selection flag.
   */
  public List<FeatureQuery.Item> queryFeaturesAtCenter(boolean zoom, MapItemLayer.RedrawCause eventType) {
    float x = this.getWidth() / 2.0f + this.mapState.camera().getOffsetX();
    float y = this.getHeight() / 2.0f + this.mapState.camera().getOffsetY();
    float ignoreWidth = access$300.read(5.0f);
    
    return this.queryFeatures(x, y, ignoreWidth, zoom, eventType);
  }
  
  /**
   * Non-null results also go to storeItemsListener.onItemsLoaded before being returned. A null
   * result is returned without notifying anyone.
   */
  private List<FeatureQuery.Item> queryFeatures(float x, float y, float ignoreWidth, boolean clearSelection, MapItemLayer.RedrawCause eventType) {

    List<FeatureQuery.Item> items = FeatureQuery.itemsAt(this.mapState, x, y, ignoreWidth, clearSelection, eventType);
    
    if (items != null) {
      this.storeItemsListener.onItemsLoaded(items);
    }
    return items;
  }
  
  /**
   * Returns the shifted view center when (x, y) lies strictly inside a box the size of the default
   * icon around it, and null otherwise. With width 1080, height 1920, zero offsets and a 48 by 48
   * icon, the center is (540, 960), x must lie in (516, 564) and y in (936, 984).
   */
  private PointF findCenterHit(float x, float y) {
    float centerX = this.getWidth() / 2.0f + this.mapState.camera().getOffsetX();
    float centerY = this.getHeight() / 2.0f + this.mapState.camera().getOffsetY();
    Geometry.Size pinSize = IconCache.getDefaultIconSize();
    if (x > centerX - pinSize.width / 2.0f && x < pinSize.width / 2.0f + centerX && y > centerY - pinSize.height / 2.0f && y < pinSize.height / 2.0f + centerY) {
      return new PointF(centerX, centerY);
    }
    return null;
  }
  
  @Override
  public void onOrientationChanged(float heading, float pitch, float roll, float axisZ) throws IllegalAccessException, NoSuchFieldException {
    // Changes of 0.5 or less in heading, and in stored pitch against axisZ, are ignored, so small
    // sensor jitter neither sets orientation nor redraws.
    boolean hasChanged = (Math.abs(this.mapState.getHeading() - heading) > 0.5 || Math.abs(this.mapState.getPitch() - axisZ) > 0.5);
    
    // logging flag, read reflectively from a resolved class
    if (((Class<?>) ClassResolver.resolve(3 - (byte) KeyEvent.getModifierMetaStateMask(), (char) (ViewConfiguration.getKeyRepeatDelay() >> 16), 261 - (ViewConfiguration.getFadingEdgeLength() >> 16))).getField("PlaybackStateCompat").getBoolean(null)) {
      MapLog.info("MapScreenView", "onOrientationChanged(" + heading + ", " + pitch + ", " + roll + ", " + axisZ + "), changed: " + hasChanged + ", mode: " + this.mapState.camera().getRotateMode());
    }
    
    // In MANUAL rotate mode the user's map rotation is kept and only heading and axisZ update. In
    // other modes the map rotation follows the heading.
    if (hasChanged) {
      if (this.mapState.camera().getRotateMode() == MapCamera.RotateMode.MANUAL) {
        this.mapState.setOrientation(heading, axisZ, this.mapState.camera().getRotation());
      } else {
        this.mapState.setOrientation(heading, axisZ, heading);
      }
      this.mapState.redraw();
    }
  }
  
  @Override
  public SensorSource.Requirement getRequiredSensor() {
    // The content's sensor settings choose between REQUIRED_SENSOR and REQUIRED.
    if (this.mapState.getSensorSettings().isSensorRequired()) {
      return SensorSource.Requirement.REQUIRED_SENSOR;
    }
    return SensorSource.Requirement.REQUIRED;
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    return false;
  }
  
  @Override
  public boolean isLowAccuracy() {
    return false;
  }
  
  @Override
  public boolean needsCalibration() {
    return false;
  }
  
  @Override
  public boolean isCalibrating() {
    return false;
  }
  
  @Override
  public void onAccuracyChanged(float value) {
  }
  
  @Override
  public void onPositionChanged(float x, float y) {
  }
  
  @Override
  public boolean isPaused() {
    return false;
  }
  
  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    if (!this.isEnabled()) {
      return super.onGenericMotionEvent(event);
    }
    if (AppContext.INSTANCE.getCurrentActivity() != null && AppContext.INSTANCE.getCurrentActivity() == AppContext.INSTANCE.getMainActivity() && AppContext.INSTANCE.getMainActivity().isDrawerVisible()) {
      return super.onGenericMotionEvent(event);
    }
    if ((InputSources.isMouse(event, 0) || InputSources.isTrackball(event, 0) || InputSources.isTouchpad(event, 0)) && event.getAction() == 8) {
      if (HardwareButtonPrefs.INSTANCE.getHardwareButtonsScrollToZoom().getValue().booleanValue()) {
        float value = InputSources.getScrollDelta(event);
        // A positive delta doubles the scale; zero or a negative delta halves it.
        float zoom = (value > 0.0f) ? 2.0f : 0.5f;
        this.mapState.getMover().zoomTo(zoom, false, event.getX(), event.getY());
      }
      return true;
    }
    return super.onGenericMotionEvent(event);
  }
  
  /**
   * True within 100 ms of the last touch that handleTouch recorded.
   */
  public boolean isRecentTouch() {
    return System.currentTimeMillis() - this.lastTouchTime < 100L;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (this.mapState.currentMap() == null) {
      MapLog.debug("MapScreenView", "onTouchEvent(" + DebugUtils.INSTANCE.motionEventToString(event) + "), map content has no active layer");
      return false;
    }
    if (this.hasOnClickListeners()) {
      return super.onTouchEvent(event);
    }
    boolean consumed = this.handleTouch(event);
    if (consumed) {
      this.getMapState().redraw();
    }
    return consumed;
  }
  
  /**
   * The order matters. The drag zoom sees each event first and can consume it, then the selection,
   * then the switch that tracks taps and feeds ScaleListener. Only events outside multi-touch
   * reach the GestureController.
   */
  private boolean handleTouch(MotionEvent e) {
    try {
      if (!this.isEnabled()) {
        return false;
      }
      
      // Here and below, each reflective flag lookup only decides whether the debug line that
      // follows is written.
      int flagGroup = 4 - (ViewConfiguration.getPressedStateDuration() >> 16);
      long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
      if (((Class<?>) ClassResolver.resolve(flagGroup, (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), Color.alpha(0) + 261)).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
        MapLog.verbose("MapScreenView", "onTouchEventP(" + DebugUtils.INSTANCE.motionEventToString(e) + ")");
      }
      this.lastTouchTime = System.currentTimeMillis();
      float touchX = e.getX();
      float touchY = e.getY();
      // Masking with 255 drops the pointer index, so pointer down and up compare equal for any
      // finger.
      int action = e.getAction() & 255;
      
      // Double Tap and Hold
      if (this.allowScaleZoom && singleFingerZoom.handleEvent(e, action, touchX, touchY)) {
        if (((Class<?>) ClassResolver.resolve(3 - (byte) KeyEvent.getModifierMetaStateMask(), (char) (ViewConfiguration.getKeyRepeatDelay() >> 16), TextUtils.getCapsMode("", 0, 0) + 261)).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
          MapLog.error("MapScreenView", "  event consumed by 'SingleFingerZoom'");
        }
        return true;
      }
      
      // The selection works in unrotated view coordinates. When it claims a touch, the gesture
      // controller stays paused until the next ACTION_UP turns it back on.
      PointF centerCoords = this.mapState.getProjection().toUnrotated(new PointF(touchX, touchY));
      float centerX = centerCoords.x;
      float centerY = centerCoords.y;
      if (this.mapState.getSelection().onTouch(action, centerX, centerY)) {
        this.gestureController.setActive(false);
      }
      
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          // A new touch halts running camera animations, clears the pointer peak and starts tap
          // timing.
          this.getMapState().stopAnimations();
          this.maxPointerCount = 0;
          this.lastTapTime = System.currentTimeMillis();
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          this.scaleListener.processEvent(e, this.mapState.camera().getRotation());
          this.startMultiTouch(e);
          break;
        case MotionEvent.ACTION_MOVE:
          // While the multi-touch overlay is pressed it takes the move, and ScaleListener skips
          // that event.
          if (this.scaleListener.isMultiTouch() && this.continueMultiTouch(e)) {
            this.mapState.redraw();
            return true;
          }
          this.scaleListener.processEvent(e, this.mapState.camera().getRotation());
          break;
        case MotionEvent.ACTION_POINTER_UP:
          this.lastDoubleTapTime = System.currentTimeMillis();
          this.scaleListener.processEvent(e, this.mapState.camera().getRotation());
          // The current tilt is stored as an integer setting each time a finger lifts during
          // multi-touch.
          AppSettings.INSTANCE.put("KEY_I_MAP_PLASTIC_MODE_ANGLE", Integer.valueOf((int) this.mapState.camera().getTilt()));
          this.mapState.getMover().finishZoom();
          this.resetMultiTouchOverlay();
          break;
        case MotionEvent.ACTION_UP:
          this.gestureController.setActive(true);
          // A two-finger tap is a gesture shorter than 200 ms whose pointer peak was 2, and it
          // calls onDoubleTouch. A three-finger tap only records the time, which still blocks
          // single taps for 500 ms.
          if (System.currentTimeMillis() - this.lastTapTime < 200L) {
            if (this.maxPointerCount == 2) {
              this.onDoubleTouch();
              this.lastDoubleTapTime = System.currentTimeMillis();
            } else if (this.maxPointerCount == 3) {
              this.lastDoubleTapTime = System.currentTimeMillis();
            }
          }
          this.maxPointerCount = 0;
          this.lastTapTime = 0L;
      }
      
      if (((Class<?>) ClassResolver.resolve(4 - TextUtils.getOffsetBefore("", 0), (char) (ViewConfiguration.getTouchSlop() >> 8), 261 - Color.alpha(0))).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
        MapLog.error("MapScreenView", "  before multi-handler, multi:" + this.scaleListener.isMultiTouch() + ", pointers:" + e.getPointerCount());
      }
      // Multi-touch events are consumed here and never reach the gesture controller. The pointer
      // peak is recorded for the tap check above.
      if (this.scaleListener.isMultiTouch()) {
        this.maxPointerCount = Math.max(this.maxPointerCount, e.getPointerCount());
        return true;
      }
      
      boolean consumedByGD = this.gestureController.processTouch(e);
      if (((Class<?>) ClassResolver.resolve(4 - View.resolveSizeAndState(0, 0, 0), (char) Color.alpha(0), (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 261)).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
        MapLog.error("MapScreenView", "onTouchEventP(), gestureDetector:" + consumedByGD);
      }
      
      // An ACTION_UP that no gesture claimed still reaches the mover as a zero-distance scroll
      // whose last flag is false.
      if (!consumedByGD && action == MotionEvent.ACTION_UP) {
        this.getMapState().getMover().scrollBy(0.0f, 0.0f, true, false);
      }
      return consumedByGD;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  
  /**
   * Reports a quick two-finger tap to the listener through onMapReady with this view.
   */
  private void onDoubleTouch() throws IllegalAccessException, NoSuchFieldException {
    int flagGroup = 4 - ExpandableListView.getPackedPositionType(0L);
    char flagKey = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
    float complexToFloat = TypedValue.complexToFloat(0);
    if (((Class<?>) ClassResolver.resolve(flagGroup, flagKey, 261 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1))).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
      MapLog.error("MapScreenView", "onDoubleTouch()");
    }
    this.storeItemsListener.onMapReady(this);
  }
  
  /**
   * Selects builder as if it had been tapped. A Track is placed at its track point's screen
   * position and any other builder at (0, 0) from the fresh PointF; the single item gets
   * Integer.MAX_VALUE as its first argument.
   */
  public void showEntry(EntryBuilder builder) {
    
    PointF screenPoint = new PointF();
    if (builder instanceof Track) {
      Track route = (Track)builder;
      screenPoint = this.getMapState().getProjection().toScreen(route.getTrackPoint());
    }
    
    List<FeatureQuery.Item> tempList = new ArrayList<FeatureQuery.Item>();
    tempList.add(new FeatureQuery.Item(Integer.MAX_VALUE, builder, null));
    this.storeItemsListener.onItemsSelected(new Geometry2.Holder(screenPoint.x, screenPoint.y), tempList);
  }
  
  /**
   * Does nothing unless the multi-touch overlay setting is on. The overlay is registered under the
   * key that initialize clears, and it is fed the starting event.
   */
  private void startMultiTouch(MotionEvent event) {
    
    if (GestureSettings.INSTANCE.getMultiTouchOverlay().getValue().booleanValue()) {
      this.multiTouchOverlay = new MultiTouchOverlay();
      this.multiTouchOverlay.setPointerLimit(3);
      this.mapState.mapItems().addItem("MAP_ITEM_MULTITOUCH_MAP_ITEM", this.multiTouchOverlay);
      this.continueMultiTouch(event);
    }
  }
  
  /**
   * Runs on setEnabled and on each multi-touch pointer up. The overlay removes itself later
   * through scheduleRemoval, but the field is cleared at once so continueMultiTouch stops routing
   * events to it.
   */
  private void resetMultiTouchOverlay() {
    if (this.multiTouchOverlay != null) {
      this.multiTouchOverlay.scheduleRemoval();
    }
    this.multiTouchOverlay = null;
    this.mapState.redraw();
  }
  
  /**
   * Returns true while the overlay reports pressed after handling the event. On the step from not
   * pressed to pressed, any running zoom is finished first.
   */
  private boolean continueMultiTouch(MotionEvent event) {
    if (this.multiTouchOverlay != null) {
      boolean wasHandled = this.multiTouchOverlay.isPressed();
      this.multiTouchOverlay.handleTouch(this, event);
      if (this.multiTouchOverlay.isPressed()) {
        if (!wasHandled) {
          this.mapState.getMover().finishZoom();
        }
        return true;
      }
    }
    return false;
  }
  
  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  /**
   * States go from NO, to WAIT_FOR_MOVE after a quick second tap, to HANDLING once the finger
   * drags vertically.
   */
  enum ZoomState {
    NO,
    WAIT_FOR_MOVE,
    HANDLING
  }
  
  /**
   * Double-tap-and-drag zoom. A second ACTION_DOWN within 250 ms and within touchSlop of the first
   * arms it, a vertical drag zooms, and lifting the finger ends it.
   */
  class SingleFingerZoomHandler {
    private final long tapTimeout;
    private final int touchSlop;
    private ZoomState state;
    private float downX;
    private float downY;
    private float anchorY;
    private long lastTapTime;
    private float lastScale;
    private float zoomSensitivity;
    
    SingleFingerZoomHandler() {
      
      this.tapTimeout = 250L;
      // The slop is the value access$300.read gives for 30, and the drag threshold is half of it.
      this.touchSlop = (int) access$300.read(30.0f);
      this.state = ZoomState.NO;
      this.lastScale = 1.0f;
      // A negative value means the sensitivity is not yet computed; the first HANDLING move
      // derives it from the view size.
      this.zoomSensitivity = -1.0f;
    }
    
    private boolean handleEvent(MotionEvent event, int action, float x, float y) {
      try {
        // A second finger cancels an armed or running drag zoom. The event still goes through the
        // switch below.
        if (event.getPointerCount() > 1) {
          this.resetState();
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (((Class<?>) ClassResolver.resolve((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 3, (char) View.resolveSize(0, 0), 261 - View.resolveSizeAndState(0, 0, 0))).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
          MapLog.info("MapScreenView", "SingleFingerZoomHandler:handleEvent(), state: " + this.state);
        }
        switch (action) {
          case MotionEvent.ACTION_DOWN:
            // Distance to the previous ACTION_DOWN position; before any tap, downX and downY are
            // 0.
            double distance = Math.sqrt((event.getX() - this.downX) * (event.getX() - this.downX) + (event.getY() - this.downY) * (event.getY() - this.downY));
            if (event.getEventTime() - this.lastTapTime < this.tapTimeout && distance < this.touchSlop) {
              this.state = ZoomState.WAIT_FOR_MOVE;
              this.anchorY = y;
            }
            // Recorded on every down, so a third quick tap can arm the zoom again.
            this.lastTapTime = event.getEventTime();
            this.downX = event.getX();
            this.downY = event.getY();
            break;
          
          case MotionEvent.ACTION_MOVE:
            if (this.state == ZoomState.WAIT_FOR_MOVE) {
              if (Math.abs(y - this.anchorY) > this.touchSlop / 2.0) {
                this.state = ZoomState.HANDLING;
                this.lastScale = 1.0f;
                return true;
              }
            } else if (this.state == ZoomState.HANDLING) {
              if (this.zoomSensitivity < 0.0f) {
                // The sensitivity is zoom per pixel: access$300.MediaDescriptionCompat() times 3,
                // divided by the larger side of the view. It is computed once and kept for later
                // gestures.
                double screenSize = access$300.MediaDescriptionCompat() * 3.0;
                this.zoomSensitivity = (float)(screenSize / Math.max(MapView.this.getWidth(), MapView.this.getHeight()));
              }
              // Dragging down (y greater than anchorY) zooms in, and dragging up applies the
              // reciprocal. With sensitivity 0.01, 100 px down gives 2.0. The mover gets the ratio
              // to the previous scale, so a later 150 px gives 2.5 and a step of 1.25.
              float deltaY = this.anchorY - y;
              float zoomTo = Math.abs(deltaY) * this.zoomSensitivity + 1.0f;
              zoomTo = (deltaY < 0.0f) ? zoomTo : 1.0f / zoomTo;
              float deltaScale = zoomTo / this.lastScale;
              this.lastScale = zoomTo;
              MapView.this.mapState.getMover().zoomTo(deltaScale, true);
              return true;
            } else {
              // In state NO a move is not claimed. A WAIT_FOR_MOVE move below the threshold also
              // ends as false.
              return false;
            }
            break;
          
          case MotionEvent.ACTION_UP:
            // Ending a drag zoom finishes the zoom and replaces the gesture handlers, so the old
            // GestureHandler ignores any callbacks still due for this gesture.
            if (this.state == ZoomState.HANDLING) {
              MapView.this.mapState.getMover().finishZoom();
              this.state = ZoomState.NO;
              MapView.this.createGestureHandlers();
              return true;
            }
            this.state = ZoomState.NO;
            return false;
        }
        return false;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }
    
    /**
     * Only an armed or running zoom is reset; tap timing is kept.
     */
    private void resetState() {
      if (this.state == ZoomState.WAIT_FOR_MOVE || this.state == ZoomState.HANDLING) {
        this.state = ZoomState.NO;
      }
    }
    
    private boolean isZooming() {
      return this.state == ZoomState.HANDLING;
    }
    
    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
  
  /**
   * Turns multi-finger events into pans, rotations and pinch zoom. lastScale holds the scale last
   * applied, so each zoom step is relative to it.
   */
  class ScaleListener extends MapGestureListener {
    private float lastScale;
    
    private ScaleListener() {
    }
    
    @Override
    public void onGestureStart(MapGestureListener.Event event) {
      this.lastScale = event.scale;
    }
    
    @Override
    public boolean onMove(MapGestureListener.Event event) {
      return false;
    }
    
    @Override
    public boolean onRotate(MapGestureListener.Event event) {
      // Rotation is ignored when it is locked in settings or when another gesture mode is active.
      // The two-finger movement pans the map first.
      if (!GestureSettings.INSTANCE.getRotationLocked().getValue().booleanValue() && (this.getCurrentMode() == MapGestureListener.GestureMode.NO_MODE || this.getCurrentMode() == MapGestureListener.GestureMode.ROTATION)) {
        MapView.this.getMapState().getMover().scrollBy(-event.getDeltaX(), -event.getDeltaY(), false);
        // Leaving automatic rotation takes a turn above 30 degrees (π/6) in AUTO mode and above 20
        // degrees (π/9) otherwise. isManual is read before the switch, so the angle is applied
        // from the next event on.
        double orientationThreshold = (MapView.this.mapState.camera().getRotateMode() == MapCamera.RotateMode.AUTO) ? 0.5235987755982988 : 0.3490658503988659;
        double deltaAngle = Math.abs(this.getCurrentAngle() - this.getStartAngle());
        boolean isManual = (MapView.this.mapState.camera().getRotateMode() == MapCamera.RotateMode.MANUAL);
        if (Math.abs(deltaAngle) > orientationThreshold && !isManual) {
          MapView.this.mapState.camera().setRotateMode(MapCamera.RotateMode.MANUAL);
        }
        if (isManual) {
          MapView.this.mapState.setOrientation(MapView.this.mapState.getHeading(), MapView.this.mapState.getPitch(), event.angle);
        }
      }
      return false;
    }
    
    @Override
    public boolean onScale(MapGestureListener.Event event) {
      if (MapView.this.allowScaleZoom) {
        float factor = event.scale / this.lastScale;
        // Changes of 1% or less are not applied and lastScale stays as it is, so a slow pinch
        // builds up until it crosses the threshold. From 1.0, a scale of 1.005 is skipped and 1.02
        // zooms by 1.02.
        if (Math.abs(1.0f - factor) > 0.01) {
          MapView.this.mapState.getMover().zoomTo(factor, true, this.getFocusX(), this.getFocusY());
          this.lastScale = event.scale;
          double zoomRatio = event.scale / this.getStartScale();
          // Returns true once the pinch leaves the range 0.9 to 1.1 of its start scale, except in
          // MANUAL rotate mode.
          return MapView.this.mapState.camera().getRotateMode() != MapCamera.RotateMode.MANUAL && (zoomRatio < 0.9f || zoomRatio > 1.1f);
        }
      }
      return false;
    }
    
    @Override
    public void onGestureEnd(MapGestureListener.Event event) {
      this.lastScale = -1.0f;
    }
  }
  
  /**
   * onSingleTapConfirmed, onScroll, onLongPress, onDoubleTapEvent and onFling each check isActive
   * first. When it fails they act on nothing, and those that return a value claim the event.
   */
  class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    private long lastDownTime;
    private boolean singleTap;
    
    private boolean isActive() {
      // Compares identity with the current handler, so a handler replaced by createGestureHandlers
      // does nothing.
      return MapView.this.isEnabled() && this == MapView.this.gestureHandler;
    }
    
    private GestureHandler() {
      this.lastDownTime = 0L;
      this.singleTap = true;
    }
    
    @Override
    public boolean onDown(MotionEvent event) {
      try {
        if (((Class<?>) ClassResolver.resolve(4 - Gravity.getAbsoluteGravity(0, 0), (char) View.MeasureSpec.getMode(0), android.os.Process.getGidForName("") + 262)).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
          MapLog.error("MapScreenView", "onDown(" + DebugUtils.INSTANCE.motionEventToString(event) + ")");
        }
        // A down more than 250 ms after the previous one starts a fresh single-tap sequence.
        // onDoubleTapEvent clears singleTap, and onLongPress needs it set.
        if (event.getEventTime() - this.lastDownTime > 250L) {
          this.singleTap = true;
        }
        this.lastDownTime = event.getEventTime();
        return true;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
      try {
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        if (((Class<?>) ClassResolver.resolve(5 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), (char) (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1), 261 - Gravity.getAbsoluteGravity(0, 0))).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
          MapLog.error("MapScreenView", "onSingleTapConfirmed(" + DebugUtils.INSTANCE.motionEventToString(event) + ")");
        }
        if (!this.isActive()) {
          return true;
        }
        // Taps within 500 ms after a multi-touch lift or a multi-finger tap are dropped.
        if (System.currentTimeMillis() - MapView.this.lastDoubleTapTime < 500L) {
          return true;
        }
        PointF screenPoint = new PointF(event.getX(), event.getY());

        List<FeatureQuery.Item> items = null;
        // A tap on the center pin is first queried at the pin with tolerance access$300.read(2).
        // With no hit there, the tap point itself is queried with access$300.read(10). The
        // listener gets an empty list rather than null.
        PointF centerHit = MapView.this.findCenterHit(screenPoint.x, screenPoint.y);
        if (centerHit != null) {
          items = MapView.this.queryFeatures(centerHit.x, centerHit.y, access$300.read(2.0f), true, MapItemLayer.RedrawCause.USER_TAP);
        }
        if (items == null || items.size() == 0) {
          items = MapView.this.queryFeatures(screenPoint.x, screenPoint.y, access$300.read(10.0f), true, MapItemLayer.RedrawCause.USER_TAP);
        }
        items = (items == null) ? new ArrayList<FeatureQuery.Item>() : items;
        MapView.this.storeItemsListener.onItemsSelected(new Geometry2.Holder(screenPoint.x, screenPoint.y), items);
        MapView.this.mapState.redraw();
        return true;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      try {
        if (((Class<?>) ClassResolver.resolve(View.MeasureSpec.getMode(0) + 4, (char) (AndroidCharacter.getMirror('0') - 48), 261 - (ViewConfiguration.getPressedStateDuration() >> 16))).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
          MapLog.error("MapScreenView", "onScroll(" + distanceX + ", " + distanceY + ", " + e1.getAction() + ", " + e2.getAction() + ")");
        }
        if (!this.isActive()) {
          return true;
        }
        // An active selection drag takes the scroll before the map pans.
        if (MapView.this.mapState.getSelection().onScroll(distanceX, distanceY)) {
          int flagGroup = AndroidCharacter.getMirror('0') - 44;
          long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
          if (((Class<?>) ClassResolver.resolve(flagGroup, (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1), View.combineMeasuredStates(0, 0) + 261)).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
            MapLog.error("MapScreenView", "  event consumed by 'MapSelection'");
          }
          return true;
        }
        // Pans with the third flag false, unlike key scrolling.
        MapView.this.getMapState().getMover().scrollBy(distanceX, distanceY, false, true);
        MapView.this.getMapState().redraw();
        return true;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }
    
    @Override
    public void onLongPress(MotionEvent event) {
      try {
        if (((Class<?>) ClassResolver.resolve(Color.red(0) + 4, (char) TextUtils.indexOf("", ""), -16776955 - Color.rgb(0, 0, 0))).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
          MapLog.error("MapScreenView", "onLongPress(" + event.getAction() + "), isZooming:" + MapView.this.singleFingerZoom.isZooming() + ", lastSingleTapEvent:" + this.singleTap);
        }
        if (!this.isActive()) {
          return;
        }
        // No long press is reported during multi-touch or drag zoom, without a map, or while an
        // item is selected.
        if (MapView.this.scaleListener.isMultiTouch() || MapView.this.singleFingerZoom.isZooming()) {
          return;
        }
        if (MapView.this.mapState == null || MapView.this.mapState.currentMap() == null) {
          return;
        }
        if (MapView.this.mapState.getSelection().getSelectedItem() != null) {
          return;
        }
        if (PrefsRegistry.Companion.getMapEnableLongClick().getValue().booleanValue() && this.singleTap) {
          PointF screenPoint = new PointF(event.getX(), event.getY());
          // Off the pin, the geographic point comes from the unrotated coordinates while the
          // reported screen point stays the raw touch. On the pin, both become the camera center.
          PointF centerDel = MapView.this.mapState.getProjection().toUnrotated(new PointF(event.getX(), event.getY()));
          PointF centerHit = MapView.this.findCenterHit(screenPoint.x, screenPoint.y);
          boolean hitMarker = (centerHit != null);
          
          Location2 geoPoint;
          if (!hitMarker) {
            centerHit = new PointF(screenPoint.x, screenPoint.y);
            geoPoint = MapView.this.mapState.getProjection().fromScreen(centerDel.x, centerDel.y);
          } else {
            geoPoint = MapView.this.mapState.camera().getCenter();
          }
          MapView.this.storeItemsListener.onItemClick(new Geometry2.Holder(centerHit.x, centerHit.y), geoPoint, hitMarker);
          // Clears any armed or running drag zoom once the long press is reported.
          MapView.this.singleFingerZoom.resetState();
        }
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
      return false;
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
      try {
        long tapTime;
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        if (((Class<?>) ClassResolver.resolve(4 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 1), View.getDefaultSize(0, 0) + 261)).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
          MapLog.error("MapScreenView", "onDoubleTapEvent(" + event + "), time:" + (event.getEventTime() - event.getDownTime()));
        }
        if (!this.isActive()) {
          return true;
        }
        // Any double-tap event, even one ignored below, blocks long presses until a new down comes
        // more than 250 ms after the last.
        this.singleTap = false;
        
        // Acts only on the second tap's ACTION_UP, and only when that tap was held 500 ms or less.
        // The listener then gets both screen and map coordinates.
        if ((event.getAction() & 255) != MotionEvent.ACTION_UP) {
          return false;
        }
        tapTime = event.getEventTime() - event.getDownTime();
        if (tapTime > 500L) {
          MapLog.info("MapScreenView", "onDoubleTapEvent(), second tap took too long, time:" + tapTime);
          return false;
        }
        Geometry2.Bounds mapCoords = MapView.this.mapState.getProjection().toCoords(event.getX(), event.getY());
        MapView.this.storeItemsListener.onMapTap(MapView.this, new Geometry2.Holder(event.getX(), event.getY()), mapCoords);
        return true;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      try {
        int flagGroup = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 4;
        char flagKey = (char) (android.os.Process.myPid() >> 22);
        float maxVolume = AudioTrack.getMaxVolume();
        if (((Class<?>) ClassResolver.resolve(flagGroup, flagKey, 262 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1))).getField("PlaybackStateCompat$CustomAction").getBoolean(null)) {
          MapLog.error("MapScreenView", "onFling(" + velocityX + ", " + velocityY + ", " + DebugUtils.INSTANCE.motionEventToString(e1) + ", " + DebugUtils.INSTANCE.motionEventToString(e2) + ")");
        }
        if (!this.isActive()) {
          return true;
        }
        // The fling velocity is handed to a task run by the content rather than applied here.
        MapMoveFlingAction action = new MapMoveFlingAction(velocityX, velocityY);
        MapView.this.getMapState().runTask(action);
        return true;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }
    
    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
