package o;

import android.view.MotionEvent;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import app.Logger4;

public class MapRenderer extends BaseGlRenderer {
	
	private final MapLayer mapLayer;
	private final MapContent mapContent;
	private final List<ImageRequest2> tiles;
	private Mesh marker;
	private final MapGestureHandler gestureHandler;

	public MapRenderer(android.content.Context context, MapContent mapContent) {
		super(context);
		this.mapContent = mapContent;
		mapLayer = mapContent.getMapLayer();
		tiles = mapLayer.getTiles();
		gestureHandler = new MapGestureHandler();
	}

	@Override
	public void onSurfaceCreated(EGLConfig eglConfig) {
		// With no tiles, nothing is added to the scene, not even the marker.
		if (tiles == null || tiles.size() == 0) {
			return;
		}
		Logger4.d("MapRenderer", "onCreate(), adding " + tiles.size() + " tiles");
		TileMesh tileMesh = new TileMesh(
				mapLayer.getZoom(),
				(int) mapLayer.getOrigin().getX(),
				(int) mapLayer.getOrigin().getY(),
				1
			);
		for (ImageRequest2 r : tiles) {
			TileMeshBuilder.create(r, tileMesh, this);
		}
		CameraPose camera = getScene().getCamera();
		camera.lookAt(new Vector3(0.0f, 0.0f, -1.0f), new Vector3(0.0f, 1.0f, 0.0f));
		// The far plane is 1e7, so tiles stay inside the clip range at large camera distances.
		camera.setClipPlanes(1.0f, 10000000.0f);
		marker = MeshFactory.create(100.0f);
		marker.setColor(Color2.MESH_COLOR);
		getScene().addNode(marker);
		getScene().update();
	}
	
	@Override
	public Color2 getBackgroundColor() {
		return new Color2(255, 255, 255);
	}

	@Override
	public void onDrawFrame(boolean changed) {
		// Initialised on the first frame, from the current location projected into map coordinates
		// and the current zoom.
		if (!gestureHandler.isReady()) {
			Location2 location = mapContent.getLocationSource().getLocation();
			Projection.Point point = mapContent.getProjection().project(location.getLatitude(), location.getLongitude());
			gestureHandler.init(this, new Vector3(point.getX(), point.getY(), 0.0), mapContent.getMapPosition().getZoom().getValue());
		}
		gestureHandler.update(this, marker.getPosition());
		Vector3 position = getScene().getCamera().getPosition();
		Projection.Point point = mapContent.getProjection().unproject(new Projection.Point(position.x, position.y));
		// The unprojected point's y is passed as latitude and its x as longitude.
		mapContent.getMapPosition().setCenter(new Location2(point.y, point.x));
		// This is the ray through the centre of the viewport.
		Vector3 direction = ShadowProjectionUtil.project(
			getScene().getCamera(),
			getViewport(),
			getWidth() / 2,
			getHeight() / 2
		);
		Object[] result = getScene().intersect(
			position,
			direction,
			100000.0f
		);
		float value = (Float) result[0];
		// 1E12 marks a ray that hit nothing
		if (value != 1E12f) {
			Vector3 marker_position = new Vector3(direction);
			marker_position.scale(value);
			marker_position.add(position);
			marker.resetTransform();
			marker.setPosition(marker_position);
		} else {
			// On a miss, the ray is intersected with the plane z = 0. Camera z 100 with direction
			// z -1 gives scale 100.
			float scale = -position.z / direction.z;
			Vector3 marker_position = new Vector3(
				position.x + direction.x * scale,
				position.y + direction.y * scale,
				position.z + direction.z * scale
			);
			marker.resetTransform();
			marker.setPosition(marker_position);
		}
	}

	@Override
	public void onSurfaceDestroyed() {
		super.onSurfaceDestroyed();
		TextureCache textureCache = TextureCache.getInstance();
		textureCache.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureHandler.onTouchEvent(event);
	}

	public MapLayer getMapLayer() {
		return mapLayer;
	}

}
