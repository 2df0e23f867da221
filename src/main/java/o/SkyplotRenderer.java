package o;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import app.Logger4;

/**
 * Renderer for "skyplot" view. Renders the sky, the Earth globe and the satellites.
 */
public class SkyplotRenderer extends BaseGlRenderer {

	/**
	 * Built from the app settings; it receives each new location from updateLocation and is
	 * applied to the scene camera at the start of every frame.
	 */
	private final CameraController cameraController = new CameraController(getContext());

	/**
	 * Current location of the user.
	 */
	private Location2 lastLocation;

	private SatelliteRenderer stationRenderer;

	/**
	 * The list of renderers.
	 */
	private List<SatelliteRenderer> satelliteRenderers;

	/**
	 * List of GPS satellites.
	 */
	private final List<GnssSatellite> satellites = new ArrayList<GnssSatellite>();

	/**
	 * Mesh representing Earth globe.
	 */
	private Mesh earthMesh;

	/**
	 * Small red dot showing the user location.
	 */
	private Mesh pointerMesh;

	private TextGlyphAtlas textAtlas;

	private Mesh santaMesh;

	public SkyplotRenderer(android.content.Context context) {
		super(context);
	}

	@Override
	public void onConfigChosen(EGLConfig eglConfig) {
		// Begin timing.
		StepTimer timer = new StepTimer("Skyplot").start();
		// Clear the texture cache.
		TextureCache textureCache = TextureCache.getInstance();
		// The cache is one shared instance. It is emptied before the sky and globe textures are
		// stored under the keys that the cube and the globe mesh later look up.
		textureCache.clear();
		timer.lap("step 1");
		// Put textures into the cache.
		Texture texture = new Texture(Context.loadBytes(com.dradenia.locus.core.R.drawable.var_texture_sky));
		// Only the sky texture gets mipmaps; the Earth texture is stored as loaded.
		texture.setMipmap(true);
		textureCache.put("textureSky", texture);
		textureCache.put("textureEarth",
				new Texture(Context.loadBytes(com.dradenia.locus.core.R.drawable.var_texture_earth_day)));
		// Initialize last location.
		cameraController.reset();
		// The locator's last fix is preferred, and the tracker is asked only when that fix is
		// null. The light direction and the pointer below both read lastLocation.
		if (!updateLocation(LocationTracker.INSTANCE.getLastLocation())) {
			updateLocation(AppContext.INSTANCE.getCurrentLocation());
		}
		// Create sky.
		getLayoutOwner().addMesh(CubeBuilder.build("textureSky", 100.0f));
		// Create Earth globe.
		createEarth();
		// Must run after createEarth, because addMesh attaches the pointer as a child of
		// earthMesh.
		createPointer();
		// Create satellites pins.
		satelliteRenderers = new ArrayList<SatelliteRenderer>();
		// Create text atlas instance.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// A null family selects the default typeface, here in bold.
		paint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
		paint.setTextSize(16.0f);
		textAtlas = new TextGlyphAtlas(paint);
		// Add light source.
		LightSourceHandle lightSourceHandle = new LightSourceHandle(getLayoutOwner());
		lightSourceHandle.setColor(250.0f, 250.0f, 250.0f);
		// 57.29577951308232 is degrees per radian. Altitude is turned into an angle from the
		// zenith, so an altitude of 30 gives 60 degrees, about 1.047 rad.
		lightSourceHandle.setVector(Geometry3D.fromSpherical(
				(float) ((90.0f - SunPositionCache.getElevation()) / 57.29577951308232),
				(float) (SunPositionCache.getAzimuth() / 57.29577951308232),
				90.0,
				lastLocation.getLongitude(),
				lastLocation.getLatitude()
		));
		// Initialize camera.
		CameraPose camera = getLayoutOwner().getCamera();
		// The camera sits 25 units out on +Z. The globe has radius 5 and the sky cube is built at
		// size 100, so the camera starts between the two.
		camera.setPosition(new Vector3(0.0f, 0.0f, 25.0f));
		camera.lookAt(
				earthMesh.getPosition(),
				new Vector3(0.0f, 1.0f, 0.0f)
		);
		// Add Santa model.
		loadSanta();
		// Update scene transform caches.
		getLayoutOwner().update();
		// Done.
		timer.lap("build done");
		GLUtil.checkGlError();
		timer.end("compact done");
	}

