package io.v.nutz.modules.models;

import lombok.Data;

/**
 * The paging and search fields that list pages send with each request.
 */
@Data
public class PageForm {

    private Integer pageNumber;

    private Integer pageSize = 10;

    private String searchName;

    private String searchKeyword;

    private String pageOrderName;

    private String pageOrderBy;
}
