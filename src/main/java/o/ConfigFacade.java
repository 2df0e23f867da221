/*
 * Static access point to values held by one shared ActivityHost: each static flagN calls the
 * same-numbered accessor on the host, which it fetches through a wrapped flag store on every call.
 * The store is built once, when the class initializes INSTANCE: an ActivityHostImpl goes to
 * FlagProviders.create, and the result goes to FlagProviders.wrap. Thirty-three accessors return
 * long, and three (flag3, flag10, flag11) return String.
 */
package o;

public final class ConfigFacade implements FlagStore {
    /**
     * Created during class initialization, so the first static flag call triggers building the
     * store; every static accessor goes through this one instance.
     */
    private static final ConfigFacade INSTANCE = new ConfigFacade();
    /**
     * Wrapped provider whose get result is cast to ActivityHost, so it must yield an ActivityHost
     * or every accessor fails with ClassCastException.
     */
    private final FlagStore flagStore;

    /**
     * Public, so further instances can be made, but the static accessors use only INSTANCE.
     */
    public ConfigFacade() {
        FlagStore flagStore = FlagProviders.create(new ActivityHostImpl());
        this.flagStore = FlagProviders.wrap(flagStore);
    }

    /**
     * The host is not kept between calls, so each value comes from whatever the store returns at
     * that moment.
     */
    public static long flag1() {
        return INSTANCE.getActivityHost().flag1();
    }

    public static long flag2() {
        return INSTANCE.getActivityHost().flag2();
    }

    /**
     * String-valued, like flag10 and flag11; the host decides how the value is produced.
     */
    public static String flag3() {
        return INSTANCE.getActivityHost().flag3();
    }

    public static long flag4() {
        return INSTANCE.getActivityHost().flag4();
    }

    public static long flag5() {
        return INSTANCE.getActivityHost().flag5();
    }

    public static long flag6() {
        return INSTANCE.getActivityHost().flag6();
    }

    public static long flag7() {
        return INSTANCE.getActivityHost().flag7();
    }

    public static long flag8() {
        return INSTANCE.getActivityHost().flag8();
    }

    public static long flag9() {
        return INSTANCE.getActivityHost().flag9();
    }

    public static String flag10() {
        return INSTANCE.getActivityHost().flag10();
    }

    public static String flag11() {
        return INSTANCE.getActivityHost().flag11();
    }

    public static long flag12() {
        return INSTANCE.getActivityHost().flag12();
    }

    public static long flag13() {
        return INSTANCE.getActivityHost().flag13();
    }

    public static long flag14() {
        return INSTANCE.getActivityHost().flag14();
    }

    public static long flag15() {
        return INSTANCE.getActivityHost().flag15();
    }

    public static long flag16() {
        return INSTANCE.getActivityHost().flag16();
    }

    public static long flag17() {
        return INSTANCE.getActivityHost().flag17();
    }

    public static long flag18() {
        return INSTANCE.getActivityHost().flag18();
    }

    public static long flag19() {
        return INSTANCE.getActivityHost().flag19();
    }

    public static long flag20() {
        return INSTANCE.getActivityHost().flag20();
    }

    public static long flag21() {
        return INSTANCE.getActivityHost().flag21();
    }

    public static long flag22() {
        return INSTANCE.getActivityHost().flag22();
    }

    public static long flag23() {
        return INSTANCE.getActivityHost().flag23();
    }

    public static long flag24() {
        return INSTANCE.getActivityHost().flag24();
    }

    public static long flag25() {
        return INSTANCE.getActivityHost().flag25();
    }

    public static long flag26() {
        return INSTANCE.getActivityHost().flag26();
    }

    public static long flag27() {
        return INSTANCE.getActivityHost().flag27();
    }

    public static long flag28() {
        return INSTANCE.getActivityHost().flag28();
    }

    public static long flag29() {
        return INSTANCE.getActivityHost().flag29();
    }

    public static long flag30() {
        return INSTANCE.getActivityHost().flag30();
    }

    public static long flag31() {
        return INSTANCE.getActivityHost().flag31();
    }

    public static long flag32() {
        return INSTANCE.getActivityHost().flag32();
    }

    public static long flag33() {
        return INSTANCE.getActivityHost().flag33();
    }

    public static long flag34() {
        return INSTANCE.getActivityHost().flag34();
    }

    public static long flag35() {
        return INSTANCE.getActivityHost().flag35();
    }

    public static long flag36() {
        return INSTANCE.getActivityHost().flag36();
    }

    /**
     * Single cast point used by every static accessor and by get.
     */
    public final ActivityHost getActivityHost() {
        return (ActivityHost)this.flagStore.get();
    }

    /**
     * Returns the host itself, so ConfigFacade can be handed to anything expecting a FlagStore.
     */
    @Override
    public final java.lang.Object get() {
        return getActivityHost();
    }
}
