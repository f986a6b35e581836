/*
 * Wraps a response from JSON carrying a "ListOfComments" array of GetListOfCommentsResponseItem
 * objects and an int "NumberPerPage" value.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetListOfCommentsResponseObject extends BaseResponseObject {
    @JsonProperty("ListOfComments")
    public List<GetListOfCommentsResponseItem> ListOfComments;
    @JsonProperty("NumberPerPage")
    public int NumberPerPage;

}
