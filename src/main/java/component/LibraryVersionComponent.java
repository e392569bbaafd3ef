package component;

import di.ComponentSpec;

/**
 * Creates a component that publishes the version of a library.
 */
public class LibraryVersionComponent {

    public static ComponentSpec<?> createComponent(String name, String version) {
        return ComponentSpec.forValue(VersionEntry.create(name, version), VersionEntry.class);
    }
}
