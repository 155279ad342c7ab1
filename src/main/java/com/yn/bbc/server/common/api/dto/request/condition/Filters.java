/*
 * Groups conditions that are all joined by one connector, so a request can use AND or OR but not
 * both.
 */
package com.yn.bbc.server.common.api.dto.request.condition;

import java.util.List;

//过滤条件列表, 条件之间以 connector 连接
public class Filters {
    private List<Filter> filterList;
    /**
     * Defaults to AND, so callers that set only the list require every condition.
     */
    private Connector connector = Connector.AND;

    public List<Filter> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<Filter> filterList) {
        this.filterList = filterList;
    }

    public Connector getConnector() {
        return connector;
    }

    public void setConnector(Connector connector) {
        this.connector = connector;
    }

    public enum Connector {
        AND, OR
    }
}
