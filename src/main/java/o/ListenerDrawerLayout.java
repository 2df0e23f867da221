/*
 * Lets a drawer layout deliver its events to several listeners instead of one. Each constructor
 * registers one internal listener with the parent class, which forwards every state change, slide,
 * open and close to the list in order of registration. setDrawerListener appends to that list
 * rather than replacing it, and dispatchSlide pushes a fully open or closed slide through the same
 * path.
 */
package o;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

public class ListenerDrawerLayout extends DrawerLayout {
    private List<DrawerListener> listeners;
    private DrawerListener drawerListener;

    public ListenerDrawerLayout(Context context) {
        super(context);
        initListeners();
    }

    public ListenerDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public ListenerDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    private void initListeners() {
        listeners = new ArrayList<>();
        // single listener registered on the layout dispatches all events to the registered listeners
        super.setDrawerListener(drawerListener = new DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // The size is read once, so a listener added while an event is delivered first
                // hears the next event.
                for (int i = 0, n = listeners.size(); i < n; i++) {
                    listeners.get(i).onDrawerStateChanged(newState);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                for (int i = 0, n = listeners.size(); i < n; i++) {
                    listeners.get(i).onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                for (int i = 0, n = listeners.size(); i < n; i++) {
                    listeners.get(i).onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                for (int i = 0, n = listeners.size(); i < n; i++) {
                    listeners.get(i).onDrawerClosed(drawerView);
                }
            }
        });
    }

    /**
     * Uses child 0 as the drawer view, or null when empty; dispatchSlide(true) gives each listener
     * onDrawerSlide(child, 1), false gives offset 0.
     */
    public void dispatchSlide(boolean opened) {
        if (opened) {
            drawerListener.onDrawerSlide(getChildCount() == 0 ? null : getChildAt(0), 1);
        } else {
            drawerListener.onDrawerSlide(getChildCount() == 0 ? null : getChildAt(0), 0);
        }
    }

    /**
     * The internal listener stays registered, so events still arrive but reach no one until a
     * listener is added again.
     */
    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void setDrawerListener(DrawerListener listener) {
        // Skips listeners already in the list, so registering one twice still calls it once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
