/*
 * At Spring startup, reads the MyBatis ResultMaps from the SqlSessionFactory's Configuration and
 * records, per result map id, which Java property maps to which column. The query and update
 * builders then translate property-based filters, ordering and update values from request DTOs
 * into a SQL fragment. That fragment is returned under the dynamic_sql key together with the
 * values its #{...} placeholders name. The static mapping table is written only in
 * setApplicationContext, so a builder asked for an id not recorded there throws. Properties absent
 * from the result map are skipped, and freeKey keeps repeated properties from sharing a parameter
 * name.
 */
package com.yn.bbc.server.common.utils;

import com.yn.bbc.server.common.api.dto.request.QueryDTO;
import com.yn.bbc.server.common.api.dto.request.UpdateMapDTO;
import com.yn.bbc.server.common.api.dto.request.condition.Filter;
import com.yn.bbc.server.common.api.dto.request.condition.Filters;
import com.yn.bbc.server.common.api.dto.request.condition.OrderBy;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@Lazy(false)// 禁止懒加载
//此Bean特点：
// 1， spring容器启动时就会创建
// 2， 实现了ApplicationContextAware接口，能够在setApplicationContext方法中获得spring容器上下文
public class MybatisUtils implements ApplicationContextAware {


    /**
     * Both stay null until Spring has called setApplicationContext on this bean.
     */
    public static SqlSessionFactory sqlSessionFactory;
    public static Configuration configuration;

    /**
     * Parameter-map key under which each builder stores the generated fragment; an empty fragment
     * is still stored under it.
     */
    public static final String SQL_PLACEHOLDER = "dynamic_sql";

    /**
     * Simple id that the DefaultResultMap overloads append to the mapper class name.
     */
    public static final String DEFAULT_RESULT_MAP_ID = "BaseResultMap";

    /**
     * Keyed by the namespaced result map id, e.g. "com.a.UserMapper.BaseResultMap"; the inner map
     * goes from property to column. It is filled only in setApplicationContext and only read
     * afterwards.
     */
    private static Map<String,Map<String,String>> resultMapIdToPropertyColumnMapping = new HashMap<>();

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // getBean by type throws if the context has no SqlSessionFactory or more than one, which
        // stops this bean from being created.
        sqlSessionFactory = applicationContext.getBean(SqlSessionFactory.class);
        configuration = sqlSessionFactory.getConfiguration();
        Collection<ResultMap> resultMaps = configuration.getResultMaps();

