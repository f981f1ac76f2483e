/*
 * Integer codes that the Java side and native code share: event types, location precision and
 * status values, IPC request kinds, graphics query attributes, device string ids, timer modes,
 * network reachability states and pointer input ids. Interface fields are implicitly public static
 * final, so implementers and callers read them as plain constants. A value only means something
 * within its own group, since groups reuse the same numbers; for example, the pointer I/O group
 * and pointer availability state are both 16384.
 */
package ru.yandex;

public
interface KD {
	/**
	 * Zero handle; NativeContext compares native gesture recognizer and core view handles against
	 * it before releasing them.
	 */
	static final long NULL = 0;

	static final int KD_EVENT_TIMER = 42;
	static final int KD_EVENT_QUIT = 43;
	static final int KD_EVENT_WINDOW_CLOSE = 44;
	static final int KD_EVENT_PAUSE = 45;
	static final int KD_EVENT_RESUME = 46;
	static final int KD_EVENT_ORIENTATION = 48;
	static final int KD_EVENT_INPUT = 56;
	static final int KD_EVENT_INPUT_POINTER = 57;
	/**
	 * Base value for application-defined event types.
	 */
	static final int KD_EVENT_USER = 1073741824;

	// in-engine extensions
	static final int KD_EVENT_PLATFORM_REDRAW_YAN = 120;

	// in-engine KD extensions
	static final int KD_EVENT_VIEW_PAUSE_YAN = 117;
	static final int KD_EVENT_VIEW_RESUME_YAN = 118;
	static final int KD_EVENT_MEMORY_WARNING_YAN = 104;
	static final int KD_EVENT_CONTEXT_LOST_YAN = 106;

	// KD YAN IPC extensions
	static final int KD_EVENT_LOCATION_UPDATED_YAN = 101;
	static final int KD_EVENT_LOCATION_STATUS_YAN = 102;
	static final int KD_YAN_IPC = 103;

	/**
	 * Precision tag sent with each location update; LocationSubscription always reports the fine
	 * value.
	 */
	static final int KD_LOCATION_PRECISION_UNAVAILABLE_YAN = 0;
	static final int KD_LOCATION_PRECISION_COARSE_YAN = 1;
	static final int KD_LOCATION_PRECISION_FINE_YAN = 2;

	/**
	 * Status codes sent in location status events; LocationSubscription maps only an available
	 * provider to the available value and everything else to unavailable.
	 */
	static final int KD_LOCATION_STATUS_UNAVAILABLE_YAN = 0;
	static final int KD_LOCATION_STATUS_TEMPORARY_UNAVAILABLE_YAN = 1;
	static final int KD_LOCATION_STATUS_AVAILABLE_YAN = 2;

	static final int KD_YAN_IPC_ROUTE_TO = 1;
	static final int KD_YAN_IPC_STREET_VIEW = 2;

	// KD GFX extensions
	static final int KD_GFX_SURFACE_WIDTH_YAN = 1;
	static final int KD_GFX_SURFACE_HEIGHT_YAN = 2;
	static final int KD_GFX_SHARING_SUPPORTED = 3;
	static final int KD_GFX_DISPLAY_WIDTH_YAN = 4;
	static final int KD_GFX_DISPLAY_HEIGHT_YAN = 5;

	// KD string constants
	static final int KD_STRING_PLATFORM_YAN = 0;
	static final int KD_STRING_MODEL_YAN = 1;
	static final int KD_STRING_MANUFACTURER_YAN = 2;
	static final int KD_STRING_OS_VERSION_YAN = 3;
	/**
	 * Count of string ids, one past the highest valid id 3.
	 */
	static final int KD_STRING_MAX_YAN = 4;

	// value for kdSetTimer
	static final int KD_TIMER_ONESHOT = 61;
	static final int KD_TIMER_PERIODIC_AVERAGE = 62;
	static final int KD_TIMER_PERIODIC_MINIMUM = 63;

	// network monitor extension
	static final int KD_NETWORK_NOT_REACHABLE_YAN = 0;
	static final int KD_NETWORK_REACHABLE_VIA_WIFI_YAN = 1;
	static final int KD_NETWORK_REACHABLE_VIA_WWAN_YAN = 2;

	static final int KD_IOGROUP_POINTER = 16384;
	static final int KD_INPUT_POINTER_X = 16385;
	static final int KD_INPUT_POINTER_Y = 16386;
	static final int KD_INPUT_POINTER_SELECT = 16387;

	static final int KD_STATE_POINTER_AVAILABILITY = 16384;

}
