/*
 * Fetches an access token over HTTP for the token-refresh base class. fetch() builds a GET URL
 * with account, expiration, format and referer query parameters. It executes the request and
 * parses the JSON body. It returns the "token" field as text.
 */
package o

class TokenFetcher internal constructor(timeout: Long) : RefreshableToken(timeout) {

  public override fun fetch(): String {
    val url = Okhttp3ObservableClient.get(
        "https://mapserver.neotreks.com/arcgis/tokens"
    )
        .newBuilder()
        .addQueryParameter("username", "YOUR_USERNAME")
        .addQueryParameter("password", "YOUR_PASSWORD")
        .addQueryParameter("expiration", "60")
        .addQueryParameter("f", "json")
        .addQueryParameter("Referer", ResourceHolder.referer)
        .build()
    // The request is built and executed synchronously, so fetch() blocks until the response
    // arrives.
    val httpRequest = HttpGrantHelper.createRequest(
        url
    )
    val httpNode = HttpGrantHelper.execute(
        httpRequest
    )
    if (httpNode.isSuccessful) {
      val node = JsonParser.parse(
          HttpResponses.bodyString(httpNode)
      )
      // A failed response, an unparsable body or a missing "token" key all fall through to the
      // empty result.
      if (node != null && node.containsKey("token")) {
        return node.get("token").toString()
      }
    }
    return ""
  }
}
