/*
 * Holds one note parsed by Jackson from JSON, an int "NoteID" and its "NoteText" string; any other
 * keys are ignored.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetListOfNotesResponseItem {
    @JsonProperty("NoteID")
    public int NoteID;
    @JsonProperty("NoteText")
    public String NoteText;
}
