/*
 * Routes each incoming event by its numeric code to the listener list for that code, and passes
 * group events on unchanged. Each event first goes to every registered generic EventListener. Then
 * onEvent switches on getCode(). For the matched code, if that code's list is non-empty, it wraps
 * the event once in the matching EventData type and hands that same object to each entry in
 * registration order. A few codes also pass the wrapped data to the router's own EventDispatcher
 * or EventFilter after their listeners run. All registration lists are plain ArrayLists with no
 * locking, created in the constructor and only appended to.
 */
package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so a router can go anywhere an EventListener or
 * GroupListener is accepted, including another router's generic lists. It must not be added to its
 * own eventListeners or groupListeners, since each call would then re-enter itself without end.
 */
public class EventRouter implements EventListener, GroupListener {

    /**
     * Stored as given by the constructor; the no-argument constructor supplies a fresh EventPool,
     * so two routers built that way do not share a pool.
     */
    private final EventPool pool;
    /**
     * Created per router; it receives the wrapped data for codes 34, 18, 19, 101, 21 and 142, each
     * time after that code's listeners have run.
     */
    private final EventDispatcher dispatcher;
    /**
     * Created per router and given only the wrapped data for code 20, after every Listener20 has
     * run.
     */
    private final EventFilter filter;

    /**
     * These receive every event, whatever its code, before any per-code handling, including codes
     * that have no case in the switch.
     */
    private final List<EventListener> eventListeners;
    /**
     * The only targets of onGroupEvent; group events never reach the per-code lists, the
     * dispatcher or the filter.
     */
    private final List<GroupListener> groupListeners;

    /**
     * Each handlersN list holds the entries for event code N, and the number in the name matches
     * the case label in onEvent, not the list's position. The lists typed with a ListenerN element
     * are the ones that have an addListenerN method and get a callback in onEvent.
     */
    private final List<Listener0> handlers0;
    private final List<Object> handlers49;
    private final List<Object> handlers162;
    private final List<Object> handlers35;
    private final List<Object> handlers106;
    private final List<Object> handlers1;
    private final List<Object> handlers37;
    private final List<Object> handlers38;
    private final List<Object> handlers39;
    private final List<Object> handlers2;
    private final List<Object> handlers3;
    private final List<Object> handlers4;
    private final List<Object> handlers5;
    private final List<Object> handlers6;
    private final List<Object> handlers127;
    private final List<Object> handlers159;
    private final List<Object> handlers188;
    private final List<Object> handlers216;
    private final List<Object> handlers7;
    private final List<Listener12> handlers12;
    private final List<Object> handlers8;
    private final List<Object> handlers53;
    private final List<Object> handlers131;
    private final List<Object> handlers9;
    private final List<Object> handlers10;
    private final List<Object> handlers258;
    private final List<Object> handlers262;
    private final List<Object> handlers393;
    private final List<Object> handlers259;
    private final List<Object> handlers15;
    private final List<Object> handlers34;
    private final List<Object> handlers18;
    /**
     * Code 19 listeners run before the dispatcher receives the same EventData19.
     */
    private final List<Listener19> handlers19;
    private final List<Object> handlers101;
    /**
     * Code 20 listeners run before the filter receives the same EventData20.
     */
    private final List<Listener20> handlers20;
    private final List<Listener21> handlers21;
    private final List<Listener23> handlers23;
    private final List<Object> handlers375;
    private final List<Object> handlers72;
    private final List<Object> handlers128;
    private final List<Object> handlers129;
    private final List<Object> handlers160;
    private final List<Object> handlers161;
    private final List<Object> handlers164;
    private final List<Object> handlers165;
    private final List<Object> handlers208;
    private final List<Object> handlers209;
    private final List<Object> handlers167;
    private final List<Object> handlers210;
    private final List<Object> handlers169;
    private final List<Object> handlers174;
    private final List<Object> handlers177;
    private final List<Object> handlers178;
    private final List<Object> handlers184;
    private final List<Object> handlers185;
    private final List<Object> handlers186;
    private final List<Object> handlers187;
    private final List<Object> handlers225;
    private final List<Object> handlers285;
    private final List<Object> handlers312;
    private final List<Object> handlers317;
    private final List<Object> handlers206;
    private final List<Listener207> handlers207;
    private final List<Listener31> handlers31;
    private final List<Listener32> handlers32;
    private final List<Object> handlers148;
    private final List<Object> handlers149;
    private final List<Object> handlers150;
    private final List<Object> handlers142;
    private final List<Object> handlers151;
    private final List<Object> handlers26;
    private final List<Object> handlers158;
    private final List<Object> handlers27;
    private final List<Object> handlers264;
    private final List<Object> handlers28;
    private final List<Object> handlers33;
    private final List<Object> handlers30;
    private final List<Object> handlers51;
    private final List<Object> handlers103;
    private final List<Object> handlers55;
    private final List<Object> handlers132;
    private final List<Object> handlers227;
    private final List<Object> handlers145;
    private final List<Object> handlers82;
    private final List<Object> handlers80;
    private final List<Object> handlers81;
    private final List<Object> handlers200;
    private final List<Object> handlers201;
    private final List<Object> handlers202;
    private final List<Object> handlers268;
    private final List<Listener78> handlers78;
    private final List<Object> handlers319;
    private final List<Object> handlers323;
    private final List<Object> handlers105;

