/*
 * Maps RecyclerView.ItemAnimator's position callbacks onto four abstract hooks that subclasses
 * implement: add, move, remove and change with offsets. Each position callback compares the
 * left/top stored in the pre- and post-layout ItemHolderInfo. A differing position becomes a move;
 * a matching one becomes an add, a remove or an immediate finish. The dispatch helpers let
 * subclasses report that a holder's animation is done.
 */
package o;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemAnimator extends RecyclerView.ItemAnimator {
    /**
     * When true, MediaMetadataCompat depends on the holder; when false, it returns true for every
     * holder.
     */
    boolean supportsChangeAnimations = true;

    public abstract boolean animateChangeOffsets(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int oldLeft, int oldTop, int newLeft, int newTop);

    public abstract boolean animateAddImpl(RecyclerView.ViewHolder holder);

    public abstract boolean animateMoveImpl(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY);

    public abstract boolean animateRemoveImpl(RecyclerView.ViewHolder holder);

    /**
     * Returns true unconditionally while change animations are switched off; otherwise the answer
     * is the holder's own PlaybackStateCompat() result.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.ItemAnimator
    public boolean MediaMetadataCompat(RecyclerView.ViewHolder viewHolder) {
        return !this.supportsChangeAnimations || viewHolder.PlaybackStateCompat();
    }

    /**
     * postInfo may be null, and then the view's current left/top are the target. Example: pre
     * (0,100), post null, view at (0,40) gives a move from (0,100) to (0,40). If
     * initViewTreeOwners() is true or the two points match, the holder goes to animateRemoveImpl
     * instead.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.ItemAnimator
    public boolean read(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        int preLeft = preInfo.left;
        int preTop = preInfo.top;
        View view = viewHolder.itemView;
        int postLeft = postInfo == null ? view.getLeft() : postInfo.left;
        int postTop = postInfo == null ? view.getTop() : postInfo.top;
        if (viewHolder.initViewTreeOwners() || (preLeft == postLeft && preTop == postTop)) {
            return animateRemoveImpl(viewHolder);
        }
        // Lays the view out at the target with its current width and height before animateMoveImpl
        // receives the old position as the start.
        view.layout(postLeft, postTop, view.getWidth() + postLeft, view.getHeight() + postTop);
        return animateMoveImpl(viewHolder, preLeft, preTop, postLeft, postTop);
    }

    /**
     * A null preInfo or an unchanged position goes to animateAddImpl. postInfo is read whenever
     * preInfo is non-null, so it must not be null then.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.ItemAnimator
    public boolean RemoteActionCompatParcelizer(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        if (preInfo == null || (preInfo.left == postInfo.left && preInfo.top == postInfo.top)) {
            return animateAddImpl(viewHolder);
        }
        return animateMoveImpl(viewHolder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
    }

    /**
     * Both infos must be non-null. With an unchanged position the add is reported finished at once
     * and false is returned without calling any hook.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.ItemAnimator
    public boolean IconCompatParcelizer(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        if (preInfo.left == postInfo.left && preInfo.top == postInfo.top) {
            dispatchAddFinished(viewHolder);
            return false;
        }
        return animateMoveImpl(viewHolder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
    }

    /**
     * When newHolder.addOnNewIntentListener() is true, the target is forced back to the pre-layout
     * point. Example: pre (10,20), post (10,80) gives (10,20)->(10,20) in that case and
     * (10,20)->(10,80) otherwise.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.ItemAnimator
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        int fromX = preInfo.left;
        int fromY = preInfo.top;
        int toX;
        int toY;
        if (newHolder.addOnNewIntentListener()) {
            toX = preInfo.left;
            toY = preInfo.top;
        } else {
            toX = postInfo.left;
            toY = postInfo.top;
        }
        return animateChangeOffsets(oldHolder, newHolder, fromX, fromY, toX, toY);
    }

    /**
     * All four dispatch helpers make the same MediaDescriptionCompat call; dispatchFinished
     * ignores isAnimation.
     */
    public final void dispatchRemoveFinished(RecyclerView.ViewHolder item) {
        MediaDescriptionCompat(item);
    }

    public final void dispatchAddFinished(RecyclerView.ViewHolder item) {
        MediaDescriptionCompat(item);
    }

    public final void dispatchMoveFinished(RecyclerView.ViewHolder item) {
        MediaDescriptionCompat(item);
    }

    public final void dispatchFinished(RecyclerView.ViewHolder item, boolean isAnimation) {
        MediaDescriptionCompat(item);
    }
}
