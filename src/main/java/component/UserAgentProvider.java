/*
 * Builds a user-agent string of "name/version" pairs separated by spaces. The string for injected
 * VersionEntry components is fixed at construction, and getUserAgent appends the entries held in
 * VersionRegistry at call time.
 */
package component;

import di.ComponentDependency;
import di.ComponentSpec;

import java.util.Iterator;
import java.util.Set;

public class UserAgentProvider implements UserAgentSource {
    /**
     * Formatted once from the injected set; later changes only reach the result through storage.
     */
    private final String userAgent;
    private final VersionRegistry storage;

    UserAgentProvider(Set<VersionEntry> components, VersionRegistry storage) {
        this.userAgent = formatUserAgent(components);
        this.storage = storage;
    }

    /**
     * Registers the user agent source, built from all library versions.
     */
    public static ComponentSpec<UserAgentSource> createComponent() {
        return ComponentSpec.builder(UserAgentSource.class)
                .add(ComponentDependency.setOf(VersionEntry.class))
                .factory(ComponentFactory.getInstance())
                .build();
    }

    private static String formatUserAgent(Set<VersionEntry> components) {
        StringBuilder userAgent = new StringBuilder();

        // For entries a 1.0 and b 2.0 this gives "a/1.0 b/2.0"; order follows the set's iteration,
        // and an empty set gives "".
        for (Iterator<VersionEntry> iterator = components.iterator(); iterator.hasNext(); ) {
            VersionEntry component = iterator.next();
            userAgent.append(component.getName())
                    .append('/')
                    .append(component.getVersion());
            if (iterator.hasNext()) {
                userAgent.append(' ');
            }
        }

        return userAgent.toString();
    }

    @Override
    public String getUserAgent() {
        Set<VersionEntry> storedComponents = this.storage.getVersions();
        // With no stored versions the fixed string is returned as is; otherwise the stored pairs
        // follow it after one space.
        if (storedComponents.isEmpty()) {
            return this.userAgent;
        } else {
            StringBuilder userAgentBuilder = new StringBuilder(this.userAgent);
            userAgentBuilder.append(' ').append(formatUserAgent(this.storage.getVersions()));
            return userAgentBuilder.toString();
        }
    }
}
