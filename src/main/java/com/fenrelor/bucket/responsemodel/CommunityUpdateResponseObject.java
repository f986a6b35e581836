/*
 * Page of community update items under the key Balloutas, plus the NumberPerPage value from the
 * server; the list is null when the key is absent.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CommunityUpdateResponseObject extends BaseResponseObject {
    @JsonProperty("Balloutas")
    public List<CommunityUpdateResponseItem> Balloutas;
    @JsonProperty("NumberPerPage")
    public int NumberPerPage;
}
