/*
 * Adds filter conditions and sort keys to the paging fields, forming the full request that is
 * turned into a SQL parameter map for a select.
 */
package com.yn.bbc.server.common.api.dto.request;

import com.yn.bbc.server.common.api.dto.request.condition.Filters;
import com.yn.bbc.server.common.api.dto.request.condition.OrderBy;

import java.util.List;

//查询请求参数: 分页 + 过滤条件 + 排序
public class QueryDTO extends PageQueryDTO {
    private Filters filters;
    /**
     * Earlier entries are the major sort keys.
     */
    private List<OrderBy> orderByList;

    public Filters getFilters() {
        return filters;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    public List<OrderBy> getOrderByList() {
        return orderByList;
    }

    public void setOrderByList(List<OrderBy> orderByList) {
        this.orderByList = orderByList;
    }
}
