package o;

/**
 * Serves Kartverket tiles. The constructor argument selects one of five layers, and any other
 * value is rejected.
 */
public class NorwayMapProvider extends OnlineMapProvider {

	/**
	 * Konstruktor
	 *
	 * @param iProviderId identifikator
	 */
	public NorwayMapProvider(final int iProviderId) {
		super(iProviderId);

		// These defaults stay for 931 and 932. The older layers 120 to 122 override both zoom
		// bounds and are disabled.
		setMinZoom(14);
		setMaxZoom(26);
		setProviderName("Statkart.No");
		setCopyright("©Kartverket");
		setProviderId(265);
		final String sCzechCode[] = {"Norway"};
		setCountries(sCzechCode);
		String sTmsUrl = null;

		switch (iProviderId) {
		case 120:
			setVisibility(Visibility.DISABLED);
			setMinZoom(12);
			setMaxZoom(27);
			setName("Topo");
			sTmsUrl = "http://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=topo2&zoom={z}&x={x}&y={y}";
			break;
		case 121:
			setVisibility(Visibility.DISABLED);
			setMinZoom(12);
			setMaxZoom(27);
			setName("Raster");
			sTmsUrl = "http://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=toporaster2&zoom={z}&x={x}&y={y}";
			break;
		case 122:
			setVisibility(Visibility.DISABLED);
			setMinZoom(12);
			setMaxZoom(22);
			setName("Sea charts");
			sTmsUrl = "http://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=sjo_hovedkart2&zoom={z}&x={x}&y={y}";
			break;
		case 931:
			setName("Topo");
			setLayerIds(new int[]{2, 3});
			setThumbnail("statkart_topo.jpg");
			sTmsUrl = "https://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=toporaster4&zoom={z}&x={x}&y={y}";
			break;
		case 932:
			setName("Sailing");
			setLayerIds(new int[]{10});
			setThumbnail("statkart_sailing.jpg");
			sTmsUrl = "https://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=sjokartraster&zoom={z}&x={x}&y={y}";
			break;
		default:
			throw new IllegalArgumentException("Unsupported provider:" + iProviderId);
		}

		// The default branch throws, so sTmsUrl is never null here. Layer and network settings
		// receive the same template and "{z}-8" suffix.
		final LayerSettings lsBase = getLayerSettings();
		lsBase.setUrl(sTmsUrl, "{z}-8");
		lsBase.setTileLimit(1440, true);

		final NetworkSettings networkSettings = getNetworkSettings();
		networkSettings.setUrl(sTmsUrl, "{z}-8");
		networkSettings.setTimeout(10000);
		networkSettings.setThreadLimit(2);
	}

	/**
	 * Modify tile URL at runtime, map 931 uses the topo4 layer instead of
	 * toporaster4 when the zoom reaches 25
	 *
	 * @param urlTemplate URL template
	 * @param nZoom       zoom requested by client
	 * @param nX          column requested by client
	 * @param nY          row requested by client
	 * @param bIsTms      use remote TMS coordinates
	 * @return URL to generate
	 */
	@Override
	public String buildUrl(final String urlTemplate, final int nZoom, final int nX, final int nY, final boolean bIsTms) {
		// Among the coordinates, only nZoom decides the swap. A template without "toporaster4" comes
		// back unchanged.
		if (getId() == 931 && nZoom >= 25)
			return urlTemplate.replace("toporaster4", "topo4");
		else
			return urlTemplate;
	}
}
