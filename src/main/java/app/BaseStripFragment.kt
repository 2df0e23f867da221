/*
 * Gives subclasses a host activity, an inflated root view and a lazily fetched PanelViewModel.
 * onAttach stores the host, and onCreateView inflates getLayoutId() without attaching it to the
 * container. onViewCreated then calls bindViews, so subclasses can use rootView and panel there.
 */
package app

import lib.ModelProvider
import o.BaseFragment
import o.HostActivity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragments which share a pattern:
 * - layout file
 * - hosted by a HostActivity
 */
abstract class BaseStripFragment : BaseFragment() {
  protected lateinit var host: HostActivity
  protected lateinit var rootView: View
  /**
   * Resolved on first access through host, so reading it before onAttach fails because host is not
   * yet set.
   */
  val panel: PanelViewModel by lazy {
      ModelProvider(host).get(PanelViewModel::class.java)
  }

  // required for all fragments
  abstract fun getLayoutId(): Int

  override fun onAttach(context: Context) {
    super.onAttach(context)

    host = context as HostActivity
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setHasOptionsMenu(true)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    rootView = inflater.inflate(getLayoutId(), container, false)

    return rootView
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    bindViews(savedInstanceState)
  }

  // called from onViewCreated
  abstract fun bindViews(savedInstanceState: Bundle?)

}
