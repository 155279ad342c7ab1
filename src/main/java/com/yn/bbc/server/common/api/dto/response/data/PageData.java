/*
 * Wraps a list of result rows, with page number, size, total row count and page count filled only
 * for paged queries; unpaged results leave them null.
 */
package com.yn.bbc.server.common.api.dto.response.data;

import java.util.List;

//列表数据, 分页查询时附带分页信息
public class PageData<T> {
    private Integer pageNum;
    private Integer pageSize;
    private Long totalCount;
    /**
     * Pages rounded up: 5 rows at size 2 give 3.
     */
    private Integer totalPage;
    private List<T> values;

    public PageData() {
    }

    /**
     * Builds an unpaged result where every paging field stays null.
     */
    public PageData(List<T> values) {
        this.values = values;
    }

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

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }

    public List<T> getValues() {
        return values;
    }

    public void setValues(List<T> values) {
        this.values = values;
    }
}
