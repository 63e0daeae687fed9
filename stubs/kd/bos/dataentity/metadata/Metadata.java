// Stand-in for the host platform: the metadata of an entity, an entry or a field, known by its name.
package kd.bos.dataentity.metadata;

public class Metadata {
    private final String name;

    public Metadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
