/*
 * Api.Client that adds a connect step and a sign-in request.
 */
package o;

public interface SignInClient extends Api.Client
{
    void connect();
    
    void signIn(final SignInRequest request);
}
