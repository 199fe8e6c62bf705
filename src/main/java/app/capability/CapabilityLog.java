/*
 * Holds a path constructor plus write and close methods, all with empty bodies.
 */
package app.capability;

public class CapabilityLog {

    CapabilityLog(String path) {}
    void write(String text) {}
    void close() {}
}
