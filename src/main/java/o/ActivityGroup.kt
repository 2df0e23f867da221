package o

/**
 * Group an [ActivityItem] belongs to.
 */
abstract class ActivityGroup

object ActivityGroupDefault : ActivityGroup()

object ActivityGroupBike : ActivityGroup()

object ActivityGroupFoot : ActivityGroup()
