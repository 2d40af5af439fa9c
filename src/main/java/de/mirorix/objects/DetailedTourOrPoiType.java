package de.mirorix.objects;

/**
 * Kinds of tours and POIs: a tour from the portal, a planned route, a recorded track, and a POI,
 * the one kind that is no tour.
 */
public enum DetailedTourOrPoiType {
  tour, routingTour, gpxtrack, poi
}
