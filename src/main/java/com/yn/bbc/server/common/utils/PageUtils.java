/*
 * Wraps PageHelper for request DTOs: startPage turns on paging from a DTO's page number and size,
 * and getPageData turns a result list into PageData. Counts are added only when the list is a
 * PageHelper Page. verifyParameter fills in page 1 and size 100 where a PageQueryDTO leaves them
 * unset. PageHelper's startPage applies to the next query run on the same thread, so the call must
 * come right before that query.
 */
package com.yn.bbc.server.common.utils;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.yn.bbc.server.common.api.dto.request.PageQueryDTO;
import com.yn.bbc.server.common.api.dto.request.QueryDTO;
import com.yn.bbc.server.common.api.dto.response.data.PageData;
import com.yn.bbc.server.common.exception.ParameterException;

import java.util.List;

public class PageUtils {
    //对于需要分页的前端请求, 设置mybatis分页处理
    public static Page<?> startPage(QueryDTO queryDTO) {
        // Either value missing means no paging: null is returned and PageHelper is not touched.
        if (null == queryDTO.getPageNum() || null == queryDTO.getPageSize()) {
            return null;
        }
        // Zero or negative values throw rather than being defaulted.
        if (queryDTO.getPageNum() <= 0 || queryDTO.getPageSize() <= 0) {
            throw new RuntimeException("分页参数有误");
        }

        return PageHelper.startPage(queryDTO.getPageNum(), queryDTO.getPageSize());
    }

    // 获取分页相关数据, 列表为分页结果时附带分页信息
    public static <T> PageData<T> getPageData(List<T> list) {
        // Only a list produced by a paged query is a Page, so only that case gets page number,
        // size and totals.
        if (list instanceof Page) {
            return getPageDataWithInfo(list);
        } else {
            return getPageDataWithoutInfo(list);
        }
    }


    public static <T> PageData<T> getPageDataWithInfo(List<T> list) {
        // PageInfo reads the totals and page count carried by the Page.
        PageInfo<T> pageInfo = new PageInfo<>(list);
        PageData<T> pageData = new PageData<>();

        pageData.setPageNum(pageInfo.getPageNum());
        pageData.setPageSize(pageInfo.getPageSize());
        pageData.setTotalCount(pageInfo.getTotal());
        pageData.setTotalPage(pageInfo.getPages());
        pageData.setValues(pageInfo.getList());

        return pageData;
    }


    public static <T> PageData<T> getPageDataWithoutInfo(List<T> list) {
        // No page counts are available for a plain list, so only the values are wrapped.
        return new PageData<>(list);
    }

    /**
     * 设置默认的分页参数
     */
    private static final Integer DEF_PAGE_SIZE = 100;
    private static final Integer DEF_CURRENT_PAGE = 1;

    public static PageQueryDTO verifyParameter(PageQueryDTO pageQueryDTO){
        // A null argument is replaced by a new DTO set to page 1 and size 100.
        if(pageQueryDTO==null){
            pageQueryDTO = new PageQueryDTO();
            pageQueryDTO.setPageNum(DEF_CURRENT_PAGE);
            pageQueryDTO.setPageSize(DEF_PAGE_SIZE);
        }
        // Zero or negative values throw ParameterException; missing ones are defaulted below.
        // Example: page 3 with no size returns page 3, size 100. The given DTO is changed in place
        // and returned.
        if(pageQueryDTO.getPageNum()!=null&&pageQueryDTO.getPageNum()<=0){
            throw new ParameterException("传入页码[PageNum]不能小于0");
        }
        if(pageQueryDTO.getPageSize()!=null&&pageQueryDTO.getPageSize()<=0){
            throw new ParameterException("传入每页行数[pageSize]不能小于0");
        }
        if(pageQueryDTO.getPageNum()==null){
            pageQueryDTO.setPageNum(DEF_CURRENT_PAGE);
        }
        if(pageQueryDTO.getPageSize()==null){
            pageQueryDTO.setPageSize(DEF_PAGE_SIZE);
        }
        return pageQueryDTO;
    }
}
