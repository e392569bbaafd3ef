/*
 * Singleton creator that builds a UserAgentProvider from every VersionEntry in the lookup plus the
 * shared VersionRegistry.
 */
package component;

import di.ComponentCreator;
import di.ComponentLookup;

final class ComponentFactory implements ComponentCreator {
    private static final ComponentFactory INSTANCE = new ComponentFactory();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private ComponentFactory() {
    }

    @Override
    public Object create(ComponentLookup component) {
        return
                new UserAgentProvider(component.getAll(VersionEntry.class), VersionRegistry.getInstance());
    }

    public static ComponentCreator getInstance() {
        return INSTANCE;
    }

}
