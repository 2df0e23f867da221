/*
 * Builds a Message held in the inherited field MediaBrowserCompat$CustomActionResultReceiver,
 * offering chained setters and read-only getters over it. A setter calls addOnTrimMemoryListener()
 * and then passes the held Message and its argument to a static Message helper, returning this so
 * calls can chain. The getters skip that first call and read the held Message directly. Overloads
 * that take a LabelBuilder, SettingsBuilder or ListBuilder2 first turn the nested builder into a
 * value with initViewTreeOwners() and cast it. The two list getters wrap the Message's lists in
 * unmodifiable views.
 */
package o;

import java.util.Collections;
import java.util.List;

public final class MessageBuilder extends amW {
    /**
     * Starts from Message.DEFAULT_INSTANCE. From then on the class reaches the Message under
     * construction only through the inherited field, cast to Message.
     */
    private MessageBuilder() {
        super(Message.DEFAULT_INSTANCE);
    }

    /**
     * The argument is ignored, so any value, null included, yields the same builder as the private
     * constructor.
     */
    MessageBuilder(FieldTypeMap baseMessage) {
        this();
    }

    public final String IconCompatParcelizer() {
        return ((Message) this.MediaBrowserCompat$CustomActionResultReceiver).MediaBrowserCompat$MediaItem();
    }

