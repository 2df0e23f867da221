package o;

import android.location.Address;

import com.dradenia.locus.core.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import jsqlite.Stmt;
import lombok.SneakyThrows;

public class AddressDatabase extends DatabaseBase {

	// lock object to push threads one behind each other
	private static final java.lang.Object LOCK = new java.lang.Object();
	
	/**
	 * Select geometry of all streets in requested city.
	 * %1$s represents cityId, %2$s the searched street name.
	 */
	private static final String STREETS_IN_CITY_QUERY = selectColumns(
			false, "Streets.id", "Streets.name", "Streets.namenorm",
			"Streets.data", "AsBinary(geom)") +
			" FROM Streets JOIN Street_In_Cities ON streetid=Streets.id " +
			"WHERE cityid=%1$s AND " +
			likeClause("Streets.namenorm", 2) +
			" ORDER BY namenorm";

	/**
	 * Get number of streets for requested cityId
	 * %1$s represents cityId.
	 */
	private static final String COUNT_STREETS_IN_CITY_QUERY = selectColumns(
			false, "COUNT(*)") +
			" FROM Street_In_Cities WHERE Street_In_Cities.cityid = %1$s";

	/**
	 * Get streets in selected rectangle area.
	 */
	private static final String STREETS_IN_FRAME_QUERY = selectColumns(
			false, "Streets.id", "Streets.name", "Streets.namenorm",
			"Streets.data", "AsBinary(geom)") +
			" FROM Streets WHERE Streets.rowid IN (SELECT rowid FROM SpatialIndex" +
			" WHERE f_table_name = 'Streets' AND search_frame = " +
			"GeomFromText('%1$s')" + ");";

	/** Selects cities (type 5 and higher) in which the given streets are located. */
	private static final String STREET_CITIES_QUERY = buildStreetCitiesQuery();

	/** Select cities with matching name. */
	private static final String CITY_BY_NAME_QUERY = selectColumns(
			false, "Cities_Names.cityid", "Cities_Names.name",
			"Cities_Names.namenorm", "Cities_Names.langcode", "Cities.type",
			"Cities.parentcityid", "Cities.regionid", "Cities.lon", "Cities.lat") +
			" FROM Cities JOIN Cities_Names ON Cities_Names.cityid=Cities.id " +
			"WHERE " + likeClause("Cities_Names.namenorm", 1) + " AND " +
			langCondition("Cities_Names.langcode") + " AND Cities.type < 5 " +
			"ORDER BY Cities.type,Cities_Names.namenorm LIMIT 100;";

	/** Find the city inside given bounding box that is closest to the given point.
	 */
	private static final String CITIES_IN_BOX_QUERY = buildCitiesInBoxQuery(false);

	/** Select cities inside given bounding box which belong to the given region. */
	private static final String CITIES_IN_BOX_REGION_QUERY = buildCitiesInBoxQuery(true);

	/** Find cities that contain requested position. (polygon type address points) */
	private static final String CITY_AT_POINT_QUERY = selectColumns(
			false, "Cities_Names.cityid", "Cities_Names.name",
			"Cities_Names.namenorm", "Cities_Names.langcode", "Cities.type",
			"Cities.parentcityid", "Cities.regionid", "Cities.lon",
			"Cities.lat", "1.0 / Cities.type as weight") +
			" FROM Cities JOIN Cities_Names ON Cities_Names.cityid = Cities.id " +
			"WHERE Cities.rowid IN (SELECT rowid FROM SpatialIndex WHERE " +
			"f_table_name = 'Cities' AND f_geometry_column = 'geom' " +
			"AND search_frame = GeomFromText('%1$s')) AND " +
			"Contains(Cities.geom, ST_GeomFromText('POINT(%2$s %3$s)',4326)) = 1 " +
			"AND " + langCondition("Cities_Names.langcode") + " AND " +
			"Cities.type <=%4$s ORDER BY weight";

	/** Select cities in which the given street lies, ordered by type. */
	private static final String CITIES_OF_STREET_QUERY = buildCitiesOfStreetQuery();

	/** Select cities with given ids. */
	private static final String CITY_BY_ID_QUERY = buildCityByIdQuery();

	/** Get regions of the given cities (no duplicates). */
	private static final String REGIONS_OF_CITIES_QUERY = buildRegionsOfCitiesQuery();

	/** Find regions that contain requested position. */
	private static final String REGION_AT_POINT_QUERY = selectColumns(
			false, "Regions_Names.regionid", "Regions_Names.name",
			"Regions_Names.namenorm", "Regions_Names.langcode") +
			" FROM Regions JOIN Regions_Names ON Regions_Names.regionid = Regions.id "+
			"WHERE Regions.rowid IN (SELECT rowid FROM SpatialIndex WHERE " +
			"f_table_name = 'Regions'AND search_frame = GeomFromText('%1$s')) " +
			"AND Contains(Regions.geom, ST_GeomFromText('POINT(%2$s %3$s)',4326)) = 1 "
			+ "AND " + langCondition("Regions_Names.langcode");

	/** Get zip/postal code for the given id. */
	private static final String POSTCODE_QUERY = "SELECT " +
			"Postcodes.postcode FROM Postcodes WHERE Postcodes.id = %1$s";

