/*
 * Serializable contract for turning a signature, a request and its parameters into a header
 * string.
 */
package o;

import java.io.Serializable;

import oauth.signpost.http.HttpParameters;

public interface HeaderBuilder2 extends Serializable {
   String buildHeader(String signature, HttpRequest request, HttpParameters params);
}
