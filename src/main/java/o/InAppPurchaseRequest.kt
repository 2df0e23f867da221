/*
 * Builds an API request that sends an in-app purchase as a JSON body to the
 * rest/inappggl/purchases path and reads the purchase back from the response.
 */
package o

class InAppPurchaseRequest(private val purchase: InAppPurchase): ApiRequest {

    override fun parseResponse(json: bAv): InAppPurchase {
        return parsePurchase(json)
    }

    override fun url(): bBD {
        return ApiUrls.path("rest", "inappggl", "purchases").write()
    }

    override fun configureRequest(builder: bBI.read) {
        val json: bAv = purchase.toJson()
        ElementArrayParameter.setJsonBody(builder, json)
    }

    fun parsePurchase(json: bAv): InAppPurchase {
        // The cast fails if clientInAppPurchaseGgl is missing or holds a value that is not a bAv.
        return InAppPurchase(json.get("clientInAppPurchaseGgl") as bAv)
    }
}
