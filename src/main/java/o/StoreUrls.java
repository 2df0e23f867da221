package o;

import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds store server URLs. The host comes from the loaded config, or the debug flag, or the
 * default server.
 */
public class StoreUrls {


    /**
     * Singleton instance.
     */
    private static StoreUrls instance;

    private PrivateConfig config = null;

    /**
     * Get singleton instance.
     *
     * @return singleton instance
     */
    public static StoreUrls getInstance() {
        // Each later call reloads a config that has already been loaded. When the first config had
        // an empty url, it was dropped, so nothing is reloaded and the other sources decide the
        // host.
        if (instance == null) {
            instance = new StoreUrls();
            instance.setConfig(new PrivateConfig());
        } else if (instance.isConfigLoaded()) {
            instance.config.reload();
        }
        return instance;
    }

    /**
     * Checks if the development store server should be used.
     *
     * @return development store is used to provide data
     */
    public static boolean isDebugStore() {
        return StoreUrls.getInstance().isDebugStoreEnabled();
    }

    /**
     * Disabled constructor.
     */
    private StoreUrls() {

    }

    public boolean isConfigLoaded() {
        return config != null;
    }

    private void setConfig(PrivateConfig config) {
        // A config without a url counts as not loaded.
        this.config = (config != null && StringHelper.isNotEmpty(config.url)) ? config : null;
    }

    private boolean isDebugStoreEnabled() {
        if (isConfigLoaded()) {
            return config.enabled;
        }
        try {
            // read the flag via reflection
            java.lang.Class<?> clazz = (java.lang.Class<?>) ClassResolver.forName(
                    (byte) KeyEvent.getModifierMetaStateMask() + 5,
                    (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                    (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 261);
            // The result is the negation of the static field read here. Any failure is rethrown
            // unchecked, so callers may get checked exceptions that are not declared.
            return !clazz.getField("MediaDescriptionCompat").getBoolean(null);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private String baseUrl() {
        if (isConfigLoaded()) {
            // The config url carries no scheme, so https is added here.
            return "https://"+config.url;
        }

        if (isDebugStoreEnabled()) {
            return DevServers.INSTANCE.getUrl();
        }

        return "https://server.example";
    }

    /**
     * Get URL for HGT file stored on the store server.
     *
     * @param hgtFileName requested hgt file
     * @param isSrtm      selects the "arc" parameter: 1 if true, 3 otherwise
     * @return URL to load
     */
    public URL getHgtFile(String hgtFileName, boolean isSrtm) {
        // A null or empty name gives null and builds no URL.
        if (hgtFileName == null || hgtFileName.length() == 0) {
            return null;
        }

        Hashtable<String, String> hash = new Hashtable<>();
        hash.put("name", hgtFileName);
        hash.put("arc", (isSrtm ? "1" : "3"));

        // Gives <base>/tools?action=getHgtFile plus name and arc parameters, for example
        // name=x.hgt&arc=1. Hashtable does not fix the order of the parameters.
        return buildUrl("tools", new String[]{"getHgtFile"}, hash, null);
    }

    /**
     * Get URL for store connection.
     *
     * @param action  requested action
     * @param hashMap additional conditions
     * @return URL to call the store
     */
    public URL getStoreUrl(String[] action, Hashtable<String, String> hashMap) {
        return buildUrl("store", action, hashMap, null);
    }

    public URL getLicenseUrl() {
        // Neither actions nor parameters are given, so the result is just <base>/license/libs.
        return buildUrl("license/libs", null, null, null);
    }

    /**
     * Build URL for specified URL.
     *
     * @param urlBase base part of URL
     * @param modules optional modules that should be used for processing
     * @return final URL to load
     */
    private URL buildUrl(String urlBase, String[] modules, Hashtable<String, String> hash, String values) {
        try {
            // prepare final URL
            if(modules != null && modules.length > 0) {
                // Several modules are joined as one comma-separated action, for example
                // action=a,b.
                urlBase += (urlBase.contains("?") ? "&" : "?") + "action=";
                StringBuilder sbActions = new StringBuilder(urlBase);
                for (int i = 0; i < modules.length; i++) {
                    sbActions.append(modules[i]);
                    if (i < modules.length - 1) sbActions.append(",");
                }
                urlBase = sbActions.toString();
            }

            // add additional arguments
            if (hash != null && hash.size() >0) {
                Enumeration<String> keys = hash.keys();

                StringBuilder arguments = new StringBuilder(urlBase);
                while(keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    String value = hash.get(key);

                    // The first parameter adds "?" and later ones add "&". Keys and values are
                    // URL-encoded as UTF-8, but urlBase itself is not.
                    arguments.append(arguments.toString().contains("?") ? "&" : "?");
                    arguments.append(URLEncoder.encode(key, "UTF-8"));
                    arguments.append("=");
                    arguments.append(URLEncoder.encode(value, "UTF-8"));
                }
                urlBase = arguments.toString();
            }

            // add addition values
            String finalUrl = baseUrl() + "/" + urlBase;
            if(StringHelper.isNotEmpty(values)) {
                finalUrl += values;
            }

            // build final URL
            URL url = new URL(finalUrl);
            return url;
        } catch (java.lang.Exception e) {
            // Any failure, such as a malformed URL, gives null instead of throwing.
            e.printStackTrace();
            return null;
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
