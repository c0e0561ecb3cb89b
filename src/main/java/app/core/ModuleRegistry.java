/*
 * Holds the active module id; setActiveModule only overwrites it.
 */
package app.core;

public class ModuleRegistry {
    public long activeModuleId;

    public void setActiveModule(long moduleId) {
        activeModuleId = moduleId;
    }
}
