package menu;

import uf.ClassNameMapper;
import uj.NameProvider;

/**
 * Resolves the menu screen view model's class name through {@link ClassNameMapper}.
 */
public final class MenuViewModelResolver implements NameProvider {

    public static String resolvedViewModelName() {
        // Maps the raw name again on every call; nothing is cached here.
        return ClassNameMapper.map(MenuViewModelNames.viewModelClassName());
    }
}
