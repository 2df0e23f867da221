/*
 * Fetches rating data for a list of waypoint codes from a web service with an optional login, then
 * parses the XML reply into GcVote objects and hands them to a callback. The callback runs only on
 * a successful, fully parsed reply. A failed HTTP response goes to the shared error handler
 * instead. addVotes then writes one vote into the stored geocache and refreshes its map point.
 */
package o;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import app.Logger4;

public class RatingFetcher {

    public interface VoteCallback {
        void onVotesLoaded(List<GcVote> list);
    }

    public static void fetchVotes(String username, String password, List<String> waypointIds, VoteCallback vc) {
        try {
            StringBuilder waypointsValue = new StringBuilder();
            int size = waypointIds.size();
            // Joins the codes with commas and no trailing comma, e.g. ["A","B","C"] gives "A,B,C";
            // an empty list sends an empty value.
            for (int i = 0; i < size; i++) {
                waypointsValue.append(waypointIds.get(i));
                if (i < size - 1) {
                    waypointsValue.append(",");
                }
            }
            HttpRequest.Builder request = NetClient.INSTANCE.newRequest("http://gcvote.com/getVotes.php");
            RequestForm.Builder form = new RequestForm.Builder().setType(RequestForm.FORM);
            // Credentials are sent only when both are non-null; otherwise the request carries just
            // the waypoints.
            if (username != null && password != null) {
                form.addPart("userName", username).addPart("password", password);
            }
            request.post(form.addPart("waypoints", waypointsValue.toString()).build());
            Response2 response = NetClient.INSTANCE.execute(request);
            if (response.isSuccessful()) {
                parseVotes(vc, NetResponses.getBody(response));
            } else {
                NetErrorHandler.INSTANCE.handle(NetResponses.getError(response));
            }
        } catch (Exception e) {
            // The password is written as "***" in the log text. Any failure, including a parse
            // error, ends here and leaves the callback uncalled.
            Logger4.e(e, "getRating(" + username + ", ***, " + waypointIds + ", " + vc + ")");
        }
    }

    private static void parseVotes(VoteCallback vc, byte[] b) throws IOException, ParserConfigurationException, SAXException {
        List<GcVote> votes = new ArrayList();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Rejects documents containing a DOCTYPE declaration. When setting the feature fails,
            // the factory keeps its default settings.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // the platform parser does not support this feature
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource is = new InputSource();
        // The bytes are decoded with the platform default charset.
        is.setCharacterStream(new StringReader(new String(b)));
        NodeList nodes = builder.parse(is).getElementsByTagName("vote");
        for (int i = 0; i < nodes.getLength(); i++) {
            NamedNodeMap attributes = nodes.item(i).getAttributes();
            GcVote vote = new GcVote();
            // All four attributes are read without null checks, so a vote element missing one
            // throws and the whole batch is lost.
            vote.waypoint = attributes.getNamedItem("waypoint").getNodeValue();
            vote.voteCount = IntParser.INSTANCE.parseInt(attributes.getNamedItem("voteCnt").getNodeValue());
            vote.voteAverage = IntParser.INSTANCE.parseFloat(attributes.getNamedItem("voteAvg").getNodeValue());
            vote.userVote = IntParser.INSTANCE.parseFloat(attributes.getNamedItem("voteUser").getNodeValue());
            votes.add(vote);
        }
        vc.onVotesLoaded(votes);
    }

    /**
     * Loads the stored details, applies the vote, and saves them through a freshly loaded record.
     * The map point is redrawn only when it is currently visible.
     */
    public static void addVotes(long id, GcVote vote, long timestamp, CacheDatabase databaseHelper, ClusterOverlay pointMap) {
        CacheDetails details = databaseHelper.getCacheDetails(id);
        applyVote(details, vote);
        ProfileRecord geocache = GeocacheLoader.load(databaseHelper, id);
        geocache.setDetails(details);
        databaseHelper.update(geocache);
        if (MapPointUpdater.INSTANCE.isVisible(id)) {
            MapPointUpdater.INSTANCE.refresh(databaseHelper, id, timestamp, pointMap);
        }
    }

    /**
     * Overwrites all three vote fields at once, user vote included.
     */
    public static void applyVote(CacheDetails details, GcVote vote) {
        details.setVoteCount(vote.voteCount);
        details.setVoteAverage(vote.voteAverage);
        details.setUserVote(vote.userVote);
    }
}
