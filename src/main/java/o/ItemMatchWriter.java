/*
 * Matches loaded GCVote entries to selected waypoints by cache code, ignoring case, and stores
 * each matched vote through the parent task, counting updates.
 */
package o;

import java.util.List;

class ItemMatchWriter implements GcVoteLoader.Callback {

	/**
	 * Selected geocaches.
	 */
	final List<Waypoint> items;

	/*
	 * Parent task.
	 */
	final VotesLoadTask votesLoadTask;

	ItemMatchWriter(VotesLoadTask longCheckboxListTask, List<Waypoint> items) {
		this.votesLoadTask = longCheckboxListTask;
		this.items = items;
	}

	@Override
	public void onLoaded(List<GcVote> spoilers) {
		GcVote ss;
		for (int i = spoilers.size() - 1; i >= 0; i--) {
			ss = spoilers.get(i);
			// Walking backwards keeps removal safe; a removed waypoint cannot take a second vote.
			for (int f = items.size() - 1; f >= 0; f--) {
				if (ss.cacheCode.equalsIgnoreCase(items.get(f).getGcData().cacheCode)) {
					GcVoteLoader.applyVote(items.remove(f).id,
							ss,
							votesLoadTask.owner.folderId,
							votesLoadTask.store,
							votesLoadTask.layer
					);
					votesLoadTask.updated++;
					break;
				}
			}
		}
	}
}
