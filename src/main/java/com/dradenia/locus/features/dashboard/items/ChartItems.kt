package com.dradenia.locus.features.dashboard.items

import o.CommonItem
import o.DataReader
import o.DataWriter

/**
 * Look of a dashboard chart cell: title and labels shown, its x axis (0 distance, 1 time), the
 * values on its y axes and the range it shows. (Named apart from the track chart's o.ChartItem.)
 */
open class ChartItem : CommonItem() {

    @JvmField var displayTitle = true
    @JvmField var displayLabels = true
    @JvmField var chartType = 0
    @JvmField var axisYLeft = 0
    @JvmField var axisYRight = -1
    @JvmField var range = 1000f

    fun setRange(range: Float) {
        this.range = range
    }

    override fun readFields(version: Int, dr: DataReader) {
        super.readFields(version, dr)
        displayTitle = dr.readBoolean()
        displayLabels = dr.readBoolean()
        chartType = dr.readInt()
        axisYLeft = dr.readInt()
        axisYRight = dr.readInt()
        range = dr.readFloat()
    }

    override fun writeFields(dw: DataWriter) {
        super.writeFields(dw)
        dw.writeBoolean(displayTitle)
        dw.writeBoolean(displayLabels)
        dw.writeInt(chartType)
        dw.writeInt(axisYLeft)
        dw.writeInt(axisYRight)
        dw.writeFloat(range)
    }
}

/** Data of a dashboard's chart cell. (Named apart from the track chart's o.ChartData.) */
class ChartData : ChartItem()