    /**
     * Each setter here calls addOnTrimMemoryListener() before its Message helper, and new setters
     * keep that order. This int overload and the long one below share the helper name
     * Message.MediaBrowserCompat$CustomActionResultReceiver, so Java picks the helper by argument
     * type: IconCompatParcelizer(5) reaches the int helper, IconCompatParcelizer(5L) the long one.
     */
    public final MessageBuilder IconCompatParcelizer(int i) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$CustomActionResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, i);
        return this;
    }

    public final MessageBuilder IconCompatParcelizer(long j) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$CustomActionResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    /**
     * The Iterable is passed on unchanged. The five Iterable overloads each reach a different
     * Message helper (access$1600, access$1300, the named Iterable helper, access$600,
     * access$1800), so the target depends on the builder method's name, not the argument.
     */
    public final MessageBuilder IconCompatParcelizer(Iterable iterable) {
        addOnTrimMemoryListener();
        Message.access$1600((Message) this.MediaBrowserCompat$CustomActionResultReceiver, iterable);
        return this;
    }

    public final MessageBuilder IconCompatParcelizer(String str) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$CustomActionResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    /**
     * initViewTreeOwners() produces the nested builder's result, cast to FlagMessage2; any other
     * result type throws ClassCastException. The value then goes to access$2000, the same helper
     * the FlagMessage2 overload of MediaBrowserCompat$CustomActionResultReceiver reaches.
     */
    public final MessageBuilder IconCompatParcelizer(LabelBuilder labelBuilder) {
        addOnTrimMemoryListener();
        Message.access$2000((Message) this.MediaBrowserCompat$CustomActionResultReceiver, (FlagMessage2) labelBuilder.initViewTreeOwners());
        return this;
    }

    /**
     * Plain read from the held Message, with no addOnTrimMemoryListener() call.
     */
    public final int MediaBrowserCompat$CustomActionResultReceiver() {
        return ((Message) this.MediaBrowserCompat$CustomActionResultReceiver).onActivityResult();
    }

    public final MessageBuilder MediaBrowserCompat$CustomActionResultReceiver(int i) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$MediaItem((Message) this.MediaBrowserCompat$CustomActionResultReceiver, i);
        return this;
    }

    /**
     * This long overload goes to access$3200, while the int overload above goes to
     * Message.MediaBrowserCompat$MediaItem. Changing a parameter type here therefore retargets the
     * call to a different helper.
     */
    public final MessageBuilder MediaBrowserCompat$CustomActionResultReceiver(long j) {
        addOnTrimMemoryListener();
        Message.access$3200((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder MediaBrowserCompat$CustomActionResultReceiver(Iterable iterable) {
        addOnTrimMemoryListener();
        Message.access$1300((Message) this.MediaBrowserCompat$CustomActionResultReceiver, iterable);
        return this;
    }

    public final MessageBuilder MediaBrowserCompat$CustomActionResultReceiver(String str) {
        addOnTrimMemoryListener();
        Message.access$1900((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    /**
     * The settings builder's result must be a Settings3 for the cast to succeed before access$800
     * receives it.
     */
    public final MessageBuilder MediaBrowserCompat$CustomActionResultReceiver(SettingsBuilder settingsBuilder) {
        addOnTrimMemoryListener();
        Message.access$800((Message) this.MediaBrowserCompat$CustomActionResultReceiver, (Settings3) settingsBuilder.initViewTreeOwners());
        return this;
    }

    public final MessageBuilder MediaBrowserCompat$CustomActionResultReceiver(FlagMessage2 flagMessage2) {
        addOnTrimMemoryListener();
        Message.access$2000((Message) this.MediaBrowserCompat$CustomActionResultReceiver, flagMessage2);
        return this;
    }

    /**
     * Takes no value: access$3700 acts on the held Message alone. The other argument-free setters
     * have the same shape, each with its own helper.
     */
    public final MessageBuilder MediaBrowserCompat$ItemReceiver() {
        addOnTrimMemoryListener();
        Message.access$3700((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder MediaBrowserCompat$ItemReceiver(long j) {
        addOnTrimMemoryListener();
        Message.access$2800((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder MediaBrowserCompat$ItemReceiver(String str) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$MediaItem((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    /**
     * The index goes straight to the Message, so a bad index fails inside Message, not here.
     */
    public final FlagMessage2 MediaBrowserCompat$ItemReceiver(int i) {
        return ((Message) this.MediaBrowserCompat$CustomActionResultReceiver).MediaBrowserCompat$CustomActionResultReceiver(i);
    }

    /**
     * The view wraps the list object the Message returns at call time. Calling add or remove on it
     * throws UnsupportedOperationException, so callers cannot change the list through this getter.
     */
    public final List MediaBrowserCompat$MediaItem() {
        return Collections.unmodifiableList(((Message) this.MediaBrowserCompat$CustomActionResultReceiver).PlaybackStateCompat$CustomAction());
    }

    public final MessageItem MediaBrowserCompat$MediaItem(int i) {
        return ((Message) this.MediaBrowserCompat$CustomActionResultReceiver).read(i);
    }

    /**
     * Same builder name as the String overload below, but the long goes to
     * Message.MediaBrowserCompat$MediaItem(Message, long) and the String to access$1200.
     */
    public final MessageBuilder MediaBrowserCompat$MediaItem(long j) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$MediaItem((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder MediaBrowserCompat$MediaItem(String str) {
        addOnTrimMemoryListener();
        Message.access$1200((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    public final long MediaBrowserCompat$SearchResultReceiver() {
        return ((Message) this.MediaBrowserCompat$CustomActionResultReceiver).onCreate();
    }

    /**
     * The int value reaches access$3100, while the long overload of the same name reaches
     * Message.MediaBrowserCompat$ItemReceiver(Message, long).
     */
    public final MessageBuilder MediaBrowserCompat$SearchResultReceiver(int i) {
        addOnTrimMemoryListener();
        Message.access$3100((Message) this.MediaBrowserCompat$CustomActionResultReceiver, i);
        return this;
    }

    public final MessageBuilder MediaBrowserCompat$SearchResultReceiver(long j) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$ItemReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder MediaBrowserCompat$SearchResultReceiver(String str) {
        addOnTrimMemoryListener();
        Message.access$2400((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    public final MessageBuilder MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver() {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$SearchResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver(String str) {
        addOnTrimMemoryListener();
        Message.access$1000((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    /**
     * Returns an int computed by the held Message, with no write-side call first.
     */
    public final int MediaDescriptionCompat() {
        return ((Message) this.MediaBrowserCompat$CustomActionResultReceiver)._lambda$new$1$androidx_activity_ComponentActivity();
    }

    public final MessageBuilder MediaDescriptionCompat(long j) {
        addOnTrimMemoryListener();
        Message.access$2900((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder MediaDescriptionCompat(String str) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$ItemReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    /**
     * Long counterpart of the getters above, read directly from the Message.
     */
    public final long MediaMetadataCompat() {
        return ((Message) this.MediaBrowserCompat$CustomActionResultReceiver).onPictureInPictureModeChanged();
    }

    public final MessageBuilder MediaMetadataCompat(int i) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$ItemReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, i);
        return this;
    }

    public final MessageBuilder MediaMetadataCompat(long j) {
        addOnTrimMemoryListener();
        Message.access$3900((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder MediaMetadataCompat(String str) {
        addOnTrimMemoryListener();
        Message message = (Message) this.MediaBrowserCompat$CustomActionResultReceiver;
        int fieldNumber = Message.FIELD_NUMBER;
        throw null;
    }

    public final MessageBuilder MediaSessionCompat$QueueItem() {
        addOnTrimMemoryListener();
        Message.access$3300((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder MediaSessionCompat$QueueItem(String str) {
        addOnTrimMemoryListener();
        Message.access$2700((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    public final MessageBuilder MediaSessionCompat$ResultReceiverWrapper() {
        addOnTrimMemoryListener();
        Message.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder MediaSessionCompat$ResultReceiverWrapper(String str) {
        addOnTrimMemoryListener();
        Message.MediaSessionCompat$ResultReceiverWrapper((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    public final MessageBuilder MediaSessionCompat$Token() {
        addOnTrimMemoryListener();
        Message.access$3000((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder MediaSessionCompat$Token(String str) {
        addOnTrimMemoryListener();
        Message.MediaSessionCompat$QueueItem((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    public final MessageBuilder ParcelableVolumeInfo() {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$CustomActionResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder PlaybackStateCompat() {
        addOnTrimMemoryListener();
        Message.MediaSessionCompat$ResultReceiverWrapper((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder PlaybackStateCompat$CustomAction() {
        addOnTrimMemoryListener();
        Message.MediaSessionCompat$QueueItem((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder RatingCompat() {
        addOnTrimMemoryListener();
        Message.access$900((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder RatingCompat(long j) {
        addOnTrimMemoryListener();
        Message.access$2300((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder RatingCompat(String str) {
        addOnTrimMemoryListener();
        Message.access$1400((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    /**
     * String read from the Message, unwrapped and with no addOnTrimMemoryListener() call.
     */
    public final String RemoteActionCompatParcelizer() {
        return ((Message) this.MediaBrowserCompat$CustomActionResultReceiver).MediaMetadataCompat();
    }

    public final MessageBuilder RemoteActionCompatParcelizer(int i) {
        addOnTrimMemoryListener();
        Message.access$1500((Message) this.MediaBrowserCompat$CustomActionResultReceiver, i);
        return this;
    }

    /**
     * Pairs a position with a built MessageItem: the ListBuilder2's result is cast to MessageItem
     * before the call. write(ListBuilder2) builds the value the same way but passes no index and
     * reaches access$700 instead.
     */
    public final MessageBuilder RemoteActionCompatParcelizer(int i, ListBuilder2 listBuilder2) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$CustomActionResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, i, (MessageItem) listBuilder2.initViewTreeOwners());
        return this;
    }

    public final MessageBuilder RemoteActionCompatParcelizer(long j) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$SearchResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder RemoteActionCompatParcelizer(Iterable iterable) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$CustomActionResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, iterable);
        return this;
    }

    public final MessageBuilder RemoteActionCompatParcelizer(String str) {
        addOnTrimMemoryListener();
        Message.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    /**
     * Boolean setters come in two names: this one reaches access$4000, while read(boolean) reaches
     * access$3500.
     */
    public final MessageBuilder RemoteActionCompatParcelizer(boolean z) {
        addOnTrimMemoryListener();
        Message.access$4000((Message) this.MediaBrowserCompat$CustomActionResultReceiver, z);
        return this;
    }

    public final MessageBuilder ResultReceiver() {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$ItemReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder ResultReceiver(String str) {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$SearchResultReceiver((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    public final MessageBuilder _access$001() {
        addOnTrimMemoryListener();
        Message.access$2100((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder _access$001_2(String str) {
        addOnTrimMemoryListener();
        Message.MediaSessionCompat$Token((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    public final MessageBuilder addContentView() {
        addOnTrimMemoryListener();
        Message.access$2500((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    public final MessageBuilder createFullyDrawnExecutor() {
        addOnTrimMemoryListener();
        Message.MediaBrowserCompat$MediaItem((Message) this.MediaBrowserCompat$CustomActionResultReceiver);
        return this;
    }

    /**
     * Also an unmodifiable view, this time over the list from Message._access$001(). Changes have
     * to go through the setters that target that list.
     */
    public final List read() {
        return Collections.unmodifiableList(((Message) this.MediaBrowserCompat$CustomActionResultReceiver)._access$001());
    }

    public final MessageBuilder read(int i) {
        addOnTrimMemoryListener();
        Message.access$2200((Message) this.MediaBrowserCompat$CustomActionResultReceiver, i);
        return this;
    }

    /**
     * Passes both the index and the value to access$500, unlike read(int), which passes only the
     * int to access$2200.
     */
    public final MessageBuilder read(int i, FlagMessage2 flagMessage2) {
        addOnTrimMemoryListener();
        Message.access$500((Message) this.MediaBrowserCompat$CustomActionResultReceiver, i, flagMessage2);
        return this;
    }

    public final MessageBuilder read(long j) {
        addOnTrimMemoryListener();
        Message.access$2600((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder read(Iterable iterable) {
        addOnTrimMemoryListener();
        Message.access$600((Message) this.MediaBrowserCompat$CustomActionResultReceiver, iterable);
        return this;
    }

    public final MessageBuilder read(String str) {
        addOnTrimMemoryListener();
        Message.access$1700((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    public final MessageBuilder read(boolean z) {
        addOnTrimMemoryListener();
        Message.access$3500((Message) this.MediaBrowserCompat$CustomActionResultReceiver, z);
        return this;
    }

    /**
     * Returns the Message's String as is, without the pre-write call.
     */
    public final String write() {
        return ((Message) this.MediaBrowserCompat$CustomActionResultReceiver).onRetainNonConfigurationInstance();
    }

    public final MessageBuilder write(int i) {
        addOnTrimMemoryListener();
        Message.access$3800((Message) this.MediaBrowserCompat$CustomActionResultReceiver, i);
        return this;
    }

    public final MessageBuilder write(long j) {
        addOnTrimMemoryListener();
        Message.access$3400((Message) this.MediaBrowserCompat$CustomActionResultReceiver, j);
        return this;
    }

    public final MessageBuilder write(Iterable iterable) {
        addOnTrimMemoryListener();
        Message.access$1800((Message) this.MediaBrowserCompat$CustomActionResultReceiver, iterable);
        return this;
    }

    public final MessageBuilder write(String str) {
        addOnTrimMemoryListener();
        Message.access$1100((Message) this.MediaBrowserCompat$CustomActionResultReceiver, str);
        return this;
    }

    /**
     * Same build-and-cast as the indexed ListBuilder2 overload, without a position.
     */
    public final MessageBuilder write(ListBuilder2 listBuilder2) {
        addOnTrimMemoryListener();
        Message.access$700((Message) this.MediaBrowserCompat$CustomActionResultReceiver, (MessageItem) listBuilder2.initViewTreeOwners());
        return this;
    }
}
