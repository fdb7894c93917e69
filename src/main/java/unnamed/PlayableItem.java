package unnamed;

/** Anything the player can hold; two items are the same item when their ids match. */
public class PlayableItem {
    protected long id;

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayableItem && ((PlayableItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
