/*
 * Holds the page number and page size of a paged request; both may be left null, and
 * verifyParameter in the tests fills them with 1 and 100.
 */
package com.yn.bbc.server.common.api.dto.request;

//分页请求参数
public class PageQueryDTO {
    private Integer pageNum;
    private Integer pageSize;

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