	/**
	 * Build template for STREET_CITIES_QUERY.
	 * @return Single line query with one placeholder.
	 */
	private static String buildStreetCitiesQuery() {
		final List<String> cityLines = new ArrayList<String>();
		cityLines.add(selectColumns(false, "Cities_Names.cityid", "Cities_Names.name",
				"Cities_Names.namenorm", "Cities_Names.langcode", "Street_In_Cities.streetid"));
		cityLines.add("FROM Street_In_Cities");
		cityLines.add("  JOIN Cities_Names ON Cities_Names.cityid=Street_In_Cities.cityid");
		cityLines.add("  JOIN Cities ON Street_In_Cities.cityid=Cities.id");
		cityLines.add("WHERE Street_In_Cities.streetid IN (%1$s)");
		cityLines.add("  AND Cities.type >= 5");
		cityLines.add("  AND " + langCondition("Cities_Names.langcode"));
		return joinLines(cityLines);
	}

	/**
	 * Build template for CITIES_IN_BOX_QUERY and CITIES_IN_BOX_REGION_QUERY.
	 * @param inRegion Set to true for including placeholder and condition
	 * for region ID.
	 * @return Single line query with 6 placeholders (optionally 7).
	 */
	private static String buildCitiesInBoxQuery(final boolean inRegion) {
		final List<String> cityLines = new ArrayList<String>();
		cityLines.add(selectColumns(false, "Cities_Names.cityid", "Cities_Names.name",
				"Cities_Names.namenorm", "Cities_Names.langcode", "Cities.type",
				"Cities.parentcityid", "Cities.regionid", "Cities.lon",
				"Cities.lat", distanceExpression(5)));
		cityLines.add("FROM Cities ");
		cityLines.add("  JOIN Cities_Names ON Cities_Names.cityid = Cities.id");
		cityLines.add("WHERE (Cities.lon > %1$s * 100000) ");
		cityLines.add("  AND (Cities.lon < %2$s * 100000) ");
		cityLines.add("  AND (Cities.lat > %3$s * 100000) ");
		cityLines.add("  AND (Cities.lat < %4$s * 100000) ");
		cityLines.add("  AND " + langCondition("Cities_Names.langcode"));
		cityLines.add("  AND Cities.type < 7 ");
		if (inRegion) {
			// Placeholders: 1-4 west, east, south and north bounds, 5-6 the reference point for
			// distance, 7 the region id. Only the first row by distance is returned.
			cityLines.add("  AND Cities.regionid = %7$s");
		}
		cityLines.add("ORDER BY distance");
		cityLines.add("LIMIT 1");
		return joinLines(cityLines);
	}

	/**
	 * Build template for CITIES_OF_STREET_QUERY.
	 * @return Single line query with one placeholder.
	 */
	private static String buildCitiesOfStreetQuery() {
		final List<String> cityLines = new ArrayList<String>();
		cityLines.add(selectColumns(false, "Cities_Names.cityid", "Cities_Names.name",
				"Cities_Names.namenorm", "Cities_Names.langcode", "Cities.type",
				"Cities.parentcityid", "Cities.regionid", "Cities.lon",
				"Cities.lat"));
		cityLines.add("FROM Street_In_Cities");
		cityLines.add("  JOIN Cities_Names ON Street_In_Cities.cityid=Cities_Names.cityid");
		cityLines.add("  JOIN Cities ON Cities.id=Street_In_Cities.cityid");
		cityLines.add("WHERE Street_In_Cities.streetid = %1$s");
		cityLines.add("  AND " + langCondition("Cities_Names.langcode"));
		cityLines.add("ORDER BY Cities.type");
		return joinLines(cityLines);
	}

	/**
	 * Build template for CITY_BY_ID_QUERY.
	 * @return Single line query with one placeholder.
	 */
	private static String buildCityByIdQuery() {
		final List<String> cityLines = new ArrayList<String>();
		cityLines.add(selectColumns(
				false, "Cities_Names.cityid", "Cities_Names.name",
				"Cities_Names.namenorm", "Cities_Names.langcode", "Cities.type",
				"Cities.parentcityid", "Cities.regionid", "Cities.lon",
				"Cities.lat"));
		cityLines.add("FROM Cities");
		cityLines.add("  JOIN Cities_Names ON Cities.id = Cities_Names.cityid");
		cityLines.add("WHERE Cities_Names.cityid IN (%1$s)");
		cityLines.add("  AND " + langCondition("Cities_Names.langcode"));
		return joinLines(cityLines);
	}

	/**
	 * Build template for REGIONS_OF_CITIES_QUERY.
	 * @return Single line query with one placeholder.
	 */
	private static String buildRegionsOfCitiesQuery() {
		final List<String> regionLines = new ArrayList<String>();
		regionLines.add(selectColumns(true, "Regions_Names.regionid",
				"Regions_Names.name", "Regions_Names.namenorm",
				"Regions_Names.langcode"));
		regionLines.add("FROM Regions_Names");
		regionLines.add("  JOIN Cities ON Cities.regionid = Regions_Names.regionid");
		regionLines.add("WHERE Cities.id IN (%1$s)");
		regionLines.add("  AND " + langCondition("Regions_Names.langcode"));
		return joinLines(regionLines);
	}

