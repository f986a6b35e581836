/*
 * Wraps a response whose "ListOfNotifications" JSON array Jackson binds into a list of
 * GetListNotificationsResponseItem objects.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetListNotificationsResponseObject extends BaseResponseObject {
    @JsonProperty("ListOfNotifications")
    public List<GetListNotificationsResponseItem> ListOfNotifications;

}
