package o

import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity

/** The web map service type (WMS, WMTS, WFS) as requests and the service manager name it. */
typealias InputAttribute = ServiceTypeEntity
