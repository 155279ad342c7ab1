/*
 * Spring configuration and demo program: it scans the utils package, exposes a MyBatis
 * SqlSessionFactory whose schema script runs when the bean is created, and offers static builders
 * for filters and sort keys. main builds DTOs with those builders, converts them to parameter maps
 * against UserMapper's result map, and runs a paged select, an update and a check query through
 * one autocommit session. The tests reuse this configuration and the builders.
 */
package com.yn.bbc.server.common.example;

import com.yn.bbc.server.common.api.dto.request.QueryDTO;
import com.yn.bbc.server.common.api.dto.request.UpdateMapDTO;
import com.yn.bbc.server.common.api.dto.request.condition.Filter;
import com.yn.bbc.server.common.api.dto.request.condition.Filters;
import com.yn.bbc.server.common.api.dto.request.condition.OrderBy;
import com.yn.bbc.server.common.api.dto.response.data.PageData;
import com.yn.bbc.server.common.utils.MybatisUtils;
import com.yn.bbc.server.common.utils.PageUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

// 调用方示例: spring容器扫描 MybatisUtils, 并提供基于内存 H2 数据库的 SqlSessionFactory
@Configuration
@ComponentScan("com.yn.bbc.server.common.utils")
public class Example {

    /**
     * The schema script must run before the factory is returned, so that every later session finds
     * whatever the script creates.
     */
    @Bean
    public SqlSessionFactory sqlSessionFactory() throws IOException {
        SqlSessionFactory factory;
        try (Reader config = Resources.getResourceAsReader("mybatis-config.xml")) {
            factory = new SqlSessionFactoryBuilder().build(config);
        }
        // Autocommit keeps the script's changes after this session closes; a session closed
        // without commit would roll them back.
        try (SqlSession session = factory.openSession(true); Reader schema = Resources.getResourceAsReader("schema.sql")) {
            ScriptRunner runner = new ScriptRunner(session.getConnection());
            // A null log writer stops the runner echoing each statement to standard output.
            runner.setLogWriter(null);
            runner.runScript(schema);
        }
        return factory;
    }

    public static Filter filter(String property, Filter.Operator operator, Object value) {
        Filter filter = new Filter();
        filter.setProperty(property);
        filter.setOperator(operator);
        filter.setValue(value);
        return filter;
    }

    /**
     * List.of rejects null elements with NullPointerException and yields an immutable list; no
     * arguments give an empty list.
     */
    public static Filters filters(Filter... filterList) {
        Filters filters = new Filters();
        filters.setFilterList(List.of(filterList));
        return filters;
    }

    /**
     * Pass null as the direction to leave it unspecified.
     */
    public static OrderBy orderBy(String property, OrderBy.Direction direction) {
        OrderBy orderBy = new OrderBy();
        orderBy.setProperty(property);
        orderBy.setDirection(direction);
        return orderBy;
    }

    /**
     * One autocommit session serves all three steps, so the update is visible to the select that
     * follows it.
     */
    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class);
             SqlSession session = context.getBean(SqlSessionFactory.class).openSession(true)) {
            UserMapper mapper = session.getMapper(UserMapper.class);

            // 分页查询: age >= 26, 按 age 降序, 第1页每页2条
            QueryDTO queryDTO = new QueryDTO();
            queryDTO.setFilters(filters(filter("age", Filter.Operator.ge, 26)));
            queryDTO.setOrderByList(List.of(orderBy("age", OrderBy.Direction.DESC)));
            queryDTO.setPageNum(1);
            queryDTO.setPageSize(2);
            Map<String, Object> queryParameters = MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(UserMapper.class, queryDTO);
            System.out.println("query: " + queryParameters);
            // Called after the parameter map is built and right before the select whose rows
            // getPageData then wraps with totals.
            PageUtils.startPage(queryDTO);
            PageData<Map<String, Object>> pageData = PageUtils.getPageData(mapper.select(queryParameters));
            System.out.println("pageNum=" + pageData.getPageNum() + " pageSize=" + pageData.getPageSize()
                    + " totalCount=" + pageData.getTotalCount() + " totalPage=" + pageData.getTotalPage());
            pageData.getValues().forEach(row -> System.out.println("  " + row));

            // 更新: 把没有 email 的用户的 email 设为 unknown
            UpdateMapDTO updateMapDTO = new UpdateMapDTO();
            updateMapDTO.setPropertyAndValues(Map.of("email", "unknown"));
            // isNull needs no value, so null is passed.
            updateMapDTO.setFilters(filters(filter("email", Filter.Operator.isNull, null)));
            Map<String, Object> updateParameters = MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(UserMapper.class, updateMapDTO);
            System.out.println("update: " + updateParameters);
            System.out.println("updated rows: " + mapper.update(updateParameters));
            // A fresh request with no page fields, so the check select is not paged.
            queryDTO = new QueryDTO();
            queryDTO.setFilters(filters(filter("email", Filter.Operator.eq, "unknown")));
            mapper.select(MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(UserMapper.class, queryDTO))
                    .forEach(row -> System.out.println("  " + row));
        }
    }
}
