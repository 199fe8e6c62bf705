package app.capability;

/**
 * Constructed with a file path. write and close have empty bodies, so nothing is recorded.
 */
public class CapabilityLog {

    CapabilityLog(String s) {}
    void write(String s) {}
    void close() {}
}
