/*
 * Describes one condition as property, operator and value; each operator carries its SQL keyword
 * text, and the value is a list for range and set operators.
 */
package com.yn.bbc.server.common.api.dto.request.condition;

//单个过滤条件: 属性 操作符 值 (between、notBetween、in、notIn 的值为 List)
public class Filter {
    private String property;
    private Operator operator;
    /**
     * A two-element list [low, high] for between, as in List.of(25, 30); the tests pass null for
     * isNull and isNotNull.
     */
    private Object value;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    // 操作符及其在sql中的写法, 前后带空格
    public enum Operator {
        eq(" = "), ne(" <> "), gt(" > "), ge(" >= "), lt(" < "), le(" <= "),
        like(" LIKE "), notLike(" NOT LIKE "),
        between(" BETWEEN "), notBetween(" NOT BETWEEN "),
        in(" IN "), notIn(" NOT IN "),
        isNull(" IS NULL "), isNotNull(" IS NOT NULL ");

        /**
         * Padded with spaces on both sides so it can be concatenated into SQL with no extra
         * separators.
         */
        private final String operatorInSql;

        Operator(String operatorInSql) {
            this.operatorInSql = operatorInSql;
        }

        public String getOperatorInSql() {
            return operatorInSql;
        }
    }
}
