package o

/**
 * Serialized field order is fixed. readObject must mirror writeObject slot for slot, and new
 * fields can only be appended after the last version gate.
 */
class RideSummary : SerializableBase() {
    private var count = 0
    private var startTime = -1L
    private var endTime = -1L
    private var distance = 0f
    private var lapDistance = 0f
    private var movingTime = 0L
    private var elapsedTime = 0L
    private var maxSpeed = 0f
    private var maxElevation = 0f
    private var minElevation = 0f
    private var ascent = 0f
    private var descent = 0f
    private var energy = 0f
    private var tempSum = 0f
    private var calories = 0f
    private var work = 0f
    private var heartRateSum = 0.0
    private var heartRateDuration = 0L
    private var maxHeartRate = 0
    private var steps = 0
    private var cadenceSum = 0.0
    private var cadenceDuration = 0L
    private var maxCadence = 0
    private var laps = 0
    private var powerSum = 0.0
    private var powerDuration = 0L
    private var maxPower = 0
    private var hasAltitude = false
    private var minAltitude = Float.POSITIVE_INFINITY
    private var maxAltitude = Float.NEGATIVE_INFINITY

    /**
     * reset() replaces the zero elevation defaults with infinities. It leaves count, startTime and
     * endTime at their declared values.
     */
    init {
        reset()
    }

    override fun readObject(version: Int, objectReader: ObjectReader) {
        count = objectReader.readInt()
        startTime = objectReader.readLong()
        endTime = objectReader.readLong()
        distance = objectReader.readFloat()
        lapDistance = objectReader.readFloat()
        // Reading goes through the setter, so a stored negative time loads as its magnitude.
        setMovingTime(objectReader.readLong())
        setElapsedTime(objectReader.readLong())
        maxSpeed = objectReader.readFloat()
        maxElevation = objectReader.readFloat()
        minElevation = objectReader.readFloat()
        ascent = objectReader.readFloat()
        descent = objectReader.readFloat()
        energy = objectReader.readFloat()
        tempSum = objectReader.readFloat()
        calories = objectReader.readFloat()
        work = objectReader.readFloat()
        // Two unused float slots in the stored format
        objectReader.readFloat()
        objectReader.readFloat()
        if (version > 0) {
            // Version 1 stored the cadence sum as an int; later versions overwrite it below
            cadenceSum = objectReader.readInt().toDouble()
            cadenceDuration = objectReader.readLong()
            maxCadence = objectReader.readInt()
            steps = objectReader.readInt()
        }
        if (version >= 2) {
            cadenceSum = objectReader.readDouble()
            heartRateSum = objectReader.readDouble()
            heartRateDuration = objectReader.readLong()
            maxHeartRate = objectReader.readInt()
        }
        if (version >= 3) {
            laps = objectReader.readInt()
        }
        if (version >= 4) {
            powerSum = objectReader.readDouble()
            powerDuration = objectReader.readLong()
            maxPower = objectReader.readInt()
            hasAltitude = objectReader.readBoolean()
            minAltitude = objectReader.readFloat()
            maxAltitude = objectReader.readFloat()
        }
    }

    override fun writeObject(objectWriter: ObjectWriter) {
        objectWriter.writeInt(count)
        objectWriter.writeLong(startTime)
        objectWriter.writeLong(endTime)
        objectWriter.writeFloat(distance)
        objectWriter.writeFloat(lapDistance)
        objectWriter.writeLong(movingTime)
        objectWriter.writeLong(elapsedTime)
        objectWriter.writeFloat(maxSpeed)
        objectWriter.writeFloat(maxElevation)
        objectWriter.writeFloat(minElevation)
        objectWriter.writeFloat(ascent)
        objectWriter.writeFloat(descent)
        objectWriter.writeFloat(energy)
        objectWriter.writeFloat(tempSum)
        objectWriter.writeFloat(calories)
        objectWriter.writeFloat(work)
        // Zeros fill the two unused slots so later fields stay at the offsets readers expect.
        objectWriter.writeFloat(0.0f)
        objectWriter.writeFloat(0.0f)
        // The truncated int copy keeps the version 1 slot layout intact. Version 2 and later
        // readers replace it with the exact double written two slots below.
        objectWriter.writeInt(cadenceSum.toInt())
        objectWriter.writeLong(cadenceDuration)
        objectWriter.writeInt(maxCadence)
        objectWriter.writeInt(steps)
        objectWriter.writeDouble(cadenceSum)
        objectWriter.writeDouble(heartRateSum)
        objectWriter.writeLong(heartRateDuration)
        objectWriter.writeInt(maxHeartRate)
        objectWriter.writeInt(laps)
        objectWriter.writeDouble(powerSum)
        objectWriter.writeLong(powerDuration)
        objectWriter.writeInt(maxPower)
        objectWriter.writeBoolean(hasAltitude)
        objectWriter.writeFloat(minAltitude)
        objectWriter.writeFloat(maxAltitude)
    }

