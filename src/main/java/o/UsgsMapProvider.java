package o;

public class UsgsMapProvider extends OnlineMapProvider {

	/**
	 * Picks the URL and maximum zoom for the id before constructing, so an unknown id fails here
	 * with IllegalArgumentException and no provider is created.
	 */
	public static OnlineMapProvider create(int id) {
		String url;
		// Maximum zoom is 23 for ids 850 and 851; only 852 raises it to 24.
		int zoom = 23;
		if (id == 850) {
			url = "http://basemap.nationalmap.gov/ArcGIS/rest/services/USGSTopo/MapServer/tile/{z}/{y}/{x}";
		} else if (id == 851) {
			url = "http://server.arcgisonline.com/ArcGIS/rest/services/USA_Topo_Maps/MapServer/tile/{z}/{y}/{x}.jpg";
		} else if (id == 852) {
			zoom = 24;
			url = "http://basemap.nationalmap.gov/arcgis/rest/services/USGSImageryOnly/MapServer/WMTS/tile/1.0.0/USGSImageryOnly/default/GoogleMapsCompatible/{z}/{y}/{x}";
		} else {
			throw new IllegalArgumentException("Unsupported provider:" + id);
		}

		// The id, chosen zoom and URL go to the private constructor, which fills in the rest of
		// the settings for the same id.
		return new UsgsMapProvider(id, zoom, url);
	}

	private UsgsMapProvider(int id, int maxZoom, String url) {
		// The minimum zoom of 8 and the "{z}-8" suffix are the same for all three maps; only id,
		// maximum zoom and URL differ.
		super(id, 8, maxZoom, 256, url, "{z}-8", 0);
		setVisibility(Visibility.VISIBLE);
		setProviderName("USGS maps");
		setProviderId(230);
		setCountries(new String[]{"United States"});

		// This second branch on the id must cover the same three ids as create; the throw below is
		// reached only if the two lists stop matching.
		if (id == 850) {
			setName("USGSTopo");
			setCopyright("U. S. Geological Survey - National Geospatial Program; USGS TNM; U.S. Census Bureau - TIGER/Line");
			setLayerIds(new int[]{2,3});
			setThumbnail("usgs_topo.jpg");
			setDescription("The USGS Topo base map service from <i>The National Map</i> is a combination of contours, shaded relief, woodland and urban tint, along with vector layers, such as geographic names, governmental unit boundaries, hydrography, structures, and transportation, to provide a composite topographic base map.<br />Data sources are the National Atlas for small scales, and <i>The National Map</i> for medium to large scales.");
		} else if (id == 851) {
			setName("USA Topo Maps (scanned)");
			setCopyright("Copyright:© 2013 National Geographic Society, i-cubed");
			setLayerIds(new int[]{2,3});
			setThumbnail("usgs_topo_scanned.jpg");
			setDescription("This map presents land cover imagery for the world and detailed topographic maps for the United States. The map includes the National Park Service (NPS) Natural Earth physical map at 1.24km per pixel for the world at small scales, i-cubed eTOPO 1:250,000-scale maps for the contiguous United States at medium scales, and National Geographic TOPO! 1:100,000 and 1:24,000-scale maps (1:250,000 and 1:63,000 in Alaska) for the United States at large scales. The TOPO! maps are seamless, scanned images of United States Geological Survey (USGS) paper topographic maps. For more information on this map, including the terms of use, visit us <a href=\"http://goto.arcgisonline.com/maps/USA_Topo_Maps\">online</a>.");
		} else if (id == 852) {
			setName("USGS Ortophoto");
			setCopyright("USGS The National Map: Orthoimagery");
			// The orthophoto map gets layer id 8, while both topographic maps use layers 2 and 3.
			setLayerIds(new int[]{8});
			setThumbnail("usgs_ortho.jpg");
			setDescription("USGS Imagery Only is a tile cache base map of orthoimagery in The National Map visible to the 1:18,000 scale. Orthoimagery data are typically high resolution images that combine the visual attributes of an aerial photograph with the spatial accuracy and reliability of a planimetric map. USGS digital orthoimage resolution may vary from 6 inches to 1 meter. In the former resolution, every pixel in an orthoimage covers a six inch square of the earth's surface, while in the latter resolution, one meter square is represented by each pixel. Blue Marble: Next Generation source is displayed at small to medium scales. However, the majority of the imagery service source is from the National Agriculture Imagery Program (NAIP) for the conterminous United States. The data is 1-meter pixel resolution with \\\"leaf-on\\\". Collection of NAIP imagery is administered by the U.S. Department of Agriculture's Farm Service Agency (FSA). In areas where NAIP data is not available, other imagery may be acquired through partnerships by the USGS. The National Map program is working on acquisition of high resolution orthoimagery (HRO) for Alaska and Hawaii. Most of the new Alaska imagery data will not be available in this service due to license restrictions. The National Map viewer allows free downloads of public domain, 1-meter resolution orthoimagery in JPEG 2000 (jp2) format for the conterminous United States, with many urban areas and other locations at 1-foot (or better) resolution also in JPEG 2000 (jp2) format. For scales below 1:18,000, use the dynamic <a href=\"http://services.nationalmap.gov/arcgis/rest/services/USGSImageOnlyLarge/MapServer\">USGS Imagery Only Large service</a>.");
		} else {
			throw new IllegalArgumentException("Unsupported map: " + id);
		}

		// These limits are set after the superclass constructor, so they override whatever it set:
		// two threads for layer and network loading, and a timeout of 10000.
		getLayerSettings().setThreadLimit(2);
		getNetworkSettings().setThreadLimit(2);
		getNetworkSettings().setTimeout(10000);
	}
}
