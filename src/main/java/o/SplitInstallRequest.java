/*
 * Request holding lists of module names and locales, assembled with the nested Builder. Calling
 * build copies the builder's lists into a new request.
 */
package o;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitInstallRequest {
    private final List languages;
    private final List moduleNames;

    public static class Builder {
        private final List languages;
        private final List moduleNames;

        private Builder() {
            this.moduleNames = new ArrayList();
            this.languages = new ArrayList();
        }

        /**
         * The token is unused; this constructor only delegates to the private one that creates
         * empty lists.
         */
        Builder(BuilderToken token) {
            this();
        }

        public Builder addLanguage(Locale locale) {
            this.languages.add(locale);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(this, null);
        }

        static List getLanguages(Builder builder) {
            return builder.languages;
        }

        static List getModuleNames(Builder builder) {
            return builder.moduleNames;
        }
    }

    SplitInstallRequest(Builder builder, RequestToken token) {
        // The lists are copied, so locales added to the builder after build do not change this
        // request.
        this.moduleNames = new ArrayList(Builder.getModuleNames(builder));
        this.languages = new ArrayList(Builder.getLanguages(builder));
    }

    public static Builder newBuilder() {
        return new Builder(null);
    }

    @Override
    public String toString() {
        // For a request with only Locale.US added, this gives
        // SplitInstallRequest{modulesNames=[],languages=[en_US]}.
        return String.format("SplitInstallRequest{modulesNames=%s,languages=%s}", this.moduleNames, this.languages);
    }

    public List<String> getModuleNames() {
        // Returns the internal list itself, so any change the caller makes also changes this
        // request.
        return this.moduleNames;
    }

    public List<Locale> getLanguages() {
        return this.languages;
    }
}
