/*
 * Shows a map as textured tile meshes in a GL scene, with a red sphere marker that follows the
 * point under the screen centre. onConfigChosen builds one mesh per tile through TileMeshBuilder
 * and adds the marker. Each frame, onPrepareFrame lets the gesture handler move the camera, writes
 * the camera's unprojected position back to mapContent as the map centre, and casts a ray through
 * the screen centre to place the marker.
 */
package o;

import android.view.MotionEvent;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import app.Logger4;

public class MapRenderer extends BaseGlRenderer {
	
	private final MapLayer mapLayer;
	private final MapContent mapContent;
	private final List<TileImageRequest> tiles;
	private Mesh marker;
	private final MapGestureHandler gestureHandler;

	public MapRenderer(android.content.Context context, MapContent mapContent) {
		super(context);
		this.mapContent = mapContent;
		mapLayer = mapContent.currentMap();
		tiles = mapLayer.tiles();
		gestureHandler = new MapGestureHandler();
	}

	@Override
	public void onConfigChosen(EGLConfig eglConfig) {
		// With no tiles, setup stops before the marker is made, so marker stays null and
		// onPrepareFrame returns at once on every frame.
		if (tiles == null || tiles.size() == 0) {
			return;
		}
		Logger4.d("MapRenderer", "onCreate(), adding " + tiles.size() + " tiles");
		// The grid size comes from the first tile's width and height, so every tile is taken to
		// share that size.
		TileMesh tileMesh = new TileMesh(
				mapContent.getZoom(),
				tiles.get(0).getWidth(),
				tiles.get(0).getHeight(),
				1
			);
		for (TileImageRequest r : tiles) {
			TileMeshBuilder.create(r, tileMesh, this);
		}
		CameraPose camera = getLayoutOwner().getCamera();
		camera.lookAt(new Vector3(0.0f, 0.0f, -1.0f), new Vector3(0.0f, 1.0f, 0.0f));
		camera.setCustom(camera.getZoom(), 10000000.0f);
		marker = MeshFactory.createSphere(100.0f);
		marker.setColor(255, 0, 0);
		getLayoutOwner().addMesh(marker);
		getLayoutOwner().update();
	}
	
	@Override
	public Color2 createClearColor() {
		return new Color2(255, 255, 255);
	}

	@Override
	public void onPrepareFrame(boolean changed) {
		if (marker == null) {
			return;
		}
		// While no gesture is in progress, the handler is set up again on every frame with the
		// last known location projected into map coordinates.
		if (!gestureHandler.isActive()) {
			Location2 location = LocationProvider.INSTANCE.getLastLocation();
			android.graphics.PointF point = mapContent.getProjection().project(location);
			gestureHandler.setup(this, new Vector3(point.x, point.y, 0.0), mapContent.getZoom());
		}
		gestureHandler.updateCamera(this, marker.getPosition());
		Vector3 position = getLayoutOwner().getCamera().getPosition();
		Location2 point = mapContent.getProjection().unproject(position.x, position.y);
		mapContent.setCenter(point);
		Vector3 direction = ShadowProjectionUtil.projectWithMatrix(
			getLayoutOwner().getCamera(),
			getSprite(),
			getWidth() / 2,
			getHeight() / 2
		);
		Object[] result = getLayoutOwner().intersect(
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
			// Without a hit, the ray is cut with the plane z = 0: a camera at z 1000 looking along
			// z -1 gives scale 1000 and a point with z 0.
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
		// The shared cache also holds the tile textures that TileMeshBuilder stored under unique
		// names, so they are dropped along with the surface.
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
