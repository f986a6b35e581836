/*
 * Page of users under ListOfUsers, together with the page size the server reports.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetListOfUsersResponseObject extends BaseResponseObject {
    @JsonProperty("ListOfUsers")
    public List<GetListOfUsersResponseItem> ListOfUsers;
    @JsonProperty("NumberPerPage")
    public int NumberPerPage;

    public String searchQuery;
}
