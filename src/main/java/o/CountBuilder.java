/*
 * Builder for PayloadInfo that starts from its default instance; each setter calls ensureMutable
 * before writing and returns this so calls chain.
 */
package o;

public final class CountBuilder extends GeneratedBuilder {
    private CountBuilder() {
        super(PayloadInfo.getDefaultInstance());
    }

    public final CountBuilder setCount(int i) {
        ensureMutable();
        ((PayloadInfo) this.instance).count = i;
        return this;
    }

    public final CountBuilder setSizeCode(int i) {
        ensureMutable();
        PayloadInfo.setSizeCode((PayloadInfo) this.instance, i);
        return this;
    }

    /**
     * PayloadInfo.dynamicMethod creates builders through this constructor, passing null.
     */
    CountBuilder(PayloadInfoSwitchMap map) {
        super(PayloadInfo.getDefaultInstance());
    }
}
