/*
 * UrlProvider that gives no localized URL for any index.
 */
package o

class NullUrlProvider : UrlProvider() {

    override fun urlFor(index: Int): LocalizedUrl? {
        return null
    }

}
