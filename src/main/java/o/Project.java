package o;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.dradenia.locus.core.gis.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import app.LayerDb;
import app.Logger4;
import app.TableSource;
import org.greenrobot.eventbus.EventBus;

public class Project extends SerializableBase implements TableSource, LayerStorage {

    private SpatialiteDb db;

    // true while the project is being opened
    private boolean opening = false;

    // project identifier
    private long id;

    // project name - short
    private String name;
    
    // project description
    private String description;
    
    // project icon
    private Bitmap icon;
    
    // list of contained layers
    private List<Layer> layers;

    // list of layer IDs - layers that should be visible
    private List<String> layerNames;

    // date of last modification 
    private long lastModified;

    // permissions for current project (may be overridden)
    private Permission permission;
    
    // temporary permission that overrides the default one
    private Permission overridePermission;

    // center position for map
    private Location2 center;
    
    // zoom level for map
    public int zoomLevel;
    
    // map scale
    private double mapScale;

    // current project state
    private ProjectState state;

    // key of the project's coordinate system in its state
    private static final String KEY_PROJECTION = "projection";

    // date when project was created
    private long createdTime;

    // index of project inside ordered list
    public int orderIndex;

    // name of the project directory
    private String dirName;

    // version of the project file this project was read from
    private int fileVersion;

    /**
     * Basic constructor.
     */
    public Project() {
        // Center and zoom are read from the live map, so the app context and map view must exist
        // when a project is built. The ID is a random long and may be negative.
        opening = false;
        id = new Random().nextLong();
        name = "";
        description = "";
        icon = Drawables.INSTANCE.toBitmap(Drawables.INSTANCE.get(
                R.drawable.ic_project_default));
        layers = new ArrayList<>();
        layerNames = new ArrayList<>();
        lastModified = 0L;
        permission = Permission.FULL;

        center = AppContext.getInstance().getMapView().
                getCenter();
        zoomLevel = MapContent.instance().zoom();
        mapScale = MapControl.toMapScale(
                ResourceUtils.getInteger(R.integer.param_map_default_scale));
        state = new ProjectState();
        createdTime = System.currentTimeMillis();
        orderIndex = -1;
    }

    /**
     * Basic constructor used for creation of new instance from scratch.
     *
     * @param icon        final icon of project
     * @param name        short name of project (will be used for internal purposes)
     * @param desc        description that will be used in UI
     * @param zoomLevel   zoom level of project
     */
    public Project(Bitmap icon, String name, String desc, int zoomLevel) {
        // The directory name is derived from the name in the same way getTargetDir derives it, so
        // updateProject looks for the same directory.
        this(FileUtils2.INSTANCE.getValidFileName(name), icon, name, desc, zoomLevel);
    }

    /**
     * Detailed constructor used for creation of new instance from scratch.
     *
     * @param dirName     name of the project directory
     * @param icon        final icon of project
     * @param name        short name of project (will be used for internal purposes)
     * @param desc        description that will be used in UI
     * @param zoomLevel   zoom level of project
     */
    public Project(String dirName, Bitmap icon, String name, String desc, int zoomLevel) {
        this();

        this.dirName = dirName;
        // set basic info
        setName(name);
        setDescription(desc);
        setIcon(icon);
        this.zoomLevel = zoomLevel;
        // init internal structure
        initProject(true);
    }

    /**
     * Constructor with given zoom level, permission and layers.
     */
    public Project(int zoomLevel, Permission permission, List<Layer> layers) {
        // initProject is not called here, so there is no database and no map layer is guaranteed.
        this();

        this.zoomLevel = zoomLevel;
        this.permission = permission;
        this.layers = layers;
    }

    /**
     * Detailed constructor used for creation of new instance from existing files on storage.
     */
    public Project(File pdir) {
        this();
        this.dirName = pdir.getName();

        // State is read before initProject, so the map-layer check sees the layers loaded from the
        // file. The project file is not rewritten.
        read(new ByteReader(FileUtils2.INSTANCE.openInput(stateFile())));
        // init internal structure
        initProject(false);
    }

    /**
     * Ensures the bottom layer is a map layer, appending a new visible one if needed, so a project
     * always has at least one map layer.
     */
    private void initProject(boolean saveProjectFile) {
        // init database
        File dbFile = projectFileDir(getProjectDir());
        FileUtils2.INSTANCE.prepareFile(dbFile);
        db = new SpatialiteDb(dbFile);

        // check if the last layer of the project is a map layer
        if (layers.size() == 0
                || layers.get(layers.size() - 1).getType() != LayerType.MAP_BASIC) {
            // no map layer exists, create one backup
            LayerMapBasic lMap = new LayerMapBasic();
            addLayer(lMap, -1, false, false);
            addLayerName(lMap.getId());
        }

        // save primary project file
        if (saveProjectFile) {
            saveProject();
        }
    }

    /**
     * Get directory where project is stored.
     */
    public File getProjectDir() {
        return new File(o.AppInfo.rootDir + "/projects/", dirName);
    }

    /**
     * Get directory for a project with given name.
     */
    static File getTargetDir(String src) {
        return new File(o.AppInfo.rootDir + "/projects/",
                FileUtils2.INSTANCE.getValidFileName(
                        src));
    }

    /**
     * For given directory, find path to project file (named .db file).
     */
    public static File projectFileDir(File dir) {
        // find DB file
        File[] projFiles = FileUtils2.INSTANCE.listFiles(dir,
                file -> {
                    final String ext = FileUtils2.INSTANCE.getExtension(file.getName());
                    return ext.equalsIgnoreCase("db");
                });
        // check found files
        if (projFiles.length == 0) {
            // file does not exists, create new instance
            return new File(dir, dir.getName() + ".db");
        }
        if (projFiles.length > 1) {
            Logger4.w("getProjectDb(), more then on DB found, using first");
        }
        // return first available DB file
        return projFiles[0];
    }

    /**
     * Get main project file (available in each project).
     */
    private File stateFile() {
        return new File(getProjectDir(), "config.lb");
    }

    /**
     * Create directory where files associated with this project are stored.
     */
    public File getFileDataDir() {
        File out = new File(getProjectDir(), "fileData");
        FileUtils2.INSTANCE.createDirs(out);
        return out;
    }

    /**
     * Directory for attachments items.
     *
     * @see #getDir(String)
     */
    public File getAttachmentsDir() {
        return getDir("attachments");
    }

    /**
     * Create directory inside project folder with given name.
     */
    public File getDir(String name) {
        File out = new File(getProjectDir(), name);
        FileUtils2.INSTANCE.createDirs(out);
        return out;
    }

    /**
     * Get project database.
     */
    public SpatialiteDb getDb() {
        return db;
    }

    /**
     * Get connection of the project database.
     */
    public app.SpatialiteDb getConnection() {
        return db.database;
    }

