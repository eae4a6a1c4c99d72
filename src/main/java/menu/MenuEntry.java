package menu;

/**
 * Menu item holder of FragmentMenu (its field menuItemHolder); no member of it is used.
 */
public class MenuEntry {
}