    /**
     * Builds every list empty and creates a new dispatcher and filter. The pool is the only
     * collaborator the caller supplies, and it is stored without a null check.
     */
    public EventRouter(EventPool pool) {

        this.pool = pool;
        // Each router owns its dispatcher and filter, so data one router sends to them is never
        // seen by another router's instances.
        this.dispatcher = new EventDispatcher();
        this.filter = new EventFilter();

        // The lists start empty, so until a listener is added, every per-code case in onEvent
        // returns before building its EventData object.
        this.eventListeners = new ArrayList<>();
        this.groupListeners = new ArrayList<>();

        // Each final list field must be assigned here exactly once; a new handlersN field needs a
        // matching line here or the class will not compile.
        this.handlers0 = new ArrayList<>();
        this.handlers49 = new ArrayList<>();
        this.handlers162 = new ArrayList<>();
        this.handlers35 = new ArrayList<>();
        this.handlers106 = new ArrayList<>();
        this.handlers1 = new ArrayList<>();
        this.handlers37 = new ArrayList<>();
        this.handlers38 = new ArrayList<>();
        this.handlers39 = new ArrayList<>();
        this.handlers2 = new ArrayList<>();
        this.handlers3 = new ArrayList<>();
        this.handlers4 = new ArrayList<>();
        this.handlers5 = new ArrayList<>();
        this.handlers6 = new ArrayList<>();
        this.handlers127 = new ArrayList<>();
        this.handlers159 = new ArrayList<>();
        this.handlers188 = new ArrayList<>();
        this.handlers216 = new ArrayList<>();
        this.handlers7 = new ArrayList<>();
        this.handlers12 = new ArrayList<>();
        this.handlers8 = new ArrayList<>();
        this.handlers53 = new ArrayList<>();
        this.handlers131 = new ArrayList<>();
        this.handlers9 = new ArrayList<>();
        this.handlers10 = new ArrayList<>();
        this.handlers258 = new ArrayList<>();
        this.handlers262 = new ArrayList<>();
        this.handlers393 = new ArrayList<>();
        this.handlers259 = new ArrayList<>();
        this.handlers15 = new ArrayList<>();
        this.handlers34 = new ArrayList<>();
        this.handlers18 = new ArrayList<>();
        this.handlers19 = new ArrayList<>();
        this.handlers101 = new ArrayList<>();
        this.handlers20 = new ArrayList<>();
        this.handlers21 = new ArrayList<>();
        this.handlers23 = new ArrayList<>();
        this.handlers375 = new ArrayList<>();
        this.handlers72 = new ArrayList<>();
        this.handlers128 = new ArrayList<>();
        this.handlers129 = new ArrayList<>();
        this.handlers160 = new ArrayList<>();
        this.handlers161 = new ArrayList<>();
        this.handlers164 = new ArrayList<>();
        this.handlers165 = new ArrayList<>();
        this.handlers208 = new ArrayList<>();
        this.handlers209 = new ArrayList<>();
        this.handlers167 = new ArrayList<>();
        this.handlers210 = new ArrayList<>();
        this.handlers169 = new ArrayList<>();
        this.handlers174 = new ArrayList<>();
        this.handlers177 = new ArrayList<>();
        this.handlers178 = new ArrayList<>();
        this.handlers184 = new ArrayList<>();
        this.handlers185 = new ArrayList<>();
        this.handlers186 = new ArrayList<>();
        this.handlers187 = new ArrayList<>();
        this.handlers225 = new ArrayList<>();
        this.handlers285 = new ArrayList<>();
        this.handlers312 = new ArrayList<>();
        this.handlers317 = new ArrayList<>();
        this.handlers206 = new ArrayList<>();
        this.handlers207 = new ArrayList<>();
        this.handlers31 = new ArrayList<>();
        this.handlers32 = new ArrayList<>();
        this.handlers148 = new ArrayList<>();
        this.handlers149 = new ArrayList<>();
        this.handlers150 = new ArrayList<>();
        this.handlers142 = new ArrayList<>();
        this.handlers151 = new ArrayList<>();
        this.handlers26 = new ArrayList<>();
        this.handlers158 = new ArrayList<>();
        this.handlers27 = new ArrayList<>();
        this.handlers264 = new ArrayList<>();
        this.handlers28 = new ArrayList<>();
        this.handlers33 = new ArrayList<>();
        this.handlers30 = new ArrayList<>();
        this.handlers51 = new ArrayList<>();
        this.handlers103 = new ArrayList<>();
        this.handlers55 = new ArrayList<>();
        this.handlers132 = new ArrayList<>();
        this.handlers227 = new ArrayList<>();
        this.handlers145 = new ArrayList<>();
        this.handlers82 = new ArrayList<>();
        this.handlers80 = new ArrayList<>();
        this.handlers81 = new ArrayList<>();
        this.handlers200 = new ArrayList<>();
        this.handlers201 = new ArrayList<>();
        this.handlers202 = new ArrayList<>();
        this.handlers268 = new ArrayList<>();
        this.handlers78 = new ArrayList<>();
        this.handlers319 = new ArrayList<>();
        this.handlers323 = new ArrayList<>();
        this.handlers105 = new ArrayList<>();
    }

