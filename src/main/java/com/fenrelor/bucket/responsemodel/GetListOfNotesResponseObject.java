/*
 * Wraps a response whose "ListOfNotes" JSON array Jackson binds into a list of
 * GetListOfNotesResponseItem objects.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetListOfNotesResponseObject extends BaseResponseObject {
    @JsonProperty("ListOfNotes")
    public List<GetListOfNotesResponseItem> ListOfNotes;

}
