/*
 * Wraps a response whose "ListOfLocations" JSON array Jackson binds into a list of
 * GetListOfLocationsResponseItem objects.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetListOfLocationsResponseObject extends BaseResponseObject {
    @JsonProperty("ListOfLocations")
    public List<GetListOfLocationsResponseItem> ListOfLocations;
}
