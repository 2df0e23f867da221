/*
 * A geocache search result receiver type with no members of its own.
 */
package o;

import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc;

public final class SessionManager implements AntPlusGeocachePcc.SearchResultReceiver {
}
