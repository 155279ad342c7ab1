/*
 * Tests the request-to-SQL utilities end to end against a seeded table of five users, alice to
 * erin, through UserMapper. One Spring context is built for the whole class, while each test opens
 * its own session so that updates are rolled back and every test starts from the same rows. Small
 * helpers turn a list of filters into an id-ordered query and reduce result rows to user names,
 * which lets each test state its expected result as a name list.
 */
package com.yn.bbc.server.common.utils;

import com.yn.bbc.server.common.api.dto.request.PageQueryDTO;
import com.yn.bbc.server.common.api.dto.request.QueryDTO;
import com.yn.bbc.server.common.api.dto.request.UpdateMapDTO;
import com.yn.bbc.server.common.api.dto.request.condition.Filter;
import com.yn.bbc.server.common.api.dto.request.condition.Filters;
import com.yn.bbc.server.common.api.dto.request.condition.OrderBy;
import com.yn.bbc.server.common.api.dto.response.data.PageData;
import com.yn.bbc.server.common.example.Example;
import com.yn.bbc.server.common.example.UserMapper;
import com.yn.bbc.server.common.exception.ParameterException;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static com.yn.bbc.server.common.api.dto.request.condition.Filter.Operator.*;
import static com.yn.bbc.server.common.example.Example.filter;
import static com.yn.bbc.server.common.example.Example.filters;
import static com.yn.bbc.server.common.example.Example.orderBy;
import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {
    static AnnotationConfigApplicationContext context;
    SqlSession session;
    UserMapper mapper;

    @BeforeAll
    static void start() {
        context = new AnnotationConfigApplicationContext(Example.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @BeforeEach
    void open() {
        // No autocommit, so rows changed by the update tests are not kept for later tests.
        session = context.getBean(SqlSessionFactory.class).openSession(); // 关闭时回滚更新
        mapper = session.getMapper(UserMapper.class);
    }

    @AfterEach
    void close() {
        session.close();
    }

    // 按 id 排序(不指定方向)查询, 返回 userName 列表
    static QueryDTO query(Filters filters) {
        QueryDTO queryDTO = new QueryDTO();
        queryDTO.setFilters(filters);
        // Sorting by id keeps the expected name lists stable; with the seed data this is alice,
        // bob, carol, dave, erin.
        queryDTO.setOrderByList(List.of(orderBy("id", null)));
        return queryDTO;
    }

    List<Map<String, Object>> rows(QueryDTO queryDTO) {
        return mapper.select(MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(UserMapper.class, queryDTO));
    }

    static List<Object> names(List<Map<String, Object>> rows) {
        // Rows are keyed by the property name userName, the same name the filters use.
        return rows.stream().map(row -> row.get("userName")).toList();
    }

    List<Object> names(QueryDTO queryDTO) {
        return names(rows(queryDTO));
    }

    List<Object> names(Filter... filterList) {
        return names(query(filters(filterList)));
    }

    // 查询
    @Test
    void queryFiltersAndOrdersThroughTheResultMap() {
        // Ages from the other assertions: bob 25, dave 28, alice 30, carol above 30, erin above
        // 38. age >= 28 and a name containing a leaves alice, carol and dave; age DESC gives
        // carol, alice, dave.
        QueryDTO queryDTO = query(filters(filter("age", ge, 28), filter("userName", like, "a")));
        queryDTO.setOrderByList(List.of(orderBy("age", OrderBy.Direction.DESC)));
        assertEquals(List.of("carol", "alice", "dave"), names(queryDTO));
    }

    @Test
    void eachOperatorFamilyFiltersTheTable() {
        assertEquals(List.of("alice", "carol", "erin"), names(filter("age", gt, 28)));
        // like with a plain a matches the letter anywhere in the name, even though the caller
        // passes no wildcards.
        assertEquals(List.of("alice", "carol", "dave"), names(filter("userName", like, "a")));
        assertEquals(List.of("bob", "erin"), names(filter("userName", notLike, "a")));
        // Both bounds are inclusive: bob at 25 and alice at 30 both match.
        assertEquals(List.of("alice", "bob", "dave"), names(filter("age", between, List.of(25, 30))));
        assertEquals(List.of("carol", "erin"), names(filter("age", notBetween, List.of(25, 30))));
        assertEquals(List.of("bob", "erin"), names(filter("userName", in, List.of("bob", "erin"))));
        assertEquals(List.of("alice", "carol", "dave"), names(filter("userName", notIn, List.of("bob", "erin"))));
        // bob and dave are the users without an email.
        assertEquals(List.of("bob", "dave"), names(filter("email", isNull, null)));
        assertEquals(List.of("alice", "carol", "erin"), names(filter("email", isNotNull, null)));
        // Two filters combine with the default AND: ages 28 to 30 keep alice and dave, in id
        // order.
        assertEquals(List.of("alice", "dave"), names(filter("age", ge, 28), filter("age", le, 30)));
    }

    @Test
    void orConnectorJoinsTheFilters() {
        // With OR, alice matches by name and erin, the only user above 38, matches by age.
        Filters filters = filters(filter("userName", eq, "alice"), filter("age", gt, 38));
        filters.setConnector(Filters.Connector.OR);
        assertEquals(List.of("alice", "erin"), names(query(filters)));
    }

    @Test
    void orderByWithAndWithoutDirection() {
        QueryDTO queryDTO = query(null);
        // email DESC puts the three emails first and the two null emails last here; age then
        // orders bob (25) before dave (28).
        queryDTO.setOrderByList(List.of(orderBy("email", OrderBy.Direction.DESC), orderBy("age", null)));
        assertEquals(List.of("erin", "carol", "alice", "bob", "dave"), names(queryDTO));
    }

    @Test
    void propertyMissingFromTheResultMapIsSkipped() {
        // nickname has no result-map entry, so that filter is dropped and only age = 25 applies,
        // giving bob.
        assertEquals(List.of("bob"), names(filter("nickname", eq, "x"), filter("age", eq, 25)));
        QueryDTO queryDTO = query(filters(filter("nickname", eq, "x")));
        queryDTO.setOrderByList(List.of(orderBy("nickname", null)));
        // With every filter and sort key unmapped, the test expects nothing to be generated.
        assertEquals("", MybatisUtils.getSqlParameterMap(UserMapper.class, "BaseResultMap", queryDTO).get(MybatisUtils.SQL_PLACEHOLDER));
    }

    @Test
    void unknownResultMapThrows() {
        // This overload takes the full result-map id, namespace plus map name, unlike the
        // interface-and-name overload used above.
        assertThrows(RuntimeException.class,
                () -> MybatisUtils.getSqlParameterMap(UserMapper.class.getName() + ".NoSuchMap", query(null)));
    }

    // 更新
    @Test
    void updateSetsTheMappedColumnsOfTheFilteredRows() {
        UpdateMapDTO updateMapDTO = new UpdateMapDTO();
        // Only alice is between 29 and 31; nickname is unmapped and ignored, while userName is
        // set.
        updateMapDTO.setPropertyAndValues(Map.of("userName", "alicia", "nickname", "x"));
        updateMapDTO.setFilters(filters(filter("age", between, List.of(29, 31))));
        assertEquals(1, mapper.update(MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(UserMapper.class, updateMapDTO)));
        assertEquals(List.of("alicia"), names(filter("age", eq, 30)));
        updateMapDTO.setPropertyAndValues(Map.of("age", 31));
        // The second update finds her by age 30 and moves her to 31, which the next query checks.
        updateMapDTO.setFilters(filters(filter("age", eq, 30)));
        assertEquals(1, mapper.update(MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(UserMapper.class, updateMapDTO)));
        assertEquals(List.of("alicia"), names(filter("age", eq, 31)));
    }

    @Test
    void updateWithoutValidFieldThrows() {
        UpdateMapDTO updateMapDTO = new UpdateMapDTO();
        // Three rejected cases: no values at all, only unmapped values, and a mapped value with
        // only unmapped filters.
        assertThrows(RuntimeException.class, () -> MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(UserMapper.class, updateMapDTO));
        updateMapDTO.setPropertyAndValues(Map.of("nickname", "x"));
        assertThrows(RuntimeException.class, () -> MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(UserMapper.class, updateMapDTO));
        updateMapDTO.setPropertyAndValues(Map.of("age", 1));
        updateMapDTO.setFilters(filters(filter("nickname", eq, "x")));
        assertThrows(RuntimeException.class, () -> MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(UserMapper.class, updateMapDTO));
    }

    // 分页
    @Test
    void pagedQueryGivesPageData() {
        QueryDTO queryDTO = query(null);
        queryDTO.setPageNum(2);
        queryDTO.setPageSize(2);
        // A non-null return when page numbers are set; the null case is tested below.
        assertNotNull(PageUtils.startPage(queryDTO));
        PageData<Map<String, Object>> pageData = PageUtils.getPageData(rows(queryDTO));
        // Page 2 of size 2 over five rows: total 5, pages ceil(5 / 2) = 3, and rows three and
        // four, carol and dave.
        assertEquals(List.of(2, 2, 5L, 3), List.of(pageData.getPageNum(), pageData.getPageSize(), pageData.getTotalCount(), pageData.getTotalPage()));
        assertEquals(List.of("carol", "dave"), names(pageData.getValues()));
    }

    @Test
    void queryWithoutPageNumbersGivesValuesAlone() {
        QueryDTO queryDTO = query(null);
        // Without page numbers startPage returns null, and the result carries all five rows with
        // no totals.
        assertNull(PageUtils.startPage(queryDTO));
        PageData<Map<String, Object>> pageData = PageUtils.getPageData(rows(queryDTO));
        assertEquals(5, pageData.getValues().size());
        assertNull(pageData.getTotalCount());
    }

    @Test
    void badPageNumbersThrow() {
        QueryDTO queryDTO = query(null);
        queryDTO.setPageNum(0);
        queryDTO.setPageSize(10);
        // startPage rejects a page number of 0.
        assertThrows(RuntimeException.class, () -> PageUtils.startPage(queryDTO));
    }

    @Test
    void verifyParameterFillsDefaultsAndRejectsNonPositive() {
        // A null argument yields a new object with page 1 and size 100.
        PageQueryDTO defaults = PageUtils.verifyParameter(null);
        assertEquals(List.of(1, 100), List.of(defaults.getPageNum(), defaults.getPageSize()));
        PageQueryDTO partial = new PageQueryDTO();
        partial.setPageNum(3);
        // The given object is filled in place: only the missing size becomes 100.
        PageUtils.verifyParameter(partial);
        assertEquals(List.of(3, 100), List.of(partial.getPageNum(), partial.getPageSize()));
        partial.setPageNum(0);
        assertThrows(ParameterException.class, () -> PageUtils.verifyParameter(partial));
        partial.setPageNum(1);
        partial.setPageSize(0);
        // Zero is rejected for both fields, so valid values start at 1.
        assertThrows(ParameterException.class, () -> PageUtils.verifyParameter(partial));
    }

    // 密码校验
    @Test
    void checkPasswordAnswersTrue() {
        // Only checks that secret is accepted.
        assertTrue(CheckPasswordUtils.CheckPassword("secret"));
    }
}
