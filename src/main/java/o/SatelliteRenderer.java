/*
 * Builds and animates the 3D model of one GNSS satellite. A prototype from create loads the model
 * parts once from resources. Each per-satellite instance copies those parts, attach arranges them
 * with a textured label under a parent mesh, and update positions, rotates and recolours the group
 * from the satellite's azimuth, elevation and signal data. Every mesh it creates is tracked, so
 * the whole satellite can be shown or hidden together.
 */
package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class SatelliteRenderer {

    private GnssSatellite satellite;
    // blink period in milliseconds
    private long randomPeriod;

    /**
     * Parts are kept in model order, and the colour methods use indices 0, 1, 4, 5 and 9, so the
     * model needs at least ten parts.
     */
    private final Mesh[] parts;
    private Mesh bodyMesh;
    private Mesh panelMesh;
    private List<Mesh> meshes;

    public static SatelliteRenderer create() {
        return new SatelliteRenderer();
    }

    /**
     * For example, 12 gives satellite_nr_12.
     */
    public static String nameFor(int svn) {
        return "satellite_nr_"+svn;
    }

    private SatelliteRenderer() {
        parts = ObjLoader.load(
                new ByteArrayInputStream(ResourceLoader.INSTANCE.readBytes("models/satellite.obj")),
                new ByteArrayInputStream(ResourceLoader.INSTANCE.readBytes("models/satellite.mtl")),
                1f);
    }

    public SatelliteRenderer(GnssSatellite satellite, SatelliteRenderer prototype) {
        this.satellite = satellite;
        this.meshes = new ArrayList<Mesh>();

        // Each instance gets its own Mesh objects, so per-satellite colours and transforms stay
        // off the prototype's parts.
        parts = new Mesh[prototype.parts.length];

        for (int i = 0, c = prototype.parts.length; i < c; ++i) {
            Mesh p = prototype.parts[i];
            // copy each part of the prototype
            parts[i] = new Mesh(p, true);
            parts[i].copyFrom(p);
            parts[i].update();
        }

        // random blink period between 1 and 2 seconds
        this.randomPeriod = (long)(java.lang.Math.random() * 1000 + 1000);
    }

    public String getName() {
        return SatelliteRenderer.nameFor(satellite.getPrn());
    }


    /**
     * attach this satellite to the given parent mesh
     * @param parent the mesh to attach to
     * @param owner mesh owner to which every created mesh is added
     */
    public void attach(LayoutOwner owner, Mesh parent) {
        // Only instances from the public constructor can be attached, since the prototype never
        // creates the meshes list that addPart fills.
        bodyMesh = Mesh.createGroup();
        bodyMesh.setName(getName());
        bodyMesh.setUserData(this);
        panelMesh = Mesh.createGroup();

        for (Mesh part : parts ) {
            part.setDrawMode( 1 );
            panelMesh.addChild(part);
            addPart(part, owner);
        }

        // The body group holds the panel group and the label, so translating the body moves
        // everything while update rotates only the panels.
        bodyMesh.addChild( panelMesh );
        addPart(panelMesh, owner);

        Mesh labelMesh = createLabel();
        bodyMesh.addChild(labelMesh);
        addPart(labelMesh, owner);

        bodyMesh.update();
        parent.addChild( bodyMesh );
        addPart(bodyMesh, owner);
    }

    private void addPart(Mesh mesh, LayoutOwner owner) {
        // Registering each mesh in both places is what lets setVisible reach every piece.
        owner.addMesh(mesh);
        meshes.add(mesh);
    }

    private Mesh createLabel() {
        Mesh body = Shapes.createQuad(2f, 1f);
        body.offset(0f, 1f, 0f);

        // set up the Bitmap first
        Bitmap bm = Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);

        // The icon drawn at (12, 8) sits to the left of the prn text, which starts at x 70 on the
        // 128 by 64 bitmap.
        final Bitmap icon = satellite.getFlag(48);
        if (icon!=null) {
            // draw the satellite icon
            c.drawBitmap( icon, 12, 8, BitmapTools.INSTANCE.bitmapPaint());
        }

        // add text
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(24f);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(ThemeColors.INSTANCE.textColor());

        final int prn = satellite.getPrn();
        c.drawText(String.valueOf(prn), 70f, textPaint.descent() + 32f, textPaint);

        // register the label texture and use it on the label mesh
        final Texture tex = new Texture(bm, true);
        final TextureCache texCache = TextureCache.getInstance();
        // The mesh refers to the texture by a key built from the prn, so labels for the same prn
        // share one cache key.
        texCache.put("satellite_prn_"+ prn, tex);
        body.setTexture("satellite_prn_" + prn);

        body.setAlpha(255);
        body.setBillboard(true);

        return body;
    }

    /**
     * bulk show/hide all sub-meshes composing this satellite
     */
    public void setVisible(boolean visible) {
        for (Mesh mm: meshes) {
            mm.setVisible(visible);
        }
    }


    /**
     * update the positioning and color of the meshes to represent those of the satellite
     */
    public void update(
            final GnssSatellite objs,
            final Vector3 gpsPos,
            final float gpsDist,
            final Location2 position,
            final Vector3 obsPosition )
    {
        // The satellite is shown first because an earlier call may have hidden it when no
        // intersection was found.
        setVisible(true);

        long now = System.currentTimeMillis();

        // The satellite is placed at twice gpsDist. The angles and the observer's longitude and
        // latitude are converted from degrees to radians by the 57.29577951308232 divisor.
        final float gpsOrbDist = gpsDist *2f;
        final float azimuth = (float)(objs.getAzimuth() / 57.29577951308232);
        final float elevation = (float)(objs.getElevation() / 57.29577951308232);
        Vector3 satPos =
                Geometry3D.fromSpherical(azimuth, elevation, gpsOrbDist,
                        position.getLongitude()   / 57.29577951308232,
                        position.getLatitude() / 57.29577951308232);
        satPos.add( obsPosition );

        Vector3[] sphereRays = Geometry3D.intersect(obsPosition, satPos, gpsPos, gpsOrbDist);
        if ( sphereRays.length == 0 ) {
            setVisible(false);
            return;
        }
        // take the intersection closest to the observer
        if (satPos.length() == 1f)
            satPos.set( sphereRays[0] );
        else if (obsPosition.distance(sphereRays[0]) < obsPosition.distance(sphereRays[1]))
                satPos.set( sphereRays[0] );
        else
                satPos.set( sphereRays[1] );

        // Resetting before translating makes the placement absolute on every call instead of
        // accumulating.
        bodyMesh.resetPosition();
        bodyMesh.translate(satPos);

        // Rotate the panels by the angles of the satellite position
        double[] innerAxial = Geometry3D.toSpherical(satPos);
        double az = innerAxial[0];
        double inc = innerAxial[1];

        panelMesh.resetRotation();
        // The panels are tilted by π minus the inclination, then turned by the azimuth that
        // toSpherical reports for the final position.
        panelMesh.rotateX( (float)(java.lang.Math.PI - inc) );
        panelMesh.rotateZ( (float)az );

        int nextColor = SnrTracker.INSTANCE.colorFor( objs );
        applyBodyColor(nextColor);

        // blink with the random period
        final int color;
        // Example: with a 1500 ms period, times 3000 to 4499 give a quotient of 2, which is even,
        // so the blink parts are red; for the next 1500 ms they are black.
        if ( (now/randomPeriod % 2) == 0 ) {
            // red
            color = 0xffff0000;
        } else {
            // black
            color = 0xff000000;
        }
        applyBlinkColor( color );
    }

    /**
     * Only red, green and blue reach the parts, so the alpha of the SnrTracker colour is dropped.
     */
    private void applyBodyColor(int nextColor) {
        final int r = ColorUtils.INSTANCE.red(nextColor);
        final int g = ColorUtils.INSTANCE.green(nextColor);
        final int b = ColorUtils.INSTANCE.blue(nextColor);

        // repaint the main body
        parts[4].setColor(r, g, b);
        parts[5].setColor(r, g, b);
    }

    private void applyBlinkColor(int color) {
        final int r = ColorUtils.INSTANCE.red(color);
        final int g = ColorUtils.INSTANCE.green(color);
        final int b = ColorUtils.INSTANCE.blue(color);
        parts[0].setColor(r, g, b);
        parts[1].setColor(r, g, b);
        parts[9].setColor(r, g, b);
    }
}
