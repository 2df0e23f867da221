/*
 * A serializable mutable box for one int index, open to package code.
 */
package o;

import java.io.Serializable;

public class IndexHolder implements Serializable {
   int index;
}