	@Override
	public void onSurfaceDestroyed() {
		// A destroy can arrive when no scene exists; in that case it is only logged.
		if (getLayoutOwner() == null) {
			Logger4.d("SkyplotRenderer", "onSurfaceDestroyed(), attempt to destroy not-existing renderer'");
			return;
		}
		// Destroy textures.
		TextureCache textureCache = TextureCache.getInstance();
		Logger4.d("SkyplotRenderer", "textures: " + textureCache.count() + ", " + textureCache.byteSize());
		// This drops every entry in the shared cache, not just the sky and Earth textures.
		textureCache.clear();
		Logger4.d("SkyplotRenderer", "textures removed: " + textureCache.count() + ", " + textureCache.byteSize());
	}

	/**
	 * Stores a copy, so later changes to the caller's object do not move the camera. Returns false
	 * on null so the caller can try another source.
	 */
	private boolean updateLocation(Location2 location) {
		if (location == null) {
			return false;
		}
		lastLocation = new Location2(location);
		cameraController.reset(lastLocation);
		return true;
	}

	/**
	 * Updates set of satellites currently available.
	 * @param list the list of satellites to be displayed.
	 */
	public void setSatellites(ArrayList<GnssSatellite> list) {
		// Replaced under the same lock that updateSatellites holds while iterating, so a frame
		// never sees a half-filled list.
		synchronized (satellites) {
			satellites.clear();
			satellites.addAll(list);
		}
	}

	/**
	 * Performs creation of Earth globe to be displayed.
	 */
	private void createEarth() {
		// Create mesh representing Earth globe and add it to the scene.
		earthMesh = SphereMeshFactory.create(5.0f, 20);
		earthMesh.setTexture("textureEarth");
		earthMesh.prepare();
		earthMesh.build();
		getLayoutOwner().addMesh(earthMesh);
	}

	/**
	 * Creates a small marker to show the location of the user.
	 */
	private void createPointer() {
		// The red marker has radius 0.2 and 10 segments.
		pointerMesh = Shapes.createSphere(0.2f, 10);
		pointerMesh.setColor(255, 0, 0);
		pointerMesh.build();
		// Convert the given location to Cartesian coordinates.
		float latitude = (float) (lastLocation.getLatitude() / 57.29577951308232);
		float longitude = (float) (lastLocation.getLongitude() / 57.29577951308232);
		float[] values = Geometry3D.sphericalToCartesian(
				latitude,
				longitude,
				5.0f);
		pointerMesh.translate(values[0], values[1], values[2]);
		// Add node to the scene.
		addMesh(pointerMesh);
	}


	private void loadSanta() {
		if (isSantaPeriod()) {
			santaMesh = Geometry3D
					.loadObj("models/santa/", 0.005f, "Santa", "texture000.png", "texture001.png",
							"texture002.png", "texture003.png");
			// Longitude 0 and latitude 0 at radius 5 put the model on the globe surface.
			float[] values = Geometry3D.sphericalToCartesian(0.0f, 0.0f, 5.0f);
			santaMesh.translate(values[0], values[1], values[2]);
			addMesh(santaMesh);
		}
	}


	private boolean isSantaPeriod() {
		Calendar start = Calendar.getInstance();
		// Calendar months start at 0, so 11 is December. Both ends of the range count as inside.
		start.set(2016, 11, 24, 0, 0, 0);
		Calendar finish = Calendar.getInstance();
		finish.set(2016, 11, 31, 23, 59, 59);
		Calendar now = Calendar.getInstance();
		return !(now.before(start) || now.after(finish));
	}


	/**
	 * Performs adding a newly created mesh to the scene.
	 * @param mesh newly created mesh.
	 */
	private void addMesh(Mesh mesh) {
		// The mesh is registered twice, as a child of the globe and as a node of the scene.
		earthMesh.addChild(mesh);
		getLayoutOwner().addMesh(mesh);
	}


