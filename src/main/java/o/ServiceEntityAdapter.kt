/*
 * Adapts a getReputationNegative policy into a ServiceEntity. Every method ignores its list
 * argument and forwards three things to one policy method: the user, a value built from that user
 * by setValues.write, and the number.
 */
package o

object ServiceEntityAdapter {
  fun wrap(
    policy: getReputationNegative
  ): ServiceEntity {
    return object : ServiceEntity {
      override fun IconCompatParcelizer(
        rated: getRated,
        list: List<setPaging>,
        l: Long
      ): getRating {
        // The rated argument is cast to getUser, so a getRated that is not a getUser throws
        // ClassCastException.
        return policy.RemoteActionCompatParcelizer(
          rated,
          setValues.write(rated as getUser),
          l,
        )
      }

      /**
       * The Int methods each map to a differently named policy method. write goes to
       * policy.IconCompatParcelizer, and IconCompatParcelizer goes to
       * policy.MediaBrowserCompat$CustomActionResultReceiver, so the names must not be matched up
       * by sight.
       */
      override fun write(
        user: getUser,
        list: List<GetMetadataResponseEntity>,
        i: Int
      ): Int {
        return policy.IconCompatParcelizer(
          user,
          setValues.write(user),
          i
        )
      }

      override fun IconCompatParcelizer(
        user: getUser,
        list: List<GetMetadataResponseEntity>,
        i: Int
      ): Int {
        return policy.`MediaBrowserCompat$CustomActionResultReceiver`(
          user,
          setValues.write(user),
          i
        )
      }

      override fun RemoteActionCompatParcelizer(
        user: getUser,
        list: List<GetMetadataResponseEntity>,
        i: Int
      ): Int {
        return policy.write(
          user,
          setValues.write(user),
          i
        )
      }

      /**
       * Both this method and the getRated overload call policy.RemoteActionCompatParcelizer, each
       * with different argument types.
       */
      override fun `MediaBrowserCompat$CustomActionResultReceiver`(
        user: getUser,
        list: List<GetMetadataResponseEntity>,
        i: Int
      ): Int {
        return policy.RemoteActionCompatParcelizer(
          user,
          setValues.write(user),
          i
        )
      }
    }
  }
}
