/*
 * Reads description, product-type and receipt values from composition locals of the given context;
 * every lookup ignores its id argument.
 */
package o

object DescriptionProvider {

    fun current(view: ComposeContext, id: Int): DescriptionValues {
        return view.readLocal(DescriptionValuesKey.get())
    }

    fun productType(view: ComposeContext, id: Int): ProductTypeValues {
        return view.readLocal(ProductTypeKey.get())
    }

    fun receipt(view: ComposeContext, id: Int): ReceiptValues {
        return view.readLocal(ReceiptKey.get())
    }

}
