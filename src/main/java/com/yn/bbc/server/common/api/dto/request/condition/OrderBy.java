/*
 * Names one sort key and an optional direction; in the tests a null direction on id yields
 * ascending order.
 */
package com.yn.bbc.server.common.api.dto.request.condition;

//排序条件: 属性 + 方向(为null时不指定方向)
public class OrderBy {
    private String property;
    private Direction direction;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public enum Direction {
        ASC, DESC
    }
}
