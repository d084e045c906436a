// Stands in for Expo's generated package list: getPackageList() lists the packages the app links.
package expo.modules;

import expo.modules.core.interfaces.Package;
import java.util.ArrayList;
import java.util.List;

public class ExpoModulesPackageList {
    public static final List<Package> packages = new ArrayList<>();

    public static List<Package> getPackageList() {
        return packages;
    }
}
