/*
 * A Fragment base that logs each lifecycle callback when the shared logging switch is on and
 * records the latest stage for the state queries. It also routes activity results to nested
 * fragments. When a child starts an activity, it stores its hash code in the parent's table under
 * the request code and launches through the parent. The parent's onActivityResult then looks up
 * that hash and forwards the result to the matching child. When the fragment is detached while
 * being removed, a Removed event is posted on the default EventBus.
 */
package o;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Iterator;
import app.Logger4;
import org.greenrobot.eventbus.EventBus;

public class LoggingFragment
  extends Fragment
  implements FragmentContract
{
  /**
   * Updated after the super call in attach, create, start, resume, pause, stop, destroy-view,
   * destroy and detach; onCreateView and onActivityCreated leave it unchanged.
   */
  private LifecycleState lifecycleState = LifecycleState.ON_EMPTY;
  /**
   * Request code to child fragment hash code; SparseIntArray reads a missing key as 0, which
   * dispatch treats as no entry.
   */
  private final SparseIntArray pendingRequests = new SparseIntArray();
  
  public boolean isResumedOrPaused()
  {
    return (lifecycleState == LifecycleState.ON_RESUME) || (lifecycleState == LifecycleState.ON_PAUSE);
  }
  
  /**
   * Relies on the enum's declaration order, so any stage declared at or after ON_DESTROY_VIEW
   * counts.
   */
  public boolean isViewDestroyedOrLater()
  {
    return lifecycleState.ordinal() >= LifecycleState.ON_DESTROY_VIEW.ordinal();
  }
  
  public boolean isStateResumed()
  {
    return lifecycleState == LifecycleState.ON_RESUME;
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Each callback logs only when the switch is on, and the tracked stage is set only after super
    // returns.
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onCreateOptionsMenu(" + menu + ", " + inflater + "), id:" + hashCode());
    }
    super.onCreateOptionsMenu(menu, inflater);
  }
  
  @Override
  public boolean hasCustomBehavior()
  {
    return false;
  }
  
  @Override
  public void startActivityForResult(Intent intent, int requestCode)
  {
    try
    {
      // Launch through the parent so the result can be routed back to this fragment.
      if ((getParentFragment() instanceof LoggingFragment))
      {
        ((LoggingFragment)getParentFragment()).putPendingRequest(requestCode, hashCode());
        getParentFragment().startActivityForResult(intent, requestCode);
        return;
      }
      super.startActivityForResult(intent, requestCode);
      return;
    }
    catch (Exception exception)
    {
      // Any exception from the launch goes to the shared handler instead of propagating to the
      // caller.
      StartActivityErrorHandler.instance.handle(this, intent, requestCode, exception);
    }
  }
  
  // Maps a request code to the hash code of the child fragment that started it.
  private void putPendingRequest(int requestCode, int fragmentHash)
  {
    pendingRequests.put(requestCode, fragmentHash);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Default handling runs only when no child claimed the result.
    if (!dispatchActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  private boolean dispatchActivityResult(int requestCode, int resultCode, Intent data)
  {
    int fragmentHash = pendingRequests.get(requestCode);
    // 0 means no child registered this request code.
    if (fragmentHash == 0) {
      return false;
    }
    // The entry is removed before the search, so a code is dispatched at most once, even if the
    // child is no longer found.
    pendingRequests.delete(requestCode);
    Iterator iterator = getChildFragmentManager().getFragments().iterator();
    while (iterator.hasNext())
    {
      Fragment fragment = (Fragment)iterator.next();
      // Children are matched by hash code; null entries in the fragment list are skipped.
      if ((fragment != null) && (fragment.hashCode() == fragmentHash))
      {
        fragment.onActivityResult(requestCode, resultCode, data);
        return true;
      }
    }
    // The registering child is gone, so the parent handles the result itself.
    return false;
  }
  
  @Override
  public void onAttach(Context context)
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onAttach(" + context + "), id:" + hashCode());
    }
    super.onAttach(context);
    lifecycleState = LifecycleState.ON_ATTACH;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onCreate(" + savedInstanceState + "), id:" + hashCode());
    }
    super.onCreate(savedInstanceState);
    lifecycleState = LifecycleState.ON_CREATE;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onViewCreated(" + inflater + ", " + container + ", " + savedInstanceState + "), id:" + hashCode());
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onActivityCreated(" + savedInstanceState + "), id:" + hashCode());
    }
    super.onActivityCreated(savedInstanceState);
  }
  
  @Override
  public void onStart()
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onStart(), id:" + hashCode());
    }
    super.onStart();
    lifecycleState = LifecycleState.ON_START;
  }
  
  @Override
  public void onResume()
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onResume(), id:" + hashCode());
    }
    super.onResume();
    lifecycleState = LifecycleState.ON_RESUME;
  }
  
  @Override
  public void onPause()
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onPause(), id:" + hashCode());
    }
    super.onPause();
    lifecycleState = LifecycleState.ON_PAUSE;
  }
  
  @Override
  public void onStop()
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onStop(), id:" + hashCode());
    }
    super.onStop();
    lifecycleState = LifecycleState.ON_STOP;
  }
  
  @Override
  public void onDestroyView()
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onDestroyView()");
    }
    super.onDestroyView();
    lifecycleState = LifecycleState.ON_DESTROY_VIEW;
  }
  
  @Override
  public void onDestroy()
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onDestroy(), id:" + hashCode() + ", removing: " + isRemoving());
    }
    super.onDestroy();
    lifecycleState = LifecycleState.ON_DESTROY;
  }
  
  @Override
  public void onDetach()
  {
    if (LifecycleLogging.config.isEnabled()) {
      Logger4.d(getLogTag(), "onDetach(), id:" + hashCode());
    }
    super.onDetach();
    // The event is posted only when isRemoving reports true.
    if (isRemoving()) {
      EventBus.getDefault().post(new FragmentEvents.Removed(getClass()));
    }
    lifecycleState = LifecycleState.ON_DETACH;
  }
  
  /**
   * Tag used by every log call in this class; subclasses may override it.
   */
  public String getLogTag()
  {
    return "FragmentEx";
  }
}
