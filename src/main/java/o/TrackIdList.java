package o;

import java.util.ArrayList;

/** IDs of items (tracks or points), in order. */
public class TrackIdList extends ArrayList<Long> {
}
