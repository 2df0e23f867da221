/*
 * Single-method contract that receives a package name and username to save.
 */
package app

public interface CredentialSaver {

  fun save(packageName: String, username: String)
}
