/*
 * Installed on the node built in ComposableLambdaContent. Its main method computes a result from
 * state and limits, stores and announces that result when it changed, and returns rated's value
 * sized from the result. The other overrides either go through state.ParcelableVolumeInfo() or
 * forward to getLastCheck with this.
 */
package o

class RetryingTransformer internal constructor(
   internal val state: getStrokeColor,
   internal val onResultChanged: aYE<in TemplateErrorException, Unit>,
   internal val value: AntCommandFailedException,
   internal val mapping: TeamNamespacesListErrorException,
   internal val converter: setZoomTransitionDuration,
   internal val maxLines: Int
) : ServiceEntity {

   override fun IconCompatParcelizer(rated: getRated, list: List<setPaging>, limits: Long): getRating {
      val snapshotSource = `UtilsZip$ZipException`.read_3
      val currentState = state
      val snapshot = snapshotSource.RemoteActionCompatParcelizer()
      // The previous result is read while the separate snapshot is entered.
      val previousResult: TemplateErrorException? = try {
         val previous = snapshot.PlaybackStateCompat()
         try {
            currentState.IconCompatParcelizer()?.write()
         } finally {
            snapshot.`MediaBrowserCompat$MediaItem`(previous)
         }
      } finally {
         snapshot.RemoteActionCompatParcelizer()
      }

      val layout: aWg<Int, Int, TemplateErrorException> = setShadowDrawable.write.read(state.ParcelableVolumeInfo(),
            limits, rated.IconCompatParcelizer(), previousResult)
      val width: Int = layout.read()
      val height: Int = layout.IconCompatParcelizer()
      val result = layout.write()
      // An unchanged result skips the state write, the callback and setVerboseLoggingEnabled.
      if (!aZn.RemoteActionCompatParcelizer(previousResult, result)) {
         state.read(getTrimPathStart(result))
         onResultChanged.invoke(result)
         setVerboseLoggingEnabled.write(state, value, mapping)
      }

      // Only maxLines of 1 takes a value from result.read(0) through setParallaxDistance.write;
      // any other maxLines passes 0.
      state.RemoteActionCompatParcelizer(converter.`MediaBrowserCompat$CustomActionResultReceiver`(
            if (maxLines == 1) setParallaxDistance.write(result.read(0)) else 0))
      // The map has two entries keyed by WeatherViewModel values, and the shared no-op INSTANCE is
      // passed as the final callback.
      return rated.`MediaBrowserCompat$CustomActionResultReceiver`(width, height,
            aXe.IconCompatParcelizer(
                  aWf.RemoteActionCompatParcelizer(WeatherViewModel.RemoteActionCompatParcelizer(), aZS.write(result.write())),
                  aWf.RemoteActionCompatParcelizer(WeatherViewModel.write(), aZS.write(result.read()))),
            RetryingTransformerRead.INSTANCE)
   }

   /**
    * Ignores list and height: the count comes from state after storing user's value.
    */
   override fun RemoteActionCompatParcelizer(user: getUser, list: List<GetMetadataResponseEntity>, height: Int): Int {
      state.ParcelableVolumeInfo().RemoteActionCompatParcelizer(user.IconCompatParcelizer())
      return state.ParcelableVolumeInfo().write()
   }

   /**
    * This override and the next two forward to getLastCheck, passing this.
    */
   override fun IconCompatParcelizer(user: getUser, list: List<GetMetadataResponseEntity>, size: Int): Int {
      return getLastCheck.read(this, user, list, size)
   }

   override fun `MediaBrowserCompat$CustomActionResultReceiver`(user: getUser, list: List<GetMetadataResponseEntity>, size: Int): Int {
      return getLastCheck.write(this, user, list, size)
   }

   override fun write(user: getUser, list: List<GetMetadataResponseEntity>, size: Int): Int {
      return getLastCheck.IconCompatParcelizer(this, user, list, size)
   }
}
