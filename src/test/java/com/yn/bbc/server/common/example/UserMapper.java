package com.yn.bbc.server.common.example;

import java.util.List;
import java.util.Map;

// 示例mapper: 参数为 MybatisUtils 生成的 dynamic_sql 及其属性值
public interface UserMapper {
    /**
     * Each row is a map keyed by property name, such as userName.
     */
    List<Map<String, Object>> select(Map<String, Object> parameterMap);

    /**
     * Returns the number of rows changed.
     */
    int update(Map<String, Object> parameterMap);
}
