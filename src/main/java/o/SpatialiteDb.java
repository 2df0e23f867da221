package o;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.dradenia.locus.core.gis.R;
import com.dradenia.locus.utils.exceptions.InvalidOperationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import app.LayerDb;
import app.Logger4;
import app.SpatialiteUtils;

/**
 * Spatialite database handler.
 */
public class SpatialiteDb implements app.TableSource.DataProvider {

	/**
	 * Spatialite database reference.
	 */
	public app.SpatialiteDb database;

	private final File file;

	/**
	 * Provider of the database reference.
	 */
	public java.util.function.Supplier<app.SpatialiteDb> databaseProvider = this::openDatabase;

	public SpatialiteDb(File file) {
        this.file = file;
	}

	app.SpatialiteDb openDatabase(){
		return database;
	}
	
	public boolean isOpen() {
		return (database != null);
	}

	public boolean open() {
		return initDatabase();
	}
	
	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
	
	private boolean initDatabase() {
		ZipInputStream zis = null;
		try {
			/* if a database file doesn't exist, create it */
			if (!file.exists()) {
				/* initialize zip-file */
				zis = new ZipInputStream(LayerHelper.INSTANCE.emptySpatialiteStream());
				ZipEntry entryNext = zis.getNextEntry();
				
				/* unpack file */
				if (entryNext != null) {
					FileUtils2.INSTANCE.copy(zis, file);
				}
			}

			database = new app.SpatialiteDb(file, 2);
			return true;

		} catch (java.lang.Exception e) {
			e.printStackTrace();
		} finally {
			if (zis != null) {
				IoUtils.closeQuietly(zis);
			}
		}
		return false;
	}


	/*---------------------------------------*/
	/*------------ TABLE SPECIFIC -----------*/
	/*---------------------------------------*/

	/**
	 * Create table in base database.
	 * @param aItem required table
	 * @return <code>true</code> if table is correctly created.
	 */
	public boolean refreshLayer(LayerDb aItem) {
		// check required input parameter
		if (aItem == null || aItem.getScheme() == null) {
			Logger4.e(null, "addTable(" + aItem + "), invalid parameters");
			return false;
		}

		// first of all insert right CRS
		if (!registerCrs(CrsHelper.INSTANCE.getManager()
				.findById(aItem.getScheme().getCrsId()), false)) {
			return false;
		}

		// in case that CRS was inserted correctly, we can create all tables and indexes
		TableCreator insertTools = new TableCreator(database, aItem);
		if (!insertTools.prepare()) {
			return false;
		}

		if (!database.hasTable(aItem.getId())) {
			insertTools.createTable();
		}
		insertTools.updateColumns();

		insertTools.createSpatialIndex(aItem.getScheme().getCurrentName());

		return true;
	}

	/**
	 * Method used for checking if database table already exists.
	 * @param tableName name of checked database table
	 * @return Returns <code>true</code> if table already exists in database,
	 * <code>false</code> otherwise.
	 */
	public boolean hasTable(String tableName) {
		return database.hasTable(tableName);
	}

	/**
	 * Method used for checking if given column exists in database table.
	 * @param tableName name of checked database table
	 * @param columnName name to check
	 * @return Returns <code>true</code> if entry exists in table,
	 * <code>false</code> otherwise.
	 */
	public boolean containsEntry(String tableName, String columnName) {
		return database.containsEntry(tableName, columnName);
	}
	
