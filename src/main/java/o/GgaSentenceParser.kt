package o

class GgaSentenceParser : SentenceParser<NmeaMessageGGA>(14) {

    /**
     * fields is indexed up to 14, so it needs at least 15 entries. The unit fields 10 and 12 are
     * not checked.
     */
    override fun parseFields(fields: Array<String>, prevSentence: NmeaMessageGGA?): NmeaMessageGGA {
        //[0]$GPGGA
        //[1]time
        //[2]Latitude
        //[3]N/S
        //[4]longitude
        //[5]E/W
        //[6]GPS quality
        //[7]Num of sat. in use
        //[8]horizontal dilution of precision
        //[9]altitude above mean sea level
        //[10]M (meter)
        //[11]the geoid offset or the difference between WGS84 earth ellipsoid and mean sea level
        //[12]M
        //[13]diffData age
        //[14]ref station ID
        val longitude = CoordinateFormatter.parseLongitude(fields[4], fields[5])
        val latitude = CoordinateFormatter.parseLatitude(fields[2], fields[3])
        val gpsQuality = NumberParser.int(fields[6])
        val satsInUse = NumberParser.int(fields[7])
        val horizPrecision = NumberParser.float(fields[8])
        val altitude = NumberParser.double(fields[9])
        val geoidOffset = NumberParser.float(fields[11])
        val diffRefStationId = NumberParser.int(fields[14])

        // time keeps hhmmss of field 1 (fraction dropped), diffDataAge the whole seconds of field 13.
        return NmeaMessageGGA(
                time = NumberParser.double(fields[1]).toLong(),
                longitude = longitude,
                latitude = latitude,
                gpsQuality = gpsQuality,
                satsInUse = satsInUse,
                hdop = horizPrecision,
                altitude = altitude,
                geoidOffset = geoidOffset,
                diffDataAge = NumberParser.double(fields[13]).toLong(),
                diffRefStationId = diffRefStationId)
    }
}
