/*
 * Exposes a permission name as a constant under a nested permission class.
 */
package ua.milaren.wta;

public final class Manifest {
    public static final class permission {
        public final static String MAPS_RECEIVE="com.example.map.permission.MAPS_RECEIVE";
    }
}
