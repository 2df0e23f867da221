/*
 * Builds an API request for one voucher by appending its code to the rest/vouchers path. It reads
 * voucherDetail from the response.
 */
package o

class VoucherRequest(private val voucherCode: String): ApiRequest {

    override fun parseResponse(json: bAv): Any? {
        return parseVoucherDetail(json)
    }

    /**
     * Only delegates to the default configuration from ApiRequest.
     */
    override fun configureRequest(builder: bBI.read) {
        super.configureRequest(builder)
    }

    override fun url(): bBD {
        return ApiUrls.path("rest", "vouchers").IconCompatParcelizer(voucherCode).write()
    }

    fun parseVoucherDetail(json: bAv): AtomicLongTransform {
        return AtomicLongTransform(json.get("voucherDetail") as bAv)
    }
}
