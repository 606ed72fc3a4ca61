package de.cyverix.app.common;

/** The app's version as sent in the User-Agent header. */
public interface VersionInfo {
    String getFullVersion();
}
