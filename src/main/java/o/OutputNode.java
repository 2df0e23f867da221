/*
 * Provides fixed long constants through static methods and arrays. Some keyN methods choose
 * between two constants based on the boolean flag, and others return one constant whatever the
 * flag. key13(false) returns -1. KEY_SETS groups the two arrays.
 */
package o;

public class OutputNode {

  public static final long[] KEYS_A = { 6697568713048064l, 4803258891632640l, 5931381980921856l, 5131021536198656l };

  /**
   * The first element is the value of key3(true), computed during static initialisation. KEY_SETS
   * holds references to these same arrays, so changing an element shows through both.
   */
  public static final long[] KEYS_B = { key3(true), 5953175970381824l, 5921643159355392l };

  public static final long[][] KEY_SETS = { KEYS_A, KEYS_B };

  public static long key0(boolean signed) {
    return 6008897416462336l;
  }

  public static long key1(boolean signed) {
    return (signed ? 6030755209674752l : 5411882567467008l);
  }

  public static long key2(boolean signed) {
    return (signed ? 5967526848626688l : 5670666258874368l);
  }

  public static long key3(boolean signed) {
    return 6007409243848704l;
  }

  public static long key4(boolean signed) {
    return (signed ? 5964500507295744l : 5404468380172288l);
  }

  public static long key5(boolean signed) {
    return (signed ? 5389865894019072l : 4621961141420032l);
  }

  public static long key6(boolean signed) {
    return 5365966011629568l;
  }

  public static long key7(boolean signed) {
    return 5717914657226752l;
  }

  public static long key8(boolean signed) {
    return 5642086204309504l;
  }

  public static long key9(boolean signed) {
    return (signed ? 5992201905504256l : 6204893618503680l);
  }

  public static long key10(boolean signed) {
    return (signed ? 5476591618490368l : 4778982327189504l);
  }

  public static long key11(boolean signed) {
    return (signed ? 6019185725407232l : 5399526458261504l);
  }

  public static long key12(boolean signed) {
    return (signed ? 5962832499703808l : 5409642406477824l);
  }

  public static long key13(boolean signed) {
    return (signed ? 5914964619427840l : -1l);
  }
}
