/*
 * Holds a user token id and a product id as an immutable pair that can be compared, hashed and
 * printed using both fields.
 */
package app

public class AsGdprConfirm {
    
    public val userTokenId: String
    
    public val productId: String
    
    public constructor(userTokenId: String, productId: String) : super() {
        this.userTokenId = userTokenId
        this.productId = productId
    }
    
    override fun toString(): String {
        return "AsGdprConfirm(userTokenId=" + userTokenId + ", productId=" + productId + ")"
    }
    
    override fun hashCode(): Int {
        var result: Int = userTokenId.hashCode()
        // Multiplying by 31 before adding makes order matter, so swapped ids usually hash
        // differently, while equal objects always share a hash.
        result = result * 31 + productId.hashCode()
        return result
    }
    
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or any other type is never equal. After this check, both ids must match.
        if (other !is AsGdprConfirm) return false
        var otherConfirm: AsGdprConfirm = other
        if (!(userTokenId == otherConfirm.userTokenId)) return false
        if (!(productId == otherConfirm.productId)) return false
        return true
    }
}
