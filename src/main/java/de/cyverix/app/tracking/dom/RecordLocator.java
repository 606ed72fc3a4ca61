/*
 * Holds the fields Gson fills from a record-locator response; @Expose lets a Gson set to read only
 * exposed fields fill them. Only three fields have getters, id appears only in toString, and
 * toString leaves out lastname.
 */
package de.cyverix.app.tracking.dom;

import com.google.gson.annotations.Expose;

/** A record locator: the code that names one participant of one meeting. */
public class RecordLocator {
    @Expose private String id;
    @Expose private String lastname;
    @Expose private String meetingId;
    @Expose private String idParticipant;

    public String getLastname() {
        return lastname;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getIdParticipant() {
        return idParticipant;
    }

    @Override
    public String toString() {
        return "RecordLocator{" + id + ", " + meetingId + ", " + idParticipant + "}";
    }
}
