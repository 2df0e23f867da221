package o

import com.dradenia.locus.core.R

object TrackImporter {

    /**
     * Returns the route id, or -1 when storing fails; throws when the request matches no mode.
     */
    fun handle(request: Request): Long {
        val dao = TrackDao.getInstance()

        // create new route
        val routeId: Long
        // useTime wins over time; a negative time falls through to the routeId check.
        if (request.useTime) {
            if (request.forward)
                // With forward set, the icon task starts before the track is inserted.
                TrackIconTask(IconNames.getIconId(request.track), request.track).execute()
            routeId = dao.insertTrack(request.track)
        } else if (request.time >= 0L) {
            routeId = dao.insertAt(request.time, request.track, true)
        } else if (request.routeId >= 0L) {
            val index = dao.findIndex(request.routeId)
            dao.addRoute(request.track, index, request.routeId)
            routeId = request.routeId
        } else {
            throw IllegalStateException("Unable to handle 'add' request")
        }


        // check if insert was successful
        if (routeId == -1L) {
            UserMessages.show(R.string.problem_with_storing_data)
            return -1
        }

        // get map view
        val mapView = MapViews.create(request.track)

        // UI updates run posted; the track cache is cleared before the refresh.
        UiRunner.post {
            AppServices.tracks().cache().clear()
            AppServices.tracks().refresh()

            // limit, if set
            if (request.limitSet && mapView != null) {
                if (request.rotation != null) {
                    val m = TrackLimits.attach(mapView, request.rotation, request.enabled)
                    if (request.reverse && m != null) {
                        m.status = 1
                    }
                } else {
                    val manager = AppServices.trackDisplay()
                    manager.show(Screens.current(), routeId, -1)
                }
            }
        }
        return routeId;
    }

    /**
     * Task that specify how to import track.
     *
     * @param track track to import
     */
    class Request internal constructor(val track: Track2, modifier: Byte) {

        var useTime = true
            private set

        var limitSet = false
            private set
        var rotation: Rotation? = null
            private set
        var reverse = false
            private set
        var enabled = true
            private set

        var forward = false
            private set
        var time = -1L
            private set
        var routeId = -1L
            private set

        /**
         * The icon is set when the request is built, before handle runs.
         */
        init {
            IconNames.setIcon(track, modifier)
        }

        /**
         * Insert the track as a new one.
         *
         * @param forward `true` to run the icon task for the track before insert
         * @return this
         */
        fun setForward(forward: Boolean): Request {
            // Turns useTime back on, so the later of setForward and setTime decides the mode.
            useTime = true
            this.forward = forward
            return this
        }

        /**
         * Set time for track import.
         *
         * @return reference to this
         */
        fun setTime(time: Long): Request {
            useTime = false
            this.time = time
            return this
        }

        /***
         * Enable limiting of the imported track.
         *
         * @param enabled flag passed to the limit
         * @return this
         */
        fun setLimit(enabled: Boolean): Request {
            this.limitSet = true
            this.enabled = enabled
            return this
        }

        /***
         * Specify whether or not should by imported track limited to selected rotation.
         *
         * @param rotation rotation to limit for.
         * @param enabled flag passed to the limit
         * @param reverse flag applied to the created limit
         * @return this
         */
        fun setRotation(rotation: Rotation, enabled: Boolean, reverse: Boolean): Request {
            // A rotation always turns limiting on.
            setLimit(enabled)
            this.rotation = rotation
            this.reverse = reverse
            return this
        }
    }
}
