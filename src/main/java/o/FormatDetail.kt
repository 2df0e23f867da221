package o

class FormatDetail(private val dto: StatusEntityDto) {

    /**
     * Without arguments, backs the instance with a new DefaultStatusEntityDto.
     */
    constructor() : this(DefaultStatusEntityDto())
}
