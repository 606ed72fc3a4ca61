/*
 * Gson-read age group, tying a group key and sex to an event key.
 */
package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

public class AgeGroup {
    @Expose public String key;
    @Expose public String sex;
    @Expose public String eventKey;
}
