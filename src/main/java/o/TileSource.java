/*
 * Turns a tile's x, y and zoom z into a string in one of three ways: fill a template's
 * placeholders and evaluate it, pick a random entry from a list, or pick a list entry keyed on x
 * plus y.
 */
package o;

import java.util.Random;

public abstract class TileSource {

    public abstract String getTileUrl(int x, int y, int z);

    public static class TemplateTileSource extends TileSource {
        private final String template;

        public TemplateTileSource(String template) {
            this.template = template;
        }

        @Override
        public String getTileUrl(int x, int y, int z) {
            String urlWithX = template.replace("{x}", Integer.toString(x));
            String urlWithXandY = urlWithX.replace("{y}", Integer.toString(y));
            String urlWithXYandZ = urlWithXandY.replace("{z}", Integer.toString(z));
            // After all three placeholders are replaced, the filled text goes to
            // Expression.evaluate, and its result is cast to int and returned as decimal text.
            return Integer.toString((int)Expression.evaluate(urlWithXYandZ));
        }
    }

    public static class RandomTileSource extends TileSource {
        private final String[] urls;

        public RandomTileSource(String[] urls) {
            this.urls = urls;
        }

        @Override
        public String getTileUrl(int x, int y, int z) {
            // A null or empty list yields an empty string instead of reaching nextInt.
            if ((null == urls) || (0 == urls.length)) {
                return "";
            }

            // A fresh Random on each call, so repeated requests for one tile may get different
            // entries.
            return urls[(new Random()).nextInt(urls.length)];
        }
    }

    /**
     * Server part of the URL ("{s}") chosen by the tile, so one tile always comes from the same
     * server and its neighbours spread over all of them.
     */
    public static class Subdomains extends TileSource {
        private final String[] names;

        public Subdomains(String[] names) {
            this.names = names;
        }

        @Override
        public String getTileUrl(int x, int y, int z) {
            if ((null == names) || (0 == names.length)) {
                return "";
            }
            // Example: with three names, x=4 and y=2 give 6 % 3 = 0, the first name; Math.abs
            // turns a negative sum such as -4 into 4 first.
            return names[Math.abs(x + y) % names.length];
        }
    }
}
