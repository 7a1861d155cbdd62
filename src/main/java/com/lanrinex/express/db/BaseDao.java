package com.lanrinex.express.db;

import java.util.List;

/**
 * 已实现CRUD相关的Dao接口
 *
 * @param <T> 数据类型
 */
interface BaseDao<T> {

    /*****************************create*****************************/

    /**
     * 插入一条数据(一般情况下，如果插入主键已存在，返回false。除非将主键设置为自增加，或者将主键设置为联合主键。)
     *
     * @param t 待插入的数据
     * @return 是否插入成功
     */
    boolean insert(T t);

    /**
     * 批量插入数据(一般情况下，如果插入主键已存在，返回false。除非将主键设置为自增加，或者将主键设置为联合主键。)
     *
     * @param list 待插入的多条数据
     * @return 是否插入成功
     */
    boolean insert(List<T> list);

    /*****************************delete*****************************/

    /**
     * 删除所有数据
     *
     * @return 是否删除成功
     */
    boolean deleteAll();

    /**
     * 按照id删除一条数据
     *
     * @return 是否删除成功
     */
    boolean deleteById(Object id);

    /*****************************update*****************************/

    /**
     * 更新一条数据
     *
     * @param t 待更新的数据对象
     * @return 是否更新成功
     */
    boolean update(T t);

    /*****************************replace*****************************/

    /**
     * 替换一条数据
     *
     * @param t 待替换的数据对象
     * @return 是否替换成功
     */
    boolean replace(T t);

    /**
     * 批量替换数据，如有重复数据则覆盖
     *
     * @param list 待替换的多条数据
     * @return 是否替换成功
     */
    boolean replace(List<T> list);

    /*****************************query*****************************/

    /**
     * 根据某个字段排序获取所有数据
     *
     * @param orderKey 排序的字段
     * @param isASC    是否升序
     * @return 排序后的多条数据
     */
    List<T> queryList(String orderKey, boolean isASC);

    /**
     * 根据某个字段排序获取指定范围内数据
     *
     * @param orderKey 排序的字段
     * @param isASC    是否升序
     * @param start    limit
     * @param offset   limit
     * @return 排序后，指定范围内的多条数据
     */
    List<T> queryList(String orderKey, boolean isASC, int start, int offset);

    /**
     * 获取所有数据
     *
     * @return 多条数据
     */
    List<T> queryList();

    /**
     * 根据主键id，查找指定数据
     *
     * @param id 主键id
     * @return 查询到的数据对象
     */
    T queryById(Object id);
}
