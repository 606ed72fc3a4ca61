package de.cyverix.app.common.dom;

/** A sponsor image with its link; named by the athlete detail screen's sponsor timer. */
public class SponsorLink {
}