    /**
     * Convenience constructor that delegates with a new EventPool, so the resulting router holds a
     * pool no other object was given.
     */
    public EventRouter() {
        this(new EventPool());
    }

    // add listeners
    
    public void addListener0(Listener0 listener) {
        // Appends without checks. Adding the same listener twice makes it run twice per code-0
        // event. A null entry makes onEvent throw NullPointerException when it reaches that slot,
        // so the listeners after it are skipped.
        handlers0.add(listener);
    }
    /**
     * Registration order is call order for code 12; the first registration is also what stops case
     * 12 from returning early.
     */
    public void addListener12(Listener12 listener) {
        handlers12.add(listener);
    }
    /**
     * Besides getting its own callback, the first Listener19 added is what lets code-19 events
     * reach the dispatcher, since case 19 returns before dispatching while this list is empty.
     */
    public void addListener19(Listener19 listener) {
        handlers19.add(listener);
    }
    /**
     * Likewise, code-20 data reaches the filter only once at least one Listener20 has been added
     * here.
     */
    public void addListener20(Listener20 listener) {
        handlers20.add(listener);
    }
    /**
     * As with code 19, this list must be non-empty before code-21 data is passed to the
     * dispatcher.
     */
    public void addListener21(Listener21 listener) {
        handlers21.add(listener);
    }
    /**
     * Code 23 has no dispatcher or filter step, so adding here affects only the callbacks for that
     * code.
     */
    public void addListener23(Listener23 listener) {
        handlers23.add(listener);
    }
    public void addListener207(Listener207 listener) {
        handlers207.add(listener);
    }
    /**
     * Same contract as the other add methods: no duplicate or null check, and calls happen in
     * insertion order.
     */
    public void addListener31(Listener31 listener) {
        handlers31.add(listener);
    }
    public void addListener32(Listener32 listener) {
        handlers32.add(listener);
    }
    /**
     * Listeners added here are called for code 78 only; the router takes no further step for that
     * code.
     */
    public void addListener78(Listener78 listener) {
        handlers78.add(listener);
    }
    /**
     * Generic listeners get the raw Event, not an EventData wrapper, and they get it before the
     * code-specific listeners. An exception thrown by one of them ends onEvent before the switch
     * runs.
     */
    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }
    /**
     * Group listeners are kept apart from event listeners: registering an object in one list does
     * not register it in the other, even if it implements both interfaces.
     */
    public void addGroupListener(GroupListener listener) {
        groupListeners.add(listener);
    }

    /**
     * Works in up to three steps per call: generic listeners, then the code's listeners, then for
     * some codes the dispatcher or filter. Everything runs on the caller's thread, so a listener
     * that blocks delays the rest. A listener that adds to the list being looped over makes the
     * ArrayList iterator throw ConcurrentModificationException. Example: code 12 with two
     * Listener12 entries builds one EventData12 and passes that object to both, in the order they
     * were added.
     */
    @Override
    public void onEvent(Event event) {
        // Runs before the switch, so generic listeners see the event even when its code has no
        // case or the matching list is empty.
        for (EventListener listener : eventListeners) listener.onEvent(event);
        // handler lists typed as Object are only iterated; no callback is made on them
        switch (event.getCode()) {
            // Every case follows one pattern: return at once if the list is empty, otherwise wrap
            // the event in the code's EventData type and loop over the list. Each case ends in
            // return, so none falls through into the next.
            case 0: {
                // The empty check comes before construction, so no EventData0 is built when no
                // listener would receive it.
                if(handlers0.size() == 0) return;
                // One wrapper per event, and the same instance goes to every Listener0 entry in
                // turn.
                EventData0 data = new EventData0(event);
                for (Listener0 listener : handlers0) listener.onEvent(data);
            } return;
            // In this case and the other Object-typed cases, the EventData object is still built
            // whenever the list is non-empty, so any work or exception in its constructor happens
            // even though the loop makes no call.
            case 49: {
                if(handlers49.size() == 0) return;
                EventData49 data = new EventData49(event);
                for (Object listener : handlers49) {}
            } return;
            case 162: {
                if(handlers162.size() == 0) return;
                EventData162 data = new EventData162(event);
                for (Object listener : handlers162) {}
            } return;
            case 35: {
                if(handlers35.size() == 0) return;
                EventData35 data = new EventData35(event);
                for (Object listener : handlers35) {}
            } return;
            case 106: {
                if(handlers106.size() == 0) return;
                EventData106 data = new EventData106(event);
                for (Object listener : handlers106) {}
            } return;
            case 1: {
                if(handlers1.size() == 0) return;
                EventData1 data = new EventData1(event);
                for (Object listener : handlers1) {}
            } return;
            case 37: {
                if(handlers37.size() == 0) return;
                EventData37 data = new EventData37(event);
                for (Object listener : handlers37) {}
            } return;
            case 38: {
                if(handlers38.size() == 0) return;
                EventData38 data = new EventData38(event);
                for (Object listener : handlers38) {}
            } return;
            case 39: {
                if(handlers39.size() == 0) return;
                EventData39 data = new EventData39(event);
                for (Object listener : handlers39) {}
            } return;
            case 2: {
                if(handlers2.size() == 0) return;
                EventData2 data = new EventData2(event);
                for (Object listener : handlers2) {}
            } return;
            case 3: {
                if(handlers3.size() == 0) return;
                EventData3 data = new EventData3(event);
                for (Object listener : handlers3) {}
            } return;
            case 4: {
                if(handlers4.size() == 0) return;
                EventData4 data = new EventData4(event);
                for (Object listener : handlers4) {}
            } return;
            case 5: {
                if(handlers5.size() == 0) return;
                EventData5 data = new EventData5(event);
                for (Object listener : handlers5) {}
            } return;
            case 6: {
                if(handlers6.size() == 0) return;
                EventData6 data = new EventData6(event);
                for (Object listener : handlers6) {}
            } return;
            case 127: {
                if(handlers127.size() == 0) return;
                EventData127 data = new EventData127(event);
                for (Object listener : handlers127) {}
            } return;
            case 159: {
                if(handlers159.size() == 0) return;
                EventData159 data = new EventData159(event);
                for (Object listener : handlers159) {}
            } return;
            case 188: {
                if(handlers188.size() == 0) return;
                EventData188 data = new EventData188(event);
                for (Object listener : handlers188) {}
            } return;
            case 216: {
                if(handlers216.size() == 0) return;
                EventData216 data = new EventData216(event);
                for (Object listener : handlers216) {}
            } return;
            case 7: {
                if(handlers7.size() == 0) return;
                EventData7 data = new EventData7(event);
                for (Object listener : handlers7) {}
            } return;
            // Case 12 mirrors case 0, using Listener12 and EventData12.
            case 12: {
                if(handlers12.size() == 0) return;
                EventData12 data = new EventData12(event);
                for (Listener12 listener : handlers12) listener.onEvent(data);
            } return;
            case 8: {
                if(handlers8.size() == 0) return;
                EventData8 data = new EventData8(event);
                for (Object listener : handlers8) {}
            } return;
            case 53: {
                if(handlers53.size() == 0) return;
                EventData53 data = new EventData53(event);
                for (Object listener : handlers53) {}
            } return;
            case 131: {
                if(handlers131.size() == 0) return;
                EventData131 data = new EventData131(event);
                for (Object listener : handlers131) {}
            } return;
            case 9: {
                if(handlers9.size() == 0) return;
                EventData9 data = new EventData9(event);
                for (Object listener : handlers9) {}
            } return;
            case 10: {
                if(handlers10.size() == 0) return;
                EventData10 data = new EventData10(event);
                for (Object listener : handlers10) {}
            } return;
            case 258: {
                if(handlers258.size() == 0) return;
                EventData258 data = new EventData258(event);
                for (Object listener : handlers258) {}
            } return;
            case 262: {
                if(handlers262.size() == 0) return;
                EventData262 data = new EventData262(event);
                for (Object listener : handlers262) {}
            } return;
            case 393: {
                if(handlers393.size() == 0) return;
                EventData393 data = new EventData393(event);
                for (Object listener : handlers393) {}
            } return;
            case 259: {
                if(handlers259.size() == 0) return;
                EventData259 data = new EventData259(event);
                for (Object listener : handlers259) {}
            } return;
            case 15: {
                if(handlers15.size() == 0) return;
                EventData15 data = new EventData15(event);
                for (Object listener : handlers15) {}
            } return;
            // First of the codes that also hand data to the dispatcher. Because the empty check
            // comes first, a code-34 event reaches the dispatcher only while handlers34 has at
            // least one entry.
            case 34: {
                if(handlers34.size() == 0) return;
                EventData34 data = new EventData34(event);
                for (Object listener : handlers34) {}
                // Dispatch comes after the loop, so the dispatcher sees the data only after every
                // entry for the code has been visited.
                dispatcher.dispatch(data);
            } return;
            case 18: {
                if(handlers18.size() == 0) return;
                EventData18 data = new EventData18(event);
                for (Object listener : handlers18) {}
                // Same order as code 34: loop first, then the dispatcher.
                dispatcher.dispatch(data);
            } return;
            // Example: with one Listener19 added, a code-19 event goes to eventListeners, then to
            // that listener, then to dispatcher.dispatch with the same EventData19. With none
            // added, handling stops after eventListeners.
            case 19: {
                if(handlers19.size() == 0) return;
                EventData19 data = new EventData19(event);
                for (Listener19 listener : handlers19) listener.onEvent(data);
                // If a Listener19 throws, this call is skipped for that event.
                dispatcher.dispatch(data);
            } return;
            case 101: {
                if(handlers101.size() == 0) return;
                EventData101 data = new EventData101(event);
                for (Object listener : handlers101) {}
                dispatcher.dispatch(data);
            } return;
            // The only case that ends in the filter rather than the dispatcher.
            case 20: {
                if(handlers20.size() == 0) return;
                EventData20 data = new EventData20(event);
                for (Listener20 listener : handlers20) listener.onEvent(data);
                // The filter receives the typed EventData20, not the raw Event. This step is
                // skipped whenever handlers20 is empty.
                filter.onEvent(data);
            } return;
            case 21: {
                if(handlers21.size() == 0) return;
                EventData21 data = new EventData21(event);
                for (Listener21 listener : handlers21) listener.onEvent(data);
                // As for code 19, the code-21 listeners have all returned before the dispatcher
                // gets the data.
                dispatcher.dispatch(data);
            } return;
            // Code 23 ends after its listeners; neither the dispatcher nor the filter is involved.
            case 23: {
                if(handlers23.size() == 0) return;
                EventData23 data = new EventData23(event);
                for (Listener23 listener : handlers23) listener.onEvent(data);
            } return;
            case 375: {
                if(handlers375.size() == 0) return;
                EventData375 data = new EventData375(event);
                for (Object listener : handlers375) {}
            } return;
            case 72: {
                if(handlers72.size() == 0) return;
                EventData72 data = new EventData72(event);
                for (Object listener : handlers72) {}
            } return;
            case 128: {
                if(handlers128.size() == 0) return;
                EventData128 data = new EventData128(event);
                for (Object listener : handlers128) {}
            } return;
            case 129: {
                if(handlers129.size() == 0) return;
                EventData129 data = new EventData129(event);
                for (Object listener : handlers129) {}
            } return;
            case 160: {
                if(handlers160.size() == 0) return;
                EventData160 data = new EventData160(event);
                for (Object listener : handlers160) {}
            } return;
            case 161: {
                if(handlers161.size() == 0) return;
                EventData161 data = new EventData161(event);
                for (Object listener : handlers161) {}
            } return;
            case 164: {
                if(handlers164.size() == 0) return;
                EventData164 data = new EventData164(event);
                for (Object listener : handlers164) {}
            } return;
            case 165: {
                if(handlers165.size() == 0) return;
                EventData165 data = new EventData165(event);
                for (Object listener : handlers165) {}
            } return;
            case 208: {
                if(handlers208.size() == 0) return;
                EventData208 data = new EventData208(event);
                for (Object listener : handlers208) {}
            } return;
            case 209: {
                if(handlers209.size() == 0) return;
                EventData209 data = new EventData209(event);
                for (Object listener : handlers209) {}
            } return;
            case 167: {
                if(handlers167.size() == 0) return;
                EventData167 data = new EventData167(event);
                for (Object listener : handlers167) {}
            } return;
            case 210: {
                if(handlers210.size() == 0) return;
                EventData210 data = new EventData210(event);
                for (Object listener : handlers210) {}
            } return;
            case 169: {
                if(handlers169.size() == 0) return;
                EventData169 data = new EventData169(event);
                for (Object listener : handlers169) {}
            } return;
            case 174: {
                if(handlers174.size() == 0) return;
                EventData174 data = new EventData174(event);
                for (Object listener : handlers174) {}
            } return;
            case 177: {
                if(handlers177.size() == 0) return;
                EventData177 data = new EventData177(event);
                for (Object listener : handlers177) {}
            } return;
            case 178: {
                if(handlers178.size() == 0) return;
                EventData178 data = new EventData178(event);
                for (Object listener : handlers178) {}
            } return;
            case 184: {
                if(handlers184.size() == 0) return;
                EventData184 data = new EventData184(event);
                for (Object listener : handlers184) {}
            } return;
            case 185: {
                if(handlers185.size() == 0) return;
                EventData185 data = new EventData185(event);
                for (Object listener : handlers185) {}
            } return;
            case 186: {
                if(handlers186.size() == 0) return;
                EventData186 data = new EventData186(event);
                for (Object listener : handlers186) {}
            } return;
            case 187: {
                if(handlers187.size() == 0) return;
                EventData187 data = new EventData187(event);
                for (Object listener : handlers187) {}
            } return;
            case 225: {
                if(handlers225.size() == 0) return;
                EventData225 data = new EventData225(event);
                for (Object listener : handlers225) {}
            } return;
            case 285: {
                if(handlers285.size() == 0) return;
                EventData285 data = new EventData285(event);
                for (Object listener : handlers285) {}
            } return;
            case 312: {
                if(handlers312.size() == 0) return;
                EventData312 data = new EventData312(event);
                for (Object listener : handlers312) {}
            } return;
            case 317: {
                if(handlers317.size() == 0) return;
                EventData317 data = new EventData317(event);
                for (Object listener : handlers317) {}
            } return;
            case 206: {
                if(handlers206.size() == 0) return;
                EventData206 data = new EventData206(event);
                for (Object listener : handlers206) {}
            } return;
            // Case labels are not in numeric order, which does not matter because a switch picks
            // the single matching label. Label 207 is paired with handlers207 and EventData207, so
            // a new code needs its label, list and data type to agree.
            case 207: {
                if(handlers207.size() == 0) return;
                EventData207 data = new EventData207(event);
                for (Listener207 listener : handlers207) listener.onEvent(data);
            } return;
            // Codes 31 and 32 each have their own list and wrapper and, like code 23, end after
            // their listeners.
            case 31: {
                if(handlers31.size() == 0) return;
                EventData31 data = new EventData31(event);
                for (Listener31 listener : handlers31) listener.onEvent(data);
            } return;
            case 32: {
                if(handlers32.size() == 0) return;
                EventData32 data = new EventData32(event);
                for (Listener32 listener : handlers32) listener.onEvent(data);
            } return;
            case 148: {
                if(handlers148.size() == 0) return;
                EventData148 data = new EventData148(event);
                for (Object listener : handlers148) {}
            } return;
            case 149: {
                if(handlers149.size() == 0) return;
                EventData149 data = new EventData149(event);
                for (Object listener : handlers149) {}
            } return;
            case 150: {
                if(handlers150.size() == 0) return;
                EventData150 data = new EventData150(event);
                for (Object listener : handlers150) {}
            } return;
            // Code 142 is the one dispatcher-bound code in this later group; its data goes to the
            // dispatcher after the loop, and only if handlers142 is non-empty.
            case 142: {
                if(handlers142.size() == 0) return;
                EventData142 data = new EventData142(event);
                for (Object listener : handlers142) {}
                dispatcher.dispatch(data);
            } return;
            case 151: {
                if(handlers151.size() == 0) return;
                EventData151 data = new EventData151(event);
                for (Object listener : handlers151) {}
            } return;
            case 26: {
                if(handlers26.size() == 0) return;
                EventData26 data = new EventData26(event);
                for (Object listener : handlers26) {}
            } return;
            case 158: {
                if(handlers158.size() == 0) return;
                EventData158 data = new EventData158(event);
                for (Object listener : handlers158) {}
            } return;
            case 27: {
                if(handlers27.size() == 0) return;
                EventData27 data = new EventData27(event);
                for (Object listener : handlers27) {}
            } return;
            case 264: {
                if(handlers264.size() == 0) return;
                EventData264 data = new EventData264(event);
                for (Object listener : handlers264) {}
            } return;
            case 28: {
                if(handlers28.size() == 0) return;
                EventData28 data = new EventData28(event);
                for (Object listener : handlers28) {}
            } return;
            case 33: {
                if(handlers33.size() == 0) return;
                EventData33 data = new EventData33(event);
                for (Object listener : handlers33) {}
            } return;
            case 30: {
                if(handlers30.size() == 0) return;
                EventData30 data = new EventData30(event);
                for (Object listener : handlers30) {}
            } return;
            case 51: {
                if(handlers51.size() == 0) return;
                EventData51 data = new EventData51(event);
                for (Object listener : handlers51) {}
            } return;
            case 103: {
                if(handlers103.size() == 0) return;
                EventData103 data = new EventData103(event);
                for (Object listener : handlers103) {}
            } return;
            case 55: {
                if(handlers55.size() == 0) return;
                EventData55 data = new EventData55(event);
                for (Object listener : handlers55) {}
            } return;
            case 132: {
                if(handlers132.size() == 0) return;
                EventData132 data = new EventData132(event);
                for (Object listener : handlers132) {}
            } return;
            case 227: {
                if(handlers227.size() == 0) return;
                EventData227 data = new EventData227(event);
                for (Object listener : handlers227) {}
            } return;
            case 145: {
                if(handlers145.size() == 0) return;
                EventData145 data = new EventData145(event);
                for (Object listener : handlers145) {}
            } return;
            case 82: {
                if(handlers82.size() == 0) return;
                EventData82 data = new EventData82(event);
                for (Object listener : handlers82) {}
            } return;
            case 80: {
                if(handlers80.size() == 0) return;
                EventData80 data = new EventData80(event);
                for (Object listener : handlers80) {}
            } return;
            case 81: {
                if(handlers81.size() == 0) return;
                EventData81 data = new EventData81(event);
                for (Object listener : handlers81) {}
            } return;
            case 200: {
                if(handlers200.size() == 0) return;
                EventData200 data = new EventData200(event);
                for (Object listener : handlers200) {}
            } return;
            case 201: {
                if(handlers201.size() == 0) return;
                EventData201 data = new EventData201(event);
                for (Object listener : handlers201) {}
            } return;
            case 202: {
                if(handlers202.size() == 0) return;
                EventData202 data = new EventData202(event);
                for (Object listener : handlers202) {}
            } return;
            case 268: {
                if(handlers268.size() == 0) return;
                EventData268 data = new EventData268(event);
                for (Object listener : handlers268) {}
            } return;
            // Code 78 is the last case with a typed callback; like code 0, it calls each
            // Listener78 and does nothing more.
            case 78: {
                if(handlers78.size() == 0) return;
                EventData78 data = new EventData78(event);
                for (Listener78 listener : handlers78) listener.onEvent(data);
            } return;
            case 319: {
                if(handlers319.size() == 0) return;
                EventData319 data = new EventData319(event);
                for (Object listener : handlers319) {}
            } return;
            case 323: {
                if(handlers323.size() == 0) return;
                EventData323 data = new EventData323(event);
                for (Object listener : handlers323) {}
            } return;
            // Last label. An event whose code matches no case leaves the switch with no effect, so
            // only the generic listeners will have seen it.
            case 105: {
                if(handlers105.size() == 0) return;
                EventData105 data = new EventData105(event);
                for (Object listener : handlers105) {}
            } return;
        }
    }

    /**
     * Passes the group event, unchanged and in registration order, to each GroupListener. There is
     * no code switch, wrapping, dispatcher or filter step here.
     */
    @Override
    public void onGroupEvent(GroupEvent groupEvent) {
        // An exception from one group listener stops the loop, so listeners added after it miss
        // that event.
        for (GroupListener listener : groupListeners) listener.onGroupEvent(groupEvent);
    }
}
