/*
 * Returns the result of FirebaseAuthMultiFactorException.read for the given password, unchanged.
 */
package o;

public class CredentialCheck {

  public static boolean check(String password) {
    return FirebaseAuthMultiFactorException.read(password);
  }

}
