/*
 * Grows the backend's in-memory model with numbered extra events or locations. It reaches the
 * private model by reflection and changes it only while holding the backend's monitor.
 */
package backend;

import java.lang.reflect.Field;
import java.util.Date;

/** Test data put into the running backend stand-in, so that the app's lists have more than one page. */
public final class MoreData {

	private MoreData() {}

	/** Adds three-hour events at Boogaloo (L3), one an hour from hoursFromNow on, with the guest (if any) checked in to each. */
	public static void events(Backend backend, int count, int hoursFromNow, String guestId) throws Exception {
		synchronized (backend) {
			Model m = model(backend);
			for (int i = 0; i < count; i++) {
				Model.Event e = new Model.Event();
				// Ids and names are computed from the current map size, so repeated calls keep
				// counting: with 5 events, the next id ends in 000000000105 and is named "Extra
				// Night 6".
				e.id = String.format("33333333-0000-4000-8000-%012d", 100 + m.events.size());
				e.name = "Extra Night " + (m.events.size() + 1);
				e.description = "";
				e.locationId = "22222222-0000-4000-8000-000000000003";
				e.managerId = "11111111-0000-4000-8000-000000000001";
				// Begin is cut to whole seconds and then moved (hoursFromNow + i) hours ahead; the
				// L suffix keeps the hour arithmetic in long.
				e.begin = new Date(System.currentTimeMillis() / 1000 * 1000 + (hoursFromNow + i) * 3600000L);
				e.end = new Date(e.begin.getTime() + 3 * 3600000L);
				if (guestId != null)
					e.guests.put(guestId, e.begin);
				m.events.put(e.id, e);
			}
		}
	}

	/** Adds locations in Zagreb, farther away than the seed's. */
	public static void locations(Backend backend, int count) throws Exception {
		synchronized (backend) {
			Model m = model(backend);
			for (int i = 0; i < count; i++) {
				Model.Location l = new Model.Location();
				l.id = String.format("22222222-0000-4000-8000-%012d", 100 + m.locations.size());
				l.name = "Extra Club " + (m.locations.size() + 1);
				l.description = "";
				l.street = "Ilica " + (100 + i);
				l.city = "Zagreb";
				l.country = "Croatia";
				// Latitude steps by 0.01 from 45.9 while longitude stays at 15.9, so each extra
				// location lies a little north of the one before.
				l.lat = 45.9 + i / 100.0;
				l.lon = 15.9;
				m.locations.put(l.id, l);
			}
		}
	}

	/**
	 * If the model field is renamed or changes type, the call fails here with a reflection
	 * exception or a cast exception.
	 */
	private static Model model(Backend backend) throws Exception {
		Field field = Backend.class.getDeclaredField("model");
		field.setAccessible(true);
		return (Model) field.get(backend);
	}
}