	@Override
	public void onPrepareFrame(boolean changed) {
		// Update camera.
		cameraController.apply(getLayoutOwner().getCamera());
		// Update and draw satellites if any.
		updateSatellites();
		// Update santa position, if any.
		if (santaMesh != null) {
			// The position is captured before the transform is reset; it is used as the reference
			// in the final rotate.
			Vector3 axis = santaMesh.getPosition();
			// (ms % 2000) * 0.36 runs from 0 to 719.64 degrees, two full turns every 2000 ms. At
			// 1000 ms the angle is 360.
			float angle = (int) (System.currentTimeMillis() % 2000L) * 0.36f;
			float longitude = 90.0f + angle;
			// Rebuilt from scratch each frame so rotations do not accumulate across frames.
			santaMesh.resetTransform();
			santaMesh.commitTransform();
			// Reset rotation axis.
			Vector3 currentAxis = santaMesh.getAxis();
			currentAxis.y = 0.0f;
			santaMesh.setAxis(currentAxis);
			// Set correct rotation.
			santaMesh.setRotation((float) ((longitude - 90.0f) / 57.29577951308232));
			// Set correct tilt.
			float latitude = (float) ((angle - 180.0f) / 57.29577951308232);
			santaMesh.setTilt(latitude);
			// Position on the globe.
			float[] values = Geometry3D
					.sphericalToCartesian(latitude,
							(float) (longitude / 57.29577951308232), 5.0f);
			Vector3 offset = new Vector3(values[0], values[1], values[2]);
			// Apply transform.
			santaMesh.setPosition(offset);
			santaMesh.rotate(offset.dot(axis), offset);
		}
		// Display FPS.
		textAtlas.draw(
				getSprite(),
				"FPS:" + getFramesThisSecond(),
				50, 50,
				10,
				Color2.WHITE
		);
	}


	/**
	 * Performs update of all the satellites to be shown.
	 */
	private void updateSatellites() {
		// The lock is held for the whole pass so setSatellites cannot change the list
		// mid-iteration. Renderers are only ever added, never removed; each frame starts with all
		// of them inactive.
		synchronized (satellites) {
			// Disable all the renderers.
			for (SatelliteRenderer renderer : satelliteRenderers) {
				renderer.setVisible(false);
			}
			// Update visible renderers.
			for (GnssSatellite satellite : satellites) {
				updateSatellite(satellite);
			}
		}
	}


	/**
	 * Updates the renderer of the given satellite, creating it when missing.
	 * @param satellite satellite to be shown.
	 */
	private void updateSatellite(GnssSatellite satellite) {
		// Find satellite.
		SatelliteRenderer renderer = null;
		// Linear search by the key built from the PRN. Duplicate PRNs in the list share one
		// renderer, and the later entry's update wins.
		String key = SatelliteRenderer.nameFor(satellite.getPrn());
		Iterator<SatelliteRenderer> iterator = satelliteRenderers.iterator();
		while (iterator.hasNext()) {
			SatelliteRenderer iter = iterator.next();
			if (iter.getName().equals(key)) {
				renderer = iter;
				break;
			}
		}
		// If not already there create new satellite.
		if (renderer == null) {
			// Every satellite renderer shares the single station renderer.
			renderer = new SatelliteRenderer(satellite, getStationRenderer());
			renderer.attach(getLayoutOwner(), earthMesh);
			satelliteRenderers.add(renderer);
		}
		// Update satellite transform.
		renderer.update(
				satellite,
				earthMesh.getPosition(),
				5.0f,
				lastLocation,
				pointerMesh.getPosition()
		);
	}


	/**
	 * Get the shared renderer, created on first use.
	 * @return the shared renderer.
	 */
	private SatelliteRenderer getStationRenderer() {
		// Created lazily, on the first satellite that needs one.
		if (stationRenderer == null) {
			stationRenderer = SatelliteRenderer.create();
		}
		return stationRenderer;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return cameraController.handleTouch(event);
	}

}