	/**
	 * Join the column expressions into a single SELECT clause.
	 * @param distinct include the DISTINCT modifier when true
	 * @param columns database columns or expressions to select
	 * @return SELECT fragment
	 */
	private static String selectColumns(
			final boolean distinct,
			final String... columns) {
		final StringBuilder builder = new StringBuilder();
		for (final String column : columns) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(column.trim());
		}
		final String keyword = distinct ? "SELECT DISTINCT " : "SELECT ";
		return keyword + builder.toString();
	}

	/**
	 * Build SQL expression for comparing a city's WGS84 coordinates against the
	 * supplied format placeholders.
	 * @param lonPlaceholder placeholder index of the longitude value, the
	 * latitude uses the following index
	 * @return expression describing a non-metric distance
	 */
	private static String distanceExpression(final int lonPlaceholder) {
		final int latPlaceholder = lonPlaceholder + 1;
		// Cities.lon/lat are stored times 100000, so they are scaled to degrees before the squared
		// difference. Used only for ordering, not as a distance.
		return "(((Cities.lon / 100000.0) - %" + lonPlaceholder + "$s) "
				+ "* ((Cities.lon / 100000.0) - %" + lonPlaceholder + "$s)) "
				+ "+ (((Cities.lat / 100000.0) - %" + latPlaceholder + "$s) "
				+ "* ((Cities.lat / 100000.0) - %" + latPlaceholder + "$s)) as distance";
	}

	/**
	 * Build a case-insensitive 'LIKE' clause against a normalized column.
	 * @param column database column to compare
	 * @param argumentIndex positional formatting placeholder index
	 * @return complete LIKE clause grouped into parentheses
	 */
	private static String likeClause(
			final String column,
			final int argumentIndex) {
		// The %% pairs become literal % after String.format. Example: column x, index 2 and search
		// "main" give (x LIKE 'main%' OR x LIKE '% main%'), matching the start of the name or of
		// any later word.
		return "(" + column + " LIKE '%" + argumentIndex + "$s%%' "
				+ "OR " + column + " LIKE '%% %" + argumentIndex + "$s%%')";
	}

	/**
	 * Build a language filter expression comparing the given column to the
	 * requested language codes.
	 * @param column column that stores the language identifier
	 * @return SQL fragment limiting results to requested languages
	 */
	private static String langCondition(final String column) {
		// Evaluated once, when the static query templates are built at class load. A later
		// language change does not reach these queries.
		String condition = "(" + column + "='def' OR " + column + "='en'";
		// if property language is not english than add its language
		if (!Settings.instance.language().equalsIgnoreCase("en")) {
			condition += " OR " + column + "='" + Settings.instance.language() + "'";
		}
		condition += ")";
		return condition;
	}

	/**
	 * Join all query lines into single string for SQL query.
	 * @param lines Query lines.
	 * @return All lines joined into one string split by space.
	 */
	private static String joinLines(final List<String> lines) {
		final StringBuilder builder = new StringBuilder();
		for (String line : lines) {
			if (builder.length() > 0) {
				builder.append(" ");
			}
			builder.append(line);
		}
		// Every built query ends with a semicolon.
		return builder.toString() + ";";
	}

	/**
	 * Initialise address database over the given handle.
	 * @param dbHandle opened database handle
	 * @param countryName full country name associated with the database
	 */
	private AddressDatabase(DbHandle dbHandle, String countryName) {
		super(dbHandle);
		this.countryName = countryName;
		this.dbVersion = 0;
		String version = DbFactory.getProperty(connection(), "versiondbaddress");
		// dbVersion stays 0 unless the property parses to a positive number.
		if (StringUtils.isNotEmpty(version) && NumberParser.INSTANCE.parse(version) > 0) {
			this.dbVersion = NumberParser.INSTANCE.parse(version);
		}
	}

	/**
	 * List of cities found for given string
	 * @param city Name of city
	 * @param startPoint current position
	 * @return matching cities
	 */
	public List<City> findCities(String city, TrackPoint startPoint) {
		// The lock is static, so searches on all database instances run one at a time.
		synchronized (LOCK) {
			double lon = startPoint.getLongitude();
			double lat = startPoint.getLatitude();
			city = DigitPadder.instance.normalize(city);
			// From database version 2 on, search terms are lower-cased before matching.
			if (this.dbVersion >= ADDRESS_DATABASE_VERSION_IGN) {
				city = city.toLowerCase();
			}
			// perform query
			List<City> list = queryCities(String.format(CITY_BY_NAME_QUERY, city.replace("'", "''"), String.valueOf(lon), String.valueOf(lat)), true, true);
			// sort list
			final String FINAL = city;
			Collections.sort(list, (city1, city2) ->
			{
				// primary sort by city type -> better city first
				if (city1.getType() < city2.getType()) {
					return -1;
				} else if (city1.getType() > city2.getType()) {
					return 1;
				} else {
					// same type, what is better match?
					return compareNames(city1.normalizedName, city2.normalizedName, FINAL);
				}
			});
			return list;
		}
	}

	public List<City> citiesById(IdList cityIds) {
		// Returns null, not an empty list, for null or empty input and when every id is 0.
		if (cityIds == null || cityIds.size() == 0) {
			return null;
		}
		// create a query list for identificators
		StringBuilder id = new StringBuilder();
		for (int i = 0, max = cityIds.size(); i < max; i++) {
			long currId = cityIds.get(i);
			// An id of 0 is skipped and never sent to the query.
			if (currId == 0) {
				continue;
			}
			if (id.length() > 0) {
				id.append(",");
			}
			id.append(currId);
		}
		if (!StringUtils.isNotEmpty(id.toString())) {
			return null;
		}
		// perform query
		List<City> result = queryCities(String.format(CITY_BY_ID_QUERY, id), true, true);
		// sort list by original order
		Collections.sort(result, (city1, city2) -> compareByIdOrder(cityIds, city1, city2));
		return result;
	}

	/**
	 * Orders results by position of their id in cityIds. It never returns 0.
	 */
	static int compareByIdOrder(IdList cityIds, City city1, City city2) {
		if (cityIds.indexOf(city1.getId()) < cityIds.indexOf(city2.getId())) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * List of streets found in city
	 * @param street Name of street
	 * @param city city to search in
	 * @return matching streets
	 */
	@SneakyThrows
	public List<Street> findStreets(String street, City city) {
		synchronized (LOCK) {
			// initialization
			List<Street> list = new ArrayList<Street>();
			street = DigitPadder.instance.normalize(street);
			if (this.dbVersion >= ADDRESS_DATABASE_VERSION_IGN) {
				street = street.toLowerCase();					
			}
			// perform query
			String query = String.format(STREETS_IN_CITY_QUERY, city.getId(), street.replace("'", "''"));
			Stmt stmt = connection().prepare(query);
			// extract data
			while (stmt.step()) {
				list.add(readStreet(stmt));
			}
			DbUtils.closeStatement(stmt);
			// sort list, what is better match?
			final String FINAL = street;
			Collections.sort(list,
					(street1, street2) -> compareNames(street1.description, street2.description, FINAL));
			return list;
		}
	}

	public Address findAddress(double lon, double lat, AddressType type) {
		// prepare request
		Address addr = null;
		try {
			City city = null;
			Region region = null;
			House house = null;
			// prepare Street and House
			java.lang.Object[] list = findNearest(lon, lat, type == AddressType.BASIC);
			Street street = list[0] != null ? (Street) list[0] : null;
			if (list[1] != null) {
				house = (House) list[1];
			}
			// prepare City
			city = cityAt(lon, lat, Integer.MAX_VALUE, true, false);
			// prepare Region for basic address only
			if (type == AddressType.BASIC) {
				region = regionAt(lon, lat);
			}
			// if city is still null try to geocode parent city of street
			if (city == null) {
				if (street != null) {
					city = cityOfStreet(street);
				} else {
					city = findNearbyCity(lon, lat, region == null ? 0 : region.getId());
				}
			}
			// link parent city
			if (city != null) {
				List<City> cities = new ArrayList<City>();
				cities.add(city);
				linkParentCities(cities);
			}
			// fill building
			addr = fillAddress(region, city, street, house);
		} catch (java.lang.Exception e) {
			MapLog.logError(e, "findAddress(" + lon + ", " + lat + ")");
		}
		// The returned address always carries the requested coordinates, overwriting any house,
		// street or city position that fillAddress set.
		if (addr != null) {
			addr.setLongitude(lon);
			addr.setLatitude(lat);
		}
		return addr;
	}

	@SneakyThrows
	private java.lang.Object[] findNearest(double lon, double lat, boolean getHouse) {
		Stmt stmt = null;
		List<Street> streetList;
		try {
			// get result for streets
			streetList = new ArrayList<Street>();
			// prepare complex geometries
			MapContext gp = DistanceChecker.instance.toPoint(lon, lat);
			// prepare search frame
			Geometry pb = DistanceChecker.instance.buffer(lon, lat, 150d);
			// query streets inside the search frame
			String queryPoints = String.format(STREETS_IN_FRAME_QUERY, pb.toString());
			stmt = connection().prepare(queryPoints);
			while (stmt.step()) {
				Street street = readStreet(stmt);
				streetList.add(street);
			}
			Street blindStreet = null;
			House blindHouse = null;
			if (streetList.size() == 0) {
				return new java.lang.Object[2];
			} else if (streetList.size() == 1 && !getHouse) {
				return new java.lang.Object[] {streetList.get(0), null};
			}
			// try to find nearest house
			TrackPoint tp = new TrackPoint(lat, lon);
			Location2 rp;
			double dist;
			double distStreet = java.lang.Double.MAX_VALUE;
			Street nearestStreet = null;
			for (Street cs : streetList) {
				rp = DistanceChecker.instance.closestPoint(cs.getGeometry(), gp);
				if (rp != null) {
					dist = Geodesy.instance.distance(lon, lat, rp.getLon(), rp.getLat());
					if (dist < distStreet) {
						distStreet = dist;
						nearestStreet = cs;
					}
				}
			}
			List<Street> streets = new ArrayList<Street>();
			// With a street within 5 distance units, houses are searched on that street alone.
			// Otherwise houses of all streets in the frame compete.
			if (distStreet <= 5) {
				streets.add(nearestStreet);
			} else {
				streets.addAll(streetList);
			}
			double distHouse = java.lang.Double.MAX_VALUE;
			for (Street cs : streets) {
				List<House> houses = cs.getHouses();
				for (House house : houses) {
					dist = Geodesy.instance.distance(tp.getLongitude(), tp.getLatitude(), house.getLocation().getLongitude(), house.getLocation().getLatitude());
					if (dist < distHouse) {
						distHouse = dist;
						blindStreet = cs;
						blindHouse = house;
					}
				}
			}
			// With getHouse false the house is dropped but blindStreet is kept, so the street of a
			// house within 50 can still beat the geometrically nearest street.
			if (!getHouse) {
				blindHouse = null;
			}
			// choose between nearest house and nearest street
			if (nearestStreet == null) {
				return new java.lang.Object[] {blindStreet, blindHouse};
			} else if (blindStreet == null) {
				return new java.lang.Object[] {nearestStreet, null};
			} else {
				// A house within 50 wins over any street. Otherwise a street within 150 is used.
				// Beyond both, no street or house is reported.
				if (distHouse < 50) {
					return new java.lang.Object[] {blindStreet, blindHouse};
				} else if (distStreet < 150) {
					return new java.lang.Object[] {nearestStreet, null};
				} else {
					return new java.lang.Object[2];
				}
			}
		} finally {
			if (stmt != null) {
				DbUtils.closeStatement(stmt);
			}
		}
	}

	private City findNearbyCity(double lon, double lat, long regionId) {
		Location2 rpGis = Geodesy.instance.destination(lon, lat, 25000, 0);
		Location2 rpGiv = Geodesy.instance.destination(lon, lat, 25000, 90);
		Location2 rpGiz = Geodesy.instance.destination(lon, lat, 25000, 180);
		Location2 rpGid = Geodesy.instance.destination(lon, lat, 25000, 270);
		List<City> citys = null;
		if (regionId == 0) {
			// The points at bearings 270 and 90 give the west and east bounds, 180 and 0 the south
			// and north, in the placeholder order of the box query. Region id 0 means no region
			// filter.
			citys = queryCities(String.format(CITIES_IN_BOX_QUERY, rpGid.getLon(), rpGiv.getLon(), rpGiz.getLat(), rpGis.getLat(), lon, lat), true, false);
		} else {
			citys = queryCities(String.format(CITIES_IN_BOX_REGION_QUERY, rpGid.getLon(), rpGiv.getLon(), rpGiz.getLat(), rpGis.getLat(), lon, lat, regionId), true, false);
		}
		if (citys.size() > 0) {
			return citys.get(0);
		} else {
			return null;
		}
	}

	public City cityAt(double lon, double lat, int type, boolean link_deeper, boolean link_shallower) {
		// The small buffer is only a frame for the spatial index. The exact Contains test in the
		// query decides the match.
		Geometry pb = DistanceChecker.instance.buffer(lon, lat, 1);
		// Rows come ordered by weight; only the first is used. The type argument caps Cities.type
		// inclusively.
		List<City> list = queryCities(String.format(CITY_AT_POINT_QUERY, pb.toString(), lon, lat, type), link_deeper, link_shallower);
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	private City cityOfStreet(Street street) {
		List<City> citys = queryCities(String.format(CITIES_OF_STREET_QUERY, street.getId()), true, false);
		if (citys.size() > 0) {
			return citys.get(0);
		} else {
			return null;
		}
	}

	@SneakyThrows
	private Region regionAt(double lon, double lat) {
		Stmt stmt = null;
		try {
			Geometry pb = DistanceChecker.instance.buffer(lon, lat, 1);
			String query = String.format(REGION_AT_POINT_QUERY, pb.toString(), lon, lat);
			stmt = connection().prepare(query);
			if (stmt.step()) {
				return readRegion(stmt);
			} else {
				return null;
			}
		} finally {
			if (stmt != null) {
				DbUtils.closeStatement(stmt);
			}
		}
	}

	/**
	 * Returns number of streets for given city ID
	 * @param city city to count streets for
	 * @return number of streets, -1 on database error
	 */
	public int streetCount(City city) {
		Stmt stmt = null;
		try {
			String query = String.format(COUNT_STREETS_IN_CITY_QUERY, city.getId());
			stmt = connection().prepare(query);
			if (stmt.step()) {
				// Returns 0 when no row comes back and -1 on a database error.
				return stmt.column_int(0);
			}
		} catch (jsqlite.Exception e) {
			MapLog.logError("LoMapsDbAddress", "getStreetsNumber(" + city + ")", e);
			return -1;
		} finally {
			if (stmt != null) {
				DbUtils.closeStatement(stmt);
			}
		}
		return 0;
	}

	private String postCode(long postcodeId) {
		String result = null;
		Stmt stmt = null;
		try {
			String query = String.format(POSTCODE_QUERY, postcodeId);
			stmt = connection().prepare(query);
			// Stays null when no row matches or the query fails.
			if (stmt.step()) {
				result = stmt.column_string(0);
			}
		} catch (jsqlite.Exception e) {
			MapLog.logError("LoMapsDbAddress", "getPostCode(" + postcodeId + ")", e);
		} finally {
			if (stmt != null) {
				DbUtils.closeStatement(stmt);
			}
		}
		return result;
	}

	private void linkParentCities(List<City> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		StringBuilder id = new StringBuilder();
		for (City city : list) {
			long currId = city.getParentId();
			// Parent id 0 means no parent. If no city has one, no query is run.
			if (currId == 0) {
				continue;
			}
			if (id.length() > 0) {
				id.append(",");
			}
			id.append(currId);
		}
		if (!StringUtils.isNotEmpty(id.toString())) {
			return;
		}
		// perform query
		List<City> parents = queryCities(String.format(CITY_BY_ID_QUERY, id.toString()), false, false);
		for (City city : list) {
			for (City parent : parents) {
				if (city.getParentId() == parent.getId()) {
					city.parent = parent;
					break;
				}
			}
		}
	}

	private void linkRegions(List<City> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		StringBuilder id = new StringBuilder();
		for (City city : list) {
			if (id.length() > 0) {
				id.append(",");
			}
			id.append(city.getId());
		}
		// perform query
		List<Region> regions = queryRegions(String.format(REGIONS_OF_CITIES_QUERY, id.toString()));
		for (City city : list) {
			for (Region region : regions) {
				if (city.getRegionId() == region.getId()) {
					city.region = region;
					break;
				}
			}
		}
	}

	@SneakyThrows
	@SuppressWarnings("unchecked")
	public Hashtable<Long, List<Region>> streetCitiesMap(List<Street> streets) {
		Hashtable<Long, List<Region>> result = new Hashtable<Long, List<Region>>();
		if(streets == null || streets.size() == 0) {
			return result;
		}
		StringBuilder id = new StringBuilder();
		for(Street street : streets) {
			if(id.length() > 0) {
				id.append(",");
			}
			id.append(street.getId());
			// Every requested id is pre-filled with an empty list, so result.get(streetId) cannot
			// return null for rows of the IN list and streets without cities still appear.
			result.put(street.getId(), new ArrayList<Region>());
		}
		String query = String.format(STREET_CITIES_QUERY, id.toString());
		Stmt stmt = connection().prepare(query);
		while (stmt.step()) {
			// Column 4 is Street_In_Cities.streetid. Columns 0-3 use the region layout, so city
			// names are read as Region objects.
			long streetId = stmt.column_long(4);
			Region region = readRegion(stmt);
			result.get(streetId).add(region);
		}
		DbUtils.closeStatement(stmt);
		for(Long streetId : result.keySet()) {
			result.put(streetId, (List<Region>) orderByLanguage(result.get(streetId)));
		}
		return result;
	}

	@SneakyThrows
	@SuppressWarnings("unchecked")
	private List<City> queryCities(String queryCond, boolean link_deeper, boolean linkRegion) {
		Stmt stmt = connection().prepare(queryCond);
		List<City> result = new ArrayList<City>();
		while (stmt.step()) {
			result.add(readCity(stmt));
		}
		DbUtils.closeStatement(stmt);
		List<City> result1 = (List<City>) orderByLanguage(result);
		// Parents and regions are linked after the language reordering, so they attach to the
		// merged entries.
		if (link_deeper) {
			linkParentCities(result1);
		}
		if (linkRegion) {
			linkRegions(result1);
		}
		return result1;
	}

	@SneakyThrows
	@SuppressWarnings("unchecked")
	private List<Region> queryRegions(String queryCond) {
		Stmt stmt = connection().prepare(queryCond);
		List<Region> result = new ArrayList<Region>();
		while (stmt.step()) {
			result.add(readRegion(stmt));
		}
		DbUtils.closeStatement(stmt);
		return (List<Region>) orderByLanguage(result);
	}

	//
	// READING
	//

	/**
	 * Read street data from opened statement
	 * @param stmt statement positioned on a street row
	 * @return street read from the current row
	 */
	@SneakyThrows
	private Street readStreet(Stmt stmt) {
		Street street = new Street();
		readPlace(street, stmt);
		// Column 2 (namenorm) becomes the description used for sorting, column 3 is the compressed
		// house blob, column 4 is WKB geometry.
		street.description = stmt.column_string(2);
		street.housesData = stmt.column_bytes(3);
		street.geometry = DistanceChecker.instance.parseGeometry(stmt.column_bytes(4));
		return street;
	}

	@SneakyThrows
	private City readCity(Stmt statement) {
		City city = new City();
		readPlace(city, statement);
		city.normalizedName = statement.column_string(2);
		city.langCode = statement.column_string(3);
		city.type = statement.column_int(4);
		city.parentId = statement.column_long(5);
		city.regionId = statement.column_long(6);
		// coordinates are stored multiplied by 100000
		city.longitude = statement.column_double(7) / 100000.0;
		city.latitude = statement.column_double(8) / 100000.0;
		return city;
	}

	@SneakyThrows
	private Region readRegion(Stmt stmt) {
		Region region = new Region();
		readPlace(region, stmt);
		region.langCode = stmt.column_string(3);
		return region;
	}

	@SneakyThrows
	private void readPlace(Place place, Stmt stmt) {
		place.id = stmt.column_long(0);
		place.setName(stmt.column_string(1));
		// Falls back to column 2, the normalized name, when the name is empty.
		if (!StringUtils.isNotEmpty(place.name)) {
			place.setName(stmt.column_string(2));
		}
	}

	/**
	 * Reorder cities list by language.
	 * @param places Places to be moved
	 * @return Reordered list with default and english places first.
	 */
	private List<? extends Place> orderByLanguage(List<? extends Place> places) {
		List<Place> orderPlaces = new ArrayList<Place>();
		// get all places which name in default language (default == 'def')
		for (int i = places.size() - 1; i >= 0; i--) {
			Place place = places.get(i);
			if (place.langCode.equals("def")) {
				orderPlaces.add(0, places.remove(i));
			}
		}
		// find default names of places and move them up
		moveLanguageMatches(orderPlaces, places);
		// get all places which name in english
		for (int i = places.size() - 1; i >= 0; i--) {
			Place place = places.get(i);
			if (place.langCode.equals("en")) {
				orderPlaces.add(0, places.remove(i));
			}
		}
		// find default names of places and move them up
		moveLanguageMatches(orderPlaces, places);
		// add all other places
		orderPlaces.addAll(places);
		return orderPlaces;
	}

	/**
	 * Move every place from srcPlaces to dstPlaces if srcPlace list
	 * contains item with same id.
	 * @param dstPlaces Destination list.
	 * @param srcPlaces Source list.
	 */
	private void moveLanguageMatches(List<Place> dstPlaces, List<? extends Place> srcPlaces) {
		// loop source places
		for (int iS = srcPlaces.size() - 1; iS >= 0; iS--) {
			Place placeS = srcPlaces.get(iS);
			// find if in srcPlaces is place with same id
			for (Place placeD : dstPlaces) {
				if (placeD.id == placeS.id) {
					placeD.setDefaultName(placeD.name);
					placeD.setName(placeS.name);
					srcPlaces.remove(iS);
					break;
				}
			}
		}
	}

	// Compares two strings and returns lower = better
	private int compareNames(String name1, String name2, String findName) {
		// The name with the smaller countMatches value sorts first. Ties use plain String order.
		int count1 = DigitPadder.instance.countMatches(name1, findName);
		int count2 = DigitPadder.instance.countMatches(name2, findName);
		if (count1 < count2) {
			return -1;
		} else if (count1 > count2) {
			return 1;
		} else {
			return name1.compareTo(name2);
		}
	}

	public Address createAddress(City city, Street street, House house) {
		// Region comes from the city's linked region and is null if it was never linked.
		return fillAddress(city == null ? null : city.getRegion(), city, street, house);
	}

	private Address fillAddress(Region region, City city, Street street, House house) {
		Address address = new Address(Locale.getDefault());
		String line;
		// Position priority: house location, then street centre, then city coordinates. Each is
		// used only while no position is set yet.
		if (house != null) {
			line = house.getDisplayName();
			address.setLongitude(house.getLocation().getLongitude());
			address.setLatitude(house.getLocation().getLatitude());
			// Postcode id 0 means none. An empty lookup result leaves the postal code unset.
			if (house.getPostCodeId() != 0) {
				String postCode = postCode(house.getPostCodeId());
				if (StringUtils.isNotEmpty(postCode)) {
					address.setPostalCode(postCode);
				}
			}
		} else {
			line = "";
		}
		if (street != null) {
			// Gives "Street 12" when a house line exists, otherwise the street name alone.
			line = StringUtils.isNotEmpty(line) ? street.getName() + " " + line : street.getName();
			// use street center when no house position is known
			if (!address.hasLatitude() && !address.hasLongitude()) {
				TrackPoint center = street.getCenter();
				if (center != null) {
					address.setLongitude(center.getLongitude());
					address.setLatitude(center.getLatitude());
				}
			}
		}
		if (StringUtils.isNotEmpty(line)) {
			address.setAddressLine(0, line);
		}
		if (city != null) {
			// With a parent city, the parent becomes the locality and this city the sub-locality.
			if (city.getParent() != null) {
				address.setLocality(city.getParent().getName());
				address.setSubLocality(city.getName());
			} else {
				address.setLocality(city.getName());
			}
			if (!address.hasLatitude() && !address.hasLongitude() && city.hasCoordinates()) {
				address.setLongitude(city.getLongitude());
				address.setLatitude(city.getLatitude());
			}
		}
		if (region != null) {
			address.setAdminArea(region.getName());
		}
		if (StringUtils.isNotEmpty(this.countryName)) {
			address.setCountryName(this.countryName);
		}
		return address;
	}

	static class Place {
		protected long id;
		protected String name;
		String defaultName;
		String langCode;
		private Place() {
		}
		public long getId() {
			return this.id;
		}
		public String getName() {
			// Only the name is shown when the entry's language code equals the app language.
			// Otherwise a merged default name is appended, as "Name (Default)".
			if (Settings.instance.language().equals(this.langCode)) {
				return this.name;
			} else {
				if (StringUtils.isNotEmpty(this.defaultName)) {
					return this.name + " (" + this.defaultName + ")";
				} else {
					return this.name;
				}
			}
		}
		private void setName(String value) {
			this.name = (value == null ? "" : value);
		}
		private void setDefaultName(String value) {
			this.defaultName = (value == null ? "" : value);
		}
	}

	public static class House {
		private String specialName;
		private String number;
		private TrackPoint location;
		private int postCodeId;
		private House() {
			super();
			this.specialName = "";
			this.number = "";
			this.location = null;
			this.postCodeId = 0;
		}
		public String getDisplayName() {
			// Gives "12 (Name)", or only the special name when there is no number.
			String disp = getNumber();
			if (StringUtils.isNotEmpty(getSpecialName())) {
				if (disp.length() > 0) {
					disp += " (" + getSpecialName() + ")";
				} else {
					disp = getSpecialName();
				}
			}
			return disp;
		}
		String getSpecialName() {
			return this.specialName;
		}
		public String getNumber() {
			return this.number;
		}
		public TrackPoint getLocation() {
			return this.location;
		}
		int getPostCodeId() {
			return this.postCodeId;
		}
		@Override
		public String toString() {
			return "Street [specialName:" + this.specialName + ", number:"
					+ this.number + ", location:" + this.location + ", postCodeId:" + this.postCodeId + "]";
		}
	}

	public static class Street extends Place {
		private byte[] housesData;
		private List<House> houses;
		private Geometry geometry;
		private String description;
		public Street() {
			super();
		}
		public List<House> getHouses() {
			InflaterInputStream iis = null;
			ByteReader br = null;
			if (this.houses != null) {
				return this.houses;
			}
			List<House> result = new ArrayList<House>();
			if (this.geometry != null && this.geometry.getPointCount() != 0) {
				if (this.housesData != null && this.housesData.length != 0) {
					Inflater inflater = new Inflater(false);
					try {
						// Blob layout: zlib-wrapped data (Inflater(false) expects the header),
						// then two ints for a base point in 1/100000 degree, then house records
						// until the bytes run out.
						iis = new InflaterInputStream(new ByteArrayInputStream(this.housesData),
								inflater);
						br = new ByteReader(StreamUtils.instance.readBytes(iis));
						double lonFirstNode = (double) br.readInt() / 100000.0;
						double latFirstNode = (double) br.readInt() / 100000.0;
						House house;
						while (br.remaining() > 0) {
							house = readHouse(br, lonFirstNode, latFirstNode);
							if (house != null) {
								result.add(house);
							}
						}
					} catch (IOException e) {
						MapLog.logError("LoMapsDbAddress", "getHouses()", e);
					} finally {
						inflater.end();
					}
					// Only a non-empty blob on a non-empty geometry is cached. After an
					// IOException the houses decoded so far are cached too. Other cases build a
					// fresh empty list on every call.
					this.houses = result;
				}
			}
			return result;
		}
		public Geometry getGeometry() {
			return this.geometry;
		}
		public TrackPoint getCenter() {
			if (this.geometry == null) {
				return null;
			} else {
				// The centroid can lie off a curved street, so the closest point on the geometry
				// to it is used instead.
				Location2 rp = DistanceChecker.instance.closestPoint(this.geometry,
						this.geometry.getCentroid());
				if (rp != null) {
					return new TrackPoint(rp.getLat(), rp.getLon());
				}
				MapLog.logWarning("LoMapsDbAddress", "getCenter(), problem in compute of location, return centroid");
				return new TrackPoint(this.geometry.getCentroid().getY(), this.geometry.getCentroid().getX());
			}
		}
		private House readHouse(ByteReader br, double lonFirstNode, double latFirstNode) {
			House house = new House();
			// Flag byte: bit 0 number, bit 1 special name, bit 2 postcode id. Fields follow in
			// that bit order, so reading them in any other order misaligns every later record.
			byte b = br.readBytes(1)[0];
			// read Housenumber
			if (hasFlag(b, 0)) {
				String number = br.readString();
				if (StringUtils.isNotEmpty(number)) {
					house.number = number;
				}
			}
			// read specialName
			if (hasFlag(b, 1)) {
				String specialName = br.readString();
				if (StringUtils.isNotEmpty(specialName)) {
					house.specialName = specialName;
				}
			}
			// read postcode
			if (hasFlag(b, 2)) {
				house.postCodeId = br.readInt();
			}
			// read position
			double lon = (double) br.readDelta() / 100000.0 + lonFirstNode;
			double lat = (double) br.readDelta() / 100000.0 + latFirstNode;
			// check location validity
			if (!DistanceChecker.instance.isValid(lon, lat)) {
				return null;
			}
			// A house at the base point itself (a zero delta on both axes) has no position of its own.
			if (lon != lonFirstNode || lat != latFirstNode) {
				house.location = new TrackPoint(lat, lon);
				return house;
			} else {
				return null;
			}
		}
		@Override
		public String toString() {
			return "Street [id:" + this.id + ", name:" + this.name + ", housesRaw:"
					+ (this.housesData != null ? this.housesData.length : -1) + ", houses:"
					+ (this.houses != null ? this.houses.size() : -1) + ", geom:" + this.geometry + "]";
		}
		private boolean hasFlag(byte flags, int bit) {
			// Tests the given bit. The sign extension of a negative byte does not affect bits 0-7.
			return (flags >> bit & 1) == 1;
		}
	}

	public static class City extends Place {
		private int type;
		private long parentId;
		private long regionId;
		private double longitude;
		private double latitude;
		private City parent;
		private Region region;
		private String normalizedName;
		public City() {
			super();
		}
		public int getType() {
			return this.type;
		}
		long getParentId() {
			return this.parentId;
		}
		long getRegionId() {
			return this.regionId;
		}
		boolean hasCoordinates() {
			return DistanceChecker.instance.isValid(this.longitude, this.latitude);
		}
		public double getLongitude() {
			return this.longitude;
		}
		public double getLatitude() {
			return this.latitude;
		}
		public City getParent() {
			return this.parent;
		}
		public Region getRegion() {
			return this.region;
		}
		public int getIconRes() {
			switch (this.type) {
			case 1:
				return R.drawable.ic_address_type_1;
			case 2:
				return R.drawable.ic_address_type_2;
			case 3:
				return R.drawable.ic_address_type_3;
			case 4:
				return R.drawable.ic_address_type_4;
			// Type 5 and any unexpected type share the last icon.
			default:
				return R.drawable.ic_address_type_5;
			}
		}
		@Override
		public String toString() {
			return "City [id:" + this.id + ", name:" + this.name + ", nameDef:" + this.defaultName
					+ ", langCode:" + this.langCode + ", type:" + this.type
					+ ", longitude:" + this.longitude + ", latitude:" + this.latitude
					+ ", region:" + this.region + "]";
		}
	}

	public static class Region extends Place {
		public Region() {
			
		}
		@Override
		public String toString() {
			return "Region [id:" + this.id + ", name:" + this.name
					+ ", nameDef:" + this.defaultName + ", langCode:" + this.langCode + "]";
		}
	}

	public static enum AddressType {
		BASIC, NAVIGATION_STREET
	}

	private final String countryName;
	private int dbVersion;

	/**
	 * Database version from which search terms are lower-cased.
	 */
	private static final int ADDRESS_DATABASE_VERSION_IGN = 2;
	
	/**
	 * @return {@code true} if the database holds address data (its address version is set)
	 */
	public boolean isValid() {
		return this.dbVersion > 0;
	}

	public static AddressDatabase open(File dbFile, String countryName) {
		DbHandle dbHandle = DbFactory.instance.open(dbFile);
		return new AddressDatabase(dbHandle, countryName);
	}
}
