package o

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto

class FormatDetail(private val dto: StatusEntityDto) {

    /**
     * Without arguments, backs the instance with a new default StatusEntityDto.
     */
    constructor() : this(StatusEntityDto())
}
