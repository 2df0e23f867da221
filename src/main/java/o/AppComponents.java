/*
 * Declares accessors for a component's context, collaborators and listener.
 */
package o;

import android.content.Context;

interface AppComponents
{


    Context getContext();

    
    ThreadUtils getConfig();

    
    EventSink getResources();

  
    TimeSource getLogger();

  
    public AppEventListener getListener();
}