    /**
     * Save 'config.lb' project file for this project.
     */
    public void saveProject() {
        // check if project is ready
        if (isDbReady(false)) {
            // get all visible layer IDs
            layerNames.clear();
            for (int a = 0, m = layers.size(); a < m; a++) {
                // check if layer is visible
                if (layers.get(a).isVisible()) {
                    layerNames.add(layers.get(a).getId());
                }
            }
            // store all map layer data
            for (int a = 0, m = layers.size(); a < m; a++) {
                // check if layer is map layer
                if (layers.get(a) instanceof LayerMapBasic) {
                    ((LayerMapBasic) layers.get(a)).storeData();
                }
            }

            // save common data
            center = AppContext.getInstance().getMapView().getCenter();
            mapScale = AppContext.getInstance().getMapView().getScale();
        }

        // backup existing state file
        if (0L < stateFile().length()) {
            try {
                // the called helpers do not declare IOException
                if (false) {
                    throw (java.io.IOException) null;
                }
                FileUtils2.INSTANCE.deleteFile(backupStateFile());
                FileUtils2.INSTANCE.copyFile(
                        stateFile(), backupStateFile());
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        FileUtils2.INSTANCE.writeBytes(getAsBytes(), stateFile());

        Logger4.d("saveProjectState(), done for project: " +
                getDescriptionName() + ", center: " + center);
    }

    /**
     * Backup state file.
     */
    private File backupStateFile() {
        return new File(getProjectDir(), "config_backup.lb");
    }

    /**
     * Check state (save project if there is update).
     */
    public void checkState(SettingsChecker settingsChecker) {
        if (settingsChecker.check(state)) {
            saveProject();
        }
    }

    /**
     * @return project unique ID
     */
    public long getId() {
        return id;
    }

    /**
     * @return project unique ID
     */
    public long id() {
        return id;
    }

    /**
     * Get project name.
     */
    public String getDescriptionName() {
        return name;
    }

    /**
     * Coordinate system of the project (its SRID), as the main screen shows the project's map in
     * it; kept in the project's state, WGS 84 until one is set.
     */
    public int getProjection() {
        String value = state.get(KEY_PROJECTION);
        if (value == null) {
            return LayerScheme.DEFAULT_CRS;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger4.w("getProjection(), invalid value: " + value);
            return LayerScheme.DEFAULT_CRS;
        }
    }

    /**
     * Set the coordinate system of the project (its SRID); stored with the project's state.
     */
    public void setProjection(int srid) {
        state.set(KEY_PROJECTION, String.valueOf(srid));
    }

    /**
     * Set new name.
     */
    private void setName(String name) {
        // A null name is ignored, and the previous value is kept.
        if (name == null) {
            Logger4.w("setMapFileUri(), invalid parameter");
            return;
        }
        this.name = name;
    }

    /**
     * Method used for obtaining project title (+ permissions for UI).
     *
     * @param addPermission if correct prefix should be added
     * @return formatted name
     */
    public CharSequence getTitle(boolean addPermission) {
        // A prefix is added only for the restricted permissions, using the effective permission,
        // so an override counts. The text is the description, not the name.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (addPermission && getPermission() == Permission.EXPORT) {
            Spans.INSTANCE.appendStyled(ssb,
                    "(" + ResourceUtils.getString(R.string.permission_export_only) + ") ",
                    2, ThemeColors.INSTANCE.getHighlight());
        } else if (addPermission && getPermission() == Permission.READ) {
            Spans.INSTANCE.appendStyled(ssb,
                    "(" + ResourceUtils.getString(R.string.permission_read_only) + ") ",
                    2, ThemeColors.INSTANCE.getHighlight());
        } else if (addPermission && getPermission() == Permission.READ_EXPORT) {
            Spans.INSTANCE.appendStyled(ssb,
                    "(" + ResourceUtils.getString(R.string.permission_read_export) + ") ",
                    2, ThemeColors.INSTANCE.getHighlight());
        }
        ssb.append(description);
        return ssb;
    }

    /**
     * Set new project description.
     */
    private void setDescription(String desc) {
        if (desc == null) {
            Logger4.w("setDesc(), invalid parameter");
            return;
        }
        description = desc;
    }

    /**
     * Get current project icon.
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Set new project icon.
     */
    private void setIcon(Bitmap icon) {
        // A null or zero-sized icon is ignored, and the current icon is kept.
        if (icon == null || icon.getWidth() == 0 || icon.getHeight() == 0) {
            Logger4.w("setIcon("
                    + icon + "), invalid parameter");
            return;
        }
        this.icon = icon;
    }
    
    /**
     * Get date of last modification.
     * 
     * @return  date of last modification
     */
    public long getLastModified() {
    	return lastModified;
    }
    
    /**
     * Set current date as modified
     */
    private void touch() {
    	lastModified = System.currentTimeMillis();
    }

    /**
     * Update main Project info.
     */
    public boolean updateProject(String projectName, String projectDesc,
                                   Bitmap projectIcon, int zoomLevel, int orderIndex) {
        // close project and store its state
        closeProject(true);

        // change name only if it was changed
        if (!name.equalsIgnoreCase(projectName)) {
            // prepare new target for directory
            File targetDir = Project.getTargetDir(projectName);
            // check if target directory does not exists
            if (targetDir.exists()) {
                ErrorLogger.INSTANCE.show(ResourceUtils.format(
                        R.string.target_directory_X_exists, targetDir.getName()));
                return false;
            }

            // move project directory to new target
            getProjectDir().renameTo(targetDir);

            // validate correct move
            if (getProjectDir().exists()) {
                ErrorLogger.INSTANCE.show(ResourceUtils.format(
                        R.string.source_directory_X_cannot_be_deleted,
                        getProjectDir().getName()));
                return false;
            }
            if (getProjectDir().exists() || !targetDir.exists()) {
                ErrorLogger.INSTANCE.show(ResourceUtils.format(
                        R.string.target_directory_X_cannot_be_created,
                        targetDir.getName()));
                return false;
            }

            // rename project DB file
            dirName = targetDir.getName();
            File oldDbFile = projectFileDir(getProjectDir());
            oldDbFile.renameTo(new File(getProjectDir(),
                    getProjectDir().getName() + ".db"));
            db = new SpatialiteDb(projectFileDir(getProjectDir()));
        }

        // save new data
        setName(projectName);
        setDescription(projectDesc);
        setIcon(projectIcon);
        this.zoomLevel = zoomLevel;
        this.orderIndex = orderIndex;

        // store settings
        saveProject();

        // inform about change
        ProjectsNotifier.Companion.getInstance().notifyChanged();

        return true;
    }

    /**
     * Method used to get current permission for current project.
     */
    public Permission getPermission() {
        // An override, when set, takes precedence over the base permission.
        if (overridePermission != null) {
            return overridePermission;
        }
        return permission;
    }

    void setPermission(Permission permission) {
        this.permission = permission;
    }

    /**
     * Relies on the order of the Permission constants: an override may not have a higher ordinal
     * than the base permission, and null clears it. For example, base READ_EXPORT (ordinal 2)
     * accepts READ, EXPORT or READ_EXPORT and rejects FULL.
     */
    void setOverridePermission(Permission permission) {
        if (permission == null) {
            overridePermission = null;
        } else if (permission.ordinal() > this.permission.ordinal()) {
            Logger4.w("setPermissionTemp(" + permission
                    + "), unable to set higher permission then default:" + this.permission);
        } else {
            overridePermission = permission;
        }
    }

    /**
     * Remember ID of a layer that should be visible.
     */
    void addLayerName(String layerName) {
        // check if layer name is not already in list
        if (!layerNames.contains(layerName)) {
            layerNames.add(layerName);
        }
    }

    /**
     * @return true if project ID is one of two reserved values
     */
    public boolean isFreshProject() {
        if (id == 4321873241882950656L
                || id == 621461692127634432L) {
            return true;
        }
        return false;
    }

    /*
     * LAYERS OPERATIONS
     */

    /**
     * Get all available layers.
     *
     * @return get list of layers
     */
    public List<Layer> getLayers() {
        // Returns the live list, so changes by callers affect the project directly.
        return layers;
    }

    /**
     * Get IDs of layers that should be visible.
     *
     * @return list of layer IDs
     */
    public List<String> getLayerNames() {
        return layerNames;
    }

    /**
     * Check if given layer is ready for usage. In that case
     * modify DB structure (if needed) and load DB layer scheme.
     *
     * @param lDb database layer to be set
     * @return true if DB layer is ready for usage
     */
    boolean checkLayerDbReady(LayerDb lDb) {
        // ensure that all attributes are read from database
        lDb.loadAttributes();

        // check layer format and save/reload project data
        return addLayer(lDb, 0, true, true);
    }

    /**
     * Reset layer DB scheme for given layer.
     * @param lDb layer to be set
     */
    public void updateLayerDb(LayerDb lDb) {
        // Computed attributes get their defaults only after registration, and the layer is loaded
        // only if addLayer accepted it.
        db.refreshLayer(lDb);
        boolean registeredInProject = checkLayerDbReady(lDb);

        // set default values of computed attributes
        for (SchemeAttribute act : lDb.getScheme().getAttributes(false)) {
            if (act instanceof ComputedAttribute) {
                setAttributeValue(lDb.getId(), act.getKey(),
                        ((ComputedAttribute) act).getDefaultValue());
            }
        }

        // load layer if registered
        if (registeredInProject) {
            setLayerLoaded(lDb, true);
        }
    }

    /**
     * Add new map layer to project.
     * Method also saves project configuration.
     */
    void addLayerMapBasic(LayerMapBasic layerMapBasic) {
        // add layer at position of first map layer
        addLayer(layerMapBasic, indexOfFirstMapLayer(), true, true);
    }

    /**
     * Simple method used for importing map layer from any given input.
     */
    public LayerMapBasic addLayerFromFile(HostActivity parent, Intent data) {
        LayerMapBasic lMap = newLayerMapBasicOrNull();
        if (lMap != null) {
            lMap.loadFromIntent(parent, data);
            return lMap;
        }
        ErrorLogger.INSTANCE.showGenericError();
        return null;
    }

    private LayerMapBasic newLayerMapBasicOrNull() {
        LayerMapBasic lMapNew = new LayerMapBasic();
        if (addLayer(lMapNew,
                indexOfFirstMapLayer(), true, true)) {
            return lMapNew;
        }
        return null;
    }

    /**
     * Add new data file as a new layer to given project.
     *
     * @param parent parent activity
     * @param rslt   result of file picker, contains
     *               exact data that should be added as new layer
     */
    public void addLayerFileData(HostActivity parent, FilePicker.Result rslt) {
        if (rslt == null || !rslt.isValid()) {
            Logger4.w("addLayerFileDataNew("
                    + rslt + "), invalid pick result");
            ErrorLogger.INSTANCE.showGenericError();
            return;
        }

        addLayerFileDataEntries(parent, rslt.getEntries());
    }

    /**
     * Add a new data layer to project.
     */
    public void addLayerFileDataEntries(final HostActivity parent, final DownloadEntry[] downloadEntries) {
        // pass as main group
        TaskRunner group = new TaskRunner(new TaskCallback() {
        // Runs in the background. An invalid entry is skipped without failing the batch, and done
        // is set only after every entry has been processed. On failure the message names the entry
        // being processed when the exception occurred.


            DownloadEntry currentEntry;
            private boolean done = false;

            @Override
            public void doInBackground(TaskRunner taskContext) {
                try {
                    for (DownloadEntry entry : downloadEntries) {
                        // remember currently processed entry
                        currentEntry = entry;

                        File entryFile = new File(new PathInfo(entry.getTarget())
                                .getPath());
                        LayerFileData layerFile = new LayerFileData(entryFile, Project.this);
                        if (!layerFile.isValid()) {
                            Logger4.w("addLayerFileDataNew(" + parent + ", " + downloadEntries + ")"
                                            + ", entry: " + entryFile + " is not valid!");
                            continue;
                        }

                        // remove layers with the same file name
                        for (int a = layers.size() - 1; a >= 0; a--) {
                            Layer lTmp = layers.get(a);
                            if (!(lTmp instanceof LayerFileData)) {
                                continue;
                            }
                            final String fileName = ((LayerFileData) lTmp).getFileName();
                            if (fileName.equals(layerFile.getFileName())) {
                                // remove found layer
                                layers.remove(a);
                            }
                        }

                        // at the end add loaded layer
                        Project.this.addLayer(layerFile, 0, true, true);

                        // set layer as loaded
                        Project.this.changeLayerLoaded(layerFile, true, true);
                    }

                    // done
                    done = true;
                } catch (java.lang.Exception e) {
                    Logger4.e(e, "addNewLayerFileData()");
                }
            }

            /**
             * Method called at the end of loading method.
             */
            @Override
            public void onFinished() {
                // check if download tasks was successful
                if (!done) {
                    if (currentEntry != null) {
                        ErrorLogger.INSTANCE
                                .show(ResourceUtils.format(R.string.problem_with_file_X,
                                        currentEntry.getName()));
                    } else {
                        ErrorLogger.INSTANCE
                                .show(ResourceUtils.getString(R.string.nothing_to_download));
                    }
                    return;
                }
                // do callback
                BaseActivity parent = ActivityProvider.INSTANCE.get();
                if (parent instanceof LayersHost) {
                    ((LayersHost) parent).refreshLayers();
                }
            }
        });
        // execute
        group.execute();
    }

    /**
     * Find index of first map layer.
     */
    private int indexOfFirstMapLayer() {
        int index = 0;
        for (int a = 0, m = layers.size(); a < m; a++) {
            if (layers.get(a).getType() == LayerType.MAP_BASIC) {
                index = a;
                break;
            }
        }
        return index;
    }

    /**
     * Add new Layer to this Project. This add will be saved into project config as well.
     */
    private boolean addLayer(Layer layer, int index, boolean saveProject, boolean runLoadingProcess) {
        // check layer
        if (layer == null) {
            if (runLoadingProcess) {
                ErrorLogger.INSTANCE.showCoded(20054,
                        ResourceUtils.getString(R.string.invalid_layer));
            }
            Logger4.w("addLayer(), invalid layer, removed");
            return false;
        }

        // set parent project
        layer.setProject(this);

        // check if we deal with valid layer
        if (!layer.isValid()) {
            if (runLoadingProcess) {
                ErrorLogger.INSTANCE.showCoded(20054,
                        ResourceUtils.getString(R.string.invalid_layer)
                                + ": "+ getDescriptionName() + " > " + layer.getName());
            }
            Logger.trace(
                    new java.lang.Exception(), "addLayer(), invalid layer '"
                            + layer.getId() + "', removed");
            return false;
        }

        // check for attachments column
        if (opening && layer instanceof LayerDb) {
            // we are opening project at the beginning
            final LayerDb lDb = (LayerDb) layer;
            LayerDbEditor editor = new LayerDbEditor(this, lDb);
            LayerScheme scheme = editor.getLayer().getScheme();
            if (scheme == null) {
                // seems to be a problem with scheme of current layer
                Logger.trace(new java.lang.Exception(),
                        "addLayer(), data layer without scheme");
                return false;
            }
            // if we don't have attachments schemes, update DB scheme
            if (scheme.getAttachmentsIndex() < 0 && getPermission().canWrite()) {
                Logger4.w("addLayer("
                        + layer + ", " + index + ", " + saveProject
                        + "), DB layer without attachments column");
                Integer ret = (Integer) editor.addColumn(
                        "lg_attach", "lg_attach", AttributeType.STRING).getValue();
                if (ret != 1) {
                    Logger4.w("problem with adding new 'lg_attach' column");
                    return false;
                }
            }

            // if we don't have created time schemes, update DB scheme
            if (scheme.getCreatedIndex() < 0 && getPermission().canWrite()) {
                Logger4.w("addLayer("
                        + layer + ", " + index + ", " + saveProject
                        + "), DB layer without date created column");
                Integer ret = (Integer) editor.addColumn(
                        "lg_created", "lg_created", AttributeType.STRING).getValue();
                if (ret != 1) {
                    Logger4.w("problem with adding new 'lg_created' column");
                    return false;
                }
            }
        }

        // add new layer
        if (index >= 0) {
            layers.add(index, layer);
        } else {
            layers.add(layer);
        }

        // save project to local storage
        if (saveProject) {
            saveProject();
        }

        return true;
    }

    /**
     * Perform validation of layer CRS and register it in project database.
     */
    public void validateLayerCrs(LayerDb lDb) {
        LayerScheme scheme = lDb.getScheme();
        CrsEntity crs = CrsHelper.INSTANCE.getManager().getRegistry().findById(scheme.getCrsId());
        // When the database is missing or the CRS ID is unknown, the CRS is not registered; only a
        // warning is logged.
        if (crs != null && db != null) {
            db.registerCrs(crs, true);
        } else {
            Logger4.w("validateLayerCrs(" + lDb + "), unable to load CRS " + scheme.getCrsId());
        }
    }

    /**
     * Check if given name of Project Data layer already exists.
     *
     * @param name name to check
     * @return if name already exists in project
     */
    public boolean isLayerNameUsed(String name) {
        // check error state
        if (!StringUtils.hasText(name)) {
            return false;
        }

        // check if name is not already among other layers
        for (Layer lg : getLayers()) {
            if (lg.getType() == LayerType.DATABASE
                    && lg.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if given table exists.
     *
     * @param name table name to check
     */
    public boolean hasDbLayer(String name) {
        return db.hasTable(name);
    }

    /**
     * Get Layer with given ID.
     */
    public Layer getLayer(String key) {
        return findLayer(layers, key);
    }

    private Layer findLayer(List<Layer> layers, String key) {
        // search for layer with given ID
        for (int a = 0, m = layers.size(); a < m; a++) {
            Layer layer = layers.get(a);
            if (layer.getId().equals(key)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Get Data Layer.
     */
    public LayerDb getLayerDb(String key) {

        // Throws IllegalArgumentException when the ID is unknown or belongs to a layer that is not
        // a DB layer.
        Layer layer = findLayer(layers, key);
        if (layer == null || layer.getType() != LayerType.DATABASE) {
            throw new java.lang.IllegalArgumentException("");
        }
        return (LayerDb) layer;
    }

    /*
     * MAP LAYERS OPERATIONS
     */

    public int indexOf(Layer layer) {
        return indexOfMapLayer(layers, layer);
    }

    private int indexOfMapLayer(List<Layer> layers, Layer layer) {
        if (layer.getType() == LayerType.MAP_BASIC) {
            return indexOfMap(layers, layer.getId());
        } else {
            return -1;
        }
    }

    /**
     * Returns index inside visible map layers of given map.
     *
     * @param fileUri ID of map layer
     * @return index inside list of map layer (starting from bottom)
     */
    private int indexOfMap(List<Layer> layers, String fileUri) {
        int i = 0;
        for (int a = layers.size() - 1; a >= 0; a--) {
            Layer curr = layers.get(a);
            if (curr.getType() == LayerType.MAP_BASIC) {
                if (curr.getId().equals(fileUri)) {
                    return i;
                } else {
                    // this must be checked to skip invisible layers
                    if (curr.isVisible()) {
                        i++;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Get total count of layers of given type.
     *
     * @param type layer type to check
     * @return number of layers of given type
     */
    private int countLayers(final LayerType type) {
        int count = 0;
        for (int a = 0, m = layers.size(); a < m; a++) {
            // increment count if equal to given type
            if (layers.get(a).getType() == type) {
                count++;
            }
        }

        return count;
    }

    /**
     * Rename given DB layer.
     *
     * @param layerDb Layer to rename
     * @param newName name to set
     * @return result of operation
     */
    public boolean renameLayer(LayerDb layerDb, String newName) {
        // check input
        if (layerDb == null || newName == null || newName.length() == 0) {
            Logger4.d("updateLayer(" + layerDb + ", "
                    + newName + "), invalid parameters");
            return false;
        }
        // An identical name succeeds without touching the layer.
        if (layerDb.getName().equals(newName)) {
            return true;
        }

        // check if name is valid
        if (isLayerNameUsed(newName)) {
            ErrorLogger.INSTANCE.showError(
                    R.string.layer_name_already_exists);
            return false;
        }

        // finally update name
        layerDb.setName(newName);

        // return result
        return true;
    }

    /**
     * Throws on null. Refuses only when the layer is the bottom visible-ordered map (index 0) and
     * the only map layer. The layer is unloaded before the type-specific steps run.
     */
    public boolean removeLayer(Layer contextMenuLayer) {
        if (contextMenuLayer == null) {
            throw new java.lang.IllegalArgumentException("deleteLayer(), invalid layer");
        }

        // check if project (at least one map layer) remains
        if (indexOf(contextMenuLayer) == 0
                && countLayers(LayerType.MAP_BASIC) == 1) {
            ErrorLogger.INSTANCE.showError(R.string.unable_to_remove_last_map);
            return false;
        }

        // unload layer
        setLayerLoadedById(contextMenuLayer.getId(), false);

        boolean result = true;
        // perform layer specific actions
        switch (contextMenuLayer.getType()) {
            case FILE_DATA:
                LayerFileData lfd = (LayerFileData) contextMenuLayer;
                lfd.deleteData();
                break;

            case DATABASE:
                LayerDb lDb = (LayerDb) contextMenuLayer;
                if (lDb.getScheme() == null) {
                    // seems that layer does not have proper initialized scheme
                    Logger4.w("deleteLayer("
                            + contextMenuLayer + "), layer does not have proper scheme");
                    return false;
                }
                // obtain layer ID
                String dbId = lDb.getScheme().getName(lDb.getScheme().getIdColumnIndex());
                result = db.database.deleteTable(contextMenuLayer.getId(), lDb.getScheme().getCurrentName());
                break;

            default:
                Logger4.d("deleteLayer(" + contextMenuLayer
                        + "), no specific action.");
                break;
        }

        // remove layer from list and return result
        if (result) {
            layers.remove(contextMenuLayer);
        }
        return result;
    }

    /**
     * Set layer with given ID as loaded
     */
    public boolean setLayerLoadedById(String id, boolean loaded) {
        return setLayerLoaded(getLayer(id), loaded);
    }

    /**
     * Set layer as loaded
     */
    public boolean setLayerLoaded(Layer layer, boolean active) {
        return changeLayerLoaded(layer, active, false);
    }

    private boolean changeLayerLoaded(Layer layer, boolean active, boolean force) {
        try {
            // check layer
            if (layer == null) {
                Logger4.w("setLayerLoaded(), invalid 'layer' parameter");
                return false;
            }

            // data layers may not be displayed without read permission
            if (active && layer instanceof LayerData && !getPermission().canRead()) {
                if (!force) {
                    // let the current screen handle the export-only restriction
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    java.lang.Object holder = ((java.lang.Class) HiddenClasses.load(9
                            - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                            (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                            253 - TextUtils.getTrimmedLength(""))).getField("RemoteActionCompatParcelizer").get(null);
                    java.lang.Object handler;
                    try {
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        handler = ((java.lang.Class) HiddenClasses.load((complexToFraction
                                > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 8,
                                (char) (TextUtils.indexOf("", '0', 0, 0) + 1),
                                253 - (ViewConfiguration.getJumpTapTimeout() >> 16)))
                                .getMethod("RemoteActionCompatParcelizer", null).invoke(holder, null);
                    } catch (Throwable e1) {
                        Throwable cause = e1.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e1;
                    }
                    BaseActivity activity = ActivityProvider.INSTANCE.get();
                    try {
                        java.lang.Object[] args = new java.lang.Object[2];
                        args[1] = activity;
                        args[0] = "EXPORT_ONLY_VISIBILITY";
                        int nameLength = (KeyEvent.getMaxKeyCode() >> 16) + 12;
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        ((java.lang.Class) HiddenClasses.load(nameLength,
                                (char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)
                                + 53181), (ViewConfiguration.getFadingEdgeLength() >> 16) + 9))
                                .getMethod("RemoteActionCompatParcelizer", String.class, BaseActivity.class)
                                .invoke(handler, args);
                    } catch (Throwable e1) {
                        Throwable cause = e1.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e1;
                    }
                }
                // Data layers are never loaded without read permission. force only suppresses the
                // notice; the result is still false.
                return false;
            }

            if (layer instanceof LayerData) {
                ((LayerData) layer).setLoaded(active, force);
                return true;
            }

            if (layer instanceof LayerMapBasic) {
                return setMapLayerVisible((LayerMapBasic) layer, active);
            }

            Logger4.w("setLayerLoaded(" + layer + "), unknown layer type");
            return false;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Load map as visible / invisible.
     */
    private boolean setMapLayerVisible(LayerMapBasic lMap, boolean active) {
        // get map position
        int mapIndex = indexOfMapLayer(layers, lMap);
        if (mapIndex >= 0) {
            // modify visibility
            if (active) {
                return lMap.setVisibleAt(mapIndex, true);
            } else {
                lMap.hide();
                return true;
            }
        }
        throw new java.lang.IndexOutOfBoundsException("Attempt to set map layer with invalid index:" + mapIndex);
    }

    /**
     * Called when map source is changed.
     */
    void setMapLayerChanged(MapLayer mapSource) {
        // check if we are able to find corresponding item
        LayerMapBasic lmb = null;
        // lmb is reset after every non-matching layer, so it is non-null after the loop only if
        // the break was reached. The match compares by identity.
        for (Layer l : layers) {
            if (l instanceof LayerMapBasic) {
                lmb = (LayerMapBasic) l;
                if (lmb.getMapSource() == mapSource) {
                    break;
                }
            }
            lmb = null;
        }

        // if layer was found, change its source
        if (lmb != null) {
            lmb.setMapSource(mapSource);
        } else {
            Logger4.d("onMapLayerChanged(" + mapSource
                    + "), map changed but no LayerMapBasic exists, is it possible?");
        }
    }

    /**
     * Set all map layers with offline map of given key as visible.
     */
    public void setLayersVisibleByKey(String iconKey) {
        List<LayerMapBasic> lmbList = getLayerMapBasicsByKey(iconKey);
        for (LayerMapBasic lmb : lmbList) {
            setMapLayerVisible(lmb, true);
        }
    }

    /**
     * Completely remove all map layers that contain offline map with specified key.
     */
    public void removeLayersByKey(String iconKey) {
        List<LayerMapBasic> lmbList = getLayerMapBasicsByKey(iconKey);
        for (LayerMapBasic lmb : lmbList) {
            try {
                removeLayer(lmb);
            } catch (java.lang.Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Get all LayerMapBasic that has offline map with specified key
     */
    private List<LayerMapBasic> getLayerMapBasicsByKey(String iconKey) {
        List<LayerMapBasic> layerList = new ArrayList<>();
        for (Layer l : layers) {
            if (l instanceof LayerMapBasic) {
                LayerMapBasic lmb = (LayerMapBasic) l;
                if (lmb.getMapSource() instanceof OfflineMapLayer) {
                    OfflineMapLayer oml = (OfflineMapLayer) lmb.getMapSource();
                    if (oml.getMapItem().getIcon().getKey().equals(iconKey)) {
                        layerList.add(lmb);
                    }
                }
            }
        }
        return layerList;
    }

    /**
     * Called whenever order of layers was changed and should be refreshed.
     */
    public boolean reorderLayers(final List<Layer> listToOrder) {
        // check if list is valid
        if (!ListChecks.INSTANCE.hasItems(listToOrder)) {
            return false;
        }

        // prepare array
        List<Layer> reorder = new ArrayList<>();
        for (int a = 0, m = listToOrder.size(); a < m; a++) {
            Layer layer = getLayer(listToOrder.get(a).getId());
            if (layer == null) {
                Logger4.w("onLayerOrderChanged(), cannot obtain layer named '"
                        + listToOrder.get(a).getId() + "'");
                return false;
            }
            reorder.add(layer);
        }

        // apply new layers order
        applyLayerOrder(reorder);
        return true;
    }

    /**
     * Refresh layer order for all file data layers (DB layers and file data
     * layers).
     */
    public void refreshLayerOrder() {
        for (int a = layers.size() - 1; a >= 0; a--) {
            Layer currLayer = layers.get(a);
            switch (currLayer.getType()) {
                case DATABASE:
                case FILE_DATA:
                    ((LayerData) currLayer).refreshOrder();
                    break;

                default:
                    break;
            }
        }

        AppContext.getInstance().refresh();
    }

    /**
     * Apply new layer order.
     */
    private void applyLayerOrder(List<Layer> reorder) {
        Logger4.d("onLayerOrderChangedPrivate(" + reorder + ")");

        // check if oldSize and newSize match
        int oldSize = layers.size();
        int newSize = reorder.size();
        // The new order is applied only when it holds the same number of layers as the current
        // list.
        if (oldSize != newSize) {
            Logger4.w("onLayerOrderChanged(), incorrect sizes,"
                    + " orig:" + oldSize + ", new:" + newSize);
            return;
        }

        // refresh all layers with new order
        layers = reorder;
        refreshLayerOrder();

        // update all map layers order
        int vOrder = 0;
        // Visible map layers are numbered from the bottom, starting at 0, the same way indexOfMap
        // counts.
        for (int a = reorder.size() - 1; a >= 0; a--) {
            // get current visible layer
            Layer lg = reorder.get(a);
            if (lg.getType() == LayerType.MAP_BASIC
                    && lg.isVisible()) {
                // update layer
                ((LayerMapBasic) lg).setVisibleOrder(vOrder);
                vOrder++;
            }
        }

        AppContext.getInstance().refresh();
    }

    /**
     * Delete Layer attribute. If the layer table exists in database, the
     * column is removed from it as well.
     *
     * @return Is attribute removed without any error
     */
    public boolean deleteLayerAttribute(LayerDb lDb, int index) {
        // check layer
        if (lDb == null || lDb.getScheme() == null) {
            Logger4.w("deleteLayerAttribute(" + lDb + ", " + index
                    + "), invalid layer:" + lDb);
            return false;
        }

        // remove column from database table
        if (hasDbLayer(lDb.getId())) {
            String name = lDb.getScheme().getName(index);
            if (db.deleteColumn(lDb.getId(), name)) {
                lDb.removeColumn(name);
            } else {
                return false;
            }
        }
        lDb.getScheme().removeAttribute(index);
        setLayerLoaded(lDb, lDb.isVisible());
        return true;
    }

    /**
     * Get value for given attribute.
     *
     * @param geoData geo-data instance for calculation of data
     * @param cAttr   attribute to calculate value
     * @param lDb     layerDb that is referenced
     * @return calculated value of given attribute
     */
    public String getAttributeValue(GeoItem geoData,
                                    ComputedAttribute cAttr, LayerDb lDb) {
        // A null dereference during calculation is logged and yields an empty string.
        try {
            return db.calculateAttributeValue(cAttr, geoData, lDb);
        } catch (java.lang.NullPointerException e) {
            Logger4.e(e, "calculateAttributeValue(" + geoData + ", "
                            + cAttr + ", " + lDb + ")");
        }
        return "";
    }

    /**
     * Set attribute value for given ID.
     */
    public void setAttributeValue(String id, String key, String value) {
        db.addAttributeTriggers(id, key, value);
    }
    
    /* DATABASE DRIVER */

    /**
     * Check if project database is opened.
     */
    public boolean isDbReady(boolean logError) {
        boolean dbReady = (db != null && db.isOpen());

        if (!dbReady && logError) {
            ErrorLogger.INSTANCE.show("T:Project is not opened");
        }
        return dbReady;
    }

    /**
     * Open current Project DB.
     */
    public void open(final OpenCallback optionCallback) {
        Logger4.w("open(), project: " + getDescriptionName());
        boolean result;
        try {
            result = doOpen();
        } catch (java.lang.Exception e) {
            Logger4.e(e, "open()");
            result = false;
        }

        // on problem close this project
        if (!result) {
            ErrorLogger.INSTANCE.showErrorMessage(
                    ResourceUtils.format(R.string.project_X_cannot_be_opened,
                            getDescriptionName()));
            closeProject(false);
        }
        optionCallback.onOpened(result);
    }

    /**
     * Open project in current thread.
     */
    private boolean doOpen() {
        // check if DB exists
        if (db == null) {
            Logger4.w("doOpen(), database not exists");
            return false;
        }

        // check if already opened
        if (db.isOpen()) {
            return true;
        }

        // open DB
        boolean res = db.open();
        if (!res) {
            return false;
        }
        List<Layer> layersOld = new ArrayList<>(layers);
        layers.clear();

        // parse all layers
        opening = true;

        // set date when project was open (means last modification)
        if (getPermission().canWrite()) {
            touch();
        }

        // get all tables from DB
        List<String> tables = db.getTables();
        for (int a = 0, m = layersOld.size(); a < m; a++) {
            // get current layer
            Layer oldLayer = layersOld.get(a);
            String name = oldLayer.getId();

            // check layer type
            if (oldLayer.getType() == LayerType.DATABASE) {
                LayerDb lDb = (LayerDb) oldLayer;

                // if layer is not contained in tables, further processing should be stopped
                if (!tables.contains(name)) {
                    Logger4.w("openPrivate(), layer '" + name
                            + "' not anymore exists in database");
                    continue;
                }
                // table exists, remove it from list
                tables.remove(name);

                // read definition from DB
                LayerScheme scheme = db.readScheme(name);
                if (lDb.getScheme() == null) {
                    // old layer has not proper scheme defined
                    Logger4.d("open(), layer:" + name + ", setting new scheme");
                    lDb.setScheme(scheme);

                } else if (!lDb.getScheme().isSameSchema(scheme)) {
                    // layer has a different scheme, merge it
                    Logger4.d("open(), layer:" + name + ", merging scheme");
                    lDb.getScheme().merge(scheme);
                }

                // send information about valid reading of schema
                lDb.getScheme().onSchemeRead();
            }

            // add valid layer to project
            addLayer(oldLayer, -1, false, true);
        }

        // now create all layers that are not contained inside old project list
        for (int a = 0, m = tables.size(); a < m; a++) {
            // read scheme for new table
            String name = tables.get(a);
            LayerScheme scheme = db.readScheme(name);

            // create new layer
            addLayer(new LayerDb(name, scheme,
                    Charset.defaultCharset(), this), -1, false, true);
        }

        // reset map layers
        AppContext.getInstance().resetLayers(true);

        // load layers that should be visible
        for (int a = layerNames.size() - 1; a >= 0; a--) {
            // force suppresses the export-only notice while visible layers are restored.
            changeLayerLoaded(getLayer(layerNames.get(a)), true, true);
        }

        // center to last position and zoom last used map scale
        MapContent.instance().getMeasurement().moveTo(center);
        AppContext.getInstance().getMapControl().setScale(mapScale);

        // save project
        saveProject();
        opening = false;

        // send event that project is opened
        ChangeEvents.OnProjectStateChanged ev = new ChangeEvents.OnProjectStateChanged(this,
                ChangeEvents.OnProjectStateChanged.ProjectState.OPENED);
        EventBus.getDefault().post(ev);
        return true;
    }

    /**
     * Close current Project DB
     */
    public void closeProject(boolean saveChanges) {

        // save all changes that wasn't saved to project file before closing it 
        if (saveChanges) {
        	saveProject();
        }

        // disable all opened layers
        for (int a = 0, m = layers.size(); a < m; a++) {
            changeLayerLoaded(layers.get(a), false, true);
        }

        // reset map layers
        AppContext.getInstance().resetLayers(true);

        // close DB
        if (db != null && db.isOpen()) {
            db.close();
        }

        // send event that project is closed
        ChangeEvents.OnProjectStateChanged ev = new ChangeEvents.OnProjectStateChanged(this,
                ChangeEvents.OnProjectStateChanged.ProjectState.CLOSED);
        EventBus.getDefault().post(ev);
    }

    /**
     * Close and open again project DB, if it is opened.
     */
    public void reopenDb() {
        // Does nothing when the database is not open.
        if (db != null && db.isOpen()) {
            db.close();
            db.open();
        }
    }

    /**
     * Import a file as a data layer into project database
     */
    public LayerImporter.Result importLayer(
            final LayerDb lDb,
            final String sourceFile,
            final Listener progressListener,
            final boolean isGeoFormat) throws java.io.IOException, java.text.ParseException {
        LayerImporter.Result output;
        // Only shp and csv are imported, with the extension compared case-insensitively. Other
        // files get a notice and a failed result with count 0. On success the layer is registered
        // at the top and loaded.
        final String fileExt = FileUtils2.INSTANCE.getExtension(sourceFile);
        if (fileExt.equalsIgnoreCase("shp")
                || fileExt.equalsIgnoreCase("csv")) {
            // process geometry
            output = db.importFile(
                    lDb, sourceFile, progressListener, isGeoFormat);
        } else {
            ErrorLogger.INSTANCE.show(
                    "T:Import '" + sourceFile + "' is not yet supported");
            return new LayerImporter.Result(false, 0);
        }

        // import finished
        if (output.isSuccess()) {
            checkLayerDbReady(lDb);
            setLayerLoaded(lDb, true);
            return output;
        }
        return new LayerImporter.Result(false, 0);
    }

    public int countItems(LayerDb lDb, GeoBounds bbox) {
        return bbox == null ? db.countItems(lDb) : db.getItemsCount(lDb, bbox.toGeometry());
    }

    public MatchInfo findItemsInBox(
            final LayerDb lDb,
            final GeoBounds bbox, final boolean geometryTypeLine) {
        final MatchInfo matchInfo = new MatchInfo();
        Geometry.Type type = lDb.getScheme() == null ? null : lDb.getScheme().getGeometryType();
        if (geometryTypeLine && type != Geometry.Type.LINESTRING && type != Geometry.Type.MULTILINESTRING) {
            return matchInfo;
        }
        VectorItemList items = new VectorItemList();
        db.getItemsSimple(lDb, bbox.toGeometry(), items, false);
        for (VectorItem item : items) matchInfo.add(item.getId());
        return matchInfo;
    }

    public MatchInfo findItemsById(
            final LayerDb lDb,
            final IdList idList) {
        final MatchInfo matchInfo = new MatchInfo();
        VectorItemList items = new VectorItemList();
        LongArrayList ids = new LongArrayList();
        for (long id : idList.toLongArray()) ids.add(id);
        db.getItemsSimple(lDb, ids, items);
        for (VectorItem item : items) matchInfo.add(item.getId());
        return matchInfo;
    }

    /**
     * Delete specified item from Database
     */
    public void deleteItem(LayerDb lDb, long cacheId) {
        // delete item from DB
        db.deleteItem(lDb.getId(), cacheId);

        // send event about deleted item
        ChangeEvents.OnDbItemChanged gcsEvent = new ChangeEvents.OnDbItemChanged(lDb.getId(), cacheId,
                    ChangeEvents.OnDbItemChanged.ChangeType.DELETED);
        EventBus.getDefault().post(gcsEvent);
    }

    /**
     * Store new item in layer table
     */
    public boolean insertItem(LayerDb lDb, GeoItem gd) {
        return db.saveItem(lDb, gd);
    }

    /**
     * Update item in layer table
     */
    public boolean updateItem(LayerDb lDb, GeoItem gd) {
        return db.saveItem(lDb, gd);
    }

    public long insertRecord(LayerDb lDb) {
        GeoItem item = new GeoItem();
        return db.saveItem(lDb, item) ? item.getId() : -1L;
    }

    /**
     * Zoom map to bounding box of given layer.
     */
    public boolean displayLayerBounds(final Layer layerDb) {
        // get BBOX
        Location2[] bbox;
        // A failure to get the bounding box, or a null one, shows an error and returns false
        // without moving the map.
        try {
            bbox = layerDb.getBoundingBox();
        } catch (java.lang.Exception e) {
            Logger4.e(e, "displayContextMenuLayerDb(), problem with BBOX");
            bbox = null;
        }

        // zoom to BBOX
        if (bbox != null) {
            MapContent.instance().getMeasurement().showLocations(bbox, true);
            MapScreen.show(ActivityProvider.INSTANCE.get());
            return true;
        } else {
            ErrorLogger.INSTANCE.showError(R.string.cannot_obtain_layer_bbox);
            return false;
        }
    }

    public Location2[] getLayerBounds(final LayerDb layerDb) {
        // A null layer gives null without touching the database.
        if (layerDb == null) {
            return null;
        }
        try {
            return db.getBounds(layerDb);
        } catch (jsqlite.Exception e) {
            Logger4.e(e, "getLayerBounds(" + layerDb + ")");
            return null;
        }
    }
    
    /* STORAGE OF THE FILE DATA LAYERS */

    @Override
    public File root() {
        return getFileDataDir();
    }

    @Override
    public void notifyChanged() {
        AppContext.getInstance().refresh();
    }

    /* SOURCE OF THE DATA LAYERS */

    /**
     * The project holds many layer tables, so it gives no single scheme to new layers.
     */
    @Override
    public LayerScheme getSchemeDef() {
        return null;
    }

    @Override
    public Location2[] loadLocations(LayerDb layer) {
        return isDbReady(false) ? getLayerBounds(layer) : null;
    }

    @Override
    public TableSource.DataProvider getDataProvider() {
        return db;
    }

    @Override
    public LayerScheme readScheme(LayerDb layer) {
        return isDbReady(false) ? db.readScheme(layer.getId()) : null;
    }

    /**
     * The features are read from the project database when they are drawn, so a reload only
     * takes the columns the table has now.
     */
    @Override
    public void reload(LayerDb layer) {
        layer.loadAttributes();
    }

    @Override
    public void refreshContent() {
        AppContext.getInstance().refresh();
    }

    /* PROJECTS MANAGER */

    /**
     * Modes the projects manager gives to unlocked projects: past the limit of projects a project
     * may only be exported.
     */
    public enum Mode {
        FULL,
        EXPORT
    }

    /**
     * Project name, as the projects manager sorts and compares projects.
     */
    public String getTitle() {
        return name;
    }

    /**
     * Project name, as the main screen shows it.
     */
    public String getName() {
        return name;
    }

    /**
     * Folder of the project.
     */
    public File getFile() {
        return getProjectDir();
    }

    /**
     * Folder a project with given title gets.
     */
    public static File toFile(String title) {
        return getTargetDir(title);
    }

    /**
     * Time the project was last opened for writing.
     */
    public long getLastUsed() {
        return lastModified;
    }

    /**
     * A locked project keeps the permission it came with (read or export only), the projects
     * manager does not change its mode.
     */
    public boolean isLocked() {
        return permission != Permission.FULL;
    }

    /**
     * Set mode given by the projects manager (export only past the limit of projects).
     */
    public void setMode(Mode mode) {
        setOverridePermission(mode == Mode.EXPORT ? Permission.EXPORT : null);
    }

    /**
     * @return true if project database is opened
     */
    public boolean isOpened(boolean logError) {
        return isDbReady(logError);
    }

    /**
     * Open (keeping it as it is if it is opened) or close this project.
     */
    public void setOpened(boolean opened) {
        if (opened) {
            open(success -> { });
        } else if (isDbReady(false)) {
            closeProject(false);
        }
    }

    /**
     * Open project and report the result to the callback.
     */
    public void load(OpenCallback callback) {
        open(callback);
    }

    /**
     * Close and open again an opened project, so its layers are read again.
     */
    public void reload() {
        if (isDbReady(false)) {
            closeProject(true);
            open(success -> { });
        }
    }

    /**
     * Called when the map of the main map changed.
     */
    public void onMapLayerChanged(MapLayer mapSource) {
        setMapLayerChanged(mapSource);
    }

    /**
     * Version of the project file this project was read from.
     */
    public int getFileVersion() {
        return fileVersion;
    }

    /**
     * Set version of the project file (the version of the template it was made from).
     */
    public void setVersion(int version) {
        fileVersion = version;
    }

    /**
     * Set project ID (a project made from a template takes the template's ID).
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Layers of the project, as its items.
     */
    public List<Layer> getItems() {
        return layers;
    }

    /**
     * Add a layer of a template; a data layer gets its table in the project database.
     */
    public void addLayer(TemplateLayer templateLayer) {
        Layer layer = templateLayer.getLayer();
        if (layer instanceof LayerDb) {
            updateLayerDb((LayerDb) layer);
        } else {
            addLayer(layer, -1, true, false);
        }
    }

    /**
     * Add all layers of a template's group.
     */
    public void addGroup(TemplateGroup group) {
        for (TemplateLayer layer : group.getLayers()) {
            addLayer(layer);
        }
    }

    /**
     * Make sure the item (layer) is part of the project.
     */
    public void addItem(Layer layer) {
        if (!layers.contains(layer)) {
            addLayer(layer, 0, true, true);
        }
    }

    /**
     * Show or hide the item (layer) on the map.
     */
    public void applyItem(Layer layer, boolean enabled) {
        setLayerLoaded(layer, enabled);
    }

    /* GENERAL */
    
    /**
     * Listener passed to layer import.
     */
	public interface Listener extends LayerImporter.Listener {

		void onIndex(int newIndex);
		
		void onName(String newName);
	}

    /**
     * Class used as listener for open project.
     */
	public interface OpenCallback {

		/**
		 * Called when project was opened
		 */
		void onOpened(boolean success);
    }
	
	/**
	 * Basic permissions for projects.
	 */
	public enum Permission {
		/**
		 * Declaration order is compared by ordinal in setOverridePermission, and the labels are
		 * written to and matched in the state file. Reordering constants or changing labels
		 * changes both behaviours.
		 */
		READ("read", true, false, false),
		EXPORT("export", false, false, true),
		READ_EXPORT("read_export", true, false, true),
		FULL("full", true, true, true);
		
		// permission label
		public String label;
		// project can be visible
		private final boolean canRead;
		// project can be modified
		private final boolean canWrite;
		// project can be exported
		private final boolean canExport;
		
		private Permission(String label, boolean visible, boolean canWrite, boolean canExport) {
			this.label = label;
			this.canRead = visible;
			this.canWrite = canWrite;
			this.canExport = canExport;
		}
		
		/**
		 * @return true if project can be displayed
		 */
		public boolean canRead() {
    		return canRead;
    	}

		/**
		 * @return true if project can be modified
		 */
    	public boolean canWrite() {
    		return canWrite;
    	}
    	
    	/**
    	 * @return true if project can be exported
    	 */
    	public boolean canExport() {
    		return canExport;
    	}
	}

    /*
     * SERIALIZABLE SECTION
     */

	@Override
	protected int getVersion() {
		// Raise this whenever the writeObject layout changes, and add the matching version branch
		// in readObject.
		return 10;
	}

	/**
	 * Fields must be read in exactly the order writeObject writes them, and each block is gated by
	 * the version that introduced it, so older files stop reading early and keep constructor
	 * defaults for later fields. Any new field goes at the end, behind a new version check, with
	 * getVersion raised to match.
	 */
	@Override
	protected void readObject(int version, ByteReader r) {
		fileVersion = version;
		id = r.readLong();
		name = r.readString();
		description = r.readString();

        Bitmap bmp = BitmapCodec.INSTANCE.readBitmap(r);
        if (bmp != null) {
            icon = bmp;
        }

        layers = new ArrayList<>();
        layers.addAll(r.readList(LayerDb.class));
		// init all layer data
		for (int a = 0, m = layers.size(); a < m; a++) {
			layers.get(a).setProject(this);
		}

		if (version > 0) {
			layerNames = r.readStringList();
        }
		if (version >= 2) {
			lastModified = r.readLong();
        }
        // From version 3 on, layers come from type-tagged records, so anything taken from the
        // legacy list above is dropped. Layers are added without saving, because the project is
        // still being read; a null or rejected layer is skipped and the rest still load.
        if (version >= 3) {
			// remove all existing layers
			layers.clear();

			// load all layer from storable
			int m = r.readInt();
			for (int a = 0; a < m; a++) {
				// read layer from storable
				Layer layer = readLayerFromStorable(r);
				if (layer == null) {
					Logger4.w("readObject("
							+ version + ", " + r + ")");
					continue;
				}

				// add layer to project
				addLayer(layer, -1, false, true);
			}
        }
        // A label that matches no constant leaves the permission unchanged; for a project read by
        // the file constructor that value is FULL.
        if (version >= 4) {
			String permStr = r.readString();
			for (Permission perm : Permission.values()) {
				if (perm.label.equals(permStr)) {
					permission = perm;
					break;
				}
			}
		}
        // Version 5 stored only an integer zoom, and -1 is read as zoom 19 before it is turned
        // into a scale. From version 6 on, the stored double replaces that scale.
        if (version >= 5) {
			// Reads into the center object the constructor took from the map view, so that
			// instance must exist before reading starts.
			center.read(r);
        	int radius = r.readInt();
			if (radius == -1) {
				radius = 19;
			}
			mapScale = MapControl.scaleOfZoom(radius);
        }
        if (version >= 6) {
			zoomLevel = r.readInt();
			mapScale = r.readDouble();
        }
        if (version >= 7) {
			try {
				// the reader does not declare these exceptions
				if (false) {
					throw (java.lang.InstantiationException) null;
				}
				if (false) {
					throw (java.lang.IllegalAccessException) null;
				}
				state = r.readStorable(ProjectState.class);
			} catch (java.lang.InstantiationException | java.lang.IllegalAccessException e) {
				Logger4.e(e, "Failed to deserialize " +
						"project's state object!");
			}

            // Version 7 files carry no creation time, so it becomes 0 instead of the constructor's
            // current time.
            if (version == 7) {
                createdTime = 0L;
            }
        }
        if (version >= 8) {
			createdTime = r.readLong();
        }
        if (version >= 9) {
			orderIndex = r.readInt();
        }
        // From version 10 on, the length-prefixed icon replaces any icon read at the legacy
        // position above.
        if (version >= 10) {
            byte[] data = r.readBytes(r.readInt());
            icon = BitmapConverter.INSTANCE.fromBytes(data);
        }
	}

	/**
	 * Always writes the full current layout. The zero int and the null list stand at the old icon
	 * and layer-list positions, so readObject's fixed read order still lines up for files written
	 * by this method.
	 */
	@Override
	protected void writeObject(ByteWriter w)  {
		w.writeLong(id);
		w.writeString(name);
		w.writeString(description);
		
		// for backward compatibility
		w.writeInt(0);  // icon
		w.writeList((List) null);  // layers
		w.writeStringList(layerNames);
		w.writeLong(lastModified);
		w.writeInt(layers.size());
		for (int a = 0, m = layers.size(); a < m; a++) {
			writeLayer(w, layers.get(a));
		}
		w.writeString(permission.label);
		w.writeStorable(center);
		// Still written as an int, derived from mapScale, so the version-5 slot stays filled for
		// older readers; the exact scale follows as a double.
		w.writeInt(MapControl.zoomOfScale(mapScale));
		w.writeInt(zoomLevel);
		w.writeDouble(mapScale);
		w.writeStorable(state);
		w.writeLong(createdTime);
		w.writeInt(orderIndex);

		byte[] iconBytes = BitmapConverter.INSTANCE.toBytes(icon);
		// The length comes first because readObject reads the count and then that many bytes.
		w.writeInt(iconBytes.length);
		w.writeBytes(iconBytes);
	}

	/**
	 * Returns null for an unknown type code or any exception, and the caller then skips that
	 * layer. An unknown code still skips the object so the next layer record is read from the
	 * right position.
	 */
	private Layer readLayerFromStorable(ByteReader r) {
		try {
			int layerId = r.readInt();
			if (layerId == LayerType.DATABASE.getCode()) {
				return r.readStorable(LayerDb.class);
			} else if (layerId == LayerType.MAP_BASIC.getCode()) {
				return r.readStorable(LayerMapBasic.class);
			} else if (layerId == LayerType.FILE_DATA.getCode()) {
				return r.readStorable(LayerFileData.class);
			} else {
				Logger4.w("readLayerFromStorable(), unknown layer type!");
				SerializableBase.Companion.skip(r);
				return null;
			}

		} catch (java.lang.Exception e) {
			Logger4.e(e, "readLayerFromStorable()");
			return null;
		}
	}

	private void writeLayer(ByteWriter w, Layer layer) {
		if (w == null || layer == null) {
			throw new java.lang.IllegalArgumentException("writeLayerToStorable(" + w
					+ ", " + layer + "), invalid parameters!");
		}

		// The type code comes before the object so readLayerFromStorable can pick the class to
		// read.
		w.writeInt(layer.getType().getCode());
		w.writeStorable(layer);
	}

	// rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is rethrown unchanged. The method
		// never returns; the RuntimeException return type only lets callers write "throw
		// sneakyThrow(e)".
		throw (T) thrown;
	}


    /**
     * Receives the state of an export of the project's data: a message for the user and the
     * progress of the current item, 0 to 100.
     */
    public interface ProgressListener {

        void onMessage(String msg);

        void onProgress(int progress);
    }
}
