package ua.milaren.wta_lite;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

/**
 * Finds the address of a location through Android's Geocoder
 */
class AddressResolver {
    static Context context;     // the app context, handed over by MainActivity

    /**
     * @param loc is the location
     * @return the first address line found for the location, or null
     */
    @SuppressWarnings("deprecation")
    static String FromLocation(Loc loc) {
        if (loc.lat == 360 || loc.lon == 360)
            return null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(loc.lat, loc.lon, 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            // no geocoder service or no network: the address stays unknown
        }
        return null;
    }
}