    /**
     * Writers always emit the full version 4 layout. Appending fields means raising this number
     * and adding a matching `version >=` block in readObject.
     */
    override fun getVersion() = 4

    /** True when the track's start and end times are known. */
    fun hasTimestamps(): Boolean = startTime > 0L && endTime > 0L

    fun getCount() = count

    fun setCount(count: Int) {
        this.count = count
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun getStartTime(): Long {
        return startTime
    }

    fun getEndTime(): Long {
        return endTime
    }

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    fun setDistance(distance: Float) {
        this.distance = distance
    }

    fun getDistance(): Float {
        return distance
    }

    /** Length of the track: its distance in metres (as [getDistance]). */
    fun getLength(): Float = distance

    fun addDistance(distance: Float) {
        this.distance += distance
    }

    fun setLapDistance(lapDistance: Float) {
        this.lapDistance = lapDistance
    }

    fun addLapDistance(lapDistance: Float) {
        this.lapDistance += lapDistance
    }

    fun getDistanceFor(isLap: Boolean) = if (isLap) lapDistance else distance

    fun getMovingTime() = movingTime

    fun setMovingTime(movingTime: Long) {
        // Times are kept non-negative. addMovingTime(-500) on 1000 gives 1500, not 500.
        this.movingTime = Math.abs(movingTime)
    }

    fun addMovingTime(movingTime: Long) {
        setMovingTime(this.movingTime + Math.abs(movingTime))
    }

    fun getElapsedTime() = elapsedTime

    fun setElapsedTime(elapsedTime: Long) {
        this.elapsedTime = Math.abs(elapsedTime)
    }

    fun addElapsedTime(elapsedTime: Long) {
        setElapsedTime(this.elapsedTime + Math.abs(elapsedTime))
    }

    fun getTimeFor(isElapsed: Boolean) = if (isElapsed) elapsedTime else movingTime

    fun getMaxSpeed() = maxSpeed

    // The same values under the names the statistics screens read.

    fun getDuration() = elapsedTime

    fun getDescent() = descent

    fun getHeartRateAvg() = getAvgHeartRate()

    fun getCadenceAvg() = getAvgCadence()

    fun getPowerAvg() = getAvgPower()

    /** Number of records (points) summed up here. */
    fun getTrackCount() = count

    fun setMaxSpeed(maxSpeed: Float) {
        this.maxSpeed = maxSpeed
    }

    // Distance per second; times are in milliseconds
    fun getSpeedFor(isLap: Boolean): Float {
        // As an example, 5000 distance over 1,000,000 ms is 1000 s, giving 5 per second. A zero
        // time returns 0.
        val t = getTimeFor(isLap) / 1000f
        return if (t > 0f) getDistanceFor(isLap) / t else 0f
    }

    fun setMaxElevation(maxElevation: Float) {
        this.maxElevation = maxElevation
    }

    fun getMaxElevation() = maxElevation

    fun getMinElevation() = minElevation

    fun setMinElevation(minElevation: Float) {
        this.minElevation = minElevation
    }

    fun getAscent() = ascent

    fun setAscent(ascent: Float) {
        this.ascent = ascent
    }

    fun addAscent(ascent: Float) {
        this.ascent += ascent
    }

    fun setDescent(descent: Float) {
        this.descent = descent
    }

    fun addDescent(descent: Float) {
        this.descent += descent
    }

    fun getEnergy() = energy

    fun setEnergy(energy: Float) {
        this.energy = energy
    }

    fun addEnergy(energy: Float) {
        this.energy += energy
    }

    fun getTempSum() = tempSum

    fun setTempSum(tempSum: Float) {
        this.tempSum = tempSum
    }

    fun addTempSum(tempSum: Float) {
        this.tempSum += tempSum
    }

    fun getCalories() = calories

    fun setCalories(calories: Float) {
        this.calories = calories
    }

    fun addCalories(calories: Float) {
        this.calories += calories
    }

    fun getWork() = work

    fun setWork(work: Float) {
        this.work = work
    }

    fun addWork(work: Float) {
        this.work += work
    }

    // Elevation counts as present once either bound left its reset or zero value
    fun hasElevationData() = !(minElevation == Float.POSITIVE_INFINITY || minElevation == 0f)
            || !(maxElevation == Float.NEGATIVE_INFINITY || maxElevation == 0f)

    // The sum holds beats weighted by minutes, so this yields beats per minute
    fun getAvgHeartRate(): Int {
        // With no samples this returns 0 instead of dividing by zero. The result is truncated, so
        // 149.9 becomes 149.
        if (heartRateSum > 0 && heartRateDuration > 0L) {
            return (heartRateSum / (heartRateDuration / 60000.0)).toInt()
        }
        return 0
    }

    fun getMaxHeartRate() = maxHeartRate

    fun addHeartRateSample(minHR: Int, avgHR: Int, duration: Long) {
        // Adding 150 bpm for 120000 ms contributes 150 × 2 = 300. Over 2 minutes that averages
        // back to 150.
        heartRateSum += avgHR * (duration / 60000.0)
        heartRateDuration += duration
        maxHeartRate = Math.max(maxHeartRate, minHR)
    }

    fun getSteps() = steps

    fun addSteps(steps: Int) {
        this.steps += steps
    }

    fun getAvgCadence(): Int {
        if (cadenceSum > 0 && cadenceDuration > 0L) {
            return (cadenceSum / (cadenceDuration / 60000.0)).toInt()
        }
        return 0
    }

    fun getMaxCadence() = maxCadence

    fun addCadenceSample(minCD: Int, avgCD: Int, duration: Long) {
        // Same minute weighting as heart rate. 90 per minute for 30000 ms adds 45.
        cadenceSum += avgCD * (duration / 60000.0)
        cadenceDuration += duration
        maxCadence = Math.max(maxCadence, minCD)
    }

    // Power is weighted by seconds rather than minutes
    fun getAvgPower(): Int {
        // Adding 200 for 30000 ms gives a sum of 6000 over 30 s, so the average is 200. With no
        // samples the result is 0.
        if (powerSum > 0 && powerDuration > 0L) {
            return (powerSum / (powerDuration / 1000.0)).toInt()
        }
        return 0
    }

    fun getMaxPower() = maxPower

    fun addPowerSample(minPW: Int, avgPW: Int, duration: Long) {
        powerSum += avgPW * (duration / 1000.0)
        powerDuration += duration
        maxPower = Math.max(maxPower, minPW)
    }

    fun setLaps(laps: Int) {
        this.laps = laps
    }

    fun getLaps() = laps

    fun getMinAltitude() = minAltitude

    fun getMaxAltitude() = maxAltitude

    fun addAltitude(altitude: Float) {
        // The first sample sets both bounds, because min and max start at opposite infinities.
        hasAltitude = true
        minAltitude = Math.min(minAltitude, altitude)
        maxAltitude = Math.max(maxAltitude, altitude)
    }

    /**
     * count, startTime and endTime are not cleared here. Callers that reuse the object must set
     * them separately.
     */
    fun reset() {
        distance = 0f
        lapDistance = 0f
        setMovingTime(0L)
        setElapsedTime(0L)
        maxSpeed = 0f
        resetElevation()
        heartRateSum = 0.0
        heartRateDuration = 0L
        maxHeartRate = 0
        steps = 0
        cadenceSum = 0.0
        cadenceDuration = 0L
        maxCadence = 0
        laps = 0
        powerSum = 0.0
        powerDuration = 0L
        maxPower = 0
        hasAltitude = false
        minAltitude = Float.POSITIVE_INFINITY
        maxAltitude = Float.NEGATIVE_INFINITY
    }

    fun resetElevation() {
        // The infinities make the first min/max comparison take the sample as is. hasElevationData
        // still reports no data while both stay at these values.
        maxElevation = Float.NEGATIVE_INFINITY
        minElevation = Float.POSITIVE_INFINITY
        ascent = 0f
        descent = 0f
        energy = 0f
        tempSum = 0f
        calories = 0f
        work = 0f
    }

    /**
     * Sums and durations are added separately, so merged averages stay duration-weighted. For
     * example, 100 bpm over 1 min plus 160 bpm over 3 min gives a sum of 580 over 4 min, which is
     * 145 bpm, not the plain mean of 130.
     */
    fun merge(other: RideSummary) {
        count += other.count
        startTime = if (startTime < 0L) other.startTime
            else if (other.startTime < 0L) startTime
            else Math.min(startTime, other.startTime)
        endTime = Math.max(endTime, other.endTime)
        distance += other.distance
        lapDistance += other.lapDistance
        setMovingTime(movingTime + other.movingTime)
        setElapsedTime(elapsedTime + other.elapsedTime)
        maxSpeed = Math.max(maxSpeed, other.maxSpeed)
        maxElevation = Math.max(maxElevation, other.maxElevation)
        minElevation = Math.min(minElevation, other.minElevation)
        ascent += other.ascent
        descent += other.descent
        energy += other.energy
        tempSum += other.tempSum
        calories += other.calories
        work += other.work
        heartRateSum += other.heartRateSum
        heartRateDuration += other.heartRateDuration
        maxHeartRate = Math.max(maxHeartRate, other.maxHeartRate)
        steps += other.steps
        cadenceSum += other.cadenceSum
        cadenceDuration += other.cadenceDuration
        maxCadence = Math.max(maxCadence, other.maxCadence)
        powerSum += other.powerSum
        powerDuration += other.powerDuration
        maxPower = Math.max(maxPower, other.maxPower)
        hasAltitude = hasAltitude || other.hasAltitude
        // A side that never saw altitude holds the infinities, which leave the other side's bounds
        // unchanged.
        minAltitude = Math.min(minAltitude, other.minAltitude)
        maxAltitude = Math.max(maxAltitude, other.maxAltitude)
        laps += other.laps
    }

    /** Distance in metres, as the track operations read it. */
    val totalDistance: Double
        get() = distance.toDouble()

    /** Elapsed time in milliseconds. */
    val totalDuration: Long
        get() = elapsedTime

    /** Elevation gained, metres. */
    val gain: Float
        get() = ascent

    /** Elevation lost, metres. */
    val loss: Float
        get() = descent

    /** The elevations of the track were smoothed (in memory only, not stored). */
    var smoothed: Boolean = false

    /** Length of the track in metres (its distance, as [getLength]). */
    val totalLength: Float
        get() = distance

    // The values as the track recorder (TrackRecorder) adds them point by point.

    // distances (metres) recorded uphill, downhill and on the flat; not stored
    private var climbDistance = 0f
    private var descentDistance = 0f
    private var flatDistance = 0f

    /** Distance (metres) recorded uphill; not stored. */
    val lengthA: Float
        get() = climbDistance

    /** Distance (metres) recorded downhill; not stored. */
    val lengthB: Float
        get() = descentDistance

    /** Distance (metres) recorded on the flat; not stored. */
    val lengthC: Float
        get() = flatDistance

    /** Last value of the point's extra sensor channel; not stored. */
    var extra = 0
        private set

    /** `true` while the track these statistics belong to is being recorded; not stored. */
    var isRecording = false
        private set

    /** Adds [time] (ms) to the elapsed time. */
    fun addTime(time: Long) = addElapsedTime(time)

    /** Adds [distance] (metres) covered while moving. */
    fun addFastDistance(distance: Float) = addLapDistance(distance)

    /** Adds [time] (ms) spent moving. */
    fun addFastTime(time: Long) = addMovingTime(time)

    fun maxSpeed(): Float = maxSpeed

    fun minAltitude(): Float = minAltitude

    fun maxAltitude(): Float = maxAltitude

    fun setMinAltitude(altitude: Float) {
        hasAltitude = true
        minAltitude = altitude
    }

    fun setMaxAltitude(altitude: Float) {
        hasAltitude = true
        maxAltitude = altitude
    }

    /** Heart rate [value] of a point, [avg] over the last [duration] ms. */
    fun updateHeartRate(value: Int, avg: Int, duration: Long) = addHeartRateSample(value, avg, duration)

    /** Cadence [value] of a point, [avg] over the last [duration] ms. */
    fun updateCadence(value: Int, avg: Int, duration: Long) = addCadenceSample(value, avg, duration)

    /** Temperature [value] of a point, [avg] over the last [duration] ms (weighted by minutes). */
    fun updateTemperature(value: Int, avg: Int, duration: Long) {
        tempSum += (avg * (duration / 60000.0)).toFloat()
    }

    /** Power [value] (watts) of a point: the highest one is kept. */
    fun setPower(value: Float) {
        maxPower = Math.max(maxPower, value.toInt())
    }

    fun setExtra(value: Int) {
        extra = value
    }

    /** Energy [value] computed for the last segment. */
    fun setCurveValue(value: Int) = addEnergy(value.toFloat())

    /** Time of the last point. */
    fun setLastTime(time: Long) = setEndTime(time)

    fun setRecording(recording: Boolean) {
        isRecording = recording
    }

    fun addClimb(distance: Float) {
        climbDistance += distance
    }

    fun addDescentDistance(distance: Float) {
        descentDistance += distance
    }

    fun addFlat(distance: Float) {
        flatDistance += distance
    }

    /** Elevation gained: [altitude] metres. */
    fun addClimbAltitude(altitude: Float) = addAscent(altitude)

    /** Elevation lost: [altitude] metres (negative, counted as its size). */
    fun addDescentAltitude(altitude: Float) = addDescent(Math.abs(altitude))

    /** Elevation change on the flat: not counted as gain or loss. */
    fun addFlatAltitude(altitude: Float) {
    }
}
