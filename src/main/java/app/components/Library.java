package app.components;

/**
 * A library name and its version, as published into the component set.
 */
public final class Library {

    private final String name;
    private final String version;

    private Library(String name, String version) {
        this.name = name;
        this.version = version;
    }

    static Library create(String name, String version) {
        return new Library(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
