package credentials.service;

import v4.ServiceMarker;

// API marker.
public final class ApiMarker implements ServiceMarker {
}