	/**
	 * Method used for describeTable table. If table can't be described, an
	 * <code>InvalidOperationException</code> is thrown.
	 * @param tableName name of table to describe
	 * @return Returns object defining table parameters.
	 */
	public LayerScheme readScheme(String tableName) {
		try {
	        // read all columns
	        kotlin.Pair<String, String>[] columnsRaw = SpatialiteUtils.parseColumns(
					database.getTableCreateQuery(tableName));
	        if (columnsRaw.length == 0) {
	        	throw new InvalidOperationException("cannot obtain list of columns for table:" + tableName);
	        }
	        
	        // read each column type
			LayerScheme vtd = new LayerScheme();
	        for (kotlin.Pair<String, String> colRow : columnsRaw) {
	        	String key = colRow.getFirst();
	        	String value = colRow.getSecond();
	        	
	        	// detect if it is geometry column or common column type
	            app.SpatialiteDb.GeometryType rawColType = NumberParser.INSTANCE.parseEnumOrNull(
						app.SpatialiteDb.GeometryType.class, value);
	        	if (rawColType != null) {
					vtd.addGeometry(key, Geometry.Type.valueOf(rawColType.name()));
	        	} else {
	        		vtd.addAttribute(key, AttributeType.fromSqlType(value));
	        	}
	        }
	        
	        // check if geometry column was detected correctly
	        if (vtd.getCurrentIndex() < 0) {
	        	throw new InvalidOperationException("cannot obtain geometry column for table:" + tableName);
	        }
	        
	        // read parameters about geometry descriptor
	        String query = "SELECT srid FROM geom_cols_ref_sys WHERE Lower(f_table_name) = Lower(?" + 
					") AND Lower(f_geometry_column) = Lower('" + vtd.getCurrentName() + "')";
	        jsqlite.Stmt stmt = database.prepare(query);
	        try {
	        stmt.bind(1, tableName);
	        if (!stmt.step()) {
	        	throw new InvalidOperationException("cannot obtain geometry column parameters for table:" + tableName);
	        }
	        vtd.setCrsId(stmt.column_int(0));
	        } finally {
	        MapFactory.closeQuietly(stmt);
	        }
	        
	        return vtd;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public List<String> getTables() {
		return database.getTablesWithGeometry();
	}

	public Location2[] getBounds(LayerDb drawTool) throws jsqlite.Exception {
		// get min/max X,Y
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("MIN(xmin), MAX(xmax), MIN(ymin), MAX(ymax) ");
		sb.append("FROM \"idx_").append(drawTool.getId()).append("_").
				append(drawTool.getScheme().getCurrentName()).append("\"");
		jsqlite.Stmt stmt = database.prepare(sb.toString());
		
		BoundsHolder bbox = new BoundsHolder();
		try {
		stmt.step();
		bbox.left = stmt.column_double(0);
		bbox.right = stmt.column_double(1);
		bbox.bottom = stmt.column_double(2);
		bbox.top = stmt.column_double(3);
		} finally {
		MapFactory.closeQuietly(stmt);
		}
		
		// convert to WGS84
		Location2[] retVal = new Location2[]{
				transformPoint(drawTool, bbox.left, bbox.top),
				transformPoint(drawTool, bbox.right, bbox.bottom)
		};
		if (!PointUtils.isValid(retVal[0]) || !PointUtils.isValid(retVal[1])) {
			return null;
		}
		return retVal;
	}


	/*---------------------------------------*/
	/*-------------- ATTRIBUTES -------------*/
	/*---------------------------------------*/

	/**
	 * Add attribute to table.
	 * @param aTableName name of table
	 * @param aAttr name of new attribute in table
	 * @param aType type of attribute
	 * @return <code>true</code> if operation was performed correctly
	 */
	public boolean addAttribute(String aTableName, String aAttr,
			AttributeType aType, String aDefValue) {
		try {
			String query;
			if (aDefValue != null && !aDefValue.isEmpty()) {
				query = buildAddColumnSql(aTableName, aAttr, aType, aDefValue);
			} else {
				query = "ALTER TABLE \"" + aTableName + "\" ADD COLUMN \"" +
						aAttr + "\" " + aType.getSqlType();
			}

			database.execSql(query);
			return true;
		} catch (java.lang.Exception e) {
			Logger4.e(e, "addAttributeToLayerDb(" + aTableName + ", " + aAttr + ")");
		}
		return false;
	}


	/**
	 * Add trigger on attribute my be used as default value.
	 * @param aTableName name of table to add attribute to
	 * @param aAttrName name of new attribute
	 * @param aDefValue new value for attribute
	 * @return <code>true</code> if value was correctly added
	 */
	public boolean addAttributeTriggers(String aTableName, String aAttrName, String aDefValue) {
		try {
			String query = buildUpdateSql(aTableName, aAttrName, aDefValue) +
					";\n" + buildTriggersSql(aTableName, aAttrName, aDefValue);

			database.execSql(query);
			return true;
		} catch (java.lang.Exception e) {
			Logger4.e(e, "addAttributeTriggers(" + aTableName + ", " +
					aAttrName + ", " + aDefValue + ")");
		}
		return false;
	}

	/**
	 * Add triggers for given parameters. For errors, see main log file.
	 * @param aTableName name of table
	 * @param aAttrName name of parameter to add
	 * @param aDefValue definition for default parameter
	 * @return <code>true</code> if triggers was successfully created.
	 */
	public boolean addTriggers(String aTableName, String aAttrName, String aDefValue) {
		try {
			String query = buildTriggersSql(aTableName, aAttrName, aDefValue);
			database.execSql(query);
			return true;
		} catch (java.lang.Exception e) {
			Logger4.e(e, "addAttributeTriggers(" + aTableName + ", " +
					aAttrName + ", " + aDefValue + ")");
		}
		return false;
	}

	String buildAddColumnSql(String aTableName, String aAttrName,
			AttributeType aAttrType, String aDefValue) {
		StringBuilder sb = new StringBuilder();
		// add new column
		sb.append("ALTER TABLE \"").append(aTableName).append("\" ADD COLUMN \"")
				.append(aAttrName).append("\" ").append(aAttrType.getSqlType()).append(";\n");

		// set default value
		sb.append("UPDATE \"").append(aTableName).append("\" SET \"").append(aAttrName).append("\"=")
				.append(aDefValue).append(";\n");

		// add triggers
		sb.append(buildTriggersSql(aTableName, aAttrName, aDefValue));

		return sb.toString();
	}

	String buildUpdateSql(String aTableName, String aAttrName, String aDefValue) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE \"").append(aTableName).append("\" SET \"").append(aAttrName).append("\"=")
				.append(aDefValue);
		return sb.toString();
	}