        //遍历所有ResultMap，收集其中property属性与column属性的映射关系
        for (Object resultMapObj : resultMaps) {
            // Entries are iterated as Object and type-checked, so any value that is not a
            // ResultMap is skipped instead of raising a ClassCastException.
            if(!(resultMapObj instanceof ResultMap)){
                continue;
            }
            ResultMap resultMap = (ResultMap) resultMapObj;
            List<ResultMapping> resultMappingList = resultMap.getPropertyResultMappings();
            // Maps with no property mappings get no entry, so a later lookup of their id throws
            // "找不到指定的resultMap".
            if(null==resultMappingList || resultMappingList.isEmpty()){
                continue;
            }
            HashMap<String,String> mappingMap = new HashMap<>();
            // The inner map is registered before it is filled; it is the same object, so the loop
            // below populates the stored entry. Keying by getId() means a map met twice just
            // replaces its own entry.
            resultMapIdToPropertyColumnMapping.put(resultMap.getId(), mappingMap);
            for (ResultMapping resultMapping : resultMappingList) {
                // If two mappings share a property, the later column wins; a null column is later
                // treated like an unmapped property.
                mappingMap.put(resultMapping.getProperty(),resultMapping.getColumn());
            }
        }
    }
    //获取指定mapper和ResultMap的sql查询参数(包括 dynamic_sql 及过滤条件的属性值)
    public static Map<String, Object> getSqlParameterMapBasedOnDefaultResultMap(Class<?> mapperClass, QueryDTO queryDTO) {
        if(null==mapperClass || null==queryDTO){
            // Null arguments give null here, whereas the update overload throws instead.
            return null;
        }
        return getSqlParameterMap(mapperClass,DEFAULT_RESULT_MAP_ID,queryDTO);
    }

    public static Map<String, Object> getSqlParameterMap(Class<?> mapperClass, String simpleResultMapId, QueryDTO queryDTO) {
        if(null==mapperClass || null ==simpleResultMapId || null==queryDTO){
            return null;
        }

        // ResultMap在Configuration中所存放的key为对应的 全限定名.ResultMapId
        return getSqlParameterMap(mapperClass.getName()+"."+simpleResultMapId,queryDTO);
    }

    public static Map<String, Object> getSqlParameterMap(String resultMapIdWithNamespace, QueryDTO queryDTO) {
        // queryDTO must be non-null. With neither filters nor ordering, the empty map is returned
        // without the dynamic_sql key and without looking up the result map.
        Map<String,Object> parameterMap = new HashMap<>();
        if(null==queryDTO.getFilters() && null==queryDTO.getOrderByList()){
            return parameterMap;
        }

        Map<String, String> propertyToColumnMapping = resultMapIdToPropertyColumnMapping.get(resultMapIdWithNamespace);
        if(null==propertyToColumnMapping){
            throw new RuntimeException("找不到指定的resultMap");
        }

        StringBuilder  sqlBuilder = new StringBuilder();

        Filters filters = queryDTO.getFilters();
        // A Filters object with a null list adds no WHERE clause; an empty list adds none either,
        // because the builder stays empty.
        if(null!=filters && null!=filters.getFilterList()){
            // 添加过滤条件
            StringBuilder filterSqlBuilder = new StringBuilder();

            for (Filter filter : filters.getFilterList()) {
                // Each filter needs a non-null operator, or getOperatorInSql throws a
                // NullPointerException.
                Filter.Operator operator = filter.getOperator();
                String operatorSql = operator.getOperatorInSql();
                String property = filter.getProperty();
                Object value = filter.getValue();
                String column = propertyToColumnMapping.get(property);
                // A filter whose property is not in the result map is dropped, so the query runs
                // without that condition.
                if(StringUtils.isEmpty(column)){
                    continue;
                }

                // The connector goes only between kept conditions. With connector AND and kept
                // filters on a and b, the result reads "<a-cond> AND <b-cond>".
                if(filterSqlBuilder.length()>0){
                    filterSqlBuilder.append(" ").append(filters.getConnector()).append(" ");
                }

                //  操作符为 like 、 not like 时, 在属性值 的 左右 两边添加 % ，以达到模糊搜索的目的
                if(Filter.Operator.like.equals(operator) || Filter.Operator.notLike.equals(operator)){
                    // freeKey gives a second filter on the same property its own name, e.g. name
                    // then name_1, so values do not overwrite each other.
                    String key = freeKey(parameterMap, property);
                    filterSqlBuilder.append(column).append(operatorSql).append("#{").append(key).append("} ");
                    // A null value becomes the string "%null%" through string concatenation.
                    parameterMap.put(key, "%" + value + "%");
                }

                // 操作符为 between 、not between 时有两个属性值，分别对应 '#{property_最小值}' 'and' '#{property_最大值}'
                else if (Filter.Operator.between.equals(operator) || Filter.Operator.notBetween.equals(operator)) {
                    // value must be a List or this cast throws. Example: property price with [10,
                    // 20] binds price_0=10 and price_1=20 and emits column, operator, " #{price_0}
                    // AND  #{price_1} ". The element count is not checked.
                    List<?> list = (List<?>) value;
                    filterSqlBuilder.append(column).append(operatorSql);
                    for (int i = 0; i < list.size(); i++) {
                        String key = freeKey(parameterMap, property + "_" + i);
                        filterSqlBuilder.append(" #{").append(key).append("} ");
                        parameterMap.put(key, list.get(i));
                        if (i != list.size() - 1) { // 如果i不是最后一个值, 那么就在生成的过滤sql后面加上 AND, 注意是没有逗号的
                            filterSqlBuilder.append(" AND ");
                        }
                    }
                }

                // 操作符为 in 、 not in时，有多个属性值，分别对应 ’#{property_0},#{property_1},#{property_2}...' 这样的格式 ,每个都需要单独生成一个属性值键值对
                else if (Filter.Operator.in.equals(operator) || Filter.Operator.notIn.equals(operator)) {
                    // Example: property id with [1, 2, 3] emits "(#{id_0},#{id_1},#{id_2}) " after
                    // column and operator. An empty list emits "() ".
                    List<?> list = (List<?>) value;
                    filterSqlBuilder.append(column).append(operatorSql).append(" (");
                    for (int i = 0; i < list.size(); i++) {
                        String key = freeKey(parameterMap, property + "_" + i);
                        filterSqlBuilder.append("#{").append(key).append("}");
                        parameterMap.put(key, list.get(i));
                        if (i != list.size() - 1) {
                            filterSqlBuilder.append(",");
                        }
                    }
                    filterSqlBuilder.append(") ");// 注意需要在最后加一个空格!
                }

                // 操作符为 is null 、is not null时, 不需要什么属性值来替换
                else if (Filter.Operator.isNull.equals(operator) || Filter.Operator.isNotNull.equals(operator)) {
                    // No placeholder and no trailing space are added; the next connector supplies
                    // its own leading space.
                    filterSqlBuilder.append(column).append(operatorSql);
                    // 无需添加对应的 键值对
                }else {
                    // Every other operator binds the value unchanged under a single free key.
                    String key = freeKey(parameterMap, property);
                    filterSqlBuilder.append(column).append(operatorSql).append("#{").append(key).append("} ");
                    parameterMap.put(key, value);
                }
            }
            if (filterSqlBuilder.length()>0) {
                // WHERE is added only if at least one filter survived the column lookup.
                sqlBuilder.append(" WHERE ").append(filterSqlBuilder);
            }
        }

        List<OrderBy> orderByList = queryDTO.getOrderByList();
        if(null!=orderByList && !orderByList.isEmpty()){
            // 添加排序数据
            StringBuilder  orderByBuilder = new StringBuilder();
            for (OrderBy orderBy : orderByList) {
                // Sort entries on unmapped properties are skipped in the same way.
                String column = propertyToColumnMapping.get(orderBy.getProperty());
                if (StringUtils.isEmpty(column)) {
                    continue;
                }
                if (orderByBuilder.length()>0) {
                    orderByBuilder.append(",");
                }
                // A null direction leaves only the column, so the database default order applies.
                // Example: [createTime DESC, id] with no direction on id gives " ORDER BY
                // create_time DESC,id ".
                String direction = null == orderBy.getDirection() ? "" : orderBy.getDirection().toString();
                orderByBuilder.append(column).append(" ").append(direction);
            }
            if (orderByBuilder.length()>0) {
                sqlBuilder.append(" ORDER BY ").append(orderByBuilder);
            }
        }

        // Reached whenever filters or ordering were supplied, so the key is present even when the
        // fragment is empty.
        parameterMap.put(SQL_PLACEHOLDER,sqlBuilder.toString());
        return parameterMap;
    }

    //更新语句使用的 字段属性 加 过滤条件
    public static Map<String, Object>getSqlParameterMapBasedOnDefaultResultMap(Class<?> mapperClass,UpdateMapDTO updateMapDTO){
        if(null==mapperClass ||null==updateMapDTO){
            // Unlike the query overload, null arguments throw here.
            throw new RuntimeException("参数不能为空");
        }
        return getSqlParameterMap(mapperClass,DEFAULT_RESULT_MAP_ID,updateMapDTO);
    }


    public static Map<String, Object> getSqlParameterMap(Class<?> mapperClass, String simpleResultMapId, UpdateMapDTO updateMapDTO) {
        if(null==mapperClass ||null==simpleResultMapId ||null==updateMapDTO){
            throw new RuntimeException("参数不能为空");
        }

        // ResultMap在Configuration中所存放的键为对应的 全限定名.ResultMapId
        return getSqlParameterMap(mapperClass.getName()+"."+simpleResultMapId,updateMapDTO);
    }

    public static Map<String,Object> getSqlParameterMap(String resultMapIdWithNamespace, UpdateMapDTO updateMapDTO){
        Map<String, Object> parameterMap = new HashMap<>();
        // At least one update value is required, and a null DTO fails here with a
        // NullPointerException.
        if(null==updateMapDTO.getPropertyAndValues() || updateMapDTO.getPropertyAndValues().isEmpty()){
            throw new RuntimeException("更新字段属性为空");
        }
        Map<String, String> propertyToColumnMapping = resultMapIdToPropertyColumnMapping.get(resultMapIdWithNamespace);
        if(null==propertyToColumnMapping){
            throw new RuntimeException("找不到指定的resultMap");
        }
        StringBuilder  sqlBuilder = new StringBuilder();

        // The fragment always starts with " set ", followed by the assignments and then the
        // optional WHERE.
        sqlBuilder.append(" ").append("set").append(" ");
        Map<String, Object> propertyAndValuesMap = updateMapDTO.getPropertyAndValues();
        if(null!=propertyAndValuesMap && !propertyAndValuesMap.isEmpty()){
            StringBuilder  updateSqlBuilder = new StringBuilder();
            for (String property : propertyAndValuesMap.keySet()) {
                String column = propertyToColumnMapping.get(property);
                if(StringUtils.isEmpty(column)){
                    continue;
                }
                if(updateSqlBuilder.length()>0){
                    updateSqlBuilder.append(",");
                }
                Object value = propertyAndValuesMap.get(property);
                // Update values are bound under the property name itself; the map is empty at this
                // point, so no collision is possible. Example: setting status=2 where status=1
                // binds status=2 and, through freeKey, status_1=1, giving " set status=#{status}
                // WHERE status=#{status_1} ".
                updateSqlBuilder.append(column).append("=#{").append(property).append("}");
                parameterMap.put(property,value);
            }
            if(updateSqlBuilder.length()==0){
                // Thrown when none of the given properties maps to a column.
                throw new RuntimeException("无有效更新字段");
            }
            sqlBuilder.append(updateSqlBuilder);
        }

        Filters filters = updateMapDTO.getFilters();
        if(null!=filters && null!=filters.getFilterList()){
            // 添加过滤条件
            StringBuilder filterSqlBuilder = new StringBuilder();

            // Operators are handled exactly as in the query builder, sharing parameterMap with the
            // update values already bound.
            for (Filter filter : filters.getFilterList()) {
                Filter.Operator operator = filter.getOperator();
                String operatorSql = operator.getOperatorInSql();
                String property = filter.getProperty();
                Object value = filter.getValue();
                String column = propertyToColumnMapping.get(property);
                if(StringUtils.isEmpty(column)){
                    continue;
                }

                if(filterSqlBuilder.length()>0){
                    filterSqlBuilder.append(" ").append(filters.getConnector()).append(" ");
                }


                //  操作符为 like 、 not like 时, 在属性值 的 左右 两边添加 % ，以达到模糊搜索的目的

                if (Filter.Operator.like.equals(operator) || Filter.Operator.notLike.equals(operator)) {
                    String key = freeKey(parameterMap, property);
                    filterSqlBuilder.append(column).append(operatorSql).append("#{").append(key).append("} ");
                    parameterMap.put(key, "%" + value + "%");
                }

                // 操作符为 between 、not between 时有两个属性值，分别对应 '#{property_最小值}' 'and' '#{property_最大值}'
                else if (Filter.Operator.between.equals(operator) || Filter.Operator.notBetween.equals(operator)) {
                    List<?> list = (List<?>) value;
                    filterSqlBuilder.append(column).append(operatorSql);
                    for (int i = 0; i < list.size(); i++) {
                        String key = freeKey(parameterMap, property + "_" + i);
                        filterSqlBuilder.append(" #{").append(key).append("} ");
                        parameterMap.put(key, list.get(i));
                        if (i != list.size() - 1) { // 如果i不是最后一个值, 那么就在生成的过滤sql后面加上 AND, 注意是没有逗号的
                            filterSqlBuilder.append(" AND ");
                        }
                    }
                }
                // 操作符为 in 、 not in时，有多个属性值，分别对应 ’#{property_0},#{property_1},#{property_2}...' 这样的格式 ,每个都需要单独生成一个属性值键值对
                else if (Filter.Operator.in.equals(operator) || Filter.Operator.notIn.equals(operator)) {
                    List<?> list = (List<?>) value;
                    filterSqlBuilder.append(column).append(operatorSql).append(" (");
                    for (int i = 0; i < list.size(); i++) {
                        String key = freeKey(parameterMap, property + "_" + i);
                        filterSqlBuilder.append("#{").append(key).append("}");
                        parameterMap.put(key, list.get(i));
                        if (i != list.size() - 1) {
                            filterSqlBuilder.append(",");
                        }
                    }
                    filterSqlBuilder.append(") ");// 注意需要在最后加一个空格!
                }

                // 操作符为 is null 、is not null时, 不需要什么属性值来替换
                else if (Filter.Operator.isNull.equals(operator) || Filter.Operator.isNotNull.equals(operator)) {
                    filterSqlBuilder.append(column).append(operatorSql);
                    // 无需添加对应的 键值对
                }
                else {
                    String key = freeKey(parameterMap, property);
                    filterSqlBuilder.append(column).append(operatorSql).append("#{").append(key).append("} ");
                    parameterMap.put(key, value);
                }
            }
            if (filterSqlBuilder.length()>0) {
                sqlBuilder.append(" WHERE ").append(filterSqlBuilder);
            } else if (!filters.getFilterList().isEmpty()) {
                throw new RuntimeException("无有效过滤条件"); // 否则会更新全部行
            }
        }
        parameterMap.put(SQL_PLACEHOLDER,sqlBuilder.toString());
        return parameterMap;
    }

    // 同一属性出现多次(多个过滤条件, 或既更新又过滤)时, 参数名后追加序号, 避免后一个值覆盖前一个值
    private static String freeKey(Map<String, Object> parameterMap, String key) {
        // Tries key, then key_1, key_2 and so on until one is unused. Example: with price_0 and
        // price_0_1 taken, it returns price_0_2.
        String freeKey = key;
        for (int n = 1; parameterMap.containsKey(freeKey); n++) {
            freeKey = key + "_" + n;
        }
        return freeKey;
    }
}
