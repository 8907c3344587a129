/*
 * Maps one purchasable item per row, with its year, name, category and an enabled flag.
 */
package io.v.nutz.shopping.models;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * @Description: 可选购物品（按年份、类别）
 */
@Table("shopping_type")
@Data
public class ShoppingType {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Integer year, so null is allowed, and an equality filter on year never matches such rows.
     */
    @Column
    @Comment("年份")
    private Integer year;

    @Column
    @Comment("物品名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String shoppingName;

    @Column
    @Comment("类别")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String typeName;

    /**
     * Boolean wrapper: a query for isEnable = true skips both false and null rows.
     */
    @Column
    @Comment("是否启用")
    private Boolean isEnable;
}