	String buildTriggersSql(String aTableName, String aAttrName,String aDefValue) {
		List<SchemeAttribute> colList = readScheme(aTableName).getAttributes(
				true, true, false, false);

		StringBuilder sbCols = new StringBuilder();
		String strNewDefValue = aDefValue;
		for (SchemeAttribute col : colList) {
			String curColName = "\"" + col.getName() + "\"";
			if (aDefValue.contains(curColName)) {
				sbCols.append(curColName).append(",");
				strNewDefValue = strNewDefValue.replace(curColName, "NEW." + curColName);
			}
		}
		if (sbCols.length() > 0) {
			sbCols.setLength(sbCols.length() - 1);
		}

		// append sql
		StringBuilder sb = new StringBuilder();
		// update trigger
		if (sbCols.length() > 0) {
		sb.append("CREATE TRIGGER \"").append(aTableName).append("_").append(aAttrName).
				append("_update\"").append(" AFTER UPDATE OF ").append(sbCols).
				append(" ON \"").append(aTableName).append("\"\nBegin\nUPDATE \"").append(aTableName).
				append("\" SET \"").append(aAttrName).append("\"=").append(strNewDefValue).
				append(" WHERE \"").append(aTableName).append("\".ROWID = NEW.ROWID;\nEND;\n");
		}
		// insert trigger
		sb.append("CREATE TRIGGER \"").append(aTableName).append("_").append(aAttrName).
				append("_insert\"").append(" AFTER INSERT ON \"").append(aTableName).append("\"").
				append("\nBegin\nUPDATE \"").append(aTableName).append("\" SET \"").
				append(aAttrName).append("\"=").append(strNewDefValue).append(" WHERE \"").
				append(aTableName).append("\".ROWID = NEW.ROWID;\nEND");

		return sb.toString();
	}

	/**
	 * Use this method to remove attribute from any layer in database.
	 * @param aLayerName name of layer
	 * @param aAttrName name of attribute that need to be removed
	 * @return <code>true</code> is operation was correctly performed
	 */
	public boolean deleteColumn(String aLayerName, String aAttrName) {
		try {
			// prepare query for remove
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE \"").append(aLayerName).append("\" ");
			sb.append("SET \"").append(aAttrName).append("\" = NULL;\n");

			// drop all automatic triggers
			sb.append("DROP TRIGGER IF EXISTS \"").append(aLayerName).append("_").append(aAttrName).append("_insert\";\n");
			sb.append("DROP TRIGGER IF EXISTS \"").append(aLayerName).append("_").append(aAttrName).append("_update\";");
			database.execSql(sb.toString());
			return true;
		} catch (java.lang.Exception e) {
			Logger4.e(e, "removeLayerAttribute(" + aLayerName + ", " + aAttrName + ")");
		}
		return false;
	}
	
	/**
	 * Check if CRS is already included in CRS table or not.
	 * @param crs given CRS to check
	 * @return <code>true</code> if CRS set is include in DB
	 */
    private boolean hasCrs(CrsEntity crs) {
		final String query = "SELECT srid FROM spatial_ref_sys WHERE srid = " + crs.getSrid() + ";";
		jsqlite.Stmt stmt = null;
        try {
    		stmt = database.prepare(query);
    		return stmt.step();
    	} catch (java.lang.Exception e) {
			Logger4.e(e, "hasCrs(" + crs + ")");
		} finally {
    		if (stmt != null) {
				MapFactory.closeQuietly(stmt);
    		}
    	}
    	return false;
	}

	/**
	 * Insert required CRS to SpatiaLite file.
	 * @param aCrs CRS definition
	 * @param aForce <code>true</code> to write CRS even if it already exists
	 * @return <code>true</code> if CRS was correctly written to DB
	 */
	public boolean registerCrs(CrsEntity aCrs, boolean aForce) {
		// check if this CRS is already inside
		if (hasCrs(aCrs) && !aForce) {
			Logger4.d("insertCrs(" + aCrs + "), CRS already exists");
			return true;
		}
		
		String query = "INSERT OR REPLACE INTO \"spatial_ref_sys\" " +
				"(\"srid\",\"auth_name\",\"auth_srid\",\"ref_sys_name\",\"srtext\",\"proj4text\") " +
				"VALUES (" + aCrs.getSrid() + ",'EPSG'," + aCrs.getSrid() + ",?,?,?);";
		jsqlite.Stmt stmt = null;
		try {
			stmt = database.prepare(query);
			stmt.bind(1, String.valueOf(aCrs.getName()));
			stmt.bind(2, String.valueOf(aCrs.getSrText()));
			stmt.bind(3, String.valueOf(aCrs.getProj4text()));
			Logger4.d("insertCrs(" + aCrs + "), correctly inserted");
			stmt.step();
		} catch (java.lang.Exception e) {
			Logger4.e(e, "insertCrs(" + aCrs + ")");
			return false;
		} finally {
			if (stmt != null) {
				MapFactory.closeQuietly(stmt);
			}
		}
		return true;
	}


	/*---------------------------------------*/
	/*----------------- ITEMS ---------------*/
	/*---------------------------------------*/

	/**
	 * Action call to transform coordinates from given CRS to WGS84.
	 * @param layer layer that defines input CRS
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @return transformed coordinates
	 */
	private Location2 transformPoint(LayerDb layer, double x, double y) throws jsqlite.Exception {
		StringBuilder sb = new StringBuilder("SELECT AsBinary(ST_Transform(MakePoint(");
		sb.append(x);
		sb.append(",").append(y);
		sb.append(",").append(layer.getScheme().getCrsId());
		sb.append("), ").append("4326))");
		
		jsqlite.Stmt stmt = database.prepare(sb.toString());
		stmt.step();
		Geometry geom = Geometry.fromWkb(stmt.column_bytes(0));
		MapFactory.closeQuietly(stmt);
		
		// parse resulting item
		if (geom instanceof MapContext) {
			Location2 loc = new Location2();
			MapContext point = (MapContext) geom;
			loc.setLongitude(point.getX());
			loc.setLatitude(point.getY());
			return loc;
		}
		return null;
	}
	
	/**
	 * Method will add given value into array list. If value already exists, only position will
	 * be returned.
	 * @param aList base list of values
	 * @param aValue value to add
	 * @param aAddCom <code>true</code> in case that given value should be included in
	 *   double quote characters
	 * @return resulting position in array list. It is value in row in array list.
	 */
	private int addColumnIndex(List<String> aList, String aValue, boolean aAddCom) {
		if (TextUtils.isEmpty(aValue)) {
			return -1;
		}

		String col = aAddCom ? "\"" + aValue + "\"" : aValue;
		int pos = aList.indexOf(col);
		if (pos >= 0) {
			return pos;
		}

		aList.add(col);
		return aList.size() - 1;
	}

    /**
     * Obtain number of items in given area.
     * @param drawTool base item
     * @param area query area of interest
     * @return Number of items in given area.
     */
