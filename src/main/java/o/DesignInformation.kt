/*
 * Data modifier whose data hook discards incoming data and supplies itself instead.
 */
package o

class DesignInformation(var validFrom: ValidFrom, var enabled: Boolean) :
    ElementModifier.Base(), DataModifier {

    override fun modifyData(scope: LayoutScale, data: Any?): DesignInformation {
        return this
    }
}
