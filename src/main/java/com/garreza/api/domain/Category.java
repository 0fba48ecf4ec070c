/*
 * Serializable id and name pair for one category, both nullable, exposed through plain getters and
 * setters with no checks.
 */
package com.garreza.api.domain;

import java.io.Serializable;

/**
 * 类目VO
 */
public class Category implements Serializable {
    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = 5481407794407684823L;

    /**
     * A boxed Long, so null means unset and 0 is a real value.
     */
    private Long categoryId;
    private String categoryName;

    public Long getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
    public String getCategoryName() {
        return categoryName;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