public int getItemsCount(LayerDb drawTool, Geometry area) {
        int result = 0;
        // prepare query
        StringBuilder sb = new StringBuilder("SELECT COUNT(*) FROM SpatialIndex ");
        sb.append("WHERE f_table_name = '").append(drawTool.getId()).append("' ");
        sb.append("AND search_frame = GeomFromWKB(?, ");
        sb.append(drawTool.getScheme().getCrsId()).append(")");

        jsqlite.Stmt stmt = null;
        try {
            stmt = database.prepare(sb.toString());
            // set parameters to get items in square
            Geometry parsed = CrsTransformer.INSTANCE.createTransformed(area.envelope(), null,
                    4326, drawTool.getScheme().getCrsId(), 2);
            byte[] geomBytes = parsed.toWkb();
            stmt.bind(1, geomBytes);
            while (stmt.step()) {
                result = stmt.column_int(0);
            }
        } catch (java.lang.Exception e) {
            Logger4.e(e, "getItemsCount(" + drawTool + ", " + area + ")");
        } finally {
            if (stmt != null) {
                MapFactory.closeQuietly(stmt);
            }
        }
        return result;
    }

	/**
	 * Load items in given area.
	 * @param drawTool base vector table definition.
	 * @param area query area of interest
	 * @param itmList array list where will be resulting items added
	 * @param aUseCheck <code>true</code> if each found item should be checked
	 * 		again for intersection with given area.
	 */
	public void getItemsSimple(LayerDb drawTool, Geometry area,
			VectorItemList itmList, boolean aUseCheck) {
		if (!isOpen() || area == null) {
			Logger4.e(null, "getItemsSimple(" + drawTool + ", " + area + ", " + itmList +
					", " + aUseCheck + "), handler not open or invalid area parameter");

			return;
		}

		// prepare columns and columns index
		List<String> colList = new ArrayList<>();
		addColumnIndex(colList, "ROWID", false);
		addColumnIndex(colList, "AsBinary(" + drawTool.getScheme().getCurrentName() + ")", false);
		int colNameIdx = addColumnIndex(colList, drawTool.getPrimaryAttributeId(), true);
		int colDescIdx = addColumnIndex(colList, drawTool.getSecondaryAttributeId(), true);
		int colStyleIdx = addColumnIndex(colList, "", true);

		// create column readers
		ColumnValueReader colReaderName = new
				ColumnValueReader(colNameIdx, drawTool.getScheme().findAttribute(drawTool.getPrimaryAttributeId()));
		ColumnValueReader colReaderDesc = new ColumnValueReader(colDescIdx,
				drawTool.getScheme().findAttribute(drawTool.getSecondaryAttributeId()));
		ColumnValueReader colReaderStyle = new ColumnValueReader(colStyleIdx,
				drawTool.getScheme().
						findAttribute(""));

		// prepare query
        StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		for (int i = 0, size = colList.size(); i < size; i++) {
			sb.append(colList.get(i));
			if (i < size - 1) {
				sb.append(", ");
			}
		}
        sb.append("  FROM \"").append(drawTool.getId()).append("\" AS p ");
        sb.append(" WHERE p.ROWID IN (");
        sb.append("    SELECT ROWID");
        sb.append("    FROM SpatialIndex");
        sb.append("    WHERE f_table_name = '").append(drawTool.getId()).append("' ");
        sb.append("      AND search_frame = GeomFromWKB(?, ");
		sb.append(drawTool.getScheme().getCrsId()).append("))");
		
		jsqlite.Stmt stmt = null;
		try {
			// set parameters to get items in square
			Geometry parsed = CrsTransformer.INSTANCE.createTransformed(area.envelope(), null,
					4326, drawTool.getScheme().getCrsId(), 2);
			byte[] geomBytes = parsed.toWkb();
			stmt = database.prepare(sb.toString());
			stmt.bind(1, geomBytes);

			// in case no additional check is required, it is all
			if (!aUseCheck) {
				readItems(stmt, itmList, drawTool.getId(),
						colReaderName, colReaderDesc, colReaderStyle,
						drawTool.getScheme().getCrsId(), 4326);
				return;
			}

			// for advanced checking, read data to temporary array and then
			// check each item by itself again
			VectorItemList tempList = new VectorItemList();
			readItems(stmt, tempList, drawTool.getId(),
					colReaderName, colReaderDesc, colReaderStyle,
					drawTool.getScheme().getCrsId(), 4326);

			// check each item one by one
			int sizeTemp = tempList.size();
			for (int i = 0; i < sizeTemp; i++) {
				VectorItem tItem = tempList.get(i);
				if (area.intersects(tItem.getGeometry())) {
					itmList.add(tItem);
				}
			}
		} catch (java.lang.Exception e) {
			Logger4.e(e, "getItemsSimple(" + drawTool + ", " + area + ", " +
					itmList + ", " + aUseCheck + ")");
		}
	}

	/**
	 * Method for reading all items with given Ids.
	 * @param drawTool parent base draw tool
	 * @param ids array list with identifiers
	 * @param itmList requested result
	 */
	public void getItemsSimple(LayerDb drawTool, LongArrayList ids, VectorItemList itmList) {
		if (!isOpen()) {
			return;
		}

		// prepare columns and columns index
		List<String> colList = new ArrayList<>();
		addColumnIndex(colList, "ROWID", false);
		addColumnIndex(colList, "AsBinary(" + drawTool.getScheme().getCurrentName() + ")", false);
		int colNameIdx = addColumnIndex(colList, drawTool.getPrimaryAttributeId(), true);
		int colDescIdx = addColumnIndex(colList, drawTool.getSecondaryAttributeId(), true);
		int colStyleIdx = addColumnIndex(colList, "", true);

		// create column readers
		ColumnValueReader colReaderName = new
				ColumnValueReader(colNameIdx, drawTool.getScheme().findAttribute(drawTool.getPrimaryAttributeId()));
		ColumnValueReader colReaderDesc = new ColumnValueReader(colDescIdx,
				drawTool.getScheme().findAttribute(drawTool.getSecondaryAttributeId()));
		ColumnValueReader colReaderStyle = new ColumnValueReader(colStyleIdx,
				drawTool.getScheme().
						findAttribute(""));

		// prepare query
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		for (int i = 0, size = colList.size(); i < size; i++) {
			sb.append(colList.get(i));
			if (i < size - 1) {
				sb.append(", ");
			}
		}
		sb.append("  FROM \"").append(drawTool.getId()).append("\" AS p ");
		sb.append(" WHERE p.ROWID IN (");
		for (int i = 0, size = ids.size(); i < size; i++) {
			sb.append(ids.get(i));
			if (i < size - 1) {
				sb.append(",");
			}
		}
		sb.append(")");

		// make query
		try {
			jsqlite.Stmt stmt = database.prepare(sb.toString());
			readItems(stmt, itmList, drawTool.getId(),
					colReaderName, colReaderDesc, colReaderStyle, drawTool.getScheme().getCrsId(), 4326);
		} catch (java.lang.Exception e) {
			Logger4.e(e, "getItemsSimple(" + drawTool + ", " + ids + ", " + itmList + ")");
		}
	}

	private void readItems(jsqlite.Stmt stmt, VectorItemList itmList, String layer,
			ColumnValueReader colReaderName, ColumnValueReader colReaderDesc, ColumnValueReader colReaderStyle,
			int crsSource, int crsResult) throws jsqlite.Exception {

		try {
			// initialize geometry reader
			GeometryReader geomReader = new GeometryReader();

			// loop over items
			while (stmt.step()) {
				// 'ROWID'
				int dbId = stmt.column_int(0);

				// name
				VectorItem item = new VectorItem(layer, dbId);
				item.setName(colReaderName.readValue(stmt));
				if (item.getName().isEmpty()) {
					item.setName(ResourceUtils.INSTANCE.getString(
							R.string.item) + ": " + dbId);
				}

				// description
				item.setDescription(colReaderDesc.readValue(stmt));

				// geometry
				Geometry geom = geomReader.read(stmt.column_bytes(1));
				CrsTransformer.INSTANCE.transform(geom, crsSource, crsResult);
				geom.setTag(dbId);
				item.setGeometry(geom);

				// style
				item.setStyle(colReaderStyle.readValue(stmt));

				// add into list
				itmList.add(item);
			}

		} finally {
			if (stmt != null) {
				MapFactory.closeQuietly(stmt);
			}
		}
	}
	
	public GeoItem loadItem(LayerDb aLayer, long aItemId) {
		return loadItem(aLayer, aItemId, 4326);
	}

	/**
	 * Load full item data.
	 * @param aLayer parent layer
	 * @param aItemId candidate to load id
	 * @param aCrsDef CRS of resulting geometry
	 * @return on success, returns loaded item or <code>null</code>
	 */
	public GeoItem loadItem(LayerDb aLayer, long aItemId, int aCrsDef) {
		LayerScheme aPrepItem = aLayer.getScheme();
		// create query for item
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		StringBuilder sbCols = new StringBuilder();
		for (int i = 0, cCount = aPrepItem.size(); i < cCount; i++) {
			if (sbCols.length() > 0) {
				sbCols.append(", ");
			}

			// append full column or only Geometry
			if (aPrepItem.getCurrentIndex() == i) {
				sbCols.append("AsBinary(").append(aPrepItem.getCurrentName()).append(")");
			} else {
				sbCols.append("\"").append(aPrepItem.getName(i)).append("\"");
			}
		}
		sb.append(sbCols).append(" FROM \"").append(aLayer.getId()).append("\" WHERE ROWID=").
				append(aItemId);
		
		// initialize item holder
		GeoItem fullItem = new GeoItem();
		fullItem.setId(aItemId);
		jsqlite.Stmt stmt = null;
		try {
			stmt = database.prepare(sb.toString());

			GeometryReader geomReader = new GeometryReader();
			while (stmt.step()) {
				int colCount = stmt.column_count();
				for (int i = 0; i < colCount; i++) {
					// get data holder
					SchemeAttribute columnHolder = aPrepItem.getAttribute(i);
					AttributeType dataCol = columnHolder.getType();
					// set null values as default values
					if (stmt.column(i) == null) {
						fullItem.setValue(aPrepItem.getName(i), columnHolder instanceof ComputedAttribute ? ((ComputedAttribute) columnHolder).getDefaultValue() : null);
						continue;
					}

					// parse by column type
					if (dataCol == AttributeType.BOOLEAN) {
						// Boolean
						fullItem.setValue(aPrepItem.getName(i), stmt.column_int(i) != 0);

					} else if (dataCol == AttributeType.DATE ||
							dataCol == AttributeType.DATE_ONLY) {
						// Date
						fullItem.setValue(aPrepItem.getName(i), new Date(stmt.column_long(i)));

					} else if (dataCol == AttributeType.GEOMETRY) {
						// Geometry
						Geometry geom = geomReader.read(stmt.column_bytes(i));
						CrsTransformer.INSTANCE.transform(geom, aPrepItem.getCrsId(), aCrsDef);
						fullItem.setGeometry(geom);

					} else if (dataCol.getSqlType().equals("DOUBLE") ||
							dataCol.getSqlType().equals("REAL")) {
						// Double
						fullItem.setValue(aPrepItem.getName(i), stmt.column_double(i));

					} else if (dataCol.getSqlType().equals("INTEGER")) {
						// Integer
						fullItem.setValue(aPrepItem.getName(i), stmt.column_int(i));

					} else if (dataCol.getSqlType().equals("STRING") ||
							dataCol.getSqlType().equals("TEXT")) {
						// String
						fullItem.setValue(aPrepItem.getName(i), stmt.column_string(i));

					} else {
						// not supported data type
						Logger4.e(new java.lang.IllegalArgumentException(), "Unsupported attribute type " + dataCol);
					}
				}
			}

		} catch (java.lang.Exception e1) {
			Logger4.e(e1, "loadItem(" + aLayer + ", " + aItemId + ")");
			fullItem = null;
		} finally {
			if (stmt != null) {
				MapFactory.closeQuietly(stmt);
			}
		}

		return fullItem;
	}
	
	public boolean deleteItem(String layerName, long aItemId) {
		try {
			database.execSql("DELETE FROM \"" + layerName + "\" WHERE ROWID=" + aItemId);
			return true;
		} catch (java.lang.Exception e) {
			Logger4.e(e, "deleteItem(" + layerName + ", " + aItemId + ")");
		}
		return false;
	}

	/**
	 * Save item in DB.
	 * @param aLayer base layer where item should be added.
	 * @param aItem item that should be saved
	 * @return result of operation
	 */
	public boolean saveItem(LayerDb aLayer, GeoItem aItem) {
		// convert item to wrapper
		List<GeoItem> items = new ArrayList<>();
		items.add(aItem);
		ItemSaver saver = new ItemSaver(this, aLayer, 4326, items);
		ErrorResult errorResult = saver.validate();
		if (errorResult.isSuccess() == false) {
			Toasts.INSTANCE.show(errorResult.getMessage());
			return false;
		}
		
		// determine if item should be added or only updated
		if (aItem.getId() >= 0) {
			// item already exists in DB
			saver.update();
		} else {
			// insert new item
			saver.insert(aLayer.getId(), null);
		}
		return true;
	}

	/**
	 * Method used for obtaining last inserted item ID.
	 * @param aLayer layer to check
	 * @return returns ID of last inserted item or -1 in case of problem
	 */
	public long getLastInsertedItemId(LayerDb aLayer) {
		if (!isOpen()) {
			return -1;
		}

		// create query
		String query = "SELECT rowid FROM " + aLayer.getId() + " ORDER BY rowid desc LIMIT 1";

		jsqlite.Stmt stmt = null;
		try {
			stmt = database.prepare(query);
			if (stmt.step()) {
				return stmt.column_long(0);
			}
		} catch (java.lang.Exception e) {
			Logger4.e(e, "getLastInsertedItemId()");
		} finally {
			if (stmt != null) {
				MapFactory.closeQuietly(stmt);
			}
		}

		return -1;
	}

	public QueryTool.Result queryItems(LayerDb layer, String query,
			QueryCallbacks.Listener listener, boolean loadContent) throws java.io.IOException,
			java.text.ParseException {
		QueryTool queryTool = new QueryTool(this, database);
		return queryTool.query(layer, query, listener, loadContent);
	}

	/**
	 * Calculation of resulting attribute value which is calculated by function.
	 * @param attribute base attribute
	 * @param vecItem vector item that should be used as parent item
	 * @param drawTool link to draw tool configuration default configuration data
	 * @return resulting value of given function
	 */
	public String calculateAttributeValue(ComputedAttribute attribute,
			GeoItem vecItem, LayerDb drawTool) {
		try {
			String result = null;
			String strQuery = attribute.expression();

			// transform geometry to CRS of the layer
			Geometry geom = vecItem.getGeometry() != null ? vecItem.getGeometry().copy() : null;
			CrsTransformer.INSTANCE.transform(geom, 4326,
					drawTool.getScheme().getCrsId());

			// parse query into final form
			int valueCount = drawTool.getScheme().size();
			String[] keys = new String[valueCount];
			String[] values = new String[valueCount];
			for (int i = 0; i < valueCount; i++) {
				String key = "\"" + drawTool.getScheme().getAttribute(i).getName() + "\"";
				String value;
				if (drawTool.getScheme().getAttribute(i).getType() ==
						AttributeType.GEOMETRY) {
					// resolve flag whether geometry should be written as HEX literal
					float length = android.graphics.PointF.length(0.0F, 0.0F);
					long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
					java.lang.Object configHolder = ((java.lang.Class) ClassResolver.resolve(14
							- (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
							(char) (-1 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)),
							(android.os.Process.getThreadPriority(0) + 20 >> 6) + 35))
							.getField("MediaBrowserCompat$CustomActionResultReceiver").get(null);
					java.lang.Object config;
					try {
						int classIndex = 14 - KeyEvent.getDeadChar(0, 0);
						float scrollFriction = ViewConfiguration.getScrollFriction();
						config = ((java.lang.Class) ClassResolver.resolve(classIndex,
								(char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
								35 - (ViewConfiguration.getFadingEdgeLength() >> 16)))
								.getMethod("RemoteActionCompatParcelizer", null).invoke(configHolder, null);
					} catch (Throwable error) {
						Throwable cause = error.getCause();
						if (cause != null) {
							throw cause;
						}
						throw error;
					}
					boolean isHex;
					try {
						isHex = (Boolean) ((java.lang.Class) ClassResolver.resolve(12
								- (ViewConfiguration.getScrollBarFadeDuration() >> 16),
								(char) (53181 - Color.red(0)), (byte) KeyEvent.getModifierMetaStateMask() + 10))
								.getMethod("MediaBrowserCompat$CustomActionResultReceiver", null).invoke(config, null);
					} catch (Throwable error) {
						Throwable cause = error.getCause();
						if (cause != null) {
							throw cause;
						}
						throw error;
					}

					value = "GeomFromWKB(";
					if (isHex) {
						byte[] wkb = new WkbWriter(3).write(geom);

						// convert to String
						char[] arrChar = "0123456789ABCDEF".toCharArray();
						char[] hexChars = new char[wkb.length * 2];
						for (int x = 0; x < wkb.length; x++) {
							int v = wkb[x] & 0xFF;
							hexChars[x * 2] = arrChar[v >>> 4];
							hexChars[x * 2 + 1] = arrChar[v & 0x0F];
						}
						value += "X'" + new String(hexChars) + "'";
					} else {
						value += "?";
					}
					value += ", " + drawTool.getScheme().getCrsId() + ")";

				} else {
					java.lang.Object rawValue = vecItem.getValue(drawTool.getScheme().getName(i));
					if (rawValue == null) {
						value = "\"\"";
					} else if (rawValue instanceof Number || rawValue instanceof Boolean) {
						value = rawValue.toString();
					} else {
						value = "'" + rawValue.toString().replace("'", "''") + "'";
					}
				}
				keys[i] = key;
				values[i] = value;
			}
			StringBuilder sbQuery = new StringBuilder();
			int pos = 0;
			while (pos < strQuery.length()) {
				int matched = -1;
				for (int k = 0; k < valueCount; k++) {
					if (strQuery.startsWith(keys[k], pos)) {
						matched = k;
						break;
					}
				}
				if (matched >= 0) {
					sbQuery.append(values[matched]);
					pos += keys[matched].length();
				} else {
					sbQuery.append(strQuery.charAt(pos));
					pos++;
				}
			}
			strQuery = sbQuery.toString();

			// add cast around value
			String query = "SELECT CAST(" + strQuery + " AS TEXT)";

			jsqlite.Stmt stmt = null;
			try {
				stmt = database.prepare(query);

				// resolve flag whether geometry was written as HEX literal
				java.lang.Object configHolder = ((java.lang.Class) ClassResolver.resolve(14
						- (ViewConfiguration.getKeyRepeatDelay() >> 16),
						(char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
						ExpandableListView.getPackedPositionType(0L) + 35))
						.getField("MediaBrowserCompat$CustomActionResultReceiver").get(null);
				java.lang.Object config;
				try {
					config = ((java.lang.Class) ClassResolver.resolve(14
							- Color.alpha(0), (char) TextUtils.getOffsetAfter("", 0),
							35 - Drawable.resolveOpacity(0, 0)))
							.getMethod("RemoteActionCompatParcelizer", null).invoke(configHolder, null);
				} catch (Throwable error) {
					Throwable cause = error.getCause();
					if (cause != null) {
						throw cause;
					}
					throw error;
				}
				boolean isHex;
				try {
					int classIndex = (ViewConfiguration.getPressedStateDuration() >> 16) + 12;
					long elapsedRealtime = android.os.SystemClock.elapsedRealtime();
					isHex = (Boolean) ((java.lang.Class) ClassResolver.resolve(classIndex,
							(char) (53182
							- (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
							TextUtils.indexOf("", '0') + 10))
							.getMethod("MediaBrowserCompat$CustomActionResultReceiver", null)
							.invoke(config, null);
				} catch (Throwable error) {
					Throwable cause = error.getCause();
					if (cause != null) {
						throw cause;
					}
					throw error;
				}

				if (!isHex) {
					for (int idx = 1, idxMax = stmt.bind_parameter_count(); idx <= idxMax; idx++) {
						stmt.bind(idx, new WkbWriter(3).write(geom));
					}
				}
				if (stmt.step()) {
					result = stmt.column(0).toString();
				}
			} catch (java.lang.Exception e) {
				Logger4.e(e, "calculateAttribute(" + attribute + ", " + vecItem + ")");
			} finally {
				if (stmt != null) {
					MapFactory.closeQuietly(stmt);
				}
			}

			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Count all items in given layer.
	 * @param layer base layer to work with
	 * @return number of items in layer
	 */
	@Override
	public int countItems(LayerDb layer) {
		// create query tool for quick query generation
		QueryTool queryTool = new QueryTool(this, database);
		return queryTool.countItems(layer);
	}

	/**
	 * Database file.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Values stored in a column of a layer's table, each once and sorted: the entries of an
	 * enumeration attribute.
	 * @param layer layer of the table
	 * @param column column to read
	 * @return list of the stored values
	 */
	public List<EnumerationEntry> getEnumerations(LayerDb layer, String column) {
		List<EnumerationEntry> result = new ArrayList<>();
		String col = "\"" + column.replace("\"", "\"\"") + "\"";
		jsqlite.Stmt stmt = null;
		try {
			stmt = database.prepare("SELECT DISTINCT " + col + " FROM \"" + layer.getId().replace("\"", "\"\"") +
					"\" WHERE " + col + " IS NOT NULL AND " + col + " <> '' ORDER BY 1");
			while (stmt.step()) {
				result.add(new EnumerationEntry(stmt.column_string(0), ""));
			}
		} catch (java.lang.Exception e) {
			Logger4.e(e, "getEnumerations(" + layer + ", " + column + ")");
		} finally {
			if (stmt != null) {
				MapFactory.closeQuietly(stmt);
			}
		}
		return result;
	}

	/**
	 * Highest stored value of each of the fields in a layer's table.
	 * @param layer layer of the table
	 * @param fields attributes to read
	 * @return row of the values, or <code>null</code> in case of problem
	 */
	@Override
	public app.Table queryValues(LayerDb layer, List<? extends SchemeAttribute> fields) {
		List<java.lang.Object> values = new ArrayList<>();
		for (SchemeAttribute field : fields) {
			jsqlite.Stmt stmt = null;
			try {
				stmt = database.prepare("SELECT Max(\"" + field.getName().replace("\"", "\"\"") + "\") FROM \"" +
						layer.getId().replace("\"", "\"\"") + "\"");
				values.add(stmt.step() ? stmt.column(0) : null);
			} catch (java.lang.Exception e) {
				Logger4.e(e, "queryValues(" + layer + ", " + fields + ")");
				return null;
			} finally {
				if (stmt != null) {
					MapFactory.closeQuietly(stmt);
				}
			}
		}
		return new app.Table(values);
	}

	/**
	 * Import a SHP or CSV file into the table of a layer. A layer without scheme gets the one of
	 * the file: a shapefile's fields and geometry, a CSV file's columns with points.
	 * @param layer target layer
	 * @param sourceFile file to import
	 * @param listener listener of the progress
	 * @param importAttrs <code>true</code> to import the attributes of a shapefile too
	 * @return result of the import
	 */
	public LayerImporter.Result importFile(LayerDb layer, String sourceFile,
			LayerImporter.Listener listener, boolean importAttrs) throws java.io.IOException, java.text.ParseException {
		String ext = FileUtils2.INSTANCE.getExtension(sourceFile);
		if (!(ext.equalsIgnoreCase("shp") || ext.equalsIgnoreCase("csv")) || !new File(sourceFile).exists()) {
			Logger4.w("importFile(" + sourceFile + "), only existing SHP and CSV files are imported");
			return new LayerImporter.Result(false, 0);
		}
		if (layer.getScheme() == null) {
			LayerScheme scheme;
			if (ext.equalsIgnoreCase("shp")) {
				java.nio.charset.Charset charset = ShapefileLoader.FilePaths.charsetFor(sourceFile);
				if (charset != null) {
					layer.setEncoding(charset);
				}
				scheme = LayerScheme.load(sourceFile, layer.getEncoding(), true);
				if (scheme == null) {
					return new LayerImporter.Result(false, 0);
				}
			} else {
				scheme = new LayerScheme();
				app.CsvSchemaLoader.INSTANCE.load(scheme, sourceFile);
				scheme.addGeometry(app.ReservedColumn.GEOMETRY.name(), Geometry.Type.POINT);
			}
			layer.setScheme(scheme);
		}
		if (listener != null) {
			listener.onName(layer.getTitle());
		}
		int before = hasTable(layer.getId()) ? countItems(layer) : 0;
		DataImporter.ImportResult result = new DataImporter(this, database).importData(layer, sourceFile, listener, importAttrs);
		if (!result.getSuccess()) {
			return new LayerImporter.Result(false, 0);
		}
		return new LayerImporter.Result(true, countItems(layer) - before, result.getInvalidRecords());
	}

	/**
	 * Rethrow given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
