package menu;

/**
 * Holds the class name of the menu screen view model.
 */
public final class MenuViewModelNames {

    public static String viewModelClassName() {
        // Unmapped fully qualified name; MenuViewModelResolver passes it through ClassNameMapper.
        return "de.peltetro.lookup.ui.main.menu.MenuScreenViewModel";
    }
}
