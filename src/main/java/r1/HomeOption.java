/*
 * An immutable tile description: the constructor fixes the icon resource, id and title, and
 * nothing changes them afterwards, so a tile's id stays stable for dispatch.
 */
package r1;

/**
 * A home screen tile: its icon, the id ActivityMain dispatches on, and its title.
 */
public class HomeOption {

    private final int iconRes;
    private final int id;
    private final String title;

    public HomeOption(int iconRes, int id, String title) {
        this.iconRes = iconRes;
        this.id = id;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
