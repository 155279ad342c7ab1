/*
 * Carries the property values to write and the conditions that pick which rows get them, for
 * building an update parameter map.
 */
package com.yn.bbc.server.common.api.dto.request;

import com.yn.bbc.server.common.api.dto.request.condition.Filters;

import java.util.Map;

//更新请求参数: 要更新的 属性->值 + 过滤条件
public class UpdateMapDTO {
    /**
     * Keyed by property name; in the tests, keys with no result-map entry are dropped.
     */
    private Map<String, Object> propertyAndValues;
    private Filters filters;

    public Map<String, Object> getPropertyAndValues() {
        return propertyAndValues;
    }

    public void setPropertyAndValues(Map<String, Object> propertyAndValues) {
        this.propertyAndValues = propertyAndValues;
    }

    public Filters getFilters() {
        return filters;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }
}
