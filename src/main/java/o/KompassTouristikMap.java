/*
 * Configures one online tile map chosen by project id. The shared settings come first: provider,
 * attribution, minimum zoom, tile handler, identical URL patterns on the primary and secondary
 * sources, and the area file. The switch then applies the settings of one variant. Project 281 is
 * an invisible preview capped at zoom 20. Project 280 is the named map that goes up to zoom 24,
 * and getPreviewMapId points it back at 281.
 */
package o;

public class KompassTouristikMap extends MapCreator {

    public KompassTouristikMap(int projectId) {
        super(projectId);

        setMinZoom(16);
        setProviderName("Kompass.de");
        setAttribution((CharSequence) "Powered by eT4® MAPS | © 2018 KOMPASS-Karten GmbH, OSM & Contributors (Lizenz)");
        setProviderId(93);
        setCountries(new String[]{"Germany"});
        setCategories(new int[]{2});
        setTileHandler(TileHandler.create());
        getPrimarySource()
                .setUrlPattern("http://ec{s}" +
                        ".cdn.ecmaps.de/WmsGateway.ashx.jpg/example-client/KOMPASS%20Touristik/{z}/{x}/{y}.png", "{z}-8");
        getPrimarySource()
                .setProvider(ProviderNames.INSTANCE.getName());
        getSecondarySource()
                .setUrlPattern("http://ec{s}" +
                        ".cdn.ecmaps.de/WmsGateway.ashx.jpg/example-client/KOMPASS%20Touristik/{z}/{x}/{y}.png", "{z}-8");
        getSecondarySource()
                .setProvider(ProviderNames.INSTANCE.getName());
        setAreaFile("various/maps_online_kompass_de_area.wkt");

        // Only 280 and 281 are accepted; any other id throws, so the object is never left with a
        // partial configuration.
        switch (projectId) {
            case 281: {
                setVisibility(MapCreator.Visibility.INVISIBLE);
                setMaxZoom(20);
                setName("Touristik (Preview)");
                getPrimarySource().setLimit(1000);
                getSecondarySource().setLimit(0);
                break;
            }

            case 280: {
                setMaxZoom(24);
                setName("Touristik");
                setPreviewImage("kompass_de_touristik.jpg");
                setFeature(Features.INSTANCE.get(36));
                getPrimarySource().setLimit(0);
                getSecondarySource().setOutputNode(OutputNode.create(NodeConfig.get()));
                getSecondarySource().setPriority(5);
                break;
            }

            default:
                throw new IllegalArgumentException("Unsupported map:" + projectId);
        }
    }

    @Override
    public TileRendererBase.ImageFormat getImageFormat() {
        // Every variant reports JPEG, regardless of the project id passed to the constructor.
        return TileRendererBase.ImageFormat.JPEG;
    }

    @Override
    public int getPreviewMapId() {
        // Both variants return the same value, so the preview map 281 also names itself as its
        // preview.
        return 281;
    }
}
